package com.zenvavex.nap;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * IntentService that owns the playlist database, the current song and the status bar notification;
 * the database, current song and context are static, so they are shared by every instance and
 * every worker thread.
 */
public class PlayerManager extends IntentService
{
	private static boolean mCreatedNewPlaylist = false; //HAVE WE CREATED A NEW PLAYLIST?
	
	private static PlaylistDatabase mPlaylistDB = null; //PLAYLIST DATABASE
	/**
	 * Set and cleared around saves and song adds; it is only a flag, and mutual exclusion comes
	 * from mPlaylistIOLock.
	 */
	private static volatile boolean mPlaylistIO = false; //ARE WE CURRENTLY PERFORMING AN INPUT/OUTPUT ON THE PLAYLIST DATABASE?
	/**
	 * Only the values 0 and 2 are ever written here: 2 while a file save is in progress, and 0
	 * again when the save ends, whether it succeeded or failed.
	 */
	private static volatile int mPlaylistSaving = 0; //SAVING STATE - 0 = NOT SAVING, 2 = IN THE PROCESS OF SAVING
	private NotificationManager mNM; //NOTIFICATION MANAGER - CREATES OUR NOTIICATION IN THE STATUS BAR

	private static CurrentSong mCurrentSong = null; //CURRENT SONG TO PLAY
	private static Context mAppContext = null; //CONTEXT TO USE THROUGHOUT APP
	private static volatile int mThreadCounter = 0; //COUNTER FOR THE NUMBER OF ACTIVE THREADS WE ARE CURRENTLY RUNNING
	/**
	 * Guards the song and database edits made outside playlist I/O; ReentrantLock lets a holder
	 * call other methods that take the same lock without deadlocking.
	 */
	private static Lock mLock = new ReentrantLock(); //LOCK TO HANDLE THREAD SYNCHRONIZATION CONCERNS
	private String mPreviousNotifcationText = ""; //PREVIOUS VALUE OF NOTIFICATION TEXT
	/**
	 * An instance field, so it only serialises saves, clears and adds made through the same
	 * service object.
	 */
	private Object mPlaylistIOLock = new Object(); //LOCK OBJECT FOR PLAYLIST INPUT/OUTPUT
		
	//SAVE PLAYLIST HOLDER OBJECT - CARRIES THE SAVE SETTINGS TO THE SAVE THREAD
	private class PlaylistIOHolder
	{
		public String mPath; //PLAYLIST FILE PATH
		public boolean mShutdownSave; //ARE WE SAVING THIS FOR A SHUTDOWN OF THE SERVICE?
		public boolean mNotification = true; //DO WE PERFORM NOTIFICATIONS FOR THE SAVE?
	}
	
	//THREAD CLASS TO HANDLE SAVING THE PLAYLIST
	private class SavePlaylistThread extends Thread
	{
		private PlaylistIOHolder mSaveProperties = null; //DATA FOR THE THREAD
		
		@Override
		public void run()
		{
			if (mSaveProperties != null && mSaveProperties.mPath != null)
				savePlaylistNoThread(mSaveProperties.mShutdownSave, mSaveProperties.mPath, mSaveProperties.mNotification);
			// Runs after the save, so the counter drops once this thread's save work has finished;
			// it also runs when there was no holder or path to save.
			mThreadCounter--;
		}
	}
	
	//FUNCTION TO SAVE THE CURRENT PLAYLIST TO A FILE
	//SETS UP THE THREAD INFORMATION ABOUT WHAT KIND OF SAVE SHOULD HAPPEN.
	private void savePlaylist(boolean pShutdownSave, String pPath)
	{
		PlaylistIOHolder newHolder = new PlaylistIOHolder();
		newHolder.mShutdownSave = pShutdownSave;
		newHolder.mPath = pPath;
		newHolder.mNotification = true;
		SavePlaylistThread saveThread = new SavePlaylistThread();
		saveThread.mSaveProperties = newHolder;
		// The counter is raised before start() so it already counts the thread by the time run()
		// can lower it; the ++ and -- on this volatile field are not atomic.
		mThreadCounter++;
		saveThread.start();
	}
	
	//FUNCTION TO SAVE THE PLAYLIST WITHOUT USING THREADING
	//PERFORMS A PLAYLIST SAVE OPERATION
	private void savePlaylistNoThread(boolean pShutdownSave, String pPath, boolean pPerformNotifcation)
	{		
		synchronized(mPlaylistIOLock) //HANDLE THREAD SYNCHRONIZING
		{
			Log.i("NAP", "Starting Saving Playlist No Thread");
			mPlaylistIO = true; //MARK OUR I/O FLAG WITH A TRUE VALUE THAT WE ARE PERFORMING A PLAYLIST SAVE
			if (pPerformNotifcation)
				performNotification(); //UPDATE ANY NOTIFICATIONS THAT NEED TO BE SENT
			try
			{
				if (mPlaylistDB != null)
				{
					Log.i("NAP", "Beginning to Save Playlist");
					// The live song state is copied into the database first, so even a save that
					// writes no file keeps the latest position and repeat points.
					if (mCurrentSong != null) //UPDATE THE CURRENT SONG INFORMATION WITH THE CURRENT PLAYLIST DATABASE INFO
					{
						mPlaylistDB.SetCurrentSong(mCurrentSong.getSongID(), //SET CURRENT SONG
								mCurrentSong.getFilePath(), //FILE PATH NAME 
								mCurrentSong.getFileName(), //FILE NAME WITHOUT EXTENSION
								mCurrentSong.getPosition(), //CURRENT POSITION
								mCurrentSong.getRepeatEntire(), //REPEAT ENTIRE SONG FLAG
								mCurrentSong.getRepeatAPosition(), //REPEAT A POSITION NUMBER
								mCurrentSong.getRepeatBPosition()); //REPEAT B POSITION NUMBER
					}
					else //NO CURRENT SONG? PROCEED TO CLEAR IT
						mPlaylistDB.ClearCurrentSong();

					// A shutdown save, or one with a null or empty path, stops here with only the
					// database updated and never sends the saving start or end states.
					if (SongLoader.isExternalStorageAvailable()) //ONLY WRITE THE FILE WHEN EXTERNAL STORAGE IS AVAILABLE
						if (!pShutdownSave && pPath != null && !pPath.isEmpty()) //A SHUTDOWN SAVE OR AN EMPTY PATH ONLY STORES THE CURRENT SONG IN THE DATABASE
						{				
							// Reset to 0 after the synchronized work whether the save succeeded or
							// threw.
							mPlaylistSaving = 2; //MARK THAT WE ARE IN THE PROCESS OF SAVING
							sendPlaylistIOState(true, false, true, false); //SEND THE MESSAGE TO THE CLIENT THAT WE'RE ABOUT TO SAVE
							
					        Playlist currentPlaylist = new Playlist(); //CREATE A PLAYLIST OBJECT SO WE CAN DO FILE SERIALIZATION ON PLAYLISTS
					        	
							currentPlaylist.setPlaylistPath(mPlaylistDB.GetCurrentPlaylistPath()); //SET THE CURRENT PLAYLIST PATH OBJECT
							currentPlaylist.mSongList = mPlaylistDB.GetAllSongsFromPlaylistAsList(); //GRAB ALL SONGS FROM PLAYLIST TO A SONG LIST OBJECT
							
					        // The guard below checks mCurrentSong, not currentSong; currentSong
					        // comes from the database, which was just set from mCurrentSong above.
					        Song currentSong = mPlaylistDB.GetCurrentSong(); //GRAB CURRENT SONG OBJECT
					        if (mCurrentSong != null)
					        {
					            currentPlaylist.mCurrentSongID = currentSong.getID(); //SET THE CURRENT SONG ID PROPERTY OF THE PLAYLIST OBJECT
					            currentPlaylist.mCurrentSongIndex = mPlaylistDB.GetCurrentSongIndex(); //SET THE CURRENT SORT INDEX OF THE CURRENT SONG ID
					            currentPlaylist.mLastSongID = currentSong.getID(); //SET THE LAST SONG ID FOR THE PLAYLIST OBJECT 
					            currentPlaylist.mLastSongPosition = mCurrentSong.getPosition(); //SET THE PLAYLIST OBJECT'S LAST SONG POSITION
								mPlaylistDB.SetCurrentSong(currentSong.getID(), //SET CURRENT SONG IN THE PLAYLIST DATABASE FROM CURRENT SONG
										mCurrentSong.getFilePath(), //FILE PATH NAME 
										mCurrentSong.getFileName(), //FILE NAME WITHOUT EXTENSION
										mCurrentSong.getPosition(), //CURRENT POSITION
										mCurrentSong.getRepeatEntire(), //REPEAT ENTIRE SONG FLAG
										mCurrentSong.getRepeatAPosition(), //REPEAT A POSITION NUMBER
										mCurrentSong.getRepeatBPosition()); //REPEAT B POSITION NUMBER
					        }
					        else
					        {
					        	currentPlaylist.setLastSongPosition(0); //SET THE PLAYLIST OBJECT's LAST SONG POSITION TO 0 AS DEFAULT
					        	mPlaylistDB.ClearCurrentSong(); //CLEAR THE CURRENT SONG INFORMATION FOR THE DATABASE - WE DON'T HAVE A CURRENT SONG
					        }
					        
					        File saveFile = new File(pPath); //BEGIN THE PLAYLIST SAVE OPERATIONS
					        currentPlaylist.setShutDownSave(false); //WE ARE NOT A SHUTDOWN SAVE
					        // This overwrites the path set from the database a few lines up, so
					        // the saved file records where it was written.
					        currentPlaylist.setPlaylistPath(pPath); //SET THE NEW PATH PROPERTY BEFORE WE SAVE!
					        
					        OutputStream fileStream = null; //CREATE TEMPORARY VARIABLES
					        ObjectOutput outputStream = null;
					        try
							{
					            
								// createNewFile returns false, and does not fail, if the file
								// already exists; FileOutputStream then truncates the existing
								// file and overwrites it.
								saveFile.createNewFile(); //CREATE THE NEW SAVE FILE
								fileStream = new FileOutputStream(saveFile); //USE A FILE OUTPUT STREAM TO WRITE IT TO SAVE FILE
								// The ObjectOutputStream constructor writes a stream header
								// straight away, so a failure can leave the file holding a partial
								// write.
								outputStream = new ObjectOutputStream(fileStream); //CONVERT OUR FILE OUTPUT STREAM TO AN OBJECT OUTPUT STREAM 
						        outputStream.writeObject(currentPlaylist); //WRITE THE CURRENT PLAYLIST'S INFORMATION TO THE OBJECT OUTPUT STREAM
						        outputStream.flush(); //FLUSH THE OUTPUT STREAM OF DATA THAT DIDN'T WRITE BEFORE
						        outputStream.close(); //CLOSE THE OUTPUT STREAM - WE'RE NOT USING IT ANY MORE
						        fileStream.close(); //CLOSE THE FILE OUTPUT STREAM - WE'RE NOT USING IT ANY MORE				        
							}
							catch(IOException e)
							{
								Log.e("NAP", "Error Saving Playlist: " + e.getMessage());
								sendErrorBroadcast("Unable to save Playlist File to this location.", "savePlaylist");
					            // Only the streams already created get closed; a close that throws
					            // here leaves this catch and falls to the outer handler, which
					            // sends the error states.
					            if (outputStream != null)
					            	outputStream.close(); //CLOSE THE OUTPUT STREAM - WE'RE NOT USING IT ANY MORE
					            if (fileStream != null)
					            	fileStream.close(); //CLOSE THE FILE OUTPUT STREAM - WE'RE NOT USING IT ANY MORE				        
							}
					        // The end state is sent after an IOException as well as after success,
					        // so clients always leave the saving state.
					        sendPlaylistIOState(true, false, false, false); //SEND THE PLAYLIST I/O SAVE FINISHED MESSAGE
						}	
				}
			}
			catch (Exception ex)
			{
				// The outer handler sends two states, the first with the second flag true and then
				// the ordinary end-of-save state.
				sendPlaylistIOState(true, true, false, false); //SEND THE DEFAULT SAVE END STATE
				sendPlaylistIOState(true, false, false, false); //NOTIFY THAT WE'VE ENDED SAVE
				Log.e("NAP", "Error Saving Playlist: " + ex.getMessage());
				sendErrorBroadcast(ex.getMessage(), "savePlaylist");
			}
			Log.i("NAP", "Ended Saving Playlist No Thread");
			// Both flags are cleared on every path out of the synchronized block, including after
			// an exception was caught.
			mPlaylistIO = false; //MARK PLAYLIST I/O TO FALSE - WE'RE NOT DOING ANY I/O OPERATIONS
			mPlaylistSaving = 0; //MARK PLAYLIST SAVING TO FALSE
			if (pPerformNotifcation)
				performNotification(); //UPDATE ANY NOTIFICATIONS THAT NEED TO BE SENT
		}
    }
	
	//FUNCTION TO UNLOAD THE SERVICE - THIS UNLOADS ANY PLAYING SONG AND REMOVES THE NOTIFICATION
	private void unload()
	{
	    // pause() is called before the lock is taken, so it runs outside mLock.
	    pause();
		mLock.lock(); //HANDLE THREAD SYNCHRONIZATION CONCERNS
		try
		{	
			Streaming.setCurrentStreamingSong(null); //ENSURE OUR STREAMING CLASS PRIVATE VARIABLE IS EMPTY
			if (mCurrentSong != null) //UNLOAD THE CURRENT SONG IF IT EXISTS
			{
				mCurrentSong.unload(true); //UNLOAD THE CURRENT SONG
				mCurrentSong = null; //MARK NULL
			}		    
			if (mNM != null) //CHECK TO SEE IF WE HAVE ANY APP NOTIFICATIONS TO DELETE
			{
				// 101 is the id this service passes to cancel for its status bar notification.
				mNM.cancel(101); //GET RID OF OUR NOTIFICATION
				// Nulling the manager means a later notification has to obtain it again.
				mNM = null; //MARK EMPTY SO THAT IF WE ARE NOTIFIED AGAIN IT GETS RECREATED
			}
		}	
		catch(Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "unload");
		}
		finally
		{
			mLock.unlock(); //HANDLE THREAD SYNCHRONIZATION CONCERNS
		}
	}
	
	//FUNCTION TO RELOAD THE SERVICE USING NEW APP CONTEXT INFORMATION
	//USES A NEW APP CONTEXT TO SET UP OUR RELOAD OPERATIONS
	private void reload(Context pContext)
	{
		mLock.lock(); //HANDLE THREAD SYNCHRONIZATION CONCERNS
		try
		{
			mAppContext = pContext; //GET A REFERENCE TO AN APP CONTEXT TO USE 
			if (mPlaylistDB == null)
			{
				mPlaylistDB = new PlaylistDatabase(pContext); //CREATE A NEW PLAYLIST DATABASE
				mPlaylistDB.open(); //OPEN THE PLAYLIST DATABASE
				// The relative song index depends on the tag mode preference, so it is rebuilt as
				// soon as the database opens.
				mPlaylistDB.RefreshRelativeSongIndex(mAppContext, NAPPreferences.getPlaylistUseTagMode(mAppContext)); //ENSURE THAT THE RELATIVE INDEX IS PROPER
			}
		}
		catch(Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "reload");
		}
		finally
		{
			mLock.unlock(); //HANDLE THREAD SYNCHRONIZATION CONCERNS
		}
	}
	
	//FUNCTION TO PERFORM A PLAYLIST CLEAR OPERATION
	private void clearPlaylist()
	{
		try
		{
			synchronized(mPlaylistIOLock) //LOCK DOWN OUR I/O OPERATION
			{
				if (mPlaylistDB != null) //CHECK TO MAKE SURE OUR PLAYLIST DATABASE EXISTS
				{
					int currentNavMode = mPlaylistDB.GetNavigationMode(); //CACHE OUR PREVIOUS MODES
					int repeatMode = mPlaylistDB.GetCurrentPlaylistMode();
					// Example: navigation mode 1 stays 1, while modes 7 and 9 both become 2;
					// newPlaylist keeps more of these modes.
					if (currentNavMode != 1 && 
							currentNavMode != 6)
						currentNavMode = 2; //KEEP NAVIGATION MODES 1 AND 6, OTHERWISE FALL BACK TO MODE 2
					mPlaylistDB.ClearAll(); //CLEAR ALL PLAYLIST DATABASE ITEMS
					mPlaylistDB.SetCurrentPlaylistInfo("DEFAULT", repeatMode, currentNavMode); //SET THE DEFAULT PLAYLIST INFORMATION
				}
				else
				{
					mPlaylistDB = new PlaylistDatabase(this); //CREATE A NEW PLAYLIST DATABASE
					mPlaylistDB.open(); //OPEN A NEW PLAYLIST DATABASE CONNECTION
					mPlaylistDB.ClearAll(); //ENSURE THE PLAYLIST IS CLEARED OF EXISTING ITEMS
					mPlaylistDB.SetCurrentPlaylistInfo("DEFAULT", 2, 2); //SET THE DEFAULT PLAYLIST INFORMATION
				}
				sendPlaylistIOState(false, false, false, true); //SEND THE PLAYLIST I/O MESSAGE FOR THE RELOADED PLAYLIST, WITH THE PLAYLIST TO BE SENT
			}
			// Unlike newPlaylist, the song is unloaded after the I/O lock is released, and no
			// remote media player is released here.
			if (mCurrentSong != null) //MAKE SURE WE DON'T HAVE A CURRENT SONG BEFORE WE PERFORM ANY ACTIONS
			{
				mCurrentSong.unload(); //UNLOAD THE CURRENT SONG
				mCurrentSong = null; //SET IT TO NULL TO ENSURE THE GARBAGE COLLECTOR OPERATES ON IT PROPERLY
			}
			sendPlaylist(); //SEND THE NEW PLAYLIST INFORMATION
			sendCurrentSong(false); //SEND CURRENT SONG OBJECT INFORMATION (AN EMPTY CURRENT SONG)
			performNotification(); //UPDATE ANY NOTIFICATIONS THAT NEED TO BE SENT
			// Starts a background save with an empty path, so only the cleared current song state
			// is stored in the database.
			savePlaylist(true, ""); //SHUTDOWN SAVE - STORES THE CURRENT SONG STATE IN THE PLAYLIST DATABASE WITHOUT WRITING A FILE
		}
		catch (Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "clearPlaylist");
		}
	}
	
	//FUNCTION TO PERFORM A NEW PLAYLIST OPERATION
	private void newPlaylist()
	{	
		try
		{
			synchronized(mPlaylistIOLock) //LOCK DOWN OUR I/O OPERATION
			{
				if (mPlaylistDB != null) //CHECK TO MAKE SURE OUR PLAYLIST DATABASE EXISTS
				{
					int currentNavMode = mPlaylistDB.GetNavigationMode(); //CACHE OUR PREVIOUS MODES
					int repeatMode = mPlaylistDB.GetCurrentPlaylistMode();
					
					// Example: mode 10 becomes 9, mode 8 becomes 7, mode 6 stays 6 and mode 3
					// becomes 2.
					if (currentNavMode == 9 || 
							 currentNavMode == 10) //MODES 9 AND 10 FALL BACK TO MODE 9
						currentNavMode = 9;
					else if (currentNavMode == 7 || 
							 currentNavMode == 8) //MODES 7 AND 8 FALL BACK TO MODE 7
						currentNavMode = 7;
					else if (currentNavMode != 1 && 
							currentNavMode != 6) //KEEP NAVIGATION MODES 1 AND 6, OTHERWISE FALL BACK TO MODE 2
						currentNavMode = 2;
					
					mPlaylistDB.ClearAll(); //CLEAR ALL PLAYLIST DATABASE ITEMS
					mPlaylistDB.SetCurrentPlaylistInfo("DEFAULT", repeatMode, currentNavMode); //SET THE DEFAULT PLAYLIST INFORMATION
				}
				else
				{
					mPlaylistDB = new PlaylistDatabase(this); //CREATE A NEW PLAYLIST DATABASE
					mPlaylistDB.open(); //OPEN A NEW PLAYLIST DATABASE CONNECTION
					mPlaylistDB.ClearAll(); //ENSURE THE PLAYLIST IS CLEARED OF EXISTING ITEMS
					mPlaylistDB.SetCurrentPlaylistInfo("DEFAULT", 2, 2); //SET THE DEFAULT PLAYLIST INFORMATION
				}
				if (mCurrentSong != null) //MAKE SURE WE DON'T HAVE A CURRENT SONG BEFORE WE PERFORM ANY ACTIONS
				{
					mCurrentSong.unload(); //UNLOAD THE CURRENT SONG
					// The instanceof test runs while mCurrentSong still holds the unloaded song,
					// before it is set to null.
					if (mCurrentSong instanceof CurrentSongRemote) //WATCH INCASE THIS IS A REMOTE SONG INSTANCE AND THEREFOE WE HAVE REMOTE PLAYER INSTANCE TO RELEASE
			        	CurrentSongRemote.unloadRemoteMediaPlayer(); //RELEASE THE REMOTE MEDIA PLAYER
					mCurrentSong = null; //SET IT TO NULL TO ENSURE THE GARBAGE COLLECTOR OPERATES ON IT PROPERLY
				}				
				mCreatedNewPlaylist = true; //MARK WE HAVE CREATED A NEW PLAYLIST
				sendPlaylistIOState(false, false, false, true); //SEND THE PLAYLIST I/O MESSAGE FOR THE RELOADED PLAYLIST, WITH THE PLAYLIST TO BE SENT
			}
			sendPlaylist(); //SEND THE NEW PLAYLIST INFORMATION
			sendCurrentSong(false); //SEND CURRENT SONG OBJECT INFORMATION (AN EMPTY CURRENT SONG)
			performNotification(); //UPDATE ANY NOTIFICATIONS THAT NEED TO BE SENT
			savePlaylist(true, ""); //SHUTDOWN SAVE - STORES THE CURRENT SONG STATE IN THE PLAYLIST DATABASE WITHOUT WRITING A FILE
		}
		catch (Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "newPlaylist");
		}
	}
	
	//FUNCTION TO CHANGE A PLAYLIST ENTRY PROPERTIES
	private void changePlaylistEntry(int pSongIndex, String pNewLocation, String pNewArtitst, String pNewAlbum, String pNewTitle, String pGenre, String pYear)
	{
		boolean playCurrentSong = false; //TRACK WHETHER WE NEED TO REPLAY THE CURRENT SONG FOR WHATEVER REASON
		mLock.lock(); //HANDLE THREAD SYNCHRONIZATION CONCERNS
		try
		{
			if (mPlaylistDB != null)
			{
				int navMode = mPlaylistDB.GetNavigationMode(); //GRAB THE NAVIGATION MODE OF THE APPLICATION - WE NEED TO USE IT FOR CONVERTING THE SONG INDEX OF THE DATABASE
				if (navMode != 1)
					pSongIndex = mPlaylistDB.GetAbsoluteSongIndex(NAPPreferences.getPlaylistUseTagMode(mAppContext), pSongIndex); //CONVERT THE RELATIVE SONG INDEX TO THE ABSOLUTE INDEX USING THE PLAYLIST'S PREFERENCE MODE
			    mPlaylistDB.ChangePlaylistEntry(mAppContext, pSongIndex, pNewLocation, pNewArtitst, pNewAlbum, pNewTitle, pGenre, pYear);
			}
			// A song currently playing that is edited is rebuilt at the same position so that it
			// picks up the new location and tags.
			if (mPlaylistDB != null && mCurrentSong != null)
			{
		        int currentSongIndex = mPlaylistDB.GetSongIndex(mCurrentSong.getSongID());
		        if (currentSongIndex != -1)
		        {
			        if (currentSongIndex == pSongIndex) //IF WE CHANGED THE SONG THAT IS CURRENTLY LOADED, REBUILD ITS PLAYBACK
			        {
			        	int currentPos = mCurrentSong.getPosition();
			        	Song songCurrent = mPlaylistDB.GetSong(currentSongIndex);
			        	playCurrentSong = mCurrentSong.isPlaying();
			        	if (songCurrent != null)
			        	{
					        if (mCurrentSong != null) //MAKE SURE WE DON'T HAVE A CURRENT SONG BEFORE WE PERFORM ANY ACTIONS
					        {
					            mCurrentSong.unload(); //UNLOAD THE CURRENT SONG
					            mCurrentSong = null; //SET IT TO NULL TO ENSURE THE GARBAGE COLLECTOR OPERATES ON IT PROPERLY
					        }
							mCurrentSong = CurrentSongBuilder.build(mAppContext, songCurrent, currentPos); //TRY TO BUILD THE CURRENT SONG FROM THE SONG OBJECT PUT INTO THE PLAYLIST DATABASE

		                	if (mCurrentSong != null) //CHECK TO MAKE SURE CURRENT SONG CREATION HAS SUCCEEDED BEFORE ATTEMPTING ANY OPERATIONS
		                	{
		                		mPlaylistDB.SetCurrentSong(mCurrentSong.getSongID(), //SET CURRENT SONG IN THE PLAYLIST DATABASE FROM CURRENT SONG
		                				mCurrentSong.getFilePath(), //FILE PATH NAME 
		                				mCurrentSong.getFileName(), //FILE NAME WITHOUT EXTENSION
		                				currentPos, //CURRENT POSITION
		                				mCurrentSong.getRepeatEntire(), //REPEAT ENTIRE SONG FLAG
		                				mCurrentSong.getRepeatAPosition(), //REPEAT A POSITION NUMBER
		                				mCurrentSong.getRepeatBPosition()); //REPEAT B POSITION NUMBER
		                	}
		                	else
		                		mPlaylistDB.ClearCurrentSong();
				        	mPlaylistDB.RefreshRelativeSongIndex(mAppContext, NAPPreferences.getPlaylistUseTagMode(mAppContext)); //ENSURE THAT THE RELATIVE INDEX IS PROPER
			        	}
			        }	
		        }
			}
			sendPlaylist(); //SEND OUT THE NEW PLAYLIST VERSION
		}
		catch(Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "changePlaylistEntry");
		}
		finally
		{
			mLock.unlock();  //HANDLE THREAD SYNCHRONIZATION CONCERNS
		}
		// Playback restarts only after mLock is released, so play() runs outside the lock.
		if (playCurrentSong) //CONFIRM AND PROCEED AS NECESSARY
		{
			sendCurrentSong(true); //SEND CURRENT SONG OBJECT INFORMATION
			play(); //TRIGGER A PLAY SONG EVENT
		}
	}
	
	//FUNCTION TO CHANGE THE TAGS OF A PLAYLIST ENTRY BY ITS SONG ID
	private void changePlaylistEntryTags(long pSongID, String pNewArtitst, String pNewAlbum, String pNewTitle, String pGenre, String pYear)
	{
		mLock.lock(); //HANDLE THREAD SYNCHRONIZATION CONCERNS
		try
		{
			if (mPlaylistDB != null)
			    mPlaylistDB.SetSongTagsByID(pSongID, pNewArtitst, pNewTitle, pNewAlbum, pGenre, pYear);
			sendPlaylist(); //SEND OUT THE NEW PLAYLIST VERSION
		}
		catch(Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "changePlaylistEntryTags");
		}
		finally
		{
			mLock.unlock();  //HANDLE THREAD SYNCHRONIZATION CONCERNS
		}
	}
	
	//FUNCTION TO CHANGE WHERE THE FILE IS LOCATED FOR A PLAYLIST ENTRY PROPERTIES
	private void changePlaylistFileLocation(String pOriginalLocation, String pNewLocation)
	{
		boolean playCurrentSong = false; //TRACK WHETHER WE NEED TO REPLAY THE CURRENT SONG FOR WHATEVER REASON
		mLock.lock(); //HANDLE THREAD SYNCHRONIZATION CONCERNS
		try
		{
			// Nothing happens until reload has set both the database and the context.
			if (mPlaylistDB != null && mAppContext != null)
			{
				Song changeSong = mPlaylistDB.GetSongByPath(pOriginalLocation); //RETURN OUR SONG OBJECT IN QUESTION FROM THE PLAYLIST DATABASE BEFORE WE PERFORM AN UPDATION OPERATION ON IT
				// GetSongByPath's result is used before the null check further down, so a path
				// that is not in the playlist throws and is reported through sendErrorBroadcast.
				changeSong.setPath(pNewLocation);  //PERFORM AN UPDATION ON THE SONG PATH
				changeSong.createName(); //PERFORM AN UPDATION ON THE SONG NAME
			    mPlaylistDB.ChangeSongFileLocation(mAppContext, changeSong.getName(), pOriginalLocation, pNewLocation); //PERFORM UPDATION ON THE PLAYLIST DATABASE
		        if (mPlaylistDB != null && mCurrentSong != null && changeSong != null)
		        {
			        if (changeSong.getID() == mCurrentSong.getSongID())
			        {
			        	int currentPos = mCurrentSong.getPosition();
			        	Song songCurrent = mPlaylistDB.GetSongByID(changeSong.getID());
			        	playCurrentSong = mCurrentSong.isPlaying();
			        	if (songCurrent != null)
			        	{
					        if (mCurrentSong != null) //MAKE SURE WE DON'T HAVE A CURRENT SONG BEFORE WE PERFORM ANY ACTIONS
					        {
					            mCurrentSong.unload(); //UNLOAD THE CURRENT SONG
					            mCurrentSong = null; //SET IT TO NULL TO ENSURE THE GARBAGE COLLECTOR OPERATES ON IT PROPERLY
					        }
							mCurrentSong = CurrentSongBuilder.build(mAppContext, songCurrent, currentPos); //TRY TO BUILD THE CURRENT SONG FROM THE SONG OBJECT PUT INTO THE PLAYLIST DATABASE

		                	if (mCurrentSong != null) //CHECK TO MAKE SURE CURRENT SONG CREATION HAS SUCCEEDED BEFORE ATTEMPTING ANY OPERATIONS
		                	{
		                		mPlaylistDB.SetCurrentSong(mCurrentSong.getSongID(), //SET CURRENT SONG IN THE PLAYLIST DATABASE FROM CURRENT SONG
		                				mCurrentSong.getFilePath(), //FILE PATH NAME 
		                				mCurrentSong.getFileName(), //FILE NAME WITHOUT EXTENSION
		                				currentPos, //CURRENT POSITION
		                				mCurrentSong.getRepeatEntire(), //REPEAT ENTIRE SONG FLAG
		                				mCurrentSong.getRepeatAPosition(), //REPEAT A POSITION NUMBER
		                				mCurrentSong.getRepeatBPosition()); //REPEAT B POSITION NUMBER
		                	}
		                	else
		                		mPlaylistDB.ClearCurrentSong();
				        	mPlaylistDB.RefreshRelativeSongIndex(mAppContext, NAPPreferences.getPlaylistUseTagMode(mAppContext)); //ENSURE THAT THE RELATIVE INDEX IS PROPER
			        	}
			        }	
		        }
			}
		}
		catch(Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "changePlaylistFileLocation");
		}
		finally
		{
			mLock.unlock();  //HANDLE THREAD SYNCHRONIZATION CONCERNS
		}
		if (playCurrentSong) //CONFIRM AND PROCEED AS NECESSARY
		{
			sendCurrentSong(true); //SEND CURRENT SONG OBJECT INFORMATION
			play(); //TRIGGER A PLAY SONG EVENT
		}		
	}
	
	//FUNCTION TO CHANGE A PLAYLIST NETWORK ENTRY'S STORED LOGIN INFORMATION
	private void changePlaylistLogin(String pCurrentLogin, String pNewLogin)
	{
		mLock.lock(); //HANDLE THREAD SYNCHRONIZATION CONCERNS
		try
		{
			if (mPlaylistDB != null)
			    mPlaylistDB.ChangeNetworkSongLogin(pCurrentLogin, pNewLogin); //BEGIN OUR UPDATION OF LOCAL STORED LOGIN'S
			Streaming.changeCacheLogins(pCurrentLogin, pNewLogin); //BEGIN OUR UPDATION OF CACHED LOGIN'S
			// The lock is reentrant, but the save runs on its own thread and takes
			// mPlaylistIOLock, not mLock.
			savePlaylist(true, ""); //STORE THE CURRENT STATE IN THE PLAYLIST DATABASE
		}
		catch(Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "changePlaylistLogin");
		}
		finally
		{
			mLock.unlock();  //HANDLE THREAD SYNCHRONIZATION CONCERNS
		}
	}
	
	//FUNCTION TO CHANGE A PLAYLIST NETWORK SONG ENTRY TO A NEW CONNECTION URI ADDRESS
	private void changePlaylistNetworkAddress(String pCurrentAddress, String pNewAddress)
	{
		boolean playCurrentSong = false; //TRACK WHETHER WE NEED TO REPLAY THE CURRENT SONG FOR WHATEVER REASON
		mLock.lock(); //HANDLE THREAD SYNCHRONIZATION CONCERNS
		try
		{
			if (mPlaylistDB != null)
			{
				// The song is looked up by its old address before the address is changed, so its
				// id is still available afterwards.
				Song changeSong = mPlaylistDB.GetSongByPath(pCurrentAddress); //RETURN OUR SONG OBJECT IN QUESTION FROM THE PLAYLIST DATABASE BEFORE WE PERFORM AN UPDATION OPERATION ON IT
			    mPlaylistDB.ChangeNetworkSongAddress(pCurrentAddress, pNewAddress); //PERFORM UPDATION ON THE PLAYLIST DATABASE
		        if (mPlaylistDB != null && mCurrentSong != null && changeSong != null)
		        {
			        if (changeSong.getID() == mCurrentSong.getSongID())
			        {
			        	int currentPos = mCurrentSong.getPosition();
			        	Song songCurrent = mPlaylistDB.GetSongByID(changeSong.getID());
			        	playCurrentSong = mCurrentSong.isPlaying();
			        	if (songCurrent != null)
			        	{
					        if (mCurrentSong != null) //MAKE SURE WE DON'T HAVE A CURRENT SONG BEFORE WE PERFORM ANY ACTIONS
					        {
					            mCurrentSong.unload(); //UNLOAD THE CURRENT SONG
					            mCurrentSong = null; //SET IT TO NULL TO ENSURE THE GARBAGE COLLECTOR OPERATES ON IT PROPERLY
					        }
							mCurrentSong = CurrentSongBuilder.build(mAppContext, songCurrent, currentPos); //TRY TO BUILD THE CURRENT SONG FROM THE SONG OBJECT PUT INTO THE PLAYLIST DATABASE

		                	if (mCurrentSong != null) //CHECK TO MAKE SURE CURRENT SONG CREATION HAS SUCCEEDED BEFORE ATTEMPTING ANY OPERATIONS
		                	{
		                		mPlaylistDB.SetCurrentSong(mCurrentSong.getSongID(), //SET CURRENT SONG IN THE PLAYLIST DATABASE FROM CURRENT SONG
		                				mCurrentSong.getFilePath(), //FILE PATH NAME 
		                				mCurrentSong.getFileName(), //FILE NAME WITHOUT EXTENSION
		                				currentPos, //CURRENT POSITION
		                				mCurrentSong.getRepeatEntire(), //REPEAT ENTIRE SONG FLAG
		                				mCurrentSong.getRepeatAPosition(), //REPEAT A POSITION NUMBER
		                				mCurrentSong.getRepeatBPosition()); //REPEAT B POSITION NUMBER
		                	}
		                	else
		                		mPlaylistDB.ClearCurrentSong();
				        	mPlaylistDB.RefreshRelativeSongIndex(mAppContext, NAPPreferences.getPlaylistUseTagMode(mAppContext)); //ENSURE THAT THE RELATIVE INDEX IS PROPER
			        	}
			        }	
		        }
			}
		}
		catch(Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "changePlaylistNetworkAddress");
		}
		finally
		{
			mLock.unlock();  //HANDLE THREAD SYNCHRONIZATION CONCERNS
		}
		if (playCurrentSong) //CONFIRM AND PROCEED AS NECESSARY
		{
			sendCurrentSong(true); //SEND CURRENT SONG OBJECT INFORMATION
			play(); //TRIGGER A PLAY SONG EVENT
		}				
	}
	
	//FUNCTION TO SET THE PLAYLIST MODE VALUE
	//THIS FUNCTION WILL SET A PLAYLIST'S MODE TO A CERTAIN VALUE
	private void setPlaylistMode(int pMode)
	{
		mLock.lock(); //HANDLE THREAD SYNCHRONIZATION CONCERNS
		try
		{
			if (mPlaylistDB != null) //WATCH FOR NULL DATABASE
			    mPlaylistDB.SetCurrentPlaylistMode(pMode); //SET A SPECIFIC CURRENT PLAYLIST MODE
			sendCurrentModes(); //NOW UPDATE THE MESSAGE INFOFMATION
		}
		catch(Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "setPlaylistMode");
		}
		finally
		{
			mLock.unlock();  //HANDLE THREAD SYNCHRONIZATION CONCERNS
		}		
	}
	
	//FUNCTION TO MANAGE THE PLAYLIST MODE
	private void cyclePlaylistMode()
	{
		mLock.lock(); //HANDLE THREAD SYNCHRONIZATION CONCERNS
		try
		{
			if (mPlaylistDB != null) //WATCH FOR NULL DATABASE
			{
				int currentMode = mPlaylistDB.GetCurrentPlaylistMode(); //GRAB A REFERENCE OF THE CURRENT PLAYLIST MODE
				// Cycles 0 to 1 to 2 and back to 0; a stored value above 2 also goes back to 0.
				if (++currentMode > 2) //CYCLE THROUGH THE MODES
					currentMode = 0;
			    mPlaylistDB.SetCurrentPlaylistMode(currentMode); //SET THE NEW CURRENT PLAYLIST MODE
			}
			sendCurrentModes(); //NOW UPDATE THE MESSAGE INFOFMATION
		}
		catch(Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "cyclePlaylistMode");
		}
		finally
		{
			mLock.unlock();  //HANDLE THREAD SYNCHRONIZATION CONCERNS
		}		
	}
	
	//FUNTION TO GRAB THE CURRENT PLAYLIST REPEAT MODE
	private int getPlaylistMode()
	{
		// Returns 0 when the database is missing, closed or fails, which matches a real mode 0.
		int returnValue = 0; //HOLDER FOR RETURNING THE PLAYLIST MODE
		mLock.lock(); //HANDLE THREAD SYNCHRONIZATION CONCERNS
		try
		{
			if (mPlaylistDB != null)
				if (mPlaylistDB.isOpen()) //WATCH FOR NULL/CLOSED PLAYLIST DATABASE
					returnValue = mPlaylistDB.GetCurrentPlaylistMode(); //GRAB A REFERENCE OF THE CURRENT PLAYLIST MODE
		}
		catch(Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "getPlaylistMode");
		}
		finally
		{
			mLock.unlock();  //HANDLE THREAD SYNCHRONIZATION CONCERNS
		}
		return returnValue; //RETURN THE PLAYLIST MODE
	}
	
	//FUNTION TO GRAB THE CURRENT SONG INDEX
	private int getCurrentSongIndex()
	{
		// A missing database or an error gives 0, which matches a real first index.
		int returnValue = 0; //HOLDER FOR RETURNING THE CURRENT SONG INDEX
		mLock.lock(); //HANDLE THREAD SYNCHRONIZATION CONCERNS
		try
		{
			if (mPlaylistDB != null)
				returnValue = mPlaylistDB.GetCurrentSongIndex(); //GRAB A REFERENCE OF THE CURRENT SONG INDEX
		}
		catch(Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "getCurrentSongIndex");
		}
		finally
		{
			mLock.unlock();  //HANDLE THREAD SYNCHRONIZATION CONCERNS
		}
		return returnValue; //RETURN THE CURRENT SONG INDEX
	}

	//HOLDER CLASS TO CARRY THE ADD SONGS SETTINGS TO THE ADD SONGS THREAD
	private class AddSongsHolder
	{
		public String[] mArrFiles; //FILES WE NEED TO ADD
		public boolean mUpdateListeners; //DO WE PROPERLY UPDATE OUR I/O LISTENERS?
		public Context mAppContext; //APPLICATION CONTEXT 
		public boolean mRetrieveTags; //DO WE RETRIEVE TAGS FOR THE SONGS WE ARE ADDING?
		public boolean mRefreshAllTags = false; //ARE WE REFRESHING TAGS FOR ALL THE SONGS?
		/**
		 * -1 means no tag refresh starting index.
		 */
		public int mRefreshTagsStartIndex = -1; //START INDEX FOR REFRESHING SONG TAGS, -1 FOR NONE
	}
	
	//FUNCTION TO ADD SONG(s) TO THE PLAYLIST USING AN ARRAY
	//OUR PRIMARY CALL TO ADD MANY SONGS TO THE PLAYLIST USING AN ARRAY
	//PUTS INFORMATION INTO THE ADD SONGS HOLDER TO AIDE OUR ADDING SONGS SPECIFIC THREAD
	private void addSongs(String[] arrFiles, boolean pUpdateListeners, boolean pRetrieveTags, boolean pRefreshAllTags, int pStartIndexForRefresh)
	{
		AddSongsHolder newHolder = new AddSongsHolder();
		newHolder.mArrFiles = arrFiles;
		newHolder.mUpdateListeners = pUpdateListeners;
		newHolder.mAppContext = mAppContext;
		newHolder.mRetrieveTags = pRetrieveTags;
		newHolder.mRefreshAllTags = pRefreshAllTags;
		newHolder.mRefreshTagsStartIndex = pStartIndexForRefresh;
		AddSongsThread newAddSongs = new AddSongsThread();
		newAddSongs.mAddSongs = newHolder;
		// preRun runs on the calling thread before the counter is raised and the thread starts.
		newAddSongs.preRun();
		mThreadCounter++;
		newAddSongs.start(); //START THE ADDING OF SONG(S) OPERATION IN A THREAD
	}
	
	//FUNCTION TO ADD SONG(s) TO THE PLAYLIST without using a thread - only call this if in a thread, otherwise another thread or main thread will be locked up
	//call this from a thread only!
	private void addSongNoThread(String[] arrFiles, boolean pUpdateListeners, boolean pPlaySong, boolean pRetrieveTags)
	{
		try
		{
		    if (arrFiles != null && mAppContext != null) //ADD THE SONGS TO THE PLAYLIST IF WE HAVE SONGS TO ADD AND AN ACTUAL APPLICATION CONTEXT
			{
		    	// The I/O start state is sent twice: once before the lock wait and again once the
		    	// lock is held, since a save may have held it in between.
		    	sendPlaylistIOState(false, false, true, pUpdateListeners); //TELL THE FRAMEWORK THAT WE ARE GOING TO DO I/O
				mPlaylistIO = true; //MARK PLAYLIST I/O AS TRUE - ALL OPERATIONS WE ARE DOING ARE I/O FOCUSED
		        List<Song> lstSongs = new LinkedList<Song>(); //LIST TO HOLD THE SONGS RETURNED BY OUR SONG LOADER CLASS
		        int songCount = 0;
		        synchronized(mPlaylistIOLock) //LOCK UP OUR PLAYLIST I/O OBJECT
                {
					sendPlaylistIOState(false, false, true, pUpdateListeners); //TELL THE FRAMEWORK THAT WE ARE GOING TO DO I/O
			        mPlaylistIO = true; //MARK THE CURRENT THREAD TO ENSURE OTHERS KNOW THAT WE ARE PERFORMING I/O
		        	if (mPlaylistDB == null) //HANDLE HOW TO CARRY OUT AN ADD SONG OPERATION FOR A PLAYLIST THAT WASN'T LOADED
		        	{
						mPlaylistDB = new PlaylistDatabase(this); //CREATE A NEW PLAYLIST DATABASE
						mPlaylistDB.open(); //OPEN A NEW PLAYLIST DATABASE CONNECTION
		        	}
		        	// The count is taken before the add; 0 means the playlist was empty, which
		        	// decides below whether the notification is forced to refresh.
		        	songCount = mPlaylistDB.GetSongCount();
					// GenerateSongID supplies the id that loadMusic uses for the new songs.
					SongLoader.loadMusic(arrFiles, mPlaylistDB.GenerateSongID(), lstSongs); //RETRIEVE THE LIST OF SONGS TO ADD TO THE PLAYLIST
					mPlaylistDB.AddSongs(this, lstSongs, pRetrieveTags); //PERFORM THE ADDITION OF SONGS TO THE PLAYLIST DATABASE
					if (pUpdateListeners)
						sendPlaylistNoThreadNoLock(); //NOW UPDATE THE MESSAGE INFOFMATION ABOUT THE CHANGING PLAYLIST	
					// Cleared only after the playlist has been sent, so the playlist message goes
					// out before the end-of-I/O state.
					mPlaylistIO = false; //MARK PLAYLIST I/O TO FALSE, WE'RE DONE - THE PLAYLIST MESSAGE IS SENT FIRST TO KEEP THE DATA CONSISTENT
					// An empty playlist that gains nothing reports the end with no data, whatever
					// pUpdateListeners is.
					if (songCount == 0 && lstSongs.size() == 0)
						sendPlaylistIOState(false, false, false, false); //NOTIFY THE APP THAT THE I/O HAS ENDED AND THAT WE DON'T SEND DATA
					else
						sendPlaylistIOState(false, false, false, pUpdateListeners); //NOTIFY THE APP THAT THE I/O HAS ENDED AND SEND DATA OR NOT BASED OFF OF UPDATE LISTENERS VALUE
        		}
		        if (pUpdateListeners)
		        {
		        	if (songCount == 0)
		        	{
	        			// Clearing the saved text makes performNotification treat the next text as
	        			// new.
	        			mPreviousNotifcationText = ""; //CLEAR THE PREVIOUS NOTICIATION TEXT TO ENSURE WE SEND OUT THE NEW NOTIFICATION
		        		performNotification();
		        	}
		        	updateWidgets(); //UPDATE ANY WIDGETS NEEDING TO BE UPDATED
		        }
		        if (pPlaySong)
		        	 if (lstSongs != null && lstSongs.size() != 0) //PLAY THE FIRST ADDED SONG IF IT EXISTS
		        	 {
			        	 // The index is looked up after the add, using the id of the first loaded
			        	 // song.
			        	 int addedIndex = mPlaylistDB.GetSongIndex(lstSongs.get(0).getID());
			        	 play(addedIndex, true);
		        	 }
		        	
		        //NOTIFY THE USER IF NO SONG FILES WERE FOUND
		        if (lstSongs != null)
		        	if (lstSongs.size() == 0)
				        sendErrorBroadcast("Attempted to add new songs but no song files were found at the specified location.", "");
			}
		}
		catch(Exception ex)
		{
			// An exception clears the I/O flag and still sends the end state, so listeners are not
			// left waiting for I/O to finish.
			mPlaylistIO = false; //MARK PLAYLIST I/O TO FALSE - WE ARE NOT DOING ANY I/O OPERATIONS
			sendPlaylistIOState(false, false, false, false); //SEND THE PLAYLIST I/O END MESSAGE FOR THE RELOADED PLAYLIST
			sendErrorBroadcast(ex.getMessage(), "addSongs");
		}
	}

	
}
