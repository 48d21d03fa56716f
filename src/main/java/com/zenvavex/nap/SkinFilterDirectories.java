package com.zenvavex.nap;

import java.io.File;
import java.io.FilenameFilter;

//************************************
//* Class SkinFilterDirectories
//* - Filter the files view to just show
//* 	Skins, zip files and directories.
//************************************
public class SkinFilterDirectories implements FilenameFilter {

	@Override
	public boolean accept(File dir, String filename) {
		// Skins and zip files are accepted by name; only other names need a disk check.
		boolean isAccepted = true;
		if (!SkinManager.isSkin(filename) && !FileUtils.isZip(filename)) {
			//Neither a skin nor a zip file: accept it only if it is a directory.
			File tempFile;
			// Adds a separator only when dir lacks one, so "/a" and "/a/" both give "/a/name".
			if (dir.getPath().endsWith("/") == false) {
				tempFile = new File(dir.getPath() + "/" + filename); 
			} else {
				tempFile = new File(dir.getPath() + filename); 
			}
			if (tempFile.isDirectory() == false) {
				isAccepted = false;
			}
		}
		return isAccepted;
	}
}
