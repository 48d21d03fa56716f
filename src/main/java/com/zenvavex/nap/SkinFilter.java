package com.zenvavex.nap;

import java.io.File;
import java.io.FilenameFilter;

//************************************
//* Class SkinFilter
//* - Filter the files view to just show
//* 	Skins and zip files
//************************************
public class SkinFilter implements FilenameFilter {

	
	@Override
	public boolean accept(File dir, String filename) {
		// Accepts by name alone and never looks at dir, so folders show only if their names pass
		// these tests.
		return (SkinManager.isSkin(filename) || FileUtils.isZip(filename));
	}
}
