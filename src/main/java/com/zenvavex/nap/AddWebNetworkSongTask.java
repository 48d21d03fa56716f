/*
 * Adds a list of web song paths to the player in the background and can cache each song's tags.
 * The caller runs initialize and then executes the task with one AddWebNetworkSongsHolder.
 * doInBackground walks the paths and reports each file name through onProgressUpdate. It then
 * calls downloadTags for that path and passes the growing list to sendSongs, which sends batches
 * to PlayerManager as ADD_SONGS intents. onPostExecute closes the tag database, sends any
 * leftovers, dismisses the dialog and calls uninitialize.
 */
package com.zenvavex.nap;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import jcifs.smb.NtlmPasswordAuthentication;

public class AddWebNetworkSongTask
    extends AsyncTask<AddWebNetworkSongsHolder, String, List<String>>
{
	/**
	 * Cleared by uninitialize, so every use checks it for null first and falls back to logging
	 * when it is gone.
	 */
	private WebBrowserActivity mActivity = null;
	
	/**
	 * Guards the field updates in initialize and uninitialize so the two never interleave.
	 */
	private Object mLock = new Object();
	private int mInitialSongCount = 0;
    private Context mContext = null;
	
	private ProgressDialog mProgressDialog = null;
	
	private SongTagDatabase mNAPTagDatabase = null;
	
	/**
	 * These defaults are computed while mContext is still null; initialize computes both again
	 * from the context it receives.
	 */
	private String TempTagFileWithoutExt = FileUtils.joinPaths(NAPPreferences.getStreamingCacheLocation(mContext), "/temp_network_tag.");
	private long TagDownloadLimit = NAPPreferences.getOnAddStreamingFileDownloadFirst(mContext);
	
	/**
	 * Static, so cancelTask stops the loops of every instance at once, whichever instance is
	 * running.
	 */
	private static volatile boolean mCancelTask = false;
	
	/**
	 * Largest number of bytes requested from the stream in one read while downloading tag data.
	 */
	private final int BUFFER_SIZE = 8192;
	
	public AddWebNetworkSongTask()
	{
		
	}

	/**
	 * Must be called before execute, because downloadTags and doInBackground use the context, the
	 * database and the preference values set here. A failure is shown on the activity if it is
	 * already set, and logged otherwise.
	 */
	public void initialize(WebBrowserActivity pActivity, Context pContext, int pInitialiSongCount, ProgressDialog pProgressDialog)
	{
		try
        {
	        synchronized (mLock)
	        {
	        	mActivity = pActivity;
	        	mInitialSongCount = pInitialiSongCount;
	        	mContext = pContext;
	        	mNAPTagDatabase = new SongTagDatabase(mContext);
	        	TempTagFileWithoutExt = FileUtils.joinPaths(NAPPreferences.getStreamingCacheLocation(mContext), "/temp_network_tag.");
	        	TagDownloadLimit = NAPPreferences.getOnAddStreamingFileDownloadFirst(mContext);
	        	mProgressDialog = pProgressDialog;
	        	// Clears any earlier cancelTask request so that it cannot stop this new run.
	        	mCancelTask = false;
	        }
        }
        catch(Exception ex)
        {
	        if (mActivity != null)
	        {
	        	mActivity.showErrorDialog(ex, "AddWebNetworkSongTask - initialize");
	        }
	        else
	        {
	        	Log.e("NAP", ex.getMessage() + " Source: AddWebNetworkSongTask - initialize");
	        }
        }
	}

	/**
	 * Drops the activity and closes the progress dialog. The context and tag database are kept.
	 */
	public void uninitialize()
	{
		try
        {
	        synchronized (mLock)
	        {
	        	mActivity = null;
	        	mInitialSongCount = 0;
	        	if(mProgressDialog != null)
	        	{
	        		mProgressDialog.cancel();
	        	}
	        	mProgressDialog = null;
	        }
        }
        catch(Exception ex)
        {
	        if (mActivity != null)
	        {
	        	mActivity.showErrorDialog(ex, "AddWebNetworkSongTask - uninitialize");
	        }
	        else
	        {
	        	Log.e("NAP", ex.getMessage() + " Source: AddWebNetworkSongTask - uninitialize");
	        }
        }
	}
	
	/**
	 * Only sets the flag. doInBackground checks it before each file, and the download loop checks
	 * it before each read.
	 */
	public static void cancelTask()
	{
		mCancelTask = true;
	}
	
    /**
     * Sends a batch when the list has grown past 150 entries, or when pFlush is set and the list
     * is not empty. doInBackground calls this after each added path, so without flushing a batch
     * goes out when the 151st song is added. pFinalFlush does not change what is sent.
     */
    private void sendSongs(List<String> pSongs, boolean pFlush, boolean pFinalFlush)
    {
    	//Send files in groups of 150 through Intents.
        if(pSongs.size() > 150 || (pFlush && pSongs.size() > 0))
        {
        	Intent newIntent = new Intent(mActivity, PlayerManager.class);
        	newIntent.setAction("ADD_SONGS");
        	newIntent.putExtra("ADD_SONGS", pSongs.toArray(new String[pSongs.size()]));
        	if(mActivity != null)
        	{
               	mActivity.startService(newIntent);
        	}

  			// The list is emptied after a send so the same songs are not sent again in the next
  			// batch.
  			pSongs.clear();
        }
    }	
	
    /**
     * Does nothing unless one of the two tag preferences is on. It skips a path that already has a
     * database row, unless always-download is on. Otherwise it fetches the start of the file over
     * HTTP, extracts its tags and inserts or updates the row. Every error is reported and
     * swallowed, so one failed file does not stop the others.
     */
    protected void downloadTags(String pPath, NtlmPasswordAuthentication pLogin)
    {
    	//runs if tag extraction on add is on or always download tags is on
    	HttpURLConnection urlConnection = null;
    	try
        {
	        if(NAPPreferences.getOnAddStreamingFileDownloadTags(mContext) || NAPPreferences.getOnAddStreamingFileAlwaysDownloadTags(mContext))
	        {
	        	// The database key includes the login, so the same URL stored with different
	        	// credentials gets separate rows.
	        	String songPathWithLogin = RemoteNetworkUtils.addLoginDetailsForPlaylist(pPath, pLogin);
	        	
        		//check if path is in database
		       	if(!mNAPTagDatabase.isOpen())
		       	{
		       		mNAPTagDatabase.open();
		       	}
		       	//do not check if we have alwaysdownloadtags set
		       	if(!NAPPreferences.getOnAddStreamingFileAlwaysDownloadTags(mContext))
		       	{
			       	// Any row found for this path means its tags are already stored, so the
			       	// download is skipped.
			       	Cursor napDB = mNAPTagDatabase.runQuery(new String[]{"Title"}, "Path = ?", new String[]{songPathWithLogin}, "", "", "");
			       	if(napDB != null)
			       	{
			       		//check if we found a result. if so skip adding tags.
				       	if(napDB.getCount() > 0)
				       	{	
				       		napDB.close();
				       		return;
				       	}
			       		napDB.close();
			       	}
		       	}
	        	
				URL httpAddress = new URL(RemoteNetworkUtils.httpReplaceSpaces(pPath));
				urlConnection = (HttpURLConnection)httpAddress.openConnection();
				urlConnection.setUseCaches(false);
		        // Timeouts are in milliseconds: 5 seconds to connect and 7 seconds per read.
		        urlConnection.setConnectTimeout(5000);
		        urlConnection.setReadTimeout(7000);
		        urlConnection.setInstanceFollowRedirects(true);
				
		        if(pLogin != null)
		        {
		        	// The NTLM login's user name and password are sent as an HTTP Basic header,
		        	// with the Base64 text kept on one line.
		        	String basicAuth = "Basic " + Base64.encodeToString(new StringBuilder().append(pLogin.getUsername()).append(":").append(pLogin.getPassword()).toString().getBytes(), Base64.NO_WRAP);
		        	urlConnection.setRequestProperty("Authorization", basicAuth);
		        }
		        
		        //disable keep-alive below Froyo
		        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO)
		        {
		            System.setProperty("http.keepAlive", "false");
		        }
		   
		        int statusCode = urlConnection.getResponseCode();
		        // Only 2xx answers are accepted; for example, a 404 or a 302 that was not followed
		        // is reported and nothing is downloaded.
		        if(statusCode < HttpURLConnection.HTTP_OK || statusCode >= HttpURLConnection.HTTP_MULT_CHOICE)
		        {
		        	if (mActivity != null)
		        	{
		        		mActivity.showErrorDialog("Retrieving Song Tags failed with a " + statusCode + " error (" + urlConnection.getResponseMessage() + ") for file: " + pPath, "");
		        	}
		        	else
		        	{
		        		Log.e("NAP", "Retrieving Song Tags failed with a " + statusCode + " error (" + urlConnection.getResponseMessage() + ") for file: " + pPath);
		        	}
		        }
		        else
		        {
		        	BufferedInputStream inStream = new BufferedInputStream(urlConnection.getInputStream());
		        	
		        	// The extension comes from the path with its query removed, so that tag
		        	// extraction sees the right file type. For example, song.ogg?x=1 gives ogg,
		        	// and a path with no extension falls back to mp3.
		        	String tempTagFile = TempTagFileWithoutExt + FileUtils.getFileExtensionFromPathWithDefault(RemoteNetworkUtils.httpRemoveQueryString(pPath), "mp3");
		            try
		            {
		            	//create the dir if not exist
		            	new File(TempTagFileWithoutExt).mkdirs();
		            	
		            	FileOutputStream outStream = new FileOutputStream(tempTagFile, false);
		   
		   	            if(inStream != null && outStream != null)
		   	            {
		   	        		Log.i("NAP", "Started Downloading for Tags: " + pPath);
		   
		   	        		int amountRead = 0;
		   	        		long totalAmountRead = 0;
		   	        		byte[] data = new byte[8192];
		   				    // Stops at end of stream, on cancellation or when the byte limit is
		   				    // reached.
		   				    while (amountRead != -1 && !mCancelTask)
		   				    {
		   				        amountRead = inStream.read(data, 0, BUFFER_SIZE);
		   				        totalAmountRead += amountRead;
		   
		   					    if(amountRead > 0 && amountRead <= data.length) 
		   					    {
		   					        outStream.write(data, 0, amountRead );
		   					    }
		   				        
		   					    // Checked after each write, so the file can pass the limit by at
		   					    // most one buffer. With a 65536 limit and full 8192-byte reads,
		   					    // the loop stops after 8 reads.
		   					    if(totalAmountRead >= TagDownloadLimit)
		   					    {
		   					    	break;
		   					    }
		   				    }
		   				    
		   				    outStream.close();
		   				    urlConnection.disconnect();
		   				    
		   				    //update database
		   				    SongTagsHolder currentSongTags = SongTags.RetrieveFileTags(tempTagFile, true);
		   				    // A null result means the tags could not be read; this is only logged
		   				    // and no database row is written.
		   				    if(currentSongTags != null)
		   				    {
		   				        //enter information into the database.
		   				        ContentValues napUpdateValues = new ContentValues();
	    						napUpdateValues.put("Artist", currentSongTags.mArtist);
	    						napUpdateValues.put("Title", currentSongTags.mTitle);
	    						napUpdateValues.put("Path", songPathWithLogin);
	    						napUpdateValues.put("Album", currentSongTags.mAlbum);
	    						napUpdateValues.put("Genre", currentSongTags.mGenre);
	    						napUpdateValues.put("Year", currentSongTags.mYear);
	    						// Keyed on the path with login, the same value used in the lookup
	    						// before the download.
	    						mNAPTagDatabase.updateOrInsertQuery(napUpdateValues, "Path = ?", new String[]{songPathWithLogin});
		   				    }
		   				    else
		   				    {
		   				        Log.i("NAP", "Failed to Extract Song Tags For: " + pPath);
		   				    }
		   	            }
		            }
		            finally
		            {
	  	                //delete the temporary tag file
					    File tempTagFileForDeleting = new File(tempTagFile);
		   		   		// The finally block removes the partial file on every path, including
		   		   		// failed writes.
		   		   		if(tempTagFileForDeleting.exists())
		   		   		{
		   		   		    tempTagFileForDeleting.delete();
		   		   		}
		            }
		        }
	        }
        }
        catch(Exception ex)
        {
        	//if fail then does not extract tags.
			if (mActivity != null)
        	{
        		mActivity.showErrorDialog("Retrieving Song Tags failed due to an error for file: " + pPath + "\n" + "Error: " + ex.getMessage(), "");
        	}
        	else
        	{
        		Log.e("NAP", "Retrieving Song Tags failed due to an error for file: " + pPath + "\n" + "Error: " + ex.getMessage());
        	}
        }
        finally
        {
        	// Closes the connection on every exit, including early returns and errors.
        	if(urlConnection != null)
        	{
        		urlConnection.disconnect();
        	}
        }
    }	
		
	/**
	 * Uses only the first holder passed in. It returns the same list it fills, so onPostExecute
	 * receives whatever the batch sends left in it. On an exception it logs the error and flushes
	 * the songs found so far.
	 */
	@Override
    protected List<String> doInBackground(AddWebNetworkSongsHolder... pParams)
    {
		List<String> lstFoundFiles = new LinkedList<String>();
		
        try
        {
	        if(pParams.length == 0)
	        {
	        	return lstFoundFiles;
	        }
	        
        	Log.i("NAP", "Started Adding Network Songs.");
        	
			// The cancel flag is checked before each file, so a cancel takes effect after the
			// current file's tag download.
			for(int i = 0; i < pParams[0].mRootFiles.size() && i < pParams[0].mRootFiles.size() && !mCancelTask; i++)
			{
				//send update to UI
				publishProgress(RemoteNetworkUtils.httpRemoveQueryString(RemoteNetworkUtils.removeLoginDetails(pParams[0].mRootFiles.get(i))));
				//add file
				lstFoundFiles.add(pParams[0].mRootFiles.get(i));
				//download tags
				if(RemoteNetworkUtils.hasLoginDetailsStreaming(pParams[0].mRootFiles.get(i)))
				{
					// A path with embedded login details is split into a clean URL and its own
					// login. Other paths use the holder's shared login.
					downloadTags(RemoteNetworkUtils.removeLoginDetails(pParams[0].mRootFiles.get(i)), RemoteNetworkUtils.readLoginDetailsStreaming(pParams[0].mRootFiles.get(i)));
				}
				else
				{
					downloadTags(pParams[0].mRootFiles.get(i), pParams[0].mLoginDetail);
				}
				//send files
				sendSongs(lstFoundFiles, false, false);
			}
			
			// Sends the last partial batch, for example the final 30 songs after a 151-song batch
			// has already gone out.
			if(lstFoundFiles.size() > 0)
			{
				sendSongs(lstFoundFiles, true, true);
			}
			
			//sleep briefly to allow intent to reach service
			Thread.currentThread().sleep(200);
			
			Log.i("NAP", "Finished Adding Network Songs.");
        }
        catch (Exception ex)
        {
        	Log.e("NAP", ex.getMessage());
        	//flush the songs found so far, not as a final flush
        	sendSongs(lstFoundFiles, true, false);
        }

		return lstFoundFiles;
    }

    /**
     * Runs on the UI thread. It shows only the last part of the path, after doInBackground has
     * removed the login and query.
     */
    @Override
    protected void onProgressUpdate(String... pSongPath)
    {
    	// The trailing slash needs to be removed, this shouldn't change any valid path
        if (pSongPath[0].endsWith("/")) 
        {
            pSongPath[0] = pSongPath[0].substring(0, pSongPath[0].length() - 1);
        }
    	
        pSongPath[0] = FileUtils.getFileName(pSongPath[0]);
        
        try
        {
	        if(mProgressDialog != null)
	        {
	        	mProgressDialog.setMessage("Adding Network Songs. Please wait...\n" + "Discovering: " + pSongPath[0]);
	        }
        }
        catch (Exception ex)
        {
        	Log.e("NAP", "AddWebNetworkSongTask - onProgressUpdate: " + ex.getMessage());
        }

        super.onProgressUpdate(pSongPath);
    }
    
    /**
     * Runs on the UI thread after doInBackground. It closes the database that downloadTags opened
     * on demand, then tears the task down through uninitialize.
     */
    @Override
    protected void onPostExecute(List<String> pResult)		
    {
        try
        {
        	if(mNAPTagDatabase.isOpen())
        	{
        		mNAPTagDatabase.close();
        	}
        	
	        // doInBackground's own flushes empty this list, so only songs still left in it are
	        // sent here.
	        if(pResult != null && pResult.size() > 0)
	        {
	        	sendSongs(pResult, true, true);
	        }
	        else
	        {
	        	synchronized (mLock)
	        	{
	        	}
	        }
	        
	        if (mProgressDialog != null)
	        {
	        	mProgressDialog.cancel();
	        }
	        
	        uninitialize();
        }
        catch (Exception ex)
        {
        	if (mActivity != null)
        	{
        		mActivity.showErrorDialog(ex, "AddWebNetworkSongTask - onPostExecute");
        	}
        	else
        	{
        		Log.e("NAP", ex.getMessage() + " Source: AddWebNetworkSongTask - onPostExecute");
        	}
        }
    }
}
