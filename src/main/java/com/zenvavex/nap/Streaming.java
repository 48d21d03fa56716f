/*
 * Keeps a list of cached songs, each tied to a network address, and downloads one song at a time
 * from SMB shares, FTP servers or HTTP(S) URLs into local files on a single background thread.
 * Callers ask for a local path through getStreamingFile, bufferingComplete or isDownloadComplete;
 * under the mCacheSync monitor these add or reuse a CachedSong and make it current by setting
 * mCurrentSong and mChangeCurrentSong, interrupting the thread if it is about to sleep. run()
 * polls that current song and picks a downloader by address prefix, and every read loop stops once
 * mKeepRunning, mChangeCurrentSong or mAbortDownload changes. Progress, errors and login requests
 * go back to the CurrentSong handle and out as broadcasts. The cache list is serialized to a
 * descriptor file, read by reload and written by saveCacheFile. setContext registers the two
 * receivers, and unload or unloadPartial must later unregister them.
 */
package com.zenvavex.nap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.ClosedByInterruptException;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

// Network Streaming Class
// Downloads LAN, FTP and HTTP songs into a local cache on a background thread.
public class Streaming extends Thread 
{
   // Class Statics
   public static final String RECEIVE_USERNAME = "RECEIVE_USERNAME";
   public static final String RECEIVE_PASSWORD = "RECEIVE_PASSWORD";
   public static final String RECEIVE_DOMAIN = "RECEIVE_DOMAIN";
   /**
    * Intent action for the login receiver that setContext registers; senders must supply the
    * domain, username and password extras under the three keys above as encrypted byte arrays.
    */
   public static final String INTENT_FILTER_RECEIVE_LOGIN_DETAILS = "NAP_RECEIVE_NEW_DETAILS"; 
   public static final String INTENT_FILTER_RECEIVE_STREAMING_PRELOAD_SONG = "NAP_RECEIVE_STREAMING_PRELOAD_SONG";
   public static final String INTENT_FILTER_RECEIVE_STREAMING_LAN_PRELOAD_SONG = "NAP_RECEIVE_STREAMING_LAN_PRELOAD_SONG";
   public static final String CACHE_DIRECTORY = "/Android/data/com.zenvavex.nap/files/cache"; 
   /**
    * Name of the descriptor file that saveCacheFile writes and loadCacheFile reads; it sits inside
    * the directory given by the cache location preference, not in CACHE_DIRECTORY.
    */
   public static final String CACHE_FILE = "CacheDescriptor.cnap";
   public static final int CACHE_LIMIT = 5;
   /**
    * Chunk size in bytes for SMB and HTTP reads and for the copy loops that save files
    * permanently.
    */
   public static final int BUFFER_SIZE = 8192;
   /**
    * Bytes between progress callbacks for LAN and FTP downloads; with 8192-byte reads, 122 reads
    * give 999,424 bytes, so the 123rd read (1,007,616 bytes) is the first to trigger an update.
    */
   private static final int UPDATE_FILE_INFO_EVERY = 1000000; 
   /**
    * HTTP downloads report progress twice as often, every 500,000 bytes received in the current
    * connection.
    */
   private static final int UPDATE_FILE_INFO_EVERY_HTTP = 500000;
   /**
    * Sentinel returned in place of a local path when none can be produced; callers have to compare
    * against this value rather than test for null.
    */
   public static final String STREAMING_FAILED = "/Streaming_Failed/";
   /**
    * Preference key names; inside this class preferences are read only through the NAPPreferences
    * getters.
    */
   public static final String PREFERENCE_STREAMING_BUFFER = "STREAMING_STARTING_BUFFER";  
   public static final String PREFERENCE_STREAMING_SAVE_PERMANENTLY = "STREAMING_SAVE_PERMANENTLY";
   public static final String PREFERENCE_STREAMING_SAVE_LOCATION = "STREAMING_SAVE_LOCATION";
   public static final String PREFERENCE_STREAMING_CACHE_SIZE = "STREAMING_CACHE_SIZE";
   public static final String PREFERENCE_STREAMING_CACHE_LOCATION = "STREAMING_CACHE_DIRECTORY";
   public static final String PREFERENCE_STREAMING_COMPLETE_DOWNLOAD_BEFORE_PLAYING = "STREAMING_COMPLETE_DOWNLOAD_BEFORE_PLAYING";  
   public static final String PREFERENCE_STREAMING_PRELOAD_NEXT_SONG = "STREAMING_PRELOAD_NEXT_SONG";
   public static final String PREFERENCE_STREAMING_USE_RELOAD_ON_COMPLETE = "STREAMING_USE_RELOAD_COMPLETE";
   public static final String MESSAGE_BUFFERING = "SONG_BUFFERING";
   public static final String MESSAGE_DOWNLOAD_COMPLETE = "SONG_STREAMING_DOWNLOAD_COMPLETE";
   public static final String MESSAGE_IS_STREAMING_SONG = "SONG_IS_STREAMING_SONG";
   // Static Instance Handle of Network Streaming
   private static Streaming mSelf = null;
   /**
    * Ordered oldest first: every eviction removes index 0, so insertion order is also eviction
    * order. loadCacheFile replaces the whole reference with the deserialized list, which is why
    * this field is not final.
    */
   private static List<CachedSong> mCachedSongs = new LinkedList<CachedSong>();
   /**
    * Lookup table from network address to entry; only buildCachedSongHashTable fills it, so it
    * shows the list as it stood at the last rebuild and not entries added or evicted since.
    */
   private static Hashtable<String, CachedSong> mtblCachedSongs = new Hashtable<String, CachedSong>();
   /**
    * ID given to the next new entry; it also appears in generated file names and clash prefixes,
    * and it wraps back to 0 after reaching Integer.MAX_VALUE.
    */
   public static int mCacheID = 0;
   /**
    * Requests that the active transfer stop; read loops and the FTP listener check it, and run
    * clears it each time it starts a download.
    */
   private static volatile boolean mAbortDownload = false;
   /**
    * Both the run loop and every read loop exit when this is false; stopRunning, unload and
    * unloadPartial clear it and reload sets it again.
    */
   private static volatile boolean mKeepRunning = true;
   /**
    * Entry the background thread should download; null or a completed entry means idle, and the
    * thread then sleeps for up to 30 seconds.
    */
   private static volatile CachedSong mCurrentSong = null;
   /**
    * Set when a different entry becomes current so the running read loop breaks out; run clears it
    * at the moment it starts the new entry.
    */
   private static volatile boolean mChangeCurrentSong = false;
   /**
    * While true, run starts no download and polls every 500 ms; the login receiver, setLogin and
    * the cancel methods clear it.
    */
   private static volatile boolean mWaitingForLogin = false;
   /**
    * Reset by run before each download; an authentication failure sets it and retries once with
    * the stored default login, so a second failure asks the user instead of looping.
    */
   private static volatile boolean mRetryWithDefaultLogin = false;
   /**
    * True while run has decided to sleep; setCurrentSongForDownloadNoLock reads it to decide
    * whether the thread needs an interrupt to notice a new song.
    */
   private static volatile boolean mWillSleep = false;
   /**
    * Default credentials per protocol; the jcifs authentication object is used as a plain domain,
    * user and password holder, and FTP and HTTP read only the username and password from it.
    */
   private static NtlmPasswordAuthentication mDefaultLANLogin = null;
   private static NtlmPasswordAuthentication mDefaultFTPLogin = null;
   private static NtlmPasswordAuthentication mDefaultHTTPLogin = null;
   /**
    * Written only under mLockHandler; needed for every preference read and broadcast, and once it
    * is null the send helpers quietly do nothing.
    */
   private static Context mAppContext = null;
   /**
    * Player handle that receives progress, error and login callbacks; each caller copies it under
    * mCacheSync and calls it after releasing the lock.
    */
   private static CurrentSong mCurrentStreamingSong = null;
   /**
    * Millisecond time of the last preload request; run sends a new request only when at least 1500
    * ms have passed since this value.
    */
   private static long mLastPreloadAskTime = 0;
   /**
    * Guards writes to mAppContext, receiver registration and every broadcast send, so a context is
    * never cleared halfway through a send.
    */
   private static Lock mLockHandler = null;
   /**
    * Monitor for the cache list, the lookup table, mCurrentSong, mCurrentStreamingSong and
    * mWillSleep; it is reentrant, so nested helpers that lock it again do not deadlock.
    */
   private static Object mCacheSync = null;
   /**
    * Serializes the DeviceInfo queries made by the wrapper methods below.
    */
   private static Object mLock = null;
   /**
    * Public, mutable byte thresholds, each 512,000 bytes.
    */
   public static long STARTING_BUFFER = 512000;
   public static long STARTING_BUFFER_M4A = 512000;
   // Static Initializer
   static
   {
      // Created in the static initializer so the locks exist before any static method or receiver
      // can run.
      mLockHandler = new ReentrantLock();
      mCacheSync = new Object();
      mLock = new Object();
   }
   
   /**
    * Receives ftp4j transfer events for one FTP download; doFTPDownload creates a fresh listener
    * for each attempt and sets both public fields before calling download.
    */
   public class FTPDownloadListener implements FTPDataTransferListener
   {
      public CachedSong mCachedFile = null;
      public FTPClient mFTPClient = null;
      /**
       * Downloaded amount at the last progress callback; it starts at 0, so a resumed download
       * that already holds 3,000,000 bytes fires an update on its first chunk.
       */
      private long mLastFileInfoUpdate = 0;
      
      public void started()
      {
      }

      /**
       * Adds each chunk to the shared entry under mCacheSync and decides there whether to report
       * progress or abort; the progress callback runs only after the lock is released.
       */
      public void transferred(int length)
      {      
         boolean abortConnection = false;
         CurrentSong tempHandle = null;
         boolean doUpdate = false;
         synchronized (mCacheSync)
         {
            // Only positive lengths count, and the abort decision sits inside this branch, so a
            // zero-length event changes nothing.
            if (length > 0)
            {    
               mCachedFile.mDownloadedAmount += length;     
               // For example, after chunks totalling 1,000,000 bytes since the last update the
               // difference reaches the threshold and the marker moves to the new amount.
               if (mCachedFile.mDownloadedAmount - mLastFileInfoUpdate >= UPDATE_FILE_INFO_EVERY)
               {  
                  mLastFileInfoUpdate = mCachedFile.mDownloadedAmount;
                  // isPreloading is read live here, so a preload that bufferingComplete or
                  // getStreamingFile turns into a normal download starts reporting progress in the
                  // middle of the transfer.
                  if (mCurrentStreamingSong != null && !mCachedFile.isPreloading())
                  {
                     doUpdate = true;
                     tempHandle = mCurrentStreamingSong;
                  }
               }               
               // A new current song or an abort request cancels the transfer from inside the
               // callback; doFTPDownload then catches FTPAbortedException and only logs it,
               // leaving the entry incomplete.
               if (mChangeCurrentSong || mAbortDownload)
                  abortConnection = true;
            }
   
            try
            {
               // The true argument makes ftp4j send the ABOR command; any exception is swallowed
               // so the callback never throws back into the transfer.
               if (mFTPClient != null && abortConnection)
                  mFTPClient.abortCurrentDataTransfer(true);
            }
            catch (Exception ex) { }   
         }
         
         // Called outside mCacheSync so the handle can call back into this class without holding
         // the monitor.
         if (doUpdate && tempHandle != null)
            tempHandle.onUpdateSongProgress();
      }

      /**
       * The only place an FTP download is marked complete; doFTPDownload checks this flag after
       * download returns to decide on processDownloadComplete.
       */
      public void completed()
      {
         mCachedFile.mDownloadComplete = true;
      }

      /**
       * Leaves mDownloadedAmount and the partial file in place, so a later attempt can resume from
       * that offset when the server supports it.
       */
      public void aborted()
      {
         mCachedFile.mDownloadComplete = false;
      }

      /**
       * Failures while preloading are silent; otherwise the current song is cleared and the handle
       * and the user are told, with login details and delimiters stripped from the logged address.
       */
      public void failed()
      {
         if (!mCachedFile.isPreloading())
         {
            stopCurrentDownloadRaiseError();
            
            Log.i("NAP", "FTP Download Error: " + RemoteNetworkUtils.ftpRemoveDelimiter(RemoteNetworkUtils.ftpRemoveDetails(mCachedFile.mNetworkAddress)));
            sendErrorBroadcast("Error Downloading Streaming FTP File.", "Streaming FTP Download");
         }
      }
   }

   // Class Helpers
   public static Streaming createStreaming()
   {
      // Replaces the shared instance under mCacheSync; the returned thread is not started here,
      // and a previous instance keeps looping until mKeepRunning becomes false.
      synchronized (mCacheSync)
      {
         mSelf = new Streaming();
         return mSelf;   
      }
   }
   
   /**
    * Drops only the shared handle; the thread keeps running until stopRunning or unload clears
    * mKeepRunning.
    */
   public static void destroyStreaming()
   {
      synchronized (mCacheSync)
      {
         mSelf = null;   
      }
   }
  
   /**
    * Called from setCurrentSongForDownloadNoLock while mCacheSync is already held; the monitor is
    * reentrant, so locking it again is allowed.
    */
   public static boolean getWillSleep()
   {
      synchronized (mCacheSync)
      {
         return mWillSleep;
      }
   }
   
   /**
    * Prepares the engine for a new session: stores the context, reloads the descriptor, resets the
    * run flags and reloads default logins. It does not register receivers, so setContext is still
    * needed.
    */
   public static void reload(Context pContext)
   {
      mLockHandler.lock();
      try
      {
         mAppContext = pContext;
      }
      finally
      {
         mLockHandler.unlock();
      }
      
      // loadCacheFile reads the cache location preference through mAppContext, so the context has
      // to be stored first.
      loadCacheFile();
      
      // Undoes the flags set by stopRunning or unload so that a newly started thread's loop will
      // iterate.
      mKeepRunning = true;
      mAbortDownload = false;
      // Each protocol's stored login string is parsed into the matching field; a login not
      // replaced here keeps its previous value.
      String defLogin = NAPPreferences.getLANDefaultLogin(mAppContext);
      if (defLogin != "")
         mDefaultLANLogin = RemoteNetworkUtils.readLoginDetailsStreaming(defLogin);

      defLogin = NAPPreferences.getFTPDefaultLogin(mAppContext);
      if (defLogin != "")
         mDefaultFTPLogin = RemoteNetworkUtils.readLoginDetailsStreaming(defLogin);
      
      defLogin = NAPPreferences.getHTTPDefaultLogin(mAppContext);
      if (defLogin != "")
         mDefaultHTTPLogin = RemoteNetworkUtils.readLoginDetailsStreaming(defLogin);
   }   
   
   public static void stopRunning()
   {
      // Flags are changed together under mCacheSync so run cannot pick up a half-cleared state;
      // the cache list, logins and receivers are left alone.
      synchronized (mCacheSync)
      {
         mAbortDownload = true;
         mKeepRunning = false;
         mWaitingForLogin = false;
         mChangeCurrentSong = false;
         mCurrentSong = null;
         mCurrentStreamingSong = null;
      }
   }
   
   public static void unload()
   {
      // Full shutdown: stop the thread, optionally delete cache files, save the descriptor, clear
      // memory and unregister receivers. mAppContext is cleared last because the deletion and
      // saving steps read preferences through it.
      synchronized (mCacheSync)
      {
         mAbortDownload = true;
         mKeepRunning = false;
         mDefaultLANLogin = null;
         mWaitingForLogin = false;
         mChangeCurrentSong = false;
         mCurrentSong = null;
         mCurrentStreamingSong = null;
         // Clearing the shared handle stops setCurrentSongForDownloadNoLock from interrupting a
         // thread that is shutting down.
         mSelf = null;
      }
      
      // pIncludeCurrent is true because the current song and handle were already cleared above.
      if (NAPPreferences.getDeleteCacheOnExit(mAppContext))
         deleteCacheFiles(true);
      
      // true makes the save delete files flagged mRemoveFile and drop flagged entries before the
      // list is written.
      saveCacheFile(true);
      synchronized (mCacheSync)
      {
         // In-memory state is cleared only after the list has been saved; reload reads it back
         // from the descriptor.
         mCachedSongs.clear();
         mtblCachedSongs.clear();
         // loadCacheFile recomputes the next ID from the highest saved one, so resetting here
         // loses nothing.
         mCacheID = 0;
      }
      mLockHandler.lock();
      try
      {
         if (mAppContext != null)
         {
            // unregisterReceiver throws for a receiver that was never registered; the empty catch
            // absorbs that and finally still releases the lock.
            mAppContext.unregisterReceiver(loginReceiver);
            mAppContext.unregisterReceiver(preloadReceiver);
         }
         mAppContext = null;
      }
      catch (Exception ex) { }
      finally
      {
         mLockHandler.unlock();
      }
   }
   
   /**
    * Like unload, but it keeps the in-memory cache and the default logins and never applies the
    * delete-on-exit preference; the descriptor is still saved with removal processing.
    */
   public void unloadPartial()
   {
      synchronized (mCacheSync)
      {
         mAbortDownload = true;
         mKeepRunning = false;
         mWaitingForLogin = false;
         mChangeCurrentSong = false;
         mCurrentSong = null;
         mCurrentStreamingSong = null;
      }
      
      // Deletes flagged files and drops flagged entries before writing the descriptor.
      saveCacheFile(true);
      
      mLockHandler.lock();
      try
      {
         if (mAppContext != null)
         {
            mAppContext.unregisterReceiver(loginReceiver);
            mAppContext.unregisterReceiver(preloadReceiver);
         }
         mAppContext = null;
      }
      catch (Exception ex) { }
      finally
      {
         mLockHandler.unlock();
      }
   }
   
   public static void setContext(Context pContext)
   {
      // Registers both receivers on the given context; each registration must be balanced by one
      // of the unload methods, which unregister them on mAppContext.
      mLockHandler.lock();
      try
      {
         mAppContext = pContext;
         if (mAppContext != null)
         {
            IntentFilter newloginFilter = new IntentFilter();
            newloginFilter.addAction(Streaming.INTENT_FILTER_RECEIVE_LOGIN_DETAILS);
            mAppContext.registerReceiver(loginReceiver, newloginFilter);
            
            IntentFilter newPreloadFilter = new IntentFilter();
            newPreloadFilter.addAction(Streaming.INTENT_FILTER_RECEIVE_STREAMING_PRELOAD_SONG);
            mAppContext.registerReceiver(preloadReceiver, newPreloadFilter);
         }
      }
      finally
      {
         mLockHandler.unlock();
      }
   }
   
   public static void deleteCacheFiles(boolean pIncludeCurrent)
   {      
      // Removes cache entries and their files. With permanent saving on, completed entries
      // survive; entries marked mRemoveFileButDontDelete are always kept here; the current
      // download and current playing song survive unless pIncludeCurrent is true.
      try
      {
         Log.i("NAP", "Deleting Cache Files...");
         synchronized (mCacheSync)
         {
            for (int index = 0; index < mCachedSongs.size(); index++)
            {
               // Don't delete permanently cached files from cache
               // this only results in the file being removed from the
               // cachedsong descriptor
               if (!NAPPreferences.getPermanentlySaveFiles(mAppContext) || 
                  (NAPPreferences.getPermanentlySaveFiles(mAppContext) && !mCachedSongs.get(index).mDownloadComplete))
               {
                  // Entries whose file now belongs in the permanent save folder are never deleted
                  // here; saveCacheFile drops them from the list later without touching the file.
                  if (mCachedSongs.get(index).mRemoveFileButDontDelete)
                     continue;
                  
                  // The flag is set before the current-song checks, so a skipped current entry
                  // stays flagged and the next saveCacheFile(true) deletes it.
                  mCachedSongs.get(index).mRemoveFile = true;
                  // Don't delete the current download unless pIncludeCurrent is set
                  if (!pIncludeCurrent && mCurrentSong != null)
                  {
                     // The current download is matched by network address; with pIncludeCurrent
                     // false it survives for now.
                     if (mCurrentSong != null && mCurrentSong.mNetworkAddress.equals(mCachedSongs.get(index).mNetworkAddress))
                        continue;
                  }
                  // The player handle's file path is compared with the entry's network address, so
                  // the playing song survives as well.
                  if (!pIncludeCurrent && mCurrentStreamingSong != null) 
                     if (mCurrentStreamingSong.getFilePath().equals(mCachedSongs.get(index).mNetworkAddress))
                        continue;
                  
                  File currentFile = new File(mCachedSongs.get(index).mLocalFilePath);
                  if (currentFile.exists())
                     currentFile.delete();
                  
                  // Removing shifts later entries down one place; index-- makes the loop visit the
                  // entry that moved into this slot.
                  mCachedSongs.remove(index);
                  index--;
               }
            }
         }
         // Rebuilt so table lookups stop finding the deleted entries.
         buildCachedSongHashTable();
         // Save this in case there was a delete flag even if all
         // cached files weren't deleted
         saveCacheFile(pIncludeCurrent);
         
         Log.i("NAP", "Finished Deleting Cache Files.");
      }
      catch (Exception ex)
      {
         // Failures are reported by broadcast instead of being thrown to the caller.
         sendErrorBroadcast(ex.getMessage(), "StreamingLAN - deleteCacheFiles");
      }
   }
   
   // This is used by saveCacheFile() only
   private static void moveCacheFilesToNewFolder()
   {
      // Renames each remaining cache file into the folder currently named by the cache location
      // preference; saveCacheFile calls it while holding mCacheSync, and the nested lock is
      // reentrant.
      Log.i("NAP", "Moving Streaming Cache Files to New Location.");
      String saveLocation = NAPPreferences.getStreamingCacheLocation(mAppContext);
      
      synchronized (mCacheSync)
      {
         for (int index = 0; index < mCachedSongs.size(); index++)
         {
            try
            {
               CachedSong currentCache = mCachedSongs.get(index);
               if (saveLocation.equalsIgnoreCase(""))
                  continue;
               
               // Skip this cached file if marked for removal
               if (currentCache.mRemoveFile)
                  continue;
               
               // Skip these if saving permanently
               if (NAPPreferences.getPermanentlySaveFiles(mAppContext))
                  continue;
               
               // Don't move cached song files that are a direct
               // link to an existing music file in the music folders
               if (currentCache.mRemoveFileButDontDelete)
                  continue;
               
               // Paths are compared case-insensitively; an entry already under the configured
               // folder is left where it is.
               if (!currentCache.getParentDirectories().equalsIgnoreCase(saveLocation))
               {
                  Log.i("NAP", "Moving Cache File: " + currentCache.mLocalFilePath);
                  // Save this new cache in new folder
                  File moveFile = new File(currentCache.mLocalFilePath);
                  File saveFolder = new File(saveLocation);
                  saveFolder.mkdirs();
                  File newFile = new File(FileUtils.joinPaths(saveLocation, moveFile.getName()));
                  moveFile.renameTo(newFile);

                  // The entry path is updated so the descriptor written right after this points at
                  // the new location.
                  currentCache.mLocalFilePath = newFile.getAbsolutePath();
                  Log.i("NAP", "Streaming File Cache Location: " + newFile.getAbsolutePath());
                  // A media scan broadcast is sent for the moved file.
                  sendScanFileBroadcast(newFile.getAbsolutePath());     
               }
            }
            catch (Exception ex)
            {
               // Each entry has its own catch, so one failed move does not stop the others.
               Log.e("NAP", ex.getMessage() + " Source: moveCacheFilesToNewFolder");
            }
         }
      }
   }
   
   public static void moveCacheFilesToPermanentSaveLocation()
   {
      mLockHandler.lock();
      try
      {
         // mLockHandler is held only while the thread starts; the copying runs later on that
         // thread under mCacheSync.
         MoveCacheFilesThread newMoveFilesThread = new MoveCacheFilesThread();      
         newMoveFilesThread.start();  
      }
      finally
      {
         mLockHandler.unlock();
      }
   }
   
   /**
    * Copies every completed entry into the permanent save folder and tells the player service
    * about each new location; the cached originals are only flagged, and saveCacheFile(true)
    * deletes them later.
    */
   private static class MoveCacheFilesThread extends Thread
   {
      public void run()
      {
         Log.i("NAP", "Permanently Saving Streaming File.");
         // Read once before the loop, so every entry goes to the same folder even if the
         // preference changes during the copy.
         String saveLocation = NAPPreferences.getStreamingSaveLocation(mAppContext);
         // mCacheSync is held for the whole copy loop, so getStreamingFile and every other cache
         // call block until all files are copied.
         synchronized (mCacheSync)
         {
            String newFileLocation = "";
            for (int index = 0; index < mCachedSongs.size(); index++)
            {
               // Clear status each iteration
               newFileLocation = "";
               
               try
               {
                  CachedSong currentCache = mCachedSongs.get(index);
                  // Only save completed downloads
                  if (!currentCache.mDownloadComplete)
                     continue;
                  
                  // Don't save to an empty folder
                  if (saveLocation.equalsIgnoreCase(""))
                     continue;
                  
                  // An entry whose folder already equals the save location is not copied; it is
                  // marked so its file is kept when the entry leaves the cache.
                  if (!currentCache.getParentDirectories().equalsIgnoreCase(saveLocation))
                  {
                     Log.i("NAP", "Moving Cache File: " + currentCache.mLocalFilePath);
                     // Save this new cache in new folder
                     File moveFile = new File(currentCache.mLocalFilePath);
                     File saveFolder = new File(saveLocation);
                     saveFolder.mkdirs();
                     File newFile = new File(FileUtils.joinPaths(saveLocation, moveFile.getName()));
                     // createNewFile does nothing if the file exists; the output stream opened in
                     // overwrite mode truncates it anyway.
                     newFile.createNewFile();
                     FileInputStream streamingFile = new FileInputStream(moveFile);
                     FileOutputStream destinationFile = new FileOutputStream(newFile, false);
                     
                     int copiedBytes = 0;
                     byte[] arrBuffer = new byte[BUFFER_SIZE];
      
                     // Copies in 8192-byte chunks until read returns -1; a 20,000-byte file is
                     // read as 8192, 8192 and 3616 bytes before the end marker.
                     while (copiedBytes != -1)
                     {
                        copiedBytes = streamingFile.read(arrBuffer);
                        if (copiedBytes > 0 && copiedBytes <= arrBuffer.length)
                           destinationFile.write(arrBuffer, 0, copiedBytes);
                     }
                     streamingFile.close();
                     destinationFile.close();
                     
                     // The absolute path of the copy is what the playlist update and the media
                     // scan receive.
                     newFileLocation = newFile.getAbsolutePath();
                     Log.i("NAP", "Permanent Streaming File Location: " + newFileLocation);
                     sendPlaylistLocationUpdateBroadcast(currentCache.mNetworkAddress, newFileLocation);
                     
                     // Scan new file
                     sendScanFileBroadcast(newFileLocation);     
                     // mRemoveFile makes the next saveCacheFile(true) delete the cached copy and
                     // drop its entry.
                     currentCache.mRemoveFile = true;                
                  }
                  else
                  {
                     newFileLocation = currentCache.mLocalFilePath;
                     Log.i("NAP", "Permanent Streaming File Location: " + newFileLocation);
                     // mRemoveFileButDontDelete drops the entry on the next save but keeps the
                     // file, which is now the permanent copy.
                     currentCache.mRemoveFileButDontDelete = true;
                     sendPlaylistLocationUpdateBroadcast(currentCache.mNetworkAddress, newFileLocation);
                  }
               }
               catch (Exception ex)
               {
                  Log.e("NAP", ex.getMessage() + " Source: MoveCacheFilesThread");
               }
            }        
         }      
      }
   }
   
   public static void enforceCacheLimit()
   {
      try
      {
         synchronized (mCacheSync)
         {
            // Evicts the oldest entries until the list fits the cache size preference; files
            // marked mRemoveFileButDontDelete stay on disk. The lookup table is not rebuilt here.
            for (int i = 0; i < mCachedSongs.size(); i++)
            {
               // With 7 entries and a limit of 5, two passes remove index 0 and step i back to 0;
               // at 5 entries the test fails and i simply runs to the end.
               if (mCachedSongs.size() > NAPPreferences.getStreamingCacheSize(mAppContext))
               {
                  File removeCache = new File(mCachedSongs.get(0).mLocalFilePath);
                  // Don't delete file if permanently saving
                  if (removeCache.exists() && !mCachedSongs.get(0).mRemoveFileButDontDelete)
                     removeCache.delete(); 
                  mCachedSongs.remove(0);
                  i--;
               }
            }  
         }
      }
      catch (Exception ex)
      {
         Log.e("NAP", "Error Enforcing Cache Limit: " + ex.getMessage());
      }
   }
   
   // Used by this class only
   private static void loadCacheFile()
   {
      // Loads the saved list, drops entries that fail stillValid, trims to the cache size
      // preference and sets the next ID above the highest one kept. With no cache location
      // configured nothing is loaded.
      try
      {
         String cacheDir = NAPPreferences.getStreamingCacheLocation(mAppContext);
         if (cacheDir.equalsIgnoreCase(""))
            return;
         
         File savedFile = new File(cacheDir + "/" + CACHE_FILE);
         // A missing or empty descriptor leaves the current in-memory list unchanged.
         if (savedFile.exists() && savedFile.length() != 0)
         {
            InputStream fileStream = null;
            ObjectInput inputStream = null;
            
            synchronized (mCacheSync)
            {
               try
               {
                  // Load cache file from flash or card
                  fileStream = new FileInputStream(savedFile);
                  inputStream = new ObjectInputStream(fileStream);
                  // The descriptor must hold a serialized LinkedList as saveCacheFile writes it;
                  // any read failure is logged and the previous list is kept.
                  mCachedSongs = (LinkedList<CachedSong>)inputStream.readObject();
               }
               catch (Exception ex)
               {
                  Log.e("NAP", "Error Loading Cache File: " + ex.getMessage());
               }
               finally
               {
                  // Streams are closed in finally; an exception from close goes to the outer
                  // catch, which logs it.
                  if (inputStream != null)
                     inputStream.close();
                  if (fileStream != null)
                     fileStream.close();
                  // readObject can return null when null was stored, so an empty list takes its
                  // place.
                  if (mCachedSongs == null)
                     mCachedSongs = new LinkedList<CachedSong>();
               }
               
               // Cleanup local cache
               for (int i = 0; i < mCachedSongs.size(); i++)
               {
                  // Delete any invalid entries
                  if (!mCachedSongs.get(i).stillValid())
                  {
                     // Stepping i back keeps the loop from skipping the entry that shifted into
                     // this slot.
                     mCachedSongs.remove(i);
                     i--;
                  }
               }
               
               for (int i = 0; i < mCachedSongs.size(); i++)
               {
                  // Same oldest-first eviction as enforceCacheLimit, applied to the list just
                  // loaded.
                  if (mCachedSongs.size() > NAPPreferences.getStreamingCacheSize(mAppContext))
                  {
                     File removeCache = new File(mCachedSongs.get(0).mLocalFilePath);
                     // Don't delete file if permanently saving
                     if (removeCache.exists() && !mCachedSongs.get(0).mRemoveFileButDontDelete)
                        removeCache.delete(); 
                     mCachedSongs.remove(0);
                     i--;
                  }
               }  
               
               // Find the highest Cache ID of current objects
               int highestID = 0;
               // Scans for the highest ID so new entries do not reuse one that was saved.
               for (int i = 0; i < mCachedSongs.size(); i++)
                  if (mCachedSongs.get(i).mCachedID > highestID)
                     highestID = mCachedSongs.get(i).mCachedID;
               
               // Start at highest ID and iterate until exhausted then wrap
               if (highestID == Integer.MAX_VALUE)
                  highestID = 0;
               // With a highest saved ID of 41 the next ID is 42; a highest ID of
               // Integer.MAX_VALUE restarts numbering at 1.
               mCacheID = highestID + 1;
            }          
         }
      }
      catch (Exception ex)
      {
         Log.e("NAP", "Error Loading Cache File: " + ex.getMessage());
      }
   }
   
   private static void saveCacheFile(boolean pProcessRemove)
   {
      try
      {
         // The whole save runs under mCacheSync so the list cannot change while flagged entries
         // are removed, files are moved and the list is serialized.
         synchronized (mCacheSync)
         {
            // Delete any flagged files from previous loading, this is a cleanup stage
            if (pProcessRemove)
            {
               try
               {
                  for (int i = 0; i < mCachedSongs.size(); i++)
                  {
                     // Both flags remove the entry from the list; only mRemoveFile without
                     // mRemoveFileButDontDelete also deletes the file.
                     if (mCachedSongs.get(i).mRemoveFile || mCachedSongs.get(i).mRemoveFileButDontDelete)
                     {
                        File removeCache = new File(mCachedSongs.get(i).mLocalFilePath);
                        if (removeCache.exists() && (mCachedSongs.get(i).mRemoveFile && !mCachedSongs.get(i).mRemoveFileButDontDelete))
                           removeCache.delete();
                        mCachedSongs.remove(i);
                        i--;
                     }
                  }
               }
               catch (Exception ex)
               {
                  Log.e("NAP", "Trying to remove flaged cache: " + ex.getMessage() + ". Source: saveCacheFile");
               }
            }
            
            // Move cache files
            moveCacheFilesToNewFolder();
            
            // Flag removal and the folder move have already happened, even when no cache location
            // is configured and nothing is written.
            String cacheDir = NAPPreferences.getStreamingCacheLocation(mAppContext);
            if (cacheDir.equalsIgnoreCase(""))
               return;
            
            // mkdirs creates the folder chain if needed; a folder that cannot be written to means
            // the descriptor is silently not saved.
            File saveDir = new File(cacheDir);
            saveDir.mkdirs();
            
            if (saveDir.canWrite())
            {
               File newFile = new File(saveDir.getPath() + "/" + CACHE_FILE);
                        
               OutputStream fileStream = null;
               ObjectOutput outputStream = null;
               
               try
               {
                  // Save cache file to card or flash
                  newFile.createNewFile();
                  // Opening the stream truncates any earlier descriptor, so the file always holds
                  // just the latest list.
                  fileStream = new FileOutputStream(newFile);
                  outputStream = new ObjectOutputStream(fileStream);
                  // The entire list is serialized as a single object, so CachedSong and all its
                  // fields must be serializable.
                  outputStream.writeObject(mCachedSongs);
                  outputStream.flush();
                  outputStream.close();
                  fileStream.flush();
                  fileStream.close();
               }
               catch (Exception ex)
               {  
                  Log.e("NAP", "Error Saving Cache File: " + ex.getMessage());
               }
               finally 
               { 
                  if (outputStream != null)
                     outputStream.close();
                  if (fileStream != null)
                     fileStream.close();
               }
            }
         }
      }
      catch (Exception ex)
      {
         Log.e("NAP", "Error Saving Cache File: " + ex.getMessage());
      }
   }
   
   public static void changeCacheLogins(String pOldLogin, String pNewLogin)
   {
      // Rewrites the login tag embedded in every address, e.g. "[?home?]" becomes "[?work?]" when
      // pOldLogin is home and pNewLogin is work. The lookup table is not rebuilt, so table lookups
      // by the new address miss until buildCachedSongHashTable runs.
      synchronized (mCacheSync)
      {
         for (int i = 0; i < mCachedSongs.size(); i++)
            mCachedSongs.get(i).mNetworkAddress = mCachedSongs.get(i).mNetworkAddress.replace("[?" + pOldLogin + "?]", "[?" + pNewLogin + "?]");
      }
   }

   /**
    * Exact, case-sensitive match on the network address.
    */
   public static boolean hasCachedSong(String pNetworkAddress)
   {
      synchronized (mCacheSync)
      {
         for (int i = 0; i < mCachedSongs.size(); i++)
         {
            if (mCachedSongs.get(i).mNetworkAddress.equals(pNetworkAddress))
               return true;
         }
         return false;
      }
   }
   
   // Builds the cache network address to cache file path hash table
   public static void buildCachedSongHashTable()
   {
      // Rebuilds from scratch; if two entries share an address, the later one in the list wins.
      synchronized(mCacheSync)
      {
         mtblCachedSongs.clear();
         for (int i = 0; i < mCachedSongs.size(); i++)
            mtblCachedSongs.put(mCachedSongs.get(i).mNetworkAddress, mCachedSongs.get(i));
      }
   }
   
   /**
    * Reads the table without mCacheSync; Hashtable methods lock on their own, and the answer
    * reflects the last rebuild.
    */
   public static boolean hasCachedSongInHashTable(String pNetworkAddress)
   {
      return mtblCachedSongs.containsKey(pNetworkAddress);
   }
   
   /**
    * The current song is kept, so run picks it up again on its next poll, within about 500 ms.
    */
   public static void cancelWaitingForLogin()
   {
      mWaitingForLogin = false;
   }
   
   /**
    * Also drops the current song; mChangeCurrentSong makes any running read loop exit.
    */
   public static void cancelWaitingForLoginAndStopDownload()
   {
      synchronized (mCacheSync)
      {
         mAbortDownload = true;
         mCurrentSong = null;
         mChangeCurrentSong = true;
      }
      mWaitingForLogin = false;
   }
   
   /**
    * Read by other components without the monitor; the field is volatile, so the latest write is
    * visible.
    */
   public static boolean isWaitingForLogin()
   {
      return mWaitingForLogin;
   }
   
   /**
    * Replaces only the default LAN login. Since run resets mRetryWithDefaultLogin for each
    * download, the next attempt tries the address's own login first and falls back to this one on
    * an authentication failure.
    */
   public static void setLogin(String pDomain, String pUsername, String pPassword)
   {
      mWaitingForLogin = false;  
      mDefaultLANLogin = new NtlmPasswordAuthentication(pDomain, pUsername, pPassword);
      CurrentSong tempHandle = null;
      synchronized(mCacheSync)
      {
         if (mCurrentStreamingSong != null)
            tempHandle = mCurrentStreamingSong;
      }
      if (tempHandle != null)
         tempHandle.onWaitingForLogin();
   }
   
   /**
    * Stores login details sent back after a login request. All three credential extras must be
    * present as byte arrays for RemoteNetworkUtils.decrypt; RECEIVE_LOGIN_TYPE 1 means FTP, 2
    * means HTTP, and any other value or none means LAN, matching the types sendLoginBroadcast
    * sends.
    */
   private static BroadcastReceiver loginReceiver = new BroadcastReceiver()
   {
      public void onReceive(Context pContext, Intent pIntent)
      {
         try
         {
            if (pIntent == null)
               return;
            
            Bundle extra = pIntent.getExtras();
            if (extra != null)
            {                  
               if (extra.containsKey(Streaming.RECEIVE_DOMAIN) && extra.containsKey(Streaming.RECEIVE_USERNAME) && extra.containsKey(Streaming.RECEIVE_PASSWORD))
               {
                  if (extra.containsKey("RECEIVE_LOGIN_TYPE"))
                  {
                     // FTP Login
                     if (extra.getShort("RECEIVE_LOGIN_TYPE") == 1)
                     {
                        mDefaultFTPLogin = new NtlmPasswordAuthentication(
                           RemoteNetworkUtils.decrypt(extra.getByteArray(Streaming.RECEIVE_DOMAIN)),
                           RemoteNetworkUtils.decrypt(extra.getByteArray(Streaming.RECEIVE_USERNAME)),
                           RemoteNetworkUtils.decrypt(extra.getByteArray(Streaming.RECEIVE_PASSWORD)));
                        mWaitingForLogin = false; 
                     }
                     // HTTP Login
                     else if (extra.getShort("RECEIVE_LOGIN_TYPE") == 2)
                     {
                        mDefaultHTTPLogin = new NtlmPasswordAuthentication(
                           RemoteNetworkUtils.decrypt(extra.getByteArray(Streaming.RECEIVE_DOMAIN)),
                           RemoteNetworkUtils.decrypt(extra.getByteArray(Streaming.RECEIVE_USERNAME)),
                           RemoteNetworkUtils.decrypt(extra.getByteArray(Streaming.RECEIVE_PASSWORD)));
                        mWaitingForLogin = false;
                     }
                     // LAN Login
                     else
                     {
                        mDefaultLANLogin = new NtlmPasswordAuthentication(
                           RemoteNetworkUtils.decrypt(extra.getByteArray(Streaming.RECEIVE_DOMAIN)),
                           RemoteNetworkUtils.decrypt(extra.getByteArray(Streaming.RECEIVE_USERNAME)),
                           RemoteNetworkUtils.decrypt(extra.getByteArray(Streaming.RECEIVE_PASSWORD)));
                        mWaitingForLogin = false;
                     }
                  }
                  else
                  {
                     mDefaultLANLogin = new NtlmPasswordAuthentication(
                        RemoteNetworkUtils.decrypt(extra.getByteArray(Streaming.RECEIVE_DOMAIN)),
                        RemoteNetworkUtils.decrypt(extra.getByteArray(Streaming.RECEIVE_USERNAME)),
                        RemoteNetworkUtils.decrypt(extra.getByteArray(Streaming.RECEIVE_PASSWORD)));
                     mWaitingForLogin = false;
                  }
                  
                  // The handle is told only after the new login is stored and waiting is cleared,
                  // so it can request the song again right away.
                  CurrentSong tempHandle = null;
                  synchronized(mCacheSync)
                  {
                     if (mCurrentStreamingSong != null)
                        tempHandle = mCurrentStreamingSong;
                  }
                  if (tempHandle != null)
                     tempHandle.onWaitingForLogin();
               }
            }
         }
         catch (Exception ex) { }
      }
   };
   
   // Kills any files currently downloading on MOBILE INTERNET ONLY!!
   public void stopStreamingIfUsingMobileInternet()
   {    
      // Only raises the abort flag; mCurrentSong stays set, and run clears the flag when it next
      // picks that song up.
      if (isInternetAvailableMobile("Streaming"))
         mAbortDownload = true;
   }
      
   /**
    * Setting null stops all UI callbacks; downloads continue without progress reports.
    */
   public static void setCurrentStreamingSong(CurrentSong pSong)
   {
      synchronized(mCacheSync)
      {
         mCurrentStreamingSong = pSong;
      }
   }
   
   /**
    * The caller must already hold mCacheSync, which every caller in this class does. Interrupting
    * a sleeping thread starts the new song right away rather than after the rest of the 30-second
    * idle sleep.
    */
   private static void setCurrentSongForDownloadNoLock(CachedSong pCurrent)
   {
      mCurrentSong = pCurrent;
      mWaitingForLogin = false; 
      mChangeCurrentSong = true;
      if (getWillSleep() && mSelf != null)
         mSelf.interrupt();
   }
   
   /**
    * Unlike isDownloadComplete, this does not check stillValid and never queues a download.
    */
   public static boolean getDownloadComplete(String pNetworkAddress)
   {
      synchronized(mCacheSync)
      {
         for (int i = 0; i < mCachedSongs.size(); i++)
         {
            CachedSong cache = mCachedSongs.get(i);
            if (cache.mNetworkAddress.equals(pNetworkAddress))
            {
               return cache.mDownloadComplete;
            }
         }
         return false;
      }
   }
   
   /**
    * Returns 0 for an address that is not cached, the same as a download that has not started.
    */
   public static long getDownloadedAmount(String pNetworkAddress)
   {
      synchronized(mCacheSync)
      {
         for (int i = 0; i < mCachedSongs.size(); i++)
         {
            CachedSong cache = mCachedSongs.get(i);
            if (cache.mNetworkAddress.equals(pNetworkAddress))
                  return cache.mDownloadedAmount;
         }
         return 0;
      }  
   }
      
   // This function also queues the song for download when needed
   public static boolean bufferingComplete(String pNetworkAddress, long pLastDownloadAmount, long pBufferAmount)
   {
      // Answers whether enough data is buffered, and as a side effect turns the entry into a
      // normal (non-preload) download and makes it current if it is not already. An unknown
      // address is queued through getStreamingFile and gets false.
      try
      {
         synchronized (mCacheSync)
         {
            for (int i = 0; i < mCachedSongs.size(); i++)
            {
               CachedSong cache = mCachedSongs.get(i);
               if (cache.mNetworkAddress.equals(pNetworkAddress))
               {
                  // A completed, still-valid file is ready straight away; a completed file that
                  // fails stillValid is reset and downloaded again, and false is returned.
                  if (cache.mDownloadComplete)
                  {
                     if (!cache.stillValid())
                     {
                        cache.mDownloadComplete = false;
                        cache.mDownloadedAmount = 0; 
                        // When the entry is already current only the preload flag is cleared; the
                        // LAN and HTTP loops captured that flag at start, so they keep their UI
                        // setting until the transfer ends.
                        if (mCurrentSong != null && mCurrentSong.mNetworkAddress.equals(cache.mNetworkAddress))
                           cache.setPreloading(false);         
                        else
                        {
                           cache.setPreloading(false);
                           setCurrentSongForDownloadNoLock(cache);   
                        }
                        return false;
                     }
                     return true;
                  }
                  else if (cache.mDownloadedAmount - pLastDownloadAmount >= pBufferAmount)
                  {
                     // Enough new data means, for example, a last amount of 1,000,000, a buffer of
                     // 512,000 and 1,600,000 downloaded: 600,000 new bytes pass the threshold and
                     // true is returned.
                     boolean result = true;
                     // An invalid file is reset and false is returned, yet the entry is still
                     // queued below.
                     if (!cache.stillValid())
                     {
                        cache.mDownloadComplete = false;
                        cache.mDownloadedAmount = 0; 
                        result = false;
                     }
                     if (mCurrentSong != null && mCurrentSong.mNetworkAddress.equals(cache.mNetworkAddress))
                        cache.setPreloading(false);         
                     else
                     {
                        cache.setPreloading(false);
                        setCurrentSongForDownloadNoLock(cache);
                     }
                     return result;
                  }
                  else
                  {
                     // Not enough data yet: the download is kept going or requeued, and false
                     // tells the caller to wait.
                     if (!cache.stillValid())
                     {
                        cache.mDownloadComplete = false;
                        cache.mDownloadedAmount = 0; 
                     }
                     if (mCurrentSong != null && mCurrentSong.mNetworkAddress.equals(cache.mNetworkAddress))
                        cache.setPreloading(false);         
                     else
                     {
                        cache.setPreloading(false);
                        setCurrentSongForDownloadNoLock(cache);
                     }
                     return false;
                  }
               }
            } 
         }   
         
         // Not cached yet: getStreamingFile creates the entry and queues it, and false is returned
         // because nothing is buffered.
         getStreamingFile(pNetworkAddress, false);
      }
      catch (Exception ex) { return false; }
      return false;
   }
      
   /**
    * Reverse lookup from a local path to its network address; an entry that fails stillValid is
    * reset but still answered. Blank or unknown paths give STREAMING_FAILED.
    */
   public static String getNetworkAddressNoDownload(String pFileAddress)
   {
      if (!pFileAddress.trim().equalsIgnoreCase(""))
      {
         synchronized (mCacheSync)
         {
            for (int i = 0; i < mCachedSongs.size(); i++)
            {
               CachedSong cached = mCachedSongs.get(i);
               if (cached.mLocalFilePath.equals(pFileAddress))
               {
                  if (!cached.stillValid())
                  {
                     cached.mDownloadComplete = false;
                     cached.mDownloadedAmount = 0;
                  }
                  
                  return mCachedSongs.get(i).mNetworkAddress;
               }
            }  
            
            return STREAMING_FAILED;
         }
      }
      return STREAMING_FAILED;
   }
   
   public static String getStreamingFileNoDownload(String pNetworkAddress)
   {
      // Returns the cached path if the address is known; otherwise it computes the path a new
      // download would get, without creating an entry or a file, and without the name fallbacks or
      // clash renaming that getStreamingFile applies.
      if (pNetworkAddress.trim().equalsIgnoreCase(""))
         return STREAMING_FAILED;
      
      synchronized (mCacheSync)
      {
         for (int i = 0; i < mCachedSongs.size(); i++)
         {
            CachedSong cached = mCachedSongs.get(i);
            if (cached.mNetworkAddress.equals(pNetworkAddress))
            {
               if (!cached.stillValid())
               {
                  cached.mDownloadComplete = false;
                  cached.mDownloadedAmount = 0;
               }
               
               return mCachedSongs.get(i).mLocalFilePath;
            }
         }
      }
      
      // If the file wasn't found, generate and return a path but do not download the file
      String localFileName = "";
      // The file name is the last path segment after login details, the query string and any
      // trailing slash are removed; for example ".../music/song.mp3?x=1" gives "song.mp3".
      String tempLocalFileName = RemoteNetworkUtils.httpRemoveQueryString(RemoteNetworkUtils.removeDetails(pNetworkAddress));
      tempLocalFileName = RemoteNetworkUtils.removeTrailingSlash(tempLocalFileName);
      int lastDirPos = tempLocalFileName.lastIndexOf("/");
      // No slash, or a slash as the last character, leaves no segment to use as a name.
      if (lastDirPos != -1 && lastDirPos != tempLocalFileName.length() - 1)
         localFileName = tempLocalFileName.substring(lastDirPos, tempLocalFileName.length()).replace("/", "");
      
      if (localFileName.trim() == "")
         return STREAMING_FAILED; 
      
      String streamSaveLocation = NAPPreferences.getStreamingSaveLocation(mAppContext);
      File saveDir;
      // The permanent save folder is used only when permanent saving is on and a folder is set;
      // otherwise the cache folder, and with no cache folder configured there is no path.
      if (NAPPreferences.getPermanentlySaveFiles(mAppContext) && !streamSaveLocation.equalsIgnoreCase(""))
      {
         saveDir = new File(streamSaveLocation);
         if (!saveDir.exists())
            saveDir.mkdirs();
      }
      else
      {
         String cacheLocation = NAPPreferences.getStreamingCacheLocation(mAppContext);
         saveDir = new File(cacheLocation);
         if (!cacheLocation.equalsIgnoreCase("") && !saveDir.exists())
            saveDir.mkdirs();
         else if (cacheLocation == "")
         {
            return STREAMING_FAILED; 
         }
      }
      
      // Continue to save file without a name clash checker, the file
      // *should* not be cached if it gets this far
      File saveFile = new File(FileUtils.joinPaths(saveDir.getPath(), localFileName));
      return saveFile.getPath();
   }
   
   // Same as above but searches the hash table instead
   public static String getStreamingFileNoDownloadHashTable(String pNetworkAddress)
   {
      // Same as getStreamingFileNoDownload but looks up the table, so entries added since the last
      // buildCachedSongHashTable fall through to path generation.
      if (pNetworkAddress.trim().equalsIgnoreCase(""))
         return STREAMING_FAILED;
      
      synchronized (mCacheSync)
      {
         CachedSong cached = mtblCachedSongs.get(pNetworkAddress);
         if (cached != null)
         {
            if (!cached.stillValid())
            {
               cached.mDownloadComplete = false;
               cached.mDownloadedAmount = 0;
            }
            
            return cached.mLocalFilePath;
         }
      }
      
      // If the file wasn't found, generate and return a path but do not download the file
      String localFileName = "";
      String tempLocalFileName = RemoteNetworkUtils.httpRemoveQueryString(RemoteNetworkUtils.removeDetails(pNetworkAddress));
      tempLocalFileName = RemoteNetworkUtils.removeTrailingSlash(tempLocalFileName);
      int lastDirPos = tempLocalFileName.lastIndexOf("/");
      if (lastDirPos != -1 && lastDirPos != tempLocalFileName.length() - 1)
         localFileName = tempLocalFileName.substring(lastDirPos, tempLocalFileName.length()).replace("/", "");
      
      if (localFileName.trim() == "")
         return STREAMING_FAILED; 
      
      String streamSaveLocation = NAPPreferences.getStreamingSaveLocation(mAppContext);
      File saveDir;
      if (NAPPreferences.getPermanentlySaveFiles(mAppContext) && !streamSaveLocation.equalsIgnoreCase(""))
      {
         saveDir = new File(streamSaveLocation);
         if (!saveDir.exists())
            saveDir.mkdirs();
      }
      else
      {
         String cacheLocation = NAPPreferences.getStreamingCacheLocation(mAppContext);
         saveDir = new File(cacheLocation);
         if (!cacheLocation.equalsIgnoreCase("") && !saveDir.exists())
            saveDir.mkdirs();
         else if (cacheLocation == "")
         {
            return STREAMING_FAILED; 
         }
      }
      
      // Continue to save file without a name clash checker, the file
      // *should* not be cached if it gets this far
      File saveFile = new File(FileUtils.joinPaths(saveDir.getPath(), localFileName));
      return saveFile.getPath();
   }
   
   /**
    * Main entry point. A known address has its preload flag updated, is reset if invalid and
    * queued if incomplete; an unknown one gets a folder, a file name, room in the cache, an empty
    * file and a new entry that becomes current. Every step runs under mCacheSync.
    */
   public static String getStreamingFile(String pNetworkAddress, boolean pIsPreload)
   {
      int i;
      
      if (pNetworkAddress.trim().equalsIgnoreCase(""))
         return STREAMING_FAILED;
      
      synchronized (mCacheSync)
      {      
         for (i = 0; i < mCachedSongs.size(); i++)
         {
            CachedSong cached = mCachedSongs.get(i);
            if (cached.mNetworkAddress.equals(pNetworkAddress))
            {  
               // Each call overwrites the flag, so a play request (false) turns an earlier preload
               // into a normal download.
               cached.setPreloading(pIsPreload);
            
               // An invalid entry is zeroed and queued unless it is already current; the test
               // below also queues any incomplete entry that is not current.
               if (!cached.stillValid())
               {
                  cached.mDownloadComplete = false;
                  cached.mDownloadedAmount = 0;
                  if (mCurrentSong == null || !mCurrentSong.mNetworkAddress.equals(cached.mNetworkAddress))
                  {
                     cached.setPreloading(false);
                     setCurrentSongForDownloadNoLock(cached);   
                  }
               }
               if (!cached.mDownloadComplete && 
                  (mCurrentSong == null || !mCurrentSong.mNetworkAddress.equals(cached.mNetworkAddress)))
                  setCurrentSongForDownloadNoLock(cached);     

               // The path is returned whether or not the download is complete; callers use the
               // completion and buffering checks to decide whether the file can be played.
               return mCachedSongs.get(i).mLocalFilePath;
            }
         }
         
         // If the file wasn't found, generate and return a path
         String streamSaveLocation = NAPPreferences.getStreamingSaveLocation(mAppContext);
         File saveDir;
         // Same folder choice as the no-download variants, but here a missing cache folder makes
         // the request fail before any name is built.
         if (NAPPreferences.getPermanentlySaveFiles(mAppContext) && !streamSaveLocation.equalsIgnoreCase(""))
         {
            saveDir = new File(streamSaveLocation);
            if (!saveDir.exists())
               saveDir.mkdirs();
         }
         else
         {
            String cacheLocation = NAPPreferences.getStreamingCacheLocation(mAppContext);
            if (cacheLocation.equalsIgnoreCase(""))
            {
               return STREAMING_FAILED; 
            }
            saveDir = new File(cacheLocation);
            if (!saveDir.exists())
               saveDir.mkdirs();
         }

         String localFileName = "";
         // Name derivation matches getStreamingFileNoDownload: details, query string and trailing
         // slash removed, then the last segment.
         String tempLocalFileName = RemoteNetworkUtils.httpRemoveQueryString(RemoteNetworkUtils.removeDetails(pNetworkAddress));
         tempLocalFileName = RemoteNetworkUtils.removeTrailingSlash(tempLocalFileName);
         int lastDirPos = tempLocalFileName.lastIndexOf("/");
         if (lastDirPos != -1 && lastDirPos != tempLocalFileName.length() - 1)
         {
            localFileName = tempLocalFileName.substring(lastDirPos, tempLocalFileName.length());
            localFileName = localFileName.replace("/", "");
         }
         
         // With no usable name the file becomes StreamingSong_ plus the current ID plus .mp3 (ID 7
         // gives StreamingSong_7.mp3); a name whose part before the extension is blank gets
         // StreamingSong_ plus the ID put in front of it.
         if (localFileName.trim() == "")
            localFileName = "StreamingSong_" + mCacheID + ".mp3";
         else if (FileUtils.getFileNameWithoutExtension(localFileName).trim() == "" || FileUtils.getFileNameWithoutExtension(localFileName).trim().equalsIgnoreCase(""))
            localFileName = "StreamingSong_" + mCacheID + localFileName;
            
         try
         {
            // At or over the limit, exactly one oldest entry is evicted so the list stays at the
            // limit after the add: with a limit of 5, five entries drop to four and the new one
            // makes five again.
            if (mCachedSongs.size() >= NAPPreferences.getStreamingCacheSize(mAppContext))
            {
               File removeCache = new File(mCachedSongs.get(0).mLocalFilePath);
               
               // Evicting the entry that is being downloaded raises mAbortDownload so its read
               // loop stops; the entry is removed from the list either way.
               if (!mCachedSongs.get(0).mDownloadComplete && mCurrentSong != null && mCurrentSong.mNetworkAddress.equals(mCachedSongs.get(0).mNetworkAddress))
               {
                  mAbortDownload = true;
                  try
                  {
                     currentThread().wait(10);
                  }
                  catch (Exception ex) { }
               }
                  
               // Don't delete file if permanently saving
               if (removeCache.exists() && !mCachedSongs.get(0).mRemoveFileButDontDelete)
                  removeCache.delete(); 
               // Files marked mRemoveFileButDontDelete stay on disk; only the entry leaves the
               // cache.
               mCachedSongs.remove(0);
            }
            
            saveDir.mkdirs();
            
            File saveFile = new File(FileUtils.joinPaths(saveDir.getPath(), localFileName));
            
            // If another entry already uses this path, the ID is put in front once: with ID 12,
            // song.mp3 becomes 12_song.mp3.
            for (i = 0; i < mCachedSongs.size(); i++)
            {
               if (mCachedSongs.get(i).mLocalFilePath.equals(saveFile.getPath()))
               {
                  localFileName = mCacheID + "_" + localFileName;
                  saveFile = new File(FileUtils.joinPaths(saveDir.getPath(), localFileName));
                  Log.i("NAP", "Streaming: New local filename clashed with existing cache file. Local filename altered for new song by CacheID: " + mCacheID);
                  break;
               }
            }
            
            // Creates the empty file at once so the path exists before any bytes arrive;
            // createNewFile returns false without error if the file is already there.
            saveFile.createNewFile();
            
            // Add to List
            CachedSong newCache = new CachedSong();
            // Post-increment gives this entry the current ID and moves the counter on, and the
            // counter wraps to 0 at Integer.MAX_VALUE.
            newCache.mCachedID = mCacheID++;
            newCache.mLocalFilePath = saveFile.getPath();
            newCache.mNetworkAddress = pNetworkAddress;
            newCache.mDownloadComplete = false;
            mCachedSongs.add(newCache);
            
            if (mCacheID == Integer.MAX_VALUE)
               mCacheID = 0;
            
            newCache.setPreloading(pIsPreload);
            // The new entry always becomes current, preload or not; preloadReceiver asks for a
            // preload only when nothing incomplete is downloading.
            setCurrentSongForDownloadNoLock(newCache);   
            
            return newCache.mLocalFilePath;
         }
         catch (IOException ex) 
         { 
            // IOException is mostly createNewFile failing; both catches report and return the
            // sentinel.
            sendErrorBroadcast(ex.getMessage(), "StreamingLAN - getStreamingFile"); 
            return STREAMING_FAILED; 
         }
         catch (Exception ex) 
         { 
            sendErrorBroadcast(ex.getMessage(), "StreamingLAN - getStreamingFile"); 
            return STREAMING_FAILED; 
         }
      }
   }
   
   /**
    * Like getDownloadComplete, but an entry that fails stillValid is zeroed and queued for a fresh
    * download, so this query can start network activity.
    */
   public static boolean isDownloadComplete(String pNetworkAddress)
   {
      synchronized (mCacheSync) 
      {
         for (int i = 0; i < mCachedSongs.size(); i++)
         {
            if (mCachedSongs.get(i).mNetworkAddress.equals(pNetworkAddress))
            {
               CachedSong cachedSong = mCachedSongs.get(i);
               if (!cachedSong.stillValid())
               {
                  cachedSong.mDownloadComplete = false;
                  cachedSong.mDownloadedAmount = 0;
                  if (mCurrentSong != null && mCurrentSong.mNetworkAddress.equals(mCachedSongs.get(i).mNetworkAddress))
                     cachedSong.setPreloading(false);         
                  else
                  {
                     cachedSong.setPreloading(false);
                     setCurrentSongForDownloadNoLock(mCachedSongs.get(i));
                  }
               }
               return cachedSong.mDownloadComplete;
            }
         }
         return false;
      }
   }
   
   // Thread Safe Device Info wrappers

   private static boolean isNetworkAvailable(String pSource)
   {
      // The DeviceInfo wrappers all lock mLock, so at most one of these queries runs at a time.
      synchronized (mLock)
      {
         return DeviceInfo.isNetworkAvailable(mAppContext, pSource);
      }
   }
   
   private static boolean isInternetAvailable(String pSource)
   {
      synchronized (mLock)
      {
         return DeviceInfo.isInternetAvailable(mAppContext, pSource);   
      }
   }
   
   private static boolean isInternetAvailableMobile(String pSource)
   {
      synchronized (mLock)
      {
         return DeviceInfo.isInternetAvailableMobile(mAppContext, pSource);
      }
   }
   
   private String getWifiIP(String pSource)
   {
      synchronized (mLock)
      {
         return DeviceInfo.getWifiIP(mAppContext, pSource);
      }
   }
   
   private String getMobileIP(String pSource)
   {
      synchronized (mLock)
      {
         return DeviceInfo.getMobileIP(mAppContext, pSource);
      }
   }
   
   // Class Methods
   private void doLANDownload(CachedSong pCurrentDownload)
   {
      // Downloads an SMB file into the entry's local file, resuming from mDownloadedAmount when
      // possible. An authentication failure retries once with the default LAN login by calling
      // itself; after that it asks for a login. A partial wake lock keeps the CPU running for the
      // transfer and is released in finally.
      InputStream inStream = null;
      FileOutputStream outStream = null;
      // Captured at the start to decide on UI progress during the loop; it is read again after the
      // loop so a mid-download promotion counts when completion is handled.
      boolean pLocalIsPreloadDownload = pCurrentDownload.isPreloading();
      PowerManager.WakeLock wakeLock = null;
      
      try
      {
         if (isNetworkAvailable("LAN Streaming"))
         {
            PowerManager pm = DeviceInfo.getPowerManager(mAppContext);
            if (pm != null)
            {
               wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Streaming Download Lock");
               wakeLock.acquire();
            }
            
            NtlmPasswordAuthentication loginDetails;
            // On the retry pass the default login replaces whatever login the address names.
            if (mRetryWithDefaultLogin)
               loginDetails = mDefaultLANLogin;
            else
               loginDetails = RemoteNetworkUtils.lanReadLoginDetails(mDefaultLANLogin, pCurrentDownload.mNetworkAddress);
            
            // Login details are stripped from the URL; jcifs gets the credentials through the
            // authentication object, and reads time out after 7000 ms.
            SmbFile dlFile = new SmbFile(RemoteNetworkUtils.removeDetails(pCurrentDownload.mNetworkAddress), loginDetails);           
            dlFile.setReadTimeout(7000);
   
            // exists() is the first network call, so bad credentials usually show up here as
            // SmbAuthException.
            boolean fileExists = dlFile.exists();
            if (fileExists && !dlFile.isDirectory())
            {
               inStream = dlFile.getInputStream();     
               // Resume path: mark first so reset() can rewind to the start if skip falls short.
               if (pCurrentDownload.mDownloadedAmount != 0 && inStream != null)
               {
                  inStream.mark(100000000);
                  // Resume only if the local file still holds data
                  File saveFile = new File(pCurrentDownload.mLocalFilePath);
                  // With the local file gone or empty, writing starts from the beginning of the
                  // file in overwrite mode.
                  if (!saveFile.exists() || saveFile.length() == 0)
                     outStream = new FileOutputStream(pCurrentDownload.mLocalFilePath, false);   
                  else
                  {
                     long skipAmount = inStream.skip(pCurrentDownload.mDownloadedAmount);
                     // With 2,000,000 bytes already saved, a skip that returns 2,000,000 lets
                     // writing continue in append mode; a shorter skip rewinds the stream and
                     // overwrites the file from the start.
                     if (skipAmount == pCurrentDownload.mDownloadedAmount)
                        outStream = new FileOutputStream(pCurrentDownload.mLocalFilePath, true);    
                     else
                     {
                        inStream.reset();
                        outStream = new FileOutputStream(pCurrentDownload.mLocalFilePath, false);    
                     }
                  }
               }
               else
                  outStream = new FileOutputStream(pCurrentDownload.mLocalFilePath, false);          
               
               if (inStream != null && outStream != null)
               {      
                  int bytesRead = 0;
                  
                  long totalBytes = 0;
                  long lastFileInfoUpdate = 0;
                  byte[] arrData = new byte[BUFFER_SIZE];      
                  
                  CurrentSong tempHandle = null;

                  Log.i("NAP", "Started Streaming Download: " + dlFile.getName());
      
                  // The flags are checked before every read, so a stop request takes effect after
                  // at most one 8192-byte read or one 7-second read timeout.
                  while (bytesRead != -1 && mKeepRunning && !mChangeCurrentSong && !mAbortDownload)
                  {
                     bytesRead = inStream.read(arrData, 0, BUFFER_SIZE);
                     totalBytes += (long)bytesRead;
                     // mDownloadedAmount is what bufferingComplete and getDownloadedAmount report;
                     // it grows only by bytes actually written.
                     if (bytesRead > 0 && bytesRead <= arrData.length)
                     {
                        pCurrentDownload.mDownloadedAmount += (long)bytesRead;
                        outStream.write(arrData, 0, bytesRead);
                        outStream.flush();
                     }
                     
                     // Progress counts bytes read in this session, not mDownloadedAmount, so a
                     // resumed download fires its first update after 1,000,000 new bytes.
                     if (totalBytes - lastFileInfoUpdate >= UPDATE_FILE_INFO_EVERY) 
                     {
                        lastFileInfoUpdate = totalBytes;
                        tempHandle = null;
                        synchronized (mCacheSync)
                        {
                           // Update UI if downloading current song and not preloading
                           if (mCurrentStreamingSong != null && !pLocalIsPreloadDownload)
                           {
                              tempHandle = mCurrentStreamingSong;
                           }
                        }
                        
                        if (tempHandle != null)
                           tempHandle.onUpdateSongProgress();
                     }
                  }
                  
                  Log.i("NAP", "Finished Streaming Download: " + dlFile.getName());
                  inStream.close(); 
                  
                  synchronized (mCacheSync)
                  {
                     // The output stream is closed under mCacheSync and only while the local file
                     // still exists.
                     if (new File(pCurrentDownload.mLocalFilePath).exists())
                        outStream.close(); 
                  }
                  
                  pLocalIsPreloadDownload = pCurrentDownload.isPreloading();
               
                  // Only reaching the end of the stream marks completion; a loop ended by a flag
                  // leaves the entry incomplete, and a later pass resumes from mDownloadedAmount.
                  if (bytesRead == -1) // Download Completed
                  {
                     processDownloadComplete(pCurrentDownload, pLocalIsPreloadDownload);
                  }
               }
               else
               {
                  Log.i("NAP", "Streaming Download could not save local stream or access network stream."); 
                  if (outStream != null)
                     sendErrorBroadcast("Could not save the network stream to local storage", "Streaming LAN Download");
                  else
                     sendErrorBroadcast("Could not access the network stream.", "Streaming LAN Download");
               }
            }
            else 
            {
               // A missing file or a directory is an error only for a normal download; failed
               // preloads stay silent.
               if (!pLocalIsPreloadDownload)
               {   
                  stopCurrentDownloadRaiseError();
                  
                  if (!fileExists)
                  {
                     Log.i("NAP", "Streaming Download Error: File not found on LAN device.");
                     sendErrorBroadcast("Streaming file not found on LAN device.", "");
                  }
                  else
                  {
                     Log.i("NAP", "Streaming Download Error: Streaming file is actually a directory."); 
                     sendErrorBroadcast("Streaming Download Error: Streaming file is actually a directory.", "");
                  }
               }
            }
         }
         // No Network Otherwise
         else 
         {
            // With no network the current song is dropped so run stops retrying and goes idle; the
            // handle hears about it only for non-preload downloads.
            CurrentSong tempHandle = null;
            synchronized (mCacheSync)
            { 
               mCurrentSong = null;
               mChangeCurrentSong = false;
               pCurrentDownload.setPreloading(false);
               if (!pLocalIsPreloadDownload)
               {
                  if (mCurrentStreamingSong != null)
                     tempHandle = mCurrentStreamingSong;
                  sendErrorBroadcast("No Network Connection Available.", "");
               }
            }
            
            if (tempHandle != null)
               tempHandle.onStreamingError();
         }
      }
      catch (InterruptedIOException ex)
      {
      }
      catch(ClosedByInterruptException ex)
      {
      }
      catch(SmbAuthException ex)
      {
         // Retries once with the stored default login; the wake lock is released first because the
         // nested call acquires its own.
         if (mDefaultLANLogin != null && !mRetryWithDefaultLogin)
         {
            mRetryWithDefaultLogin = true;
            // Release the lock before retrying with the default login
            if (wakeLock != null && wakeLock.isHeld())
               wakeLock.release();
            
            doLANDownload(pCurrentDownload);
         }
         else if (!pLocalIsPreloadDownload)
         {
            // Type 0 asks for LAN credentials; while waiting, run starts no download until a login
            // arrives or waiting is cancelled.
            mWaitingForLogin = true;
            sendLoginBroadcast((short)0);
            CurrentSong tempHandle = null;
            synchronized(mCacheSync)
            {
               if (mCurrentStreamingSong != null)
                  tempHandle = mCurrentStreamingSong;
            }
            if (tempHandle != null)
               tempHandle.onWaitingForLogin();
            Log.i("NAP", "Streaming LAN Waiting for Login Details.");
         }
      }
      catch (SmbException ex)
      {
         int startFileName = 0;
         int endFileName = 0;
         if (!pLocalIsPreloadDownload)
         {
            stopCurrentDownloadRaiseError();
            
            // Look for file address name, this is a sign of streaming timeout
            startFileName = ex.getMessage().indexOf("filename=");
            endFileName = ex.getMessage().lastIndexOf("]");
            String msg;
            // A message carrying "filename=" before a closing bracket is shown as a timeout on
            // that file; other timeout text gets a generic timeout message.
            if (startFileName != -1 && endFileName != -1)
               msg = "Streaming timed out accessing: " + ex.getMessage().substring(startFileName + "filename=".length(), endFileName);
            else if (ex.getMessage().contains("timedout"))
               msg = "Streaming timed out accessing a file.";
            else
               msg = "Streaming Download Error: " + ex.getMessage();
            
            Log.i("NAP", "Streaming Download Error: " + ex.getMessage());
            sendErrorBroadcast(msg, "");
         }
      }
      catch (Exception ex) 
      { 
         if (!pLocalIsPreloadDownload)
         {
            stopCurrentDownloadRaiseError();
            Log.i("NAP", "Streaming Download Error: " + ex.getMessage());
            sendErrorBroadcast(ex.getMessage(), "Streaming LAN Download");
         }
      }
      finally 
      { 
         if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
      }
   }
   
   private void doFTPDownload(CachedSong pCurrentDownload)
   {
      CurrentSong tempHandle = null;
      FTPClient client = null;
      String ftpAddress, ftpFile = "";
      int endDomainPos, endDirectoryPos;
      boolean pLocalIsPreloadDownload = pCurrentDownload.isPreloading();
      PowerManager.WakeLock wakeLock = null;
      
      try
      {
         // Without internet the current song is dropped so run goes idle rather than retrying.
         if (!isInternetAvailable("FTP Streaming"))
         {
            synchronized (mCacheSync)
            { 
               mCurrentSong = null;
               mChangeCurrentSong = false;
               pCurrentDownload.setPreloading(false);
               if (!pLocalIsPreloadDownload)
               {
                  if (mCurrentStreamingSong != null)
                     tempHandle = mCurrentStreamingSong;
                  sendErrorBroadcast("No Internet Connection is Available. Mobile Data Use may be Disabled.", "");
               }
            }
            
            if (tempHandle != null)
               tempHandle.onStreamingError();
            return;
         }
         
         PowerManager pm = DeviceInfo.getPowerManager(mAppContext);
         if (pm != null)
         {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Streaming Download Lock");
            wakeLock.acquire();
         }
         
         // Get connect address
         ftpAddress = RemoteNetworkUtils.ftpRemoveDetails(pCurrentDownload.mNetworkAddress);
         ftpAddress = RemoteNetworkUtils.ftpRemoveDelimiter(ftpAddress);
         // After details and delimiters are stripped, the marker separates the host from the
         // remote path: "ftp.host[|RDir|]/music/a.mp3" connects to ftp.host, changes to /music/
         // and fetches a.mp3.
         endDomainPos = ftpAddress.indexOf("[|RDir|]");
         
         // If delimiter is at the end of the address the init isn't valid
         if (endDomainPos == -1 || endDomainPos == (ftpAddress.length() - 1))
         {
            // A missing marker, or one at the very end, leaves no remote path, so the download
            // stops with an error.
            sendErrorBroadcast("Invalid FTP Address: " + ftpAddress, "Streaming FTP Download");
            stopCurrentDownloadRaiseError();
            return;
         }
         
         // Split address and build internal directory location for GET operation
         String ftpConnectAddress = ftpAddress.substring(0, endDomainPos);
         String ftpDirectoryPath = ftpAddress.substring(endDomainPos + "[|RDir|]".length());          
         endDirectoryPos = ftpDirectoryPath.lastIndexOf('/');
         // When the path has no slash, or ends with one, the whole remainder is used as the file
         // name and navigation starts at the root.
         if (endDirectoryPos != -1 && endDirectoryPos != (ftpDirectoryPath.length() - 1))
         {
            ftpFile = ftpDirectoryPath.substring(endDirectoryPos + 1);
            ftpDirectoryPath = ftpDirectoryPath.substring(0, endDirectoryPos);
         }
         // Otherwise there is no top directory, so just start navigation at root
         else 
         {
            ftpFile = ftpDirectoryPath;
            ftpDirectoryPath = "/";
         }

         // Retrieve login details if possible
         FTPDetails ftpDetails = RemoteNetworkUtils.ftpReadDetails(mDefaultFTPLogin, pCurrentDownload.mNetworkAddress);
         
         // On the retry pass the default FTP login replaces the one derived from the address; port
         // and passive mode still come from the address details.
         if (mRetryWithDefaultLogin)
            ftpDetails.mLoginDetails = mDefaultFTPLogin;
         
         // Sort out IP Address for Active Mode Connections
         if (!ftpDetails.mPassive)
         {
            // In active mode the server connects back to the device, so ftp4j is given the Wi-Fi
            // address, or the mobile address when mobile internet is in use.
            if (!isInternetAvailableMobile("FTP Streaming"))
            {
               String wifiIP = getWifiIP("FTP Streaming");
               if (wifiIP.trim() != "")
                  System.setProperty("ftp4j.activeDataTransfer.hostAddress", wifiIP);
            }
            else
            {
               String mobileIP = getMobileIP("FTP Streaming");
               if (mobileIP != "")
                  System.setProperty("ftp4j.activeDataTransfer.hostAddress", mobileIP);
            }
         }
         
         // Create Instance
         client = new FTPClient();
         // The control connection gets a NOOP every 20,000 ms so it stays alive during long
         // transfers.
         client.setAutoNoopTimeout(20000);
         client.setPassive(ftpDetails.mPassive);
         // TYPE_AUTO lets ftp4j pick text or binary transfer from the file's extension.
         client.setType(FTPClient.TYPE_AUTO);
         
         // Connect and authenticate
         client.connect(ftpConnectAddress, ftpDetails.mPortNumber);
         // Without credentials the connection logs in anonymously.
         if (ftpDetails.mLoginDetails != null)
            client.login(ftpDetails.mLoginDetails.getUsername(), ftpDetails.mLoginDetails.getPassword());
         else
            client.login("anonymous", "noreply@loginemail.com");
         
         // Add starting slash and ending slash if needed
         if (!ftpDirectoryPath.startsWith("/"))
            ftpDirectoryPath = "/" + ftpDirectoryPath;
         if (!ftpDirectoryPath.endsWith("/"))
            ftpDirectoryPath = ftpDirectoryPath + "/"; 
         
         // Change Directory
         client.changeDirectory(ftpDirectoryPath);
         try
         {
            // ftp4j's connector read timeout, set to 12; a failure here is only logged and the
            // download continues.
            client.getConnector().setReadTimeout(12);
         }
         catch (Exception ex) 
         { 
            Log.e("NAP", ex.getMessage() + " Source: Set FTP Timeout Failed");  
         }
         
         // Download File if it can be found
         long fileSize = client.fileSize(ftpFile);
         FileOutputStream outStream = null;
         File outFile = null;
         // Resume decision: for example, 3,000,000 bytes saved, a 5,000,000-byte remote file and a
         // non-empty local file give append mode from offset 3,000,000. A missing or empty local
         // file, a saved amount that is not smaller than the remote size, or no resume support
         // restart from zero.
         if (client.isResumeSupported() && fileSize > 0)
         {
            if (pCurrentDownload.mDownloadedAmount != 0)
            {
               // If the local file doesn't exist then the file size is incorrect
               File tempFile = new File(pCurrentDownload.mLocalFilePath);
               if (!tempFile.exists() || tempFile.length() == 0)
               {
                  pCurrentDownload.mDownloadedAmount = 0;
                  pCurrentDownload.mDownloadComplete = false;
                  outFile = new File(pCurrentDownload.mLocalFilePath);
                  outFile.createNewFile();
               }
               else
               {
                  if (pCurrentDownload.mDownloadedAmount < fileSize)
                  {
                     pCurrentDownload.mDownloadComplete = false;
                     outStream = new FileOutputStream(pCurrentDownload.mLocalFilePath, true);  
                  }
                  else
                  {
                     pCurrentDownload.mDownloadedAmount = 0;
                     pCurrentDownload.mDownloadComplete = false;
                     outFile = new File(pCurrentDownload.mLocalFilePath);
                     outFile.createNewFile();
                  }
               }
            }
            else
            {
               pCurrentDownload.mDownloadedAmount = 0;
               pCurrentDownload.mDownloadComplete = false;
               outFile = new File(pCurrentDownload.mLocalFilePath);
               outFile.createNewFile();
            }
         }
         else
         {
            pCurrentDownload.mDownloadedAmount = 0;
            pCurrentDownload.mDownloadComplete = false;
            outFile = new File(pCurrentDownload.mLocalFilePath);
            outFile.createNewFile();
         }
         
         // A fresh listener per attempt, so its progress marker starts at 0.
         FTPDownloadListener newDownloadListener = new FTPDownloadListener();
         newDownloadListener.mCachedFile = pCurrentDownload;
         newDownloadListener.mFTPClient = client;
         // The stop flags are checked once here; after this, only the listener's abort can stop
         // the transfer.
         if (mKeepRunning && !mChangeCurrentSong && !mAbortDownload)
         {
            Log.i("NAP", "Started Streaming Download: " + ftpAddress);
            if (client.isResumeSupported() && pCurrentDownload.mDownloadedAmount != 0)
            {
               if (outStream != null)
               {
                  // The restart offset equals the bytes already in the file, which is opened for
                  // appending; the stream is then closed under mCacheSync if the file still
                  // exists.
                  client.download(ftpFile, outStream, pCurrentDownload.mDownloadedAmount, newDownloadListener);
                  synchronized (mCacheSync)
                  {
                     if (new File(pCurrentDownload.mLocalFilePath).exists())
                        outStream.close(); 
                  }
               }
               else
                  sendErrorBroadcast("Could not save the network stream to local storage", "Streaming FTP Download");
            }
            else 
            {
               if (outFile != null)
               {
                  // The listener adds from zero on a fresh download, so the amount is cleared
                  // first.
                  pCurrentDownload.mDownloadedAmount = 0;
                  client.download(ftpFile, outFile, newDownloadListener);
               }
               else
                  sendErrorBroadcast("Could not save the network stream to local storage", "Streaming FTP Download");
            }
         }
         
         // disconnect(true) sends QUIT before closing the connection.
         if (client.isConnected())
            client.disconnect(true);
         Log.i("NAP", "Finished Streaming Download: " + ftpAddress);
         pLocalIsPreloadDownload = pCurrentDownload.isPreloading();
         // Completion depends on the listener's completed() callback, not on download returning
         // without an exception.
         if (pCurrentDownload.mDownloadComplete) // Download Completed
            processDownloadComplete(pCurrentDownload, pLocalIsPreloadDownload);
      }
      catch (InterruptedIOException ex)
      {
      }
      catch(ClosedByInterruptException ex)
      {
      }
      catch(FTPAbortedException ex)
      {
         // Expected when the listener aborted the transfer for a new song or an abort request; the
         // entry stays incomplete.
         Log.i("NAP", "Aborted Streaming Download.");
      }
      catch (FTPException ex)
      {
         // Login failures are recognised only from the text of the server's message.
         if (ex.getMessage() != null && (ex.getMessage().contains("Login authentication failed") ||
            ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("login") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("log in")
            || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("no entry found")))
         {
            // One retry with the default FTP login; the wake lock is released first because the
            // nested call acquires its own.
            if (mDefaultFTPLogin != null && !mRetryWithDefaultLogin)
            {
               mRetryWithDefaultLogin = true;
               // Release the lock before retrying with the default login
               if (wakeLock != null && wakeLock.isHeld())
                  wakeLock.release();
               
               doFTPDownload(pCurrentDownload);
            }
            else
            {
               if (!pLocalIsPreloadDownload)
               {
                  // Both branches set waiting and send a type 1 login request; they differ only in
                  // whether mRetryWithDefaultLogin stays set or is cleared.
                  if (mRetryWithDefaultLogin)
                  {
                     mRetryWithDefaultLogin = true;
                     mWaitingForLogin = true;
                     sendLoginBroadcast((short)1);
                     tempHandle = null;
                     synchronized(mCacheSync)
                     {
                        if (mCurrentStreamingSong != null)
                           tempHandle = mCurrentStreamingSong;
                     }
                     if (tempHandle != null)
                        tempHandle.onWaitingForLogin();
                     Log.i("NAP", "Streaming FTP Waiting for Login Details.");
                  }
                  else
                  {
                     mRetryWithDefaultLogin = false;
                     mWaitingForLogin = true;
                     sendLoginBroadcast((short)1);
                     tempHandle = null;
                     synchronized(mCacheSync)
                     {
                        if (mCurrentStreamingSong != null)
                           tempHandle = mCurrentStreamingSong;
                     }
                     if (tempHandle != null)
                        tempHandle.onWaitingForLogin();
                     Log.i("NAP", "Streaming FTP Waiting for Login Details.");
                  }
               }
            }
         }
         else if (!pLocalIsPreloadDownload)
         {    
            stopCurrentDownloadRaiseError();
            
            // A 550 on the size request is checked against a directory listing to tell a missing
            // file from a directory or link of that name.
            if (ex.getCode() == 550 && "Could not get file size.".equalsIgnoreCase(ex.getMessage()))
            {
               // Get file listing
               boolean isDirectory = false;
               try
               {
                  FTPFile[] arrFiles = client.list();
                  if (arrFiles != null)
                  {
                     for (int i = 0; i < arrFiles.length; i++)
                     {
                        if (ftpFile.equalsIgnoreCase(arrFiles[i].getName()))
                        {
                           if (arrFiles[i].getType() == FTPFile.TYPE_DIRECTORY || arrFiles[i].getType() == FTPFile.TYPE_LINK)
                           {
                              isDirectory = true;
                              break;
                           }
                        }
                     }
                  }
               }
               catch (Exception ex2) { }
               
               // If not an expected directory, maybe the file doesn't exist
               if (!isDirectory)
               {
                  Log.i("NAP", "Streaming Download Error: File not found on FTP server.");
                  sendErrorBroadcast("Streaming file not found on FTP server.", "");
               }
               else
               {
                  Log.i("NAP", "Streaming Download Error: Streaming file is actually a directory."); 
                  sendErrorBroadcast("Streaming Download Error: Streaming file is actually a directory.", "");
               }
               return;
            }
            
            // Look for file address name, this is a sign of streaming timeout
            String msg = "Streaming FTP Error: " + ex.getMessage();
            // Broken pipes and closed connections are reported as timeouts; the message about
            // checking file existence is reported as a missing file.
            if (ex.getMessage() != null)
            {
               if (ex.getMessage().contains("timedout") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("broken pipe") || 
                  ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("ftpconnection closed"))
                  msg = "Streaming timed out accessing a file.";
               else if (ex.getMessage().contains("Can't check for file existence"))
                  msg = "Streaming file not found on FTP Server.";
            }
            
            Log.i("NAP", "Streaming FTP Error: " + ex.getMessage());
            sendErrorBroadcast(msg, "");
         }
      }
      catch (Exception ex) 
      { 
         if (!pLocalIsPreloadDownload)
         {
            stopCurrentDownloadRaiseError();
            Log.i("NAP", "Streaming FTP Error: " + ex.getMessage());
            sendErrorBroadcast(ex.getMessage(), "Streaming FTP Download");
         }
      }
      finally 
      { 
         try
         {
            if (client != null && client.isConnected())
               client.disconnect(true);
         }
         catch (Exception ex2) { }
         
         if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
      }
   }
   
   /**
    * Downloads an HTTP(S) URL into the entry's local file. pAllowResume allows a partial file to
    * be continued, pResumeDownload makes this call send a Range request, and pFileSize is the
    * total size that request uses. It calls itself to resume, to restart from zero (false, false,
    * 0), to retry a 401 with the default login and to retry after a read timeout.
    */
   private void doHTTPDownload(CachedSong pCurrentDownload, boolean pAllowResume, boolean pResumeDownload, long pFileSize)
   {
      InputStream inStream = null;
      FileOutputStream outStream = null;
      HttpURLConnection httpConnection = null;
      boolean pLocalIsPreloadDownload = pCurrentDownload.isPreloading();
      PowerManager.WakeLock wakeLock = null;
      
      try
      {
         // Without internet the current song is dropped so run goes idle.
         if (!isInternetAvailable("HTTP Streaming"))
         {
            CurrentSong tempHandle = null;
            synchronized (mCacheSync)
            { 
               mCurrentSong = null;
               mChangeCurrentSong = false;
               pCurrentDownload.setPreloading(false);
               if (!pLocalIsPreloadDownload)
               {
                  if (mCurrentStreamingSong != null)
                     tempHandle = mCurrentStreamingSong;
                  sendErrorBroadcast("No Internet Connection is Available. Mobile Data Use may be Disabled.", "");
               }
            }
            
            if (tempHandle != null)
               tempHandle.onStreamingError();   
            return;
         }
         
         PowerManager pm = DeviceInfo.getPowerManager(mAppContext);
         if (pm != null)
         {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Streaming Download Lock");
            wakeLock.acquire();
         }
         
         // When RemoteNetworkUtils reports that internet traffic is being redirected, no
         // connection is made.
         if (RemoteNetworkUtils.httpIsInternetRedirected())
         {
            if (!pLocalIsPreloadDownload)
            {
               sendErrorBroadcast("The current song's Web Address was unexpectedly redirected to a different domain; does your Wifi network require you to sign in first before using it?", "Streaming HTTP Download");
               stopCurrentDownloadRaiseError();
            }
            return;
         }
         
         URL httpAddress;
         try
         {
            // Login details are removed and spaces replaced before the URL is built; credentials
            // travel in an Authorization header instead.
            httpAddress = new URL(RemoteNetworkUtils.httpReplaceSpaces(RemoteNetworkUtils.removeLoginDetails(pCurrentDownload.mNetworkAddress)));
         }
         catch (MalformedURLException ex)
         {
            if (!pLocalIsPreloadDownload)
            {
               sendErrorBroadcast("Invalid HTTP Address: " + RemoteNetworkUtils.removeLoginDetails(pCurrentDownload.mNetworkAddress), "Streaming HTTP Download");
               stopCurrentDownloadRaiseError();
            }
            return;
         }
         
         httpConnection = (HttpURLConnection)httpAddress.openConnection();
         // Asking for identity encoding keeps the received bytes equal to the file bytes, so
         // Content-Length and byte offsets match the local file.
         httpConnection.setRequestProperty("Accept-Encoding", "identity");
         httpConnection.setUseCaches(false);
         // A 5-second connect timeout and a 7-second read timeout; a read timeout raises
         // InterruptedIOException, which the retry branch below handles.
         httpConnection.setConnectTimeout(5000);
         httpConnection.setReadTimeout(7000);
         httpConnection.setInstanceFollowRedirects(true);
         // Retrieve remaining data if resuming
         if (pAllowResume && pResumeDownload && pFileSize > 0)
             httpConnection.setRequestProperty("Range", "bytes=" + pCurrentDownload.mDownloadedAmount + "-" + pFileSize);
         
         NtlmPasswordAuthentication loginDetails;
         if (mRetryWithDefaultLogin)
            loginDetails = mDefaultHTTPLogin;
         else
            loginDetails = RemoteNetworkUtils.readLoginDetails(mDefaultHTTPLogin, pCurrentDownload.mNetworkAddress);
         // Basic authentication: username and password joined by a colon and Base64-encoded with
         // NO_WRAP, so no line break ends up in the header.
         if (loginDetails != null)
            httpConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(new StringBuilder(String.valueOf(loginDetails.getUsername())).append(":").append(loginDetails.getPassword()).
                  toString().getBytes(), Base64.NO_WRAP));
         
         // Keep-alive is disabled on API levels below 8
         if (Integer.parseInt(Build.VERSION.SDK) < 8)
            System.setProperty("http.keepAlive", "false");    
         // HttpURLConnection's getInputStream throws for status 400 and above, so those responses
         // usually reach the generic catch, where the status is read again.
         inStream = new BufferedInputStream(httpConnection.getInputStream());
         
         // Valid response codes for playing stream
         if (httpConnection.getResponseCode() >= 300 || httpConnection.getResponseCode() < 200)
         {
            // A 416 or 501 answer to a Range request means the partial file cannot be continued,
            // so the download restarts from zero with resume disabled.
            if (pAllowResume && pResumeDownload && (httpConnection.getResponseCode() == 416 || httpConnection.getResponseCode() == 501))
            {
               // Try restarting the download and blank file from beginning of file transfer.
               // The local cached version is different than the remote version and may be
               // corrupt
               httpConnection.disconnect();
               doHTTPDownload(pCurrentDownload, false, false, 0);
               return;
            }
            else if (httpConnection.getResponseCode() == 301 || httpConnection.getResponseCode() == 302)
            { 
               // HttpURLConnection does not follow redirects that switch between http and https,
               // so such a redirect arrives here as 301 or 302.
               if (!pLocalIsPreloadDownload)
               {
                  sendErrorBroadcast("The current song's Web Address was unexpectedly redirected; has this file moved or is it missing? Or does your Wifi network require you to sign on first before using it?\nWeb Address: " 
                     + RemoteNetworkUtils.removeLoginDetails(pCurrentDownload.mNetworkAddress), "Streaming HTTP Download");
               }
            }
            else if (httpConnection.getResponseCode() == 401)
            {
               // One retry with the default HTTP login, the same as the 401 handling in the catch
               // block below.
               if (mDefaultHTTPLogin != null && !mRetryWithDefaultLogin)
               {
                  mRetryWithDefaultLogin = true;
                  // Release the lock before retrying with the default login
                  if (wakeLock != null && wakeLock.isHeld())
                     wakeLock.release();
               
                  httpConnection.disconnect();
                  doHTTPDownload(pCurrentDownload, pAllowResume, pResumeDownload, pFileSize);
                  return;
               }
               else
               {
                  if (!pLocalIsPreloadDownload)
                  {
                     // Only a non-preload download asks the user, and only once the default login
                     // has been tried or none exists.
                     if (mRetryWithDefaultLogin || mDefaultHTTPLogin == null)
                     {
                        mRetryWithDefaultLogin = true;
                        mWaitingForLogin = true;
                        sendLoginBroadcast((short)2);
                        CurrentSong tempHandle = null;
                        synchronized(mCacheSync)
                        {
                           if (mCurrentStreamingSong != null)
                              tempHandle = mCurrentStreamingSong;
                        }
                        if (tempHandle != null)
                           tempHandle.onWaitingForLogin();
                        Log.i("NAP", "Streaming HTTP Waiting for Login Details.");
                     }
                  }
               }
               return;
            }
            else if (!pLocalIsPreloadDownload)
            {
               sendErrorBroadcast("The current song's Web Server returned a bad status code - " + httpConnection.getResponseCode() 
                  + " - " + httpConnection.getResponseMessage() + ".\nWeb Address: " + RemoteNetworkUtils.removeLoginDetails(pCurrentDownload.mNetworkAddress), "Streaming HTTP Download");
            }
            
            // Every other non-success status ends a normal download with an error callback.
            if (!pLocalIsPreloadDownload)
               stopCurrentDownloadRaiseError();
            
            return;
         }
         
         boolean serverSupportsResume = false;
         // A server advertising Accept-Ranges: bytes allows later resumes even when this request
         // was not a resume.
         String headerAcceptRange = httpConnection.getHeaderField("Accept-Ranges");
         if (headerAcceptRange != null && headerAcceptRange.trim().equalsIgnoreCase("bytes"))
            serverSupportsResume = true;
         
         long fileSize;
         if (pAllowResume && pResumeDownload && pFileSize > 0)
            fileSize = pFileSize;
         else
         {
            // getContentLength returns -1 when the length is unknown or too large for an int, and
            // resume is then turned off.
            fileSize = httpConnection.getContentLength();
            if (fileSize < 0)
               serverSupportsResume = false;
         }
         
         // The local file already holds the whole remote file
         if (fileSize == pCurrentDownload.mDownloadedAmount)
         {
            // The local file already holds the whole file, e.g. 4,200,000 saved against a
            // Content-Length of 4,200,000, so it is finished without reading.
            processDownloadComplete(pCurrentDownload, pLocalIsPreloadDownload);
            return;
         }
         
         // Check type of download
         if (!pResumeDownload && pCurrentDownload.mDownloadedAmount == 0 && !pCurrentDownload.mDownloadComplete)
         {
            // Only for a fresh download: when the address does not look like a song file, the
            // response's Content-Type sets the local extension.
            if (!SongLoader.isSong(RemoteNetworkUtils.httpRemoveQueryString(RemoteNetworkUtils.removeDetails(pCurrentDownload.mNetworkAddress))))
            {
               String contentType = httpConnection.getHeaderField("Content-Type");
               int statusCode = httpConnection.getResponseCode();
               
               // Derive the local file extension from the MIME type
               if (contentType != null && statusCode >= 200 && statusCode < 300)
               {
                  // Lower-cased with spaces removed, and each test needs an exact match, so a
                  // value with parameters such as "audio/ogg;codecs=vorbis" matches nothing and
                  // falls through to .mp3.
                  contentType = contentType.toLowerCase(NAPPreferences.LOCALE).replace(" ", "");
                  
                  Log.i("NAP", "Streaming HTTP Song has no extension or is not valid so using content type: " + contentType);
                  String newLocalFileName = pCurrentDownload.mLocalFilePath;
                  // An extension taken from the address is removed before the new one is added;
                  // for example, "track.php" served as audio/ogg becomes "track.ogg".
                  if (FileUtils.hasFileExtension(RemoteNetworkUtils.httpRemoveQueryString(RemoteNetworkUtils.removeDetails(pCurrentDownload.mNetworkAddress))))
                     newLocalFileName = newLocalFileName.replace("." + FileUtils.getFileExtension(newLocalFileName), "");
                  if (newLocalFileName.endsWith("."))
                     newLocalFileName = newLocalFileName.substring(0, newLocalFileName.length() - 1);
                  if (contentType.equalsIgnoreCase("audio/*"))
                     newLocalFileName += ".mp3";
                  else if (contentType.equalsIgnoreCase("audio/vorbis") || contentType.equalsIgnoreCase("audio/ogg") ||
                     contentType.equalsIgnoreCase("audio/x-ogg") || contentType.equalsIgnoreCase("audio/x-vorbis"))
                     newLocalFileName += ".ogg";
                  else if (contentType.equalsIgnoreCase("audio/vnd.wave") || contentType.equalsIgnoreCase("audio/wav") ||
                     contentType.equalsIgnoreCase("audio/wave") || contentType.equalsIgnoreCase("audio/x-wav"))
                     newLocalFileName += ".wav";
                  else if (contentType.equalsIgnoreCase("audio/mpeg3") || contentType.equalsIgnoreCase("audio/x-mpeg-3") ||
                     contentType.equalsIgnoreCase("audio/mpeg") || contentType.equalsIgnoreCase("audio/mp3"))
                     newLocalFileName += ".mp3";
                  else if (contentType.equalsIgnoreCase("audio/mid") || contentType.equalsIgnoreCase("audio/x-mid") ||
                     contentType.equalsIgnoreCase("audio/midi") || contentType.equalsIgnoreCase("audio/x-midi"))
                     newLocalFileName += ".mid";
                  else if (contentType.equalsIgnoreCase("audio/m4a") || contentType.equalsIgnoreCase("audio/x-m4a"))
                     newLocalFileName += ".m4a";
                  else if (contentType.equalsIgnoreCase("audio/mp4") || contentType.equalsIgnoreCase("audio/x-mp4"))
                     newLocalFileName += ".m4a";
                  else if (contentType.equalsIgnoreCase("audio/rtttl") || contentType.equalsIgnoreCase("audio/x-rtttl"))
                     newLocalFileName += ".rtttl";
                  else if (contentType.equalsIgnoreCase("audio/rtx") || contentType.equalsIgnoreCase("audio/x-rtx"))
                     newLocalFileName += ".rtx";
                  else if (contentType.equalsIgnoreCase("audio/xmf") || contentType.equalsIgnoreCase("audio/x-xmf"))
                     newLocalFileName += ".xmf";
                  else if (contentType.equalsIgnoreCase("audio/mxmf") || contentType.equalsIgnoreCase("audio/x-mxmf"))
                     newLocalFileName += ".mxmf";
                  else if (contentType.equalsIgnoreCase("audio/ota") || contentType.equalsIgnoreCase("audio/x-ota"))
                     newLocalFileName += ".ota";
                  else if (contentType.equalsIgnoreCase("audio/imy") || contentType.equalsIgnoreCase("audio/x-imy"))
                     newLocalFileName += ".imy";
                  else if (contentType.equalsIgnoreCase("audio/3gp") || contentType.equalsIgnoreCase("audio/x-3gp") ||
                     contentType.equalsIgnoreCase("audio/3gpp") || contentType.equalsIgnoreCase("audio/x-3gpp"))
                     newLocalFileName += ".3gp";
                  else if (contentType.equalsIgnoreCase("audio/flac") || contentType.equalsIgnoreCase("audio/x-flac"))
                     newLocalFileName += ".flac";
                  else if (contentType.equalsIgnoreCase("audio/aac") || contentType.equalsIgnoreCase("audio/x-aac"))
                     newLocalFileName += ".aac";
                  else if (contentType.equalsIgnoreCase("audio/wma") || contentType.equalsIgnoreCase("audio/x-wma") || 
                     contentType.equalsIgnoreCase("audio/x-ms-wma"))
                     newLocalFileName += ".wma";
                  else
                     newLocalFileName += ".mp3";   
                  
                  // The new path is stored under mCacheSync so lookups return the renamed file.
                  synchronized (mCacheSync)
                  {
                     pCurrentDownload.mLocalFilePath = newLocalFileName;
                  }
               }
            }
         }
         
         // If we have previously determined that the server accepts
         // resuming download or is resuming download from server
         if (pAllowResume && (serverSupportsResume || pResumeDownload))
         {
            // Resume requested: the server must confirm the range it is sending before data is
            // appended.
            if (pResumeDownload)
            {
               // Verify the server resumed at the expected byte offset
               String headerContentRange = httpConnection.getHeaderField("Content-Range");
               if (headerContentRange != null && headerContentRange.contains("bytes"))
               {
                  boolean successResume = false;
                  // The Content-Range header is parsed into start, end and total length.
                  Pattern bytesPattern = Pattern.compile("([0-9]*) *?\\- *?([0-9]*) *?\\/ *?([0-9]*)", Pattern.CASE_INSENSITIVE);
                  Matcher bytesMatches = bytesPattern.matcher(headerContentRange);
                  if (bytesMatches.find())
                  {
                     String strRangeStart = bytesMatches.group(1);
                     String strRangeEnd = bytesMatches.group(2);
                     String strFileLength = bytesMatches.group(3);
                     
                     Long rangeStart = Long.parseLong(strRangeStart);
                     Long rangeEnd = Long.parseLong(strRangeEnd);
                     Long fileLength = Long.parseLong(strFileLength);
                     // For "bytes 2000000-4999999/5000000" with 2,000,000 saved, the start matches
                     // and end + 1 equals the length, so appending is safe; any mismatch restarts
                     // from zero.
                     if (rangeStart == pCurrentDownload.mDownloadedAmount && 
                        rangeEnd+1 == fileLength)
                        successResume = true;
                  }
                  // We have confirmation server supports resume
                  if (successResume)
                  {
                     pCurrentDownload.mDownloadComplete = false;
                     outStream = new FileOutputStream(pCurrentDownload.mLocalFilePath, true);              
                  }
                  else // Restart download if header is incorrect
                  {
                     // Try restarting the download and blank file from beginning of file transfer.
                     // The local cached version is different than the remote version and may be
                     // corrupt
                     httpConnection.disconnect();
                     doHTTPDownload(pCurrentDownload, false, false, 0);
                     return;
                  }
               }
               else
               {
                  // Try restarting the download and blank file from beginning of file transfer.
                  // The local cached version is different than the remote version and may be
                  // corrupt
                  httpConnection.disconnect();
                  doHTTPDownload(pCurrentDownload, false, false, 0);
                  return;
               }
            }
            else
            {
               // The server supports resume but this call did not resume: a partial local file
               // leads to a second connection that asks for the rest.
               if (pCurrentDownload.mDownloadedAmount != 0)
               {
                  // If the local file doesn't exist then the file size is incorrect
                  File tempFile = new File(pCurrentDownload.mLocalFilePath);
                  // A missing or empty local file means the saved amount is wrong, so writing
                  // restarts from zero.
                  if (!tempFile.exists() || tempFile.length() == 0)
                  {
                     pCurrentDownload.mDownloadedAmount = 0;
                     pCurrentDownload.mDownloadComplete = false;
                     outStream = new FileOutputStream(pCurrentDownload.mLocalFilePath, false);    
                  }
                  else
                  {
                     if (pCurrentDownload.mDownloadedAmount < fileSize)
                     {
                        // For example, 1,000,000 saved of 4,000,000 reconnects with (true, true,
                        // 4,000,000) so the new request asks for bytes 1,000,000 onward.
                        httpConnection.disconnect();
                        pCurrentDownload.mDownloadComplete = false;
                        doHTTPDownload(pCurrentDownload, true, true, fileSize);
                        return;
                     }
                     else
                     {
                        pCurrentDownload.mDownloadedAmount = 0;
                        pCurrentDownload.mDownloadComplete = false;
                        outStream = new FileOutputStream(pCurrentDownload.mLocalFilePath, false);    
                     }
                  }
               }
               else
               {
                  pCurrentDownload.mDownloadedAmount = 0;
                  pCurrentDownload.mDownloadComplete = false;
                  outStream = new FileOutputStream(pCurrentDownload.mLocalFilePath, false);    
               }
            }
         }
         else // Is a new download from server start
         {
            // Without resume the file is truncated and the count restarts at zero.
            pCurrentDownload.mDownloadedAmount = 0;
            pCurrentDownload.mDownloadComplete = false;
            outStream = new FileOutputStream(pCurrentDownload.mLocalFilePath, false);   
         }
         
         if (inStream != null && outStream != null)
         {         
            int bytesRead = 0;
            
            long totalBytes = 0;
            long lastFileInfoUpdate = 0;
            byte[] arrData = new byte[BUFFER_SIZE];     
            
            CurrentSong tempHandle = null;
            
            Log.i("NAP", "Started Streaming Download: " + httpAddress.getFile());

            // Same stop conditions as the LAN loop, checked before every read.
            while (bytesRead != -1 && mKeepRunning && !mChangeCurrentSong && !mAbortDownload)
            {
               bytesRead = inStream.read(arrData, 0, BUFFER_SIZE);
               totalBytes += (long)bytesRead;
               if (bytesRead > 0 && bytesRead <= arrData.length)
               {
                  pCurrentDownload.mDownloadedAmount += (long)bytesRead;
                  outStream.write(arrData, 0, bytesRead);
                  outStream.flush();
               }
   
               if (totalBytes - lastFileInfoUpdate >= UPDATE_FILE_INFO_EVERY_HTTP) // update UI about every 0.5MB
               {
                  lastFileInfoUpdate = totalBytes;
                  tempHandle = null;
                  synchronized (mCacheSync)
                  {
                     // Update UI if downloading current song and not preloading
                     if (mCurrentStreamingSong != null && !pLocalIsPreloadDownload)
                     {
                        tempHandle = mCurrentStreamingSong;
                     }
                  }
                  
                  if (tempHandle != null)
                     tempHandle.onUpdateSongProgress();
               }
            }
            
            Log.i("NAP", "Finished Streaming Download: " + httpAddress.getFile());
         
            // The connection is closed before the output stream, which is closed under mCacheSync
            // only while the file still exists.
            httpConnection.disconnect();
                
            synchronized (mCacheSync)
            {
               if (new File(pCurrentDownload.mLocalFilePath).exists())
                  outStream.close(); 
            }
            
            // Read again so a preload promoted during the transfer is handled as a normal
            // download.
            pLocalIsPreloadDownload = pCurrentDownload.isPreloading();
         
            if (bytesRead == -1) // Download Completed
            {
               // Fewer than 1000 bytes is treated as a bad file and the saved amount is reset; the
               // small file is read back as text to check whether it is a rejection page.
               if (pCurrentDownload.mDownloadedAmount < 1000) // File is too small to be a valid file
               {
                  pCurrentDownload.mDownloadedAmount = 0;
                  pCurrentDownload.mDownloadComplete = false;
                  if (!pLocalIsPreloadDownload)
                  {
                     stopCurrentDownloadRaiseError();
                     
                     boolean rejectedRequest = false;
                     // The file is read line by line with the line breaks dropped, so the
                     // rejection pattern can match across lines.
                     BufferedReader bufferedReader = new BufferedReader(new FileReader(pCurrentDownload.mLocalFilePath));
                     try
                     {
                        StringBuilder stringBuilder = new StringBuilder();
                        String strLine = bufferedReader.readLine();
                        while(strLine != null)
                        {
                           stringBuilder.append(strLine);
                           strLine = bufferedReader.readLine();
                        }
                        
                        String fileContent = stringBuilder.toString();
                            
                        // Check whether the server returned a rejection page
                        Pattern rejectedPattern = Pattern.compile("requested.*?url.*?rejected.*?administrator.*?support", Pattern.CASE_INSENSITIVE);
                        Matcher rejectedMatches = rejectedPattern.matcher(fileContent);
                        rejectedRequest = rejectedMatches.find();
                     }
                     catch (Exception ex)
                     {
                        Log.e("NAP", ex.getMessage() + " Source: Streaming HTTP - Bad File Size Read Local File");
                     }
                     finally
                     {
                        bufferedReader.close();
                     }
                     // The rejection message is shown when the page matches the pattern; otherwise
                     // the generic too-small message.
                     if (rejectedRequest)
                        sendErrorBroadcast("The file's web server rejected the request for this URL. This can happen when the server doesn't allow hot links to files. Or when your current IP Address has been banned, which can occur when too many login attempts have failed.", "Streaming HTTP Download");
                     else
                        sendErrorBroadcast("The file's web server returned a file that was too small to be valid.", "Streaming HTTP Download");
                  }
               }
               else
               {
                  processDownloadComplete(pCurrentDownload, pLocalIsPreloadDownload);
               }
            }
         }
         else
         {
            Log.i("NAP", "Streaming Download could not save local stream or access network stream.");
            if (!pLocalIsPreloadDownload)
            {
               if (outStream != null)
                  sendErrorBroadcast("Could not save the network stream to local storage.", "Streaming HTTP Download");
               else
                  sendErrorBroadcast("Could not access the network stream.", "Streaming HTTP Download");
            }
         }
      }
      catch (InterruptedIOException ex)
      {
         // Retry the download if it is still the current one and not finished
         if (mKeepRunning && !mChangeCurrentSong && !mAbortDownload && !pCurrentDownload.mDownloadComplete)
         {
            // A read timeout while the song is still wanted reconnects with the same arguments;
            // progress is reported first so the UI reflects the bytes already saved.
            if (wakeLock != null && wakeLock.isHeld())
               wakeLock.release();
            
            CurrentSong tempHandle = null;
            synchronized (mCacheSync)
            {
               // Update UI if downloading current song and not preloading
               if (mCurrentStreamingSong != null && !pLocalIsPreloadDownload)
               {
                  tempHandle = mCurrentStreamingSong;
               }
            }
            
            if (tempHandle != null)
               tempHandle.onUpdateSongProgress();
            
            doHTTPDownload(pCurrentDownload, pAllowResume, pResumeDownload, pFileSize);
         }
      }
      catch(ClosedByInterruptException ex)
      {
      }
      catch (Exception ex) 
      {
         if (!pLocalIsPreloadDownload)
         {    
            Log.i("NAP", "Streaming HTTP Error: " + ex.getMessage()); 
            
            // When a response arrived, its status decides the message: 401 follows the login path,
            // 2xx shows the exception text, and anything else shows the status and address.
            if (httpConnection != null)
            {
               try
               {  
                  // Mirrors the 401 handling in the main path, since getInputStream usually throws
                  // for a 401 before that check can run.
                  if (httpConnection.getResponseCode() == 401)
                  {
                     if (mDefaultHTTPLogin != null && !mRetryWithDefaultLogin)
                     {
                        mRetryWithDefaultLogin = true;
                        // Release the lock before retrying with the default login
                        if (wakeLock != null && wakeLock.isHeld())
                           wakeLock.release();
                     
                        httpConnection.disconnect();
                        doHTTPDownload(pCurrentDownload, pAllowResume, pResumeDownload, pFileSize);
                     }
                     else if (mRetryWithDefaultLogin || mDefaultHTTPLogin == null)
                     {
                        mRetryWithDefaultLogin = true;
                        mWaitingForLogin = true;
                        sendLoginBroadcast((short)2);
                        CurrentSong tempHandle = null;
                        synchronized(mCacheSync)
                        {
                           if (mCurrentStreamingSong != null)
                              tempHandle = mCurrentStreamingSong;
                        }
                        if (tempHandle != null)
                           tempHandle.onWaitingForLogin();
                        Log.i("NAP", "Streaming HTTP Waiting for Login Details.");
                     }
                  }
                  else if (httpConnection.getResponseCode() < 300 && httpConnection.getResponseCode() >= 200)
                  {
                     stopCurrentDownloadRaiseError();
                     sendErrorBroadcast(ex.getMessage(), "Streaming HTTP Download");
                  }
                  else
                  {
                     stopCurrentDownloadRaiseError();
                     sendErrorBroadcast("The file's web server returned a bad status code - " + httpConnection.getResponseCode() 
                        + " - " + httpConnection.getResponseMessage() + ".\nWeb Address: " + RemoteNetworkUtils.removeLoginDetails(pCurrentDownload.mNetworkAddress), "Streaming HTTP Download");
                  }
               }
               catch (Exception ex2)
               {
                  // getResponseCode failed too, so the server probably closed the connection; a
                  // reset by the peer gets its own message.
                  stopCurrentDownloadRaiseError();
                  // The server stopped sending data before the connection closed
                  if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("connection reset by peer"))
                     sendErrorBroadcast("The web server prematurely closed the connection before the file request was complete.", "Streaming HTTP Download");
                  else
                     sendErrorBroadcast(ex.getMessage(), "Streaming HTTP Download");
               }
            }
            else
            {
               stopCurrentDownloadRaiseError();
               sendErrorBroadcast(ex.getMessage(), "Streaming HTTP Download");
            }
         }
      }
      finally 
      { 
         // Runs after any nested retry has returned, so the wake lock is released only if this
         // call still holds it.
         if (httpConnection != null)
            httpConnection.disconnect();
         
         if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
      }
   }
   
   /**
    * Clearing the current song makes run go idle instead of retrying a failing download; the
    * handle is told outside the lock.
    */
   private void stopCurrentDownloadRaiseError()
   {
      CurrentSong tempHandle = null;
      synchronized (mCacheSync)
      {
         if (mCurrentStreamingSong != null)
            tempHandle = mCurrentStreamingSong;
         mCurrentSong = null;
         mChangeCurrentSong = false;
      }
      if (tempHandle != null)
         tempHandle.onStreamingError();
   }
   
   // Called outside of the mCacheSync block
   private void processDownloadComplete(CachedSong pCurrentDownload, boolean pLocalIsPreloadDownload)
      throws IOException, FileNotFoundException
   {
      // Marks the entry complete, lets the player reload if the preference asks for it, copies the
      // file to the permanent save folder when enabled, and sends a media scan. It runs on the
      // download thread without mCacheSync, so a large copy delays the next download.
      pCurrentDownload.mDownloadComplete = true;
      
      CurrentSong currentSong = null;
      // Only a normal download is reported to the player; a completed preload stays silent.
      synchronized (mCacheSync)
      {
         // Update UI if downloading current song and not preloading
         if (mCurrentStreamingSong != null && !pLocalIsPreloadDownload)
            currentSong = mCurrentStreamingSong;
      }
      
      // Reload the current song if the preference is set
      if (currentSong != null && NAPPreferences.getUseReloadOnDownloadComplete(mAppContext))
         currentSong.reloadOnStreamingDownloadComplete(pCurrentDownload.mNetworkAddress, pCurrentDownload.mDownloadedAmount);  
      
      // Stays as the cache path unless permanent saving moves or marks the file.
      String newFileLocation = "";
      
      if (NAPPreferences.getPermanentlySaveFiles(mAppContext))
      {
         Log.i("NAP", "Permanently Saving Streaming File.");
         String saveLocation = NAPPreferences.getStreamingSaveLocation(mAppContext);
         
         // Save this file in another location
         // Don't move cached song files that are a direct
         // link to an existing music file in the music folders
         if (!saveLocation.equalsIgnoreCase("") && !pCurrentDownload.getParentDirectories().equalsIgnoreCase(saveLocation))
         {
            // The copy keeps the file name; the cached original is deleted later by
            // saveCacheFile(true) because of mRemoveFile.
            Log.i("NAP", "Moving Cache File: " + pCurrentDownload.mLocalFilePath);
            // Save this new cache in new folder
            File moveFile = new File(pCurrentDownload.mLocalFilePath);
            File saveFolder = new File(saveLocation);
            saveFolder.mkdirs();
            File newFile = new File(FileUtils.joinPaths(saveLocation, moveFile.getName()));
            newFile.createNewFile();
            FileInputStream streamingFile = new FileInputStream(moveFile);
            FileOutputStream destinationFile = new FileOutputStream(newFile, false);
            
            int copiedBytes = 0;
            byte[] arrBuffer = new byte[BUFFER_SIZE];

            while (copiedBytes != -1)
            {
               copiedBytes = streamingFile.read(arrBuffer);
               if (copiedBytes > 0 && copiedBytes <= arrBuffer.length)
                  destinationFile.write(arrBuffer, 0, copiedBytes);
            }
            streamingFile.close();
            destinationFile.close();
            
            newFileLocation = newFile.getAbsolutePath();
            pCurrentDownload.mRemoveFile = true;
         }
         // The file is already in the permanent save location
         // mark it for saving and inform playlist of new file location
         else
         {
            // Already in the save folder: nothing is copied, and the file is marked so it is kept
            // when the entry leaves the cache.
            newFileLocation = pCurrentDownload.mLocalFilePath;
            pCurrentDownload.mRemoveFileButDontDelete = true;
         }
         Log.i("NAP", "Permanent Streaming File Location: " + newFileLocation);
         // The player service is told the address now maps to the permanent path.
         sendPlaylistLocationUpdateBroadcast(pCurrentDownload.mNetworkAddress, newFileLocation);
      }
      else
      {
         newFileLocation = pCurrentDownload.mLocalFilePath;
      }
      
      // The scan always covers the final location: the permanent copy, or the cache file when
      // permanent saving is off.
      sendScanFileBroadcast(newFileLocation);
   }
   
   private static BroadcastReceiver preloadReceiver = new BroadcastReceiver()
   {
      public void onReceive(Context pContext, Intent pIntent)
      {
         try
         {
            // Acts only when the preload preference is on; the extra carries the next song's
            // address.
            if (NAPPreferences.getStreamingPreloadNextSong(mAppContext) && pIntent != null)
            {                    
               Bundle extra = pIntent.getExtras();
               if (extra != null)
               {    
                  if (extra.containsKey("NAP_RECEIVE_STREAMING_PRELOAD_SONG"))
                  {
                     String nextSong = extra.getString("NAP_RECEIVE_STREAMING_PRELOAD_SONG");
                     // Only SMB, FTP-marked and HTTP(S) addresses can be preloaded; any other
                     // address is ignored.
                     if (nextSong.startsWith("smb://") || nextSong.startsWith("[|ftp|]") || nextSong.toLowerCase(NAPPreferences.LOCALE).startsWith("http://") || nextSong.toLowerCase(NAPPreferences.LOCALE).startsWith("https://"))
                     {
                        boolean ifResult;
                        synchronized(mCacheSync)
                        {
                           // A preload starts only when nothing is current or the current song is
                           // a different, completed one, so it never interrupts an active
                           // download.
                           if (mCurrentSong == null || 
                              (!mCurrentSong.mNetworkAddress.equals(nextSong) && mCurrentSong.mDownloadComplete))
                              ifResult = true;
                           else
                              ifResult = false;
                        }
                        
                        // isDownloadComplete may itself reset and queue an invalid cached copy
                        // before the network check runs.
                        if (ifResult && !isDownloadComplete(nextSong) && isNetworkAvailable("Preload Streaming"))   // Start new download
                        {
                           if (SongLoader.isHTTPSong(nextSong))
                              Log.i("NAP", "Skipping Preload of HTTP song - not Pro Version.");
                           else
                           {
                              // Requested with the preload flag, so the new entry becomes current
                              // but sends no UI progress until a play request promotes it.
                              getStreamingFile(nextSong, true);
                              Log.i("NAP", "Preload Next Song: " + RemoteNetworkUtils.ftpRemoveDelimiter(RemoteNetworkUtils.removeDetails(nextSong)));
                           }
                        }
                     }
                  }
               }
            }  
         }
         catch (Exception ex) { }
      }
   };
   
   /**
    * Starts the player service with an explicit intent rather than a broadcast, carrying the old
    * network address and the new file path.
    */
   private static void sendPlaylistLocationUpdateBroadcast(String pCurrentFile, String pNewFile)
   {
      mLockHandler.lock();
      try
      {
         if (mAppContext != null)
         {
            Intent updateIntent = new Intent(mAppContext, PlayerManager.class);
            updateIntent.setAction("UPDATE_PLAYLIST_FILE_LOCATION");
            updateIntent.putExtra("UPDATE_PLAYLIST_FILE_LOCATION", pCurrentFile);
            updateIntent.putExtra("NEW_PLAYLIST_ADDRESS", pNewFile);
            mAppContext.startService(updateIntent);
         }
      }
      catch (Exception ex) { }
      finally
      {
         mLockHandler.unlock();
      }
   }
   
   /**
    * Broadcasts a file path for media scanning; with no context nothing is sent.
    */
   private static void sendScanFileBroadcast(String pFile)
   {
      mLockHandler.lock();
      try
      {
         if (mAppContext != null)
         {
            Intent errorIntent = new Intent();
            errorIntent.setAction("NAP_RECEIVE_SCAN_FILE");
            errorIntent.putExtra("NAP_RECEIVE_SCAN_FILE", pFile);
            mAppContext.sendBroadcast(errorIntent);
         }
      }
      catch (Exception ex) { }
      finally
      {
         mLockHandler.unlock();
      }
   }
   
   /**
    * The login type short (0 LAN, 1 FTP, 2 HTTP) matches the values loginReceiver reads back, and
    * the extra boolean marks the request as coming from streaming.
    */
   private static void sendLoginBroadcast(short pLoginType)
   {
      mLockHandler.lock();
      try
      {
         if (mAppContext != null)
         {
            Intent errorIntent = new Intent();
            errorIntent.setAction("NAP_RECEIVE_LOGIN_REQUIRED");
            errorIntent.putExtra("NAP_RECEIVE_LOGIN_REQUIRED", "The Login Details for Network Streaming are Incorrect.");
            errorIntent.putExtra("RECEIVE_LOGIN_TYPE", pLoginType);
            // Indicate this message is for the streaming engine
            errorIntent.putExtra("RECEIVE_LOGIN_STREAMING", true);
            mAppContext.sendBroadcast(errorIntent);
         }
      }
      catch (Exception ex) { }
      finally
      {
         mLockHandler.unlock();
      }
   }
   
   /**
    * Error text and source travel as extras; with no context the error is dropped without notice.
    */
   private static void sendErrorBroadcast(String pMessage, String pSource)
   {
      mLockHandler.lock();
      try
      {
         if (mAppContext != null)
         {
            Intent errorIntent = new Intent();
            errorIntent.setAction("NAP_RECEIVE_ERROR_MESSAGE");
            errorIntent.putExtra("NAP_RECEIVE_ERROR_MESSAGE", pMessage);
            errorIntent.putExtra("RECEIVE_ERROR_SOURCE", pSource);
            mAppContext.sendBroadcast(errorIntent);
         }
      }
      catch (Exception ex) { }
      finally
      {
         mLockHandler.unlock();
      }
   }
   
   /**
    * Asks for the next song to preload; this action string differs from the one preloadReceiver is
    * registered for.
    */
   private static void sendPreloadBroadcast()
   {
      mLockHandler.lock();
      try
      {
         if (mAppContext != null)
         {
            Intent preloadIntent = new Intent();
            preloadIntent.setAction("INTENT_FILTER_REQUEST_STREAMING_PRELOAD_SONG");
            mAppContext.sendBroadcast(preloadIntent);
         }
      }
      catch (Exception ex) { }
      finally
      {
         mLockHandler.unlock();
      }
   }
   
   public void run()
   {
      // Each pass picks up the current song, downloads it to completion or until a flag stops it,
      // then sleeps 30 s when idle, 500 ms when waiting for a login, or loops at once when the
      // song is still incomplete.
      while (mKeepRunning)
      {  
         try
         {
            // Check for downloads
            CachedSong download = null;
            boolean ifResult = false;
            
            synchronized (mCacheSync)
            {
               if (!mWaitingForLogin)
               {
                  // The flags are cleared only when a download is about to start, so the request
                  // that chose this song does not stop its own transfer.
                  if (mCurrentSong != null && !mCurrentSong.mDownloadComplete)
                  {
                     download = mCurrentSong;
                     mChangeCurrentSong = false;
                     mAbortDownload = false;
                  } 
               }
            }
            if (download != null)
            {
               // Reset on each new item
               mRetryWithDefaultLogin = false;
               
               String networkAddress = download.mNetworkAddress.toLowerCase(NAPPreferences.LOCALE);
               if (networkAddress.startsWith("smb://"))
                  doLANDownload(download);
               else if (networkAddress.startsWith("http://") || networkAddress.startsWith("https://"))
                  doHTTPDownload(download, true, false, 0);
               else
                  doFTPDownload(download);
            }
               
            synchronized (mCacheSync)
            {
               // Sleep unless a download is still pending
               if (mCurrentSong == null || mCurrentSong.mDownloadComplete)
                  ifResult = false;
               else
                  ifResult = true;
               
               // mWillSleep is published before the sleep, so a song queued from now on interrupts
               // the thread instead of waiting out the 30 seconds.
               mWillSleep = !ifResult;
            }
            // An incomplete current song that is not waiting for a login skips both sleeps, so a
            // transfer stopped by a flag restarts straight away from its saved amount.
            if (!ifResult)
            {
               // Signal to update a preloading song
               if (NAPPreferences.getStreamingPreloadNextSong(mAppContext) && 
                  mKeepRunning && new Date().getTime() - mLastPreloadAskTime >= 1500)
               {
                  // Preload requests are sent only while idle and no more than once every 1500 ms.
                  mLastPreloadAskTime = new Date().getTime();
                  sendPreloadBroadcast();
               }
               // setCurrentSongForDownloadNoLock interrupts this sleep when a new song is queued.
               Thread.sleep(30000);
            }
            else if (mWaitingForLogin)
            {
               // Waiting for a login also counts as sleeping, so a new song interrupts the 500 ms
               // poll.
               synchronized (mCacheSync)
               {
                  mWillSleep = true;
               }
               
               // Spin twice a second while waiting for login
               Thread.sleep(500);
            }
            
            synchronized (mCacheSync)
            {
               mWillSleep = false;
            }
         }
         catch (InterruptedException ex)
         {
            // interrupted() clears any interrupt flag set again after the exception, so the next
            // blocking call does not fail at once.
            interrupted();
            synchronized (mCacheSync)
            {
               mWillSleep = false;
            }
         }
         catch (Exception ex)
         {
            synchronized (mCacheSync)
            {
               mWillSleep = false;
            }
            // Any other exception is reported and the loop goes on; only mKeepRunning ends it.
            sendErrorBroadcast(ex.getMessage(), "Streaming - run");
         }
      }
   } 
}
