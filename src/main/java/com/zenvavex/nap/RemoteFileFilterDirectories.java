/*
 * Filters SMB listings. The name-based accept builds the full entry from the parent path and the
 * shared LAN login, then admits every non-hidden entry except printer-type directories. Any other
 * failure rejects the entry.
 */
package com.zenvavex.nap;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFilenameFilter;

public class RemoteFileFilterDirectories implements SmbFilenameFilter {
 
	@Override
	public boolean accept(SmbFile pDir, String fileName) {
		boolean blnReturn = false;
	    
	    try
	    {
	    	SmbFile tempFile = new SmbFile(FileUtils.joinPaths(pDir.getPath(),fileName),RemoteNetworkService.lanGetLoginDetails());
	
	    	if (!tempFile.isHidden())
	    	{
	    		if (tempFile.isDirectory()) 
	    		{
	    			try
	    			{
	    				// If getType fails on a directory, the directory is accepted rather than
	    				// dropped.
	    				if (tempFile.getType() != SmbFile.TYPE_PRINTER)
	    					blnReturn = true;
	    			}
	    			catch(Exception ex)
	    			{
	    				blnReturn = true;
	    			}
	    		} 
	    		else 
	    		{
	    			blnReturn = true;
	    		}
	    	}
	    }
	    catch(Exception ex)
	    {
	    	blnReturn = false;
	    }
	    
	    return blnReturn;
	 	}

    public boolean accept(SmbFile pFile)
    {
    	boolean blnReturn = false;
 	   	try
 	   	{
    		// Admits any entry whose type is not a printer; an SmbException from this first
    		// getType leaves the result false.
    		if (pFile.getType() != SmbFile.TYPE_PRINTER)
    		{
    			 if (pFile.isDirectory()) 
    			 {
    				try
    				{
    					if (pFile.getType() != SmbFile.TYPE_PRINTER)
    						return true;
    				}
    				catch(Exception e)
    				{
    					return true;
    				}
    			 } 
    			 else 
    			 {
    					return true;
    			 }
    		}
	   	}
	   	catch(SmbException ex)
	   	{
	   		
	   	}
    	
    	return blnReturn;
    }
}
