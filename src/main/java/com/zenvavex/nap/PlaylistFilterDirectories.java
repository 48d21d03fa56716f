/*
 * Accepts names ending in .npl in any letter case, and any other name only if it resolves to a
 * directory under dir.
 */
package com.zenvavex.nap;

import java.io.File;
import java.io.FilenameFilter;

public class PlaylistFilterDirectories implements FilenameFilter {
	@Override
	public boolean accept(File dir, String filename) {
		File tempFile;
		
		if (!filename.toLowerCase(NAPPreferences.LOCALE).endsWith(".npl")) {
			// A separator is added only if the path lacks one.
			if (dir.getPath().endsWith("/")) {
				tempFile = new File(dir.getPath() + filename);
			} else {
				tempFile = new File(dir.getPath() + "/" + filename);
			}
			
			return tempFile.isDirectory();
		}
		
		return true;
	}
}
