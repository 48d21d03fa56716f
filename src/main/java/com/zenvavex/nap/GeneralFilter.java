/*
 * Accepts only entries that are not directories, rebuilding each full path with one slash.
 * getFileList uses it to list files only.
 */
package com.zenvavex.nap;

import java.io.File;
import java.io.FilenameFilter;

public class GeneralFilter implements FilenameFilter
{
    public boolean accept(File dir, String name)
	{
    	File tempFile;
		if(!dir.getPath().endsWith("/")){
			tempFile = new File(dir.getPath() + "/" + name);
		}else {
			tempFile = new File(dir.getPath() + name);
		}
		return (!tempFile.isDirectory());
	}
}
