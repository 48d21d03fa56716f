package com.zenvavex.nap;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.ClosedByInterruptException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jcifs.smb.NtlmPasswordAuthentication;

/**
 * Background downloader: one instance drains the shared download queue on its own thread, one file
 * at a time in queue order, and reports progress and failures through broadcast Intents on the app
 * context.
 */
public class HTTPDownloadNetwork extends Thread {
	public static final int           BUFFER_SIZE              = 4096;
	public static final boolean       RUN_IN_SINGLE_THREAD     = true;
	public static final boolean       DEFAULT_FILTER           = false;
	/**
	 * Volatile because other threads clear it to stop run() and the byte loop in doDownload(); the
	 * flags declared next to it are plain fields written from other threads without a lock.
	 */
	private volatile boolean          mKeepRunning             = true;
	private boolean                   mPauseDownload           = false;
	private boolean                   mAbortCurrentDownload    = false;
	private boolean                   mIsDownloading           = false;
	/**
	 * Static, so the queue is shared by every instance of this class; the constructors that take
	 * paths add to it directly, without taking mLock.
	 */
	private static List<DownloadFile> mFiles                   = new LinkedList<DownloadFile>();
	private DownloadFile              mCurrentDownload         = null;
	private boolean                   mFilter                  = DEFAULT_FILTER;
	private Context                   mAppContext              = null;
	// Flag for an imminent sleep() call
	private volatile boolean          mWillSleep               = false;
	/**
	 * Set under the broadcast lock whenever a download fails, and read or cleared under mLock, so
	 * the two locks do not order the write against the read.
	 */
	private volatile boolean          mEncounteredError        = false;
	/**
	 * One-shot request for a progress broadcast; the streaming loop clears it after sending one.
	 */
	private volatile boolean          mForceDownloadStatusUpdate = false;
	
	// Lock for membership data
	private Lock                      mLock                    = new ReentrantLock();
	// Lock for status broadcasts
	private Lock                      mLockHandler             = new ReentrantLock();
	
	/**
	 * Class to store download file information.
	 */
	 public class DownloadFile
	 {
		public String  mSavePath      = "";
		public String  mDownloadPath  = "";
		public NtlmPasswordAuthentication 
		               mLoginDetails  = null;
		public boolean mFilter        = DEFAULT_FILTER;
		/**
		 * 0 allows resuming an existing partial file and 1 overwrites it; doDownload() always
		 * forces 1.
		 */
		public int     mOverwriteMode = 1;
		
		public DownloadFile(final String pSave, final String pDownload,
		                    final NtlmPasswordAuthentication pLogin,
		                    final int pOverwriteMode,
		                    final boolean pFilter) {
			mSavePath      = pSave;
			mDownloadPath  = pDownload;
			mLoginDetails  = pLogin;
			mFilter        = pFilter;
			mOverwriteMode = pOverwriteMode;
		}
	}
	
	/**
	 * Default constructor
	 */
	public HTTPDownloadNetwork() {
	}
	
	/**
	 * Constructor taking a status handler; the handler is not kept.
	 */
	public HTTPDownloadNetwork(final Handler pHandler) {
		// Locks and unlocks the broadcast lock with nothing in between, so the call only waits out
		// any broadcast in progress.
		mLockHandler.lock();
		try {
		}
		finally {
			mLockHandler.unlock();
		}
	}
	
	public HTTPDownloadNetwork(final String pSavePath, final String pDownloadPath, int pOverwriteMode) {
		mFiles.add(new DownloadFile(pSavePath, pDownloadPath,
				RemoteNetworkService.lanGetLoginDetails(), pOverwriteMode, mFilter));
	}
	
	/**
	 * Pairs save and download paths by index; any extra entries in the longer list are ignored.
	 */
	public HTTPDownloadNetwork(final List<String> pSavePath, final List<String> pDownloadPath, int pOverwriteMode) {
		for (int i = 0;i < pSavePath.size() && i < pDownloadPath.size();i++) {
			mFiles.add(new DownloadFile(pSavePath.get(i), pDownloadPath.get(i),
					RemoteNetworkService.lanGetLoginDetails(), pOverwriteMode, mFilter));
		}
	}
	
	/**
	 * Unloads the thread partially: puts the current download back at the
	 *  front of the queue and removes the reference to the current context.
	 */
	public void unloadPartial() {
		// Requeues the current file at the head so the next run() starts it again; it is requeued
		// whole, with no resume offset.
		if (mCurrentDownload != null && mIsDownloading == true) {
			mFiles.add(0, mCurrentDownload);
		}
		
		mPauseDownload        = false;
		mKeepRunning          = false;
		// Makes the streaming loop in doDownload() leave at its next check; doDownload() clears
		// this flag again in its finally block.
		mAbortCurrentDownload = true;
		mIsDownloading        = false;
		mEncounteredError     = false;
		mForceDownloadStatusUpdate = false;
		
		mLock.lock();
		try {
			mWillSleep        = false;
			mAppContext       = null;
		}
		finally {
			mLock.unlock();
		}
	}
	
	/**
	 * Unloads the thread by removing all object references and references
	 *  to its files and application context.
	 * Use this when the thread is dying and when it will no longer be used.
	 */
	public void unload()
	{
		// Unlike unloadPartial(), the current file is dropped rather than requeued, and the shared
		// queue is cleared below.
		mCurrentDownload      = null;
		mPauseDownload        = false;
		mKeepRunning          = false;
		mAbortCurrentDownload = true;
		mIsDownloading        = false;
		mEncounteredError     = false;
		mForceDownloadStatusUpdate = false;
		
		mLock.lock();
		try {
			mWillSleep        = false;
			mFiles.clear();
			mAppContext       = null;
		}
		finally {
			mLock.unlock();
		}
	}
	
	/**
	 * Reloads the object using the specified context after the object had to be unloaded.
	 */
	public void reload(final Context pContext) {
		// Clears every stop flag so that a new run() can drain the queue; the queue itself is left
		// as it is.
		mPauseDownload        = false;
		mKeepRunning          = true;
		mAbortCurrentDownload = false;
		
		mCurrentDownload      = null;
		mEncounteredError     = false;
		mForceDownloadStatusUpdate = false;
		
		mLock.lock();
		try {
			mWillSleep        = false;
			mAppContext       = pContext;
		}
		finally {
			mLock.unlock();
		}
	}
	
	/**
	 * Forces the next download status broadcast to be sent
	 *  without waiting for the regular update interval.
	 */
	public void requestDownloadUpdate() {
		// Picked up by the streaming loop on its next pass, even while paused or before 250 ms
		// have passed since the last broadcast.
		mForceDownloadStatusUpdate = true;
	}
	
	public boolean getFilter() {
		mLock.lock();
		try { return mFilter; }
		finally { mLock.unlock(); }
	}
	
	public void setFilter(final boolean pFilter) {
		mLock.lock();
		try { mFilter = pFilter; }
		finally { mLock.unlock(); }
	}
	
	/**
	 * Returns true if the thread has encountered an error.
	 * @return True if an error was encountered.
	 */
	public boolean getEncounteredError() {
		mLock.lock();
		try { return mEncounteredError; }
		finally { mLock.unlock(); }
	}
	
	public void resetEncounteredError() {
		mLock.lock();
		try { mEncounteredError = false; }
		finally { mLock.unlock(); }
	}
	
	/**
	 * Returns whether the thread has not yet called sleep() to sleep, but
	 *  will do so very soon.
	 * @return True if a call to sleep() is imminent.  False if not.
	 */
	public boolean getWillSleep() {
		mLock.lock();
		try { return mWillSleep;  }
		finally { mLock.unlock(); }
	}
	
	/**
	 * Returns true if the download is paused.
	 */
	public boolean isDownloadPaused() {
		return mPauseDownload;
	}
	
	/**
	 * Pauses the download.
	 */
	public void pauseDownload() {
		mPauseDownload = true;
	}
	
	/**
	 * Resumes the download thread.
	 */
	public void resumeDownload() {
		mPauseDownload = false;
	}
	
	/**
	 * Cancels current download.
	 */
	public void cancelCurrentDownload() {
		mAbortCurrentDownload = true;
	}
	
	/**
	 * Cancels the specified download, whether pending or current.  The thread isn't stopped.
	 */
	public void cancelDownload(final String pNetworkPath,
	                           final String pLocalPath) {
		mLock.lock();
		try {
			// Removes every queued entry whose network path and local path both match; i-- keeps
			// the index on the element that moved into the removed slot.
			for (int i = 0;i < mFiles.size();i ++) {
				if (mFiles.get(i).mDownloadPath.equals(pNetworkPath) &&
				    mFiles.get(i).mSavePath.equals(pLocalPath)) {
					mFiles.remove(i);
					i--;
				}
			}
			
			// A match on the file being streamed is only flagged; the thread stops it at its next
			// loop check.
			if (mCurrentDownload != null &&
				mCurrentDownload.mDownloadPath.equals(pNetworkPath) &&
				mCurrentDownload.mSavePath.equals(pLocalPath)) {
				mAbortCurrentDownload = true;
			}
		}
		finally {
			mLock.unlock();
		}
	}
	
	/**
	 * Cancels pending downloads.  The thread isn't stopped.
	 */
	public void cancelDownloadsAll() {
		mLock.lock();
		try {
			mFiles.clear();
		}
		finally {
			mLock.unlock();
		}
		
		// Set after the lock is released; it stops only the file being streamed, and later files
		// are not affected once the queue is empty.
		mAbortCurrentDownload = true;
	}
	
	/**
	 * Returns true if thread is doing a download or has downloads pending.
	 * @return boolean
	 */
	public boolean isDownloading() {
		// The current file counts as active even after it has left the queue, so an empty queue
		// alone does not mean idle.
		if (!mIsDownloading) {
			int nSize = 0;
			mLock.lock();
			try {
				// Get the size
				nSize = mFiles.size();
			}
			finally {
				mLock.unlock();
			}
			
			if (nSize == 0) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Accepts a handler for download status; the handler is not kept.
	 * @param pHandler
	 */
	public void setupHandler(Handler pHandler) {
		mLockHandler.lock();
		try {
		}
		finally {
			mLockHandler.unlock();
		}
	}
	
	/**
	 * Always returns null; no handler is kept.
	 * @return Handler
	 */
	public Handler getHandler() {
		return null;
	}
	
	/**
	 * Adds the specified network file to the pending download queue.
	 * @param pSavePath
	 * @param pDownloadPath
	 */
	public void addDownload(final String pSavePath, final String pDownloadPath, int pOverwriteMode) {
		mLock.lock();
		try {
			// Entries added here carry no login details; run() may still find login details
			// embedded in the download path.
			mFiles.add(new DownloadFile(pSavePath, pDownloadPath, null, pOverwriteMode, mFilter));
		}
		finally {
			mLock.unlock();
		}
	}
	
	/**
	 * Adds the specified lists of files to the pending download queue.
	 * @param pSavePath List of save paths
	 * @param pDownloadPath List of download paths that must be the same size as pSavePath.
	 */
	public void addDownload(final List<String> pSavePath, final List<String> pDownloadPath, int pOverwriteMode) {
		mLock.lock();
		try {
			// As in the list constructor, extra entries in the longer list are ignored.
			for (int i = 0;i < pSavePath.size() && i < pDownloadPath.size();i++) {
				mFiles.add(new DownloadFile(pSavePath.get(i), pDownloadPath.get(i), null, pOverwriteMode, mFilter));
			}
		}
		finally {
			mLock.unlock();
		}
	}
	
	public int getRemainingFilesCount() {
		mLock.lock();
		try {
			return mFiles.size();
		}
		finally {
			mLock.unlock();
		}
	}
	
	/**
	 * Returns copies of the paths only, so callers can iterate without holding mLock.
	 */
	public List<PendingDownloadFile> getRemainingFiles() {
		mLock.lock();
		try {
			List<PendingDownloadFile> lstFiles = new LinkedList<PendingDownloadFile>();
			PendingDownloadFile       newFile  = null;
			
			for (int i = 0;i < mFiles.size();i++) {
				newFile = new PendingDownloadFile(mFiles.get(i).mSavePath, mFiles.get(i).mDownloadPath);
				
				lstFiles.add(newFile);
			}
			
			return lstFiles;
		}
		finally {
			mLock.unlock();
		}
	}
	
	/**
	 * Returns true if the name is a single file name within its folder.
	 */
	private static boolean isPlainFileName(final String pName) {
		// Rejects any name that could leave the target folder: separators of either style or of
		// the platform, NUL, "." and "..". A null name is rejected too.
		return pName != null &&
		       pName.indexOf('/') < 0 &&
		       pName.indexOf('\\') < 0 &&
		       pName.indexOf(File.separatorChar) < 0 &&
		       pName.indexOf('\0') < 0 &&
		       !pName.equals(".") &&
		       !pName.equals("..");
	}
	
	/**
	 * Downloads one file. pResume and pFileSize are false and 0 on the first try; the
	 * interrupted-read handler calls this method again with pResume true and the last known size
	 * to continue from the end of the partial file.
	 */
	private void doDownload(String pSavePath, final String pDownloadPath,
	                        final NtlmPasswordAuthentication pLogin, final boolean pFilter,
	                        int pOverwriteMode, boolean pResume, long pFileSize) {
		boolean bSupportsResume = false;
		
		try {
			try {
				// On no connection the whole queue is dropped, because every later file would fail
				// the same way.
				if (DeviceInfo.isInternetAvailable(mAppContext, "HTTP Download") == false)
				{  // No internet connection
					mLockHandler.lock();
					try {
						// Cancel pending downloads
						mFiles.clear();
						
						if (mAppContext != null)
						{  // Use a broadcast to show HTTP streaming failed
							Intent itent = new Intent();
							itent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
							itent.putExtra("DOWNLOAD_PATH", pDownloadPath);
							itent.putExtra("DOWNLOAD_FAILED_REASON",
									"No Internet Connection is Available. Mobile Data Use may be Disabled.");
							mAppContext.sendBroadcast(itent);
						}
					}
					finally {
						mLockHandler.unlock();
					}
					
					mFiles.clear();
					return;
				}
				else if (RemoteNetworkUtils.httpIsInternetRedirected() == true)
				{
					mLockHandler.lock();
					try {
						// Cancel pending downloads
						mFiles.clear();
						if (mAppContext != null)
						{
							Intent itent = new Intent();
							itent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
							itent.putExtra("DOWNLOAD_PATH", pDownloadPath);
							itent.putExtra("DOWNLOAD_FAILED_REASON",
									"The current Web Address was unexpectedly redirected to a different domain; does your Wifi network require you to sign in first before using it?");
							mAppContext.sendBroadcast(itent);
						}
					}
					finally {
						mLockHandler.unlock();
					}
					
					return;
				}
				
				boolean bUseContentDisposition = false;
				// A save path ending in "|AllowOverride|" lets the server's Content-Disposition
				// filename replace the local name; the marker is removed before the path is used.
				if (pSavePath.endsWith("|AllowOverride|") == true) {
					pSavePath = pSavePath.substring(0, pSavePath.length() - "|AllowOverride|".length());
					bUseContentDisposition = true;
				}
				
				// Always use overwrite mode 1
				pOverwriteMode = 1;
				
				if (!mAbortCurrentDownload)
				{
					HttpURLConnection conn = null;
					try {
						// If we should resume the file if it already exists
						if (pOverwriteMode == 0 &&
							pResume == false) {
							final File file = new File(pSavePath);
							if (file.exists() == true && file.length() != 0L)
							{  // Attempt to resume download
								conn = (HttpURLConnection)((new URL(RemoteNetworkUtils.httpReplaceSpaces(pDownloadPath))).openConnection());
								conn.setRequestProperty("Accept-Encoding", "identity");
								conn.setUseCaches(false);
								
								conn.setConnectTimeout(5000);
								conn.setReadTimeout(7000);
								
								conn.setInstanceFollowRedirects(true);
								
								if (pLogin != null)
								{
									conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(
											(pLogin.getUsername() + ":" + pLogin.getPassword()).getBytes(), Base64.NO_WRAP));
								}
								
								if (Integer.parseInt(Build.VERSION.SDK) < 8) {  // The "FROYO" way of fixing bugs
									System.setProperty("http.keepAlive", "false");
								}
								
								// getHeaderField() sends the request, so this probe costs a full
								// request whose body is never read.
								final String strAcceptRanges = conn.getHeaderField("Accept-Ranges");
								if (strAcceptRanges != null && strAcceptRanges.trim().equalsIgnoreCase("bytes"))
								{  // The server supports resuming a download
									bSupportsResume = true;
								}
								
								if (bSupportsResume == true) {
									// If unable to get file size, don't just resume the file
									final long nTempFileSize = conn.getContentLength();
									pFileSize = nTempFileSize;
									if (nTempFileSize < 0) {
										pResume = false;
										bSupportsResume = false;
									}
									else
									{
										// A local file already of full length is only added to the
										// playlist; nothing is downloaded again.
										if (nTempFileSize == file.length()) {
											// Add file to playlist
											mLock.lock();
											try {
												NAPActivity.addToPlaylistOrChangeNetworkAddress(mAppContext,
														pSavePath, RemoteNetworkUtils.addLoginDetailsForPlaylist(
														RemoteNetworkUtils.removeTrailingSlash(pDownloadPath),
														pLogin));
											}
											finally {
												mLock.unlock();
											}
											// Scan the playlist file
											NAPActivity.scanPlaylistFile(pSavePath);
											// Disconnect and finish
											conn.disconnect();
											
											return;
										}
										else if (file.length() > nTempFileSize) {
											pResume = false;
											bSupportsResume = true;
										}
										else {
											pResume = true;
										}
									}
								}
								else
								{  // Download anyway, even if we can't resume
									pOverwriteMode = 1;
									
									// Let the user know the file is not resumable
									if (mAppContext != null)
									{
										Intent itent = new Intent();
										itent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
										itent.putExtra("DOWNLOAD_FAILED_REASON",
												"This Web Server does not support Resume.");
										itent.putExtra("DOWNLOAD_PATH", pDownloadPath);
										mAppContext.sendBroadcast(itent);
									}
								}
								
								if (conn != null) {
									conn.disconnect();
								}
							}
						}  // If -else to resume download based on overwrite mode
						
						conn = (HttpURLConnection)((new URL(RemoteNetworkUtils.httpReplaceSpaces(pDownloadPath))).openConnection());
						conn.setRequestProperty("Accept-Encoding", "identity");
						conn.setUseCaches(false);
						
						conn.setConnectTimeout(5000);
						conn.setReadTimeout(7000);
						
						conn.setInstanceFollowRedirects(true);
						
						// Asks for the bytes from the current local length to the end. Example:
						// with 4000 of 10000 bytes on disk, "bytes=4000-10000" is sent.
						if (pResume && pFileSize > 0) {
							final File file = new File(pSavePath);
							if (file.exists() == true) {
								// Make sure the file length starts at 0+
								if (file.length() != 0 &&
								    file.length() <= pFileSize) {
									// Add in "Range" field
									conn.setRequestProperty("Range", "bytes=" +
											file.length() + "-" + pFileSize);
								}
								else {  // Cancel resume task
									pResume = false;
								}
							}  // If do file exists
							else {  // Cancel resume task
								pResume = false;
							}
						}  // If resume and valid file size to support resume
						else {
							pResume = false;
						}
						
						if (pLogin != null)
						{
							conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(
									(pLogin.getUsername() + ":" + pLogin.getPassword()).getBytes(), Base64.NO_WRAP));
						}
						
						if (Integer.parseInt(Build.VERSION.SDK) < 8)
						{  // The "FROYO" way of fixing bugs
							System.setProperty("http.keepAlive", "false");
						}
						
						// Any 2xx is accepted here; a resume is checked separately below against
						// Content-Range, because a server may return 200 with the full body.
						final int responseCode = conn.getResponseCode();
						if (responseCode >= 200 && responseCode < 300)
						{  // HTTP 2xx request is successful
							final BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
							
							final String strAcceptRanges = conn.getHeaderField("Accept-Ranges");
							if (strAcceptRanges != null && strAcceptRanges.trim().equalsIgnoreCase("bytes"))
							{  // The server supports resuming a download
								bSupportsResume = true;
							}
							
							final long nFileLength;
							// On a resume the total size carries over from the first try, since
							// Content-Length would now give only the remaining range.
							if (pResume && pFileSize > 0) {
								// Get the file size from the resume download task
								nFileLength = pFileSize;
							}
							else {
								// Get the file size from the download task
								final long nTempFileSize = conn.getContentLength();
								nFileLength = nTempFileSize;
								pFileSize   = nFileLength;
								
								// If unable to get file size, don't support resume
								if (nTempFileSize < 0) {
									bSupportsResume = false;
								}
							}
							
							if (pResume == false) {
								// If Content-Disposition Overriding is allowed based on setting,
								//  then lets use it
								if (bUseContentDisposition == true &&
									conn.getHeaderField("Content-Disposition") != null) {
									final String strContent = conn.getHeaderField("Content-Disposition");
									
									// If "attachment" and "filename" tags
									if (strContent.toLowerCase(NAPPreferences.LOCALE).contains("attachment") == true &&
										strContent.toLowerCase(NAPPreferences.LOCALE).contains("filename") == true) {
										// Get the file name position
										int nPos = strContent.toLowerCase(NAPPreferences.LOCALE).indexOf("filename");
										// Takes the filename between the first and last double
										// quote, then single quote, then from '=' to the end.
										if (nPos >= 0) {
											// Get the substring with part-way to indicate file name
											String strTemp = strContent.substring(nPos);
											
											// Find positioning of file names based on quotation marks
											int nFilePos = strTemp.indexOf("\"");
											int nFilePosEnd = strTemp.lastIndexOf("\"");
											
											// If missing one type of quotes, try
											//  alternative quotes
											if (nFilePos < 0 || nFilePosEnd < 0) {
												nFilePos    = strTemp.indexOf("'");
												nFilePosEnd = strTemp.lastIndexOf("'");
											}
											
											// If missing both quote types
											if (nFilePos < 0 && nFilePosEnd < 0) {
												nFilePos    = strTemp.indexOf("=");
												nFilePosEnd = strTemp.length();
											}
											
											// If all positions were identified properly
											if (nFilePos != nFilePosEnd && 
												nFilePos >= 0 && nFilePosEnd >= 0) {
												// Change the file name of the file to save contents in
												String  strTempParent  = FileUtils.getParentPath(pSavePath);
												// Any folder part of the server's name is cut here,
												// and isPlainFileName() below checks the result
												// again before the path is changed.
												String  strTempFile    = FileUtils.getFileNameOrReturnUnchanged(strTemp.substring(nFilePos + 1, nFilePosEnd));
												
												// If no file name, just set as date and time
												if (strTempFile.trim() == "" &&
												    strTempFile.trim().equalsIgnoreCase("")) {
													// new Random(100) always gives the same seed, so the
													// suffix never changes and only the timestamp makes
													// the name unique.
													strTempFile = (new Date().getTime()) + "" + (new Random(100).nextInt());
												}
												else {
													// If no file name without extension
													if (FileUtils.getFileNameWithoutExtension(strTempFile).trim() == "" ||
														FileUtils.getFileNameWithoutExtension(strTempFile).trim().equalsIgnoreCase("")) {
														strTempFile = (new Date().getTime() + new Random(100).nextInt()) + strTempFile;
													}
												}
												
												final String strNewFile = RemoteNetworkUtils.httpRemoveQueryString(strTempFile);
												// A name that fails the check keeps the original
												// save path.
												if (isPlainFileName(strNewFile)) {
													pSavePath = FileUtils.joinPaths(strTempParent, strNewFile);
												}
											}
										}
									}
								}  // If content disposition is available for use
							}  // If not resuming but overwriting or creating new file for downloading
							
							// For non-resumes with a missing extension, use the MIME type to determine the file extension
							if (pResume == false && FileUtils.hasFileExtension(pSavePath) == false)
							{
								final String strContentType = conn.getHeaderField("Content-Type");
								
								if (strContentType != null && responseCode >= 200 && responseCode < 300)
								{
									// Spaces are removed, but parameters such as "; charset=..."
									// are not, so a type with parameters matches no case and gets
									// no extension.
									String strTemp = strContentType.toLowerCase(NAPPreferences.LOCALE).replace(" ", "");
									
									// Drop a trailing dot before adding the extension
									if (pSavePath.endsWith("."))
									{
										pSavePath = pSavePath.substring(0, pSavePath.length() - 1);
									}
									
									// Audio File Types
									if (strTemp.equalsIgnoreCase("audio/*"))
									{
										pSavePath += ".mp3";
									}
									// [.ogg] - 
									else if (strTemp.equalsIgnoreCase("audio/vorbis") ||
											 strTemp.equalsIgnoreCase("audio/ogg") ||
											 strTemp.equalsIgnoreCase("audio/x-ogg") ||
											 strTemp.equalsIgnoreCase("audio/x-vorbis"))
									{
										pSavePath += ".ogg";
									}
									// [.wav] - Raw audio, not compressed
									else if (strTemp.equalsIgnoreCase("audio/vnd.wave") ||
											 strTemp.equalsIgnoreCase("audio/wav") ||
											 strTemp.equalsIgnoreCase("audio/wave") ||
											 strTemp.equalsIgnoreCase("audio/x-wav"))
									{
										pSavePath += ".wav";
									}
									// [.mp3] - compressed audio
									else if (strTemp.equalsIgnoreCase("audio/mpeg3") ||
											 strTemp.equalsIgnoreCase("audio/x-mpeg-3") ||
											 strTemp.equalsIgnoreCase("audio/mpeg") ||
											 strTemp.equalsIgnoreCase("audio/mp3"))
									{
										pSavePath += ".mp3";
									}
									// [.mid] - uncompressed audio
									else if (strTemp.equalsIgnoreCase("audio/mid") ||
											 strTemp.equalsIgnoreCase("audio/x-mid") ||
											 strTemp.equalsIgnoreCase("audio/midi") ||
											 strTemp.equalsIgnoreCase("audio/x-midi"))
									{
										pSavePath += ".mid";
									}
									// [.m4a] - Advanced Audio Coding (AAC) in an MPEG-4 container
									else if (strTemp.equalsIgnoreCase("audio/m4a") ||
											 strTemp.equalsIgnoreCase("audio/x-m4a"))
									{
										pSavePath += ".m4a";
									}
									// [.m4a] - Advanced Audio Coding (AAC) in an MPEG-4 container (also can be MPEG-4 Video?)
									else if (strTemp.equalsIgnoreCase("audio/mp4") ||
											 strTemp.equalsIgnoreCase("audio/x-mp4"))
									{
										pSavePath += ".m4a";
									}
									// [.rtttl] - Text ringtones for mobile phones (uncompressed)
									else if (strTemp.equalsIgnoreCase("audio/rtttl") ||
											 strTemp.equalsIgnoreCase("audio/x-rtttl"))
									{
										pSavePath += ".rtttl";
									}
									// [.rtx] - ASCII music format (uncompressed)
									else if (strTemp.equalsIgnoreCase("audio/rtx") ||
											 strTemp.equalsIgnoreCase("audio/x-rtx"))
									{
										pSavePath += ".rtx";
									}
									// [.xmf] - Extensible Music Format (uncompressed), based on MIDI
									else if (strTemp.equalsIgnoreCase("audio/xmf") ||
											 strTemp.equalsIgnoreCase("audio/x-xmf"))
									{
										pSavePath += ".xmf";
									}
									// [.mxmf] - Extensible Multimedia Format (uncompressed), based on MIDI
									else if (strTemp.equalsIgnoreCase("audio/mxmf") ||
											 strTemp.equalsIgnoreCase("audio/x-mxmf"))
									{
										pSavePath += ".mxmf";
									}
									// [.ota] - Nokia over the air ringing (uncompressed)
									else if (strTemp.equalsIgnoreCase("audio/ota") ||
											 strTemp.equalsIgnoreCase("audio/x-ota"))
									{
										pSavePath += ".ota";
									}
									// [.imy] - iMelody: ring tone composing and transfer (uncompressed)
									else if (strTemp.equalsIgnoreCase("audio/imy") ||
											 strTemp.equalsIgnoreCase("audio/x-imy"))
									{
										pSavePath += ".imy";
									}
									// [.3gp] - 3GPP audio (does not provide video)
									else if (strTemp.equalsIgnoreCase("audio/3gp") ||
											 strTemp.equalsIgnoreCase("audio/x-3gp") ||
											 strTemp.equalsIgnoreCase("audio/3gpp") ||
											 strTemp.equalsIgnoreCase("audio/x-3gpp"))
									{
										pSavePath += ".3gp";
									}
									// [.flac] - Lossless audio (compression)
									else if (strTemp.equalsIgnoreCase("audio/flac") ||
											 strTemp.equalsIgnoreCase("audio/x-flac"))
									{
										pSavePath += ".flac";
									}
									// [.aac] - Advanced Audio Coding (AAC) in a raw audio format
									else if (strTemp.equalsIgnoreCase("audio/aac") ||
											 strTemp.equalsIgnoreCase("audio/x-aac"))
									{
										pSavePath += ".aac";
									}
									// [.wma] - Windows Media Audio (WMA) in an ASF container
									else if (strTemp.equalsIgnoreCase("audio/wma") ||
											strTemp.equalsIgnoreCase("audio/x-wma") ||
											strTemp.equalsIgnoreCase("audio/x-ms-wma"))
									{
										pSavePath += ".wma";
									}
									// Image File Types
									// [.jpg] - 
									else if (strTemp.equalsIgnoreCase("image/*"))
									{
										pSavePath += ".jpg";
									}
									else if (strTemp.equalsIgnoreCase("image/jpg") ||
											 strTemp.equalsIgnoreCase("image/jpeg") ||
											 strTemp.equalsIgnoreCase("image/pjpeg"))
									{
										pSavePath += ".jpg";
									}
									// [.png] - 
									else if (strTemp.equalsIgnoreCase("image/png"))
									{
										pSavePath += ".png";
									}
									// [.bmp] - 
									else if (strTemp.equalsIgnoreCase("image/bmp") ||
											 strTemp.equalsIgnoreCase("image/x-windows-bmp"))
									{
										pSavePath += ".bmp";
									}
									// [.gif] - 
									else if (strTemp.equalsIgnoreCase("image/gif"))
									{
										pSavePath += ".gif";
									}
									// Video File Types
									// [.avi] - 
									else if (strTemp.equalsIgnoreCase("video/*"))
									{
										pSavePath += ".avi";
									}
									else if (strTemp.equalsIgnoreCase("video/avi") ||
											 strTemp.equalsIgnoreCase("video/x-avi") ||
											 strTemp.equalsIgnoreCase("video/x-msvideo"))
									{
										pSavePath += ".avi";
									}
									// [.mpg] - MPEG-1 video
									else if (strTemp.equalsIgnoreCase("video/mpeg"))
									{
										pSavePath += ".mpg";
									}
									// [.mp4] - MPEG-4 video
									else if (strTemp.equalsIgnoreCase("video/mp4"))
									{
										pSavePath += ".mp4";
									}
									// [.ogg] - 
									else if (strTemp.equalsIgnoreCase("video/ogg"))
									{
										pSavePath += ".ogg";
									}
									// [.webm] - A royalty-free video format
									else if (strTemp.equalsIgnoreCase("video/webm"))
									{
										pSavePath += ".webm";
									}
									// [.3gp] - 
									else if (strTemp.equalsIgnoreCase("video/3gpp") ||
											 strTemp.equalsIgnoreCase("video/x-3gpp"))
									{
										pSavePath += ".3gp";
									}
									// [.mkv] - 
									else if (strTemp.equalsIgnoreCase("video/x-matroska"))
									{
										pSavePath += ".mkv";
									}
									// [.wmv] - Windows Media Video (WMV)
									else if (strTemp.equalsIgnoreCase("video/x-ms-wmv"))
									{
										pSavePath += ".wmv";
									}
									// [.flv] - Flash video (FLV)
									else if (strTemp.equalsIgnoreCase("video/x-flv"))
									{
										pSavePath += ".flv";
									}
									// Archive File Types
									// [.gz] - GZip Compression?
									else if (strTemp.equalsIgnoreCase("application/x-gzip") ||
											 strTemp.equalsIgnoreCase("multipart/x-gzip"))
									{
										pSavePath += ".gzip";
									}
									// [.zip] - Zip Compression?
									else if (strTemp.equalsIgnoreCase("application/x-compressed") ||
											 strTemp.equalsIgnoreCase("application/x-zip-compressed") ||
											 strTemp.equalsIgnoreCase("application/zip") ||
											 strTemp.equalsIgnoreCase("multipart/x-zip"))
									{
										pSavePath += ".zip";
									}
									// [.rar] - WinRAR Compression 
									else if (strTemp.equalsIgnoreCase("application/x-rar-compressed"))
									{
										pSavePath += ".rar";
									}
									// [.apk] - Android package
									else if (strTemp.equalsIgnoreCase("application/vnd.android.package-archive"))
									{
										pSavePath += ".apk";
									}
									// Binary
									else if (strTemp.equalsIgnoreCase("application/octet-stream") ||
											 strTemp.equalsIgnoreCase("application/x-msdownload"))
									{
										pSavePath += ".exe";
									}
									// PDF
									else if (strTemp.equalsIgnoreCase("application/pdf"))
									{
										pSavePath += ".pdf";
									}
								}
							}
							
							long nTransferred = 0;
							final FileOutputStream os;
							if (pResume) {
								// The server must answer with the range that was asked for
								final String strContentRange = conn.getHeaderField("Content-Range");
								// Without a bytes Content-Range the server ignored Range, and
								// appending its full body would corrupt the partial file.
								if (strContentRange == null || !strContentRange.contains("bytes")) {
									conn.disconnect();
									mLockHandler.lock();
									try {
										if (mAppContext != null)
										{
											Intent itent = new Intent();
											itent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
											itent.putExtra("DOWNLOAD_FAILED_REASON",
												"The current HTTP dowload was interrupted before it was completed.");
											itent.putExtra("DOWNLOAD_PATH", pDownloadPath);
											mAppContext.sendBroadcast(itent);
										}
									}
									finally {
										mLockHandler.unlock();
									}
									return;
								}
								
								// Make sure the returned range continues at the end of the local file
								boolean bResumed = false;
								// Parses "bytes start-end/total". Example: "bytes 4000-9999/10000"
								// passes only if the local file is 4000 bytes long, and counting
								// starts at 4000.
								final Pattern bytesPattern = Pattern.compile("([0-9]*) *?\\- *?([0-9]*) *?\\/ *?([0-9]*)",
										Pattern.CASE_INSENSITIVE);
								final Matcher bytesMatcher = bytesPattern.matcher(strContentRange);
								if (bytesMatcher.find()) {
									final long nRangeStart = Long.parseLong(bytesMatcher.group(1));
									final long nRangeEnd   = Long.parseLong(bytesMatcher.group(2));
									final long nTotalSize  = Long.parseLong(bytesMatcher.group(3));
									if (nRangeStart == new File(pSavePath).length() &&
										nRangeEnd + 1 == nTotalSize) {
										bResumed = true;
										nTransferred = nRangeStart;
									}
								}
								
								if (!bResumed) {
									conn.disconnect();
									mLockHandler.lock();
									try {
										if (mAppContext != null)
										{
											Intent itent = new Intent();
											itent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
											itent.putExtra("DOWNLOAD_FAILED_REASON",
												"The current HTTP dowload was interrupted before it was completed.");
											itent.putExtra("DOWNLOAD_PATH", pDownloadPath);
											mAppContext.sendBroadcast(itent);
										}
									}
									finally {
										mLockHandler.unlock();
									}
									return;
								}
								
								// Appends on a resume and truncates otherwise.
								os = new FileOutputStream(pSavePath, true);
							}
							else {
								os = new FileOutputStream(pSavePath, false);
							}
							
							// Stream the track into the file
							if (os != null && is != null)
							{  // Stream song file
								Log.i("NAP", "Started Downloading: " + pDownloadPath);
								
								// Show started downloading
								mLockHandler.lock();
								try {
									if (mAppContext != null)
									{
										Intent itent = new Intent();
										itent.setAction("NAP_INTENT_FILTER_DOWNLOAD_ACTIVE");
										itent.putExtra("DOWNLOAD_PATH", pDownloadPath);
										itent.putExtra("SAVE_PATH", pSavePath);
										itent.putExtra("FILE_SIZE", nFileLength);
										itent.putExtra("TRANSFER_SIZE", 0L);
										itent.putExtra("TRANSFER_SPEED", 0.0f);
										mAppContext.sendBroadcast(itent);
									}
								}
								finally {
									mLockHandler.unlock();
								}
								
								int nLength = 0;
								long nAltTransferred = 0;  // Used to help update speed
								final byte[] arrayBytes = new byte[BUFFER_SIZE];
								long startTime = (new Date()).getTime();
								long oldTime = 0;
								// Stream the bytes
								while (nLength != -1 && mKeepRunning && !mAbortCurrentDownload)
								{
									// Pause the download thread if the download is paused
									if (mPauseDownload == true)
									{ // Reset the speed measurement while paused
										nAltTransferred = 0;
										startTime = (new Date()).getTime();
										
										if (mAppContext != null && mForceDownloadStatusUpdate)
										{  // Force a download status update
											mForceDownloadStatusUpdate = false;
											Intent itent = new Intent();
											itent.setAction("NAP_INTENT_FILTER_DOWNLOAD_ACTIVE");
											itent.putExtra("DOWNLOAD_PATH", pDownloadPath);
											itent.putExtra("SAVE_PATH", pSavePath);
											itent.putExtra("FILE_SIZE", nFileLength);
											itent.putExtra("TRANSFER_SIZE", nTransferred);
											itent.putExtra("TRANSFER_SPEED", 0.0f);
											mAppContext.sendBroadcast(itent);
										}
										
										continue;
									}
									
									// Read from stream
									nLength = is.read(arrayBytes, 0, BUFFER_SIZE);
									// The -1 at end of stream is also added here, so the final
									// count is one less than the bytes received.
									nTransferred += nLength;
									nAltTransferred += nLength;
									
									// If data was actually read
									if (nLength > 0 && nLength <= arrayBytes.length)
									{
										os.write(arrayBytes, 0, nLength);
									}
									
									// Show download progress
									mLockHandler.lock();
									try {
										final long now = (new Date()).getTime();
										// Progress is broadcast at most every 250 ms unless
										// forced.
										if ((now-oldTime) >= 250 || mForceDownloadStatusUpdate) {
											// Reset the forced download status update flag
											mForceDownloadStatusUpdate = false;
											oldTime = now;
											float speed = nAltTransferred;
											// Speed is in KiB/s over whole elapsed seconds.
											// Example: 512000 bytes in 2500 ms is 500 / 2 = 250
											// KiB/s.
											if (nAltTransferred != 0 && ((now-startTime) >= 1000)) {
												speed /= 1024;
												speed /= ((now-startTime) / 1000);
											}
											else speed = 0;
											if (mAppContext != null)
											{
												Intent itent = new Intent();
												itent.setAction("NAP_INTENT_FILTER_DOWNLOAD_ACTIVE");
												itent.putExtra("DOWNLOAD_PATH", pDownloadPath);
												itent.putExtra("SAVE_PATH", pSavePath);
												itent.putExtra("FILE_SIZE", nFileLength);
												itent.putExtra("TRANSFER_SIZE", nTransferred);
												itent.putExtra("TRANSFER_SPEED", speed);
												mAppContext.sendBroadcast(itent);
											}
										}
									}
									finally {
										mLockHandler.unlock();
									}
								}  // While - Stream the bytes
								
								os.close();
								
								conn.disconnect();
								
								// Synchronize with status broadcasts
								mLockHandler.lock();
								try {
								}
								finally {
									mLockHandler.unlock();
								}
								
								// Cleared so that a cancel of this file does not carry over to the
								// next one.
								mAbortCurrentDownload = false;
								
								// Only add the file to the playlist if the whole stream was read
								if (nLength == -1)
								{
									mLock.lock();
									try {
										NAPActivity.addToPlaylistOrChangeNetworkAddress(mAppContext,
												pSavePath, RemoteNetworkUtils.addLoginDetailsForPlaylist(
												pDownloadPath,
												pLogin));
									}
									finally {
										mLock.unlock();
									}
								}
							}
							else
							{
								if (os != null) {
									os.close();
								}
								
								// Report unable to open stream
								mLockHandler.lock();
								try {
									mEncounteredError = true;
									
									if (mAppContext != null)
									{
										Intent itent = new Intent();
										itent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
										itent.putExtra("DOWNLOAD_FAILED_REASON", "Unable to open stream: " + pSavePath);
										itent.putExtra("DOWNLOAD_PATH", pDownloadPath);
										mAppContext.sendBroadcast(itent);
									}
								}
								finally {
									mLockHandler.unlock();
								}
							}
						}  // If HTTP 2xx successful request
						else
						{  // Failed to download file
							mLockHandler.lock();
							try {
								if (mAppContext != null)
								{  // Use a broadcast to show HTTP streaming failed
									Intent itent = new Intent();
									itent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
									itent.putExtra("DOWNLOAD_FAILED_REASON",
										"Downloading HTTP file failed with a " + responseCode + " error (" + conn.getResponseMessage() +
										") for file: " + pDownloadPath);
									itent.putExtra("DOWNLOAD_PATH", pDownloadPath);
									mAppContext.sendBroadcast(itent);
								}
								else {
									Log.e("NAP", "Downloading HTTP file failed with a " + responseCode + " error (" + conn.getResponseMessage() +
												") for file: " + pDownloadPath);
								}
							}
							finally {
								mLockHandler.unlock();
							}
						}
					}
					finally {
						// Disconnect the download socket
						if (conn != null) {
							conn.disconnect();
						}
					}  // Try downloading file
				}
				else {  // Aborted download, reset to not full abort to recover from prior abort
					mAbortCurrentDownload = false;
				}
			}
			catch (InterruptedIOException iioe)
			{  // Interrupted; resume the download if possible
				if (mKeepRunning && !mAbortCurrentDownload) {
					if (!bSupportsResume && !pResume) {
						mLockHandler.lock();
						try {
							mEncounteredError = true;
							
							if (mAppContext != null)
							{
								Intent itent = new Intent();
								itent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
								itent.putExtra("DOWNLOAD_FAILED_REASON",
									"The current HTTP dowload was interrupted before it was completed.");
								itent.putExtra("DOWNLOAD_PATH", pDownloadPath);
								mAppContext.sendBroadcast(itent);
							}
						}
						finally {
							mLockHandler.unlock();
						}
					}
					else {
						// The retry reuses pSavePath after any renaming above, so the resume
						// appends to the same file.
						doDownload(pSavePath, pDownloadPath, pLogin, pFilter, pOverwriteMode, true, pFileSize);
					}
				}
			}
			catch (ClosedByInterruptException cbie)
			{  // Closed before read
			}
			catch (FileNotFoundException fnfe)
			{  // Unable to create the local file
				mLockHandler.lock();
				try {
					mEncounteredError = true;
					
					if (mAppContext != null)
					{
						Intent itent = new Intent();
						itent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
						itent.putExtra("DOWNLOAD_FAILED_REASON", "The parent directory of the file is not writable: " + pSavePath);
						itent.putExtra("DOWNLOAD_PATH", pDownloadPath);
						mAppContext.sendBroadcast(itent);
					}
				}
				finally {
					mLockHandler.unlock();
				}
			}
			catch (Exception e)
			{  // Report the error
				mLockHandler.lock();
				try {
					mEncounteredError = true;
					
					if (mAppContext != null)
					{
						Intent itent = new Intent();
						itent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
						// getMessage() may return null, and that would throw from inside this
						// handler.
						if (e.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("eacces"))
						{
							itent.putExtra("DOWNLOAD_FAILED_REASON", "The parent directory of file is not writable: " + pSavePath);
						}
						else
						{
							itent.putExtra("DOWNLOAD_FAILED_REASON", e.getMessage());
						}
						itent.putExtra("DOWNLOAD_PATH", pDownloadPath);
						mAppContext.sendBroadcast(itent);
					}
				}
				finally {
					mLockHandler.unlock();
				}
			}
		}
		finally
		{
			// Always runs, even on the early returns, so every attempt ends with a COMPLETE
			// broadcast, failures included.
			mAbortCurrentDownload = false;
			
			// Show finished downloading
			mLockHandler.lock();
			try {
				if (mAppContext != null)
				{
					Intent itent = new Intent();
					itent.setAction("NAP_INTENT_FILTER_DOWNLOAD_COMPLETE");
					itent.putExtra("DOWNLOAD_PATH", pDownloadPath);
					itent.putExtra("SAVE_PATH", pSavePath);
					mAppContext.sendBroadcast(itent);
				}
			}
			finally {
				mLockHandler.unlock();
			}
		}
	}

	@Override
	public void run() {
		// Keep a wake lock and a wifi lock if possible to make sure the
		//  download continues.
		PowerManager.WakeLock wl = null;
		WifiManager.WifiLock wi = null;
		
		// The queue size is read without the lock; the locked check below guards against a queue
		// emptied in between.
		while (mKeepRunning && mFiles.size() != 0) {
			try {
				DownloadFile  newDownload = null;
				// Get a file from the download queue
				//  assuming one is available.
				mLock.lock();
				try {
					if (mFiles.size() != 0)
					{
						try
						{  // Prevent the device from sleeping
							// Wake and Wi-Fi locks are taken once and held across the files; both
							// are released only after the loop ends.
							if (wl == null || (wl != null  && wl.isHeld() == false)) {
								if (wl != null) {
									wl.acquire();
								}
								else if (mAppContext != null)
								{
									PowerManager pm = (PowerManager)mAppContext.getSystemService(Context.POWER_SERVICE);
									if (pm != null)
									{
										// Partial wake lock because the screen
										//  timing out should not be an issue.
										wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "HTTP Download Lock");
										wl.acquire();
									}
								}
							}
						}
						catch (Exception e)
						{
						}
						
						// Gain the wifi lock
						try {
							// A failed Wi-Fi lock is logged and the download goes on without it.
							if (wi == null || (wi != null && wi.isHeld() == false)) {
								if (wi != null) {
									wi.acquire();
								}
								else if (mAppContext != null) {
									WifiManager wm = (WifiManager)mAppContext.getSystemService(Context.WIFI_SERVICE);
									if (wm != null) {
										wi = wm.createWifiLock(WifiManager.WIFI_MODE_FULL,
											"Wifi HTTP Download Lock");
										wi.acquire();
									}
								}
							}
						}
						catch (Exception e) {
							Log.e("NAP", "Wifi Lock: " + e.getMessage());
						}
						
						mIsDownloading        = true;
						// Get the file
						newDownload           = mFiles.get(0);
						mCurrentDownload      = newDownload;
						// Remove file from queue
						mFiles.remove(0);
						mAbortCurrentDownload = false;
					}
				}
				finally {
					mLock.unlock();
				}
				
				if (newDownload != null) {
					// Show that the downloader request is pending
					boolean bAttemptedDownload = false;
					if (mAppContext != null)
					{
						Intent itent = new Intent();
						itent.setAction("NAP_INTENT_FILTER_DOWNLOAD_REQUEST_PENDING");
						mAppContext.sendBroadcast(itent);
					}
					
					// If this file has its login streaming details available and readable,
					//  use it to download files
					if (RemoteNetworkUtils.hasLoginDetailsStreaming(newDownload.mDownloadPath) == true) {
						// Attempt to read the login details and use those instead
						NtlmPasswordAuthentication pNewLogin = RemoteNetworkUtils.readLoginDetailsStreaming(newDownload.mDownloadPath);
						if (pNewLogin == null) {
							pNewLogin = newDownload.mLoginDetails;
						}
						
						// Stream the file
						bAttemptedDownload = true;
						doDownload(newDownload.mSavePath, RemoteNetworkUtils.removeLoginDetails(newDownload.mDownloadPath), pNewLogin, newDownload.mFilter, newDownload.mOverwriteMode, false, 0);
					}
					
					if (bAttemptedDownload == false) {
						// Download the file
						doDownload(newDownload.mSavePath, newDownload.mDownloadPath, newDownload.mLoginDetails, newDownload.mFilter, newDownload.mOverwriteMode, false, 0);
					}
					
					mIsDownloading        = false;
					mCurrentDownload      = null;
				}
			}
			catch (Exception e) {
				// Remove flag for imminent sleep
				mLock.lock();
				try
				{
					mWillSleep = false;
				}
				finally
				{
					mLock.unlock();
				}
				
				mIsDownloading = false;
				mCurrentDownload = null;
				
				// Show any errors
				mLockHandler.lock();
				try {
					if (mAppContext != null)
					{
						String strTemp = e.getMessage();
						if (strTemp == null)
						{
							strTemp = "HTTP Download failed after encountering an unknown error.";
						}
						
						Intent itent = new Intent();
						itent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
						itent.putExtra("DOWNLOAD_FAILED_REASON", strTemp);
						// No path is known here, so the failure is broadcast with an empty
						// DOWNLOAD_PATH.
						itent.putExtra("DOWNLOAD_PATH", "");
						mAppContext.sendBroadcast(itent);
					}
				}
				finally {
					mLockHandler.unlock();
				}
			}
		}
		
		if (wl != null && wl.isHeld() == true) {
			wl.release();
		}
		if (wi != null && wi.isHeld() == true) {
			wi.release();
		}
	}
}
