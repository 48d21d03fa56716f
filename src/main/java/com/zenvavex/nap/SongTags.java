/*
 * Reads song metadata: title, artist, album, genre, year, a set of extended fields and embedded
 * cover bytes all come from android.media.MediaMetadataRetriever, reached only through reflection,
 * while album-art paths and genre names come from MediaStore content queries. Each retriever-based
 * method creates its own retriever, points it at the given path, pulls values with extractMetadata
 * or getEmbeddedPicture, and releases it in a finally block through ReleaseRetriever, so no
 * retriever outlives a call and calls share no state. RetrieveFileTagsExtended builds on
 * RetrieveFileTags, copying its results before opening a second retriever for the extra keys. Raw
 * genre and year strings are normalised by GetGenre and GetYear, and the lookup methods catch
 * their exceptions and return null, an empty string or "Unknown" instead.
 */
package com.zenvavex.nap;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.util.Log;

import java.lang.reflect.Method;

public class SongTags {

	// constants
	private static final String AUTHORITY = "media";

    /**
     * Prefix for the media provider's content URIs; within this class only getContentUriForAudioId
     * uses it, while GetAlbumArt writes the same prefix out literally.
     */
    private static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY + "/";

    //
    // Retrieve the basic tags (title, artist, album, genre, year) of a file
    //
    public static SongTagsHolder RetrieveFileTags(String pFile, boolean pNetworkSong)
    {
    	// Both variables are declared outside the try so the catch blocks can reset the result and
    	// the finally block can release whatever retriever was created, even if setup failed
    	// partway.
    	SongTagsHolder pTags = null;      
    	Object oMediaMetadataRetriever = null;

        // The retriever class, its constructor and both methods are all looked up by name at run
        // time, so a missing class or method surfaces as an exception caught below rather than a
        // link error.
        try{
         	// Define MediaMetadataRetriever options
         	int METADATA_KEY_ALBUM = 1;
         	// These keys are passed as plain ints to extractMetadata; the reflective lookup below
         	// declares the parameter as Integer.TYPE, so each int is autoboxed for invoke and
         	// unboxed again to match that signature.
         	int METADATA_KEY_ARTIST = 2;
         	int METADATA_KEY_GENRE = 6;
         	int METADATA_KEY_TITLE = 7;
         	int METADATA_KEY_YEAR = 8;
         	
     		// Instantiate a new metadata holder
     		pTags = new SongTagsHolder();      

            // Load the Media Metadata Retriever through reflection
            Class<?> cMediaMetadataRetriever = Class.forName("android.media.MediaMetadataRetriever");

            // Instantiate the Media Metadata Retriever
            oMediaMetadataRetriever = cMediaMetadataRetriever.newInstance();
        
            // Get a handle to the instance method, setDataSource(String path)
            Method mMethodSetDataSource = cMediaMetadataRetriever.getMethod("setDataSource", String.class );
        
            // Invoke the setDataSource(String path) - since we know it's a String
			mMethodSetDataSource.invoke(oMediaMetadataRetriever, pFile);

            // Get a handle to the instance method, extractMetadata()
            Method mMethodExtractMetadata = cMediaMetadataRetriever.getMethod( "extractMetadata", new Class[] { Integer.TYPE } );

            // Invoke the extractMetadata() to get the metadatakey - since know it's int
			Object oAlbum = mMethodExtractMetadata.invoke(oMediaMetadataRetriever, METADATA_KEY_ALBUM);
			// Each extractMetadata call returns null when the file has no value for that key,
			// which the checks below rely on.
			Object oArtist = mMethodExtractMetadata.invoke(oMediaMetadataRetriever, METADATA_KEY_ARTIST);
			Object oTitle = mMethodExtractMetadata.invoke(oMediaMetadataRetriever, METADATA_KEY_TITLE);
			Object oGenre = mMethodExtractMetadata.invoke(oMediaMetadataRetriever, METADATA_KEY_GENRE);
			Object oYear = mMethodExtractMetadata.invoke(oMediaMetadataRetriever, METADATA_KEY_YEAR);

        	// A file with none of the five tags yields null instead of a holder full of "Unknown"
        	// values, so callers can tell an untagged or unreadable file from a tagged one; the
        	// return inside the try still runs the finally block, so the retriever is released on
        	// this path too.
        	if (oAlbum==null && oArtist==null && oTitle==null && oGenre==null && oYear==null){
        		// Metadata couldn't be retrieved
        		pTags = null;
        		return pTags;
        	}
        	else{
     			// Song tags were retrieved successfully
				if (oTitle != null && !oTitle.toString().trim().equals("")) 
					pTags.mTitle = oTitle.toString();
				else
					pTags.mTitle = "Unknown";
				// Title, artist, genre and year follow one rule: a null or whitespace-only value
				// becomes "Unknown", otherwise the untrimmed text is stored (genre and year after
				// normalisation).
				if (oArtist != null && !oArtist.toString().trim().equals(""))
					pTags.mArtist = oArtist.toString();
				else
					pTags.mArtist = "Unknown";
				// Album differs: a missing album becomes "Unknown" for local files but "Streaming"
				// when pNetworkSong is true.
				if (oAlbum != null && !oAlbum.toString().trim().equals(""))
					pTags.mAlbum = oAlbum.toString();
				else if (pNetworkSong == false)
					pTags.mAlbum = "Unknown";
				else
					pTags.mAlbum = "Streaming";
				// genre
				if (oGenre != null && !oGenre.toString().trim().equals(""))
					pTags.mGenre = SongTags.GetGenre(oGenre.toString());
				else
					pTags.mGenre = "Unknown";
				// year
				if (oYear != null && !oYear.toString().trim().equals(""))
					pTags.mYear = SongTags.GetYear(oYear.toString());
				else
					pTags.mYear = "Unknown";
				// artwork
				pTags.mArtwork = "";
        	}
		}
		catch (ClassNotFoundException be){
			// Any failure, including an exception thrown inside setDataSource or extractMetadata
			// (which reflection wraps in InvocationTargetException and the general catch
			// receives), discards the partly filled holder so the caller never sees half-populated
			// tags.
			pTags = null;
		}
		catch (NoSuchMethodException pe){
		  // Reached when setDataSource or extractMetadata cannot be found with the expected
		  // parameter types; the outcome is the same null as every other failure.
		  pTags = null;
		}
		catch (Exception excep){
			// Catches everything else, such as a bad path passed to setDataSource or a failing
			// constructor; the result is again null.
			pTags = null;
		}
		finally{
			// Runs on success, on the early return and on every catch; ReleaseRetriever skips a
			// null retriever, so a failure before construction is harmless here.
			SongTags.ReleaseRetriever(oMediaMetadataRetriever);
		}

         // Null means either no tags at all or a failure somewhere above; a non-null holder always
         // has every basic field set.
         return pTags;
     }
    
    //
    // Retrieve the basic tags plus the extended tags of a file
    //
    public static SongTagsHolderExtended RetrieveFileTagsExtended(String pFile, boolean pNetworkSong)
    {
    	// Same shape as RetrieveFileTags: the retriever variable lives outside the try so the
    	// finally block can release it.
    	SongTagsHolderExtended pTags = null;      
    	Object oMediaMetadataRetriever = null;

        // The basic call opens and releases its own retriever, so one extended lookup opens the
        // file twice, once for the basic tags and once for the extra keys.
        try{
     		// Retrieve most tags
     		SongTagsHolder pBasicTags = SongTags.RetrieveFileTags(pFile, pNetworkSong);

            // When the basic lookup returns null (no tags or a failure) this whole block is
            // skipped, no second retriever is created, and the method returns null as well.
            if (pBasicTags != null){
        		// Instantiate a new metadata holder and transfer most tags
        		pTags = new SongTagsHolderExtended();      
        		// The basic fields are copied one by one, so any new field on SongTagsHolder must
        		// also be copied here to reach the extended holder.
        		pTags.mAlbum = pBasicTags.mAlbum;
        		pTags.mTitle = pBasicTags.mTitle;
        		pTags.mArtist = pBasicTags.mArtist;
        		pTags.mAlbum = pBasicTags.mAlbum;
        		pTags.mArtwork = pBasicTags.mArtwork;
        		pTags.mGenre = pBasicTags.mGenre;
        		pTags.mYear = pBasicTags.mYear;
        		
            	// Load the Media Metadata Retriever through reflection
                Class<?> cMediaMetadataRetriever = Class.forName("android.media.MediaMetadataRetriever");
                
                // Instantiate the Media Metadata Retriever
                oMediaMetadataRetriever = cMediaMetadataRetriever.newInstance();
            
                // Get a handle to the instance method, setDataSource(String path)
                Method mMethodSetDataSource = cMediaMetadataRetriever.getMethod("setDataSource", String.class );
            
                // Invoke the setDataSource(String path) - since we know it's a String
    			mMethodSetDataSource.invoke(oMediaMetadataRetriever, pFile);

                // Get a handle to the instance method, extractMetadata()
                Method mMethodExtractMetadata = cMediaMetadataRetriever.getMethod( "extractMetadata", new Class[] { Integer.TYPE } );
            	// Extended keys, again passed as ints through the reflective extractMetadata
            	// handle obtained just above.
            	int METADATA_KEY_CDTRACKNUMBER = 0;
            	int METADATA_KEY_ALBUMARTIST = 13;
            	int METADATA_KEY_DISCNUMBER = 14;
            	int METADATA_KEY_COMPILATION = 15;
            	int METADATA_KEY_COMPOSER = 4;
            	int METADATA_KEY_WRITER = 11;
            	int METADATA_KEY_DURATION = 9;
            	int METADATA_KEY_DATE = 5;
            	int METADATA_KEY_BITRATE = 20;
            	
                // Invoke the extractMetadata to get the metadatakey - since know it's int
    			Object oTag = mMethodExtractMetadata.invoke(oMediaMetadataRetriever, METADATA_KEY_ALBUMARTIST);
    			// Unlike the basic tags, these values are stored as returned, with no trimming and
    			// no "Unknown" fallback; a null result leaves the field at whatever value the new
    			// holder already had.
    			if (oTag != null)
    				pTags.mAlbumArtist = oTag.toString();
    			// Bit rate, track number, disc number and the later keys are kept as the
    			// retriever's raw strings; no parsing happens here, so callers must convert them
    			// themselves.
    			oTag = mMethodExtractMetadata.invoke(oMediaMetadataRetriever, METADATA_KEY_BITRATE);
    			if (oTag != null)
    				pTags.mBitRate = oTag.toString();
    			oTag = mMethodExtractMetadata.invoke(oMediaMetadataRetriever, METADATA_KEY_CDTRACKNUMBER);
    			if (oTag != null)
    				pTags.mTrackNumber = oTag.toString();
    			oTag = mMethodExtractMetadata.invoke(oMediaMetadataRetriever, METADATA_KEY_DISCNUMBER);
    			if (oTag != null)
    				pTags.mDiscNumber = oTag.toString();
    			oTag = mMethodExtractMetadata.invoke(oMediaMetadataRetriever, METADATA_KEY_COMPILATION);
    			if (oTag != null)
    				pTags.mCompilation = oTag.toString();
    			oTag = mMethodExtractMetadata.invoke(oMediaMetadataRetriever, METADATA_KEY_COMPOSER);
    			if (oTag != null)
    				pTags.mComposer = oTag.toString();
    			oTag = mMethodExtractMetadata.invoke(oMediaMetadataRetriever, METADATA_KEY_WRITER);
    			if (oTag != null)
    				pTags.mWriter = oTag.toString();
    			// Duration is copied as text; a caller needing a number must parse it and handle a
    			// field that was left unset.
    			oTag = mMethodExtractMetadata.invoke(oMediaMetadataRetriever, METADATA_KEY_DURATION);
    			if (oTag != null)
    				pTags.mDuration = oTag.toString();
    			oTag = mMethodExtractMetadata.invoke(oMediaMetadataRetriever, METADATA_KEY_DATE);
    			if (oTag != null)
    				pTags.mDate = oTag.toString();
         	}
		}
		catch (ClassNotFoundException be){
			// As in RetrieveFileTags, any failure during the second retrieval throws away the
			// basic tags already copied and returns null.
			pTags = null;
		}
		catch (NoSuchMethodException pe){
		  // Also reached if the retriever class lacks one of the reflected methods.
		  pTags = null;
		}
		catch (Exception excep){
			// Covers setDataSource or extractMetadata failing on the second open of the file.
			pTags = null;
		}
		finally{
			// Releases only the retriever created in this method; the basic call has already
			// released its own.
			SongTags.ReleaseRetriever(oMediaMetadataRetriever);
		}
    	
         // Null or a holder whose basic fields are all set and whose extended fields are set
         // wherever the file had them.
         return pTags;
     }

    //
    // Retrieve embedded album artwork
    //
    public static byte[] GetRawAlbumArt(String pFile)
    {
    	// Stays null when the file has no embedded picture or when anything fails, so callers only
    	// need one null check.
    	byte[] pRawBytes = null;
    	Object oMediaMetadataRetriever = null;

        // Uses the same reflective retriever setup as the tag methods, but calls
        // getEmbeddedPicture instead of extractMetadata.
        try{
         	// Load the Media Metadata Retriever through reflection
            Class<?> cMediaMetadataRetriever = Class.forName("android.media.MediaMetadataRetriever");

            // Instantiate the Media Metadata Retriever
            oMediaMetadataRetriever = cMediaMetadataRetriever.newInstance();
        
            // Get a handle to the instance method, setDataSource(String path)
            Method mMethodSetDataSource = cMediaMetadataRetriever.getMethod("setDataSource", new Class[] { String.class } );
        
            // Invoke the setDataSource(String path) - since we know it's a String
			mMethodSetDataSource.invoke(oMediaMetadataRetriever, new Object[] { pFile });
        
            // Get a handle to the instance method, getEmbeddedPicture()
            Method mMethodGetEmbeddedPicture = cMediaMetadataRetriever.getMethod("getEmbeddedPicture");
        
            // Invoke the getEmbeddedPicture()
			Object oPicture = mMethodGetEmbeddedPicture.invoke(oMediaMetadataRetriever);
			// getEmbeddedPicture returns the encoded image bytes or null; the cast is only
			// attempted on a non-null result.
			if (oPicture != null)
				pRawBytes = (byte[]) oPicture;
		}
		catch (ClassNotFoundException be){
			// A missing retriever class gives null, the same as a file without artwork.
			pRawBytes = null;
		}
		catch (NoSuchMethodException pe){
		  // A missing setDataSource or getEmbeddedPicture also gives null.
		  pRawBytes = null;
		}
		catch (Exception excep){
			// Any other error, such as an unreadable path, gives null as well.
			pRawBytes = null;
		}
		finally{
			// The retriever is released before the bytes are returned.
			SongTags.ReleaseRetriever(oMediaMetadataRetriever);
		}
		
        // The array is whatever getEmbeddedPicture handed back, not decoded into an image.
        return pRawBytes;
    }

    //
    // Release a retriever: it keeps the file open and its native decoder until then
    //
    private static void ReleaseRetriever(Object pMediaMetadataRetriever){
		// Called from every finally block in this class; release is looked up on the object's own
		// class, and any exception from it is swallowed so cleanup can never replace the caller's
		// result.
		try{
			// A null argument means construction never happened, so there is nothing to release.
			if (pMediaMetadataRetriever != null)
				pMediaMetadataRetriever.getClass().getMethod("release").invoke(pMediaMetadataRetriever);
		}
		catch (Exception excep){
		}
    }

    //
    // Build the media store album art URI for a song or album id
    //
    private static String GetAlbumArt(long pSongID, long pAlbumID, boolean pInternal){
    	// Both ids negative gives an empty string; the callers in this class pass ids read from
    	// MediaStore rows.
    	String pArtPath = "";

    	try{
        	// Example: song 12 and album 5 on external storage give a path ending in
        	// /external/audio/albumart/5; song 12 with album -1 gives one ending in
        	// /external/audio/media/12/albumart; both negative gives "".
        	if (pSongID < 0 && pAlbumID < 0){
        		return pArtPath;
        	}
        	// The album id takes priority whenever it is not negative, and the song id is used
        	// only when the album id is negative.
        	if (pAlbumID < 0)
        		pArtPath = "content://media/" + (pInternal ? "internal" : "external") + "/audio/media/" + pSongID + "/albumart";
        	else
        		pArtPath = "content://media/" + (pInternal ? "internal" : "external") + "/audio/albumart/" + pAlbumID;
        	
		}
		catch (Exception e) { NAPActivity.showErrorDialog(e, "GetAlbumArt"); }

        // Returns the empty string unless a path was built; the catch reports through
        // NAPActivity.showErrorDialog and does not rethrow.
        return pArtPath;
    }

    //
    // Look up the album art URI for the specified audio file, external storage first
    //
    public static String GetAlbumArtPath(Context pContext, String pFilePath){
        // Searches MediaStore by the file's exact DATA path, external volume first and internal
        // volume second, and takes the first matching row from whichever volume has one.
        try{
            // Both the row id and the album id are fetched because GetAlbumArt falls back to a
            // per-song path when the album id is negative.
            String[] projection = {AudioColumns.ALBUM_ID, BaseColumns._ID};
            // The path is bound as a selection argument rather than joined into the query text.
            String selection = AudioColumns.DATA + " = ?";
            String[] args = {pFilePath};
            Cursor pCursor = pContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, args, null);
            // A null cursor or zero rows moves on to the internal volume; otherwise only the first
            // row is read.
            if (pCursor != null && pCursor.getCount() > 0){
            	pCursor.moveToFirst();
            	// Column indexes are looked up by name from the projection above; false selects
            	// the external form of the path.
            	String pArtPath = GetAlbumArt(pCursor.getLong(pCursor.getColumnIndex(BaseColumns._ID)), pCursor.getLong(pCursor.getColumnIndex(AudioColumns.ALBUM_ID)), false);
            	// The cursor is closed before returning so the query result is not held open.
            	if (pCursor != null)
            		pCursor.close();
            	return pArtPath;
            }
            	// Closes the empty or null external cursor before the variable is reused for the
            	// internal query.
            	if (pCursor != null)
            		pCursor.close();
            // Same query against the internal volume; true makes GetAlbumArt build an internal
            // path.
            pCursor = pContext.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, projection, selection, args, null);
            // As above, only the first internal row is used.
            if (pCursor != null && pCursor.getCount() > 0){
            	pCursor.moveToFirst();
            	String pArtPath = GetAlbumArt(pCursor.getLong(pCursor.getColumnIndex(BaseColumns._ID)), pCursor.getLong(pCursor.getColumnIndex(AudioColumns.ALBUM_ID)), true);
            	if (pCursor != null)
            		pCursor.close();
            	return pArtPath;
            }
            	// Closing here covers an internal cursor that came back with no rows.
            	if (pCursor != null)
            		pCursor.close();
            // Not found
            return "";
        }
        catch (Exception ex){
        	// Any query failure is logged and reported to the caller as "", the same value used
        	// for a file not found in either volume.
        	Log.e("NAP", ex.getMessage() + " Source: SongTags - GetAlbumArtPath");
        	return "";
        }
    }

    /**
     * Example: volume "external" and id 42 give the media provider URI ending in
     * /external/audio/media/42/genres, the genre list of that one track.
     */
    public static Uri getContentUriForAudioId(final String volumeName, final int audioId) {
        return Uri.parse(CONTENT_AUTHORITY_SLASH + volumeName + "/audio/media/" + audioId + "/genres");
    }

    /**
     * Queries the genre list of an external-volume audio row and returns its first name; no rows,
     * a null cursor or any exception all give "Unknown".
     */
    public static String GetExternalGenre(Context pContext, int pID){
    	try{
    		String pCurrentGenre = "Unknown";
    		
    		Uri pExternalContents = SongTags.getContentUriForAudioId( "external", pID);
    		
    		  // Only the "name" column is requested, so the value is read at index 0 below.
    		  Cursor pCursor = pContext.getContentResolver().query(pExternalContents, new String[]{"name"}, null, null,null);
    		  if(pCursor!=null){
    		   // only the first genre of the song is used
    		   if (pCursor.moveToFirst())
    		    	 pCurrentGenre = pCursor.getString(0);
    		    // The cursor is closed whether or not a row was found.
    		    pCursor.close();
    		  }    		
    		  // The default "Unknown" is replaced only when the cursor has a first row.
    		  return pCurrentGenre;

    	}
        catch (Exception ex){
        	// Failures are logged and mapped to the same "Unknown" used when the song has no
        	// genre.
        	Log.e("NAP", ex.getMessage() + " Source: GetExternalGenre");
        	return "Unknown";
        }
    }

    /**
     * Identical to GetExternalGenre except that the URI is built for the internal volume.
     */
    public static String GetInternalGenre(Context pContext, int pID){
    	try{
    		String pCurrentGenre = "Unknown";
    		
    		Uri pInternalContents = SongTags.getContentUriForAudioId("internal", pID);

    		  // Requests just the "name" column of the track's genre list.
    		  Cursor pCursor = pContext.getContentResolver().query(pInternalContents, new String[]{"name"}, null, null,null);
    		  if(pCursor!=null){
    		   // only the first genre of the song is used
    		   if (pCursor.moveToFirst())
	    		    	 pCurrentGenre = pCursor.getString(0);
    		    // Closed whether or not a first row existed.
    		    pCursor.close();
    		  }    		
    		  // "Unknown" unless the internal genre list had at least one row.
    		  return pCurrentGenre;

    	} catch (Exception ex) {
        	// Logged and mapped to "Unknown", as in the external variant.
        	Log.e("NAP", ex.getMessage() + " Source: GetInternalGenre");
         	return "Unknown";
        }
    }
    
    //
    // Perform lightweight processing of the tags
    //
    public static String GetYear(String pTags){
    	// Keeps the text before the first hyphen and maps blank or "0" to "Unknown". Example:
    	// "2004-05-12" gives "2004", "1999" stays "1999", "0" and "-2004" (empty text before the
    	// hyphen) give "Unknown". The argument must not be null; RetrieveFileTags only calls this
    	// with a non-blank value.
    	String pProcessedYear = pTags;
    	
        int pPos = pTags.indexOf("-");
        if (pPos != -1)
        	pProcessedYear = pTags.substring(0, pPos);
        if (pProcessedYear.trim().equalsIgnoreCase("") || pProcessedYear.trim().equalsIgnoreCase("0"))
        	pProcessedYear = "Unknown";
        
        return pProcessedYear; 
    }

    /**
     * Keeps only the digit characters of the tag and, if they form a listed code, replaces the
     * whole tag with that genre name; otherwise the original text is returned untouched. Example:
     * "(17)" gives digits "17" and so "Rock", while "Hip-Hop" has no digits, matches nothing and
     * is returned as "Hip-Hop".
     */
    public static String GetGenre(String pTags){
    	String pProcessedGenre = pTags;

    	// Lower-casing uses the app's configured locale; only digits survive the loop below, so
    	// the case change does not affect which code is matched.
    	String pSeg = pTags.toLowerCase(NAPPreferences.LOCALE);
        // Digits are appended in order, so a tag holding two numbers such as "(4)(9)" is read as
        // the single code "49".
        String pTrimmedSeg = "";
        for (int i = 0; i < pSeg.length(); i++){
            // check that the current character is a digit
            if (Character.isDigit(pSeg.charAt(i)))
                pTrimmedSeg = pTrimmedSeg + pSeg.charAt(i);
        }
        // map numeric ID3 genre codes to their names
        if (pTrimmedSeg.equalsIgnoreCase("0"))
        	pProcessedGenre = "Blues";
        else if (pTrimmedSeg.equalsIgnoreCase("1"))
        	pProcessedGenre = "Classic Rock";
        else if (pTrimmedSeg.equalsIgnoreCase("2"))
        	pProcessedGenre = "Country";
        else if (pTrimmedSeg.equalsIgnoreCase("3"))
        	pProcessedGenre = "Dance";
        else if (pTrimmedSeg.equalsIgnoreCase("4"))
        	pProcessedGenre = "Disco";
        else if (pTrimmedSeg.equalsIgnoreCase("5"))
        	pProcessedGenre = "Funk";
        else if (pTrimmedSeg.equalsIgnoreCase("6"))
        	pProcessedGenre = "Grunge";
        else if (pTrimmedSeg.equalsIgnoreCase("7"))
        	pProcessedGenre = "Hip-Hop";
        else if (pTrimmedSeg.equalsIgnoreCase("8"))
        	pProcessedGenre = "Jazz";
        else if (pTrimmedSeg.equalsIgnoreCase("9"))
        	pProcessedGenre = "Metal";
        else if (pTrimmedSeg.equalsIgnoreCase("10"))
        	pProcessedGenre = "New Age";
        else if (pTrimmedSeg.equalsIgnoreCase("11"))
        	pProcessedGenre = "Oldies";
        else if (pTrimmedSeg.equalsIgnoreCase("12"))
        	pProcessedGenre = "Other";
        else if (pTrimmedSeg.equalsIgnoreCase("13"))
        	pProcessedGenre = "Pop";
        else if (pTrimmedSeg.equalsIgnoreCase("14"))
        	pProcessedGenre = "R&B";
        else if (pTrimmedSeg.equalsIgnoreCase("15"))
        	pProcessedGenre = "Rap";
        else if (pTrimmedSeg.equalsIgnoreCase("16"))
        	pProcessedGenre = "Reggae";
        else if (pTrimmedSeg.equalsIgnoreCase("17"))
        	pProcessedGenre = "Rock";
        else if (pTrimmedSeg.equalsIgnoreCase("18"))
        	pProcessedGenre = "Techno";
        else if (pTrimmedSeg.equalsIgnoreCase("19"))
        	pProcessedGenre = "Industrial";
        else if (pTrimmedSeg.equalsIgnoreCase("20"))
        	pProcessedGenre = "Alternative";
        else if (pTrimmedSeg.equalsIgnoreCase("21"))
        	pProcessedGenre = "Ska";
        else if (pTrimmedSeg.equalsIgnoreCase("22"))
        	pProcessedGenre = "Death Metal";
        else if (pTrimmedSeg.equalsIgnoreCase("23"))
        	pProcessedGenre = "Pranks";
        else if (pTrimmedSeg.equalsIgnoreCase("24"))
        	pProcessedGenre = "Soundtrack";
        else if (pTrimmedSeg.equalsIgnoreCase("25"))
        	pProcessedGenre = "Euro-Techno";
        else if (pTrimmedSeg.equalsIgnoreCase("26"))
        	pProcessedGenre = "Ambient";
        else if (pTrimmedSeg.equalsIgnoreCase("27"))
        	pProcessedGenre = "Trip-Hop";
        else if (pTrimmedSeg.equalsIgnoreCase("28"))
        	pProcessedGenre = "Vocal";
        else if (pTrimmedSeg.equalsIgnoreCase("29"))
        	pProcessedGenre = "Jazz+Funk";
        else if (pTrimmedSeg.equalsIgnoreCase("30"))
        	pProcessedGenre = "Fusion";
        else if (pTrimmedSeg.equalsIgnoreCase("31"))
        	pProcessedGenre = "Trance";
        else if (pTrimmedSeg.equalsIgnoreCase("32"))
        	pProcessedGenre = "Classical";
        else if (pTrimmedSeg.equalsIgnoreCase("33"))
        	pProcessedGenre = "Instrumental";
        else if (pTrimmedSeg.equalsIgnoreCase("34"))
        	pProcessedGenre = "Acid";
        else if (pTrimmedSeg.equalsIgnoreCase("35"))
        	pProcessedGenre = "House";
        else if (pTrimmedSeg.equalsIgnoreCase("36"))
        	pProcessedGenre = "Game";
        else if (pTrimmedSeg.equalsIgnoreCase("37"))
        	pProcessedGenre = "Sound Clip";
        else if (pTrimmedSeg.equalsIgnoreCase("38"))
        	pProcessedGenre = "Gospel";
        else if (pTrimmedSeg.equalsIgnoreCase("39"))
        	pProcessedGenre = "Noise";
        else if (pTrimmedSeg.equalsIgnoreCase("40"))
        	pProcessedGenre = "AlternRock";
        else if (pTrimmedSeg.equalsIgnoreCase("41"))
        	pProcessedGenre = "Bass";
        else if (pTrimmedSeg.equalsIgnoreCase("42"))
        	pProcessedGenre = "Soul";
        else if (pTrimmedSeg.equalsIgnoreCase("43"))
        	pProcessedGenre = "Punk";
        else if (pTrimmedSeg.equalsIgnoreCase("44"))
        	pProcessedGenre = "Space";
        else if (pTrimmedSeg.equalsIgnoreCase("45"))
        	pProcessedGenre = "Meditative";
        else if (pTrimmedSeg.equalsIgnoreCase("46"))
        	pProcessedGenre = "Instrumental Pop";
        else if (pTrimmedSeg.equalsIgnoreCase("47"))
        	pProcessedGenre = "Instrumental Rock";
        else if (pTrimmedSeg.equalsIgnoreCase("48"))
        	pProcessedGenre = "Ethnic";
        else if (pTrimmedSeg.equalsIgnoreCase("49"))
        	pProcessedGenre = "Gothic";
        else if (pTrimmedSeg.equalsIgnoreCase("50"))
        	pProcessedGenre = "Darkwave";
        else if (pTrimmedSeg.equalsIgnoreCase("51"))
        	pProcessedGenre = "Techno-Industrial";
        else if (pTrimmedSeg.equalsIgnoreCase("52"))
        	pProcessedGenre = "Electronic";
        else if (pTrimmedSeg.equalsIgnoreCase("53"))
        	pProcessedGenre = "Pop-Folk";
        else if (pTrimmedSeg.equalsIgnoreCase("54"))
        	pProcessedGenre = "Eurodance";
        else if (pTrimmedSeg.equalsIgnoreCase("55"))
        	pProcessedGenre = "Dream";
        else if (pTrimmedSeg.equalsIgnoreCase("56"))
        	pProcessedGenre = "Southern Rock";
        else if (pTrimmedSeg.equalsIgnoreCase("57"))
        	pProcessedGenre = "Comedy";
        else if (pTrimmedSeg.equalsIgnoreCase("58"))
        	pProcessedGenre = "Cult";
        else if (pTrimmedSeg.equalsIgnoreCase("59"))
        	pProcessedGenre = "Gangsta";
        else if (pTrimmedSeg.equalsIgnoreCase("60"))
        	pProcessedGenre = "Top 40";
        else if (pTrimmedSeg.equalsIgnoreCase("61"))
        	pProcessedGenre = "Christian Rap";
        else if (pTrimmedSeg.equalsIgnoreCase("62"))
        	pProcessedGenre = "Pop/Funk";
        else if (pTrimmedSeg.equalsIgnoreCase("63"))
        	pProcessedGenre = "Jungle";
        else if (pTrimmedSeg.equalsIgnoreCase("64"))
        	pProcessedGenre = "Native American";
        else if (pTrimmedSeg.equalsIgnoreCase("65"))
        	pProcessedGenre = "Cabaret";
        else if (pTrimmedSeg.equalsIgnoreCase("66"))
        	pProcessedGenre = "New Wave";
        else if (pTrimmedSeg.equalsIgnoreCase("67"))
        	pProcessedGenre = "Psychadelic";
        else if (pTrimmedSeg.equalsIgnoreCase("68"))
        	pProcessedGenre = "Rave";
        else if (pTrimmedSeg.equalsIgnoreCase("69"))
        	pProcessedGenre = "Showtunes";
        else if (pTrimmedSeg.equalsIgnoreCase("70"))
        	pProcessedGenre = "Trailer";
        else if (pTrimmedSeg.equalsIgnoreCase("71"))
        	pProcessedGenre = "Lo-Fi";
        else if (pTrimmedSeg.equalsIgnoreCase("72"))
        	pProcessedGenre = "Tribal";
        else if (pTrimmedSeg.equalsIgnoreCase("73"))
        	pProcessedGenre = "Acid Punk";
        else if (pTrimmedSeg.equalsIgnoreCase("74"))
        	pProcessedGenre = "Acid Jazz";
        else if (pTrimmedSeg.equalsIgnoreCase("75"))
        	pProcessedGenre = "Polka";
        else if (pTrimmedSeg.equalsIgnoreCase("76"))
        	pProcessedGenre = "Retro";
        else if (pTrimmedSeg.equalsIgnoreCase("77"))
        	pProcessedGenre = "Musical";
        else if (pTrimmedSeg.equalsIgnoreCase("78"))
        	pProcessedGenre = "Rock & Roll";
        else if (pTrimmedSeg.equalsIgnoreCase("79"))
        	pProcessedGenre = "Hard Rock";
        else if (pTrimmedSeg.equalsIgnoreCase("80"))
        	pProcessedGenre = "Folk";
        else if (pTrimmedSeg.equalsIgnoreCase("81"))
        	pProcessedGenre = "Folk-Rock";
        else if (pTrimmedSeg.equalsIgnoreCase("82"))
        	pProcessedGenre = "National Folk";
        else if (pTrimmedSeg.equalsIgnoreCase("83"))
        	pProcessedGenre = "Swing";
        else if (pTrimmedSeg.equalsIgnoreCase("84"))
        	pProcessedGenre = "Fast Fusion";
        else if (pTrimmedSeg.equalsIgnoreCase("85"))
        	pProcessedGenre = "Bebob";
        else if (pTrimmedSeg.equalsIgnoreCase("86"))
        	pProcessedGenre = "Latin";
        else if (pTrimmedSeg.equalsIgnoreCase("87"))
        	pProcessedGenre = "Revival";
        else if (pTrimmedSeg.equalsIgnoreCase("88"))
        	pProcessedGenre = "Celtic";
        else if (pTrimmedSeg.equalsIgnoreCase("89"))
        	pProcessedGenre = "Bluegrass";
        else if (pTrimmedSeg.equalsIgnoreCase("90"))
        	pProcessedGenre = "Avantgarde";
        else if (pTrimmedSeg.equalsIgnoreCase("91"))
        	pProcessedGenre = "Gothic Rock";
        else if (pTrimmedSeg.equalsIgnoreCase("92"))
        	pProcessedGenre = "Progressive Rock";
        else if (pTrimmedSeg.equalsIgnoreCase("93"))
        	pProcessedGenre = "Psychedelic Rock";
        else if (pTrimmedSeg.equalsIgnoreCase("94"))
        	pProcessedGenre = "Symphonic Rock";
        else if (pTrimmedSeg.equalsIgnoreCase("95"))
        	pProcessedGenre = "Slow Rock";
        else if (pTrimmedSeg.equalsIgnoreCase("96"))
        	pProcessedGenre = "Big Band";
        else if (pTrimmedSeg.equalsIgnoreCase("97"))
        	pProcessedGenre = "Chorus";
        else if (pTrimmedSeg.equalsIgnoreCase("98"))
        	pProcessedGenre = "Easy Listening";
        else if (pTrimmedSeg.equalsIgnoreCase("99"))
        	pProcessedGenre = "Acoustic";
        else if (pTrimmedSeg.equalsIgnoreCase("100"))
        	pProcessedGenre = "Humour";
        else if (pTrimmedSeg.equalsIgnoreCase("101"))
        	pProcessedGenre = "Speech";
        else if (pTrimmedSeg.equalsIgnoreCase("102"))
        	pProcessedGenre = "Chanson";
        else if (pTrimmedSeg.equalsIgnoreCase("103"))
        	pProcessedGenre = "Opera";
        else if (pTrimmedSeg.equalsIgnoreCase("104"))
        	pProcessedGenre = "Chamber Music";
        else if (pTrimmedSeg.equalsIgnoreCase("105"))
        	pProcessedGenre = "Sonata";
        else if (pTrimmedSeg.equalsIgnoreCase("106"))
        	pProcessedGenre = "Symphony";
        else if (pTrimmedSeg.equalsIgnoreCase("107"))
        	pProcessedGenre = "Booty Bass";
        else if (pTrimmedSeg.equalsIgnoreCase("108"))
        	pProcessedGenre = "Primus";
        else if (pTrimmedSeg.equalsIgnoreCase("109"))
        	pProcessedGenre = "Porn Groove";
        else if (pTrimmedSeg.equalsIgnoreCase("110"))
        	pProcessedGenre = "Satire";
        else if (pTrimmedSeg.equalsIgnoreCase("111"))
        	pProcessedGenre = "Slow Jam";
        else if (pTrimmedSeg.equalsIgnoreCase("112"))
        	pProcessedGenre = "Club";
        else if (pTrimmedSeg.equalsIgnoreCase("113"))
        	pProcessedGenre = "Tango";
        else if (pTrimmedSeg.equalsIgnoreCase("114"))
        	pProcessedGenre = "Samba";
        else if (pTrimmedSeg.equalsIgnoreCase("115"))
        	pProcessedGenre = "Folklore";
        else if (pTrimmedSeg.equalsIgnoreCase("116"))
        	pProcessedGenre = "Ballad";
        else if (pTrimmedSeg.equalsIgnoreCase("117"))
        	pProcessedGenre = "Power Ballad";
        else if (pTrimmedSeg.equalsIgnoreCase("118"))
        	pProcessedGenre = "Rhythmic Soul";
        else if (pTrimmedSeg.equalsIgnoreCase("119"))
        	pProcessedGenre = "Freestyle";
        else if (pTrimmedSeg.equalsIgnoreCase("120"))
        	pProcessedGenre = "Duet";
        else if (pTrimmedSeg.equalsIgnoreCase("121"))
        	pProcessedGenre = "Punk Rock";
        else if (pTrimmedSeg.equalsIgnoreCase("122"))
        	pProcessedGenre = "Drum Solo";
        else if (pTrimmedSeg.equalsIgnoreCase("123"))
        	pProcessedGenre = "A capella";
        else if (pTrimmedSeg.equalsIgnoreCase("124"))
        	pProcessedGenre = "Euro-House";
        else if (pTrimmedSeg.equalsIgnoreCase("125"))
        	pProcessedGenre = "Dance Hall";
        else if (pTrimmedSeg.equalsIgnoreCase("126"))
        	pProcessedGenre = "Goa";
        else if (pTrimmedSeg.equalsIgnoreCase("127"))
        	pProcessedGenre = "Drum & Bass";
        else if (pTrimmedSeg.equalsIgnoreCase("128"))
        	pProcessedGenre = "Club-House";
        else if (pTrimmedSeg.equalsIgnoreCase("129"))
        	pProcessedGenre = "Hardcore";
        else if (pTrimmedSeg.equalsIgnoreCase("130"))
        	pProcessedGenre = "Terror";
        else if (pTrimmedSeg.equalsIgnoreCase("131"))
        	pProcessedGenre = "Indie";
        else if (pTrimmedSeg.equalsIgnoreCase("132"))
        	pProcessedGenre = "BritPop";
        else if (pTrimmedSeg.equalsIgnoreCase("133"))
        	pProcessedGenre = "Negerpunk";
        else if (pTrimmedSeg.equalsIgnoreCase("134"))
        	pProcessedGenre = "Polsk Punk";
        else if (pTrimmedSeg.equalsIgnoreCase("135"))
        	pProcessedGenre = "Beat";
        else if (pTrimmedSeg.equalsIgnoreCase("136"))
        	pProcessedGenre = "Christian Gangsta Rap";
        else if (pTrimmedSeg.equalsIgnoreCase("137"))
        	pProcessedGenre = "Heavy Metal";
        else if (pTrimmedSeg.equalsIgnoreCase("138"))
        	pProcessedGenre = "Black Metal";
        else if (pTrimmedSeg.equalsIgnoreCase("139"))
        	pProcessedGenre = "Crossover";
        else if (pTrimmedSeg.equalsIgnoreCase("140"))
        	pProcessedGenre = "Contemporary Christian";
        else if (pTrimmedSeg.equalsIgnoreCase("141"))
        	pProcessedGenre = "Christian Rock";
        else if (pTrimmedSeg.equalsIgnoreCase("142"))
        	pProcessedGenre = "Merengue";
        else if (pTrimmedSeg.equalsIgnoreCase("143"))
        	pProcessedGenre = "Salsa";
        else if (pTrimmedSeg.equalsIgnoreCase("144"))
        	pProcessedGenre = "Thrash Metal";
        else if (pTrimmedSeg.equalsIgnoreCase("145"))
        	pProcessedGenre = "Anime";
        else if (pTrimmedSeg.equalsIgnoreCase("146"))
        	pProcessedGenre = "JPop";
        else if (pTrimmedSeg.equalsIgnoreCase("147"))
        	pProcessedGenre = "Synthpop";
        else if (pTrimmedSeg.equalsIgnoreCase("148"))
        	pProcessedGenre = "Rock/Pop";

        // An empty result can only come from a blank input with no digits, which is then reported
        // as "Unknown" like the other missing tags.
        if (pProcessedGenre.trim().equalsIgnoreCase(""))
        	pProcessedGenre = "Unknown";

        // Either a mapped genre name, the original tag text, or "Unknown".
        return pProcessedGenre;
    }
}
