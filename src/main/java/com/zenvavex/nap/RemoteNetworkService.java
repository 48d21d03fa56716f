/*
 * An Android background service that owns the LAN (jcifs SMB), FTP (ftp4j) and HTTP download
 * managers, the helpers that list remote folders, the current FTP connection and the stored login
 * for each protocol. Activities bind to it or send it start intents. One RemoteDownloadThread runs
 * the three download managers in turn. Progress, completion and failure come back as broadcasts,
 * which this service's receivers turn into notifications, toasts or GUI Handler messages. The
 * static mLock guards the login details and the GUI messages, and mLockSync serialises FTP
 * connect, disconnect and teardown work done on worker threads.
 */
package com.zenvavex.nap;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jcifs.Config;
import jcifs.smb.NtlmPasswordAuthentication;

/**
 * Both onStartCommand and onStart are overridden without calling super, so each start intent is
 * handled directly by processStartCommand on the thread that delivers it, not queued to a worker.
 */
public class RemoteNetworkService extends IntentService {
	public static final String DOWNLOAD_FILES = "DOWNLOAD_FILES";
	public static final String DOWNLOAD_HAS_CURRENT = "DOWNLOAD_HAS_CURRENT";
	public static final String DOWNLOAD_PATH = "DOWNLOAD_PATH";
	public static final String DOWNLOAD_FAILED_REASON = "DOWNLOAD_FAILED_REASON";
	public static final String SAVE_PATH = "SAVE_PATH";
	public static final String TRANSFER_SIZE = "TRANSFER_SIZE";
	public static final String FILE_SIZE = "FILE_SIZE";
	public static final String TRANSFER_SPEED = "TRANSFER_SPEED";
	public static final short LOGIN_TYPE_LAN = 0;
	public static final short LOGIN_TYPE_FTP = 1;
	public static final short LOGIN_TYPE_HTTP = 2;
	/**
	 * These FTP values are passed to ftp4j's connector read timeout, which counts in seconds,
	 * while the LAN values below are jcifs properties in milliseconds.
	 */
	public static final int FTP_TRANSFER_TIMEOUT = 7;
	public static final int FTP_TRANSFER_TIMEOUT_EXTENDED = 12;
	public static final int FTP_KEEP_ALIVE = 20000; // 20 Seconds
	public static final String FTP_DELIMITER = "[|ftp|]";
	public static final String FTP_REMOTE_DIRECTORY = "[|RDir|]";
	public static final String HTTP_DELIMITER = "http://";
	public static final String HTTPS_DELIMITER = "https://";
	public static final String LAN_DELIMITER = "smb://";
	public static final int LAN_TRANSFER_TIMEOUT = 7000;
	public static final int LAN_TRANSFER_TIMEOUT_EXTENDED = 12000;
	public static final int HTTP_CONNECTION_TIMEOUT = 5000;
	public static final int HTTP_SOCKET_TIMEOUT = 7000;
	public static final int TRANSFER_RESUME_ALL = 0;
	public static final int TRANSFER_OVERWRITE_ALL = 1;
	public static final int NETWORK_DOWNLOAD_UPDATE_RATE = 250;
	/**
	 * Actions for start intents; processStartCommand compares each against the incoming intent's
	 * action.
	 */
	public static final String MESSAGE_REQUEST_DOWNLOAD_UPDATE = "MESSAGE_REQUEST_DOWNLOAD_UPDATE";
	public static final String MESSAGE_STOP = "MESSAGE_STOP";
	public static final String MESSAGE_EXIT_IF_NOT_TRANSFERRING = "MESSAGE_EXIT_IF_NOT_TRANSFERRING";
	public static final String MESSAGE_EXIT_IF_NOT_TRANSFERRING_AND_INTERFACE_NOT_RUNNING = "MESSAGE_EXIT_IF_NOT_TRANSFERRING_AND_INTERFACE_NOT_RUNNING";
	public static final String MESSAGE_NO_OP = "MESSAGE_NO_OP";
	public static final String MESSAGE_REQUEST_PENDING_DOWNLOADS = "MESSAGE_REQUEST_PENDING_DOWNLOADS";
	/**
	 * Broadcast actions the service sends or listens for; onCreate registers a receiver for each
	 * listened action and unload unregisters the same set.
	 */
	public static final String INTENT_FILTER_DOWNLOAD_COMPLETE = "NAP_INTENT_FILTER_DOWNLOAD_COMPLETE";
	public static final String INTENT_FILTER_DOWNLOAD_FTP_RECONNECT = "NAP_INTENT_FILTER_DOWNLOAD_FTP_RECONNECT";
	public static final String INTENT_FILTER_DOWNLOAD_CANCEL_DOWNLOAD_CURRENT = "NAP_INTENT_FILTER_DOWNLOAD_CANCEL_CURRENT";
	public static final String INTENT_FILTER_DOWNLOAD_CANCEL_DOWNLOAD_ALL = "NAP_INTENT_FILTER_DOWNLOAD_CANCEL_ALL";
	public static final String INTENT_FILTER_DOWNLOAD_CANCEL_DOWNLOAD_SPECIFIC = "NAP_INTENT_FILTER_DOWNLOAD_CANCEL_SPECIFIC";
	public static final String INTENT_FILTER_DOWNLOAD_ACTIVE = "NAP_INTENT_FILTER_DOWNLOAD_ACTIVE";
	public static final String INTENT_FILTER_DOWNLOAD_PENDING = "NAP_INTENT_FILTER_DOWNLOAD_PENDING";
	public static final String INTENT_FILTER_DOWNLOAD_REQUEST_PENDING = "NAP_INTENT_FILTER_DOWNLOAD_REQUEST_PENDING";
	public static final String INTENT_FILTER_DOWNLOAD_SHOW_INCOMPLETE = "NAP_INTENT_FILTER_DOWNLOAD_SHOW_INCOMPLETE";
	public static final String INTENT_FILTER_DOWNLOAD_SHOW_COMPLETE = "NAP_INTENT_FILTER_DOWNLOAD_SHOW_COMPLETE";
	public static final String INTENT_FILTER_DOWNLOAD_SHOW_FAILED = "NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED";
	// Held by this app alone (signature level): the download broadcasts are taken only from it.
	public static final String PERMISSION_DOWNLOAD_BROADCAST = "com.zenvavex.nap.permission.DOWNLOAD_BROADCAST";
	/**
	 * The progress notification and the foreground notification share NOTIFICATION_DOWNLOAD;
	 * failures use their own id, so cancelling progress leaves a failure notice in place.
	 */
	public static final int NOTIFICATION_DOWNLOAD = 100;
	public static final int NOTIFICATION_DOWNLOAD_FAILED = 102;
	public static final int NOTIFICATION_DOWNLOAD_FOREGROUND_SERVICE = 103;
	/**
	 * Static so the static login accessors can use it too; it guards the login fields, the manager
	 * handles read by the download loop, and every GUI Handler message send.
	 */
	private static Lock mLock = new ReentrantLock();
	/**
	 * Monitor held by the FTP connect and disconnect threads and by unload's FTP teardown, so only
	 * one of them touches the current FTP client at a time.
	 */
	private static Object mLockSync = new Object();
	/**
	 * Static so the static playlist helpers can read them without a service instance; reload
	 * resets the LAN login to anonymous.
	 */
	private static NtlmPasswordAuthentication mLANLoginDetails = null;
	private static NtlmPasswordAuthentication mFTPLoginDetails = null;
	/**
	 * Set while an FTP connect or disconnect is in progress; ftpIsBusy combines it with the
	 * folder-listing helper's own busy state.
	 */
	private static boolean mFTPBusy = false;
	private static NtlmPasswordAuthentication mHTTPLoginDetails = null;
	/**
	 * Set to this service in onCreate and cleared by unload; many methods check it for null to do
	 * nothing after teardown.
	 */
	private Context mAppContext = null;
	private IBinder mBinder = new RemoteNetworkLocalBinder();
	/**
	 * Idle check that runs every 30 seconds; unload cancels it.
	 */
	private Timer mShutdownTimer = null;
	private NotificationManager mNM = null;
	private NotificationCompat.Builder mNotificationBuilder = null;
	/**
	 * True between startForegroundWrapper and stopForegroundWrapper calls made by the notification
	 * code, so foreground is entered once per download and left only if it was entered.
	 */
	private boolean mStartedForegroundService = false;
	/**
	 * Kept only in memory; unload clears it.
	 */
	@SuppressWarnings("unused")
	private NtlmPasswordAuthentication mLastEnteredLogin = null;
	/**
	 * The single loop that runs all queued downloads; the start-download methods replace it when
	 * it is missing or no longer alive.
	 */
	@SuppressWarnings("unused")
	private RemoteDownloadThread mSingleDownloadThread = null;
	/**
	 * Each manager is replaced by reload and torn down by unload; the retrieve helpers list
	 * folders while the download managers are run by RemoteDownloadThread.
	 */
	private LANDownloadNetwork mLANDownloads = null;
	private LANRetrieveNetwork mLANRetrieve = null;
	/**
	 * Logins set during this session, kept for the past-login pickers; duplicates are skipped on
	 * add.
	 */
	private List<NtlmPasswordAuthentication> mLANPastLogins = new LinkedList<NtlmPasswordAuthentication>();
	/**
	 * Published by FTPConnectThread only after connecting, logging in and opening the directory;
	 * disconnecting resets host to empty and port to 21.
	 */
	private FTPClientWithID mCurrentFTPClient = null;
	private String mCurrentFTPHost = "";
	@SuppressWarnings("unused")
	private int mCurrentPortNumber = 21;
	private FTPRetrieveNetwork mFTPRetrieve = null;
	private FTPDownloadNetwork mFTPDownloads = null;
	/**
	 * Handler of the bound activity; message codes sent to it select what the interface shows.
	 */
	private Handler mGUIHandler = null;
	private List<NtlmPasswordAuthentication> mFTPPastLogins = new LinkedList<NtlmPasswordAuthentication>();
	private HTTPDownloadNetwork mHTTPDownload = null;
	/**
	 * Parameter types for the reflective lookups made in onCreate, so the service picks whichever
	 * foreground API the platform offers.
	 */
	private static final Class<?>[] mSetForegroundSignature = new Class[] {
        boolean.class};
    private static final Class<?>[] mStartForegroundSignature = new Class[] {
        int.class, Notification.class};
    private static final Class<?>[] mStopForegroundSignature = new Class[] {
        boolean.class};
    
    private Method mSetForeground;
    private Method mStartForeground;
    private Method mStopForeground;
    /**
     * Argument arrays reused on every reflective call; each wrapper fills them just before
     * invoking.
     */
    private Object[] mSetForegroundArgs = new Object[1];
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];
	
	
	/**
	 * Invokes a looked-up method on this service; a null method does nothing, and invocation or
	 * access failures are logged rather than thrown.
	 */
	void invokeMethod(Method method, Object[] args) {
	    try {
	    	if (method != null) { method.invoke(this, args); }
	    } catch (InvocationTargetException e) {
	        Log.w("NAP", "Unable to invoke method", e);
	    } catch (IllegalAccessException e) {
	        Log.w("NAP", "Unable to invoke method", e);
	    }
	}
	
	/**
	 * This is a wrapper around the new startForeground method, using the older
	 * APIs if it is not available.
	 */
	void startForegroundWrapper(int id, Notification notification) {
	    // With startForeground present, the notification is attached to the foreground state and
	    // nothing else is needed.
	    if (mStartForeground != null) {
	        mStartForegroundArgs[0] = Integer.valueOf(id);
	        mStartForegroundArgs[1] = notification;
	        invokeMethod(mStartForeground, mStartForegroundArgs);
	        return;
	    }

	    // Fall back on the old API.
	    mSetForegroundArgs[0] = Boolean.TRUE;
	    if (mSetForeground != null) { invokeMethod(mSetForeground, mSetForegroundArgs); }
	    if (mNM != null && notification != null) { mNM.notify(id, notification); }
	}
	
	/**
	 * This is a wrapper around the new stopForeground method, using the older
	 * APIs if it is not available.
	 */
	void stopForegroundWrapper() {
	    // stopForeground(true) also removes the foreground notification, so no separate cancel is
	    // needed here.
	    if (mStopForeground != null) {
	        mStopForegroundArgs[0] = Boolean.TRUE;
	        try {
	            mStopForeground.invoke(RemoteNetworkService.this, mStopForegroundArgs);
	        } catch (InvocationTargetException e) {
	            Log.w("NAP", "Unable to invoke stopForeground", e);
	        } catch (IllegalAccessException e) {
	            Log.w("NAP", "Unable to invoke stopForeground", e);
	        }
	        return;
	    }

	    // Fall back on the old API, cancelling the notification before
	    // changing the foreground state.
	    if (mNM != null) { mNM.cancel(NOTIFICATION_DOWNLOAD); }
	    mSetForegroundArgs[0] = Boolean.FALSE;
	    if (mSetForeground != null) { invokeMethod(mSetForeground, mSetForegroundArgs); } 
	}

	
    public RemoteNetworkService() {
		// IntentService requires a name for its worker thread.
		super("RemoteNetworkService");
	}

    
    @Override
    public IBinder onBind(Intent intent) {
    	// Local, in-process binding; clients call getService on this binder to reach the instance.
    	return mBinder;
    }
    
	
	@Override
	public boolean onUnbind(Intent intent) {
		// When the last client unbinds the service leaves foreground and stops; returning false
		// means later binds will not get onRebind.
		stopForegroundWrapper();
		stopSelf();
		return false;
	}
	
	
	@Override
	public void onCreate() {
		try {
			// Stored as a field so unload can null it, which makes later broadcasts and lookups
			// no-ops.
			mAppContext = this;
			Log.i("NAP", "Starting Remote Network Service.");
			try {
				// The LAN authentication level from preferences is written as a jcifs property; a
				// failure is only logged so the rest of startup still runs.
				Config.setProperty("jcifs.smb.lmCompatibility", "" + NAPPreferences.getLANAuthType(mAppContext));
			} catch (Exception ex) {
				Log.e("NAP", ex.getMessage() + " Source: RemoteNetwork");
			}
			try {
				// Both the socket and response timeouts use the 12000 ms extended value.
				Config.setProperty("jcifs.smb.client.soTimeout", "" + LAN_TRANSFER_TIMEOUT_EXTENDED);
				Config.setProperty("jcifs.smb.client.responseTimeout", "" + LAN_TRANSFER_TIMEOUT_EXTENDED);
			} catch (Exception ex) {
				Log.e("NAP", ex.getMessage() + " Source: RemoteNetwork");
			}
			mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationBuilder = new NotificationCompat.Builder(mAppContext);
			// Each registration here must have a matching unregisterReceiver call in unload, and
			// those calls run in the same order.
			IntentFilter newFilter = new IntentFilter();
	   		newFilter.addAction(INTENT_FILTER_DOWNLOAD_SHOW_COMPLETE);
	   		registerReceiver(downloadCompleteReceiver, newFilter, PERMISSION_DOWNLOAD_BROADCAST, null);
	   		IntentFilter completeFilter = new IntentFilter();
	   		completeFilter.addAction(INTENT_FILTER_DOWNLOAD_SHOW_INCOMPLETE);
	   		registerReceiver(downloadIncompleteReceiver, completeFilter, PERMISSION_DOWNLOAD_BROADCAST, null);
	   		IntentFilter failedFilter = new IntentFilter();
	   		failedFilter.addAction(INTENT_FILTER_DOWNLOAD_SHOW_FAILED);
	   		registerReceiver(downloadFailedReceiver, failedFilter, PERMISSION_DOWNLOAD_BROADCAST, null);
	   		IntentFilter pendingFilter = new IntentFilter();
	   		pendingFilter.addAction(INTENT_FILTER_DOWNLOAD_REQUEST_PENDING);
	   		registerReceiver(downloadPendingReceiver, pendingFilter);
	   		IntentFilter indivStartFilter = new IntentFilter();
	   		indivStartFilter.addAction(INTENT_FILTER_DOWNLOAD_ACTIVE);
	   		registerReceiver(downloadIndividualActiveReceiver, indivStartFilter, PERMISSION_DOWNLOAD_BROADCAST, null);
	   		IntentFilter indivCompletedFilter = new IntentFilter();
	   		indivCompletedFilter.addAction(INTENT_FILTER_DOWNLOAD_COMPLETE);
	   		registerReceiver(downloadIndividualCompleteReceiver, indivCompletedFilter, PERMISSION_DOWNLOAD_BROADCAST, null);
	   		IntentFilter reconnectFTPFilter = new IntentFilter();
	   		reconnectFTPFilter.addAction(INTENT_FILTER_DOWNLOAD_FTP_RECONNECT);
	   		registerReceiver(downloadFTPReconnectReceiver, reconnectFTPFilter);
	   		IntentFilter cancelCurrentDownloadFilter = new IntentFilter();
	   		cancelCurrentDownloadFilter.addAction(INTENT_FILTER_DOWNLOAD_CANCEL_DOWNLOAD_CURRENT);
	   		registerReceiver(downloadCancelCurrentReceiver, cancelCurrentDownloadFilter);
	   		IntentFilter cancelAllDownloadFilter = new IntentFilter();
	   		cancelAllDownloadFilter.addAction(INTENT_FILTER_DOWNLOAD_CANCEL_DOWNLOAD_ALL);
	   		registerReceiver(downloadCancelAllReceiver, cancelAllDownloadFilter);
	   		IntentFilter cancelSpecificDownloadFilter = new IntentFilter();
	   		cancelSpecificDownloadFilter.addAction(INTENT_FILTER_DOWNLOAD_CANCEL_DOWNLOAD_SPECIFIC);
	   		registerReceiver(downloadCancelSpecificReceiver, cancelSpecificDownloadFilter);
	   		// reload must run before the default logins are applied, because it resets the LAN
	   		// login to anonymous and would overwrite one set earlier.
	   		reload(NAPPreferences.getNetworkSongFilterMode(mAppContext));
			String defLogin = NAPPreferences.getLANDefaultLogin(mAppContext);
			// Each default login is parsed and passed to the matching setter; the setters
			// broadcast the details, and the LAN and FTP ones also add them to the past-login
			// lists.
			if (defLogin != "") { lanSetLoginDetails(RemoteNetworkUtils.readLoginDetailsStreaming(defLogin)); }
			defLogin = NAPPreferences.getFTPDefaultLogin(mAppContext);
			if (defLogin != "") { ftpSetLoginDetails(RemoteNetworkUtils.readLoginDetailsStreaming(defLogin)); }
			defLogin = NAPPreferences.getHTTPDefaultLogin(mAppContext);
			if (defLogin != "") { httpSetLoginDetails(RemoteNetworkUtils.readLoginDetailsStreaming(defLogin)); }
			// The idle check runs every 30 seconds after a first 30-second delay; it stops the
			// service when no transfer is active and neither NAPActivity nor TransferActivity
			// reports its interface running.
			mShutdownTimer = new Timer();
		    mShutdownTimer.scheduleAtFixedRate(new TimerTask() {
		    	@Override
		    	public void run() {
		    		// The catch keeps an exception from escaping run, since an uncaught exception
		    		// in a TimerTask ends the Timer's thread and with it all later checks.
		    		try {
		    			if (!isTransferring() && !NAPActivity.mInterfaceRunning && !TransferActivity.mInterfaceRunning) {
		    				stopForegroundWrapper();
		    				stopSelf();
		    			}
		    		} catch (Exception ex) {
		    			Log.e("NAP", ex.getMessage() + " Source: RemoteNetworkService - Shutdown Timer");
		    		}
		    	}
		    }, 30000, 30000);
		    try {
			    // getMethod finds public methods, including inherited ones; if either method is
			    // missing, both are nulled so the wrappers fall back to setForeground.
			    mStartForeground = getClass().getMethod("startForeground", mStartForegroundSignature);
			    mStopForeground = getClass().getMethod("stopForeground", mStopForegroundSignature);
			} catch (NoSuchMethodException e) {
			    // Running on an older platform.
			    mStartForeground = mStopForeground = null;
			}
		    try {
			    // Looked up on its own because a platform may offer one API family and not the
			    // other; if it is missing, the field stays null and the fallback calls skip it.
			    mSetForeground = getClass().getMethod("setForeground", mSetForegroundSignature);
			} catch (NoSuchMethodException e) {
				// setForeground is not available on this platform.
			}
		} catch (Exception ex) {
			// Any other startup failure is reported to the interface through the error broadcast.
			sendErrorBroadcast(ex.getMessage(), "RemoteNetworkService - onCreate");
		}
	}
    
    @Override
    public void onStart(Intent pIntent, int pStartID) {
    	// onStart is the start callback used by older platforms; it shares the same handling.
    	processStartCommand(pIntent, pStartID);
    }
    
    @Override
    public void onHandleIntent(Intent pIntent) {
    	// The start ID is not used by processStartCommand, so passing 0 changes nothing.
    	processStartCommand(pIntent, 0);
    }
    
    @Override
    public int onStartCommand(Intent pIntent, int pFlags, int pStartID) {
    	return processStartCommand(pIntent, pStartID);
    }
    
    @SuppressWarnings("deprecation")
	private int processStartCommand(Intent pIntent, int pStartID) {
    	try {
    		if (pIntent != null && pIntent.getAction() != null) {
		    	if (pIntent.getAction().equals(MESSAGE_EXIT_IF_NOT_TRANSFERRING)) {
		    		Log.i("NAP", "RemoteNetworkService Received Shutdown Request.");
		    		if (!isTransferring()) {
		    			stopForegroundWrapper();
		    			stopSelf();
		    		}
		    	} else  if (pIntent.getAction().equals(MESSAGE_EXIT_IF_NOT_TRANSFERRING_AND_INTERFACE_NOT_RUNNING)) {
		    		Log.i("NAP", "RemoteNetworkService Received Shutdown Request.");
		    		if (!isTransferring() && !NAPActivity.mInterfaceRunning && !TransferActivity.mInterfaceRunning) {
		    			stopForegroundWrapper();
		    			stopSelf();
		    		}
		    	}
		    	if (!pIntent.getAction().equals(MESSAGE_NO_OP)) {
			    	if (pIntent.getAction().equals(MESSAGE_REQUEST_DOWNLOAD_UPDATE)) {
			    		if (mLANDownloads != null) { mLANDownloads.requestDownloadUpdate(); }
			    		if (mFTPDownloads != null) { mFTPDownloads.requestDownloadUpdate(); }
			    		if (mHTTPDownload != null) { mHTTPDownload.requestDownloadUpdate(); }
			    	} else if (pIntent.getAction().equals(MESSAGE_REQUEST_PENDING_DOWNLOADS)) {
			    		sendPendingDownloads();
			    	} else if (pIntent.getAction().equals(MESSAGE_STOP)) {
			    		Log.i("NAP", "RemoteNetworkService Received Shutdown Request.");
			    		cancelDownloadsAll();
			    		stopForegroundWrapper();
		    			stopSelf();
			    	}
		    	}
    		}
    	} catch (Exception ex) {
    		sendErrorBroadcast(ex.getMessage(), "RemoteNetworkService - processStartCommand");
    	}
    	
    	// START_NOT_STICKY: if the process is killed, the system does not recreate the service
    	// until a new start request arrives.
    	return START_NOT_STICKY;
    }
    
    
    /**
     * The lock serialises error reports sent from several threads; if broadcasting fails, the
     * message is logged instead, and nothing is sent once unload has cleared the context.
     */
    private void sendErrorBroadcast(String pMessage, String pSource) {
    	mLock.lock();
    	try {
	    	if (mAppContext != null) {
				Intent errorIntent = new Intent();
				errorIntent.setAction("NAP_RECEIVE_ERROR_MESSAGE");
				errorIntent.putExtra("NAP_RECEIVE_ERROR_MESSAGE", pMessage);
				errorIntent.putExtra("RECEIVE_ERROR_SOURCE", pSource);
				mAppContext.sendBroadcast(errorIntent);
	    	}
    	} catch (Exception ex) {
    		Log.e("NAP", pMessage + " Source: " + pSource);
    	} finally {
    		mLock.unlock();
    	}
    }
    
    
    public class RemoteNetworkLocalBinder extends Binder {
    	/**
    	 * Package-private, so only classes in this package can reach the service through the
    	 * binder.
    	 */
    	RemoteNetworkService getService() {
            return RemoteNetworkService.this;
        }
    }
    
    @Override
	public void onDestroy() {
    	boolean blnSynchronizationServiceRunning = false;
    	try {
    		Log.i("NAP", "Shutting Down RemoteNetworkService.");
	   		DeviceInfo.isPlayerServiceRunning(mAppContext);
	   		// Must be read here because unload sets mAppContext to null.
	   		blnSynchronizationServiceRunning = DeviceInfo.isSynchronizationServiceRunning(mAppContext);
	   		unload();
			try {
		   		stopForegroundWrapper();
	   		} catch (Exception ex) { }
	   		stopSelf();
	   		Log.i("NAP", "Shut Down RemoteNetworkService.");
    	} catch (Exception ex) {
    		Log.i("NAP", ex.getMessage() + "Source: RemoteNetworkService - onDestroy");
    	} finally {
			// System.exit(0) ends the whole process, so it runs only when every listed activity,
			// widget, player service and synchronisation service reports it is not running.
			if (!NAPActivity.mInterfaceRunning && !WebBrowserActivity.mInterfaceRunning && !TransferActivity.mInterfaceRunning && !PlayerManager.mServiceRunning && !blnSynchronizationServiceRunning && !WidgetLargeActivity.mInterfaceRunning && !WidgetActivity.mInterfaceRunning) {
				System.exit(0);
			}
    	}
    }
    
    /**
     * The GUI handlers are detached first so managers cannot post to the interface during
     * teardown. A second call finds mAppContext null, throws at the first unregister, and the
     * catch logs it; the FTP cleanup in finally still runs.
     */
    public void unload() {
    	mLock.lock();
    	try {
    		mLANPastLogins.clear();
    		mFTPPastLogins.clear();
    		mLastEnteredLogin = null;
    		if (mLANDownloads != null) { mLANDownloads.setupHandler(null); }
    		if (mLANRetrieve != null) { mLANRetrieve.setupHandler(null); }
    		if (mFTPRetrieve != null) { mFTPRetrieve.setupHandler(null); }
    		if (mFTPDownloads != null) { mFTPDownloads.setupHandler(null); }
    		if (mHTTPDownload != null) { mHTTPDownload.setupHandler(null); }
    		mAppContext.unregisterReceiver(downloadCompleteReceiver);
    		mAppContext.unregisterReceiver(downloadIncompleteReceiver);
    		mAppContext.unregisterReceiver(downloadFailedReceiver);
    		mAppContext.unregisterReceiver(downloadPendingReceiver);
    		mAppContext.unregisterReceiver(downloadIndividualActiveReceiver);
    		mAppContext.unregisterReceiver(downloadIndividualCompleteReceiver);
    		mAppContext.unregisterReceiver(downloadFTPReconnectReceiver);
    		mAppContext.unregisterReceiver(downloadCancelCurrentReceiver);
    		mAppContext.unregisterReceiver(downloadCancelAllReceiver);
    		mAppContext.unregisterReceiver(downloadCancelSpecificReceiver);
    		downloadCompleteReceiver = null;
    		downloadIncompleteReceiver = null;
    		downloadFailedReceiver = null;
    		downloadPendingReceiver = null;
    		downloadIndividualActiveReceiver = null;
    		downloadIndividualCompleteReceiver = null;
    		downloadFTPReconnectReceiver = null;
    		downloadCancelCurrentReceiver = null;
    		downloadCancelAllReceiver = null;
    		downloadCancelSpecificReceiver = null;
    		// Cancelling the timer stops its task from calling stopSelf after teardown; purge
    		// drops the cancelled task from the queue.
    		if (mShutdownTimer != null) { 
    			mShutdownTimer.cancel();
    			mShutdownTimer.purge();
    			mShutdownTimer = null;
    		}
    		// Each manager is unloaded, its thread interrupted and any posted runnable removed, in
    		// its own try so one failure does not skip the others; the field is nulled only when
    		// these calls succeed.
    		try {
		    	if (mLANDownloads != null) {
		    		mLANDownloads.unload();
		    		mLANDownloads.interrupt();
		    		if (mGUIHandler != null) { mGUIHandler.removeCallbacks(mLANDownloads); }
		    	}
		    	mLANDownloads = null;
    		} catch (Exception ex) { }
    		try {
		    	if (mLANRetrieve != null) {
		    		mLANRetrieve.unload();
		    		mLANRetrieve.interrupt();
		    		if (mGUIHandler != null) { mGUIHandler.removeCallbacks(mLANRetrieve); }
		    	}
		    	mLANRetrieve = null;
    		} catch (Exception ex) { }
    		try {
		    	if (mFTPRetrieve != null) {
		    		mFTPRetrieve.unload();
		    		mFTPRetrieve.interrupt();
		    		if (mGUIHandler != null) { mGUIHandler.removeCallbacks(mFTPRetrieve); }
		    	}
		    	mFTPRetrieve = null;
    		} catch (Exception ex) { }
    		try {
		    	if (mFTPDownloads != null) {
		    		mFTPDownloads.unload();
		    		mFTPDownloads.interrupt();
		    		if (mGUIHandler != null) { mGUIHandler.removeCallbacks(mFTPDownloads); }
		    	}
		    	mFTPDownloads = null;
		    	mFTPBusy = false;
    		} catch (Exception ex) { }
    		try {
		    	if (mHTTPDownload != null) {
		    		mHTTPDownload.unload();
		    		mHTTPDownload.interrupt();
		    		if (mGUIHandler != null) { mGUIHandler.removeCallbacks(mHTTPDownload); }
		    	}
		    	mHTTPDownload = null;
    		} catch (Exception ex) { }
    		if (mNM != null) { 
    			mNM.cancel(NOTIFICATION_DOWNLOAD); 
    			mNM = null;
    		}
    		mNotificationBuilder = null;
    		mAppContext = null;
    		mGUIHandler = null;
    	} catch (Exception ex) {
    		Log.e("NAP", ex.getMessage() + " Source: RemoteNetworkService - unload");
    	} finally {
    		// mLock is released before mLockSync is taken. FTPConnectThread holds mLockSync while
    		// calling showToast, which takes mLock, so waiting for mLockSync while holding mLock
    		// could leave both threads waiting forever.
    		mLock.unlock();
    		try {
    			synchronized (mLockSync) {
		    		// Marks FTP busy during the teardown. abortCurrentDataTransfer(false) stops
		    		// any data transfer, then disconnect(true) sends QUIT before closing.
		    		mFTPBusy = true;
			    	if (mCurrentFTPClient != null && mCurrentFTPClient.isConnected()) {
			    		Log.i("NAP", "Disconnecting from FTP.");
			    		mCurrentFTPClient.abortCurrentDataTransfer(false);
			    		mCurrentFTPClient.disconnect(true);
			    		Log.i("NAP", "Disconnected from FTP.");
			    	}
			    	mCurrentFTPClient = null;
			    	mCurrentFTPHost = "";
			    	mCurrentPortNumber = 21;
			    	mFTPBusy = false;
    			}
	    	} catch (Exception ex) {
	    	} finally {
	    		// Clears the busy flag even if the disconnect threw.
	    		mFTPBusy = false;
	    	}
    	}
    }
    
	/**
	 * Builds fresh managers each call and resets the LAN login to anonymous. The filter goes to
	 * every manager except FTP downloads, which get it per download in addDownload. The retrieve
	 * helpers are created but not started; lanStartRemoteFiles and FTPConnectThread start a
	 * replacement when isAlive is false. A failure is shown in the error dialog.
	 */
	public void reload(boolean pFilter) {
		mLock.lock();
		try {
			mLANLoginDetails = NtlmPasswordAuthentication.ANONYMOUS;
			mLANDownloads = new LANDownloadNetwork();
			mLANRetrieve = new LANRetrieveNetwork();
			mLANDownloads.setFilter(pFilter);
			mLANRetrieve.setFilter(pFilter);
			mLANDownloads.reload(mAppContext);
			mLANRetrieve.reload();
			mFTPRetrieve = new FTPRetrieveNetwork();
			mFTPDownloads = new FTPDownloadNetwork();
			mFTPRetrieve.setFilter(pFilter);
			mFTPRetrieve.reload();
			mFTPDownloads.reload(mAppContext);
			mHTTPDownload = new HTTPDownloadNetwork();
			mHTTPDownload.setFilter(pFilter);
			mHTTPDownload.reload(mAppContext);
			// The download loop starts here, so queued work can run as soon as the service is
			// created.
			mSingleDownloadThread = new RemoteDownloadThread();
			mSingleDownloadThread.start();
			mFTPBusy = false;
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "RemoteNetwork - reload");
		} finally {
			mLock.unlock();
		}
	}
	
	
    /**
     * Runs the three managers by calling their run methods directly, not by starting them, so
     * every download of every protocol happens one after another on this thread.
     */
    public class RemoteDownloadThread extends Thread {
    	private volatile boolean mKeepRunning = true;
    	/**
    	 * Set just before the loop's long sleep; the start-download methods read it to decide
    	 * whether to interrupt the thread so new work starts at once.
    	 */
    	private volatile boolean mWillSleep = false;
    	private ReentrantLock mThreadLock = new ReentrantLock();
    	
    	@SuppressWarnings("unused")
		public void reload() {
    		mLock.lock();
    		try {
    			mKeepRunning = true;
    			mWillSleep = false;
	    	} finally {
	    		mLock.unlock();
	    	}
    	}
    	
    	@SuppressWarnings("unused")
		public boolean getWillSleep() {
	    	mLock.lock();
	    	try {
	    		return mWillSleep;
	    	} finally {
	    		mLock.unlock();
	    	}
	    }
    	
    	@Override
		public void run() {
		    // Each pass snapshots the three handles under mLock, counts queued files, runs each
		    // manager, then counts what is left. If nothing is left the pass reports and sleeps;
		    // otherwise it loops at once.
		    while (mKeepRunning) {
		    	try {
		    		LANDownloadNetwork lanHandle = null;
		    		FTPDownloadNetwork ftpHandle = null;
		    		HTTPDownloadNetwork httpHandle = null;
		    		mLock.lock();
		    		try {
		    			lanHandle = mLANDownloads;
		    			ftpHandle = mFTPDownloads;
		    			httpHandle = mHTTPDownload;
		    		} finally {
		    			mLock.unlock();
		    		}
		    		boolean blnEncounteredError = false;
		    		// Counted before running so the pass still knows there was work after the
		    		// managers finish it; for example 2 LAN and 1 HTTP files give intDLSize 3.
		    		int intDLSize = 0;
		    		if (lanHandle != null) { 
		    			intDLSize += lanHandle.getRemainingFilesCount();
		    			lanHandle.run(); 
		    			if (lanHandle.getEncounteredError()) { blnEncounteredError = true; }
		    		}
		    		if (ftpHandle != null) { 
		    			intDLSize += ftpHandle.getRemainingFilesCount();
		    			ftpHandle.run();
		    			if (ftpHandle.getEncounteredError()) { blnEncounteredError = true; }
		    		}
		    		if (httpHandle != null) { 
		    			intDLSize += httpHandle.getRemainingFilesCount();
		    			httpHandle.run();
		    			if (httpHandle.getEncounteredError()) { blnEncounteredError = true; }
		    		}
		    		int intRemaingFiles = 0;
		    		if (lanHandle != null) { intRemaingFiles += lanHandle.getRemainingFilesCount(); }
		    		if (ftpHandle != null) { intRemaingFiles += ftpHandle.getRemainingFilesCount(); }
					if (httpHandle != null) { intRemaingFiles += httpHandle.getRemainingFilesCount(); }
					// Files queued while the managers were running keep this above zero, so the
					// loop goes round again without sleeping.
					if (intRemaingFiles == 0) {
			    		if (mAppContext != null) {
			    			// Continuing the example, 3 queued and none left: SHOW_COMPLETE if no
			    			// manager reported an error, SHOW_INCOMPLETE if any did. With
			    			// intDLSize 0 nothing is broadcast, so idle passes stay silent.
			    			if (intDLSize != 0 && !blnEncounteredError) {
			    				Intent newIntent = new Intent();
			    				newIntent.setAction(INTENT_FILTER_DOWNLOAD_SHOW_COMPLETE);
								mAppContext.sendBroadcast(newIntent);
			    			} else if (intDLSize != 0 && blnEncounteredError) {
			    				Intent newIntent = new Intent();
			    				newIntent.setAction(INTENT_FILTER_DOWNLOAD_SHOW_INCOMPLETE);
			    				mAppContext.sendBroadcast(newIntent);
			    			}
			    		}
			    		// Errors are reset only after a report, so one failing file marks the
			    		// whole batch as incomplete.
			    		if (lanHandle != null) { lanHandle.resetEncounteredError(); }
			    		if (ftpHandle != null) { ftpHandle.resetEncounteredError(); }
			    		if (httpHandle != null) { httpHandle.resetEncounteredError(); }
					    mThreadLock.lock();
					    try {
					    	mWillSleep = true;
					    } finally {
					    	mThreadLock.unlock();
					    }
					    // Sleeps 75 seconds when idle; an interrupt from a start-download method
					    // cuts this short.
					    Thread.sleep(75000);
					}
				    mThreadLock.lock();
				    try {
				    	mWillSleep = false;
				    } finally {
				    	mThreadLock.unlock();
				    }
			    } catch (InterruptedException ex) {
			    	// interrupted() clears the thread's interrupt status before the loop resumes,
			    	// so a pending interrupt does not cut the next sleep short.
			    	interrupted();
			    	mThreadLock.lock();
				    try {
				    	mWillSleep = false;
				    } finally {
				    	mThreadLock.unlock();
				    }
			    } catch (Exception ex) {
			    	mThreadLock.lock();
				    try {
				    	mWillSleep = false;
				    } finally {
				    	mThreadLock.unlock();
				    }
				    mLock.lock();
			    	try {
		    			if (mAppContext != null) {
	    		    		String strTemp = ex.getMessage();
	    		    		// Fallback text used when the exception carries no message.
	    		    		if (strTemp == null) { strTemp = "LAN Download failed after encountering an unknown error."; }
	    		    		Intent newIntent = new Intent();
	    		    		newIntent.setAction(INTENT_FILTER_DOWNLOAD_SHOW_FAILED);
	    		    		newIntent.putExtra(DOWNLOAD_FAILED_REASON, strTemp);
							newIntent.putExtra(DOWNLOAD_PATH, "");
							mAppContext.sendBroadcast(newIntent);
			    		}
			    	} finally {
			    		mLock.unlock();
			    	}
			    }
			}
	    }
    }
    
    /**
     * Needs both the network path and the save path; it asks every manager to cancel that pair,
     * then re-sends the pending list so the interface refreshes.
     */
    private BroadcastReceiver downloadCancelSpecificReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context pContext, Intent pIntent) {
    		if (pIntent != null) {
	    		try {
	    			Bundle b = pIntent.getExtras();
					if (b != null) {
						if (b.containsKey(DOWNLOAD_PATH) && b.containsKey(SAVE_PATH)) {
							cancelDownload(b.getString(DOWNLOAD_PATH), b.getString(SAVE_PATH));
							sendPendingDownloads();
						}
					}
	    		} catch (Exception ex) {
	    			Log.e("NAP", ex.getMessage() + " Source: downloadCancelSpecificReceiver");
	    		}
    		}
    	}
    };
    
    /**
     * Cancels whatever each manager is currently downloading, then refreshes the pending list.
     */
    private BroadcastReceiver downloadCancelCurrentReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context pContext, Intent pIntent) {
    		if (pIntent != null) {
	    		try {
	    			cancelDownload();
					sendPendingDownloads();
	    		} catch (Exception ex) {
	    			Log.e("NAP", ex.getMessage() + " Source: downloadCancelCurrentReceiver");
	    		}
    		}
    	}
    };
    
    /**
     * Clears every queue, then refreshes the pending list.
     */
    private BroadcastReceiver downloadCancelAllReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context pContext, Intent pIntent) {
    		if (pIntent != null) {
	    		try {
	    			cancelDownloadsAll();
					sendPendingDownloads();
	    		} catch (Exception ex) {
	    			Log.e("NAP", ex.getMessage() + " Source: downloadCancelAllReceiver");
	    		}
    		}
    	}
    };
    
    /**
     * Acts only while NAPActivity is running and the host in the extra equals the current FTP
     * client's host; a broadcast without extras throws here and is caught and logged.
     */
    private BroadcastReceiver downloadFTPReconnectReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context pContext, Intent pIntent) {
    		if (pIntent != null) {
	    		try {
	    			Bundle b = pIntent.getExtras();
	    			if (NAPActivity.mInterfaceRunning) {
						if (b.containsKey(INTENT_FILTER_DOWNLOAD_FTP_RECONNECT)) {
							mLock.lock();
							try {
								if (mCurrentFTPClient != null && mCurrentFTPClient.getHost().equals(b.getString(INTENT_FILTER_DOWNLOAD_FTP_RECONNECT))) {
									if (mGUIHandler != null) {
										Message newMessage = mGUIHandler.obtainMessage();
										// Sent under mLock because the handler field can be
										// replaced or nulled from other threads.
										newMessage.what = 36870; // prompt FTP reconnect
										mGUIHandler.sendMessage(newMessage);
									}
								}
							} finally {
								mLock.unlock();
							}
						}
	    			}
	    		} catch (Exception ex) {
	    			Log.e("NAP", ex.getMessage() + " Source: downloadPendingReceiver");
	    		}
    		}
    	}
    };
    
    /**
     * Answers an interface request for the pending list; it is registered without the permission.
     */
    private BroadcastReceiver downloadPendingReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context pContext, Intent pIntent) {
    		if (pIntent != null) {
	    		try {
					sendPendingDownloads();
	    		} catch (Exception ex) {
	    			Log.e("NAP", ex.getMessage() + " Source: downloadPendingReceiver");
	    		}
    		}
    	}
    };
    
    /**
     * Cases, tested in order. (1) No TransferActivity and no NAPActivity, or WebBrowserActivity
     * running: without the browser the failure is recorded and a failure notification posted; with
     * it the progress notification is removed. Either way a toast names the file. (2) Only
     * NAPActivity running: foreground ends and the reason goes to the GUI. (3) Otherwise only the
     * pending list is sent.
     */
    private BroadcastReceiver downloadFailedReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context pContext, Intent pIntent) {
    		try {
    			if (pIntent != null) {
		    		Bundle b = pIntent.getExtras();
		    		// Sent first so the interface's list updates whichever branch follows.
		    		sendPendingDownloads();
		    		if (b != null && b.containsKey(DOWNLOAD_PATH)) {
			    		if ((!TransferActivity.mInterfaceRunning && !NAPActivity.mInterfaceRunning) || WebBrowserActivity.mInterfaceRunning) {
			    			if (!WebBrowserActivity.mInterfaceRunning) {
			    				if (b.containsKey(DOWNLOAD_FAILED_REASON)) {
			    					// Stored failures go through NAPPreferences, with the reason
			    					// or "Unknown"; the failure notification then opens
			    					// TransferActivity.
			    					NAPPreferences.addTransferFailedTransfers(mAppContext, b.getString(DOWNLOAD_PATH), b.getString(DOWNLOAD_FAILED_REASON));
			    				} else {
			    					NAPPreferences.addTransferFailedTransfers(mAppContext, b.getString(DOWNLOAD_PATH), "Unknown");
			    				}
			    				performNotification(true, "", 0, 0);
			    			} else if (mNM != null) {
			    				mNM.cancel(NOTIFICATION_DOWNLOAD);
			    				try {
					    			if (mStartedForegroundService) {
					    				mStartedForegroundService = false;
					    				stopForegroundWrapper();
					    			}
					    		} catch (Exception ex) {
					    			Log.e("Failed to Stop Foreground Service", "RemoteNetworkService - downloadFailedReceiver", ex);
					    		}
			    			}
			    			// A trailing slash is removed before the name is taken from the path.
			    			String strDownloadName = FileUtils.getFileName(RemoteNetworkUtils.removeTrailingSlash(b.getString(DOWNLOAD_PATH)));
			    			Toast shortToast = Toast.makeText(mAppContext, "NAP File Transfer Failed: " + strDownloadName, Toast.LENGTH_LONG);
				    		shortToast.setGravity(Gravity.CENTER, 0, 0);
				    		shortToast.show();
			    		} else if (!TransferActivity.mInterfaceRunning && NAPActivity.mInterfaceRunning) {
			    			if (mNM != null) {
			    				mNM.cancel(NOTIFICATION_DOWNLOAD);
			    				try {
					    			if (mStartedForegroundService) {
					    				mStartedForegroundService = false;
					    				stopForegroundWrapper();
					    			}
					    		} catch (Exception ex) {
					    			Log.e("Failed to Stop Foreground Service", "RemoteNetworkService - performNotification", ex);
					    		}
			    			}
			    			if (b.containsKey(DOWNLOAD_FAILED_REASON)) {
			    				mLock.lock();
				    	    	try {
					    			if (mGUIHandler != null) {
			    						Message newMessage = mGUIHandler.obtainMessage();
					    				newMessage.obj = b.getString(DOWNLOAD_FAILED_REASON);
					    				newMessage.what = 35217; // show error to user
					    				mGUIHandler.sendMessage(newMessage);
					    			}
				    	    	} finally {
				    	    		mLock.unlock();
				    	    	}
			    			}
			    		}
		    		}
    			}
    		} catch (Exception ex) {
    			Log.e("NAP", ex.getMessage() + " Source: downloadFailedReceiver");
    		}
    	}
    };
    
    /**
     * Same interface checks as the failure receiver: a toast when no transfer screen is showing or
     * the browser is open, a GUI message when only NAPActivity runs, otherwise only the pending
     * list.
     */
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context pContext, Intent pIntent) {
    		try {
    			if (pIntent != null) {
		    		sendPendingDownloads();
		    		if ((!TransferActivity.mInterfaceRunning && !NAPActivity.mInterfaceRunning) || WebBrowserActivity.mInterfaceRunning) {
		    			Toast shortToast = Toast.makeText(mAppContext, "All NAP File Transfers Complete.", Toast.LENGTH_LONG);
			    		shortToast.setGravity(Gravity.CENTER, 0, 0);
			    		shortToast.show();
		    		} else if (!TransferActivity.mInterfaceRunning && NAPActivity.mInterfaceRunning) {
		    			mLock.lock();
		    	    	try {
		    				if (mGUIHandler != null) {
								Message newMessage = mGUIHandler.obtainMessage();
								newMessage.what = 35225; // all transfers complete
								mGUIHandler.sendMessage(newMessage);
							}
		    	    	} finally {
		    	    		mLock.unlock();
		    	    	}
		    		}
    			}
	    	} catch (Exception ex) {
    			Log.e("NAP", ex.getMessage() + " Source: downloadCompleteReceiver");
    		}
    	}
    };
    
    /**
     * Mirrors the completion receiver for batches in which some downloads failed.
     */
    private BroadcastReceiver downloadIncompleteReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context pContext, Intent pIntent) {
    		try {
    			if (pIntent != null) {
		    		sendPendingDownloads();
		    		if ((!TransferActivity.mInterfaceRunning && !NAPActivity.mInterfaceRunning) || WebBrowserActivity.mInterfaceRunning) {
			    		Toast shortToast = Toast.makeText(mAppContext, "Some NAP File Transfers Failed.", Toast.LENGTH_LONG);
			    		shortToast.setGravity(Gravity.CENTER, 0, 0);
			    		shortToast.show();
		    		} else if (!TransferActivity.mInterfaceRunning && NAPActivity.mInterfaceRunning) {
		    			mLock.lock();
		    	    	try {
		    				if (mGUIHandler != null) {
								Message newMessage = mGUIHandler.obtainMessage();
								newMessage.what = 36864; // transfers had errors
								mGUIHandler.sendMessage(newMessage);
							}
		    	    	} finally {
		    	    		mLock.unlock();
		    	    	}
		    		}
    			}
	    	} catch (Exception ex) {
    			Log.e("NAP", ex.getMessage() + " Source: downloadIncompleteReceiver");
    		}
    	}
    };
    
    /**
     * Every progress broadcast refreshes the notification. mPreviousDownload holds the last path
     * so the pending list is re-sent only when a different file (compared ignoring case) becomes
     * active, not on every progress tick.
     */
    private BroadcastReceiver downloadIndividualActiveReceiver = new BroadcastReceiver() {
    	String mPreviousDownload = "";
    	
    	@Override
    	public void onReceive(Context pContext, Intent pIntent) {
    		if (pIntent != null) {
	    		try {
	    			Bundle b = pIntent.getExtras();
	    			// All five extras must be present; a partial broadcast is ignored.
	    			if (b != null && b.containsKey(DOWNLOAD_PATH) && b.containsKey(SAVE_PATH) && b.containsKey(FILE_SIZE) && b.containsKey(TRANSFER_SIZE) && b.containsKey(TRANSFER_SPEED)) {
	    				performNotification(false, b.getString(DOWNLOAD_PATH), b.getLong(TRANSFER_SIZE), b.getLong(FILE_SIZE));
	    				if (!mPreviousDownload.equalsIgnoreCase(b.getString(DOWNLOAD_PATH))) {
	    					mPreviousDownload = b.getString(DOWNLOAD_PATH);
	    					sendPendingDownloads();
	    				}
	    			}
	    		} catch (Exception ex) {
	    			Log.e("NAP", ex.getMessage() + " Source: downloadIndividualActiveReceiver");
	    		}
    		}
    	}
    };
    
    /**
     * Removes the progress notification and leaves foreground after each file; the next progress
     * broadcast re-enters foreground through performNotification.
     */
    private BroadcastReceiver downloadIndividualCompleteReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context pContext, Intent pIntent) {
    		try {
    			if (mNM != null) {
    				mNM.cancel(NOTIFICATION_DOWNLOAD);
    				try {
		    			if (mStartedForegroundService) {
		    				mStartedForegroundService = false;
		    				stopForegroundWrapper();
		    			}
		    		} catch (Exception ex) {
		    			Log.e("Failed to Stop Foreground Service", "RemoteNetworkService - performNotification", ex);
		    		}
    			}
	    	} catch (Exception ex) {
    			Log.e("NAP", ex.getMessage() + " Source: downloadIndividualCompleteReceiver");
    		}
    	}
    };
    
    /**
     * Builds the failure notice or the progress notice under mLock. Returns null for a blank file
     * name or on error, and performNotification then removes the progress notification.
     */
    private Notification createNotification(boolean pDownloadFailed, String pDownloadFile, long pCurrentTransferAmount, long pTransferSize) {
		mLock.lock();
		try {
			if (pDownloadFailed) {
				// A new builder each time, auto-cancelled and not ongoing, so the user can dismiss
				// it; tapping it opens TransferActivity.
				NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mAppContext);
				notificationBuilder.setContentTitle("NAP download failed").setContentText("One or more downloads failed.").setSmallIcon(R.drawable.notification_icon_download_1);
				Intent notificationIntent = new Intent(mAppContext, TransferActivity.class);
				PendingIntent pi = PendingIntent.getActivity(mAppContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notificationBuilder.setContentIntent(pi);
				notificationBuilder.setAutoCancel(true);
				notificationBuilder.setOngoing(false);
				return notificationBuilder.build();
			} else {
				if (pDownloadFile.trim().isEmpty()) {
					return null;
				}
				// The shared builder is reused so each progress update changes the same
				// notification content.
				mNotificationBuilder.setContentTitle("NAP download in progress").setContentText(FileUtils.getFileName(RemoteNetworkUtils.removeTrailingSlash(pDownloadFile))).setSmallIcon(R.drawable.notification_animation_downloading);
				Intent notificationIntent = new Intent(mAppContext, TransferActivity.class);
				PendingIntent pi = PendingIntent.getActivity(mAppContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				mNotificationBuilder.setContentIntent(pi);
				// Percent is truncated: 512 of 2048 bytes gives 25.0, which becomes 25. An unknown
				// size (0) or a count above the size shows 0.
				if (pCurrentTransferAmount > 0 && pTransferSize > 0) {
					if (pCurrentTransferAmount <= pTransferSize) {
						double dbPercent = (pCurrentTransferAmount / (double)pTransferSize) * 100;
						int intPercent = (int)dbPercent;
						mNotificationBuilder.setProgress(100, intPercent, false);
					} else {
						mNotificationBuilder.setProgress(100, 0, false);
					}
				} else {
					mNotificationBuilder.setProgress(100, 0, false);
				}
				String strSize;
				// "#.##" prints at most two decimals and drops trailing zeros.
				DecimalFormat floatFormat = new DecimalFormat("#.##");
				Float newSize = (float) pTransferSize;
				if (newSize.floatValue() != 0) {
					// Units step up only above 1024: exactly 1024 stays "1024B", 1536 gives
					// "1.5KB", and 3145728 gives 3072 KB, then "3MB".
					if (newSize > 1024) { // Need to have more than 1KB
						newSize = newSize / 1024;
						if (newSize > 1024) { // Need to have more than 1MB
							newSize = newSize / 1024;
							strSize = floatFormat.format(newSize) + "MB";
						} else {
							strSize = floatFormat.format(newSize) + "KB";
						}
					} else {
						strSize = floatFormat.format(newSize) + "B";
					}
				} else {
					strSize = floatFormat.format(newSize) + "B";
				}
				// The amount transferred is scaled the same way and placed before the total,
				// giving for example "1.5KB / 3MB".
				Float newTransferred = (float) pCurrentTransferAmount;
				if (newTransferred.floatValue() != 0) {
					if (newTransferred > 1024) {
						newTransferred = newTransferred / 1024;
						if (newTransferred > 1024) {
							newTransferred = newTransferred / 1024;
							strSize = floatFormat.format(newTransferred) + "MB / " + strSize;
						} else {
							strSize = floatFormat.format(newTransferred) + "KB / " + strSize;
						}
					} else {
						strSize = floatFormat.format(newTransferred) + "B / " + strSize;
					}
				} else {
					strSize = floatFormat.format(newTransferred) + "B / " + strSize;
				}
				mNotificationBuilder.setContentInfo(strSize);
				// Ongoing, so the user cannot swipe the progress notice away while the download
				// runs.
				mNotificationBuilder.setOngoing(true);
				return mNotificationBuilder.build();
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex.getMessage(), "createNotification");
		} finally {
			mLock.unlock();
		}
		
		return null;
	}
    
    /**
     * Does nothing after unload, which nulls mNM. A failure notice uses its own id and leaves
     * foreground alone. A progress notice is posted and, the first time, promotes the service to
     * foreground with the same id. A null notice cancels progress and leaves foreground.
     */
    public void performNotification(boolean pDownloadFailed, String pDownloadFile, long pCurrentTransferAmount, long pTransferSize) {
    	try {
    		if (mNM != null) {
    			Notification newNotif = createNotification(pDownloadFailed, pDownloadFile, pCurrentTransferAmount, pTransferSize);
	    		if (newNotif != null) { 
	    			if (pDownloadFailed) {
	    				mNM.notify(NOTIFICATION_DOWNLOAD_FAILED, newNotif);
	    			} else {
	    				mNM.notify(NOTIFICATION_DOWNLOAD, newNotif);
	    				try {
		    			if (!mStartedForegroundService) {
			    				startForegroundWrapper(NOTIFICATION_DOWNLOAD, newNotif);
		    					mStartedForegroundService = true;
			    			}
			    		} catch (Exception ex) {
			    			Log.e("Failed to Start Foreground Service", "RemoteNetworkService - performNotification", ex);
			    		}
	    			}
	    		} else { 
	    			mNM.cancel(NOTIFICATION_DOWNLOAD);
	    			try {
		    			if (mStartedForegroundService) {
		    				mStartedForegroundService = false;
		    				stopForegroundWrapper();
		    			}
		    		} catch (Exception ex) {
		    			Log.e("Failed to Stop Foreground Service", "RemoteNetworkService - performNotification", ex);
		    		}
	    		}
    		}
    	} catch (Exception ex) { 
    		NAPActivity.showErrorDialog(ex.getMessage(), "performNotification");
    	}
    }
    
    
    /**
     * Merges the remaining queues in LAN, FTP, HTTP order. Each entry's path is rewritten with its
     * protocol prefix helper before it is added. The list is broadcast with whether a transfer is
     * active. All three managers must exist; a null one throws, and the error is shown in the
     * dialog.
     */
    public void sendPendingDownloads() {
    	try {
    		List<PendingDownloadFile> lstLANDownloads = mLANDownloads.getRemainingFiles();
    		List<PendingDownloadFile> lstFTPDownloads = mFTPDownloads.getRemainingFiles();
    		List<PendingDownloadFile> lstHTTPDownloads = mHTTPDownload.getRemainingFiles();
    		List<PendingDownloadFile> lstPending = new LinkedList<PendingDownloadFile>();
			int i = 0;
			for (i = 0; i < lstLANDownloads.size(); i ++) {
				lstLANDownloads.get(i).mDownloadPath = RemoteNetworkUtils.lanAppendAddress(lstLANDownloads.get(i).mDownloadPath);
				lstPending.add(lstLANDownloads.get(i));
			}
			for (i = 0; i < lstFTPDownloads.size(); i ++) {
				lstFTPDownloads.get(i).mDownloadPath = RemoteNetworkUtils.ftpAppendDelimiter(lstFTPDownloads.get(i).mDownloadPath);
				lstPending.add(lstFTPDownloads.get(i));
			}
			for (i = 0; i < lstHTTPDownloads.size(); i ++) {
				lstHTTPDownloads.get(i).mDownloadPath = RemoteNetworkUtils.httpAppendAddress(lstHTTPDownloads.get(i).mDownloadPath);
				lstPending.add(lstHTTPDownloads.get(i));
			}
    		if (mAppContext != null) {
				Intent newIntent = new Intent();
				newIntent.setAction(INTENT_FILTER_DOWNLOAD_PENDING);
				PendingDownloadFileHolder newHolder = new PendingDownloadFileHolder();
				newHolder.mlstFiles = lstPending;
				newIntent.putExtra(DOWNLOAD_FILES, newHolder);
				// Lets the interface tell a running transfer from a queue that is only waiting.
				newIntent.putExtra(DOWNLOAD_HAS_CURRENT, isTransferring());
				mAppContext.sendBroadcast(newIntent);
			}
    	} catch (Exception ex) { 
    		NAPActivity.showErrorDialog(ex.getMessage(), "sendPendingDownloads");
    	}
    }
    
    public void setLastEnteredLogin(String pDomain, String pUsername, String pPassword) {
    	// Held only in memory until unload.
    	mLastEnteredLogin = new NtlmPasswordAuthentication(pDomain, pUsername, pPassword);
    }

    public NtlmPasswordAuthentication getLastEnteredLogin() {
    	return mLastEnteredLogin;
    }
    
    public boolean isDownloadPaused() {
    	// Reflects only the LAN manager; false when there is none or on error.
    	boolean blnResult = false;
    	try {
	    	if (mLANDownloads != null) {
	    		blnResult = mLANDownloads.isDownloadPaused();
	    	}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex, "RemoteNetwork - isDownloadPaused");
    	}
		return blnResult;
    }
    
    public void pauseDownload() {
    	try {
	    	if (mLANDownloads != null) {
	    		mLANDownloads.pauseDownload();
	    	}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex, "RemoteNetwork - pauseDownload");
    	}
    }
    
    public Handler getGUIHandler() {
    	return mGUIHandler;
    }
    
    /**
     * Each existing manager gets the handler before it is stored; passing null detaches them, as
     * unload does.
     */
    public void setupHandler(Handler pGUIHandler) {
    	try {
			if (mLANDownloads != null) { mLANDownloads.setupHandler(pGUIHandler); }
			if (mLANRetrieve != null) { mLANRetrieve.setupHandler(pGUIHandler); }
			if (mFTPRetrieve != null) { mFTPRetrieve.setupHandler(pGUIHandler); }
			if (mFTPDownloads != null) { mFTPDownloads.setupHandler(pGUIHandler); }
			if (mHTTPDownload != null) { mHTTPDownload.setupHandler(pGUIHandler); }
			mGUIHandler = pGUIHandler;
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex, "RemoteNetwork - setupHandler");
    	}
    }
    
    public void lanResumeDownload() {
    	try {
    		if (mLANDownloads != null) { mLANDownloads.resumeDownload(); }
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex, "RemoteNetwork - resumeDownload");
    	}
    }
    
    public void cancelDownload(String pNetworkPath, String pSavePath) {
    	try {
    		// There is only, at most, ONE object that will have access to the file.
    		// Cancelling the below operations twice should not cause any problems.
    		if (mLANDownloads != null) { mLANDownloads.cancelDownload(pNetworkPath, pSavePath); }
    		if (mFTPDownloads != null) { mFTPDownloads.cancelTransfer(pNetworkPath, pSavePath); }
    		if (mHTTPDownload != null) { mHTTPDownload.cancelDownload(pNetworkPath, pSavePath); }
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex, "RemoteNetwork - cancelDownload");
    	}
    }
    
    public void cancelDownload() {
    	try {
    		// There is only, at most, ONE object that will have access to the file.
    		// Cancelling the below operations twice should not cause any problems.
    		if (mLANDownloads != null) { mLANDownloads.cancelCurrentDownload(); }
    		if (mFTPDownloads != null) { mFTPDownloads.cancelCurrentTransfer(); }
    		if (mHTTPDownload != null) { mHTTPDownload.cancelCurrentDownload(); }
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex, "RemoteNetwork - cancelDownload");
    	}
    }
    
    public void cancelDownloadsAll() {
    	try {
	    	if (mLANDownloads != null) {
	    		mLANDownloads.cancelDownloadsAll();
	    	}
	    	if (mFTPDownloads != null) {
	    		mFTPDownloads.cancelTransfersAll();
	    	}
	    	if (mHTTPDownload != null) {
	    		mHTTPDownload.cancelDownloadsAll();
	    	}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex, "RemoteNetwork - cancelDownloadsAll");
    	}
    }
    
    public void cancelFTPTransfersAll() {
    	try {
    		if (mFTPDownloads != null) {
	    		mFTPDownloads.cancelTransfersAll();
	    	}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex, "RemoteNetwork - cancelFTPTransferAll");
    	}
    }
    
	public boolean isTransferring() {
		// ORs the state of whichever managers exist; the branches cover every combination of
		// non-null managers, and with none the result is false. An exception is shown in the
		// dialog and yields false.
		boolean blnResult = false;
		try {
			if (mFTPDownloads != null && mLANDownloads != null && mHTTPDownload != null) {
				blnResult = mFTPDownloads.isTransferring() || mLANDownloads.isDownloading() || mHTTPDownload.isDownloading();
			} else if (mFTPDownloads != null && mLANDownloads != null) {
				blnResult = mFTPDownloads.isTransferring() || mLANDownloads.isDownloading();
			} else if (mFTPDownloads != null && mHTTPDownload != null) {
				blnResult = mFTPDownloads.isTransferring() || mHTTPDownload.isDownloading();
			} else if (mLANDownloads != null && mHTTPDownload != null) {
				blnResult = mLANDownloads.isDownloading() || mHTTPDownload.isDownloading();
			} else if (mLANDownloads != null) {
				blnResult = mLANDownloads.isDownloading();
			} else if (mFTPDownloads != null) {
				blnResult = mFTPDownloads.isTransferring();
			} else if (mHTTPDownload != null) {
				blnResult = mHTTPDownload.isDownloading();
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "RemoteNetwork - isTransferring");
		}
		return blnResult;
    }
	
	/**
	 * True while FTP or LAN is busy; HTTP is not counted.
	 */
	public boolean isDownloadingOtherThanHTTP() {
		boolean blnResult = false;
		try {
			if (isFTPTransferring() || isLANDownloading()) {
				blnResult = true;
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "RemoteNetwork - isDownloadingOtherThanHTTP");
		}
		return blnResult;
    }
	
	public boolean isLANDownloading() {
		boolean blnResult = false;
		try {
			if (mLANDownloads != null) {
				blnResult = mLANDownloads.isDownloading();
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "RemoteNetwork - isDownloading");
		}
		return blnResult;
    }
	
	public boolean isFTPTransferring() {
		boolean blnResult = false;
		try {
			if (mFTPDownloads != null) {
				blnResult = mFTPDownloads.isTransferring();
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "RemoteNetwork - isFTPTransferring");
		}
		return blnResult;
    }
	
	public boolean isFTPTransferringWithCurrentClient() {
		boolean blnResult = false;
		try {
			synchronized (mLock) {
				if (mCurrentFTPClient != null && mFTPDownloads != null) {
					// Asks the FTP manager whether a queued or running transfer is bound to the
					// current client's ID.
					blnResult = mFTPDownloads.isTransferringWithCurrentHost(mCurrentFTPClient.getClientID());
				}
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "RemoteNetwork - isFTPTransferringWithCurrentClient");
		}
		return blnResult;
    }
	
	public boolean isFTPTargetAddressDifferentFromCurrentServer(String pRootAddress, int pPortNumber) {
		// True when there is no client, when the target root does not start with the current host,
		// when the port differs, or on error. For example, current "hostA" on 21 and target
		// "hostA/music" on 21 gives false.
		boolean blnResult = false;
		try {
			synchronized (mLock) {
				if (mCurrentFTPClient != null) {
          if (!pRootAddress.startsWith(mCurrentFTPHost) || pPortNumber != mCurrentPortNumber) {
            blnResult = true;
          }
        } else {
          blnResult = true;
        }
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "RemoteNetwork - isFTPTargetAddressDifferentFromCurrentServer");
      blnResult = true;
		}
		return blnResult;
    }
	
	public boolean isHTTPDownloading() {
		boolean blnResult = false;
		try {
			if (mHTTPDownload != null) {
				blnResult = mHTTPDownload.isDownloading();
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "RemoteNetwork - isDownloading");
		}
		return blnResult;
    }
	
	/**
	 * A match needs exact, case-sensitive equality of domain, username and password; the search
	 * stops at the first one.
	 */
	public boolean hasLogin(List<NtlmPasswordAuthentication> pLogins, String pDomain, String pUserName, String pPassword) {
		boolean blnResult = false;
		for (int i = 0; i < pLogins.size(); i++) {
			if (pLogins.get(i).getDomain().equals(pDomain) && pLogins.get(i).getUsername().equals(pUserName) && pLogins.get(i).getPassword().equals(pPassword)) {
				blnResult = true;
				break;
			}
		}
		return blnResult;
	}
	
	
	/**
	 * The three senders differ only in source login and type. Each field goes through
	 * encryptAsBytes, setPackage limits delivery to this app, and failures are swallowed.
	 */
	private void sendLANLoginDetails() {
		try {
			if (mAppContext != null && mLANLoginDetails != null) {
				Intent loginIntent = new Intent();
				loginIntent.setAction("NAP_RECEIVE_NEW_DETAILS");
				loginIntent.putExtra("RECEIVE_DOMAIN", RemoteNetworkUtils.encryptAsBytes(mLANLoginDetails.getDomain()));
				loginIntent.putExtra("RECEIVE_USERNAME", RemoteNetworkUtils.encryptAsBytes(mLANLoginDetails.getUsername()));
				loginIntent.putExtra("RECEIVE_PASSWORD", RemoteNetworkUtils.encryptAsBytes(mLANLoginDetails.getPassword()));
				loginIntent.putExtra("RECEIVE_LOGIN_TYPE", LOGIN_TYPE_LAN);
				loginIntent.setPackage(mAppContext.getPackageName());
				mAppContext.sendBroadcast(loginIntent);
			}
		} catch (Exception ex) { }
	}
	
	private void sendFTPLoginDetails() {
		try {
			if (mAppContext != null && mFTPLoginDetails != null) {
				Intent loginIntent = new Intent();
				loginIntent.setAction("NAP_RECEIVE_NEW_DETAILS");
				loginIntent.putExtra("RECEIVE_DOMAIN", RemoteNetworkUtils.encryptAsBytes(mFTPLoginDetails.getDomain()));
				loginIntent.putExtra("RECEIVE_USERNAME", RemoteNetworkUtils.encryptAsBytes(mFTPLoginDetails.getUsername()));
				loginIntent.putExtra("RECEIVE_PASSWORD", RemoteNetworkUtils.encryptAsBytes(mFTPLoginDetails.getPassword()));
				loginIntent.putExtra("RECEIVE_LOGIN_TYPE", LOGIN_TYPE_FTP);
				loginIntent.setPackage(mAppContext.getPackageName());
				mAppContext.sendBroadcast(loginIntent);
			}
		} catch (Exception ex) { }
	}
	
	private void sendHTTPLoginDetails() {
		try {
			if (mAppContext != null && mHTTPLoginDetails != null) {
				Intent loginIntent = new Intent();
				loginIntent.setAction("NAP_RECEIVE_NEW_DETAILS");
				loginIntent.putExtra("RECEIVE_DOMAIN", RemoteNetworkUtils.encryptAsBytes(mHTTPLoginDetails.getDomain()));
				loginIntent.putExtra("RECEIVE_USERNAME", RemoteNetworkUtils.encryptAsBytes(mHTTPLoginDetails.getUsername()));
				loginIntent.putExtra("RECEIVE_PASSWORD", RemoteNetworkUtils.encryptAsBytes(mHTTPLoginDetails.getPassword()));
				loginIntent.putExtra("RECEIVE_LOGIN_TYPE", LOGIN_TYPE_HTTP);
				loginIntent.setPackage(mAppContext.getPackageName());
				mAppContext.sendBroadcast(loginIntent);
			}
		} catch (Exception ex) { }
	}
	
	
	/**
	 * Turns each stored login into a label for display. An unreadable entry gives "[Blank Login]"
	 * and a blank username gives "[Empty Username]". Any exception, such as a null array, returns
	 * a single empty string instead.
	 */
	public static String[] getPlaylistLogins(String[] pLoginHex) {
		String[] arrDecoded = new String[]{""};
		try {
			arrDecoded = new String[pLoginHex.length];
			for (int i = 0; i < pLoginHex.length; i++) {
				NtlmPasswordAuthentication login = RemoteNetworkUtils.readLoginDetails(pLoginHex[i]);
				if (login != null) {
					if (!login.getUsername().trim().equalsIgnoreCase("")) {
						arrDecoded[i] = login.getUsername();
					} else {
						arrDecoded[i] = "[Empty Username]";
					}
				} else {
					arrDecoded[i] = "[Blank Login]";
				}
			}
		} catch (Exception ex) {
			arrDecoded = new String[]{""};
		}
		return arrDecoded;
	}
	
	
	/**
	 * The LAN retrieve helper holds the filter value; LAN downloads and FTP retrieve are brought
	 * in line with it, and a missing one is created. If the LAN helper itself is missing, a new
	 * started one is created and its default returned without syncing the others.
	 */
	public boolean getFilter() {
		boolean blnResult = false;
		try {
			if (mLANRetrieve != null) {
				blnResult = mLANRetrieve.getFilter();
				if (mLANDownloads != null) {
					if (blnResult != mLANDownloads.getFilter()) {
						mLANDownloads.setFilter(blnResult);
					}
				} else {
					mLANDownloads = new LANDownloadNetwork();
					mLANDownloads.reload(mAppContext);
					mLANDownloads.setFilter(blnResult);
				}
				if (mFTPRetrieve != null) {
					if (blnResult != mFTPRetrieve.getFilter()) {
						mFTPRetrieve.setFilter(blnResult);
					}
				} else {
					mFTPRetrieve = new FTPRetrieveNetwork();
					mFTPRetrieve.reload();
					mFTPRetrieve.setFilter(blnResult);
					mFTPRetrieve.start();
				}
			} else {
				mLANRetrieve = new LANRetrieveNetwork();
				mLANRetrieve.reload();
				mLANRetrieve.start();
				blnResult = mLANRetrieve.getFilter();
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "RemoteNetwork - getFilter");
			blnResult = false;
		}
		
		return blnResult;
	}
	
	/**
	 * Applies the filter to LAN retrieve, LAN downloads and FTP retrieve, creating any that are
	 * missing; retrieve helpers are started at once, while LAN downloads wait for the download
	 * loop. HTTP and FTP downloads are not changed.
	 */
	public void setFilter(boolean pFilter) {
		try {
			if (mLANRetrieve != null) {
				mLANRetrieve.setFilter(pFilter);
			} else {
				mLANRetrieve = new LANRetrieveNetwork();
				mLANRetrieve.reload();
				mLANRetrieve.setFilter(pFilter);
				mLANRetrieve.start();
			}
			if (mLANDownloads != null) {
				mLANDownloads.setFilter(pFilter);
			} else {
				mLANDownloads = new LANDownloadNetwork();
				mLANDownloads.reload(mAppContext);
				mLANDownloads.setFilter(pFilter);
			}
			if (mFTPRetrieve != null) {
				mFTPRetrieve.setFilter(pFilter);
			} else {
				mFTPRetrieve = new FTPRetrieveNetwork();
				mFTPRetrieve.reload();
				mFTPRetrieve.setFilter(pFilter);
				mFTPRetrieve.start();
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "RemoteNetwork - setFilter");
		}
	}
	
	
	/**
	 * Used from worker threads, which cannot show a toast themselves; the GUI handler shows it,
	 * and the text is logged even when no handler is attached.
	 */
	private void showToast(String pMessage) {
		mLock.lock();
		try {
			if (mGUIHandler != null) {
				Message newMessage = mGUIHandler.obtainMessage();
				newMessage.obj = pMessage;
				newMessage.what = 36866; // toast message
				mGUIHandler.sendMessage(newMessage);
			}
			Log.i("NAP", pMessage);
		} finally {
			mLock.unlock();
		}
	}
	
	
	/**
	 * Unlike LAN and FTP, HTTP logins are not added to any past-login list.
	 */
	public void httpSetLoginDetails(NtlmPasswordAuthentication pLogin) {
		mLock.lock();
		try {
			mHTTPLoginDetails = pLogin;
			sendHTTPLoginDetails();
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "RemoteNetwork - setHTTPLoginDetails");
		} finally {
			mLock.unlock();
		}
	}
	
	public void httpSetLoginDetails(String pUserName, String pPassword) {
		mLock.lock();
		try {
			// HTTP logins are stored with an empty domain.
			mHTTPLoginDetails = new NtlmPasswordAuthentication("", pUserName, pPassword);
			sendHTTPLoginDetails();
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "RemoteNetwork - setHTTPLoginDetails");
		} finally {
			mLock.unlock();
		}
	}
	
	public void httpSetLoginDetailsUsingPastLogin(NtlmPasswordAuthentication pPastLogin) {
		mLock.lock();
		try {
			if (pPastLogin != null) {
				mHTTPLoginDetails = pPastLogin;
				sendHTTPLoginDetails();
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "RemoteNetwork - setHTTPLoginDetailsUsingPastLogin");
		} finally {
			mLock.unlock();
		}
	}
	
	/**
	 * Queues nothing: both overloads only broadcast the action below, whatever arguments they get.
	 */
	public void httpStartDownload(String pSavePath, String pDownloadFilePath, boolean pFilter) {
		try {
			if (mAppContext != null) {
				Intent errorIntent = new Intent();
				errorIntent.setAction("INTENT_FILTER_RECEIVE_PRO_REQUIRED_HTTP");
				mAppContext.sendBroadcast(errorIntent);
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "RemoteNetwork - startHTTPDownload");
		}
	}
	
	public void httpStartDownload(List<String> pSavePath, List<String> pDownloadFilePath, boolean pFilter) {
		try {
			if (mAppContext != null) {
				Intent errorIntent = new Intent();
				errorIntent.setAction("INTENT_FILTER_RECEIVE_PRO_REQUIRED_HTTP");
				mAppContext.sendBroadcast(errorIntent);
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "RemoteNetwork - startHTTPDownload");
		}
	}
	
	
	/**
	 * False only before the first reload, which sets the LAN login to anonymous.
	 */
	public static boolean lanHasLoginDetails() {
		boolean blnResult = false;
		mLock.lock();
    	try {
    		if (mLANLoginDetails != null) {
    			blnResult = true;
    		}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex, "RemoteNetwork - hasLoginDetails");
    	} finally {
    		mLock.unlock();
    	}
		return blnResult;
	}
	
	/**
	 * Falls back to anonymous when no login is set; null is returned only when an exception
	 * occurs.
	 */
	public static NtlmPasswordAuthentication lanGetLoginDetails() {
		NtlmPasswordAuthentication newAuth = null;
		mLock.lock();
    	try {
    		if (mLANLoginDetails != null) { newAuth = mLANLoginDetails; } else { newAuth = NtlmPasswordAuthentication.ANONYMOUS; }
    		return newAuth;
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex, "RemoteNetwork - getLoginDetails");
    	} finally {
    		mLock.unlock();
    	}
		return null;
	}
	
	/**
	 * A null login is ignored; otherwise its fields are copied into a new object through the
	 * three-string overload.
	 */
	public void lanSetLoginDetails(NtlmPasswordAuthentication pLogin) {
		if (pLogin != null) { 
			lanSetLoginDetails(pLogin.getDomain(), pLogin.getUsername(), pLogin.getPassword()); 
		}
	}
	
	/**
	 * A new object is created on each call. It is added to the session list only when no stored
	 * login matches all three fields, then broadcast.
	 */
	public void lanSetLoginDetails(String pDomain, String pUserName, String pPassword) {
		mLock.lock();
		try {
			mLANLoginDetails = new NtlmPasswordAuthentication(pDomain, pUserName, pPassword);
			if (!hasLogin(mLANPastLogins, pDomain, pUserName, pPassword)) { mLANPastLogins.add(mLANLoginDetails); }
			sendLANLoginDetails();
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "RemoteNetwork - setLoginDetails");
		} finally {
			mLock.unlock();
		}
	}
	
	/**
	 * Switches to a login already in the picker without adding it to the session list again.
	 */
	public void lanSetLoginDetailsUsingPastLogin(NtlmPasswordAuthentication pPastLogin) {
		mLock.lock();
		try {
			if (pPastLogin != null) {
				mLANLoginDetails = pPastLogin;
				sendLANLoginDetails();
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "RemoteNetwork - setLoginDetailsUsingPastLogin");
		} finally {
			mLock.unlock();
		}
	}
	
	/**
	 * Order decides what the picker shows: anonymous, then guest with empty domain and password,
	 * then saved server profiles, then this session's logins. A duplicate of an earlier entry is
	 * skipped, so a profile ("", "guest", "") is dropped.
	 */
	public List<NtlmPasswordAuthentication> lanGetPastLoginList() {
		mLock.lock();
		try {
			List<NtlmPasswordAuthentication> lstLogins = new LinkedList<NtlmPasswordAuthentication>();
			lstLogins.add(NtlmPasswordAuthentication.ANONYMOUS);
			lstLogins.add(new NtlmPasswordAuthentication("", "guest", ""));
			List<NtlmPasswordAuthentication> lstTemp = ServerProfileManager.getLANUserNamesAndPasswords();
			int i = 0;
			for (i = 0; i < lstTemp.size(); i++) {
				if (!hasLogin(lstLogins, lstTemp.get(i).getDomain(), lstTemp.get(i).getUsername(), lstTemp.get(i).getPassword())) {
					lstLogins.add(lstTemp.get(i));
				}
			}
			for (i = 0; i < mLANPastLogins.size(); i++) {
				if (!hasLogin(lstLogins, mLANPastLogins.get(i).getDomain(), mLANPastLogins.get(i).getUsername(), mLANPastLogins.get(i).getPassword())) {
					lstLogins.add(mLANPastLogins.get(i));
				}
			}
			return lstLogins;
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "RemoteNetwork - getPastLoginList");
		} finally {
			mLock.unlock();
		}
		return new LinkedList<NtlmPasswordAuthentication>();
	}
	
	/**
	 * Joins domain, username and password with "[;]", encrypts the result and wraps it as "[?…?]";
	 * returns empty without a login or on error.
	 */
	public static String lanGetCurrentLoginDetailsForPlaylist() {
		String strResult = "";
		try {
    		if (mLANLoginDetails != null) {
    			String strLogin = mLANLoginDetails.getDomain() + "[;]" + mLANLoginDetails.getUsername() + "[;]" + mLANLoginDetails.getPassword();
    			strLogin = RemoteNetworkUtils.encrypt(strLogin);
    			strLogin = "[?" + strLogin + "?]";
    			strResult = strLogin;
    		} else { strResult = ""; }
    	} catch (Exception ex) { }
		return strResult;
	}
	
	public static String lanAddCurrentLoginDetailsForPlaylist(String pNetworkPath) {
		String strResult = pNetworkPath;
		try {
    		if (pNetworkPath.startsWith(LAN_DELIMITER) && mLANLoginDetails != null) {
    			String strLogin = mLANLoginDetails.getDomain() + "[;]" + mLANLoginDetails.getUsername() + "[;]" + mLANLoginDetails.getPassword();
    			strLogin = RemoteNetworkUtils.encrypt(strLogin);
    			strResult = pNetworkPath + "[?" + strLogin + "?]";
    		}
    	} catch (Exception ex) { }
		return strResult;
	}
	
	
	/**
	 * The manager and download thread are prepared even if the network check then fails. A path
	 * equal to ".." (ignoring case) is skipped. Otherwise the path is prefixed, converted and
	 * queued with the preferred transfer mode, and a sleeping loop is woken.
	 */
	public void lanStartDownload(String pSavePath, String pDownloadFilePath, boolean pFilter) {
		try {
			if (mLANDownloads == null) {
				mLANDownloads = new LANDownloadNetwork(mGUIHandler);
				mLANDownloads.reload(mAppContext);
				mLANDownloads.setFilter(pFilter);
			}
			if (mSingleDownloadThread == null || !mSingleDownloadThread.isAlive()) {
				mSingleDownloadThread = new RemoteDownloadThread();
				mSingleDownloadThread.start();
			}
			if (!DeviceInfo.isNetworkAvailable(mAppContext, "LAN Download")) {
				NAPActivity.showErrorDialog("No Network Connection Available.", "LAN Download");
			} else {
				if (!pDownloadFilePath.equalsIgnoreCase("..")) {
					pDownloadFilePath = RemoteNetworkUtils.lanConvertAddress(RemoteNetworkUtils.lanAppendAddress(pDownloadFilePath));
					mLANDownloads.addDownload(pSavePath, pDownloadFilePath, NAPPreferences.getTransferMode(mAppContext));
					if (mSingleDownloadThread.getWillSleep()) {
						mSingleDownloadThread.interrupt();
					}
				}
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "RemoteNetwork - startLANDownload");
		}
	}
	
	public void lanStartDownload(List<String> pSavePath, List<String> pDownloadFilePath, boolean pFilter) {
		try {
			if (mLANDownloads == null) {
				mLANDownloads = new LANDownloadNetwork(mGUIHandler);
				mLANDownloads.reload(mAppContext);
				mLANDownloads.setFilter(pFilter);
			}
			if (mSingleDownloadThread == null || !mSingleDownloadThread.isAlive()) {
				mSingleDownloadThread = new RemoteDownloadThread();
				mSingleDownloadThread.start();
			}
			if (!DeviceInfo.isNetworkAvailable(mAppContext, "LAN Download")) {
				NAPActivity.showErrorDialog("No Network Connection Available.", "LAN Download");
			} else {
				// The two lists are parallel and must be the same size; a mismatch queues nothing.
				if (pSavePath.size() == pDownloadFilePath.size()) {
					for (int i = 0; i < pDownloadFilePath.size(); i++) {
						String strDownloadPath = pDownloadFilePath.get(i);
						if (!strDownloadPath.equalsIgnoreCase("..")) {
							strDownloadPath = RemoteNetworkUtils.lanConvertAddress(RemoteNetworkUtils.lanAppendAddress(strDownloadPath));
							pDownloadFilePath.set(i, strDownloadPath);
						} else {
							// ".." entries are removed from both lists in place, and i is stepped
							// back so the entry shifted into slot i is checked. For example,
							// ["a","..","b"] becomes ["a","b"]. The caller's lists are changed.
							if (i < pSavePath.size()) {
								pDownloadFilePath.remove(i);
								pSavePath.remove(i);
								i--;
							}
						}
					}
					mLANDownloads.addDownload(pSavePath, pDownloadFilePath, NAPPreferences.getTransferMode(mAppContext));
					if (mSingleDownloadThread.getWillSleep()) {
						mSingleDownloadThread.interrupt();
					}
				} else {
					NAPActivity.showErrorDialog("Number of Save Paths do not match the number of Download Paths.", "LAN Download");
				}
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "RemoteNetwork - startLANDownload");
		}
	}
	
	public void lanStartRemoteFiles(String pAddress, boolean pFilter) {
		try {
			// A dead helper cannot be restarted, so a new one is made that keeps the old handler,
			// or uses the GUI handler if there was none.
			if (mLANRetrieve == null || !mLANRetrieve.isAlive()) {
				mLANRetrieve = new LANRetrieveNetwork(mLANRetrieve != null ? mLANRetrieve.getHandler() : mGUIHandler);
				mLANRetrieve.setFilter(pFilter);
				mLANRetrieve.start();
			}
			String strConvertedAddress = RemoteNetworkUtils.lanConvertAddress(RemoteNetworkUtils.lanAppendAddress(pAddress));
			mLANRetrieve.addAddress(strConvertedAddress);
			if (mLANRetrieve.getWillSleep()) {
				mLANRetrieve.interrupt();
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "RemoteNetwork - startLANRemoteFiles");
		}
	}
	
	
	/**
	 * Builds "[*", a passive flag of 1 or 0, "[:]", the port, "[:]", the encrypted login block or
	 * "[??]", then "*]". For example, passive on port 21 with no login gives "[*1[:]21[:][??]*]".
	 */
	public static String ftpAddCurrentDetailsForPlaylist(boolean pPassive, int pPortNumber) {
		String strResult = "";
		try {
			String strFTPDetails = "[*";
			if (pPassive) { strFTPDetails += "1"; } else { strFTPDetails += "0"; }
			strFTPDetails += "[:]";
			strFTPDetails += pPortNumber;
			strFTPDetails += "[:]";
			if (mFTPLoginDetails != null) {
				String strFTPLogin = "[?" + RemoteNetworkUtils.encrypt(mFTPLoginDetails.getDomain() + "[;]" + mFTPLoginDetails.getUsername() + "[;]" + mFTPLoginDetails.getPassword()) + "?]";
				strFTPDetails += strFTPLogin;
			} else {
				strFTPDetails += "[??]";
			}
			strFTPDetails += "*]";
			strResult = strFTPDetails;
		} catch (Exception ex) { }
		return strResult;
	}
	
	public static String ftpAddCurrentLoginDetailsForPlaylist() {
		String strResult = "";
		try {
    		if (mFTPLoginDetails != null) {
    			String strLogin = mFTPLoginDetails.getDomain() + "[;]" + mFTPLoginDetails.getUsername() + "[;]" + mFTPLoginDetails.getPassword();
    			strLogin = RemoteNetworkUtils.encrypt(strLogin);
    			strLogin = "[?" + strLogin + "?]";
    			strResult = strLogin;
    		} else { strResult = ""; }
    	} catch (Exception ex) { }
		return strResult;
	}
	
	
	/**
	 * Worker started by ftpStartConnect, which sets these fields before start. The whole job runs
	 * under mLockSync, and results reach the interface only through GUI handler messages. mPassive
	 * is read from preferences when the thread object is created.
	 */
	public class FTPConnectThread extends Thread {
		private String mRootAddress = "";
		private String mDirectory = "";
		private int mPortNumber = 21;
		private FTPClientWithID mFTPClient = null;
		private boolean mFilter = false;
		private NtlmPasswordAuthentication mLogin = null;
		private boolean mPassive = NAPPreferences.getFTPPassive(mAppContext);
		
		@Override
		public void run() {
			try {
				synchronized (mLockSync) {
					if (DeviceInfo.isInternetAvailable(mAppContext, "FTP Connect")) {
						mFTPBusy = true;
						// An existing connected client is tested with NOOP; an FTPException marks
						// it dead. It is replaced when dead, when the host or port no longer
						// matches, or when the login check against mLogin fails.
						if (mFTPClient != null && mFTPClient.isConnected()) {
							boolean blnStillConnected = true;
							try {
								mFTPClient.noop();
							} catch (FTPException ex) {
								blnStillConnected = false;
								showToast("FTP Connection Timed out.");
							}
							if (!blnStillConnected || !mRootAddress.startsWith(mFTPClient.getHost()) || mPortNumber != mFTPClient.getPort() || (mLogin != null && (mFTPClient.getUsername() != mLogin.getUsername() || mFTPClient.getPassword() != mLogin.getPassword()))) {
								showToast("Disconnecting from FTP...");
								// The old client is first registered as disconnected with the FTP
								// manager. It is actually closed only if no queued or running
								// download will use it; otherwise it stays open for those
								// downloads while a new client is made.
								if (mFTPDownloads != null) {
									mFTPDownloads.addDisconnectedFTPClient(mFTPClient.getClientID());
								}
								if (mFTPDownloads == null || (mFTPDownloads != null && !mFTPDownloads.isOrWillUseClientForTransfer(mFTPClient.getClientID()))) {
									showToast("Disconnecting from FTP.");
									mFTPClient.abortCurrentDataTransfer(false);
									mFTPClient.disconnect(false);
									showToast("Disconnected from FTP.");
									sendDisconnectMessage();
								} else {
									showToast("Previous FTP Connection will remain active while downloading.");
								}
								mFTPClient = new FTPClientWithID();
								showToast("Connecting to FTP...");
								// An auto-NOOP timeout of 0 turns ftp4j's keep-alive off.
								if (NAPPreferences.getFTPKeepAlive(mAppContext)) {
									mFTPClient.setAutoNoopTimeout(FTP_KEEP_ALIVE);
								} else {
									mFTPClient.setAutoNoopTimeout(0);
								}
								mFTPClient.setPassive(mPassive);
								mFTPClient.setType(NAPPreferences.getFTPTransferType(mAppContext));
								mFTPClient.connect(mRootAddress, mPortNumber);
								showToast("Logging into FTP Address...");
								if (mLogin != null) {
									mFTPClient.login(mLogin.getUsername(), mLogin.getPassword());
								} else {
									// Without a login the client signs in anonymously.
									mFTPClient.login("anonymous", "noreply@loginemail.com");
								}
								showToast("Logged into FTP Address.");
							}
						} else {
							mFTPClient = new FTPClientWithID();
							showToast("Connecting to FTP...");
							if (NAPPreferences.getFTPKeepAlive(mAppContext)) {
								mFTPClient.setAutoNoopTimeout(FTP_KEEP_ALIVE);
							} else {
								mFTPClient.setAutoNoopTimeout(0);
							}
							mFTPClient.setPassive(mPassive);
							mFTPClient.setType(NAPPreferences.getFTPTransferType(mAppContext));
							mFTPClient.connect(mRootAddress, mPortNumber);
							showToast("Logging into FTP Address...");
							if (mLogin != null) {
								mFTPClient.login(mLogin.getUsername(), mLogin.getPassword());
							} else {
								mFTPClient.login("anonymous", "noreply@loginemail.com");
							}
							showToast("Logged into FTP Address.");
						}
						
						// A blank directory means the server root.
						if (mDirectory.trim() == "" || mDirectory.trim().equalsIgnoreCase("")) {
							mDirectory = "/";
						}
						mFTPClient.changeDirectory(mDirectory);
						// The client is published as current only after the directory change
						// succeeds, so a failure above leaves the previous current client in
						// place.
						mCurrentFTPClient = mFTPClient;
						mCurrentFTPHost = mFTPClient.getHost();
						mCurrentPortNumber = mFTPClient.getPort();
						try {
							// Set after login so the directory listing and transfers use the
							// 12-second read timeout.
							mFTPClient.getConnector().setReadTimeout(FTP_TRANSFER_TIMEOUT_EXTENDED);
						} catch (Exception ex) {
							Log.e("NAP", ex.getMessage() + " Source: Set FTP Timeout Failed");
						}
						if (mFTPRetrieve == null || !mFTPRetrieve.isAlive()) {
							mFTPRetrieve = new FTPRetrieveNetwork(mFTPRetrieve != null ? mFTPRetrieve.getHandler() : mGUIHandler);
							mFTPRetrieve.setFilter(mFilter);
							mFTPRetrieve.start();
						}
						// Cleared before queuing the listing; from here ftpIsBusy depends on the
						// retrieve helper's own busy state.
						mFTPBusy = false;
						mFTPRetrieve.addAddress(mFTPClient, mRootAddress, mDirectory);
						if (mFTPRetrieve.getWillSleep()) {
							mFTPRetrieve.interrupt();
						}
					} else {
						mLock.lock();
				    	try {
							if (mGUIHandler != null) {
								Message newMessage = mGUIHandler.obtainMessage();
								newMessage.obj = "No Internet Connection is Available. Mobile Data Use may be Disabled.";
								newMessage.what = 35217;
								mGUIHandler.sendMessage(newMessage);
							}
				    	} finally {
				    		mLock.unlock();
				    	}
					}
				}
			} catch (SocketException ex) {
				// Network-level failure: the busy indicator is hidden, then the error text and
				// message 36871 are sent.
				hideNetworkBusy();
				mLock.lock();
		    	try {
					if (mGUIHandler != null) { 
						Message newMessage = mGUIHandler.obtainMessage();
						newMessage.obj = ex.getMessage();
						newMessage.what = 35217;
						mGUIHandler.sendMessage(newMessage);
		    			Message disconMessage = mGUIHandler.obtainMessage();
		    			disconMessage.what = 36871;
		    			mGUIHandler.sendMessage(disconMessage);
					}
		    	} finally {
		    		mLock.unlock();
		    	}
			} catch (FTPException ex) {
				mLock.lock();
		    	try {
					if (mGUIHandler != null) {
						Message newMessage = mGUIHandler.obtainMessage();
						// Reply text about logging in asks the interface for a login; the others
						// map to error texts. For example, a 550 reply from changeDirectory gives
						// the access message.
						if (ex.getMessage().equalsIgnoreCase("Login authentication failed") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("login") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("log in") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("no entry found")) {
							newMessage.obj = true;
							newMessage.what = 35219; // login required
							mGUIHandler.sendMessage(newMessage);
						} else if (ex.getMessage().equalsIgnoreCase("Socket is not connected")) {
							newMessage.obj = "Timed out trying to connect to FTP Server.";
							newMessage.what = 35217;
							mGUIHandler.sendMessage(newMessage);
						} else if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("timeout") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("broken pipe") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("ftpconnection closed")) {
							// The current fields are cleared both inside the try and after it, so
							// they are reset even if disconnect throws.
							try {
								if (mFTPClient != null) {
									mFTPClient.disconnect(false);
									sendDisconnectMessage();
								}
								mFTPClient = null;
								mCurrentFTPClient = null;
								mCurrentFTPHost = "";
								mCurrentPortNumber = 21;
							} catch (Exception ex1) { }
							mCurrentFTPClient = null;
							mCurrentFTPHost = "";
							mCurrentPortNumber = 21;
							if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("ftpconnection closed")) {
								newMessage.obj = "The FTP Connection has been terminated by the server.";
							} else {
								newMessage.obj = "The FTP Connection has timed out.";
							}
							newMessage.what = 35217;
							mGUIHandler.sendMessage(newMessage);
						} else if (ex.getCode() == 550 || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("failed to change directory")) {
							newMessage.obj = "Unable to access specified directory or file. It may not exist or you may not have permission to access it.";
							newMessage.what = 35217;
							mGUIHandler.sendMessage(newMessage);
						} else {
							newMessage.obj = ex.getMessage();
							newMessage.what = 35217;
							mGUIHandler.sendMessage(newMessage);
						}
					}
		    	} finally {
		    		mLock.unlock();
		    	}
				hideNetworkBusy();
			} catch (Exception ex) {
				mLock.lock();
		    	try {
					if (mGUIHandler != null) {
						Message newMessage = mGUIHandler.obtainMessage();
						// Same sorting as the FTP case, with null checks because a plain exception
						// may carry no message; then the class name is shown instead.
						if (ex.getMessage() != null && ex.getMessage().equalsIgnoreCase("Socket is not connected")) {
							newMessage.obj = "Timed out trying to connect to FTP Server.";
							newMessage.what = 35217;
							mGUIHandler.sendMessage(newMessage);
						} else if ((ex.getMessage() != null && ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("timeout")) || (ex.getMessage() != null && ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("broken pipe")) || (ex.getMessage() != null && ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("ftpconnection closed"))) {
							try {
								if (mFTPClient != null) {
									mFTPClient.disconnect(false);
									sendDisconnectMessage();
								}
								mFTPClient = null;
								mCurrentFTPClient = null;
								mCurrentFTPHost = "";
								mCurrentPortNumber = 21;
							} catch (Exception ex1) { }
							mCurrentFTPClient = null;
							mCurrentFTPHost = "";
							mCurrentPortNumber = 21;
							if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("ftpconnection closed")) {
								newMessage.obj = "The FTP Connection has been terminated by the server.";
							} else {
								newMessage.obj = "The FTP Connection has timed out.";
							}
							newMessage.what = 35217;
							mGUIHandler.sendMessage(newMessage);
						} else {
							if (ex.getMessage() != null) {
								newMessage.obj = ex.getMessage();
							} else {
								newMessage.obj = "Error: " + ex.getClass().getName();
							}
							newMessage.what = 35217;
							mGUIHandler.sendMessage(newMessage);
						}
					}
		    	} finally {
		    		mLock.unlock();
		    	}
				hideNetworkBusy();
			} finally {
				// The busy flag is cleared on every exit path.
				mFTPBusy = false;
			}
		}
		
		/**
		 * Tells the interface the previous client was closed, after the actual disconnect.
		 */
		public void sendDisconnectMessage() {
			mLock.lock();
			try {
				if (mGUIHandler != null) { 
					Message newMessage = mGUIHandler.obtainMessage();
					newMessage.obj = null;
					newMessage.what = 36868; // FTP disconnected
					mGUIHandler.sendMessage(newMessage);
				}
			} finally {
				mLock.unlock();
			}
		}
		
		public void hideNetworkBusy() {
			mLock.lock();
			try {
				if (mGUIHandler != null) {
					Message newMessage = mGUIHandler.obtainMessage();
					// false hides the network busy indicator.
					newMessage.obj = false;
					newMessage.what = 35220; // network busy indicator
					mGUIHandler.sendMessage(newMessage);
				}
			} finally {
				mLock.unlock();
			}
		}
	}
	
	/**
	 * Worker started by ftpStartDisconnect with the current client. The client is registered as
	 * disconnected and closed with QUIT unless a download still needs it, and the current fields
	 * are cleared. On error the client is closed without QUIT. Every path ends by sending the
	 * FTP-disconnected message.
	 */
	public class FTPDisconnectThread extends Thread {
		private String mAddress = "";
		private FTPClientWithID mFTPClient = null;
		
		@Override
		public void run() {
			try {
				synchronized (mLockSync) {
					mFTPBusy = true;
					if (mFTPClient != null) {
						if (mFTPDownloads != null) {
							mFTPDownloads.addDisconnectedFTPClient(mFTPClient.getClientID());
						}
						if (mFTPDownloads == null || (mFTPDownloads != null && !mFTPDownloads.isOrWillUseClientForTransfer(mFTPClient.getClientID()))) {
							showToast("Disconnecting from FTP.");
							mFTPClient.abortCurrentDataTransfer(false);
							mFTPClient.disconnect(true);
							showToast("Disconnected from FTP.");
						} else {
							showToast("FTP Connection will remain active while downloading.");
						}
					} else if (mFTPClient != null) {
						if (mFTPDownloads != null) {
							mFTPDownloads.addDisconnectedFTPClient(mFTPClient.getClientID());
						}
						showToast("Disconnected from FTP.");
					}
					mCurrentFTPClient = null;
					mCurrentFTPHost = "";
					mCurrentPortNumber = 21;
					mFTPBusy = false;
				}
			} catch (SocketException ex) {
				mFTPBusy = false;
				synchronized (mLockSync) {
					mCurrentFTPClient = null;
					mCurrentFTPHost = "";
					mCurrentPortNumber = 21;
					try {
						if (mFTPClient != null) {
							mFTPClient.disconnect(false);
						}
					} catch (Exception ex1) { }
				}
				showToast("Disconnected from FTP.");
			} catch (FTPException ex) {
				mFTPBusy = false;
				synchronized (mLockSync) {
					mCurrentFTPClient = null;
					mCurrentFTPHost = "";
					mCurrentPortNumber = 21;
					try {
						if (mFTPClient != null) {
							mFTPClient.disconnect(false);
						}
					} catch (Exception ex1) { }
				}
				showToast("Disconnected from FTP.");
			} catch (Exception ex) {
				mFTPBusy = false;
				synchronized (mLockSync) {
					mCurrentFTPClient = null;
					mCurrentFTPHost = "";
					mCurrentPortNumber = 21;
					try {
						if (mFTPClient != null) {
							mFTPClient.disconnect(false);
						}
					} catch (Exception ex1) { }
				}
				mLock.lock();
		    	try {
					if (mGUIHandler != null) {
						Message newMessage = mGUIHandler.obtainMessage();
						newMessage.obj = ex.getMessage();
						newMessage.what = 35217;
						mGUIHandler.sendMessage(newMessage);
					}
		    	} finally {
		    		mLock.unlock();
		    	}
			} finally {
				mFTPBusy = false;
				mLock.lock();
				try {
					if (mGUIHandler != null) {
	    				Message newMessage = mGUIHandler.obtainMessage();
	    				newMessage.obj = null;
						newMessage.what = 36868;
						mGUIHandler.sendMessage(newMessage);
					}
				} finally {
					mLock.unlock();
				}
			}
		}
	}
	
	/**
	 * Splits a full FTP address into root, sub-directory and port, then hands those, the current
	 * client and FTP login to a new connect thread. Returns at once; the outcome reaches the
	 * interface as GUI messages.
	 */
	public void ftpStartConnect(String pRootAddress, boolean pFilter) {
		FTPConnectThread newConnect = new FTPConnectThread();
		newConnect.mFTPClient = mCurrentFTPClient;
		pRootAddress = RemoteNetworkUtils.ftpConvertAddress(pRootAddress);
		newConnect.mRootAddress = RemoteNetworkUtils.ftpGetRootAddress(pRootAddress);
		newConnect.mDirectory = RemoteNetworkUtils.ftpGetSubDirectory(pRootAddress);
		newConnect.mPortNumber = RemoteNetworkUtils.ftpGetPortNumber(pRootAddress);
		newConnect.mLogin = mFTPLoginDetails;
		newConnect.mFilter = pFilter;
		newConnect.start();
	}
	
	/**
	 * The caller supplies directory and port; passive mode comes from preferences.
	 */
	public void ftpStartConnect(String pRootAddress, String pDirectory, int pPortNumber, boolean pFilter) {
		FTPConnectThread newConnect = new FTPConnectThread();
		newConnect.mFTPClient = mCurrentFTPClient;
		newConnect.mRootAddress = RemoteNetworkUtils.ftpGetRootAddress(RemoteNetworkUtils.ftpConvertAddress(pRootAddress));
		newConnect.mDirectory = pDirectory;
		newConnect.mPortNumber = pPortNumber;
		newConnect.mLogin = mFTPLoginDetails;
		newConnect.mFilter = pFilter;
		newConnect.start();
	}
	
	/**
	 * As above, but the caller's passive setting replaces the preference.
	 */
	public void ftpStartConnect(String pRootAddress, String pDirectory, int pPortNumber, boolean pFilter, boolean pPassive) {
		FTPConnectThread newConnect = new FTPConnectThread();
		newConnect.mFTPClient = mCurrentFTPClient;
		newConnect.mRootAddress = RemoteNetworkUtils.ftpGetRootAddress(RemoteNetworkUtils.ftpConvertAddress(pRootAddress));
		newConnect.mDirectory = pDirectory;
		newConnect.mPortNumber = pPortNumber;
		newConnect.mLogin = mFTPLoginDetails;
		newConnect.mFilter = pFilter;
		newConnect.mPassive = pPassive;
		newConnect.start();
	}
	
	public boolean ftpHasClient() {
		synchronized (mLock) {
			boolean blnResult = false;
	    	if (mCurrentFTPClient != null) {
	    		blnResult = true;
	    	}
	    	return blnResult;
		}
	}
	
	public void ftpStartDisconnect(String pAddress) {
		// Both overloads hand the current client to a disconnect thread and return at once.
		FTPDisconnectThread newConnect = new FTPDisconnectThread();
		newConnect.mFTPClient = mCurrentFTPClient;
		newConnect.start();
	}
	
	public void ftpStartDisconnect() {
		FTPDisconnectThread newConnect = new FTPDisconnectThread();
		newConnect.mFTPClient = mCurrentFTPClient;
		newConnect.start();
	}
	
	/**
	 * False while the current client is tied to a transfer or FTP is busy, even if its socket is
	 * open. Taking mLockSync waits for any running connect or disconnect to finish.
	 */
	public boolean ftpIsConnected() {
		boolean blnResult = false;
		try {
			synchronized (mLockSync) {
				if (mCurrentFTPClient != null && !isFTPTransferringWithCurrentClient() && !ftpIsBusy()) {
					blnResult = mCurrentFTPClient.isConnected();
				}
			}
		} catch (Exception ex) {
			blnResult = false;
		}
		return blnResult;
	}
	
	/**
	 * Waits on mLockSync, so it returns the client left by any connect or disconnect that was
	 * running.
	 */
	public FTPClient ftpGetClient() {
		FTPClientWithID newClient = null;
		try {
			synchronized (mLockSync) {
				newClient = mCurrentFTPClient;
			}
		} catch (Exception ex) {
			newClient = null;
		}
		return newClient;
	}
	
	/**
	 * Prepares a client for a caller-driven connection. A connected client is dropped without
	 * QUIT, and if that throws a new client is used, so the return value may differ from pClient.
	 * Exceptions from connect, login or the directory change go to the caller. The current-client
	 * fields are not changed.
	 */
	public FTPClient ftpSetupAndConnectClient(FTPClient pClient, NtlmPasswordAuthentication pLogin, String pRootAddress, String pRemoteDirectory, int pPortNumber) throws FTPException, FTPIllegalReplyException, IOException {
		try {
			if (pClient.isConnected()) {
				pClient.disconnect(false);
			}
		} catch (Exception ex) {
			pClient = new FTPClientWithID();
		}
		if (NAPPreferences.getFTPKeepAlive(mAppContext)) {
			pClient.setAutoNoopTimeout(FTP_KEEP_ALIVE);
		} else {
			pClient.setAutoNoopTimeout(0);
		}
		pClient.setPassive(NAPPreferences.getFTPPassive(mAppContext));
		pClient.setType(NAPPreferences.getFTPTransferType(mAppContext));
		showToast("Connecting to FTP...");
		pClient.connect(pRootAddress, pPortNumber);
		showToast("Logging into FTP Address...");
		if (pLogin != null) {
			pClient.login(pLogin.getUsername(), pLogin.getPassword());
		} else {
			pClient.login("anonymous", "noreply@loginemail.com");
		}
		showToast("Logged into FTP Address.");
		pClient.changeDirectory(pRemoteDirectory);
		return pClient;
	}
	
	public static NtlmPasswordAuthentication ftpGetLoginDetails() {
		NtlmPasswordAuthentication newAuth = null;
		mLock.lock();
    	try {
    		// Falls back to the anonymous login that the connect code uses.
    		if (mFTPLoginDetails != null) { newAuth = mFTPLoginDetails; } else { newAuth = new NtlmPasswordAuthentication("", "anonymous", "noreply@loginemail.com"); }
    		return newAuth;
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex, "RemoteNetwork - getFTPLoginDetails");
    	} finally {
    		mLock.unlock();
    	}
		return null;
	}
	
	public void ftpSetLoginDetails(NtlmPasswordAuthentication pLogin) {
		if (pLogin != null) { 
			// The domain is dropped; FTP logins are stored with an empty domain.
			ftpSetLoginDetails(pLogin.getUsername(), pLogin.getPassword());
		}
	}
	
	public void ftpSetLoginDetails(String pUserName, String pPassword) {
		mLock.lock();
		try {
			mFTPLoginDetails = new NtlmPasswordAuthentication("", pUserName, pPassword);
			// FTP duplicates are matched on username and password only.
			if (!ftpHasLogin(mFTPPastLogins, pUserName, pPassword)) {
				mFTPPastLogins.add(mFTPLoginDetails);
			}
			sendFTPLoginDetails();
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "RemoteNetwork - setFTPLoginDetails");
		} finally {
			mLock.unlock();
		}
	}
	
	public void ftpSetLoginDetailsUsingPastLogin(NtlmPasswordAuthentication pPastLogin) {
		mLock.lock();
		try {
			if (pPastLogin != null) {
				mFTPLoginDetails = pPastLogin;
				sendFTPLoginDetails();
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "RemoteNetwork - setFTPLoginDetailsUsingPastLogin");
		} finally {
			mLock.unlock();
		}
	}
	
	public boolean ftpHasLogin(List<NtlmPasswordAuthentication> pLogins, String pUserName, String pPassword) {
		boolean blnResult = false;
		for (int i = 0; i < pLogins.size(); i++) {
			if (pLogins.get(i).getUsername().equals(pUserName) && pLogins.get(i).getPassword().equals(pPassword)) {
				blnResult = true;
				break;
			}
		}
		return blnResult;
	}
	
	/**
	 * Anonymous comes first, then saved FTP profiles, then this session's logins, skipping
	 * duplicates by username and password.
	 */
	public List<NtlmPasswordAuthentication> ftpGetPastLoginList() {
		mLock.lock();
		try {
			List<NtlmPasswordAuthentication> lstLogins = new LinkedList<NtlmPasswordAuthentication>();
			lstLogins.add(new NtlmPasswordAuthentication("", "anonymous", "noreply@loginemail.com"));
			List<NtlmPasswordAuthentication> lstTemp = ServerProfileManager.getFTPUserNamesAndPasswords();
			int i = 0;
			for (i = 0; i < lstTemp.size(); i++) {
				if (!ftpHasLogin(lstLogins, lstTemp.get(i).getUsername(), lstTemp.get(i).getPassword())) {
					lstLogins.add(lstTemp.get(i));
				}
			}
			for (i = 0; i < mFTPPastLogins.size(); i++) {
				if (!ftpHasLogin(lstLogins, mFTPPastLogins.get(i).getUsername(), mFTPPastLogins.get(i).getPassword())) {
					lstLogins.add(mFTPPastLogins.get(i));
				}
			}
			return lstLogins;
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "RemoteNetwork - getFTPPastLoginList");
		} finally {
			mLock.unlock();
		}
		return new LinkedList<NtlmPasswordAuthentication>();
	}
	
	public void ftpSetKeepAlive(boolean pMode) {
		try {
			synchronized (mLockSync) {
				// Changed only while the current client is not tied to a transfer; errors are
				// ignored.
				if (mCurrentFTPClient != null && !isFTPTransferringWithCurrentClient()) {
					if (pMode) {
						mCurrentFTPClient.setAutoNoopTimeout(FTP_KEEP_ALIVE);
					} else {
						mCurrentFTPClient.setAutoNoopTimeout(0);
					}
				}
			}
		} catch (Exception ex) {
			
		}
	}
	
	public void ftpSetTransferType(int pMode) {
		try {
			synchronized (mLockSync) {
				if (mCurrentFTPClient != null && !isFTPTransferringWithCurrentClient()) {
					// 0, 1 and 2 are ftp4j's TYPE_AUTO, TYPE_TEXTUAL and TYPE_BINARY values;
					// anything else is ignored.
					if (pMode == 0 || pMode == 1 || pMode == 2) {
						mCurrentFTPClient.setType(pMode);
					}
				}
			}
		} catch (Exception ex) {
			
		}
	}
	
	public boolean ftpIsBusy() {
		boolean blnResult = false;
		try {
			if (mFTPRetrieve != null) {
				// Busy when the retrieve helper is busy or a connect or disconnect is running; on
				// error only the flag counts.
				blnResult = mFTPRetrieve.isBusy() || mFTPBusy;
			} else {
				blnResult = mFTPBusy;
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "RemoteNetwork - isFTPBusy");
			blnResult = mFTPBusy;
		}
		return blnResult;
	}
	
	public void ftpSetBusy(boolean pBusy) {
		mFTPBusy = pBusy;
	}
	
	/**
	 * Queues against the current client and host as they are at call time, so a connection must
	 * already exist. Unlike LAN, this checks internet access. A ".." path is skipped, and a
	 * sleeping download loop is woken.
	 */
	public void ftpStartDownload(String pSavePath, String pDownloadFilePath, boolean pDirectory, boolean pFilter) {
		try {
			if (mFTPDownloads == null) {
				mFTPDownloads = new FTPDownloadNetwork(mGUIHandler);
				mFTPDownloads.reload(mAppContext);
			}
			if (mSingleDownloadThread == null || !mSingleDownloadThread.isAlive()) {
				mSingleDownloadThread = new RemoteDownloadThread();
				mSingleDownloadThread.start();
			}
			if (!DeviceInfo.isInternetAvailable(mAppContext, "FTP Download")) {
				NAPActivity.showErrorDialog("No Internet Connection Available. Mobile Data Use may be Disabled.", "FTP Download");
			} else {
				if (!pDownloadFilePath.equalsIgnoreCase("..")) {
					pDownloadFilePath = RemoteNetworkUtils.ftpConvertAddress(pDownloadFilePath);
					mFTPDownloads.addDownload(mCurrentFTPClient, pSavePath, pDownloadFilePath, pDirectory, pFilter, NAPPreferences.getTransferMode(mAppContext), mCurrentFTPHost);
					if (mSingleDownloadThread.getWillSleep()) {
						mSingleDownloadThread.interrupt();
					}
				}
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "RemoteNetwork - startFTPDownload");
		}
	}
	
	public void ftpStartDownload(List<String> pSavePath, List<String> pDownloadFilePath, List<Boolean> pIsDirectory, boolean pFilter) {
		try {
			if (mFTPDownloads == null) {
				mFTPDownloads = new FTPDownloadNetwork(mGUIHandler);
				mFTPDownloads.reload(mAppContext);
			}
			if (mSingleDownloadThread == null || !mSingleDownloadThread.isAlive()) {
				mSingleDownloadThread = new RemoteDownloadThread();
				mSingleDownloadThread.start();
			}
			if (!DeviceInfo.isInternetAvailable(mAppContext, "FTP Download")) {
				NAPActivity.showErrorDialog("No Internet Connection Available. Mobile Data Use may be Disabled.", "FTP Download");
			} else {
				// All three parallel lists must be the same size, and ".." removal below keeps
				// them aligned.
				if (pSavePath.size() == pDownloadFilePath.size() && pSavePath.size() == pIsDirectory.size()) {
					for (int i = 0; i < pDownloadFilePath.size(); i++) {
						String strDownloadPath = pDownloadFilePath.get(i);
						if (!strDownloadPath.equalsIgnoreCase("..")) {
							strDownloadPath = RemoteNetworkUtils.ftpConvertAddress(strDownloadPath);
							pDownloadFilePath.set(i, strDownloadPath);
						} else {
							if (i < pSavePath.size()) {
								pDownloadFilePath.remove(i);
								pSavePath.remove(i);
								pIsDirectory.remove(i);
								i--;
							}
						}
					}
					mFTPDownloads.addDownload(mCurrentFTPClient, pSavePath, pDownloadFilePath, pIsDirectory, pFilter, NAPPreferences.getTransferMode(mAppContext), mCurrentFTPHost);
					if (mSingleDownloadThread.getWillSleep()) {
						mSingleDownloadThread.interrupt();
					}
				} else {
					NAPActivity.showErrorDialog("Number of Save Paths does not match the number of Download Paths.", "FTP Download");
				}
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "RemoteNetwork - startFTPDownload");
		}
	}

}
