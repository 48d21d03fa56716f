/*
 * Filters SMB listings down to songs, playlists and browsable containers. Names recognised as
 * songs or playlists are accepted without any network call. Other names are resolved against the
 * parent path with the shared LAN login, then checked for hidden, directory and type.
 */
package com.zenvavex.nap;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFilenameFilter;

public class RemoteFileFilterSongsDirectories implements SmbFilenameFilter {
 
	@Override
	public boolean accept(SmbFile pDir, String fileName) {
	   boolean blnReturn = false;
	     
	   try
	   {
		  blnReturn = true;
    	  
    	  // Example: a plain file that is neither a song nor a playlist reaches the non-directory
    	  // branch and is rejected unless its type is TYPE_SERVER.
    	  if (!SongLoader.isSong(fileName) &&
    		  !FileUtils.isPlaylist(fileName))
    	  {
    		  SmbFile tempFile = new SmbFile(FileUtils.joinPaths(pDir.getPath(),fileName),RemoteNetworkService.lanGetLoginDetails());
		    
	      	  if (tempFile.isHidden())
	      	  {
	      	      blnReturn = false;
	      	  }
	      	  else if (tempFile.isDirectory()) 
	      	  {
	  				try
	  				{
	  					if (tempFile.getType() == SmbFile.TYPE_PRINTER)
	  					{
	  						blnReturn = false;
	  					}
	  				}
	  				catch(Exception e)
	  				{
	  				}
	      	  }
	      	  else
	      	  {
	      		  if( tempFile.getType() != SmbFile.TYPE_SERVER )
	      		  {
	      			blnReturn = false;
	      		  }
	      	  }
    	  }
	   }
	   catch(Exception ex)
	   {
		   // Network or path failures reject the entry.
		   blnReturn = false;
	   }
    	
       return blnReturn;
  }

    /**
     * Object form: accepts non-printer directories, songs and playlists; anything else, or an
     * SmbException, gives false.
     */
    public boolean accept(SmbFile pFile)
    {
    	boolean blnReturn = false;
    	
    	try
    	{
    		String filename  = pFile.getName();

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
    			else if (SongLoader.isSong(filename))
    			{
    				return true;
    			}
    			else if (FileUtils.isPlaylist(filename))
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
