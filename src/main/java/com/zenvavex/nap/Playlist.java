package com.zenvavex.nap;

import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Playlist implements Serializable {

	private static final long serialVersionUID = 1129963240L;
	
	public static final String PLAYLIST_EXTENSION = ".npl";
	
	public static final String PLAYLIST_PATH_DEFAULT = "DEFAULT";
	/**
	 * Shared sentinel (-1) for "no song", used for both the current ID and the current index, and
	 * returned by getSongID and getSongIndex on a miss.
	 */
	public static final int NO_SONG =  -1;
	
	/**
	 * Tag modes select how getCurrentFilteredPlaylist and getSongArray present the list; FILE is
	 * the plain, unfiltered view.
	 */
	private static final int TAG_MODE_FILE = 0;
	private static final int TAG_MODE_ARTIST = 1;
	private static final int TAG_MODE_ARTIST_SONGS = 2;
	private static final int TAG_MODE_ARTIST_ALBUM = 3;
	private static final int TAG_MODE_ARTIST_ALBUM_SONGS = 4;

	/**
	 * Playback modes: setMode accepts only 0 through PLAYLIST_MODE_NONE, and cycleMode steps 0, 1,
	 * 2 and back to 0.
	 */
	public static int PLAYLIST_MODE_REPEAT = 0;
	public static int PLAYLIST_MODE_SHUFFLE = 1;
	public static int PLAYLIST_MODE_NONE = 2;
	
	/**
	 * ID of the playing song; it survives reordering, unlike mCurrentSongIndex, which the move and
	 * remove methods recompute from this ID.
	 */
	public long mCurrentSongID = NO_SONG;
	public int mCurrentSongIndex = NO_SONG;
	public int mMode = PLAYLIST_MODE_REPEAT;
	public List<Song> mSongList;
	public boolean mShutDownSave = false;
	public int mLastSongPosition = 0;
	/**
	 * Counter behind incrementSongID; reset and clear leave it untouched, and only resetSongID
	 * sets it back to 0.
	 */
	public long mLastSongID = 0;
	public String mPlaylistPath = PLAYLIST_PATH_DEFAULT;
	/**
	 * Queued song IDs in play order; nextSong consumes them from the front before normal
	 * advancing, and getSongArray shows each one's 1-based position.
	 */
	public List<Long> mEnqueuedList;
	/**
	 * Static, so the tag view and its artist and album filters are shared by every Playlist
	 * instance.
	 */
	private static int mCurrentPlaylistTagMode = TAG_MODE_FILE;
	private static String mCurrentPlaylistTagFilterArtist = "";
	private static String mCurrentPlaylistTagFilterAlbum = "";

	/**
	 * Static lock, so all Playlist instances serialise on the same lock. Because it is reentrant,
	 * a thread holding it can call other locking methods, which enqueueSong and moveSong rely on.
	 */
	private static Lock mLock = new ReentrantLock();

	/**
	 * Database queried by getCurrentFilteredPlaylist; while it is null the filtered views return
	 * the full list.
	 */
	private PlaylistDatabase mDatabaseManager = null;
	
	public Playlist() {
		mLock.lock();
		try {
			mSongList = new LinkedList<Song>();
			mEnqueuedList = new LinkedList<Long>();
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex,"Playlist");
		} finally {
			mLock.unlock();
		}
	}
	
	/**
	 * Closes the playlist database and drops the reference, after which the filtered views return
	 * the full list.
	 */
	public void unload() {
		mLock.lock();
		try {
			if (mDatabaseManager != null) {
				mDatabaseManager.close();
				mDatabaseManager = null;
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex,"Playlist");
		} finally {
			mLock.unlock();
		}
	}
	
	public void loaded() {
	}
	
	/**
	 * Clears the playback position and the shutdown-save flag but keeps the songs, the queue, the
	 * mode and the ID counter.
	 */
	public void reset() {
		mLock.lock();
		try {
			mCurrentSongID = NO_SONG;
			mCurrentSongIndex = NO_SONG;
			mShutDownSave = false;
			mLastSongPosition = 0;
		} finally {
			mLock.unlock();
		}
	}
	
	public void resetSongID() {
		mLock.lock();
		try {
			mLastSongID = 0;
		} finally {
			mLock.unlock();
		}
	}
	
	/**
	 * Post-increment returns the counter and then advances it, so the first call after resetSongID
	 * yields 0 and the next yields 1.
	 */
	public long incrementSongID() {
		mLock.lock();
		try {
			return mLastSongID++;
		} finally {
			mLock.unlock();
		}
	}
	
	public long getLastSongID()
	{
		mLock.lock();
		try {
			return mLastSongID;
		} finally {
			mLock.unlock();
		}
	}
	
	public int getLastSongPosition()
	{
		mLock.lock();
		try {
			return mLastSongPosition;
		} finally {
			mLock.unlock();
		}
	}
	
	public void setLastSongPosition(int pPosition) {
		mLock.lock();
		try {
			mLastSongPosition = pPosition;
		} finally {
			mLock.unlock();
		}
	}
	
	public boolean getShutDownSave()
	{
		return mShutDownSave;
	}
	
	public void setShutDownSave(boolean pSave) {
		mLock.lock();
		try {
			mShutDownSave = pSave;
		} finally {
			mLock.unlock();
		}
	}
	
	public String getPlaylistPath()
	{
		return mPlaylistPath;
	}
	
	public void setPlaylistPath(String pPath) {
		mLock.lock();
		try {
			mPlaylistPath = pPath;
		} finally {
			mLock.unlock();
		}
	}
	    

    /**
     * Retags the song at the given position through Song.setTags; an out-of-range index is
     * ignored.
     */
    public void changePlaylistEntry(Context pContext,int pSongIndex,String pNewLocation,String pNewArtitst,String pNewAlbum,String pNewTitle) {
    	mLock.lock();
    	try {
			if (pSongIndex >= 0 && pSongIndex < mSongList.size()) {
				Song currentSong = mSongList.get(pSongIndex);
			    currentSong.setTags(pContext, pNewLocation, pNewArtitst, pNewAlbum, pNewTitle);
			}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"Playlist - changePlaylistEntry");
    	} finally {
    		mLock.unlock();
    	}
    }
    
    /**
     * Matches the path ignoring case. Only the first matching song is repointed, so later entries
     * for the same file keep the old path.
     */
    public void changePlaylistFileLocation(String pOriginalLocation,String pNewLocation) {
    	mLock.lock();
    	try {
			for (int x=0;x < mSongList.size();x++) {
				if (mSongList.get(x).getPath().equalsIgnoreCase(pOriginalLocation) == true) {
					mSongList.get(x).mSongPath = pNewLocation;
					break;
				}
			}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"Playlist - changePlaylistFileLocation");
    	} finally {
    		mLock.unlock();
    	}
    }
    
    public void changePlaylistLogin(String pOriginalLogin,String pNewLogin) {
    	mLock.lock();
    	try {
			for (int x=0;x < mSongList.size();x++) {
				String currentPath = mSongList.get(x).getPath();
				if (currentPath.startsWith("smb://")) {
					String newPath = currentPath.replace("[?" + pOriginalLogin + "?]", "[?" + pNewLogin + "?]");
					mSongList.get(x).mSongPath = newPath;
				}
			}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"Playlist - changePlaylistLogin");
    	} finally {
    		mLock.unlock();
    	}
    }
    
    public void changePlaylistNetworkAddress(String pOriginalNetworkAddress, String pNewNetworkAddress) {
    	mLock.lock();
    	try {
			for (int x=0;x < mSongList.size();x++) {
				String currentPath = mSongList.get(x).getPath();
				if (currentPath.startsWith("smb://")) {
					String newPath = currentPath.replace("smb://" + pOriginalNetworkAddress, "smb://" + pNewNetworkAddress);
					mSongList.get(x).mSongPath = newPath;
				}
			}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"Playlist - changePlaylistNetworkAddress");
    	} finally {
    		mLock.unlock();
    	}
    }
    
	public void setMode(int pMode) {
    	mLock.lock();
    	try {
			// Out-of-range values are ignored, which keeps mMode within 0 to PLAYLIST_MODE_NONE.
			if (pMode >= 0 && pMode <= PLAYLIST_MODE_NONE) {
				mMode = pMode;
			}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"Playlist - setMode");
    	} finally {
    		mLock.unlock();
    	}
	}
	
	public void cycleMode() {
    	mLock.lock();
    	try {
			// Steps through repeat, shuffle and none, then wraps: 2 becomes 3, which exceeds
			// PLAYLIST_MODE_NONE, so it resets to 0.
			mMode++;
			if (mMode > PLAYLIST_MODE_NONE) {
				mMode = PLAYLIST_MODE_REPEAT;
			}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"Playlist - cycleMode");
    	} finally {
    		mLock.unlock();
    	}
	}
	
	public int getMode() {
		return mMode;
	}
	
	public boolean hasSongs() {
    	mLock.lock();
    	try {
    		// A null list counts as empty; so does a failure in the size check, which falls
    		// through to false.
    		if (mSongList == null) return false;
    		if (mSongList.size() > 0) return true;
    	} catch (Exception ex){
    		NAPActivity.showErrorDialog(ex,"hasSongs");
    	} finally {
    		mLock.unlock();
    	}
    	
    	return false;
	}
	
	/**
	 * Checks by song ID rather than position, so the answer follows the song when it is moved.
	 */
	public boolean isEnqueued(int pSongIndex) {
    	mLock.lock();
    	try {
			if (pSongIndex >= 0 && pSongIndex < mSongList.size()) {
				long songID = mSongList.get(pSongIndex).getID();
				for (int x=0;x < mEnqueuedList.size();x++) {
					if (mEnqueuedList.get(x) == songID) return true;
				}
			}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"Playlist - isEnqueued");
    	} finally {
    		mLock.unlock();
    	}
    	
    	return false;
	}
	
	/**
	 * Adds without a duplicate check, unlike the array and list overloads, so the same ID can be
	 * queued twice.
	 */
	public void enqueueSong(int pSongIndex) {
    	mLock.lock();
    	try {
			if (pSongIndex >= 0 && pSongIndex < mSongList.size()) {
				mEnqueuedList.add(mSongList.get(pSongIndex).getID());
			}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"Playlist - enqueuedSong");
    	} finally {
    		mLock.unlock();
    	}
	}
	
    public void enqueueSong(int[] pSongIndex) {
    	mLock.lock();
    	try {
			for (int x=0;x < pSongIndex.length;x++) {
    			// isEnqueued takes the same lock again, which the reentrant lock allows;
    			// already-queued and out-of-range indexes are skipped.
    			if (isEnqueued(pSongIndex[x]) == false) {
    				if (pSongIndex[x] >= 0 && pSongIndex[x] < mSongList.size()) {
    		    		mEnqueuedList.add(mSongList.get(pSongIndex[x]).getID());
    				}
    			}
    		}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"Playlist - enqueueSong");
    	} finally {
    		mLock.unlock();
    	}
    }
    
    public void enqueueSong(List<Integer> pSongIndex) {
    	mLock.lock();
    	try {
			for (int x=0;x < pSongIndex.size();x++) {
    			if (isEnqueued(pSongIndex.get(x)) == false) {
    				if (pSongIndex.get(x) >= 0 && pSongIndex.get(x) < mSongList.size()) {
    					mEnqueuedList.add(mSongList.get(pSongIndex.get(x)).getID());
    				}
    			}
    		}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"Playlist - enqueueSong");
    	} finally {
    		mLock.unlock();
    	}
    }
    
	/**
	 * The ID is queued without checking that any song has it; nextSong later discards queued IDs
	 * it cannot find.
	 */
	public void enqueueSong(long pSongID) {
    	mLock.lock();
    	try {
    		mEnqueuedList.add(pSongID);
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"Playlist - enqueueSong");
    	} finally {
    		mLock.unlock();
    	}
	}
	
	/**
	 * Removes only the first queue entry for the song's ID, so an ID queued twice stays queued
	 * once.
	 */
	public void dequeueSong(int pSongIndex) {
    	mLock.lock();
    	try {
			if (pSongIndex >= 0 && pSongIndex < mSongList.size()) {
				long songID = mSongList.get(pSongIndex).getID();
				for (int x=0;x < mEnqueuedList.size();x++) {
					if (mEnqueuedList.get(x) == songID) {
						mEnqueuedList.remove(x);
						break;
					}
				}
			}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"Playlist - dequeueSong");
    	} finally {
    		mLock.unlock();
    	}
	}
	
	/**
	 * Same as dequeueSong(int) but without taking the lock.
	 */
	private void dequeueSongNoLock(int pSongIndex) {
		try {
			if (pSongIndex >= 0 && pSongIndex < mSongList.size()) {
				long songID = mSongList.get(pSongIndex).getID();
				for (int x=0;x < mEnqueuedList.size();x++) {
					if (mEnqueuedList.get(x) == songID) {
						mEnqueuedList.remove(x);
						break;
					}
				}
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex,"Playlist - dequeueSong");		
		}
	}
	
	public void dequeueSong(long pSongID) {
    	mLock.lock();
    	try {
			for (int x=0;x < mEnqueuedList.size();x++) {
				if (mEnqueuedList.get(x) == pSongID) {
					mEnqueuedList.remove(x);
					break;
				}
			}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"Playlist - dequeueSong");
    	} finally {
    		mLock.unlock();
    	}
	}
	
	/**
	 * Lock-free variant called by removeSong(long), which already holds the lock; it removes only
	 * the first matching queue entry.
	 */
	public void dequeueSongNoLock(long pSongID) {
		try {
			for (int x=0;x < mEnqueuedList.size();x++) {
				if (mEnqueuedList.get(x) == pSongID) {
					mEnqueuedList.remove(x);
					break;
				}
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex,"Playlist - dequeueSong");		
		}
	}
	
    /**
     * Makes the song at this position current, recording both index and ID. An out-of-range index
     * returns null and leaves the current song unchanged.
     */
    public Song playSong(int pSongIndex) {
    	mLock.lock();
    	try {
			if (pSongIndex >= 0 && pSongIndex < mSongList.size()) {
				mCurrentSongIndex = pSongIndex;
				mCurrentSongID = mSongList.get(pSongIndex).getID();
				return mSongList.get(pSongIndex);
			}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"playSong");
    	} finally {
    		mLock.unlock();
    	}
    	
    	return null;
    }
    
    /**
     * Finds the first song with this ID by linear scan and makes it current; returns null if no
     * song has that ID.
     */
    public Song playSong(long pSongID) {
    	mLock.lock();
    	try {
			for (int x=0;x < mSongList.size();x++) {
				if (mSongList.get(x).getID() == pSongID) {
					mCurrentSongIndex = x;
					mCurrentSongID = pSongID;
					return mSongList.get(x);
				}
			}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"playSong");
    	} finally {
    		mLock.unlock();
    	}
    	
    	return null;
    }
    
    public Song getSong(int pSongIndex) {
    	mLock.lock();
    	try {
    		if (pSongIndex >= 0 && pSongIndex < mSongList.size()) {
    			return mSongList.get(pSongIndex);
    		}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"getSong");
    	} finally {
    		mLock.unlock();
    	}
    	
    	
    	return null;
    }
    
    public Song getSong(long pSongID) {
    	mLock.lock();
    	try {
			for (int x=0;x < mSongList.size();x++) {
				if (mSongList.get(x).getID() == pSongID) {
					return mSongList.get(x);
				}
			}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"getSong");
    	} finally {
    		mLock.unlock();
    	}
    	
    	return null;
    }

    /**
     * Linear scan that returns the first position holding this ID, or NO_SONG.
     */
    public int getSongIndex(long pSongID) {
    	mLock.lock();
    	try {
			for (int x=0;x < mSongList.size();x++) {
				if (mSongList.get(x).getID() == pSongID) {
					return x;
				}
			}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"getSongIndex");
    	} finally {
    		mLock.unlock();
    	}
    	
    	return NO_SONG;
    }
    
    public long getSongID(int pSongIndex) {
    	mLock.lock();
    	try {
    		if (pSongIndex >= 0 && pSongIndex < mSongList.size()) {
    			return mSongList.get(pSongIndex).getID();
    		}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"getSongID");
    	} finally {
    		mLock.unlock();
    	}
    	
    	return NO_SONG;
    }
    
    public int getCurrentSongIndex() {
    	return mCurrentSongIndex;
    }
    
    public long getCurrentSongID() {
    	return mCurrentSongID;
    }
    
    /**
     * Reads the cached index, so it is only as fresh as the last recomputation; an index of
     * NO_SONG or one beyond the list yields null.
     */
    public Song getCurrentSong() {
    	mLock.lock();
    	try {
    		if (mCurrentSongIndex >= 0 && mCurrentSongIndex < mSongList.size()) {
    			return mSongList.get(mCurrentSongIndex);
    		}
    	} finally {
    		mLock.unlock();
    	}
    	
    	return null;
    }
    
    public int getNumberSongs() {
    	mLock.lock();
    	try {
    		return mSongList.size();
    	} finally {
    		mLock.unlock();
    	}
    }
    
    /**
     * Opens one tag database for the whole batch and closes it afterwards. Without a context the
     * songs are still appended, only untagged, and tags are read only when pUseTags is true. A
     * null array adds nothing.
     */
    public void addSongs(Context pAppContext,Song[] pSongs,boolean pUseTags) {
    	mLock.lock();
    	try {
			if (pSongs != null) {
				SongTagDatabase mNAPTagDB = null;
				if (pAppContext != null) {
					mNAPTagDB = new SongTagDatabase(pAppContext);
					if (mNAPTagDB.isOpen() == false) {
		                mNAPTagDB.open();
		            }
				}
				for (int x=0;x < pSongs.length;x++) {
					if (mNAPTagDB != null && pUseTags == true) {
						pSongs[x].populateTags(mNAPTagDB,pAppContext);
					}
					mSongList.add(pSongs[x]);
				}
				if (mNAPTagDB != null) mNAPTagDB.close();
			}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"addSongs");
    	} finally {
    		mLock.unlock();
    	}
    }
    
	/**
	 * Single-song form: tags are read only when both a context and pUseTags are given, and a null
	 * song is ignored.
	 */
	public void addSong(Context pAppContext,Song pSong,boolean pUseTags) {
    	mLock.lock();
    	try {
			if (pSong != null) {
				if (pAppContext != null) {
					SongTagDatabase mNAPTagDB = new SongTagDatabase(pAppContext);
					if (mNAPTagDB.isOpen() == false) {
		                mNAPTagDB.open();
		            }
					if (pUseTags == true) pSong.populateTags(mNAPTagDB,pAppContext);
					if (mNAPTagDB != null) mNAPTagDB.close();
				}
	    		mSongList.add(pSong);
			}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"addSong");
    	} finally {
    		mLock.unlock();
    	}
	}
	
    /**
     * Inserts before the song now at pIndex. Any index outside 0 to size-1, including size itself,
     * appends instead, and a null song is never added.
     */
    public void addSongAtIndex(Song pSong,int pIndex) {
    	mLock.lock();
    	try {
			if (pIndex >= 0 && pIndex < mSongList.size()) {
				if (pSong != null) {
					mSongList.add(pIndex,pSong);
				}
			} else {
				if (pSong != null) {
					mSongList.add(pSong);
				}
			}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"addSongAtIndex");
    	} finally {
    		mLock.unlock();
    	}
    }
    
    /**
     * Rereads tags for every song through one database connection. The catch block is empty, so a
     * failure ends the loop without a dialog, and the songs after it are not retagged.
     */
    public void populateTags(Context pContext) {
    	mLock.lock();
    	try {
			if (pContext != null) {
				SongTagDatabase mNAPTagDB = new SongTagDatabase(pContext);
				if (mNAPTagDB.isOpen() == false) {
	                mNAPTagDB.open();
	            }
				for (int x=0;x < mSongList.size();x++) {
					mSongList.get(x).populateTags(mNAPTagDB,pContext);
				}
				mNAPTagDB.close();
			}
    	} catch (Exception ex) {
    		
    	} finally {
    		mLock.unlock();
    	}
	}
    
    /**
     * Removes first and then inserts, so pNewPosition counts in the shortened list, and positions
     * at or past its end append. For [A,B,C], moving 0 to 2 leaves [B,C] after the removal; 2 is
     * not below 2, so A is appended, giving [B,C,A]. A negative target leaves the order unchanged.
     */
    public void moveSong(int pSongIndex,int pNewPosition,boolean pRefreshDisplay) {
    	mLock.lock();
    	try {
    		if (pSongIndex >= 0 && pSongIndex < mSongList.size()) {
    			if (pNewPosition >= 0) { 
					Song tempHandle = mSongList.get(pSongIndex);
					mSongList.remove(pSongIndex);
					if (pNewPosition < mSongList.size()) {
						mSongList.add(pNewPosition, tempHandle);
					} else {
						mSongList.add(tempHandle);
					}
					
    			}
    		}
    		
    		// Reordering shifts positions, so the current index is re-derived from the current ID.
    		for (int x=0;x < mSongList.size();x++) {
				if (mSongList.get(x).getID() == mCurrentSongID) {
					mCurrentSongIndex = x;
					break;
				}
			}
    		
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"moveSong");
    	} finally {
    		mLock.unlock();
    	}
    }
    
    /**
     * Converts positions to IDs before moving anything, because each move shifts the positions of
     * the others. The x-th song in the selection goes to pNewPosition + x through moveSong(long,
     * int), and each of those calls takes the lock on its own.
     */
    public void moveSong(List<Integer> pSongIndex,int pNewPosition) {
    	try {
    		List<Long> songIDS = new LinkedList<Long>();
    		for (int x=0;x < pSongIndex.size();x++) {
    			songIDS.add(getSongID(pSongIndex.get(x)));
    		}
    		
    		for (int x=0;x < songIDS.size();x++) {
    			moveSong(songIDS.get(x),pNewPosition + x);
    		}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"moveSong");
    	}
    }
    
    /**
     * Resolves the selection to IDs first, then moves each song by inserting a reference at the
     * target before deleting the original.
     */
    public void moveSong(int[] pSongIndex,int pNewPosition) {
    	mLock.lock();
    	try {
    		List<Long> songIDS = new LinkedList<Long>();
    		
			for (int x=0;x < pSongIndex.length;x++) {
				long tempID = getSongID(pSongIndex[x]);
				songIDS.add(tempID);
			}
			
			for (int x=0;x < songIDS.size();x++) {
				for (int y=0;y < mSongList.size();y++) {
					if (mSongList.get(y).getID() == songIDS.get(x)) {
						Song tempHandle = mSongList.get(y);
						// The original lies before the target, so the insertion point is one
						// further on. Removing y afterwards shifts every later song down by one,
						// so pNewPosition is decremented to keep the following targets in step.
						if (y < pNewPosition) {
							if (pNewPosition+x+1 < mSongList.size()) {
								mSongList.add(pNewPosition+x+1, tempHandle);
							}else {
								mSongList.add(tempHandle);
							}
							mSongList.remove(y);
							pNewPosition--;
						} else {
							// The original lies at or after the insertion point, so inserting
							// pushes it to y+1, which is the entry removed. When appending
							// instead, the original stays at y.
							if (pNewPosition+x < mSongList.size()) {
								mSongList.add(pNewPosition+x, tempHandle);
								mSongList.remove(y+1);
							} else {
								mSongList.add(tempHandle);
								mSongList.remove(y);
							}
						}
						break;
					}
				}
			}
			
			for (int x=0;x < mSongList.size();x++) {
				if (mSongList.get(x).getID() == mCurrentSongID) {
					mCurrentSongIndex = x;
					break;
				}
			}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"moveSong");
    	} finally {
    		mLock.unlock();
    	}
    }
    
    /**
     * A negative target skips the move and only recomputes the current index. After a move,
     * getSongIndex re-enters the lock and refreshes the index, unless no song is current.
     */
    public void moveSong(long pSongID,int pNewPosition) {
    	mLock.lock();
    	try {
    		if (pNewPosition >= 0) { 
	    		for (int x=0;x < mSongList.size();x++) {
	    			if (mSongList.get(x).getID() == pSongID) {
	    				Song tempHandle = mSongList.get(x);
	        			mSongList.remove(x);
	        			if (pNewPosition < mSongList.size()) {
	        				mSongList.add(pNewPosition, tempHandle);
	        			} else {
	        				mSongList.add(tempHandle);
	        			}
	        			if (mCurrentSongID != NO_SONG) {
	        				mCurrentSongIndex = getSongIndex(mCurrentSongID);
	        			}
	        			
	        			return;
	    			}
	    		}
    		}
    		
    		for (int x=0;x < mSongList.size();x++) {
				if (mSongList.get(x).getID() == mCurrentSongID) {
					mCurrentSongIndex = x;
					break;
				}
			}
    		
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"moveSong");
    	} finally {
    		mLock.unlock();
    	}
    }
    
    /**
     * Clears the song's queue entry, then removes it by ID; that call also dequeues and updates
     * the current index.
     */
    public void removeSong(int pSongIndex) {
    	try {
    		if (pSongIndex >= 0 && pSongIndex < mSongList.size()) {
    			dequeueSong(pSongIndex);
    			removeSong(mSongList.get(pSongIndex).getID());
    		}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"removeSong");
    	}
    }
    
    public void removeSong(List<Integer> pSongIndex) {
    	try {
    		// Gathers IDs before removing, since positions shift. For [A,B,C] with selection
    		// [0,1], removing by position 0 and then 1 would take A and C, while removing by ID
    		// takes A and B.
    		List<Long> lstSongIDs = new LinkedList<Long>();
    		for (int x=0;x < pSongIndex.size();x++) {
    			lstSongIDs.add((long)getSongID(pSongIndex.get(x)));
    		}
    		for (int x=0;x < lstSongIDs.size();x++) {
    			removeSong(lstSongIDs.get(x));
    		}
    		
    		// Rescans for the current ID after all removals so the index matches the shortened
    		// list.
    		for (int x=0;x < mSongList.size();x++) {
				if (mSongList.get(x).getID() == mCurrentSongID) {
					mCurrentSongIndex = x;
					break;
				}
			}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"removeSong");
    	}
    }
    
    public void removeSong(int[] pSongIndex) {
    	try {
    		List<Long> lstSongIDs = new LinkedList<Long>();
    		for (int x=0;x < pSongIndex.length;x++) {
    			lstSongIDs.add(getSongID(pSongIndex[x]));
    		}
    		for (int x=0;x < lstSongIDs.size();x++) {
    			removeSong(lstSongIDs.get(x));
    		}
    		
    		for (int x=0;x < mSongList.size();x++) {
				if (mSongList.get(x).getID() == mCurrentSongID) {
					mCurrentSongIndex = x;
					break;
				}
			}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"removeSong");
    	}
    }
    
    /**
     * If the removed song is current, the current ID is cleared first, and the index is cleared
     * when it pointed at the removed position. Otherwise the rescan shifts the index down: a
     * current song at 4 ends at 3 once position 1 is removed.
     */
    public void removeSong(long pSongID) {
    	mLock.lock();
    	try {
    		if (pSongID == mCurrentSongID) mCurrentSongID = NO_SONG;
    		for (int x=0;x < mSongList.size();x++) {
    			if (mSongList.get(x).getID() == pSongID) {
    				dequeueSongNoLock(mSongList.get(x).getID());
    				mSongList.remove(x);
    				if (mCurrentSongIndex == x) {
    					mCurrentSongIndex = NO_SONG;
    				}
    				
    				for (int y=0;y < mSongList.size();y++) {
    					if (mSongList.get(y).getID() == mCurrentSongID) {
    	    					mCurrentSongIndex = y;
    	    					break;
    	    				}
    				}
    				
    				break;
    			}
    		}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"removeSong");
    	} finally {
    		mLock.unlock();
    	}
    }
	
	/**
	 * Empties songs and queue and clears the current song; the mode, path and ID counter stay.
	 */
	public void clear() {
    	mLock.lock();
    	try {
			mSongList.clear();
			mEnqueuedList.clear();
			mCurrentSongIndex = NO_SONG;
			mCurrentSongID = NO_SONG;
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"clear");
    	} finally {
    		mLock.unlock();
    	}
	}
	
	
	/**
	 * Order of choice: shuffle with an empty queue picks a random song, and with nothing current
	 * and an empty queue the first song plays. Otherwise the queue is served first, then the song
	 * after the current one, so queued songs take precedence over shuffle.
	 */
	public Song nextSong() {
    	mLock.lock();
    	try {
    		
    		if (mMode == PLAYLIST_MODE_SHUFFLE && mSongList.size() != 0 && mEnqueuedList.size() == 0) {
    			Random rand = new Random();
    			int playListIndex = rand.nextInt(mSongList.size());
    			// Retries once when the random pick repeats the current song. If it still matches,
    			// the pick steps forward and wraps, so a one-song list replays index 0.
    			if (mCurrentSongIndex == playListIndex) playListIndex = rand.nextInt(mSongList.size());
    			if (mCurrentSongIndex == playListIndex) {
					playListIndex++;
					if (playListIndex >= mSongList.size()) playListIndex = 0;
				}
    			if (playListIndex == mSongList.size()) playListIndex--;
    			mCurrentSongIndex = playListIndex;
    			if (mCurrentSongIndex != NO_SONG) {
    				mCurrentSongID = mSongList.get(mCurrentSongIndex).getID();
	    			return mSongList.get(mCurrentSongIndex);
    			}
    		} else if (mCurrentSongID == NO_SONG && mEnqueuedList.size() == 0) {
    			if (mSongList.size() != 0) {
	    			mCurrentSongID = mSongList.get(0).getID();
	    			mCurrentSongIndex = 0;
	    			return mSongList.get(0);
    			}
    		} else {
    			if (mEnqueuedList.size() != 0) {
    				// Takes the earliest queued ID present in the list, makes that song current
    				// and removes the ID from the queue.
    				for (int x=0;x < mEnqueuedList.size();x++) {
    					for (int y=0;y < mSongList.size();y++) {
    						if (mSongList.get(y).getID() == mEnqueuedList.get(x)) {
    							mCurrentSongID = mSongList.get(y).getID();
    							mCurrentSongIndex = y;
    							mEnqueuedList.remove(x);
    							return mSongList.get(y);
    						}
    					}
    					
    					//Remove this element if we get this far, it was a bad element
    					mEnqueuedList.remove(x);
    				}
    			}
    			
    			// Sequential advance from the current ID. At the last song, repeat wraps to index
    			// 0, and other modes clear the current song and return null. If the current ID is
    			// not in the list, null is returned and nothing changes.
    			for (int x=0;x < mSongList.size();x++) {
    				if (mSongList.get(x).getID() == mCurrentSongID) {
    					if (x <= mSongList.size() - 2) {
    						mCurrentSongID = mSongList.get(x+1).getID();
    						mCurrentSongIndex = x+1;
    						return mSongList.get(x+1);
    					} else {
    						if (mMode == PLAYLIST_MODE_REPEAT) {
    							mCurrentSongID = mSongList.get(0).getID();
    							mCurrentSongIndex = 0;
    							return mSongList.get(0);
    						} else {
    							mCurrentSongID = NO_SONG;
    							mCurrentSongIndex = NO_SONG;
    							return null;
    						}
    					}
    				}
    			}
    		}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"nextSong");
    	} finally {
    		mLock.unlock();
    	}
    	
    	return null;
    }

	/**
	 * Sequential counterpart of nextSong that ignores the queue and shuffle. With nothing current
	 * it starts at the first song. At the first song, repeat wraps to the last, and other modes
	 * clear the current song and return null.
	 */
	public Song previousSong() {
    	mLock.lock();
    	try {
    		if (mCurrentSongID == NO_SONG)  {
    			if (mSongList.size() != 0) {
	    			mCurrentSongID = mSongList.get(0).getID();
	    			mCurrentSongIndex = 0;
	    			return mSongList.get(0);
    			}
    		} else {
    			for (int x=0;x < mSongList.size();x++) {
    				if (mSongList.get(x).getID() == mCurrentSongID) {
    					if (x >= 1) {
    						mCurrentSongID = mSongList.get(x-1).getID();
    						mCurrentSongIndex = x-1;
    						return mSongList.get(x-1);
    					} else {
    						if (mMode == PLAYLIST_MODE_REPEAT) {
    							mCurrentSongID = mSongList.get(mSongList.size()-1).getID();
    							mCurrentSongIndex = mSongList.size()-1;
    							return mSongList.get(mSongList.size()-1);
    						} else {
    							mCurrentSongID = NO_SONG;
    							mCurrentSongIndex = NO_SONG;
    							return null;
    						}
    					}
    				}
    			}
    		}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"previousSong");
    	} finally {
    		mLock.unlock();
    	}
    	
    	return null;
    }
    
    /**
     * File mode returns mSongList itself, not a copy. The database-backed views query the
     * SongIndex column, map each value to a position in mSongList and drop values outside the
     * list. A missing database manager or a null cursor returns the full list.
     */
    public List<Song> getCurrentFilteredPlaylist()
    {
    	mLock.lock();
    	try {
    		if (mCurrentPlaylistTagMode == TAG_MODE_FILE) {
    			return mSongList;
    		} else if (mCurrentPlaylistTagMode == TAG_MODE_ARTIST ||
    				(mCurrentPlaylistTagMode == TAG_MODE_ARTIST_ALBUM && mCurrentPlaylistTagFilterArtist == "") ||
    				(mCurrentPlaylistTagMode == TAG_MODE_ARTIST_SONGS && mCurrentPlaylistTagFilterArtist == "") ||
    				(mCurrentPlaylistTagMode == TAG_MODE_ARTIST_ALBUM_SONGS && mCurrentPlaylistTagFilterArtist == "") ||
    				(mCurrentPlaylistTagMode == TAG_MODE_ARTIST_ALBUM_SONGS && mCurrentPlaylistTagFilterAlbum == "")) {
    			if (mDatabaseManager != null) {
    				Cursor cursor = mDatabaseManager.runQuery(new String[] {"SongIndex"}, "", new String[] {mCurrentPlaylistTagFilterArtist}, "Artist", "", "Artist");
    				if (cursor != null) {
    					List<Song> tempList = new LinkedList<Song>();
    					// A cursor starts before its first row, so moveToNext runs before each
    					// read, once per row.
    					for (int x=0;x < cursor.getCount();x++) {
    						cursor.moveToNext();
    						int songIndex = cursor.getInt(0);
    						if (songIndex >= 0 && songIndex < mSongList.size()) {
    							tempList.add(mSongList.get(songIndex));
    						}
    					}
    					
    					cursor.close();
    					return tempList;
    				} else {
    					return mSongList;
    				}
    			} else {
    				return mSongList;
    			}
    		} else if (mCurrentPlaylistTagMode == TAG_MODE_ARTIST_ALBUM) {
    			if (mDatabaseManager != null) {
    				Cursor cursor = mDatabaseManager.runQuery(new String[] {"SongIndex"} , "", new String[] {mCurrentPlaylistTagFilterArtist}, "Artist", "", "Artist");
    				if (cursor != null) {
    					List<Song> tempList = new LinkedList<Song>();
    					for (int x=0;x < cursor.getCount();x++) {
    						cursor.moveToNext();
    						int songIndex = cursor.getInt(0);
    						if (songIndex >= 0 && songIndex < mSongList.size()) {
    							tempList.add(mSongList.get(songIndex));
    						}
    					}
    					
    					cursor.close();
    					return tempList;
    				} else {
    					return mSongList;
    				}
    			} else {
    				return mSongList;
    			}
    		} else if (mCurrentPlaylistTagMode == TAG_MODE_ARTIST_ALBUM_SONGS) {
    			// Filtered in memory: songs whose artist and album both match the filters,
    			// ignoring case, kept in playlist order.
    			List<Song> tempList = new LinkedList<Song>();
    			for (int x=0;x < mSongList.size();x++) {
    				Song currentSong = mSongList.get(x);
    				if (currentSong.getArtistName().equalsIgnoreCase(mCurrentPlaylistTagFilterArtist) &&
    					currentSong.getAlbumName().equalsIgnoreCase(mCurrentPlaylistTagFilterAlbum)) {
    					tempList.add(currentSong);
    				}
    			}
    			
    			return tempList;
    		} else if (mCurrentPlaylistTagMode == TAG_MODE_ARTIST_SONGS) {
    			if (mDatabaseManager != null) {
    				Cursor cursor = mDatabaseManager.runQuery(new String[] {"SongIndex"}, "", new String[] {mCurrentPlaylistTagFilterArtist}, "Artist", "", "Artist");
    				if (cursor != null) {
    					List<Song> tempList = new LinkedList<Song>();
    					for (int x=0;x < cursor.getCount();x++) {
    						cursor.moveToNext();
    						int songIndex = cursor.getInt(0);
    						if (songIndex >= 0 && songIndex < mSongList.size()) {
    							tempList.add(mSongList.get(songIndex));
    						}
    					}
    					
    					cursor.close();
    					return tempList;
    				} else {
    					return mSongList;
    				}
    			} else {
    				return mSongList;
    			}
    		} else {
    			return mSongList;
    		}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"getCurrentFilteredPlaylist");
    		// On failure the full list is returned, so callers still get a list.
    		return mSongList;
    	} finally {
    		mLock.unlock();
    	}
    }
    
    /**
     * Builds display strings under the lock; getCurrentFilteredPlaylist re-enters it.
     */
    public String[] getSongArray(boolean pUseTags) {
    	mLock.lock();
    	try {
    		// Artist view: distinct artist names from the filtered list. HashMap iteration order
    		// is unspecified, so the result does not follow playlist order.
    		if (mCurrentPlaylistTagMode == TAG_MODE_ARTIST) {
    			List<Song> lstCurrentSongs = getCurrentFilteredPlaylist();
    			Map<String, String> mapUniqueSongs = new HashMap<String, String>();
    			for (int x=0;x < lstCurrentSongs.size();x++) {
    				String tempName = lstCurrentSongs.get(x).getArtistName();
    				if (mapUniqueSongs.containsKey(tempName) == false) {
    					mapUniqueSongs.put(tempName, tempName);
    				}
    			}
    			
    			Collection<String> mapValues = mapUniqueSongs.values();
    	        return mapUniqueSongs.values().toArray(new String[mapValues.size()]);
    		} else if (mCurrentPlaylistTagMode == TAG_MODE_ARTIST_ALBUM) {
    			List<Song> lstCurrentSongs = getCurrentFilteredPlaylist();
    			Map<String, String> mapUniqueSongs = new HashMap<String, String>();
    			for (int x=0;x < lstCurrentSongs.size();x++) {
    				String tempName = lstCurrentSongs.get(x).getAlbumName();
    				if (mapUniqueSongs.containsKey(tempName) == false) {
    					mapUniqueSongs.put(tempName, tempName);
    				}
    			}
    			
    			Collection<String> mapValues = mapUniqueSongs.values();
    	        return mapUniqueSongs.values().toArray(new String[mapValues.size()]);
    		} else if (mCurrentPlaylistTagMode == TAG_MODE_ARTIST_ALBUM_SONGS || mCurrentPlaylistTagMode == TAG_MODE_ARTIST_SONGS) {
    			// Song views label each song in mSongList by its name and add queue markers.
    			String[] arrSongs = new String[mSongList.size()];
    			for (int x=0;x < mSongList.size();x++) {
    				arrSongs[x] = mSongList.get(x).getName();
    				//Add enqueued markers
    				for (int y=0;y < mEnqueuedList.size();y++) {
    					if (mSongList.get(x).getID() == mEnqueuedList.get(y)) {
    						// The marker is the 1-based queue position: with queue IDs [7, 3], the
    						// song with ID 3 gets " (2)" appended, and a song queued twice gets
    						// two markers.
    						arrSongs[x] += " (" + (y+1) + ")";
    					}
    				}
    			}
    			
    	        return arrSongs;
    		} else {
    			String[] arrSongs = new String[mSongList.size()];
    			for (int x=0;x < mSongList.size();x++) {
    				if (pUseTags == true) {
    					// With tags the label is "Artist - Title"; otherwise it is the song's
    					// name.
    					arrSongs[x] = mSongList.get(x).getArtistName() + " - " + mSongList.get(x).getTitle();
    				} else {
    					arrSongs[x] = mSongList.get(x).getName();
    				}
    				//Add enqueued markers
    				for (int y=0;y < mEnqueuedList.size();y++) {
    					if (mSongList.get(x).getID() == mEnqueuedList.get(y)) {
    						arrSongs[x] += " (" + (y+1) + ")";
    					}
    				}
    			}
    			
    	        return arrSongs;
    		}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"getSongArray");
    		// On failure a one-element array holding null is returned.
    		return new String[1];
    	} finally {
    		mLock.unlock();
    	}
    }
    
    /**
     * One flag per playlist position, true where the song's ID is queued. Queued IDs without a
     * matching song set nothing, and each queue entry marks only its first match.
     */
    public boolean[] getEnqueuedArray() {
    	mLock.lock();
    	try {
    		boolean[] arrEnqueued = new boolean[mSongList.size()];
    		for (int x=0;x < mEnqueuedList.size();x++) {
    			for (int y=0;y < mSongList.size();y++) {
    				if (mSongList.get(y).getID() == mEnqueuedList.get(x)) {
    					if (y < arrEnqueued.length) arrEnqueued[y] = true;
    					break;
    				}
    			}
    		}
    		
    		return arrEnqueued;
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"getEnqueuedArray");
    		return new boolean[1];
    	} finally {
    		mLock.unlock();
    	}
    }
    
    public String[] getLoginsArray() {
    	mLock.lock();
    	try {
    		List<String> encLogins = new LinkedList<String>();
    		for (int x=0;x < mSongList.size();x++) {
    			String currentPath = mSongList.get(x).getPath();
    			if (currentPath.startsWith("smb://")) {
    				// The login is the text between the last "[?" and the last "?]", so a path
    				// containing [?guest?] yields guest. Each login is listed once, in first-seen
    				// order.
    				int startPos = currentPath.lastIndexOf("[?");
    				int endPos = currentPath.lastIndexOf("?]");
    				if (startPos != -1 && endPos != -1) {
    					boolean found = false;
    					String login = currentPath.substring(startPos + 2, endPos);
    					for (int y=0;y < encLogins.size();y++) {
    						if (encLogins.get(y).equals(login)) {
    							found = true;
    						}
    					}
    					
    					if (found == false) {
    						encLogins.add(login);
    					}
    				}
    			}
    		}
    		
    		return encLogins.toArray(new String[encLogins.size()]);
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"getLoginsArray");
    		return new String[1];
    	} finally {
    		mLock.unlock();
    	}
    }
    
    
    public String[] getNetworkAddressesArray() {
    	mLock.lock();
    	try {
    		List<String> networkPaths = new LinkedList<String>();
    		for (int x=0;x < mSongList.size();x++) {
    			String currentPath = mSongList.get(x).getPath();
    			int startPos = currentPath.indexOf("smb://");
    			if (startPos != -1) {
    				int endPos = currentPath.indexOf("/", startPos + 6);
    				if (endPos != -1) {
    					boolean found = false;
    					currentPath = currentPath.substring(startPos + 6, endPos);
    					for (int y=0;y < networkPaths.size();y++) {
    						if (networkPaths.get(y).equals(currentPath)) {
    							found = true;
    						}
    					}
    					
    					if (found == false) {
    						networkPaths.add(currentPath);
    					}
    				}
    			}
    		}
    		
    		return networkPaths.toArray(new String[networkPaths.size()]);
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex,"getNetworkAddressesArray");
    		return new String[1];
    	} finally {
    		mLock.unlock();
    	}
    }
    
	public void buildDatabase(Context pContext,String pPlaylistPath) {
	}
	
	public void verifyDatabaseMatchesPlaylist(Context pContext,String pPlaylistPath) {
	}
}
