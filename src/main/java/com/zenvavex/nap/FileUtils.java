/*
 * Static helpers for text-based path handling, directory listing, extension-to-type checks, size
 * formatting and bitmap downsampling. The path helpers work only on the string, treating '/' and
 * sometimes '\\' as separators. Most of them catch their own exceptions and return an empty
 * string, the input, a default or null instead of throwing. getFileList chooses entries through
 * GeneralFilter or GeneralFilterDirectories, and getFileSize recurses through subfolders. The is*
 * checks and getMimeType compare lower-cased suffixes under NAPPreferences.LOCALE, and hand songs
 * and skins to SongLoader and SkinManager.
 */
package com.zenvavex.nap;

import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {

	//C:/mydir/ and /out.mp4 would give C:/mydir/out.mp4
	public static String joinPaths(String pParent, String pFile)
	{
		// Ensures exactly one slash at the join: "C:/mydir/" + "/out.mp4" drops one, "C:/mydir" +
		// "out.mp4" inserts one, and the mixed cases are concatenated as they are. Null arguments
		// are not caught.
		if (pParent.endsWith("/") && pFile.startsWith("/"))
			return pParent + pFile.substring(1);
		else if (!pParent.endsWith("/") && !pFile.startsWith("/"))
			return pParent + "/" + pFile;
		else
			return pParent + pFile;
	}
	
	
	/**
	 * Lists a directory's entries through a FilenameFilter chosen by pIncludeDirectories.
	 * File.listFiles gives null for a path that is not a readable directory, and any exception is
	 * logged and also yields null, so callers must null-check.
	 */
	public static File[] getFileList(String pFilePath, boolean pIncludeDirectories)
	{
		File currDir;
		File[] files;
		try {
			currDir = new File(pFilePath);
			
			if (pIncludeDirectories){
				GeneralFilterDirectories filter = new GeneralFilterDirectories();				
				files = currDir.listFiles(filter);
			}else{
				GeneralFilter filter = new GeneralFilter();				
				files = currDir.listFiles(filter);
			}			
		} catch (Exception ex) { 
			Log.i("NAP",ex.getMessage() + " Source: getFileList"); 
			files = null;
		}
		return files;
	}
	
	// Returns just the filename with extension of the passed file path
	public static String getFileName(String pPath){
		String fileName = "";	
		try {
			// The part after the last '/' wins, and '\\' is only consulted when no forward slash
			// exists, so "C:\\music\\a.mp3" gives "a.mp3" and a bare "a.mp3" gives "".
			if(pPath != "" && pPath != null){
				int lastPosDir = pPath.lastIndexOf("/");
				int lastPosDirTwo = pPath.lastIndexOf("\\");
				if(lastPosDir != -1){
					fileName = pPath.substring(lastPosDir+1);
				}else{
					if(lastPosDirTwo != -1){
						fileName = pPath.substring(lastPosDirTwo+1);
					}else{
						fileName = "";
					}
				}			
			}
		} catch (Exception e) {}
		return fileName;
	}
	
	/**
	 * Uses the same separator rules as getFileName, but a path with no separator comes back
	 * unchanged rather than as "".
	 */
	public static String getFileNameOrReturnUnchanged(String pPath){
		
		try{
			if(pPath != "" && pPath != null){
				int lastPosDir = pPath.lastIndexOf("/");
				int lastPosDirTwo = pPath.lastIndexOf("\\");
				if(lastPosDir != -1){				
					pPath = pPath.substring(lastPosDir+1);
				}else{
					if(lastPosDirTwo != -1){				
						pPath = pPath.substring(lastPosDirTwo+1);
					}					
				}			
			}
		} catch (Exception e) {}
		return pPath;
	}
	
	// Returns just the filename with no extension of the passed file path 
	// eg. C:/downloads/cheese.zip to cheese
	public static String getPathFileNameWithoutExt(String pPath){
		String fileName = "";	
		try {
			if(pPath != "" && pPath != null){
				int lastPos = pPath.lastIndexOf(".");
				int lastPosDir = pPath.lastIndexOf("/");
				int lastPosDirTwo = pPath.lastIndexOf("\\");
				// Takes the text between a separator and the dot only when the dot comes after
				// that separator. Otherwise it cuts at the last dot and deletes all separators, so
				// "cheese.zip" gives "cheese".
				if(lastPosDir != -1 && lastPos !=-1 && lastPosDir < lastPos){
					fileName = pPath.substring(lastPosDir+1,lastPos);
				}else{
					if(lastPosDirTwo != -1 && lastPos !=-1 && lastPosDirTwo < lastPos){
						fileName = pPath.substring(lastPosDirTwo+1,lastPos);
					}else{
						if(lastPos != -1){
							fileName = pPath.substring(0,lastPos).replace("/", "").replace("\\", "");
						}else{
							fileName = pPath.replace("/", "").replace("\\", "");
						}
					}
				}			
			}
		} catch (Exception e) {}
		return fileName;
	}
	// Strips the extension from the passed file name
	public static String getFileNameWithoutExtension(String pCurrentFileName)
	{
		
		// Null becomes "", a leading dot such as ".nomedia" gives "", and "a.b.c" loses only its
		// last part, giving "a.b".
		if(pCurrentFileName == null){
			pCurrentFileName = "";
		}else{
			try{
				int pos = pCurrentFileName.lastIndexOf(".");
				if (pos != -1){ 
					if(pos == 0){
						pCurrentFileName = "";
					}else{
						pCurrentFileName = pCurrentFileName.substring(0, pos);
					}
				}
			} catch (Exception ex) { 
				Log.i("NAP",ex.getMessage() + " Source: getFileNameWithoutExtension"); 
				pCurrentFileName = "";
			}
		}
		return pCurrentFileName;
		
	}
	
	public static String getFileExtension(String currentFileName){
		String r = "";
		try{
			String trimmedFileName = currentFileName.trim();
			
			int pos = trimmedFileName.lastIndexOf('.');
			// Requires a dot that is not the final character after trimming, so "song.MP3 " gives
			// "MP3" and "file." gives "". The original case is kept.
			if (pos >= 0 && pos < (trimmedFileName.length() - 1)){					
				r = trimmedFileName.substring(pos+1).trim();					
			}				
		} catch (Exception ex) { Log.i("NAP",ex.getMessage() + " Source: getFileExtension"); }
		return r;
	}
	
	public static boolean hasFileExtension(String currentFileName){
		boolean r = false;
		try{
			String trimmedFileName = currentFileName.trim();
			
			int pos = trimmedFileName.lastIndexOf('.');
			int lastSlashPos = trimmedFileName.lastIndexOf('/');
			// The dot must follow the last '/', so a dotted folder like "/my.dir/readme" does not
			// count, and a trailing dot is not an extension.
			if (pos >= 0 && (pos < (trimmedFileName.length() - 1) && lastSlashPos < pos)){				
				r = true;	
			}				
		} catch (Exception ex) { Log.i("NAP",ex.getMessage() + " Source: hasFileExtension"); }
		return r;
	}
	
	/**
	 * Uses the same test as hasFileExtension. When it fails, or when a null input makes trim
	 * throw, pDefaultExt is returned.
	 */
	public static String getFileExtensionFromPathWithDefault(String currentFileName, String pDefaultExt){
		String r = pDefaultExt;
		try{
			String trimmedFileName = currentFileName.trim();
			int pos = trimmedFileName.lastIndexOf('.');
			int lastSlashPos = trimmedFileName.lastIndexOf('/');
			if (pos >= 0 && (pos < (trimmedFileName.length() - 1) && lastSlashPos < pos)){					
				r = trimmedFileName.substring(pos+1);					
			}				
		} catch (Exception ex) { Log.i("NAP",ex.getMessage() + " Source: getFileExtensionFromPathWithDefault"); }
		return r;
	}
		
	/**
	 * Cuts at the last '/', so "/sdcard/music/a.mp3" gives "/sdcard/music" and "a/b/" gives "a/b".
	 * With no slash the path is returned as it is, and for null the exception is logged and null
	 * is returned.
	 */
	public static String getParentPath(String pPath){
		try{
			int lastSlashPos = pPath.lastIndexOf('/');			
			if (lastSlashPos >= 0 && lastSlashPos != pPath.length()){
				pPath = pPath.substring(0,lastSlashPos);					
			}	
		} catch (Exception ex) { Log.i("NAP",ex.getMessage() + " Source: getParentPath"); }
		return pPath;
	}
	
	public static String getMimeType(String currentFileName) {
	    
		String r = "";
		// Lower-casing makes every suffix check below case-insensitive. A null name throws here,
		// since nothing catches it.
		String trimmedFileName = currentFileName.toLowerCase(NAPPreferences.LOCALE);
		
		String extension = "";
		int pos = trimmedFileName.lastIndexOf('.');
		if (pos != -1 && pos != trimmedFileName.length()) {
		    extension = trimmedFileName.substring(pos+1);
		}
		extension = extension.trim();
		
		if (trimmedFileName.endsWith(".png") || trimmedFileName.endsWith(".jpg") || trimmedFileName.endsWith(".jpeg")
				|| trimmedFileName.endsWith(".gif") || trimmedFileName.endsWith(".bmp")){
			r = "image/*";
			if(extension.equalsIgnoreCase("jpg"))
				extension = "jpeg";
			if(extension != "")
				r = "image/" + extension ;
				
		}
		else if(SongLoader.isSong(trimmedFileName)){
			r = "audio/*";
		}
		else if(trimmedFileName.endsWith(".3gp") || trimmedFileName.endsWith(".mp4")
				|| trimmedFileName.endsWith(".ts") || trimmedFileName.endsWith(".mkv")
				|| trimmedFileName.endsWith(".webm") || trimmedFileName.endsWith(".mpg")
				|| trimmedFileName.endsWith(".mpeg") || trimmedFileName.endsWith(".avi")){
			r = "video/*";
		}
		else if(trimmedFileName.endsWith(".html") || trimmedFileName.endsWith(".htm")){
			r = "text/html";
		}
		else if(trimmedFileName.endsWith(".pdf")){
			r = "application/pdf";
		}
		else if(trimmedFileName.endsWith(".txt")){
			r = "text/plain";
		}
		else if(trimmedFileName.endsWith(".doc") || trimmedFileName.endsWith(".docx")
				|| trimmedFileName.endsWith(".odt") || trimmedFileName.endsWith(".xml")){
			r = "text/*";
		}
		else if(trimmedFileName.endsWith(".zip")){
			r = "application/zip";
		}
		else if(trimmedFileName.endsWith(".apk")){
			r = "application/vnd.android.package-archive";
		}
		else{
			r = "text/*"; // Default	
		}
		return r;
	}
	
	/**
	 * Adds up file lengths beneath a directory, recursing into each subfolder. listFiles is null
	 * for a plain file or an unreadable folder, so those contribute 0. An exception returns the
	 * sum gathered so far.
	 */
	public static long getFileSize(String pFilePath){

		long r = 0;
		try{
			File currentFile = new File(pFilePath);
			File[] arrFiles = currentFile.listFiles();
			if(arrFiles != null){
				for (int i = 0; i<arrFiles.length; i++){
					if(arrFiles[i].isDirectory()){
						r += getFileSize(arrFiles[i].getPath());						
					}else{
						r += arrFiles[i].length();
					}				
				}
			}
		}catch (Exception e) {
		}
		return r;
	}
	
	/**
	 * Divides by 1024 at each step while the value is strictly above 1024, so exactly 1024 bytes
	 * stays "1024B". 1,572,864 bytes becomes 1.5 MB, shown as "1.5MB", or "1.5 MB" with
	 * pIncludeSpace. Kilobytes use whole numbers, so 1536 bytes gives "2KB" under DecimalFormat's
	 * half-even rounding.
	 */
	public static String convertToFileSizeString(long pValue, boolean pIncludeSpace){
		
		DecimalFormat f2 = new DecimalFormat("#.##");
		DecimalFormat f1 = new DecimalFormat("#");
		
		double newSize = pValue;
		String r = "";	
		String strIncludeSpace = "";
		if(pIncludeSpace)
			strIncludeSpace = " ";
		// Zero and every value of 1024 or less, negatives included, print as bytes with up to two
		// decimals.
		if (newSize != 0){
			if (newSize > 1024){
				newSize = newSize / 1024; // convert to kbs
				if (newSize > 1024){
					newSize = newSize / 1024; //convert to mbs
					if(newSize > 1024){
						newSize = newSize / 1024; //convert to gbs
						r = String.valueOf(f2.format(newSize));
						r = r + strIncludeSpace +"GB";					
					}else{
						r = String.valueOf(f2.format(newSize));
						r = r + strIncludeSpace + "MB";
					}
				}else{										
					r = String.valueOf(f1.format(newSize));
					r = r + strIncludeSpace + "KB";
				}
			}else{
			   r = String.valueOf(f2.format(newSize));
			   r = r + strIncludeSpace + "B";
			}
		}else{
			r = String.valueOf(f2.format(newSize));		
			r = r + strIncludeSpace + "B";
		}
		
		return r;
	}
	
	/**
	 * This and the later is* methods share one rule: lower-case the name, then compare endings, so
	 * ".TXT" matches but a null name throws. isText counts pdf, office, xml and php files as text.
	 */
	public static boolean isText(String pFileName){
		boolean r = false;
		String trimmedFileName = pFileName.toLowerCase(NAPPreferences.LOCALE);
		if(trimmedFileName.endsWith(".txt") || trimmedFileName.endsWith(".pdf")
				|| trimmedFileName.endsWith(".doc") || trimmedFileName.endsWith(".docx")
				|| trimmedFileName.endsWith(".odt") || trimmedFileName.endsWith(".xml")
				|| trimmedFileName.endsWith(".php")){
			r = true;			
		}
		return r;
	}
	
	public static boolean isHTML(String pFileName){
		boolean r = false;
		String trimmedFileName = pFileName.toLowerCase(NAPPreferences.LOCALE);
		if(trimmedFileName.endsWith(".html") || trimmedFileName.endsWith(".htm")){
			r = true;			
		}
		return r;
	}
	
	public static boolean isVideo(String pFileName){
		boolean r = false;
		String trimmedFileName = pFileName.toLowerCase(NAPPreferences.LOCALE);		
		if(trimmedFileName.endsWith(".3gp") || trimmedFileName.endsWith(".mp4")
				|| trimmedFileName.endsWith(".ts") || trimmedFileName.endsWith(".mkv")
				|| trimmedFileName.endsWith(".webm") || trimmedFileName.endsWith(".mkv")
				|| trimmedFileName.endsWith(".mpg") || trimmedFileName.endsWith(".mpeg")
				|| trimmedFileName.endsWith(".avi")){
			r = true;
		}
		return r;
	}
	
	public static boolean isZip(String pFileName){
		boolean r = false;
		String trimmedFileName = pFileName.toLowerCase(NAPPreferences.LOCALE);
		if(trimmedFileName.endsWith(".zip")){
			r = true;
		}
		return r;
	}
	
	/**
	 * Skin detection is left entirely to SkinManager.
	 */
	public static boolean isSkin(String pFileName){
		boolean r = false;
		r = SkinManager.isSkin(pFileName);		
		return r;
	}
	
	public static boolean isPlaylist(String pFileName){
		boolean r = false;
		String trimmedFileName = pFileName.toLowerCase(NAPPreferences.LOCALE);
		if(trimmedFileName.endsWith(".npl")){
			r = true;
		}
		return r;
	}
	
	public static boolean isImage(String pFileName){
		boolean r = false;
		String trimmedFileName = pFileName.toLowerCase(NAPPreferences.LOCALE);
		if(trimmedFileName.endsWith(".png") || trimmedFileName.endsWith(".jpg")
				|| trimmedFileName.endsWith(".jpeg") || trimmedFileName.endsWith(".bmp")
				|| trimmedFileName.endsWith(".gif")){
			r = true;
		}
		return r;
	}
	
	public static boolean isPDF(String pFileName){
		boolean r = false;
		String trimmedFileName = pFileName.toLowerCase(NAPPreferences.LOCALE);
		if(trimmedFileName.endsWith(".pdf")){
			r = true;
		}
		return r;
	}
	
	public static boolean isAndroidApp(String pFileName){
		boolean r = false;
		String trimmedFileName = pFileName.toLowerCase(NAPPreferences.LOCALE);
		if(trimmedFileName.endsWith(".apk")){
			r = true;
		}
		return r;
	}
	
	public static boolean isExecutable(String pFileName){
		boolean r = false;
		String trimmedFileName = pFileName.toLowerCase(NAPPreferences.LOCALE);
		if(trimmedFileName.endsWith(".exe") || trimmedFileName.endsWith(".msi")){
			r = true;
		}
		return r;
	}
	
	/**
	 * Expects options.outWidth and outHeight to be filled already, as a bounds-only decode
	 * (inJustDecodeBounds) does. Doubles the factor while the halved sides divided by it still
	 * exceed the request. For 4000x3000 to 1000x750 the halves are 2000x1500; 1500 > 750 raises
	 * the factor to 2, then 750 is not above 750, so it returns 2.
	 */
	public static int calculateInSampleSize(
	            BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    // Returns 1 when either side already fits within the requested size, since both must be
	    // too large to enter.
	    if (height > reqHeight || width > reqWidth) {

	        // Calculate ratios of height and width to requested height and width
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;

	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while ((halfHeight / inSampleSize) > reqHeight
	                && (halfWidth / inSampleSize) > reqWidth) {
	            // Stays a power of two: 1, 2, 4, 8 and so on.
	            inSampleSize *= 2;
	        }
	    }

	    return inSampleSize;
	}
	
}
