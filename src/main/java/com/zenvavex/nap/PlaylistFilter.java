/*
 * Accepts names ending in exactly .npl, case-sensitively, without looking at dir.
 */
package com.zenvavex.nap;

import java.io.File;
import java.io.FilenameFilter;

public class PlaylistFilter implements FilenameFilter {
	@Override
	public boolean accept(File dir, String filename) {
		return (filename.endsWith(".npl"));
	}
}
