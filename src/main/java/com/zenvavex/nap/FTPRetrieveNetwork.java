/*
 * Runs a background worker thread that takes queued FTP directory requests one at a time, lists
 * each directory through ftp4j, and reports the outcome to a UI Handler as Message objects.
 * Callers queue work with addAddress; run takes the oldest entry under mLock, calls doRemoteFiles,
 * then sleeps 90 seconds when the queue is empty. doRemoteFiles can filter the listing, sorts it
 * by name with directories and links ahead of files, and posts it wrapped in FTPFilesUpdateHolder,
 * or turns failures into error messages. mLock guards the queue and flags, while mLockHandler is
 * held around each send to the handler.
 */
package com.zenvavex.nap;

import android.os.Handler;
import android.os.Message;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;

import java.net.MalformedURLException;
import java.net.SocketException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FTPRetrieveNetwork extends Thread {
	public static final boolean DEFAULT_FILTER = false;
	/**
	 * Pending requests in arrival order; run removes from the front, so the oldest request is
	 * served first.
	 */
	private List<FTPParamsHolder> mAddress = new LinkedList<FTPParamsHolder>();
	/**
	 * Checked once per loop pass in run; clearing it lets the loop end after the current pass.
	 */
	private volatile boolean mKeepRunning = true;
	/**
	 * When true, listings keep only directories, links and files that SongLoader.isSong accepts.
	 */
	private boolean mFilter = DEFAULT_FILTER;
	/**
	 * Set only when run takes a request from the queue, and read without a lock by isBusy.
	 */
	private boolean mIsBusy = false;
	private Handler mGUIHandler = null;
	private Lock mLock = new ReentrantLock();
	private Lock mLockHandler = new ReentrantLock();
	/**
	 * True while run has found the queue empty and is about to sleep or is sleeping.
	 */
	private volatile boolean mWillSleep = false;

	public FTPRetrieveNetwork() {
	}

	/**
	 * Stores the handler under mLockHandler, the same way setupHandler does.
	 */
	public FTPRetrieveNetwork(Handler pHandler) {
		mLockHandler.lock();
		try {
			mGUIHandler = pHandler;
		} finally {
			mLockHandler.unlock();
		}
	}

	/**
	 * Stops the loop after its current pass and drops queued requests; with the handler cleared,
	 * the null checks in doRemoteFiles skip any further sends.
	 */
	public void unload() {
		mKeepRunning = false;
		mLock.lock();
		try {
			mWillSleep = false;
			mAddress.clear();
			mGUIHandler = null; // Clear this so a pending request of this
								// instance stops posting updates.
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Only sets the run flag back; it does not re-enter a loop that has already ended.
	 */
	public void reload() {
		mKeepRunning = true;
	}

	public boolean isBusy() {
		return mIsBusy;
	}

	public boolean getFilter() {
		mLock.lock();
		try {
			return mFilter;
		} finally {
			mLock.unlock();
		}
	}

	public void setFilter(boolean pFilter) {
		mLock.lock();
		try {
			mFilter = pFilter;
		} finally {
			mLock.unlock();
		}
	}

	public boolean getWillSleep() {
		mLock.lock();
		try {
			return mWillSleep;
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Appends to the tail of the queue; the client object is kept by reference and used later on
	 * the worker thread.
	 */
	public void addAddress(FTPClient pClient, String pRootAddress,
			String pDirectory) {
		mLock.lock();
		try {
			mAddress.add(new FTPParamsHolder(pClient, pRootAddress, pDirectory));
		} finally {
			mLock.unlock();
		}
	}

	public void setupHandler(Handler pHandler) {
		mLockHandler.lock();
		try {
			mGUIHandler = pHandler;
		} finally {
			mLockHandler.unlock();
		}
	}

	public Handler getHandler() {
		return mGUIHandler;
	}

	/**
	 * Calls indexOf from one past the last hit until it returns -1. For example, "a/b/c" with '/'
	 * finds positions 1 and 3 and returns 2.
	 */
	public int countCharInstances(String pHaystack, char pNeddle) {
		int count = 0;
		int currentPos = 0;
		while (currentPos != -1) {
			currentPos = pHaystack.indexOf(pNeddle, currentPos + 1);
			if (currentPos != -1) {
				count++;
			}
		}
		return count;
	}

	private void doRemoteFiles(FTPClient pClient, String pRootAddress,
			String pDirectory) {
		// Without connectivity only a text message with code 35217 is posted, and no FTP call is
		// made.
		if (!NAPActivity.isInternetAvailable()) {
			mLockHandler.lock();
			try {
				if (mGUIHandler != null) {
					Message newMessage = mGUIHandler.obtainMessage();
					newMessage
							.obj = "No Internet Connection is Available. Mobile Data Use may be Disabled.";
					newMessage.what = 35217;
					mGUIHandler.sendMessage(newMessage);
				}
			} finally {
				mLockHandler.unlock();
			}
		} else {
			try {
				mLockHandler.lock();
				try {
					if (mGUIHandler != null) {
						// Show the network busy indicator
						Message newMessage = mGUIHandler.obtainMessage();
						newMessage.obj = true;
						newMessage.what = 35220;
						mGUIHandler.sendMessage(newMessage);
					}
				} finally {
					mLockHandler.unlock();
				}
				// A missing or disconnected client is not listed; the busy indicator is cleared
				// and NAPActivity.reconnectFTP is asked to reconnect for the requested directory.
				if (pClient != null && pClient.isConnected()) {
					// In active mode, tell ftp4j which local address to announce
					if (NAPActivity.isInternetAvailableMobile()
							|| pClient.isPassive()) {
						// Passive mode sets nothing; on mobile data in active mode the mobile IP
						// is announced, and an empty address leaves the property unchanged.
						if (NAPActivity.isInternetAvailableMobile()
								&& !pClient.isPassive()) {
							String mobileIP = NAPActivity.getMobileIP();
							if (!mobileIP.isEmpty()) {
								System.setProperty(
										"ftp4j.activeDataTransfer.hostAddress",
										mobileIP);
							}
						}
					} else {
						// Reached only off mobile data with the client in active mode, so the
						// Wi-Fi address is announced unless it is blank.
						String wifiIP = NAPActivity.getWifiIP();
						if (!wifiIP.trim().isEmpty()) {
							System.setProperty(
									"ftp4j.activeDataTransfer.hostAddress",
									wifiIP);
						}
					}
					// The listing comes from the client's current directory; pDirectory is only
					// used for reconnecting.
					FTPFile[] arrFiles = pClient.list();
					// Filtering copies the accepted entries into a list and back into a new array
					// of exactly that size.
					if (mFilter) {
						List<FTPFile> lstFiles = new LinkedList<FTPFile>();
						for (int i = 0; i < arrFiles.length; i++) {
							if (arrFiles[i].getType() == FTPFile.TYPE_DIRECTORY
									|| arrFiles[i].getType() == FTPFile.TYPE_LINK
									|| (arrFiles[i].getType() == FTPFile.TYPE_FILE && SongLoader
											.isSong(arrFiles[i].getName()))) {
								lstFiles.add(arrFiles[i]);
							}
						}
						arrFiles = new FTPFile[lstFiles.size()];
						for (int i = 0; i < lstFiles.size(); i++) {
							arrFiles[i] = lstFiles.get(i);
						}
					}
					FTPFile[] arrSortedFiles = null;
					if (arrFiles != null) {
						// Sort the FTPFile array
						FTPFile oTemp;
						// Every pair (i, x) is compared and swapped when the entry at i sorts
						// before the one at x, which leaves ascending case-insensitive name order;
						// for [b, a], the step i=1, x=0 swaps to [a, b].
						for (int i = 0; i < arrFiles.length; i++) {
							for (int x = 0; x < arrFiles.length; x++) {
								if (x != i
										&& arrFiles[i].getName()
												.compareToIgnoreCase(
														arrFiles[x].getName()) < 0) {
									oTemp = arrFiles[i];
									arrFiles[i] = arrFiles[x];
									arrFiles[x] = oTemp;
								}
							}
						}
						// Re-sort the FTPFile array: directories and links first, then files
						arrSortedFiles = new FTPFile[arrFiles.length];
						// index runs on across both passes, so files land right after the last
						// directory or link, and each group keeps its name order.
						int index = 0;
						for (int i = 0; i < arrFiles.length; i++) {
							if (arrFiles[i].getType() == FTPFile.TYPE_DIRECTORY
									|| arrFiles[i].getType() == FTPFile.TYPE_LINK) {
								arrSortedFiles[index] = arrFiles[i];
								index++;
							}
						}
						for (int i = 0; i < arrFiles.length; i++) {
							if (arrFiles[i].getType() == FTPFile.TYPE_FILE) {
								arrSortedFiles[index] = arrFiles[i];
								index++;
							}
						}
					}
					mLockHandler.lock();
					try {
						if (mGUIHandler != null) {
							Message newMessage = mGUIHandler.obtainMessage();
							// currentDirectory() is asked again here, so the posted path is what
							// the server reports rather than pDirectory.
							newMessage.obj = new FTPFilesUpdateHolder(
									pRootAddress, pClient.currentDirectory(),
									pClient.getPort(), arrSortedFiles,
									pClient.isPassive());
							newMessage.what = 36865;
							mGUIHandler.sendMessage(newMessage);
						}
					} finally {
						mLockHandler.unlock();
					}
				} else {
					hideNetworkBusy();
					NAPActivity.reconnectFTP(pDirectory);
				}
			} catch (MalformedURLException e) {
				mLockHandler.lock();
				try {
					if (mGUIHandler != null) {
						Message newMessage = mGUIHandler.obtainMessage();
						newMessage.obj = "Invalid FTP Address.";
						newMessage.what = 35217;
						mGUIHandler.sendMessage(newMessage);
					}
				} finally {
					mLockHandler.unlock();
				}
				hideNetworkBusy();
			} catch (SocketException ex) {
				mLockHandler.lock();
				try {
					// A socket failure drops all queued requests, then posts code 36870 followed
					// by the exception text.
					mAddress.clear();
					if (mGUIHandler != null) {
						Message newMessage = mGUIHandler.obtainMessage();
						newMessage.what = 36870;
						mGUIHandler.sendMessage(newMessage);
						newMessage = mGUIHandler.obtainMessage();
						newMessage.obj = ex.getMessage();
						newMessage.what = 35217;
						mGUIHandler.sendMessage(newMessage);
					}
				} finally {
					mLockHandler.unlock();
				}
			} catch (FTPException ex) {
				mLockHandler.lock();
				try {
					if (mGUIHandler != null) {
						Message newMessage = mGUIHandler.obtainMessage();
						// The FTP error is sorted by message text and reply code; the checks run
						// in order, so a message mentioning both login and timeout is handled as a
						// login failure with code 35219.
						if (ex.getMessage() == null) {
							newMessage.obj = "The FTP Connection encountered an error.";
							newMessage.what = 35217;
							mGUIHandler.sendMessage(newMessage);
							newMessage = mGUIHandler.obtainMessage();
							newMessage.what = 36871;
							mGUIHandler.sendMessage(newMessage);
						} else if (ex.getMessage().equalsIgnoreCase(
								"Login authentication failed")
								|| ex.getMessage()
										.toLowerCase(NAPPreferences.LOCALE)
										.contains("login")
								|| ex.getMessage()
										.toLowerCase(NAPPreferences.LOCALE)
										.contains("log in")
								|| ex.getMessage()
										.toLowerCase(NAPPreferences.LOCALE)
										.contains("no entry found")) {
							newMessage.obj = ex.getMessage();
							newMessage.what = 35219;
							mGUIHandler.sendMessage(newMessage);
						} else if (ex.getMessage()
								.toLowerCase(NAPPreferences.LOCALE)
								.contains("timeout")
								|| ex.getMessage()
										.toLowerCase(NAPPreferences.LOCALE)
										.contains("broken pipe")) {
							// Timeouts also empty the queue, so no further queued request runs,
							// and code 36870 follows the text message.
							mAddress.clear();
							newMessage.obj = "The FTP Connection has timed out.";
							newMessage.what = 35217;
							mGUIHandler.sendMessage(newMessage);
							Message disconMessage = mGUIHandler
									.obtainMessage();
							disconMessage.what = 36870;
							mGUIHandler.sendMessage(disconMessage);
						} else if (ex.getCode() == 550
								|| ex.getMessage()
										.toLowerCase(NAPPreferences.LOCALE)
										.contains("failed to change directory")) {
							newMessage.obj = "Unable to access specified directory or file. It may not exist or you may not have permission to access it.";
							newMessage.what = 35217;
							mGUIHandler.sendMessage(newMessage);
						} else if (ex.getCode() == 500
								&& (ex.getMessage()
										.toLowerCase(NAPPreferences.LOCALE)
										.contains("i won't open a connection") || ex
										.getMessage().contains(
												"Illegal PORT command"))) {
							// Reply code 500 with these texts sends 36871 first, then the server
							// text with 35217.
							newMessage.what = 36871;
							mGUIHandler.sendMessage(newMessage);
							newMessage = mGUIHandler.obtainMessage();
							newMessage.obj = ex.getMessage();
							newMessage.what = 35217;
							mGUIHandler.sendMessage(newMessage);
						} else {
							newMessage.obj = ex.getMessage();
							newMessage.what = 35217;
							mGUIHandler.sendMessage(newMessage);
						}
					}
				} finally {
					mLockHandler.unlock();
				}
				hideNetworkBusy();
			} catch (Exception ex) {
				mLockHandler.lock();
				try {
					if (mGUIHandler != null) {
						Message newMessage = mGUIHandler.obtainMessage();
						// Mirrors the FTP handler but also treats "ftpconnection closed" as a lost
						// connection, and otherwise sends the exception object itself with code
						// 35216.
						if (ex.getMessage() == null) {
							newMessage.obj = "The FTP Connection encountered an error.";
							newMessage.what = 35217;
							mGUIHandler.sendMessage(newMessage);
							newMessage = mGUIHandler.obtainMessage();
							newMessage.what = 36871;
							mGUIHandler.sendMessage(newMessage);
						} else if (ex.getMessage()
								.toLowerCase(NAPPreferences.LOCALE)
								.contains("timeout")
								|| ex.getMessage()
										.toLowerCase(NAPPreferences.LOCALE)
										.contains("broken pipe")
								|| ex.getMessage()
										.toLowerCase(NAPPreferences.LOCALE)
										.contains("ftpconnection closed")) {
							mAddress.clear();
							if (ex.getMessage()
									.toLowerCase(NAPPreferences.LOCALE)
									.contains("ftpconnection closed")) {
								newMessage.obj = "The FTP Connection has been terminated by the server.";
							} else {
								newMessage.obj = "The FTP Connection has timed out.";
							}
							newMessage.what = 35217;
							mGUIHandler.sendMessage(newMessage);
						} else {
							newMessage.obj = ex;
							newMessage.what = 35216;
							mGUIHandler.sendMessage(newMessage);
						}
					}
				} finally {
					mLockHandler.unlock();
				}
				hideNetworkBusy();
			} finally {
				// Posts the busy-off message on every path, including a successful listing.
				hideNetworkBusy();
			}
		}
	}

	/**
	 * Posts code 35220 with false, the counterpart of the true message sent before listing.
	 */
	private void hideNetworkBusy() {
		mLockHandler.lock();
		try {
			if (mGUIHandler != null) {
				Message newMessage = mGUIHandler.obtainMessage();
				newMessage.obj = false;
				newMessage.what = 35220;
				mGUIHandler.sendMessage(newMessage);
			}
		} finally {
			mLockHandler.unlock();
		}
	}

	/**
	 * Posts the text with code 36867 when a handler is set.
	 */
	private void showToast(String pMessage) {
		mLockHandler.lock();
		try {
			if (mGUIHandler != null) {
				Message newMessage = mGUIHandler.obtainMessage();
				newMessage.obj = pMessage;
				newMessage.what = 36867;
				mGUIHandler.sendMessage(newMessage);
			}
		} finally {
			mLockHandler.unlock();
		}
	}

	/**
	 * Each pass takes at most one request and processes it outside mLock, so addAddress is not
	 * blocked by network work, then decides whether to sleep.
	 */
	@Override
	public void run() {
		while (mKeepRunning) {
			try {
				FTPParamsHolder nextAddress = null;
				mLock.lock();
				try {
					if (mAddress.size() != 0) {
						mIsBusy = true;
						nextAddress = mAddress.get(0);
						mAddress.remove(0);
					}
				} finally {
					mLock.unlock();
				}
				if (nextAddress != null) {
					doRemoteFiles(nextAddress.mClient,
							nextAddress.mRootAddress, nextAddress.mDirectory);
				}
				mIsBusy = false;
				mLock.lock();
				try {
					// Computed under mLock so getWillSleep reports the same decision the loop then
					// acts on.
					mWillSleep = mAddress.size() == 0;
				} finally {
					mLock.unlock();
				}
				if (mWillSleep) {
					// Sleeps 90000 ms, that is 90 seconds; an interrupt ends the wait early and
					// lands in the InterruptedException branch.
					sleep(90000);
				}
				mLock.lock();
				try {
					mWillSleep = false;
				} finally {
					mLock.unlock();
				}
			} catch (InterruptedException e) {
				mIsBusy = false;
				// interrupted() clears the thread's interrupt flag, so the next sleep is not cut
				// short at once.
				interrupted();
				mLock.lock();
				try {
					mWillSleep = false;
				} finally {
					mLock.unlock();
				}
			} catch (Exception ex) {
				mIsBusy = false;
				mLock.lock();
				try {
					mWillSleep = false;
				} finally {
					mLock.unlock();
				}
				// Failures that escape doRemoteFiles are reported with the same message codes, but
				// here the queue is kept.
				mLockHandler.lock();
				try {
					if (mGUIHandler != null) {
						Message newMessage = mGUIHandler.obtainMessage();
						if (ex.getMessage() == null) {
							newMessage.obj = "The FTP Connection encountered an error.";
							newMessage.what = 35217;
							mGUIHandler.sendMessage(newMessage);
							newMessage = mGUIHandler.obtainMessage();
							newMessage.what = 36871;
							mGUIHandler.sendMessage(newMessage);
						} else if (ex.getMessage()
								.toLowerCase(NAPPreferences.LOCALE)
								.contains("timeout")
								|| ex.getMessage()
										.toLowerCase(NAPPreferences.LOCALE)
										.contains("broken pipe")) {
							newMessage.obj = "The FTP Connection has timed out.";
							newMessage.what = 35217;
							mGUIHandler.sendMessage(newMessage);
						} else {
							newMessage.obj = ex;
							newMessage.what = 35216;
							mGUIHandler.sendMessage(newMessage);
						}
					}
				} finally {
					mLockHandler.unlock();
				}
			}
		}
	}
}
