package com.zenvavex.nap;

import java.io.File;
import java.io.FilenameFilter;

//************************************
//* Class SongFilterDirectories
//* - Filter the files view to just show songs and directories.
//************************************
public class SongFilterDirectories implements FilenameFilter {
	 
	@Override
	public boolean accept(File dir, String filename) {
		boolean isAccepted = true;
		String originalFileName = filename;
		
		//Check for the correct file name extension.
		if (SongLoader.isSong(originalFileName) == false) {
			// Only names that fail the song test touch the disk; a song-named folder is accepted
			// without a check.
			File tempFile = new File(FileUtils.joinPaths(dir.getPath(), originalFileName));
			if (tempFile.isDirectory() == false) {
				//This item to be included is not a Song nor a folder, then ignore it.
				isAccepted = false;
			} 
		}
		return isAccepted;
	}
}
