package com.zenvavex.nap;

import android.app.IntentService;
import android.content.Context;
import android.util.Log;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PlayerManager extends IntentService {

	public static volatile boolean 		mShuttingDown = false;

	private static PlaylistDatabase			mPlaylistDB = null;
	private static volatile boolean			mPlaylistIO = false;
	private Object							mPlaylistIOLock = new Object();
	private static CurrentSong 				mCurrentSong = null;
	private static Context 					mAppContext = null;
	private static volatile int				mThreadCounter = 0;
	private static Lock 					mLock = new ReentrantLock();

	private String							mPreviousNotifcationText = "";

	/*
	 -------------------------------------------------------------------------
	 Threads
	 -------------------------------------------------------------------------
	 */
	private class RefreshPlaylistTagsThread extends Thread {
		public int mStartIndex = -1;

		public void run() {
			try {
				synchronized (mPlaylistIOLock) {
					refreshPlaylistTagsNoThreadNoLock(mStartIndex, true);
				}
			} catch (Exception ex) {
				// The thread path always updates listeners, so on failure the busy flag is cleared
				// here too.
				mPlaylistIO = false;
				sendPlaylistIOState(false, false, false, true);
				Log.i("NAP",  "Error Refreshing Playlist Tags: " + ex.getMessage());
				sendErrorBroadcast(ex.getMessage(), "refreshPlaylistTags");
			} finally {
				Log.i("NAP",  "Ended Refreshing Playlist Tags Thread.");
			}
			// Decremented after the try, so the count also drops when the refresh failed.
			mThreadCounter--;
		}
	}
	private class AddSongsUniqueThread extends Thread {
		public String[] mArrFiles = null;
		public boolean mUpdateListeners = false;
		public boolean mPlaySong = false;
		public boolean mRetrieveTags = false;

		public void run() {
			addSongsUniqueNoThread(mArrFiles, mUpdateListeners, mPlaySong,
							mRetrieveTags);
			mThreadCounter--;
		}
	}

	/**
	 * Looks the song up by its path first. If that misses, the streaming network address is tried,
	 * unless Streaming reports the "/Streaming_Failed/" result. If the song is the current one,
	 * its tags and artwork are refreshed and resent. The playlist is sent even when no song was
	 * found.
	 */
	private void refreshSongTags(String pFilePath) {
		try {
			if (mPlaylistDB != null) {
				Log.i("NAP",  "Requested Refresh of Tags: " + pFilePath);
				synchronized (mPlaylistIOLock) {
					Song refreshSong = mPlaylistDB.GetSongByPath(pFilePath);
					if (refreshSong == null) {
						String networkAddress  = Streaming.getNetworkAddressNoDownload(pFilePath);
						if (!networkAddress.equals("/Streaming_Failed/")) {
							refreshSong = mPlaylistDB.GetSongByPath(networkAddress);
						}
					}

					if (refreshSong != null) {
						refreshSong.populateTags(mAppContext, true);
						mPlaylistDB.SetSongTagsByID(refreshSong.getID(),
										refreshSong.getArtistName(),
										refreshSong.getTitle(), refreshSong.getAlbumName(),
										refreshSong.getGenre(), refreshSong.getYear());

						if (mCurrentSong != null && mCurrentSong.getSongID() == refreshSong.getID()) {
							mCurrentSong.setTags(refreshSong.getArtistName(),
											refreshSong.getTitle(), refreshSong.getAlbumName(),
											refreshSong.getGenre(), refreshSong.getYear());
							mCurrentSong.refreshAlbumArtwork();
							sendCurrentSong(true);
						}
					}
				}
			}

			sendPlaylist();
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "refreshSongTags");
		}
	}


	/**
	 * mPlaylistIO is set before the thread starts, so a query made right after this call already
	 * reports busy. The counter is raised before start so it can never go below the number of
	 * running threads.
	 */
	private void refreshPlaylistTags(int pStartIndex) {
		RefreshPlaylistTagsThread newRefresh = new RefreshPlaylistTagsThread();
		newRefresh.mStartIndex = pStartIndex;
		mPlaylistIO = true;
		mThreadCounter++;
		newRefresh.start();
	}

	private void addSongsUnique(String[] pArrFiles,
					boolean pUpdateListeners, boolean pPlaySong, boolean pRetrieveTags) {
		AddSongsUniqueThread newThread = new AddSongsUniqueThread();
		newThread.mArrFiles = pArrFiles;
		newThread.mUpdateListeners = pUpdateListeners;
		newThread.mPlaySong = pPlaySong;
		newThread.mRetrieveTags = pRetrieveTags;
		mThreadCounter++;
		newThread.start();
	}

	/**
	 * Runs on the calling thread. The busy state is broadcast before waiting on mPlaylistIOLock,
	 * so listeners see work pending even while another playlist operation holds the lock. It is
	 * sent again once the lock is held.
	 */
	private void addSongsUniqueNoThread(String[] pArrFiles,
					boolean pUpdateListeners, boolean pPlaySong, boolean pRetrieveTags) {
		int songCount = 0;

		try {
			if (mAppContext != null) {
				if (pArrFiles != null) {
					Log.i("NAP",  "Started Adding Unique Songs.");
					sendPlaylistIOState(false, false, true, pUpdateListeners);
					mPlaylistIO = true;
					synchronized (mPlaylistIOLock) {
						sendPlaylistIOState(false, false, true, pUpdateListeners);
						mPlaylistIO = true;
						// The database is opened lazily here, under the lock, so two concurrent
						// adds cannot both create it.
						if (mPlaylistDB == null) {
							mPlaylistDB = new PlaylistDatabase(mAppContext);
							mPlaylistDB.open();
						}

						// Counted before adding. If the playlist was empty, the finally block
						// clears the previous notification text so the next notification is always
						// rebuilt.
						songCount = mPlaylistDB.GetSongCount();
						List<Song> lstSongs = new LinkedList<Song>();
						SongLoader.loadMusic(pArrFiles, mPlaylistDB.GenerateSongID(),
										lstSongs);

						// Only paths not already in the playlist are added. A repeated call with
						// the same files adds nothing.
						List<Song> lstAddFiles = new LinkedList<Song>();
						for (int i1 = 0; i1 < lstSongs.size(); i1++) {
							if (!mPlaylistDB.HasSongByPath(lstSongs.get(i1).getPath())) {
								lstAddFiles.add(lstSongs.get(i1));
							}
						}

						mPlaylistDB.AddSongs(this, lstAddFiles, pRetrieveTags);
						// Plays the first loaded song even if it was already in the playlist,
						// using its playlist index. Nothing plays when no files loaded.
						if (pPlaySong) {
							if (lstSongs != null && lstSongs.size() != 0) {
								play(mPlaylistDB.GetSongIndex(lstSongs.get(0).getID()), true);
							}
						}

						mPlaylistIO = false;
						sendPlaylistIOState(false, false, false, pUpdateListeners);

						if (pUpdateListeners) {
							sendPlaylistNoThreadNoLock();
						}
					}
				}
			}
		} catch (Exception ex) {
			mPlaylistIO = false;
			sendPlaylistIOState(false, false, false, pUpdateListeners);
			sendErrorBroadcast(ex.getMessage(), "addSongsUnique");
		} finally {
			if (pUpdateListeners) {
				if (songCount == 0) {
					mPreviousNotifcationText = "";
					performNotification();
				}
				updateWidgets();
			}
			
			Log.i("NAP",  "Finished Adding Unique Songs.");
		}
	}

	private void refreshPlaylistTagsNoThread(int pStartIndex, boolean pUpdateListeners) {
		synchronized (mPlaylistIOLock) {
			refreshPlaylistTagsNoThreadNoLock(pStartIndex, pUpdateListeners);
		}
	}

	/**
	 * The caller must hold mPlaylistIOLock. A start index of 0 or less refreshes the whole
	 * playlist; a positive index refreshes only from that index on.
	 */
	private void refreshPlaylistTagsNoThreadNoLock(int pStartIndex, boolean pUpdateListeners) {
		try {
			Log.i("NAP",  "Started Refreshing Playlist Tags.");
			if (pUpdateListeners) {
				sendPlaylistIOState(false, false, true, true);
				mPlaylistIO = true;
			}
			boolean result = false;
			if (mPlaylistDB != null && mAppContext != null) {
				List<Song> lstSongs = null;
				if (pStartIndex <= 0) {
					lstSongs = mPlaylistDB.GetAllLightSongsFromPlaylistAsList();
					Log.i("NAP",  "Refreshing Tags Count: " + lstSongs.size());
				}
				else {
					lstSongs = mPlaylistDB.GetAllLightSongsFromPlaylistAsList(pStartIndex);
					Log.i("NAP",  "Total Count: " + mPlaylistDB.GetSongCount());
					Log.i("NAP",  "Refreshing Tags from Index: " + pStartIndex + ". Count: " + lstSongs.size());
				}
				// Skipped during shutdown so a long mass tag read does not run while the service
				// stops. Tags are written back only if PopulateTagsMass reports success.
				if (!mShuttingDown) {
					result = mPlaylistDB.PopulateTagsMass(mAppContext, lstSongs);
					if (result) {
						mPlaylistDB.UpdateAllTags(lstSongs);
					} else {
						Log.e("NAP",  "Refreshing Playlist Tags Failed.");
					}

					System.gc();
				}
			}

			// IO state and playlist are broadcast only when pUpdateListeners is set. The thread
			// path always passes true.
			if (pUpdateListeners) {
				mPlaylistIO = false;
				sendPlaylistIOState(false, false, false, true);
				sendPlaylistNoThreadNoLock();
			}
		} catch (Exception ex) {
			if (pUpdateListeners) {
				mPlaylistIO = false;
				sendPlaylistIOState(false, false, false, true);
			}
			Log.i("NAP",  "Error Refreshing Playlist Tags: " + ex.getMessage());
			sendErrorBroadcast(ex.getMessage(), "refreshPlaylistTags");
		} finally {
			Log.i("NAP",  "Ended Refreshing Playlist Tags.");
		}
	}

	/**
	 * Entries are paired by index; the shorter array bounds the loop. A stored network address is
	 * moved to its local file. A local file that matches neither path is queued and added after
	 * mPlaylistIOLock is released.
	 */
	private void addSongsOrChangeNetworkAddress(String[] pArrLocalFiles,
					String[] pArrNetworkAddress, boolean pUpdateTags, boolean pUpdateListeners) {
		List<String> lstAddFiles = new LinkedList<String>();
		boolean playCurrentSong = false;
		try {
			if (mAppContext != null) {
				sendPlaylistIOState(false, false, true, pUpdateListeners);
				mPlaylistIO = true;
				synchronized (mPlaylistIOLock) {
					mPlaylistIO = true;
					sendPlaylistIOState(false, false, true, pUpdateListeners);
					if (mPlaylistDB == null) {
						mPlaylistDB = new PlaylistDatabase(mAppContext);
						mPlaylistDB.open();
					}

					for (int i = 0; i < pArrNetworkAddress.length && i < pArrLocalFiles.length; i++) {
						if (mPlaylistDB.HasSongByPath(pArrNetworkAddress[i])) {
							Song changeSong = mPlaylistDB.GetSongByPath(pArrNetworkAddress[i]);
							changeSong.setPath(pArrLocalFiles[i]);
							changeSong.createName();
							
							mPlaylistDB.ChangeSongFileLocation(mAppContext, changeSong.getName(), pArrNetworkAddress[i], pArrLocalFiles[i]);
							if (pUpdateTags) {
								if (changeSong != null) {
									changeSong.populateTags(mAppContext, false);
									mPlaylistDB.SetSongTagsByID(
											changeSong.getID(), changeSong.getArtistName(),
											changeSong.getTitle(), changeSong.getAlbumName(),
											changeSong.getGenre(), changeSong.getYear());
								}
							}

							// If the moved song is the current one, it is rebuilt from the
							// database at its old position, because the file behind it changed.
							// Its playing state is remembered so playback can resume after the
							// loop.
							if (mPlaylistDB != null && mCurrentSong != null && changeSong != null && changeSong.getID() == mCurrentSong.getSongID()) {
								// need to perform total change of current song because network address changed
								int 	currentPos = mCurrentSong.getPosition();
								Song 	songCurrent = mPlaylistDB.GetSongByID(changeSong.getID());
								playCurrentSong = mCurrentSong.isPlaying();

								if (songCurrent != null) {
									if (mCurrentSong != null) {
										mCurrentSong.unload();
										mCurrentSong = null;
									}
									mCurrentSong = CurrentSongBuilder.build(mAppContext, songCurrent, currentPos);
									if (mCurrentSong != null) {
										mPlaylistDB.SetCurrentSong(
												mCurrentSong.getSongID(),
												mCurrentSong.getFilePath(),
												mCurrentSong.getFileName(), currentPos,
												mCurrentSong.getRepeatEntire(),
												mCurrentSong.getRepeatAPosition(),
												mCurrentSong.getRepeatBPosition());
									} else {
										// The build may fail for the new file; the stored current
										// song is then cleared rather than left pointing at the
										// old address.
										mPlaylistDB.ClearCurrentSong();
									}
									mPlaylistDB.RefreshRelativeSongIndex(mAppContext, 
												NAPPreferences.getPlaylistUseTagMode(mAppContext));
								}
							}

						} else {
							if (!mPlaylistDB.HasSongByPath(pArrLocalFiles[i])) {
								lstAddFiles.add(pArrLocalFiles[i]);
							}
						}
					}

					mPlaylistIO = false;
					sendPlaylistIOState(false, false, false, pUpdateListeners);
				}
			}
		} catch (Exception ex) {
			mPlaylistIO = false;
			sendPlaylistIOState(false, false, false, pUpdateListeners);
			sendErrorBroadcast(ex.getMessage(), "addSongsOrChangeNetworkAddress");
		}

		// send all non-matching songs to be added
		if (lstAddFiles.size() != 0) {
			addSongs(lstAddFiles.toArray(new String[lstAddFiles.size()]),
					pUpdateListeners, pUpdateTags, false, -1);
		}

		// need to reset music if current was changed
		if (playCurrentSong) {
			sendCurrentSong(false);
			play();
		}
	}

	/**
	 * All repeat getters and setters hold mLock, so they never see mCurrentSong swapped halfway
	 * through a call. Without a current song they return false.
	 */
	private boolean getRepeatA() {
		mLock.lock();

		try {
			if (mCurrentSong == null) {
				return false;
			}

			return mCurrentSong.getRepeatA();
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "getRepeatA");
			return false;
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Toggles point A through CurrentSong and persists all three repeat values together, so the
	 * database always holds one consistent set. Modes are broadcast even when there is no current
	 * song.
	 */
	private void setRepeatA() {
		mLock.lock();
		try {
			if (mCurrentSong != null) {
				mCurrentSong.setRepeatA();
				if (mPlaylistDB != null) {
					mPlaylistDB.SetCurrentSongRepeatMode(
							mCurrentSong.getRepeatEntire(),
							mCurrentSong.getRepeatAPosition(),
							mCurrentSong.getRepeatBPosition());
				}
			}
			sendCurrentModes();
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "PlayerManager - setRepeatA");
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * The same as setRepeatA(), but sets or clears A explicitly instead of leaving the choice to
	 * CurrentSong.
	 */
	private void setRepeatA(boolean pRepeat) {
		mLock.lock();
		try {
			if (mCurrentSong != null) {
				if (pRepeat) {
					mCurrentSong.setRepeatA();
				} else {
					mCurrentSong.unsetRepeatA();
				}
				if (mPlaylistDB != null) {
					mPlaylistDB.SetCurrentSongRepeatMode(
							mCurrentSong.getRepeatEntire(),
							mCurrentSong.getRepeatAPosition(),
							mCurrentSong.getRepeatBPosition());
				}
			}
			sendCurrentModes();
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "PlayerManager - setRepeatA");
		} finally {
			mLock.unlock();
		}
	}

	private boolean getRepeatB() {
		mLock.lock();
		try {
			if (mCurrentSong == null) {
				return false;
			}

			return mCurrentSong.getRepeatB();
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "getRepeatB");
			return false;
		} finally {
			mLock.unlock();
		}
	}

	private void setRepeatB() {
		mLock.lock();
		try {
			if (mCurrentSong != null) {
				mCurrentSong.setRepeatB();
				if (mPlaylistDB != null) {
					mPlaylistDB.SetCurrentSongRepeatMode(
							mCurrentSong.getRepeatEntire(),
							mCurrentSong.getRepeatAPosition(),
							mCurrentSong.getRepeatBPosition());
				}
			}
			sendCurrentModes();
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "PlayerManager - setRepeatB");
		} finally {
			mLock.unlock();
		}
	}

	private void setRepeatB(boolean pRepeat) {
		mLock.lock();
		try {
			if (mCurrentSong != null) {
				if (pRepeat) {
					mCurrentSong.setRepeatB();
				} else {
					mCurrentSong.unsetRepeatB();
				}
				if (mPlaylistDB != null) {
					mPlaylistDB.SetCurrentSongRepeatMode(
							mCurrentSong.getRepeatEntire(),
							mCurrentSong.getRepeatAPosition(),
							mCurrentSong.getRepeatBPosition());
				}
			}
			sendCurrentModes();
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "PlayerManager - setRepeatB");
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Clears both points and then persists the whole repeat set once.
	 */
	private void clearRepeatAB() {
		mLock.lock();
		try {
			if (mCurrentSong != null) {
				mCurrentSong.unsetRepeatA();
				mCurrentSong.unsetRepeatB();
				if (mPlaylistDB != null) {
					mPlaylistDB.SetCurrentSongRepeatMode(
							mCurrentSong.getRepeatEntire(),
							mCurrentSong.getRepeatAPosition(),
							mCurrentSong.getRepeatBPosition());
				}
			}
			sendCurrentModes();
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "PlayerManager - clearRepeatAB");
		} finally {
			mLock.unlock();
		}
	}

	private boolean getRepeatEntireSong() {
		mLock.lock();
		try {
			if (mCurrentSong == null) {
				return false;
			}

			return mCurrentSong.getRepeatEntire();
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "getRepeatEntireSong");
			return false;
		} finally {
			mLock.unlock();
		}
	}

	private void setRepeatEntireSong(boolean pRepeat) {
		mLock.lock();
		try {
			if (mCurrentSong != null) {
				mCurrentSong.setRepeatEntire(pRepeat);
				if (mPlaylistDB != null) {
					mPlaylistDB.SetCurrentSongRepeatMode(
							mCurrentSong.getRepeatEntire(),
							mCurrentSong.getRepeatAPosition(),
							mCurrentSong.getRepeatBPosition());
				}
			}
			sendCurrentModes();
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "setRepeatEntireSong");
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Runs only if mLock is free at this moment; if another call holds it, the request is dropped
	 * without waiting and no playlist is sent. The mode pairs 7→8, 9→10, 2→3, 4→5 and 0→1 turn a
	 * mode into its selection form. Only 8 (genre), 10 (year), 3 (artist) and 5 (artist and album)
	 * then get a selection written. A mode that maps to 1, or any other value, leaves the
	 * navigation unchanged.
	 */
	private void changeNavigationModeToCurrentSong() {
		if (mLock.tryLock()) {
			try {
				if (mPlaylistDB != null) {
					Song currentSong = mPlaylistDB.GetCurrentSong();
					if (currentSong != null) {
						int navMode = mPlaylistDB.GetNavigationMode();
						if (navMode == 7) {
							navMode = 8;
						}
						else if (navMode == 9) {
							navMode = 10;
						}
						else if (navMode == 2) {
							navMode = 3;
						}
						else if (navMode == 4) {
							navMode = 5;
						}
						else if (navMode == 0) {
							navMode = 1;
						}

						if (navMode == 8) {
							mPlaylistDB.ChangeNavigationMode(
									navMode,
									currentSong.getGenre(), "");

						}
						else if (navMode == 10) {
							mPlaylistDB.ChangeNavigationMode(
									navMode,
									currentSong.getYear(), "");

						}
						else if (navMode == 3) {
							mPlaylistDB.ChangeNavigationMode(
									navMode,
									currentSong.getArtistName(), "");
	
						}
						else if (navMode == 5) {
							mPlaylistDB.ChangeNavigationMode(
									navMode,
									currentSong.getArtistName(),
									currentSong.getAlbumName());
						}
					}
				}
			} catch (Exception ex) {
				sendErrorBroadcast(ex.getMessage(), "changeNavigationMode");
			} finally {
				mLock.unlock();
			}

			sendPlaylist();
		}
	}


	/**
	 * Also drops the call when mLock is busy. For mode 5 without pUseAllSelections, the stored
	 * selection is kept and only the album is replaced by pNavigationSelectionAlbum.
	 */
	private void changeNavigationMode(int pNavigationMode, String pNavigationSelection, String pNavigationSelectionAlbum, boolean pUseAllSelections) {
		if (mLock.tryLock()) {
			try {
				if (mPlaylistDB != null) {
					if (!pUseAllSelections && pNavigationMode == 5) {
						mPlaylistDB.ChangeNavigationMode(pNavigationMode, mPlaylistDB.GetNavigationSelection(), pNavigationSelectionAlbum);
					}
					else {
						mPlaylistDB.ChangeNavigationMode(pNavigationMode, pNavigationSelection, pNavigationSelectionAlbum);
					}
				}
			} catch (Exception ex) {
				sendErrorBroadcast(ex.getMessage(), "changeNavigationMode");
			} finally {
				mLock.unlock();
			}

			sendPlaylist();
		}
	}

	/**
	 * Only modes 3 and 4 are applied, keeping the stored selection and clearing the album. The
	 * else branch must still unlock, because tryLock has already taken mLock on both paths.
	 */
	private void switchNavigationMode(int pNavigationMode) {
		if (mLock.tryLock()) {
			if (pNavigationMode == 3 || pNavigationMode == 4) {
				try {
					if (mPlaylistDB != null) {
						mPlaylistDB.ChangeNavigationMode(pNavigationMode, mPlaylistDB.GetNavigationSelection(), "");
					}
				} catch (Exception ex) {
					sendErrorBroadcast(ex.getMessage(), "changeNavigationMode");
				} finally {
					mLock.unlock();
				}
				sendPlaylist();
			}
			else {
				// Releases the lock taken by tryLock when the requested mode is neither 3 nor 4.
				mLock.unlock();
			}
		}
	}

	/**
	 * Leaves mode 5 for mode 4 and keeps the current selection. In any other mode only the
	 * playlist is resent.
	 */
	private void switchBackToAlbumNavigationMode() {
		if (mLock.tryLock()) {
			try {
				if (mPlaylistDB != null && mPlaylistDB.GetNavigationMode() == 5) {
					mPlaylistDB.ChangeNavigationMode(4, mPlaylistDB.GetNavigationSelection(), "");
				}
			} catch (Exception ex) {
				sendErrorBroadcast(ex.getMessage(), "switchBackToAlbumNavigationMode");
			} finally {
				mLock.unlock();
			}
			sendPlaylist();
		}
	}

	/**
	 * Any mode other than 5 or 3 becomes 5. Tags are reloaded from the database first, so the
	 * selection matches stored tags rather than those cached in mCurrentSong.
	 */
	private void switchNavigationToCurrentSong() {
		if (mLock.tryLock()) {
			try {
				if (mPlaylistDB != null) {
					if (mCurrentSong != null) {						
						int navMode = mPlaylistDB.GetNavigationMode();
						if (navMode != 5 && navMode != 3) {
							navMode = 5;
						}
			
						Song refreshSong = mPlaylistDB.GetSongByID(mCurrentSong.getSongID());
						if (refreshSong != null) {
							mCurrentSong.setTags(refreshSong.getArtistName(),
											refreshSong.getTitle(), refreshSong.getAlbumName(),
											refreshSong.getGenre(), refreshSong.getYear());
						}

						mPlaylistDB.ChangeNavigationMode(navMode, mCurrentSong.getArtistName(), mCurrentSong.getAlbumName());
					}
				}
			} catch (Exception ex) {
				sendErrorBroadcast(ex.getMessage(), "switchNavigationToCurrentSong");
			} finally {
				mLock.unlock();
			}
			sendPlaylist();
		}
	}
}
