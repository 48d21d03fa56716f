package com.zenvavex.nap;

import android.app.IntentService;
import android.content.Context;
import android.util.Log;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PlayerManager extends IntentService {

	//
	// Attributes
	//
	private static long mLastActivityTime = new Date().getTime();
	private static PlaylistDatabase mPlaylistDB = null;
	private static volatile boolean mPlaylistIO = false;
	private static volatile boolean mPlaylistLoading = false;
	private static CurrentSong mCurrentSong = null;
	private static Context mAppContext = null;
	private static Lock mLock = new ReentrantLock();
	private Object mPlaylistIOLock = new Object(); 


	private void reloadCurrentSong() {
		mLock.lock();

		try {
			if(mCurrentSong != null) {
				// Keep a handle on the old instance so its repeat settings can be copied and it
				// can be unloaded after the replacement exists.
				final CurrentSong tempCurrentSong = mCurrentSong;
				
				// Pause first so the position read next is fixed and not still advancing.
				tempCurrentSong.pause();

				int songPos = mCurrentSong.getPosition();
				
				// Remote songs may have a stored position that takes precedence.
				if (tempCurrentSong instanceof CurrentSongRemote) {
					int tempPos = CurrentSongRemote.getStoredSongPosition();

					// -1 means no stored position, so the live position is kept.
					if(tempPos != -1) {
						songPos = tempPos;
					}
				}
							

				// The new instance starts at the same song and position, so playback resumes where
				// it stopped.
				mCurrentSong = CurrentSongBuilder.build(mAppContext, mCurrentSong.mSong, songPos);

				// Entire-song repeat and the A/B points are restored as alternatives; A and B are
				// copied only when entire repeat is off.
				if (tempCurrentSong.getRepeatEntire()) {
					mCurrentSong.setRepeatEntire(true);
				} else {
					mCurrentSong.setRepeatA(tempCurrentSong.getRepeatAPosition());
					mCurrentSong.setRepeatB(tempCurrentSong.getRepeatBPosition());
				}

				// Unload the old instance last, after the new one is built and configured.
				tempCurrentSong.unload(true);
			}
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - reloadCurrentSong");
		} finally {
			mLock.unlock();
		}
	}

	
	///////////////////////////////////////////////////////////////////////////
	// Current Song                                                          //
	///////////////////////////////////////////////////////////////////////////
	private void play() {
		try{
			boolean needIndexUpdate = false;

			// The lock covers only the state change; notifications and broadcasts run after it is
			// released.
			mLock.lock();
			try {
				if (mCurrentSong == null) {
					if(mPlaylistDB != null) {
						Song nextSong = mPlaylistDB.NextSong(NAPPreferences.getPlaylistUseTagMode(mAppContext), true, NAPPreferences.getArtistSongsPerference(mAppContext));
						// Set whenever a song was taken from the queue, even when none was found,
						// so listeners refresh the index.
						needIndexUpdate = true;

						if (nextSong != null) {
							mCurrentSong = CurrentSongBuilder.build(mAppContext, nextSong);
							// The stored current song is kept in step with mCurrentSong; when no
							// song is left, both are cleared.
							mPlaylistDB.SetCurrentSong(nextSong.getID(), mCurrentSong.getFilePath(), mCurrentSong.getFileName(), mCurrentSong.getPosition());
						} else 	{
							mCurrentSong = null;
							mPlaylistDB.ClearCurrentSong();
						}
					}
				} else {
					mCurrentSong.play();
				}
			} finally {
				mLock.unlock();
			}

			performNotification();
			sendCurrentSong(needIndexUpdate);
			sendPreloadNextNetworkSongBroadcast();
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - play");
		}
	}

	private void switchPlaying() {
		boolean needIndexUpdate = false;
		
		try {
			// This path guards the same state with mPlaylistIOLock instead of mLock.
			synchronized (mPlaylistIOLock) {
				// If no current song create the first song in the queue.
				if (mCurrentSong == null) {
					if(mPlaylistDB != null) {
						Song nextSong = mPlaylistDB.NextSong(NAPPreferences.getPlaylistUseTagMode(mAppContext), true, NAPPreferences.getArtistSongsPerference(mAppContext));
						needIndexUpdate = true;

						// Update the current song in the database.
						if (nextSong != null) {
							mCurrentSong = CurrentSongBuilder.build(mAppContext, nextSong);
							mPlaylistDB.SetCurrentSong(nextSong.getID(), mCurrentSong.getFilePath(), mCurrentSong.getFileName(), mCurrentSong.getPosition());
						} else 	{
							mCurrentSong = null;
							mPlaylistDB.ClearCurrentSong();
						}
					}
				} else {
					mCurrentSong.switchPlaying();
					
					// Update position in the database.
					if(mPlaylistDB != null) {
						// Save the position on every toggle so a stored current song resumes from
						// the right place.
						mPlaylistDB.SetCurrentSongPosition(mCurrentSong.getPosition());
					}
				}
			}

			performNotification();
			sendCurrentSong(needIndexUpdate);
			sendPreloadNextNetworkSongBroadcast();
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "switchPlaying");
		}
	}

	private void play(int pPosition, boolean pIgnoreNavigation) {
		try{
			mLock.lock();
			try {
				if(mPlaylistDB != null) {
					if(mCurrentSong != null) {
						// Release the current song before the database moves to a new one.
						mCurrentSong.unload();
					}

					Song nextSong = null;
	
					// Outside navigation mode 1 the position is relative and must be mapped to an absolute index.
					if (mPlaylistDB.GetNavigationMode() != 1 &&
						!pIgnoreNavigation) {
						int absoluteIndex = mPlaylistDB.GetAbsoluteSongIndex(NAPPreferences.getPlaylistUseTagMode(mAppContext), pPosition);
	
						// -1 means the relative position has no absolute song, so nothing is
						// played and the current song is cleared below.
						if(absoluteIndex != -1) {
							nextSong = mPlaylistDB.PlaySong(absoluteIndex);
						}
					} else 	{
						nextSong = mPlaylistDB.PlaySong(pPosition);
					}
	
					if (nextSong != null) {
						sendSong(nextSong);
	
						int navMode = mPlaylistDB.GetNavigationMode();
						// For modes 2, 4, 9 and 7 the playing navigation is reset to mode 1; every
						// other mode keeps its own selection.
						if (navMode != 2 &&
							navMode != 4 &&
							navMode != 9 &&
							navMode != 7) {
							mPlaylistDB.ChangePlayingNavigationMode(mPlaylistDB.GetNavigationMode(), mPlaylistDB.GetNavigationSelection(), mPlaylistDB.GetNavigationSelectionAlbum());
						} else 	{
							// Reset the playing navigation to mode 1.
							mPlaylistDB.ChangePlayingNavigationMode(1, "", "");
						}
	
						mCurrentSong = CurrentSongBuilder.build(mAppContext, nextSong);
	
						// Update the current song in the database.
						mPlaylistDB.SetCurrentSong(nextSong.getID(), mCurrentSong.getFilePath(), mCurrentSong.getFileName(), 0);
						// Shuffle history starts over from the song the user picked.
						mPlaylistDB.ResetShuffleHistory(); 
					} else {
						mCurrentSong = null;
						mPlaylistDB.ClearCurrentSong();
					}
				}
			} finally {
				mLock.unlock();
			}

			performNotification();
			sendCurrentSong(true);
			sendPreloadNextNetworkSongBroadcast();
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - play");
		}
	}

	private void pause() {
		try{
			mLock.lock();
			try {
				// Nothing is saved when no song is loaded or it is already paused.
				if(mCurrentSong != null &&
					mCurrentSong.isPlaying()) {
					mCurrentSong.pause();
	
					// Saves the full state, including repeat mode and the A/B points, so a later
					// reload can restore it.
					mPlaylistDB.SetCurrentSong(mCurrentSong.getSongID(),
						mCurrentSong.getFilePath(),
						mCurrentSong.getFileName(),
						mCurrentSong.getPosition(),
						mCurrentSong.getRepeatEntire(),
						mCurrentSong.getRepeatAPosition(),
						mCurrentSong.getRepeatBPosition());
				}
	
				// Counts as activity even when nothing was playing.
				mLastActivityTime = new Date().getTime();
			} finally {
				mLock.unlock();
			}

			performNotification();
			sendCurrentSongState();
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - pause");
		}
	}

	private boolean isPlaying() {
		mLock.lock();
		try {
			if(mCurrentSong == null) {
				return false;
			} else {
				return mCurrentSong.isPlaying();
			}
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - isPlaying");
			return false;
		} finally {
			mLock.unlock();
		}
	}

	private boolean isPlayingOrWillPlay() {
		mLock.lock();
		try {
			if(mCurrentSong == null) {
				return false;
			} else {
				return mCurrentSong.isPlaying();
			}
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - isPlayingOrWillPlay");
			return false;
		} finally {
			mLock.unlock();
		}
	}

	private boolean isSongLoaded() {
		mLock.lock();
		try {
			if(mCurrentSong == null) {
				return false;
			} else {
				return mCurrentSong.isLoaded();
			}
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - isSongLoaded");
			return false;
		} finally {
			mLock.unlock();
		}
	}

	private void next() {
		boolean nextUsedEnqueued = false;
		
		try {
			mLock.lock();
			try {
				if(mPlaylistDB != null) {
					Song nextSong;

					if(mCurrentSong != null) {
						// The old song is unloaded before asking for the next one, so a failure
						// leaves nothing loaded.
						mCurrentSong.unload(true);
					}

					nextSong = mPlaylistDB.NextSong(NAPPreferences.getPlaylistUseTagMode(mAppContext), true, NAPPreferences.getArtistSongsPerference(mAppContext));

					if (nextSong != null) {
						// Read right after NextSong, since it reports whether that call took a
						// song from the queue.
						nextUsedEnqueued = mPlaylistDB.GetNextConsumedEnqueued();
						
						sendSong(nextSong);

						mCurrentSong = CurrentSongBuilder.build(mAppContext, nextSong);

						// Update the current song in the database.
						mPlaylistDB.SetCurrentSong(nextSong.getID(), mCurrentSong.getFilePath(), mCurrentSong.getFileName(), 0);
					} else {
						mCurrentSong = null;
						mPlaylistDB.ClearCurrentSong();
					}
				}
			} finally {
				mLock.unlock();
			}

			performNotification();
			
			// If an enqueued song was consumed the whole playlist changed.
			if(nextUsedEnqueued) {
				sendPlaylist();
			} else {
				sendCurrentSong(true);
			}
			
			sendPreloadNextNetworkSongBroadcast();
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - next");
		}
	}

	private void previous() {
		try{
			mLock.lock();
			try {
				if(mPlaylistDB != null) {
					Song prevSong;

					if(mCurrentSong != null) {
						mCurrentSong.unload(true);
					}

					prevSong = mPlaylistDB.PreviousSong(NAPPreferences.getPlaylistUseTagMode(mAppContext), NAPPreferences.getArtistSongsPerference(mAppContext));

					if (prevSong != null) {
						sendSong(prevSong);

						mCurrentSong = CurrentSongBuilder.build(mAppContext, prevSong);

						// Update the current song in the database.
						mPlaylistDB.SetCurrentSong(prevSong.getID(),
							mCurrentSong.getFilePath(),
							mCurrentSong.getFileName(),
							0);
					} else {
						mCurrentSong = null;
						mPlaylistDB.ClearCurrentSong();
					}
				}
			} finally {
				mLock.unlock();
			}

			performNotification();
			sendCurrentSong(true);
			sendPreloadNextNetworkSongBroadcast();
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - previous");
		}
	}
	
	private void seek(int pPosition) {
		mLock.lock();
		try {
			// Seeking is ignored until the song is loaded.
			if(mCurrentSong != null &&
				mCurrentSong.isLoaded()) {
				mCurrentSong.seek(pPosition);
				
				sendCurrentSongProgress(true);
				sendCurrentModes();
			}
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - seek");
		} finally {
			mLock.unlock();
		}
	}
	
	private void seekAdjust(int pAmount) {
		mLock.lock();
		try {
			if(mCurrentSong != null &&
				mCurrentSong.isLoaded()) {
				mCurrentSong.seekAdjust(pAmount);
				
				sendCurrentSongProgress(true);
				sendCurrentModes();
			}
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - seekAdjust");
		} finally {
			mLock.unlock();
		}
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	// Queue                                                                 //
	///////////////////////////////////////////////////////////////////////////
	private boolean isEnqueued(int pSongIndex) {
		mLock.lock();
		try {
			if (mPlaylistDB == null) {
				return false;
			} else if(mPlaylistDB.GetNavigationMode() == 1) {
				return mPlaylistDB.IsEnqueued(pSongIndex);
			} else {
				int absoluteIndex = mPlaylistDB.GetAbsoluteSongIndex(NAPPreferences.getPlaylistUseTagMode(mAppContext), pSongIndex);
		
				if(absoluteIndex == -1) {
					return false;
				} else {
					return mPlaylistDB.IsEnqueued(absoluteIndex);
				}
			}
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - isEnqueued");
			return false;
		} finally {
			mLock.unlock();
		}
	}

	private void dequeueAlbum(int[] pIndex) {
		try {
			mLock.lock();
			try {
				if(mPlaylistDB != null && mAppContext != null &&
					mPlaylistDB.GetNavigationMode() == 4) {
					mPlaylistDB.DequeueAlbum(pIndex, NAPPreferences.getPlaylistUseTagMode(mAppContext));
				}
			} finally {
				mLock.unlock();
			}

			sendPlaylist();
			
			// next() runs after the lock is released; when nothing is playing it starts the first
			// queued song.
			if(mCurrentSong == null) {
				next();
			}
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - dequeueAlbum");
		}
	}
	
	private void enqueueAlbum(int[] pIndex) {
		try {
			mLock.lock();
			try {
				// Albums are only enqueued in navigation mode 4.
				if(mPlaylistDB != null && mAppContext != null &&
					mPlaylistDB.GetNavigationMode() == 4) {
					mPlaylistDB.EnqueueAlbum(pIndex, NAPPreferences.getPlaylistUseTagMode(mAppContext));
				}
			} finally {
				mLock.unlock();
			}

			sendPlaylist();
			
			// If nothing is playing go to the next song so song enqueued can start playing.
			if(mCurrentSong == null) {
				next();
			}
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - enqueueAlbum");
		}
	}
	
	private void enqueue(int pSongIndex) {
		try {
			mLock.lock();
			try {
				if (mPlaylistDB != null) {
					if(mPlaylistDB.GetNavigationMode() == 1) {
						mPlaylistDB.EnqueueSong(pSongIndex);
					} else {
						int absoluteIndex = mPlaylistDB.GetAbsoluteSongIndex(NAPPreferences.getPlaylistUseTagMode(mAppContext), pSongIndex);

						if(absoluteIndex != -1) {
							mPlaylistDB.EnqueueSong(absoluteIndex);
						}
					}
				}
			} finally {
				mLock.unlock();
			}

			sendPlaylist();

			if(mCurrentSong == null) {
				next();
			} else {
				sendPreloadNextNetworkSongBroadcast();
			}
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - enqueue");
		}
	}

	private void enqueue(int[] pSongIndex) {
		try {
			mLock.lock();
			try {
				if (mPlaylistDB != null) {
					Log.i("NAP", "Started Enqueuing Songs.");
					if(mPlaylistDB.GetNavigationMode() != 1) {
						for (int i=0; i<pSongIndex.length; i++) {
							// Overwrites the caller's array with absolute indexes; entries that
							// cannot be mapped become -1 and are passed on as they are.
							pSongIndex[i] = mPlaylistDB.GetAbsoluteSongIndex(NAPPreferences.getPlaylistUseTagMode(mAppContext), pSongIndex[i]);
						}
						
						mPlaylistDB.EnqueueSong(pSongIndex);
					} else {
						mPlaylistDB.EnqueueSong(pSongIndex);
					}
					Log.i("NAP", "Finished Enqueuing Songs.");
				}
			} finally {
				mLock.unlock();
			}

			sendPlaylist();

			// With nothing playing the new queue is started at once; otherwise only the next
			// network song is preloaded.
			if(mCurrentSong == null) {
				next();
			} else {
				sendPreloadNextNetworkSongBroadcast();
			}
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - enqueue");
		}
	}

	private void dequeue(int pSongIndex) {
		try {
			mLock.lock();
			try {
				if (mPlaylistDB != null) {
					if(mPlaylistDB.GetNavigationMode() == 1) {
						mPlaylistDB.DequeueSongIndex(pSongIndex);
					} else {
						int absoluteIndex = mPlaylistDB.GetAbsoluteSongIndex(NAPPreferences.getPlaylistUseTagMode(mAppContext), pSongIndex);

						if(absoluteIndex != -1) {
							mPlaylistDB.DequeueSongIndex(absoluteIndex);
						}
					}
				}
			} finally {
				mLock.unlock();
			}

			sendPlaylist();
			
			sendPreloadNextNetworkSongBroadcast();
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - dequeue");
		}
	}
	
	private void dequeue(int[] pSongIndex) {
		try {
			mLock.lock();
			try {
				if (mPlaylistDB != null) {
					for (int i=0; i<pSongIndex.length; i++) {
						// The navigation mode is read again for each index in the array.
						if(mPlaylistDB.GetNavigationMode() == 1) {
							mPlaylistDB.DequeueSongIndex(pSongIndex[i]);
						} else {
							int absoluteIndex = mPlaylistDB.GetAbsoluteSongIndex(NAPPreferences.getPlaylistUseTagMode(mAppContext), pSongIndex[i]);
	
							if (absoluteIndex != -1) {
								mPlaylistDB.DequeueSongIndex(absoluteIndex);
							}
						}
					}
				}
			} finally {
				mLock.unlock();
			}

			sendPlaylist();

			sendPreloadNextNetworkSongBroadcast();
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - dequeue");
		}
	}

	private void dequeueAll() {
		try {
			mLock.lock();
			try {
				if (mPlaylistDB != null) {
					mPlaylistDB.DequeueAll();
				}
			} finally {
				mLock.unlock();
			}

			sendPlaylist();

			sendPreloadNextNetworkSongBroadcast();
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - dequeueAll");
		}
	}

	
	///////////////////////////////////////////////////////////////////////////
	// Playlist                                                              //
	///////////////////////////////////////////////////////////////////////////
	private void move(int pSongIndex, int pNewPosition) {
		try {
			// The busy state is broadcast and mPlaylistIO is raised before waiting on
			// mPlaylistIOLock, so observers see the move as in progress even while it waits for
			// another playlist operation.
			sendPlaylistIOState(false, false, true, true);
			mPlaylistIO = true;

			synchronized ( mPlaylistIOLock ) {
				if (mPlaylistDB != null) {
					if(mPlaylistDB.GetNavigationMode() == 1) {
						mPlaylistDB.MoveSong(pSongIndex, pNewPosition);
					} else {
						sendErrorBroadcast("Moving Songs can only be performed in Song List Navigation mode.", "Move Song");
					}
				}
			}
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - move");
		} finally {
			// Runs even when the move throws or is refused outside mode 1, so the flag is always
			// lowered and the playlist is always rebroadcast and saved.
			mPlaylistIO = false;
			sendPlaylistIOState(false, false, false, true);
			sendPlaylist();
			sendCurrentSong(false);

			savePlaylist(true, "");
		}
	}

	private void move(int[] pSongIndex, int pNewPosition) {
		try {
			sendPlaylistIOState(false, false, true, true);
			mPlaylistIO = true;

			synchronized ( mPlaylistIOLock ) {
				if (mPlaylistDB != null) {
					// Only a single selected song is moved.
					if(mPlaylistDB.GetNavigationMode() == 1) {
						// Only a selection of exactly one song is moved; any other length does
						// nothing, but the playlist is still rebroadcast and saved below.
						if(pSongIndex.length == 1) {
							mPlaylistDB.MoveSong(pSongIndex, pNewPosition);
						}
					} else {
						sendErrorBroadcast("Moving Songs can only be performed in Song List Navigation mode.", "Move Song");
					}
				}
			}
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - move");
		} finally {
			mPlaylistIO = false;
			sendPlaylistIOState(false, false, false, true);
			sendPlaylist();
			sendCurrentSong(false);

			savePlaylist(true, "");
		}
	}


	///////////////////////////////////////////////////////////////////////////
	// Remove                                                                //
	///////////////////////////////////////////////////////////////////////////
	private void removeGenre(final int[] pIndex) {
		try {
			mLock.lock();
			try {
				// Both flags are raised while mLock is held and lowered in the finally before
				// unlocking, so they never stay set after a failure.
				mPlaylistIO = true;
				mPlaylistLoading = true;

				sendPlaylistIOState(false, false, true, true);

				if (mPlaylistDB != null) {
					// Genres are removed only in navigation mode 7, years only in mode 9 and
					// artists only in mode 2.
					if (mPlaylistDB.GetNavigationMode() == 7) {
						mPlaylistDB.RemoveGenre(pIndex);
					}

					// After the remove if database does not have a current song and the music manager does null the music manager.
					if (mCurrentSong != null &&
						mPlaylistDB.GetCurrentSong() == null) {
						mCurrentSong.unload();
						mCurrentSong = null;
					}
				}
			} finally {
				mPlaylistIO = false;
				mPlaylistLoading = false;

				sendPlaylistIOState(false, false, false, true);

				mLock.unlock();
			}

			sendPlaylist();

			sendCurrentSong(false);

			performNotification();
			
			// The playlist is saved only when the remove succeeds; an exception skips the
			// broadcasts and the save.
			savePlaylist(true, "");
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - removeGenre");
		}
	}

	private void removeYear(final int[] pIndex) {
		try {
			mLock.lock();
			try {
				mPlaylistIO = true;
				mPlaylistLoading = true;

				sendPlaylistIOState(false, false, true, true);

				if (mPlaylistDB != null) {
					if (mPlaylistDB.GetNavigationMode() == 9) {
						mPlaylistDB.RemoveYear(pIndex);
					}

					// After the remove if database does not have a current song and the music manager does null the music manager.
					if (mCurrentSong != null &&
						mPlaylistDB.GetCurrentSong() == null) {
						mCurrentSong.unload();
						mCurrentSong = null;
					}
				}
			} finally {
				mPlaylistIO = false;
				mPlaylistLoading = false;

				sendPlaylistIOState(false, false, false, true);

				mLock.unlock();
			}

			sendPlaylist();

			sendCurrentSong(false);

			performNotification();
			
			savePlaylist(true, "");
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - removeYear");
		}
	}

	private void removeArtist(final int[] pIndex) {
		try {
			mLock.lock();
			try {
				mPlaylistIO = true;
				mPlaylistLoading = true;

				sendPlaylistIOState(false, false, true, true);

				if (mPlaylistDB != null) {
					if (mPlaylistDB.GetNavigationMode() == 2) {
						mPlaylistDB.RemoveArtist(pIndex);
					}

					// After the remove if database does not have a current song and the music manager does null the music manager.
					if (mCurrentSong != null &&
						mPlaylistDB.GetCurrentSong() == null) {
						mCurrentSong.unload();
						mCurrentSong = null;
					}
				}
			} finally {
				mPlaylistIO = false;
				mPlaylistLoading = false;

				sendPlaylistIOState(false, false, false, true);

				mLock.unlock();
			}

			sendPlaylist();

			sendCurrentSong(false);

			performNotification();
			
			savePlaylist(true, "");
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - removeArtist");
		}
	}

}
