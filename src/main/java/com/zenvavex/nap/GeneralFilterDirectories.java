/*
 * getFileList uses this when directories are included. It rebuilds each entry's path, then returns
 * true for files and folders alike.
 */
package com.zenvavex.nap;

import java.io.File;
import java.io.FilenameFilter;

public class GeneralFilterDirectories implements FilenameFilter
{
    public boolean accept(File dir, String name)
	{
    	File tempFile;
		if(!dir.getPath().endsWith("/")){
			tempFile = new File(dir.getPath() + "/" + name);
		}else {
			tempFile = new File(dir.getPath() + name);
		}
		if(tempFile.isDirectory())
			return true;
		else
			return true;
			
	}
}
