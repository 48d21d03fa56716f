/*
 * Runs scheduled and on-demand file synchronization for profiles that point at SMB shares or FTP
 * servers. It copies audio files into local folders or hands their remote addresses to
 * PlayerManager, and records an outcome message on each profile it runs through
 * SynchronizeDatabase. Start intents reach processStartCommand, which starts a
 * ScheduledSynchronizationThread, or queues a SyncQueue entry when a run is already active. The
 * thread walks LAN profiles and then FTP profiles, recursing through remote directories, copying
 * files and reading song tags into SongTagDatabase. Two static flags link the service and its
 * worker: mSynchronizationRunning marks an active run, and mKeepRunningSynchronization is the
 * cancel signal polled by the profile, directory and copy loops and the transfer listeners; a
 * finished run starts the next queued job or asks the service to exit.
 */
package com.zenvavex.nap;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.nio.channels.ClosedByInterruptException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.IllegalFormatException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jcifs.Config;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * An IntentService subclass whose start commands all go through processStartCommand, whether they
 * arrive via onStart, onStartCommand or onHandleIntent. Because onStartCommand is overridden
 * without calling the superclass, commands delivered that way are handled on the calling thread
 * rather than the IntentService queue. The service keeps running until one of the paths that call
 * stopSelf is taken: MESSAGE_EXIT, the schedule and unschedule actions when idle, or onDestroy.
 */
public class SynchronizationManager extends IntentService {

    //Constants
    public static final String MESSAGE_RUN_SCHEDULED_SYNCHRONIZATION = "MESSAGE_SYNC_MANAGER_RUN_SCHEDULED_SYNCHRONIZATION";
    /**
     * Intent actions understood by processStartCommand. The scheduled action is matched with
     * startsWith because alarms append an underscore and the profile ID, which makes each
     * profile's PendingIntent distinct. The plain run action is also matched by prefix, while the
     * profile, schedule, unschedule, exit and stop actions must match exactly. The profile and
     * unschedule actions use their own action string as the extras key for the integer profile ID.
     */
    public static final String MESSAGE_RUN_SYNCHRONIZATION = "MESSAGE_SYNC_MANAGER_RUN_SYNCHRONIZATION";
    public static final String MESSAGE_RUN_SYNCHRONIZATION_PROFILE = "MESSAGE_SYNC_MANAGER_RUN_SYNC_PROFILE";
    public static final String MESSAGE_EXIT = "MESSAGE_SYNC_MANAGER_EXIT";
    public static final String MESSAGE_STOP = "MESSAGE_SYNC_MANAGER_STOP";
    public static final String MESSAGE_SCHEDULE_SYNC_PROFILES = "MESSAGE_SYNC_MANAGER_SCHEDULE_SYNC_PROFILES";
    public static final String MESSAGE_UNSCHEDULE_SYNC_PROFILE = "MESSAGE_SYNC_MANAGER_DESCHEDULE_SYNC_PROFILE";
    public static final String INTENT_FILTER_PROCESS_SCHEDULED_FILE_SYNCHRONIZATION = "INTENT_FILTER_PROCESS_SCHEDULED_FILE_SYNCHRONIZATION";

    /**
     * Profile modes, used for both mSyncMode and mSyncDownloadTagMode. For mSyncMode,
     * ADD_CURRENT_PLAYLIST only sends remote paths to PlayerManager and copies nothing; DOWNLOAD
     * copies files without adding them to the playlist; DOWNLOAD_CURRENT_PLAYLIST copies them and
     * also adds the local copy. For mSyncDownloadTagMode, DOWNLOAD and DOWNLOAD_CURRENT_PLAYLIST
     * both fetch tags, and the latter skips paths already stored.
     */
    public static final int SYNC_MODE_ADD_CURRENT_PLAYLIST = 0;
    public static final int SYNC_MODE_DOWNLOAD_CURRENT_PLAYLIST = 1;
    public static final int SYNC_MODE_DOWNLOAD = 2;

    /**
     * Values stored in mSyncInterval: 0 means every day, and 1 to 7 mean Monday to Sunday. They
     * differ from the java.util.Calendar day constants (Calendar.SUNDAY is 1, Calendar.MONDAY is
     * 2). isTimeToRunProfile and getSyncProfileRunTime therefore map each value to its Calendar
     * day explicitly, so a new value needs a branch in both.
     */
    public static final int SYNC_INTERVAL_DAILY = 0;
    public static final int SYNC_INTERVAL_MONDAY = 1;
    public static final int SYNC_INTERVAL_TUESDAY = 2;
    public static final int SYNC_INTERVAL_WEDNESDAY = 3;
    public static final int SYNC_INTERVAL_THURSDAY = 4;
    public static final int SYNC_INTERVAL_FRIDAY = 5;
    public static final int SYNC_INTERVAL_SATURDAY = 6;
    public static final int SYNC_INTERVAL_SUNDAY = 7;

    //Constants
    public static final int BUFFER_SIZE = 4096;
    /**
     * The one notification slot used for progress. performNotification cancels and re-posts under
     * this ID so each new ticker replaces the last, and stopForegroundWrapper and onDestroy cancel
     * it.
     */
    public static final int NOTIFICATION_SYNCHING_ID = 909;

    //Static variables
    private static PowerManager.WakeLock mWakeLock = null;
    /**
     * Static and volatile because both the service thread and the worker thread read and write it.
     * It is set to true under mSyncThreadLock before a thread starts, so later requests are queued
     * instead of starting a second thread. It is set to false only when a run finishes with
     * nothing queued, or fails.
     */
    private static volatile boolean mSynchronizationRunning = false;
    /**
     * Cancellation flag polled by the profile loops, directory loops, byte-copy loops and both FTP
     * listeners. MESSAGE_STOP, MESSAGE_EXIT and onDestroy clear it, and each accepted run action
     * sets it back to true, so a stop only ends work already in progress. If it is false when a
     * run ends, queued jobs are left unrun and the service is asked to exit.
     */
    private static volatile boolean mKeepRunningSynchronization = true;
    public static final int NOTIFICATION_SYNCHING = 0;
    /**
     * Monitor held by ScheduledSynchronizationThread.run for the whole run, so runs happen
     * strictly one after another even when a chained thread is started early. onDestroy takes it
     * before closing the database, so the close waits for a run still inside its synchronized
     * block.
     */
    private static Object mSyncLock = new Object();
    /**
     * Guards mSyncThread, mWaitingSyncJobs and the decision to start or queue a run. It is taken
     * in runSynchronization, runScheduledSynchronization, at the end of run and in onDestroy.
     */
    private static Object mSyncThreadLock = new Object();
    /**
     * Milliseconds between the automatic NOOP commands ftp4j sends on an idle control connection.
     * processFTPConnect sets it so the session is kept active during long directory walks and tag
     * reads.
     */
    public static final int FTP_KEEP_ALIVE = 20000;

    //Database Variables
    private WifiManager.WifiLock mWifiLock = null;
    /**
     * Profile store shared by the service and the worker thread. It is created with the service as
     * context when the field is initialised, but opened only in onCreate, processStartCommand,
     * registerSyncProfilesAlarms or the thread's run, each of which checks isOpen first.
     */
    private SynchronizeDatabase mSyncFiles = new SynchronizeDatabase(this);

    //Synchronization Threads
    private ScheduledSynchronizationThread mSyncThread = null;
    /**
     * FIFO of requests that arrived while a run was active. At the end of each run, the head is
     * removed under mSyncThreadLock and one thread is started for it, so one queued request runs
     * per completed run. Duplicate requests are not merged.
     */
    private List<SyncQueue> mWaitingSyncJobs = new LinkedList<SynchronizationManager.SyncQueue>();

    //Notifications
    private NotificationManager mNM;
    //Background Foreground Variables (uses 1 or the other not both)
    private Method mSetForeground;
    /**
     * Found by reflection in onCreate and null when the platform lacks them. The wrappers use the
     * startForeground/stopForeground pair when present and otherwise fall back on setForeground
     * plus a manually posted notification.
     */
    private Method mStartForeground;
    private Method mStopForeground;
    /**
     * Argument arrays reused for every reflective call. Their slots are overwritten just before
     * each invoke, so nothing carries over between calls.
     */
    private Object[] mSetForegroundArgs = new Object[1];
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];
    /**
     * Parameter types passed to getMethod. They must match the platform signatures exactly,
     * otherwise the lookup throws NoSuchMethodException and the method reference stays null.
     */
    private static final Class<?>[] mSetForegroundSignature = new Class[] { boolean.class };
    private static final Class<?>[] mStartForegroundSignature = new Class[] { int.class, Notification.class };
    private static final Class<?>[] mStopForegroundSignature = new Class[] { boolean.class };

    //Locks
    private Lock mDestroyLock = new ReentrantLock();



    /**
     * The string passed to the superclass names the IntentService worker thread.
     */
    public SynchronizationManager() {
        super("SynchronizationManagerService");
    }


    /**
     * A pending run request, copied onto the next ScheduledSynchronizationThread when it is
     * dequeued. mIgnoreTime true runs profiles now regardless of schedule, and mProfileID -1
     * (NO_PROFILE) means all profiles rather than one.
     */
    public class SyncQueue {
        public boolean mIgnoreTime = false;
        public int mProfileID = -1;

        public SyncQueue() {
            super();
        }
    }


    /**
     * Calls a reflectively found method on this service and does nothing when it is null.
     * Invocation and access failures are logged and swallowed, so callers carry on as if the call
     * had succeeded.
     */
    void invokeMethod(Method pMethod, Object[] pArgs) {
        try {
            if(pMethod != null)
                pMethod.invoke(this, pArgs);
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
    void startForegroundWrapper(int pNotifyID, Notification pNotification) {
        // Newer API path: startForeground marks the service as foreground and shows the
        // notification in one call, so the method returns without posting it separately.
        if (mStartForeground != null) {
            mStartForegroundArgs[0] = Integer.valueOf(pNotifyID);
            mStartForegroundArgs[1] = pNotification;
            invokeMethod(mStartForeground, mStartForegroundArgs);
            return;
        }
        // Fall back on the old API.
        mSetForegroundArgs[0] = Boolean.TRUE;
        // Older API path: setForeground(true) only changes the process state, so a non-null
        // notification is posted through NotificationManager under the same ID. With a null
        // notification, as onCreate passes, nothing is shown.
        if(mSetForeground != null)
            invokeMethod(mSetForeground, mSetForegroundArgs);
        if (mNM != null && pNotification != null)
            mNM.notify(pNotifyID, pNotification);
    }


    /**
     * This is a wrapper around the new stopForeground method, using the older
     * APIs if it is not available.
     */
    void stopForegroundWrapper() {
        // stopForeground(true) both leaves the foreground state and removes the notification, so
        // the manual cancellation below is skipped.
        if (mStopForeground != null) {
            mStopForegroundArgs[0] = Boolean.TRUE;
            try {
                mStopForeground.invoke(this, mStopForegroundArgs);
            } catch (InvocationTargetException e) {
                Log.w("NAP", "Unable to invoke stopForeground", e);
            } catch (IllegalAccessException e) {
                Log.w("NAP", "Unable to invoke stopForeground", e);
            }
            return;
        }
        // Fall back on the old API, cancelling the notification before changing the foreground state.
        if (mNM != null)
            mNM.cancel(NOTIFICATION_SYNCHING_ID);

        // On the old API, the foreground state is cleared with setForeground(false) after the
        // notification has been cancelled by hand.
        mSetForegroundArgs[0] = Boolean.FALSE;
        if(mSetForeground != null)
            invokeMethod(mSetForeground, mSetForegroundArgs);
    }


    /**
     * Builds the ongoing progress notification; tapping it opens NAPActivity. Any exception is
     * reported through sendErrorBroadcast and replaced by an empty Notification, so callers get an
     * object in both branches.
     */
    private Notification createNotification(String pTickerMessage) {

        Notification newNotification = null;

        try {

            Intent newIntent = new Intent(this, NAPActivity.class);
            // FLAG_UPDATE_CURRENT reuses the PendingIntent with request code 0 and refreshes its
            // extras, so repeated notifications share one pending intent.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            newNotification = new Notification();
            newNotification.number = 0;
            // The no-argument performNotification passes the literal empty string, which takes the
            // else branch and shows the default ticker. Any other text becomes both the ticker and
            // the notification body.
            if (pTickerMessage != "") {
                newNotification.tickerText = pTickerMessage;
            } else {
                newNotification.tickerText = "Syncing Audio Files...";
            }
            newNotification.icon = R.drawable.notification_animation_syncing;
            // FLAG_ONGOING_EVENT keeps the notification from being dismissed by the user during a
            // run; it goes away only through cancel or stopForeground.
            newNotification.flags |= Notification.FLAG_ONGOING_EVENT;
            newNotification.setLatestEventInfo(this, "NAP: Synchronizing Audio Files.",newNotification.tickerText, contentIntent);

        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "createNotification");
            // Falls back to a bare Notification so performNotification still has an object to
            // post.
            newNotification = new Notification();
        }

        return newNotification;

    }


    /**
     * Refreshes the progress notification with the default ticker. It cancels the current one
     * first so the ticker text is shown again, then posts a fresh one. It does nothing once
     * onDestroy has cleared mNM, and errors are broadcast rather than thrown, so a notification
     * problem does not interrupt a sync step.
     */
    private void performNotification() {
        try {
            if(mNM != null) {
                mNM.cancel(NOTIFICATION_SYNCHING_ID);
                Notification newNotif = createNotification("");
                if(newNotif != null) {
                    mNM.notify(NOTIFICATION_SYNCHING_ID, newNotif);
                } else {
                    mNM.cancel(NOTIFICATION_SYNCHING_ID);
                }
            }
        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "performNotification");
        }
    }


    /**
     * Same as the no-argument form but with custom text such as "Syncing Profile: <name>" or
     * "Syncing File: <name>". The worker thread calls it before and after each profile and each
     * copied file.
     */
    private void performNotification(String pTickerMessage) {
        try {
            if(mNM != null) {
                mNM.cancel(NOTIFICATION_SYNCHING_ID);
                Notification newNotif = createNotification(pTickerMessage);
                if(newNotif != null) {
                    mNM.notify(NOTIFICATION_SYNCHING_ID, newNotif);
                } else {
                    mNM.cancel(NOTIFICATION_SYNCHING_ID);
                }
            }
        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "performNotification");
        }
    }


    @Override
    public void onCreate() {

        try {

            // super.onCreate runs first so IntentService sets up its worker before the rest of the
            // setup.
            super.onCreate();

            Log.i("NAP", "Creating SynchronizationManager.");

            mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

            // Resets the static cancel flag, which can still be false from an earlier instance in
            // the same process that was stopped or told to exit.
            mKeepRunningSynchronization = true;

            // The partial wake lock keeps the CPU running and the full Wi-Fi lock keeps Wi-Fi
            // associated with the screen off, for the whole life of the service. Both are released
            // in onDestroy.
            acquireWakeLock(this);
            acquireWifiLock(this);

            // jcifs keeps these settings process-wide. The LAN authentication compatibility level
            // comes from preferences, and the socket and response timeouts are 12000 ms, so an
            // unreachable SMB host fails after about 12 seconds instead of holding the worker
            // indefinitely. A failure to set them is logged and setup continues.
            try{
                //Set LAN Login Type
                Config.setProperty("jcifs.smb.lmCompatibility", (new StringBuilder(String.valueOf(NAPPreferences.getLANAuthType(this)))).toString());
                Config.setProperty("jcifs.smb.client.soTimeout", "12000");
                Config.setProperty("jcifs.smb.client.responseTimeout", "12000");
            } catch (Exception ex) {
                Log.e("NAP", (new StringBuilder(String.valueOf(ex.getMessage()))).append(" Source: SynchronizationManager - set lan properties").toString());
            }

            //Open Database
            if(!mSyncFiles.isOpen()) {
                // Opened at creation so processStartCommand and registerSyncProfilesAlarms can
                // read profiles right away.
                mSyncFiles.open();
            }


            try {
                // getMethod also finds inherited public methods. Both are looked up in one try,
                // and if either is missing both are cleared, so the wrappers never mix the newer
                // and older APIs.
                mStartForeground = getClass().getMethod("startForeground", mStartForegroundSignature);
                mStopForeground = getClass().getMethod("stopForeground", mStopForegroundSignature);
            } catch (NoSuchMethodException e) {
                // Running on an older platform.
                mStartForeground = mStopForeground = null;
            }

            try {
                // Looked up on its own because a platform may offer either API or both; it stays
                // null when absent.
                mSetForeground = getClass().getMethod("setForeground", mSetForegroundSignature);
            } catch (NoSuchMethodException e) {
                //mSetForeground stays null
            }

            //Set Foreground Service/Notification if Required/Possible
            try {

                // The visible progress notification is posted later by performNotification when a
                // run action arrives; failures here are only logged.
                startForegroundWrapper(0, null);

            } catch (Exception ex) {
                Log.e("Failed to Start Foreground Service", "PlayerManager - onCreate", ex);
            }

        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "PlayerManager - onCreate");
        }
    }


    @Override
    public void onDestroy() {

        // Held for the whole teardown, and released in the finally block before the static wake
        // lock and process-exit steps.
        mDestroyLock.lock();

        try {

            Log.i("NAP", "Shutting Down SynchronizationManager.");

            super.onDestroy();

            //Remove Notification Icon
            if(mNM != null) {
                if(mNM != null){
                    mNM.cancel(NOTIFICATION_SYNCHING_ID);
                    mNM = null;
                }
                mNM = null;
            }

            try {

                // Runs under mSyncThreadLock so no thread is started or dequeued while the running
                // one is being stopped. The flag is cleared first so loops exit at their next
                // check, and the 500 ms pause gives them time to do so. The interrupt then targets
                // blocking stream or channel operations; the download methods swallow the
                // resulting InterruptedIOException or ClosedByInterruptException.
                synchronized (mSyncThreadLock) {
                    //Stop Current Synchronizing Thread
                    if (mSynchronizationRunning && mSyncThread != null) {
                        //Set Flag
                        mKeepRunningSynchronization = false;
                        //Wait briefly before interrupting the thread
                        Thread.sleep(500);
                        //Interrupt the thread to cancel any running download operations
                        mSyncThread.interrupt();
                        //Drop the reference to the thread
                        mSyncThread = null;
                    }
                }

            } catch (Exception ex2) {

            }

            // Taking mSyncLock waits until the worker has left its synchronized run block, so the
            // database is not closed while a run is still writing profile results.
            synchronized (mSyncLock) {
                //Close Database
                if (mSyncFiles.isOpen()) {
                    mSyncFiles.close();
                }
            }

            // Released before the process may exit. The isHeld check skips a lock that was never
            // acquired or was already released.
            if (mWifiLock != null && mWifiLock.isHeld())
                mWifiLock.release();

            //Release Wake Lock
            if (mWakeLock != null && mWakeLock.isHeld())
                mWakeLock.release();

            //Stop this Service Completely
            try {

                stopForegroundWrapper();

            } catch (Exception ex) {

            }

            stopSelf();

        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "SynchronizationManager - onDestroy");
        } finally {

            // The finally block repeats the database close and Wi-Fi lock release so they still
            // happen when an exception skipped the steps above. Each step is guarded by isOpen or
            // isHeld, so a second attempt does nothing.
            if (mSyncFiles.isOpen()) {
                mSyncFiles.close();
            }

            if (mWifiLock != null && mWifiLock.isHeld())
                mWifiLock.release();

            // The destroy lock is released before the last steps, which touch only the static wake
            // lock and may end the process.
            mDestroyLock.unlock();

            //Release Wake Lock
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
                // Clearing the static reference lets acquireWakeLock build a fresh lock for the
                // next service instance. The process is then ended with System.exit(0) only when
                // no activity, widget, remote network service or PlayerManager is running, so the
                // exit does not take down a process that other components are still using.
                mWakeLock = null;
            }

            //Check if any Interface is Turned On Before Exiting Process
            if (!NAPActivity.mInterfaceRunning && !WebBrowserActivity.mInterfaceRunning && !TransferActivity.mInterfaceRunning && !DeviceInfo.isRemoteNetworkServiceRunning(this) && !isPlayerServiceRunning() && !WidgetLargeActivity.mInterfaceRunning && !WidgetActivity.mInterfaceRunning) {
                //Terminate this App Completely
                System.exit(0);
            }

            Log.i("NAP", "Shut Down SynchronizationManager.");

        }
    }


    @Override
    public void onStart(Intent pIntent, int pStartID) {
        // Pre-onStartCommand entry point; routes to the shared handler with the given start ID.
        processStartCommand(pIntent, pStartID);
    }


    @Override
    public void onHandleIntent(Intent pIntent) {
        // IntentService worker entry point. It passes 0 as the start ID, which processStartCommand
        // does not use.
        processStartCommand(pIntent, 0);
    }


    @Override
    public int onStartCommand(Intent pIntent, int pFlags, int pStartId){
        // Handles the command directly instead of passing it to IntentService's queue, and returns
        // START_NOT_STICKY from processStartCommand.
        return processStartCommand(pIntent, pStartId);
    }


    /**
     * Dispatches one start intent by its action. The database is opened first because the schedule
     * action reads profiles. Run actions reset the cancel flag, post the progress notification and
     * start or queue a worker. Schedule changes stop the service when no run is active.
     * MESSAGE_STOP only clears the flag; the running thread then winds down and sends MESSAGE_EXIT
     * itself. A null intent or action does nothing, and exceptions are broadcast as errors.
     */
    private int processStartCommand(Intent pIntent, int pStartID) {

        try {

            //open database
            if(!mSyncFiles.isOpen()){
                mSyncFiles.open();
            }

            if (pIntent != null && pIntent.getAction() != null) {

                //Action: Run Scheduled Synchronization
                if (pIntent.getAction().startsWith(MESSAGE_RUN_SCHEDULED_SYNCHRONIZATION)) {

                    //Set Flag
                    mKeepRunningSynchronization = true;

                    // The notification is posted before the worker starts, even when the request
                    // ends up queued behind a running sync.
                    performNotification();

                    // Runs all profiles through the schedule check. The profile ID appended to the
                    // alarm action is not read, so any profile's alarm makes every due profile
                    // run.
                    runScheduledSynchronization();
                }
                //Action: Force Immediate Synchronization (No Need to have been Scheduled)
                else if (pIntent.getAction().startsWith(MESSAGE_RUN_SYNCHRONIZATION)) {

                    //Set Flag
                    mKeepRunningSynchronization = true;

                    performNotification();

                    // Immediate run of all profiles, ignoring their schedules.
                    runSynchronization();
                }
                //Action: Force Immediate Synchronization of a Specific Profile
                else if (pIntent.getAction().equals(MESSAGE_RUN_SYNCHRONIZATION_PROFILE)) {

                    // The profile ID is read from the extra whose key is the action string.
                    // Without that extra, the request is ignored and no notification is shown.
                    if (pIntent.getExtras() != null && pIntent.getExtras().containsKey(MESSAGE_RUN_SYNCHRONIZATION_PROFILE)) {

                        //Set Flag
                        mKeepRunningSynchronization = true;

                        performNotification();

                        runSynchronization(pIntent.getExtras().getInt(MESSAGE_RUN_SYNCHRONIZATION_PROFILE));
                    }

                }
                //Action: Re-Create Synchronization Alarms and Schedule
                else if (pIntent.getAction().equals(MESSAGE_SCHEDULE_SYNC_PROFILES)) {

                    // Rebuilds the alarm of every enabled profile. When nothing is running, the
                    // service then leaves the foreground and stops; AlarmManager keeps the alarms
                    // after that.
                    registerSyncProfilesAlarms();

                    //If NOT running a synchronization profile ensure SynchronizationManager is stopped
                    if(!mSynchronizationRunning) {
                        //Release
                        stopForegroundWrapper();
                        //Dispose
                        stopSelf();
                    }

                }
                //Action: Remove Synchronization Profile Alarm
                else if (pIntent.getAction().equals(MESSAGE_UNSCHEDULE_SYNC_PROFILE)) {

                    if (pIntent.getExtras() != null && pIntent.getExtras().containsKey(MESSAGE_UNSCHEDULE_SYNC_PROFILE)) {
                        // Cancels only this profile's alarm. The ID must match the one used at
                        // registration, so the rebuilt PendingIntent compares equal to the
                        // registered one.
                        unregisterSyncProfileAlarm(pIntent.getExtras().getInt(MESSAGE_UNSCHEDULE_SYNC_PROFILE));

                        //If NOT running a synchronization profile ensure SynchronizationManager is stopped
                        if(!mSynchronizationRunning) {
                            //Release
                            stopForegroundWrapper();
                            //Dispose
                            stopSelf();
                        }
                    }

                }
                //Action: Exit SynchronizationManager Completely
                else if (pIntent.getAction().equals(MESSAGE_EXIT)) {

                    //Set Flag
                    mKeepRunningSynchronization = false;

                    //Release
                    stopForegroundWrapper();
                    //Dispose
                    stopSelf();
                }
                //Action: Stop Synchronization
                else if (pIntent.getAction().equals(MESSAGE_STOP)) {

                    //Set Flag
                    mKeepRunningSynchronization = false;

                }

            }

        } catch (Exception ex) {
            // Exceptions are reported to listeners through the error broadcast rather than
            // propagated out of the service callback.
            sendErrorBroadcast(ex.getMessage(), "SynchronizationManager - processStartCommand");
        }

        // START_NOT_STICKY: after the process is killed, the system does not restart the service
        // with a null intent, so new work arrives only through alarms or explicit starts.
        return START_NOT_STICKY;

    }


    /**
     * Broadcasts an error message and its source with the NAP_RECEIVE_ERROR_MESSAGE action. Both
     * extras may be null, for example for an exception without a message. A failure to broadcast
     * is ignored, so reporting an error cannot throw.
     */
    private void sendErrorBroadcast(String pMessage, String pSource) {
        try {
            Intent newIntent = new Intent();
            newIntent.setAction("NAP_RECEIVE_ERROR_MESSAGE");
            newIntent.putExtra("NAP_RECEIVE_ERROR_MESSAGE", pMessage);
            newIntent.putExtra("RECEIVE_ERROR_SOURCE", pSource);
            sendBroadcast(newIntent);
        } catch (Exception ex) {
        }
    }


    /*
     * Check if Player Manager is Already Running
     */
    public boolean isPlayerServiceRunning() {
        //Search if Player Service is Already Running
        boolean serviceAlreadyRunning = false;
        // Walks every running service reported by ActivityManager, compares its class name with
        // the player service, and stops at the first match. onDestroy uses the result to decide
        // whether the process may exit.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.zenvavex.nap.PlayerManager".equals(service.service.getClassName())) {
                serviceAlreadyRunning = true;
                break;
            }
        }
        return serviceAlreadyRunning;
    }


    /**
     * Static, so one wake lock is shared by every service instance. A new partial wake lock is
     * created and acquired only when none exists or the old one is no longer held, so repeated
     * calls do not stack acquisitions. A null context or missing PowerManager leaves it unchanged.
     */
    public static void acquireWakeLock(Context pContext) {
        if(pContext != null) {
            if (mWakeLock == null || (mWakeLock != null && !mWakeLock.isHeld())) {
                PowerManager pm = (PowerManager)pContext.getSystemService(Context.POWER_SERVICE);
                if(pm != null) {
                    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SyncManager Lock"); //Use PARTIAL_WAKE_LOCK to keep CPU Running
                    if(mWakeLock != null)
                        mWakeLock.acquire();
                }
            }
        }
    }


    /**
     * Same pattern for the per-instance Wi-Fi lock: it is created and acquired only when absent or
     * released. WIFI_MODE_FULL keeps the radio associated while the screen is off.
     */
    public void acquireWifiLock(Context pContext) {
        if(pContext != null) {
            if (mWifiLock == null || (mWifiLock != null && !mWifiLock.isHeld())) {
                WifiManager wm = (WifiManager) pContext.getSystemService(Context.WIFI_SERVICE);
                if(wm != null) {
                    mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "SyncManager Wifi Lock"); //Use WIFI_MODE_FULL to keep Wifi Active when screen off
                    if(mWifiLock != null)
                        mWifiLock.acquire();
                }
            }
        }
    }


    /**
     * Returns true as soon as any network reported by ConnectivityManager is connected, whatever
     * its type, and skips null entries. With no connected network, a null context or any
     * exception, it returns false. checkWifiConnection uses it to decide whether to wait after
     * reconnecting.
     */
    public boolean isNetworkAvailable(Context pContext) {
        boolean networkReady = false;
        try {
            if (pContext != null) {
                ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                if(cm != null) {
                    NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
                    if (networkInfo != null) {
                        //If not disconnected (i.e. any of the network are connected)
                        for (int i = 0; i < networkInfo.length; i++) {
                            if (networkInfo[i] != null && networkInfo[i].isConnected()) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return networkReady;
    }


    /**
     * Nudges Wi-Fi before a run. When Wi-Fi is enabled it calls reconnect, and if no network was
     * connected beforehand it then blocks the caller for 40 seconds so the association can
     * complete. Returns the result of reconnect, or false when Wi-Fi is off, the context is null
     * or an exception occurs. run ORs this with isNetworkAvailable to decide whether LAN profiles
     * may run.
     */
    public boolean checkWifiConnection(Context pContext) {
        boolean reconnect = false;
        if (pContext != null) {
            try {
                WifiManager wm = (WifiManager) pContext.getSystemService(Context.WIFI_SERVICE);
                if (wm != null && wm.isWifiEnabled()) {
                    boolean connected = isNetworkAvailable(pContext);
                    //Call Reconnect regardless and wait 40 seconds if no network is connected
                    reconnect = wm.reconnect();
                    if(!connected)
                        Thread.sleep(40000);
                }
            } catch (Exception ex) {
                Log.i("NAP", new StringBuilder(String.valueOf(ex.getMessage())).append("Source: checkWifiConnection").toString());
                reconnect = false;
            }
        }
        return reconnect;
    }


    /**
     * Worker that performs one synchronization run and then starts the next queued request.
     * Callers set mAppContext, mIgnoreTime and mProfileID before start. run holds mSyncLock,
     * processes LAN and then FTP profiles, updates the tag database and clears mAppContext when it
     * ends. As an inner class it shares the service's database, queue, flags and notification
     * helpers.
     */
    private class ScheduledSynchronizationThread extends Thread {

        /**
         * Sentinel for mProfileID meaning all profiles of each kind. runSynchronization(int)
         * rejects negative IDs, so a single-profile run never uses it.
         */
        public static final int NO_PROFILE = -1;

        //Class Variables
        public Context mAppContext = null;
        /**
         * When true, isTimeToRunProfile skips every schedule test, and results are saved with
         * UpdateProfileAfterRunning instead of the scheduled variant.
         */
        public boolean mIgnoreTime = false; //Only Set to True if Immediate Synchronization is required
        /**
         * Either NO_PROFILE or one profile ID. With an ID, synchronizeLANFiles and
         * synchronizeFTPFiles each look it up in their own profile list, so only the matching kind
         * runs.
         */
        public int mProfileID = NO_PROFILE;

        //Class Variables
        private SongTagDatabase mNAPTagDatabase = null;

        //Constants
        private final String TEMP_TAG_FILE_WITHOUT_EXT = FileUtils.joinPaths(NAPPreferences.getStreamingCacheLocation(SynchronizationManager.this), "/temp_network_tag.");
        /**
         * Byte count after which a tag read stops. It is read from preferences when the thread is
         * constructed, so a preference change applies from the next thread.
         * TEMP_TAG_FILE_WITHOUT_EXT, built the same way, is the temp path in the streaming cache;
         * each tag read appends the song's extension to it.
         */
        private final long TAG_DOWNLOAD_LIMIT = NAPPreferences.getOnAddStreamingFileDownloadFirst(SynchronizationManager.this);
        /**
         * Copy buffer for tag reads, twice the BUFFER_SIZE used for full LAN file copies.
         */
        private final int BUFFZER_SIZE = 8192;


        /**
         * Decides whether a profile is due. With mIgnoreTime every profile is due. Otherwise, a
         * daily profile needs at least one day less three minutes since mScheduledLastSyncTime,
         * and a weekday profile must be on its Calendar day with at least one week less three
         * minutes elapsed. A due profile is then held back while the current minute plus two is
         * below mSyncTime. Example: mSyncTime 1200 (20:00) at 19:57 gives 1197+2=1199<1200, not
         * yet; at 19:58 the sum is 1200, so it runs.
         */
        private boolean isTimeToRunProfile(SyncProfile pProfile, long pCurrentTime, int pCurrentMinutes, int pCurrentDayofWeek) {

            boolean runSync = false;
            int fudgeFactor = 180000; //3 min fudge factor
            int fugeFactorMinute = 2;
            // Worked values: 604800000 - 180000 = 604620000 ms for the weekly gap and 86400000 -
            // 180000 = 86220000 ms for the daily gap. The three minutes let a run a little earlier
            // than exactly one period later still count.
            int TIME_ONE_WEEK = 604800000 - fudgeFactor;
            int TIME_ONE_DAY = 86400000 - fudgeFactor;

            if (mIgnoreTime) {

                //User Wants Instant Synchronization
                runSync = true;
            } else {

                //Check if Enough Time has Passed From Last Synchronizationn to Determine if Its Time to Synchronize

                if (pProfile.mSyncInterval == SYNC_INTERVAL_DAILY && (pCurrentTime - pProfile.mScheduledLastSyncTime) >= TIME_ONE_DAY) {
                    // A profile whose last scheduled time is 0 or long ago passes the elapsed-time
                    // test at once and depends only on the time of day.
                    runSync = true;
                }
                //Ensure Synchronization Runs ONLY on the Scheduled Day and if at least a week has past
                else if (pProfile.mSyncInterval == SYNC_INTERVAL_MONDAY && pCurrentDayofWeek == Calendar.MONDAY && (pCurrentTime - pProfile.mScheduledLastSyncTime) >= TIME_ONE_WEEK) {
                    // Both the weekday and the elapsed week must hold, so a weekly profile is
                    // refused on any other day even after more than a week has passed.
                    runSync = true;
                }
                else if (pProfile.mSyncInterval == SYNC_INTERVAL_TUESDAY && pCurrentDayofWeek == Calendar.TUESDAY && (pCurrentTime - pProfile.mScheduledLastSyncTime) >= TIME_ONE_WEEK) {
                    runSync = true;
                }
                else if (pProfile.mSyncInterval == SYNC_INTERVAL_WEDNESDAY && pCurrentDayofWeek == Calendar.WEDNESDAY && (pCurrentTime - pProfile.mScheduledLastSyncTime) >= TIME_ONE_WEEK) {
                    runSync = true;
                }
                else if (pProfile.mSyncInterval == SYNC_INTERVAL_THURSDAY && pCurrentDayofWeek == Calendar.THURSDAY && (pCurrentTime - pProfile.mScheduledLastSyncTime) >= TIME_ONE_WEEK) {
                    runSync = true;
                }
                else if (pProfile.mSyncInterval == SYNC_INTERVAL_FRIDAY && pCurrentDayofWeek == Calendar.FRIDAY && (pCurrentTime - pProfile.mScheduledLastSyncTime) >= TIME_ONE_WEEK) {
                    runSync = true;
                }
                else if (pProfile.mSyncInterval == SYNC_INTERVAL_SATURDAY && pCurrentDayofWeek == Calendar.SATURDAY && (pCurrentTime - pProfile.mScheduledLastSyncTime) >= TIME_ONE_WEEK) {
                    runSync = true;
                }
                else if (pProfile.mSyncInterval == SYNC_INTERVAL_SUNDAY && pCurrentDayofWeek == Calendar.SUNDAY && (pCurrentTime - pProfile.mScheduledLastSyncTime) >= TIME_ONE_WEEK) {
                    runSync = true;
                }

                //If Enough Time has Passed, Check Time of the Day to Determine if Synchronization can Run
                if (runSync && (pCurrentMinutes + fugeFactorMinute) < pProfile.mSyncTime) {
                    //The Scheduled Sync Time of the Day has NOT been reached yet, so Do NOT Sync
                    runSync = false;
                }

            }

            return runSync;
        }


        /**
         * Thread-side version of the network check, using mAppContext. Returns true when any
         * reported network is connected, and false otherwise or on any exception.
         * processLANDirectory and processLANDownload call it before each directory and each file.
         */
        public boolean isNetworkAvailable() {
            boolean networkReady = false;
            try {
                if (mAppContext != null) {
                    ConnectivityManager cm = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if(cm != null) {
                        NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
                        if (networkInfo != null) {
                            //If not disconnected (i.e. any of the network are connected)
                            for (int i = 0; i < networkInfo.length; i++) {
                                if (networkInfo[i].isConnected()) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
            return networkReady;
        }


        /**
         * Decides whether FTP work may use the current connection. With an active connected
         * network, a non-mobile type is accepted, and a mobile type only when both the profile's
         * pLocalAllowMobileData and the app preference allow mobile data. With no active network,
         * it falls back to the telephony data state under the same two-flag gate. A null context,
         * missing ConnectivityManager or any exception gives false.
         */
        public boolean isInternetAvailable(boolean pLocalAllowMobileData) {
            boolean networkReady = true;

            try {

                if (mAppContext != null) {
                    ConnectivityManager cm = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if(cm != null) {
                        NetworkInfo currentNetwork = cm.getActiveNetworkInfo();
                        if ((currentNetwork != null) && currentNetwork.isAvailable() && currentNetwork.isConnected()) {

                            if (pLocalAllowMobileData && NAPPreferences.getAllowMobileData(mAppContext) && currentNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                                networkReady = true;
                            }
                            else if (currentNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                                networkReady = false;
                            } else
                                networkReady = true;

                        } else {

                            //Fall back on the data state reported by the telephony manager
                            TelephonyManager telManager = (TelephonyManager) mAppContext.getSystemService(Context.TELEPHONY_SERVICE);

                            if (pLocalAllowMobileData && NAPPreferences.getAllowMobileData(mAppContext) && telManager != null && telManager.getDataState() == TelephonyManager.DATA_CONNECTED) {

                                networkReady = true;

                            } else {

                                networkReady = false;

                            }


                        }

                    } else {
                        networkReady = false;
                    }

                } else {
                    networkReady = false;
                }

            } catch (Exception ex) {
                networkReady = false;
            }
            return networkReady;
        }


        /**
         * Runs the LAN profiles and returns how many were due and enabled. It selects all LAN
         * profiles, or the one mProfileID names. A first pass keeps only due profiles and saves
         * due but disabled ones with "Profile Disabled."; a second pass runs each kept profile and
         * saves its result. Both passes stop early once the cancel flag clears. An exception is
         * logged and the count stays 0.
         */
        private int synchronizeLANFiles(boolean pWifiAvailable, long pCurrentTime, int pCurrentMinutes, int pCurrentDayofWeek) {

            int runCount = 0;

            try {

                SyncProfile[] arrProfiles = null;

                if (mProfileID == NO_PROFILE) {

                    arrProfiles = mSyncFiles.GetLANProfiles();

                } else {

                    SyncProfile currentProfile = null;

                    currentProfile = mSyncFiles.GetLANProfile(mProfileID);

                    if (currentProfile != null) {
                        //Create Array
                        arrProfiles = new SyncProfile[1];
                        //Set Profile
                        arrProfiles[0] = currentProfile;

                    } else {

                        // When the ID is not a LAN profile, the FTP store is checked only to
                        // decide whether to log a missing profile. arrProfiles stays null, so
                        // nothing runs here and synchronizeFTPFiles handles an FTP ID.
                        currentProfile = mSyncFiles.GetFTPProfile(mProfileID);

                        if (currentProfile == null) {
                            Log.e("NAP", "The synchronization profile that was suppose to run does not exist or it is not an FTP or LAN address.");
                        }
                    }

                }

                //Remove From Current List all Profiles That Don't Need to Run
                if (arrProfiles != null) {

                    List<SyncProfile> lstCurrentProfiles = new LinkedList<SyncProfile>();

                    for (int i = 0; i < arrProfiles.length && mKeepRunningSynchronization; i++) {

                        // The scheduled time is stamped on the in-memory profile as soon as it is
                        // selected, so the profile carries pCurrentTime into the update made after
                        // running, whatever the outcome.
                        if (isTimeToRunProfile(arrProfiles[i], pCurrentTime, pCurrentMinutes, pCurrentDayofWeek)) {

                            //Skip Any Disabled Sync Profiles
                            if (arrProfiles[i].mSyncEnabled) {
                                //Set Last Run Time of Profile
                                arrProfiles[i].mScheduledLastSyncTime = pCurrentTime;
                                //Try to Start a Synchronizing Process
                                lstCurrentProfiles.add(arrProfiles[i]);
                            } else {
                                //Clear any Errors in Profile
                                arrProfiles[i].ClearErrors();
                                //Add Error Message
                                arrProfiles[i].AddError("Profile Disabled.");
                                //Set Last Run Time and Errors of Profile
                                arrProfiles[i].mLastSyncTime = (new Date()).getTime();
                                // Disabled profiles are saved straight away with the disabled
                                // message and the current time, and are not added to the run list.
                                mSyncFiles.UpdateProfileAfterRunning(arrProfiles[i]);
                            }

                        }

                    }

                    //Run Current List
                    for (int i = 0; i < lstCurrentProfiles.size() && mKeepRunningSynchronization; i++) {

                        SyncProfile currentProfile = lstCurrentProfiles.get(i);

                        if (currentProfile != null) {

                            Log.i("NAP", "Starting " + currentProfile.mSyncName + " Sync Profile.");

                            //Set Last Run Time of Profile
                            currentProfile.mLastSyncTime = (new Date()).getTime();

                            //Clear any Errors in Profile
                            currentProfile.ClearErrors();

                            if (!currentProfile.mRemoteDirectory.trim().equalsIgnoreCase("") && currentProfile.mRemoteDirectory.startsWith("smb://") && !currentProfile.mRemoteDirectory.equalsIgnoreCase("smb://")) {

                                //Check if Wifi/Network is Available
                                if (pWifiAvailable) {

                                    // RemoteNetworkUtils splits the stored remote directory into
                                    // the address without login details and an NTLM login read
                                    // from the same string. The walk starts at the profile's local
                                    // directory.
                                    performNotification("Syncing Profile: " + currentProfile.mSyncName);

                                    //Run Process
                                    processLANDirectory(currentProfile, RemoteNetworkUtils.removeDetails(currentProfile.mRemoteDirectory), currentProfile.mLocalDirectory, RemoteNetworkUtils.readLoginDetailsStreaming(currentProfile.mRemoteDirectory));

                                    // A profile with no recorded errors gets a final status
                                    // message: "Completed Successfully." while the cancel flag is
                                    // still set, "Aborted." once it has been cleared. Errors
                                    // recorded during the walk are kept as the result instead.
                                    if (currentProfile.mErrors.size() == 0 && mKeepRunningSynchronization) {
                                        currentProfile.AddError("Completed Successfully.");
                                    } else if (currentProfile.mErrors.size() == 0 && !mKeepRunningSynchronization) {
                                        currentProfile.AddError("Aborted.");
                                    }

                                } else {
                                    currentProfile.AddError("Wifi Unavailable.");
                                }

                                //Set Last Run Time of Profile
                                if (mIgnoreTime) {
                                    //Only Update Time & Errors
                                    mSyncFiles.UpdateProfileAfterRunning(currentProfile);
                                } else {
                                    //Update as a Scheduled Run
                                    mSyncFiles.UpdateProfileAfterScheduledRunning(currentProfile);
                                }

                            } else {
                                //Remote Directory is Invalid
                                currentProfile.AddError("Remote Directory is invalid.");

                                //Set Last Run Time of Profile
                                if (mIgnoreTime) {
                                    //Only Update Time & Errors
                                    mSyncFiles.UpdateProfileAfterRunning(currentProfile);
                                } else {
                                    //Update as a Scheduled Run
                                    mSyncFiles.UpdateProfileAfterScheduledRunning(currentProfile);
                                }
                            }
                        }
                    }

                    // The size of the run list, so it also counts profiles that ended with errors
                    // or were cut short by cancellation.
                    runCount = lstCurrentProfiles.size();

                }

            } catch (Exception ex) {
                Log.e("NAP", new StringBuilder(String.valueOf(ex.getMessage())).append(" Source: synchronizeLANFiles").toString());
            }

            return runCount;
        }


        public String joinPaths(String pParent, String pFile) {
            String joinedPath = "";

            //if u://parent/ + /file ---> u://parent/file
            if (pParent.endsWith("/") && pFile.startsWith("/"))
                joinedPath = pParent + pFile.substring(1);
                //if u://parent + file ----> u://parent/file
            else if (!pParent.endsWith("/") && !pFile.startsWith("/"))
                joinedPath = pParent + "/" + pFile;
                //Otherwise u://parent + /file OR u://parent/ + file
            else
                joinedPath = pParent + pFile;

            return joinedPath;
        }


        /**
         * Tests whether a file resolves inside a base directory. Both are turned into canonical
         * paths, which resolve ".." and symbolic links, and the file must start with the base plus
         * a trailing separator. Example: base /sdcard/Music accepts /sdcard/Music/a/b.mp3 but
         * rejects /sdcard/Music2/x.mp3, /sdcard/Music/../x.mp3 and the base itself. An IOException
         * while resolving counts as outside.
         */
        private boolean isWithinDirectory(String pBaseDirectory, File pFile) {
            try {
                String basePath = new File(pBaseDirectory).getCanonicalPath();
                String filePath = pFile.getCanonicalPath();
                // The added separator keeps a sibling whose name merely begins with the base name
                // from matching.
                String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
                return filePath.startsWith(basePrefix);
            } catch (IOException ex) {
                return false;
            }
        }


        /**
         * Copies the start of a remote SMB song into a temp file and stores its tags in
         * SongTagDatabase, keyed by the path plus login suffix that PlayerManager also receives.
         * It acts only in the two tag-downloading modes, and DOWNLOAD_CURRENT_PLAYLIST skips paths
         * already stored. Copying stops at TAG_DOWNLOAD_LIMIT bytes, at end of stream or on
         * cancellation. Once the copy step starts, the finally block deletes the temp file. Errors
         * are added to the profile; interrupts end the method quietly.
         */
        private void downloadLANTags(SyncProfile pProfile, String pPath, String pLoginDetails, NtlmPasswordAuthentication pLogin) {
            try {
                if (pProfile.mSyncDownloadTagMode == SYNC_MODE_DOWNLOAD || pProfile.mSyncDownloadTagMode == SYNC_MODE_DOWNLOAD_CURRENT_PLAYLIST) {

                    String songPathWithLogin = pPath + pLoginDetails;

                    if (!mNAPTagDatabase.isOpen()) {
                        mNAPTagDatabase.open();
                    }

                    //Check If Exists First, Skip if Already Stored
                    if (pProfile.mSyncDownloadTagMode == SYNC_MODE_DOWNLOAD_CURRENT_PLAYLIST) {

                        // Only the row count matters here, and the cursor is closed on both
                        // branches.
                        Cursor napDB = mNAPTagDatabase.runQuery(new String[]{"Title"}, "Path = ?", new String[]{songPathWithLogin}, "", "", "");
                        if (napDB != null) {
                            //Song Already Exists
                            if (napDB.getCount() > 0) {
                                napDB.close();
                                return;
                            }

                            napDB.close();
                        }
                    }

                    //Start Download
                    SmbFile dlFile = new SmbFile(pPath, pLogin);

                    //Set Receive Time Out
                    dlFile.setReadTimeout(10000);

                    //Download Stream
                    InputStream inStream = dlFile.getInputStream();

                    //Start Streaming File
                    String tempTagFile = TEMP_TAG_FILE_WITHOUT_EXT + FileUtils.getFileExtension(pPath);

                    // The extension comes from the remote file name, so the full temp path is
                    // checked to stay inside the cache directory. If it does not, the remote
                    // stream that is already open is closed and no tags are read.
                    if (!isWithinDirectory(new File(TEMP_TAG_FILE_WITHOUT_EXT).getParent(), new File(tempTagFile))) {
                        if (inStream != null)
                            inStream.close();
                        return;
                    }

                    try {

                        //Open File
                        FileOutputStream outStream = new FileOutputStream(tempTagFile, false);

                        //Check Stream was Returned and File writeable
                        if (inStream != null && outStream != null) {

                            Log.i("NAP", "Started Downloading for Tags: " + pPath);

                            long totalBytes = 0;
                            int readBytes = 0;
                            //8Kb Byte Array
                            byte[] arrData = new byte[BUFFZER_SIZE];

                            //While reading not yet finished OR thread not cancelled
                            while (readBytes != -1 && mKeepRunningSynchronization) {

                                // Example: with a limit of 65536 bytes and full 8192-byte reads,
                                // the loop breaks after the eighth read, when the total reaches
                                // 65536. At end of stream read returns -1; it is added to the
                                // total, but the loop test then ends the loop.
                                readBytes = inStream.read(arrData, 0, arrData.length);

                                totalBytes += readBytes;

                                //Write from Byte Array
                                if (readBytes > 0 && readBytes <= arrData.length)
                                    outStream.write(arrData, 0, readBytes);

                                if (totalBytes >= TAG_DOWNLOAD_LIMIT) {
                                    break;
                                }
                            }
                            //Close Streams
                            inStream.close();
                            outStream.close();

                            //Scan Tags and Add to Database
                            SongTagsHolder currentSongTags = SongTags.RetrieveFileTags(tempTagFile, true);
                            // A null result from RetrieveFileTags means no tags were found, and
                            // nothing is stored.
                            if (currentSongTags != null) {

                                //Add Tags to the Tag Database
                                ContentValues napUpdateValues = new ContentValues();
                                //Update Artist, Title & Path
                                napUpdateValues.put("Artist", currentSongTags.mArtist);
                                napUpdateValues.put("Title", currentSongTags.mTitle);
                                // The path key includes the login suffix so it matches the exact
                                // string sent to the playlist. The row is written with
                                // updateOrInsertQuery keyed on that same path.
                                napUpdateValues.put("Path", songPathWithLogin);
                                //Additional Tags
                                napUpdateValues.put("Album", currentSongTags.mAlbum);
                                napUpdateValues.put("Genre", currentSongTags.mGenre);
                                napUpdateValues.put("Year", currentSongTags.mYear);

                                //Insert/Update Tags to Database
                                mNAPTagDatabase.updateOrInsertQuery(napUpdateValues, "Path = ?", new String[]{songPathWithLogin});


                            } else {
                                Log.i("NAP", "Failed to Extract Song Tags For: " + pPath);
                            }

                        }

                    } finally {
                        //Delete Temp File
                        File currentFile = new File(tempTagFile);
                        if (currentFile.exists()) {
                            currentFile.delete();
                        }
                    }
                }
            } catch (SmbAuthException ex2) {
                // Authentication failures are reported as bad login details. Other SMB errors are
                // handled by the SmbException catch, which reports unknown hosts separately.
                pProfile.AddError("Bad Login Details.\nSource: " + pPath);
            } catch (java.io.InterruptedIOException ex3) {
                //Do Nothing, but allow Process to End Gracefully
            } catch (ClosedByInterruptException e) {
                //Do Nothing, but allow Process to End Gracefully
            } catch (SmbException ex) {
                if (ex.getRootCause() != null && ex.getRootCause().getClass() == UnknownHostException.class) {
                    pProfile.AddError("Message: Unknown Host Address: " + ex.getMessage() + "\nSource: " + pPath);
                } else {
                    pProfile.AddError("Message: " + ex.getMessage() + "\nSource: " + pPath);
                }
            } catch (Exception ex) {
                pProfile.AddError("Message: " + ex.getMessage() + "\nSource: " + pPath);
            }
        }


        private void processLANDirectory(SyncProfile pProfile, String pRemoteDirectory, String pLocalDirectory, NtlmPasswordAuthentication pLogin) {
            try {
                //First Check if Connection is Available
                if (!isNetworkAvailable()) {
                    pProfile.AddError("Message: Wifi Unavailable.\nSource: " + pRemoteDirectory);
                    return;
                }

                // A cancelled run returns here without listing anything, so the recursion unwinds
                // quickly after MESSAGE_STOP.
                if (mKeepRunningSynchronization) {

                    //Add smb://, slash first
                    if (!pRemoteDirectory.startsWith("smb://"))
                        pRemoteDirectory = "smb://" + pRemoteDirectory;
                    //Add Slash to Name if Missing
                    if (!pRemoteDirectory.endsWith("/"))
                        pRemoteDirectory += "/";

                    //JCIFS Library Method
                    SmbFile dlFile = new SmbFile(pRemoteDirectory, pLogin);

                    // A remote path that is not a directory is skipped without an error.
                    if (dlFile.isDirectory()) {

                        //Get File List
                        SmbFile[] dirFiles = dlFile.listFiles(new RemoteFileFilterSongsDirectories());

                        //Sort Files by Name
                        for (int i = 0; i < dirFiles.length; i++) {
                            // Compares each entry with every other entry and swaps when the outer
                            // entry sorts before the inner one. After all n×n comparisons the
                            // array is in ascending, case-insensitive name order, so files are
                            // handled and added alphabetically. Example: [c, A, b] becomes [A, c,
                            // b] at i=1, then [A, b, c] at i=2.
                            for (int x = 0; x < dirFiles.length; x++) {
                                if (x != i && dirFiles[i].getName().compareToIgnoreCase(dirFiles[x].getName()) < 0) {
                                    SmbFile temp = dirFiles[i];
                                    dirFiles[i] = dirFiles[x];
                                    dirFiles[x] = temp;
                                }
                            }
                        }

                        //Login Details
                        String loginDetails = RemoteNetworkUtils.addLoginDetailsForPlaylist(pLogin);

                        // ADD_CURRENT_PLAYLIST copies nothing, so it needs no local directory. The
                        // playlist gets each remote path plus login details for streaming.
                        if (pProfile.mSyncMode == SYNC_MODE_ADD_CURRENT_PLAYLIST) {

                            //List to Group Songs to Add to the Playlist
                            List<String> lstSongs = new LinkedList<String>();

                                //Loop Through Items
                                for (int i = 0; i < dirFiles.length && mKeepRunningSynchronization; i++) {

                                    //Download Directory
                                    if (pProfile.mIncludeSubDirectories && dirFiles[i].isDirectory()) {

                                        //Constuct URL Path
                                        String currentRemoteDir = joinPaths(pRemoteDirectory, dirFiles[i].getName());
                                        //Constuct Local Path
                                        String currentLocalDir = joinPaths(pLocalDirectory, dirFiles[i].getName());
                                        //Process Remote Files
                                        processLANDirectory(pProfile, currentRemoteDir, currentLocalDir, pLogin);
                                    }
                                    //File Download
                                    else if (dirFiles[i].isFile()) {

                                        //Add Songs to List
                                        lstSongs.add(dirFiles[i].getPath() + loginDetails);

                                        //Download Tags
                                        downloadLANTags(pProfile, dirFiles[i].getPath(), loginDetails, pLogin);

                                        //Check Cache
                                        if(lstSongs.size() > 150) {

                                            // Songs go out in batches: once the list holds more
                                            // than 150 entries (at the 151st song), they are sent
                                            // to PlayerManager in one intent and the list is
                                            // cleared, which keeps each intent's extras bounded.
                                            // Each recursion level keeps its own list.
                                            Intent newIntent = new Intent(mAppContext, PlayerManager.class);
                                            newIntent.setAction("ADD_SONGS_IF_NOT_PRESENT_NO_UPDATE_NO_TAGS");
                                            newIntent.putExtra("ADD_SONGS_IF_NOT_PRESENT_NO_UPDATE_NO_TAGS", lstSongs.toArray(new String[lstSongs.size()]));
                                            mAppContext.startService(newIntent);

                                            //Reset Cache
                                            lstSongs.clear();
                                        }
                                    }
                                }

                                //Store Remaining Cached Songs
                                if(lstSongs.size() != 0) {

                                    // Sends the last, partial batch of this directory level after
                                    // the loop, including when the loop was ended by cancellation.
                                    Intent newIntent = new Intent(mAppContext, PlayerManager.class);
                                    newIntent.setAction("ADD_SONGS_IF_NOT_PRESENT_NO_UPDATE_NO_TAGS");
                                    newIntent.putExtra("ADD_SONGS_IF_NOT_PRESENT_NO_UPDATE_NO_TAGS", lstSongs.toArray(new String[lstSongs.size()]));
                                    mAppContext.startService(newIntent);

                                    //Reset Cache
                                    lstSongs.clear();
                                }

                        } else {

                            //Only Download if a Local Directory is Set
                            if (!pLocalDirectory.trim().equalsIgnoreCase("")) {

                                // The copying modes need a local directory. A blank one records an
                                // error and copies nothing at this level.
                                for (int j = 0; j < dirFiles.length && mKeepRunningSynchronization; j++) {

                                    //Download Directory
                                    if (pProfile.mIncludeSubDirectories && dirFiles[j].isDirectory()) {

                                        //Constuct URL Path
                                        String currentRemoteDir = joinPaths(pRemoteDirectory, dirFiles[j].getName());
                                        //Constuct Local Path
                                        String currentLocalDir = joinPaths(pLocalDirectory, dirFiles[j].getName());
                                        //Process Remote Files
                                        processLANDirectory(pProfile, currentRemoteDir, currentLocalDir, pLogin);
                                    }
                                    //File Download
                                    else if (dirFiles[j].isFile()) {

                                        //Constuct Local Path
                                        String currentLocalFile = joinPaths(pLocalDirectory, dirFiles[j].getName());

                                        // Containment is checked against the profile's root local
                                        // directory, not the current subdirectory. Nested folders
                                        // are therefore allowed, but a remote name that resolves
                                        // outside the root is refused with an error and skipped.
                                        File localFile = new File(currentLocalFile);

                                        //Skip Files that would be Stored Outside the Local Directory
                                        if (!isWithinDirectory(pProfile.mLocalDirectory, localFile)) {
                                            pProfile.AddError("Invalid file name.\nSource: " + dirFiles[j].getPath());
                                            continue;
                                        }

                                        //Create Directories
                                        (new File(pLocalDirectory)).mkdirs();

                                        //If Local File Exists, Re-Download Only if File Size is Different
                                        boolean downloadCurrentFile = false;

                                        // Size is the only freshness test: equal sizes leave the
                                        // file alone even if its content changed. A missing file
                                        // is created empty first, so an unfinished copy leaves a
                                        // size that differs from a non-empty remote file, and the
                                        // next run copies it again.
                                        if (localFile.exists()) {

                                            //File Size is not same, Overwrite Local File
                                            if (localFile.length() != dirFiles[j].length())
                                                downloadCurrentFile = true;
                                            //Else Do Not Download
                                            else
                                                downloadCurrentFile = false;

                                        } else {
                                            //Create File
                                            localFile.createNewFile();
                                            //Force Download due to File Not Exists
                                            downloadCurrentFile = true;
                                        }

                                        //Download or Verify File
                                        if (downloadCurrentFile) {

                                            //Download
                                            processLANDownload(pProfile, dirFiles[j], localFile, pLogin);

                                            // Restores the profile-level ticker after
                                            // processLANDownload showed the per-file one.
                                            performNotification("Syncing Profile: " + pProfile.mSyncName);

                                        } else {

                                            //File Already Downloaded, Add it to the Playlist
                                            if (pProfile.mSyncMode != SYNC_MODE_DOWNLOAD) {

                                                // An existing copy is sent again with the _NO_UPDATE
                                                // action, pairing the local path under ADD_SONGS
                                                // with the remote address plus login under the
                                                // action key. Nothing is sent in pure DOWNLOAD mode.
                                                Intent newIntent = new Intent(mAppContext, PlayerManager.class);
                                                newIntent.setAction("ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS_NO_TAGS_NO_UPDATE");
                                                newIntent.putExtra("ADD_SONGS", new String[]{localFile.getPath()});
                                                newIntent.putExtra("ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS_NO_TAGS_NO_UPDATE", new String[]{dirFiles[j].getPath() + loginDetails});
                                                mAppContext.startService(newIntent);

                                            }

                                        }

                                    }
                                }

                            } else {
                                pProfile.AddError("No Local Directory to store files.\nSource: " + pRemoteDirectory);
                            }

                        }

                    }
                }

            } catch (SmbAuthException ex2) {
                // An error ends only this level. Each recursive call has its own try, so a failing
                // subdirectory does not stop its siblings. When the exception has no message, a
                // generic text is recorded instead.
                pProfile.AddError("Bad Login Details.\nSource: " + pRemoteDirectory);
            } catch (java.io.InterruptedIOException ex3) {
                //Do Nothing, but allow Process to End Gracefully
            } catch (ClosedByInterruptException e) {
                //Do Nothing, but allow Process to End Gracefully
            } catch (SmbException ex) {
                if (ex.getRootCause() != null && ex.getRootCause().getClass() == UnknownHostException.class) {
                    pProfile.AddError("Message: Unknown Host Address: " + ex.getMessage() + "\nSource: " + pRemoteDirectory);
                } else {
                    String strTemp = ex.getMessage();
                    if (strTemp == null)
                        strTemp = "LAN Download failed after encountering an unknown error.";
                    pProfile.AddError("Message: " + strTemp + "\nSource: " + pRemoteDirectory);
                }
            } catch (Exception ex) {
                String strTemp = ex.getMessage();
                if (strTemp == null)
                    strTemp = "LAN Download failed after encountering an unknown error.";
                pProfile.AddError("Message: " + strTemp + "\nSource: " + pRemoteDirectory);
            }

        }


        /**
         * Copies one SMB file over the local file in 4 KB chunks with a 6000 ms read timeout. It
         * records an error and copies nothing when no network is connected or the local file is
         * not writable, and stops early when the cancel flag clears. Only a copy that reached end
         * of stream is sent to PlayerManager, and only outside DOWNLOAD mode.
         */
        private void processLANDownload(SyncProfile pProfile, SmbFile pRemoteFile, File pLocalFile, NtlmPasswordAuthentication pLogin) {
            try {

                //First Check if Connection is Available
                if (!isNetworkAvailable()) {
                    pProfile.AddError("Message: Wifi Unavailable.\nSource: " + pRemoteFile.getParent());
                }
                else if (pLocalFile.canWrite() && mKeepRunningSynchronization) {

                    //Set Receive Timeout
                    pRemoteFile.setReadTimeout(6000);

                    //Download Stream
                    InputStream inStream = pRemoteFile.getInputStream();

                    //Open File
                    FileOutputStream outStream = new FileOutputStream(pLocalFile.getPath(), false);


                    // Opening the output stream without append truncates the file, so a cancelled
                    // copy leaves a shorter file, which processLANDirectory's size check copies
                    // again on the next run.
                    if (inStream != null && outStream != null) {

                        Log.i("NAP", "Started Synchronize LAN Download: " + pRemoteFile.getPath());

                        performNotification("Syncing File: " + pRemoteFile.getName());

                        int readBytes = 0;

                        //4Kb Byte Array
                        byte[] arrData = new byte[BUFFER_SIZE];

                        //While reading not yet finished OR thread not cancelled
                        while (readBytes != -1 && mKeepRunningSynchronization) {

                            readBytes = inStream.read(arrData, 0, arrData.length);

                            //Write from Byte Array
                            if (readBytes > 0 && readBytes <= arrData.length)
                                outStream.write(arrData, 0, readBytes);

                        }

                        //Close Streams
                        inStream.close();
                        outStream.close();

                        Log.i("NAP", "Finished Synchronize LAN Download.");

                        //Update Playlist with New File
                        if (readBytes == -1 && mAppContext != null && pProfile.mSyncMode != SYNC_MODE_DOWNLOAD) {

                            // readBytes is -1 only when the loop ended at end of stream, not by
                            // cancellation, so partial copies are never sent to the playlist. The
                            // remote address sent includes login details built from pLogin.
                            Intent newIntent = new Intent(mAppContext, PlayerManager.class);
                            newIntent.setAction("ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS_NO_TAGS");
                            newIntent.putExtra("ADD_SONGS", new String[]{pLocalFile.getPath()});
                            newIntent.putExtra("ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS_NO_TAGS", new String[]{RemoteNetworkUtils.lanAddLoginDetailsForPlaylist(pRemoteFile.getPath(), pLogin)});
                            mAppContext.startService(newIntent);
                        }
                    }
                } else if (!pLocalFile.canWrite()) {
                    pProfile.AddError("Unable to write to local file: " + pLocalFile.getPath());
                }

            } catch (java.io.FileNotFoundException ex) {
                // A FileNotFoundException from the output stream means the local path could not be
                // opened for writing.
                pProfile.AddError("Parent directory of file is not writable. " + ex.getMessage() + "\nSource: " + pRemoteFile.getPath());
            } catch (SmbAuthException ex2) {
                pProfile.AddError("Message: Bad Login Details. \nSource: " + pRemoteFile.getPath());
            } catch (java.io.InterruptedIOException ex3) {
                //Do Nothing, but allow Process to End Gracefully
            } catch (ClosedByInterruptException e) {
                //Do Nothing, but allow Process to End Gracefully
            } catch (SmbException ex) {
                if (ex.getRootCause() != null && ex.getRootCause().getClass() == UnknownHostException.class) {
                    pProfile.AddError("Message: Unknown Host Address: " + ex.getMessage() + "\nSource: " + pRemoteFile.getPath());
                } else {
                    pProfile.AddError("Message: " + ex.getMessage() + "\nSource: " + pRemoteFile.getPath());
                }
            } catch (Exception ex) {
                pProfile.AddError("Message: " + ex.getMessage() + "\nSource: " + pRemoteFile.getPath());
            }
        }


        /**
         * Downloads one FTP file through ftp4j into pLocalFile. pRemoteFilePath is the server
         * path; pRootPath is used only to build messages and playlist addresses. It first requires
         * isInternetAvailable under the profile's mobile-data setting and a writable local file. A
         * download counts as successful when the local length equals pRemoteFileSize and the
         * listener saw no failure or abort; only then, outside DOWNLOAD mode, is the file sent to
         * PlayerManager.
         */
        private void processFTPDownload(SyncProfile pProfile, FTPClient pFTPClient, String pRootPath, long pRemoteFileSize, String pRemoteFilePath, FTPFile pRemoteFile, File pLocalFile, String pLoginDetails) {
            try {

                //First Check if Connection is Available
                if (!isInternetAvailable(pProfile.mFTPMobileData)) {
                    pProfile.AddError("Message: Internet Unavailable. Mobile Data Use may be Disabled.\nSource: " + joinPaths(pRootPath, pRemoteFilePath));
                }
                //If current Local File is Writable
                else if (pLocalFile.canWrite() && mKeepRunningSynchronization) {

                    Log.i("NAP", "Started Synchronize FTP Download: " + joinPaths(pRootPath, pRemoteFilePath));

                    // The listener keeps the client so it can abort the transfer once the cancel
                    // flag clears. The abort surfaces as FTPAbortedException, which ends this
                    // method quietly.
                    performNotification("Syncing File: " + pRemoteFile.getName());

                    //Set CallBack Listener for Transfer Status
                    FTPDownloadListener newListener = new FTPDownloadListener();

                    //Reference to Current Client so the Listener can Abort the Transfer
                    newListener.mFTPClient = pFTPClient;

                    //Download Path not File URI
                    pFTPClient.download(pRemoteFilePath, pLocalFile, newListener);

                    Log.i("NAP", "Finished Synchronize FTP Download.");

                    //File Size Check + Download Status Check
                    if (pRemoteFileSize == pLocalFile.length() && !newListener.mTransferFailed && mAppContext != null) {

                        if (pProfile.mSyncMode != SYNC_MODE_DOWNLOAD) {

                            Intent newIntent = new Intent(mAppContext, PlayerManager.class);
                            newIntent.setAction("ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS_NO_TAGS");
                            newIntent.putExtra("ADD_SONGS", new String[]{pLocalFile.getPath()});

                            //Build Full Remote URI + Login Details
                            String remoteFileName = pRootPath;
                            // Builds the playlist address from the root, the [|RDir|] marker, the
                            // remote path and the login suffix, adding a slash before the marker
                            // only when neither side has one. Example: root ftp.host and path
                            // /music/a.mp3 give [|ftp|]ftp.host[|RDir|]/music/a.mp3 followed by
                            // the login details.
                            if(!remoteFileName.endsWith("/") && !pRemoteFilePath.startsWith("/")){
                                remoteFileName += ("/" + "[|RDir|]" + pRemoteFilePath);
                            } else {
                                remoteFileName += ("[|RDir|]" + pRemoteFilePath);
                            }
                            newIntent.putExtra("ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS_NO_TAGS", new String[]{"[|ftp|]" + remoteFileName + pLoginDetails});
                            mAppContext.startService(newIntent);
                        }
                    }
                    //If Download Failed Notify Status
                    else if(newListener.mTransferFailed) {
                        Log.i("NAP", "Synchronize FTP Download Failed.");
                        // A failed or aborted transfer is recorded as an error. A size mismatch
                        // without a listener failure records nothing here, and the size check on
                        // the next run retries the file.
                        pProfile.AddError("Transfer Failed: " + pRemoteFilePath);
                    }

                } else if (!pLocalFile.canWrite()) {
                    pProfile.AddError("Unable to write to local file: " + pLocalFile.getPath());
                }

            } catch (java.io.FileNotFoundException ex2) {
                pProfile.AddError("Message: Parent directory of file is not writable.\nSource: " + pLocalFile.getPath());
            } catch (FTPException ex) {
                // FTP errors are classified by message text in a fixed order: no message, then
                // login wording, then timeout, broken pipe or closed connection, then reply code
                // 550 or a failed directory change, and finally the raw message. Because of the
                // order, a message that mentions both login and timeout is reported as a login
                // problem.
                if (ex.getMessage() == null) {
                    pProfile.AddError("Message: FTP Download Failed after encountering an unknown error.\nSource: " + joinPaths(pRootPath, pRemoteFilePath));
                } else if (ex.getMessage().equalsIgnoreCase("Login authentication failed") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("login") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("log in") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("no entry found")) {
                    pProfile.AddError("Message: Bad Login Details.\nSource: " + joinPaths(pRootPath, pRemoteFilePath));
                }
                //Timeout, broken pipe or closed connection
                else if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("timeout") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("broken pipe") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("ftpconnection closed")) {
                    if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("ftpconnection closed")) {
                        pProfile.AddError("Message: The FTP Connection has been terminated by the server.");
                    } else {
                        pProfile.AddError("Message: The FTP Connection has timed out.\nSource: " + joinPaths(pRootPath, pRemoteFilePath));
                    }
                } else if (ex.getCode() == 550 || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("failed to change directory")) {
                    pProfile.AddError("Message: Unable to access specified directory or file. It may not exist or you may not have permission to access it.\nSource: " + joinPaths(pRootPath, pRemoteFilePath));
                } else {
                    pProfile.AddError("Message: " + ex.getMessage() + "\nSource: " + joinPaths(pRootPath, pRemoteFilePath));
                }
            } catch (java.io.InterruptedIOException ex3) {
                //Do Nothing, but allow Process to End Gracefully
            } catch (FTPAbortedException e2) {
                //Do Nothing, but allow Process to End Gracefully
            } catch (ClosedByInterruptException e) {
                //Do Nothing, but allow Process to End Gracefully
            } catch (Exception ex) {
                if (ex.getMessage() == null) {
                    pProfile.AddError("Message: FTP Downlaod Failed after encountering an unknown error.\nSource: " + joinPaths(pRootPath, pRemoteFilePath));
                } else if (ex.getMessage().equalsIgnoreCase("Login authentication failed")) {
                    pProfile.AddError("Message: Bad Login Details.\nSource: " + joinPaths(pRootPath, pRemoteFilePath));
                } else if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("timeout") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("broken pipe") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("ftpconnection closed")) {
                    if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("ftpconnection closed")) {
                        pProfile.AddError("Message: The FTP Connection has been terminated by the server.");
                    } else {
                        pProfile.AddError("Message: The FTP Connection has timed out.\nSource: " + joinPaths(pRootPath, pRemoteFilePath));
                    }
                } else {
                    pProfile.AddError("Message: " + ex.getMessage() + "\nSource: " + joinPaths(pRootPath, pRemoteFilePath));
                }
            }
        }


        /**
         * Walks one FTP directory level on a client that is already logged in, following the same
         * steps as processLANDirectory. It checks connectivity, chooses the local address for
         * active-mode data connections, changes into the normalised directory, lists and sorts it,
         * then either batches remote songs with tag reads or copies changed files. Only names
         * accepted by SongLoader.isSong are treated as songs, and directories and links are
         * followed when subdirectories are included.
         */
        private void processFTPDirectory(SyncProfile pProfile, FTPClient pFTPClient, String pRootPath, String pRemoteDirectory, String pLocalDirectory) {
            try {

                //First Check if Connection is Available
                if (!isInternetAvailable(pProfile.mFTPMobileData)) {
                    pProfile.AddError("Message: Internet Unavailable. Mobile Data Use may be Disabled.\nSource: " + joinPaths(pRootPath, pRemoteDirectory));
                    return;
                }

                //Check if Current Connection is Mobile
                if (!isInternetAvailableMobile(mAppContext) && !pFTPClient.isPassive())
                {
                    //Use the Wifi Address for Active Data Transfers
                    String wifiIP = getWifiIP(mAppContext);
                    // In active mode the server connects back to the address ftp4j advertises.
                    // When the active network is not mobile, the Wi-Fi address is published
                    // through this process-wide system property, which every ftp4j client in the
                    // process then uses until it changes.
                    if (wifiIP.trim() != "")
                        System.setProperty("ftp4j.activeDataTransfer.hostAddress", wifiIP);
                } else if (isInternetAvailableMobile(mAppContext) && !pFTPClient.isPassive())
                {
                    //Use the Mobile Address for Active Data Transfers
                    String mobileIP = getMobileIP(mAppContext);
                    // On mobile data, the first non-loopback address that differs from the Wi-Fi
                    // address is published instead. An empty result leaves the earlier value in
                    // place.
                    if (mobileIP != "")
                        System.setProperty("ftp4j.activeDataTransfer.hostAddress", mobileIP);
                }

                // Normalises the directory to an absolute path with a trailing slash (music
                // becomes /music/). Joined child paths are then absolute, so recursion does not
                // depend on the client's current directory and needs no change back after a
                // recursive call.
                if (mKeepRunningSynchronization) {
                    //Make sure there is a Slash Before the File Name
                    if (!pRemoteDirectory.startsWith("/"))
                        pRemoteDirectory = "/" + pRemoteDirectory;
                    //Add Slash to Name if Missing
                    if (!pRemoteDirectory.endsWith("/"))
                        pRemoteDirectory += "/";

                    //List Remote Directory
                    pFTPClient.changeDirectory(pRemoteDirectory);
                    FTPFile[] dirFiles = pFTPClient.list();

                    //Sort Files by Name
                    for (int i = 0; i < dirFiles.length; i++) {
                        // Same all-pairs sort as the LAN walk, giving ascending, case-insensitive
                        // name order.
                        for (int x = 0; x < dirFiles.length; x++) {
                            if (x != i && dirFiles[i].getName().compareToIgnoreCase(dirFiles[x].getName()) < 0) {
                                FTPFile temp = dirFiles[i];
                                dirFiles[i] = dirFiles[x];
                                dirFiles[x] = temp;
                            }
                        }
                    }

                    // Login suffix for playlist addresses, built from the client's passive flag,
                    // port, user name and password. The NTLM object is created with an empty
                    // domain just to carry the credentials.
                    String loginDetails = RemoteNetworkUtils.ftpAddDetailsForPlaylist(pFTPClient.isPassive(), pFTPClient.getPort(), new NtlmPasswordAuthentication("", pFTPClient.getUsername(), pFTPClient.getPassword()));

                    if (pProfile.mSyncMode == SYNC_MODE_ADD_CURRENT_PLAYLIST) {

                        //List to Group Songs to Add to the Playlist
                        List<String> lstSongs = new LinkedList<String>();

                        // Directory and link entries recurse when subdirectories are included.
                        // File entries must also pass SongLoader.isSong, and other entry types are
                        // ignored. The loop stops between entries once the cancel flag clears.
                        for (int i = 0; i < dirFiles.length && mKeepRunningSynchronization; i++) {

                            //Download Directory
                            if (pProfile.mIncludeSubDirectories && (dirFiles[i].getType() == FTPFile.TYPE_DIRECTORY || dirFiles[i].getType() == FTPFile.TYPE_LINK)) {

                                //Constuct URL Path
                                String currentRemoteDir = joinPaths(pRemoteDirectory, dirFiles[i].getName());
                                //Constuct Local Path
                                String currentLocalDir = joinPaths(pLocalDirectory, dirFiles[i].getName());
                                //Process Remote Files
                                processFTPDirectory(pProfile, pFTPClient, pRootPath, currentRemoteDir, currentLocalDir);
                            }
                            //File Download
                            else if (dirFiles[i].getType() == FTPFile.TYPE_FILE && (SongLoader.isSong(dirFiles[i].getName()))) {

                                //Build Remote Path
                                String filePath = pRootPath + "[|RDir|]" + pRemoteDirectory;
                                // pRemoteDirectory already starts and ends with a slash, so
                                // filePath has the form root[|RDir|]/dir/name, the same shape
                                // processFTPDownload builds for copied files.
                                filePath = joinPaths(filePath, dirFiles[i].getName());

                                //Add Songs to List with the FTP Header
                                lstSongs.add("[|ftp|]" + filePath + loginDetails);

                                //Download Tags
                                downloadFTPTags(pProfile, pFTPClient, filePath, joinPaths(pRemoteDirectory, dirFiles[i].getName()), loginDetails);

                                //Check Cache
                                if(lstSongs.size() > 150) {

                                    // Batches larger than 150 songs are sent to PlayerManager and
                                    // the list is cleared, as in the LAN walk.
                                    Intent newIntent = new Intent(mAppContext, PlayerManager.class);
                                    newIntent.setAction("ADD_SONGS_IF_NOT_PRESENT_NO_UPDATE_NO_TAGS");
                                    newIntent.putExtra("ADD_SONGS_IF_NOT_PRESENT_NO_UPDATE_NO_TAGS", lstSongs.toArray(new String[lstSongs.size()]));
                                    mAppContext.startService(newIntent);

                                    //Reset Cache
                                    lstSongs.clear();
                                }

                            }
                        }

                        //Store Remaining Cached Songs
                        if(lstSongs.size() != 0) {

                            Intent newIntent = new Intent(mAppContext, PlayerManager.class);
                            newIntent.setAction("ADD_SONGS_IF_NOT_PRESENT_NO_UPDATE_NO_TAGS");
                            newIntent.putExtra("ADD_SONGS_IF_NOT_PRESENT_NO_UPDATE_NO_TAGS", lstSongs.toArray(new String[lstSongs.size()]));
                            mAppContext.startService(newIntent);

                            //Reset Cache
                            lstSongs.clear();
                        }

                    } else {
                        //Only Download if a Local Directory is Set
                        if (!pLocalDirectory.trim().equalsIgnoreCase("")) {

                            for (int j = 0; j < dirFiles.length && mKeepRunningSynchronization; j++) {

                                //Download Directory
                                if (pProfile.mIncludeSubDirectories && (dirFiles[j].getType() == FTPFile.TYPE_DIRECTORY || dirFiles[j].getType() == FTPFile.TYPE_LINK)) {

                                    //Constuct URL Path
                                    String currentRemoteDir = joinPaths(pRemoteDirectory, dirFiles[j].getName());
                                    //Constuct Local Path
                                    String currentLocalDir = joinPaths(pLocalDirectory, dirFiles[j].getName());
                                    //Process Remote Files
                                    processFTPDirectory(pProfile, pFTPClient, pRootPath, currentRemoteDir, currentLocalDir);
                                }
                                //File Download
                                else if (dirFiles[j].getType() == FTPFile.TYPE_FILE && (SongLoader.isSong(dirFiles[j].getName()))) {

                                    //Constuct Local Path
                                    String currentLocalFile = joinPaths(pLocalDirectory, dirFiles[j].getName());
                                    File localFile = new File(currentLocalFile);

                                    //Skip Files that would be Stored Outside the Local Directory
                                    if (!isWithinDirectory(pProfile.mLocalDirectory, localFile)) {
                                        // Checked against the profile's root local directory, so
                                        // nested folders are allowed while names that resolve
                                        // outside it are refused and skipped.
                                        pProfile.AddError("Invalid file name.\nSource: " + joinPaths(pRootPath, joinPaths(pRemoteDirectory, dirFiles[j].getName())));
                                        continue;
                                    }

                                    //Constuct Remote Path
                                    String currentRemoteFile = joinPaths(pRemoteDirectory, dirFiles[j].getName());
                                    (new File(pLocalDirectory)).mkdirs();

                                    //Get remote file size from the listing
                                    long remoteFileSize = dirFiles[j].getSize();
                                    //A negative size means the listing did not include it, so ask the server
                                    if (remoteFileSize < 0)
                                        remoteFileSize = pFTPClient.fileSize(currentRemoteFile);

                                    //If Local File Exists, Re-Download Only if File Size is Different
                                    boolean downloadCurrentFile = false;

                                    // A negative size means the listing did not include one, and
                                    // it has already been replaced by a SIZE query to the server.
                                    // As on the LAN side, a missing file is created empty, so an
                                    // unfinished download leaves a mismatched size for the next
                                    // run.
                                    if (localFile.exists()) {

                                        //File Size is not same, Overwrite Local File
                                        if (localFile.length() != remoteFileSize)
                                            downloadCurrentFile = true;
                                        //Else Do Not Download
                                        else
                                            downloadCurrentFile = false;

                                    } else {
                                        //Create File
                                        localFile.createNewFile();
                                        //Force Download due to File Not Exists
                                        downloadCurrentFile = true;
                                    }

                                    //Download or Verify File
                                    if (downloadCurrentFile) {

                                        localFile.mkdirs();

                                        //Download this Current File
                                        processFTPDownload(pProfile, pFTPClient, pRootPath, remoteFileSize, currentRemoteFile, dirFiles[j], localFile, loginDetails);

                                        // Restores the profile-level ticker after the per-file
                                        // one.
                                        performNotification("Syncing Profile: " + pProfile.mSyncName);

                                    } else {

                                        //File Already Downloaded, Add it to the Playlist
                                        if (pProfile.mSyncMode != SYNC_MODE_DOWNLOAD) {

                                            Intent newIntent = new Intent(mAppContext, PlayerManager.class);
                                            newIntent.setAction("ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS_NO_TAGS_NO_UPDATE");
                                            newIntent.putExtra("ADD_SONGS", new String[]{localFile.getPath()});
                                            //Build Full Remote URI + Login Details
                                            String remoteFileName = pRootPath;
                                            // Same root, marker and path construction as in
                                            // processFTPDownload. currentRemoteFile starts with a
                                            // slash here, so the else branch applies.
                                            if(!remoteFileName.endsWith("/") && !currentRemoteFile.startsWith("/")){
                                                remoteFileName += ("/" + "[|RDir|]" + currentRemoteFile);
                                            } else {
                                                remoteFileName += ("[|RDir|]" + currentRemoteFile);
                                            }
                                            newIntent.putExtra("ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS_NO_TAGS_NO_UPDATE", new String[]{"[|ftp|]" + remoteFileName + loginDetails});
                                            mAppContext.startService(newIntent);
                                        }
                                    }

                                }
                            }

                        }

                    }

                }

            } catch (FTPException ex) {
                // Directory-level FTP errors use the same classification as downloads, with the
                // directory as the source. An error ends only this level; sibling entries in the
                // caller continue.
                if (ex.getMessage() == null) {
                    pProfile.AddError("Message: FTP Download Failed after encountering an unknown error.\nSource: " + joinPaths(pRootPath, pRemoteDirectory));
                } else if (ex.getMessage().equalsIgnoreCase("Login authentication failed") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("login") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("log in") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("no entry found")) {
                    pProfile.AddError("Message: Bad Login Details.\nSource: " + joinPaths(pRootPath, pRemoteDirectory));
                }
                //Timeout, broken pipe or closed connection
                else if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("timeout") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("broken pipe") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("ftpconnection closed")) {
                    if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("ftpconnection closed")) {
                        pProfile.AddError("Message: The FTP Connection has been terminated by the server.");
                    } else {
                        pProfile.AddError("Message: The FTP Connection has timed out.\nSource: " + joinPaths(pRootPath, pRemoteDirectory));
                    }
                } else if (ex.getCode() == 550 || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("failed to change directory")) {
                    pProfile.AddError("Message: Unable to access specified directory or file. It may not exist or you may not have permission to access it.\nSource: " + joinPaths(pRootPath, pRemoteDirectory));
                } else {
                    pProfile.AddError("Message: " + ex.getMessage() + "\nSource: " + joinPaths(pRootPath, pRemoteDirectory));
                }
            } catch (java.io.InterruptedIOException ex3) {
                //Do Nothing, but allow Process to End Gracefully
            } catch (ClosedByInterruptException e) {
                //Do Nothing, but allow Process to End Gracefully
            } catch (Exception ex) {
                // For other exceptions, messages without timeout, broken-pipe or closed-connection
                // wording are recorded as they are. A closed connection and a timeout each get
                // their own text.
                if (ex.getMessage() == null) {
                    pProfile.AddError("Message: FTP Download Failed after encountering an unknown error.\nSource: " + joinPaths(pRootPath, pRemoteDirectory));
                } else if (!ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("timeout") && !ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("broken pipe") && !ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("ftpconnection closed")) {
                    pProfile.AddError("Message: " + ex.getMessage() + "\nSource: " + joinPaths(pRootPath, pRemoteDirectory));
                } else if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("ftpconnection closed")) {
                    pProfile.AddError("Message: The FTP Connection has been terminated by the server.");
                } else {
                    pProfile.AddError("Message: The FTP Connection has timed out.");
                }
            }

        }


        /**
         * Opens an FTP connection for a profile, logs in and returns the client positioned in the
         * profile's remote directory, or returns null after adding an error. The passive flag,
         * port and login come from the profile string. The host is the part before the [|RDir|]
         * marker and the directory is the rest. Anonymous login is used when no credentials are
         * stored. On failure a half-open client is disconnected; interrupts return null without an
         * error.
         */
        private FTPClient processFTPConnect(SyncProfile pProfile) {

            FTPClient newFTPClient = new FTPClient();

            try {
                FTPDetails ftpDetails = RemoteNetworkUtils.ftpReadDetails(pProfile.mRemoteDirectory);

                //Set Auto-NOOP to Keep the Connection Alive
                newFTPClient.setAutoNoopTimeout(FTP_KEEP_ALIVE);

                // TYPE_AUTO lets ftp4j choose text or binary transfer for each file from its
                // extension.
                newFTPClient.setPassive(ftpDetails.mPassive);
                newFTPClient.setType(FTPClient.TYPE_AUTO);

                //Address Without Details
                String currentAddr = RemoteNetworkUtils.removeDetails(pProfile.mRemoteDirectory);

                //Get trailing directory path
                int endDomainPos = currentAddr.indexOf("[|RDir|]");
                // Without the [|RDir|] marker the address cannot be split into host and directory,
                // so the profile is rejected before any network access.
                if (endDomainPos == -1 || endDomainPos == currentAddr.length() - 1) {
                    //Remote Directory is Invalid
                    pProfile.AddError("Invalid FTP Address.");
                    newFTPClient = null;
                }
                //Continue Process
                else {

                    //Split Address and Directory
                    String ftpConnectAddress = currentAddr.substring(0, endDomainPos);
                    // Example: ftp.host[|RDir|]/music splits into host ftp.host and directory
                    // /music. The marker's length is skipped so the directory does not include it.
                    String ftpDirectoryPath = currentAddr.substring(endDomainPos + "[|RDir|]".length());

                    //Start Connection
                    newFTPClient.connect(ftpConnectAddress, ftpDetails.mPortNumber);

                    //Login
                    if (ftpDetails.mLoginDetails != null)
                        newFTPClient.login(ftpDetails.mLoginDetails.getUsername(), ftpDetails.mLoginDetails.getPassword());
                    else
                        newFTPClient.login("anonymous", "noreply@login.example");

                    //Set to Remote Directory
                    newFTPClient.changeDirectory(ftpDirectoryPath);

                    //Set the Connector's Read Timeout
                    try {
                        // The read timeout is applied on a best-effort basis; a failure is logged
                        // and the connected client is still returned.
                        newFTPClient.getConnector().setReadTimeout(12);
                    }
                    catch (Exception ex) {
                        Log.e("NAP", new StringBuilder(String.valueOf(ex.getMessage())).append(" Source: Set FTP Timeout Failed").toString());
                    }
                }

            } catch (FTPException ex) {
                // Connection errors also map "Socket is not connected" to a connect timeout. The
                // login test here omits the "no entry found" wording that the download paths
                // check.
                if (ex.getMessage() == null) {
                    pProfile.AddError("Message: FTP Connection Failed after encountering an unknown error.");
                } else if (ex.getMessage().equalsIgnoreCase("Login authentication failed") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("login") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("log in")) {
                    pProfile.AddError("Message: Bad Login Details.");
                } else if (ex.getMessage().equalsIgnoreCase("Socket is not connected")) {
                    pProfile.AddError("Message: Timed out trying to connect to FTP Server.");
                }
                //Timeout, broken pipe or closed connection
                else if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("timeout") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("broken pipe") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("ftpconnection closed")) {
                    if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("ftpconnection closed")) {
                        pProfile.AddError("Message: The FTP Connection has been terminated by the server.");
                    } else {
                        pProfile.AddError("Message: The FTP Connection has timed out.");
                    }
                } else if (ex.getCode() == 550 || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("failed to change directory")) {
                    pProfile.AddError("Message: Unable to access specified directory or file. It may not exist or you may not have permission to access it.");
                }
                //Anything else
                else {
                    pProfile.AddError(ex.getMessage());
                }
                // The client is disconnected without sending QUIT and the reference is dropped, so
                // the caller skips this profile.
                try {
                    if (newFTPClient.isConnected())
                        newFTPClient.disconnect(false);
                } catch (Exception ex3) {

                }
                newFTPClient = null;
            } catch (java.io.InterruptedIOException ex2) {
                //Do Nothing, allow process to end
                try {
                    if (newFTPClient.isConnected())
                        newFTPClient.disconnect(false);
                } catch (Exception ex3) {

                }
                newFTPClient = null;
            } catch (ClosedByInterruptException e) {
                //Do Nothing, but allow Process to End Gracefully
                try {
                    if (newFTPClient.isConnected())
                        newFTPClient.disconnect(false);
                } catch (Exception ex3) {

                }
                newFTPClient = null;
            } catch (Exception ex) {
                if (ex.getMessage() == null) {
                    pProfile.AddError("Message: FTP Connection Failed after encountering an unknown error.");
                } else if (ex.getMessage().equalsIgnoreCase("Socket is not connected")) {
                    pProfile.AddError("Message: Timed out trying to connect to FTP Server.");
                } else if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("timeout") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("broken pipe") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("ftpconnection closed")) {
                    if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("ftpconnection closed")) {
                        pProfile.AddError("Message: The FTP Connection has been terminated by the server.");
                    } else {
                        pProfile.AddError("Message: The FTP Connection has timed out.");
                    }
                } else {
                    pProfile.AddError("Message: " + ex.getMessage());
                }
                try {
                    if (newFTPClient.isConnected())
                        newFTPClient.disconnect(false);
                } catch (Exception ex3) {

                }
                newFTPClient = null;
            }

            return newFTPClient;
        }


        /**
         * Transfer callback for full file downloads. It sets mTransferFailed on failure or abort,
         * which processFTPDownload reads after download returns, and checks the cancel flag on
         * each transferred chunk.
         */
        public class FTPDownloadListener implements FTPDataTransferListener {

            //Class Variables
            public boolean mTransferFailed = false;
            public FTPClient mFTPClient = null;

            public void started() {
            }

            /**
             * On cancellation the transfer is aborted through the stored client. The failure flag
             * is set first, so the download counts as failed even when the abort call throws.
             */
            public void transferred(int length) {
                //Abort the transfer if the synchronization has been cancelled
                if (mFTPClient != null && !mKeepRunningSynchronization) {
                    mTransferFailed = true;
                    try {
                        mFTPClient.abortCurrentDataTransfer(true);
                    } catch (Exception e) {

                    }
                }
            }

            public void completed() {
            }

            /**
             * An abort from any source, including the cancellation above, marks the transfer as
             * failed.
             */
            public void aborted() {
                mTransferFailed = true;
            }

            public void failed() {
                mTransferFailed = true;
            }
        }


        /**
         * Transfer callback for tag reads. It counts bytes and aborts the data transfer once
         * TAG_DOWNLOAD_LIMIT is reached or the run is cancelled, which turns a full download into
         * the partial one used for tag parsing.
         */
        public class AddFTPTagsDownloadListener implements FTPDataTransferListener {

            //Class Variables
            public FTPClient mCurrentFTPClient = null;
            private long mTotalBytesTransferred = 0;


            public void started() {
            }

            /**
             * Example: with a limit of 65536 and 16384-byte chunks, the fourth chunk brings the
             * total to 65536 and triggers the abort. Callbacks that arrive before the abort takes
             * effect may abort again, and exceptions from abort are ignored.
             */
            public void transferred(int length) {
                mTotalBytesTransferred += length;
                //Check Download Limit or if app Canceled the actual Sync
                try {
                    if (mTotalBytesTransferred >= TAG_DOWNLOAD_LIMIT || !mKeepRunningSynchronization) {
                        if(mCurrentFTPClient != null)
                            mCurrentFTPClient.abortCurrentDataTransfer(true);
                    }
                }
                catch(Exception e) {
                    //Do Nothing
                }

            }

            public void completed() {
            }

            /**
             * Aborts are expected here, because the limit abort is how a tag read normally ends.
             */
            public void aborted() {
                //Do Nothing
            }

            public void failed() {
                Log.i("NAP", "Failed to Download Song File for Tags.");
            }
        }


        /**
         * FTP version of downloadLANTags. pFilName is the file's absolute remote path, built by
         * processFTPDirectory.
         */
        private void downloadFTPTags(SyncProfile pProfile, FTPClient pCurrentClient, String pPath, String pFilName, String pFTPDetails) {
            try {
                // Same mode rules as downloadLANTags. The key is prefixed with [|ftp|] when
                // missing so it matches the address processFTPDirectory sends to the playlist.
                if (pProfile.mSyncDownloadTagMode == SYNC_MODE_DOWNLOAD || pProfile.mSyncDownloadTagMode == SYNC_MODE_DOWNLOAD_CURRENT_PLAYLIST) {

                    String songPathWithLogin = pPath + pFTPDetails;

                    //Make sure the path has the FTP header
                    if (!songPathWithLogin.startsWith("[|ftp|]"))
                        songPathWithLogin = "[|ftp|]" + songPathWithLogin;

                    //open database
                    if (!mNAPTagDatabase.isOpen()) {
                        mNAPTagDatabase.open();
                    }

                    //Check If Exists First
                    if (pProfile.mSyncDownloadTagMode == SYNC_MODE_DOWNLOAD_CURRENT_PLAYLIST) {

                        Cursor napDB = mNAPTagDatabase.runQuery(new String[]{"Title"}, "Path = ?", new String[]{songPathWithLogin}, "", "", "");
                        if (napDB != null) {
                            //Song Already Exists
                            if (napDB.getCount() > 0) {
                                napDB.close();
                                return;
                            }

                            napDB.close();
                        }
                    }

                    //Start Streaming File
                    String tempTagFile = TEMP_TAG_FILE_WITHOUT_EXT + FileUtils.getFileExtension(pPath);

                    // Rejects a temp path that leaves the cache directory because of the remote
                    // file's extension; no file is created in that case.
                    if (!isWithinDirectory(new File(TEMP_TAG_FILE_WITHOUT_EXT).getParent(), new File(tempTagFile))) {
                        return;
                    }

                    try {

                        // The temp file is created first. If it cannot be written the read is
                        // skipped, and the finally block still deletes it.
                        File newFile = new File(tempTagFile);
                        newFile.createNewFile();

                        //if un-writable or failed to cleanup previous file do nothing
                        if (newFile.exists() && newFile.canWrite()) {

                            //Write to File
                            Log.i("NAP", "Started Downloading for Tags: " + RemoteNetworkUtils.ftpRemoveRemoteDirectoryDelimiter(pPath));

                            //Set CallBack Listener for Transfer Status
                            AddFTPTagsDownloadListener newFTPListener = new AddFTPTagsDownloadListener();

                            //Set Current Client so can be cancelled on download size reached
                            newFTPListener.mCurrentFTPClient = pCurrentClient;

                            try {
                                // Data-transfer errors and aborts are caught here so tag parsing
                                // still runs on whatever reached the file; the listener's limit
                                // abort is the normal way a read ends.
                                pCurrentClient.download(pFilName, newFile, newFTPListener);
                            } catch (FTPDataTransferException exTrans) {
                                Log.e("NAP","FTP Download Error: " + exTrans.getMessage());
                            } catch (FTPAbortedException ex2) {
                                //Do Nothing
                            }

                            //Scan Tags and Add to Database
                            SongTagsHolder currentSongTags = SongTags.RetrieveFileTags(tempTagFile, true);
                            // Tags are written through updateOrInsertQuery, keyed on the
                            // [|ftp|]-prefixed path with its login suffix.
                            if (currentSongTags != null) {

                                ContentValues napUpdateValues = new ContentValues();
                                //Update Artist, Title & Path
                                napUpdateValues.put("Artist", currentSongTags.mArtist);
                                napUpdateValues.put("Title", currentSongTags.mTitle);
                                napUpdateValues.put("Path", songPathWithLogin);
                                //Additional Tags
                                napUpdateValues.put("Album", currentSongTags.mAlbum);
                                napUpdateValues.put("Genre", currentSongTags.mGenre);
                                napUpdateValues.put("Year", currentSongTags.mYear);

                                //Insert/Update Tags to Database
                                mNAPTagDatabase.updateOrInsertQuery(napUpdateValues, "Path = ?", new String[]{songPathWithLogin});

                            } else {
                                Log.i("NAP", "Failed to Extract Song Tags For: " + RemoteNetworkUtils.ftpRemoveRemoteDirectoryDelimiter(pPath));
                            }
                        }

                    } finally {
                        //Delete Temp File
                        File currentFile = new File(tempTagFile);
                        if (currentFile.exists()) {
                            currentFile.delete();
                        }
                    }

                }
            } catch (FTPException ex) {
                // Control-connection errors are classified like the download errors, with the
                // source shown with the [|RDir|] marker removed.
                if (ex.getMessage().equalsIgnoreCase("Login authentication failed") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("login") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("log in") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("no entry found")) {
                    pProfile.AddError("Message: Bad Login Details.\nSource: " + RemoteNetworkUtils.ftpRemoveRemoteDirectoryDelimiter(pPath));
                }
                //Timeout, broken pipe or closed connection
                else if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("timeout") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("broken pipe") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("ftpconnection closed")) {
                    if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("ftpconnection closed")) {
                        pProfile.AddError("Message: The FTP Connection has been terminated by the server.");
                    } else {
                        pProfile.AddError("Message: The FTP Connection has timed out.\nSource: " + RemoteNetworkUtils.ftpRemoveRemoteDirectoryDelimiter(pPath));
                    }
                } else if (ex.getCode() == 550 || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("failed to change directory")) {
                    pProfile.AddError("Message: Unable to access specified directory or file. It may not exist or you may not have permission to access it.\nSource: " + RemoteNetworkUtils.ftpRemoveRemoteDirectoryDelimiter(pPath));
                } else {
                    pProfile.AddError("Message: " + ex.getMessage() + "\nSource: " + RemoteNetworkUtils.ftpRemoveRemoteDirectoryDelimiter(pPath));
                }
            } catch (java.io.InterruptedIOException ex3) {
                //Do Nothing, but allow Process to End Gracefully
            } catch (ClosedByInterruptException e) {
                //Do Nothing, but allow Process to End Gracefully
            } catch (Exception ex) {
                if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("timeout") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("broken pipe") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("ftpconnection closed")) {
                    if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("ftpconnection closed")) {
                        pProfile.AddError("Message: The FTP Connection has been terminated by the server.");
                    } else {
                        pProfile.AddError("Message: The FTP Connection has timed out.");
                    }
                } else {
                    pProfile.AddError("Message: " + ex.getMessage() + "\nSource: " + RemoteNetworkUtils.ftpRemoveRemoteDirectoryDelimiter(pPath));
                }
            }
        }


        /**
         * FTP counterpart of synchronizeLANFiles, with the same two passes. Due and enabled
         * profiles are collected, and due but disabled ones are saved with the disabled message.
         * Each collected profile is then checked for connectivity, connected, walked from its
         * remote directory into its local directory, disconnected and saved with its status.
         * Returns the size of the run list; an exception is logged and leaves 0.
         */
        private int synchronizeFTPFiles(long pCurrentTime, int pCurrentMinutes, int pCurrentDayofWeek) {

            int runCount = 0;

            try {

                SyncProfile[] arrProfiles = null;

                if (mProfileID == NO_PROFILE) {
                    arrProfiles = mSyncFiles.GetFTPProfiles();
                } else {

                    // With a single profile ID that is not an FTP profile, nothing runs here;
                    // synchronizeLANFiles has already handled a LAN ID.
                    SyncProfile currentProfile = mSyncFiles.GetFTPProfile(mProfileID);

                    if (currentProfile != null) {
                        //Create Array
                        arrProfiles = new SyncProfile[1];
                        //Set Profile
                        arrProfiles[0] = currentProfile;
                    }

                }

                //get sync profile to run if its time
                if (arrProfiles != null) {

                    List<SyncProfile> lstCurrentProfiles = new LinkedList<SyncProfile>();

                    //Remove From Current List all Profiles That Don't Need to Run
                    for (int i = 0; i < arrProfiles.length && mKeepRunningSynchronization; i++) {

                        if (isTimeToRunProfile(arrProfiles[i], pCurrentTime, pCurrentMinutes, pCurrentDayofWeek)) {

                            //Skip Any Disabled Sync Profiles
                            if (arrProfiles[i].mSyncEnabled) {
                                //Set Last Run Time of Profile
                                arrProfiles[i].mScheduledLastSyncTime = pCurrentTime;
                                //Try to Start a Synchronizing Process
                                lstCurrentProfiles.add(arrProfiles[i]);

                            } else {
                                //Clear any Errors in Profile
                                arrProfiles[i].ClearErrors();
                                //Add Error Message
                                arrProfiles[i].AddError("Profile Disabled.");
                                //Set Last Run Time and Errors of Profile
                                arrProfiles[i].mLastSyncTime = (new Date()).getTime();
                                mSyncFiles.UpdateProfileAfterRunning(arrProfiles[i]);
                            }

                        }

                    }

                    //Run Current List
                    for (int i = 0; i < lstCurrentProfiles.size() && mKeepRunningSynchronization; i++) {

                        SyncProfile currentProfile = lstCurrentProfiles.get(i);

                        if (currentProfile != null) {

                            Log.i("NAP", "Starting " + currentProfile.mSyncName + " Sync Profile.");

                            //Set Last Run Time of Profile
                            currentProfile.mLastSyncTime = (new Date()).getTime();

                            //Clear any Errors in Profile
                            currentProfile.ClearErrors();

                            // Only a blank address is rejected here. A malformed address is caught
                            // by processFTPConnect, which records the error and returns null.
                            if (!currentProfile.mRemoteDirectory.trim().equalsIgnoreCase("")) {

                                //Check if Internet is Available
                                if (isInternetAvailable(currentProfile.mFTPMobileData)) {

                                    performNotification("Syncing Profile: " + currentProfile.mSyncName);

                                    //Connect and Login
                                    FTPClient newFTPClient = processFTPConnect(currentProfile);

                                    //Run Process
                                    String currentAddr = RemoteNetworkUtils.removeDetails(currentProfile.mRemoteDirectory);
                                    // The address is split again the same way processFTPConnect
                                    // does, giving the walk the root used for messages and
                                    // playlist addresses and the starting directory. When the
                                    // marker is missing both stay empty, but then the client is
                                    // null and no walk happens.
                                    String rootAddress = "";
                                    String ftpDirectory = "";
                                    //Get trailing directory path
                                    int endDomainPos = currentAddr.indexOf("[|RDir|]");
                                    if (endDomainPos != -1 && endDomainPos != currentAddr.length() - 1) {
                                        rootAddress = currentAddr.substring(0, endDomainPos);
                                        ftpDirectory = currentAddr.substring(endDomainPos + "[|RDir|]".length());
                                    }

                                    if (newFTPClient != null)
                                        processFTPDirectory(currentProfile, newFTPClient, rootAddress, ftpDirectory, currentProfile.mLocalDirectory);

                                    //Disconnect
                                    if (newFTPClient != null) {
                                        try {
                                            // Any transfer left over from an aborted tag read is
                                            // cancelled before disconnecting without QUIT. Errors
                                            // here are ignored and add nothing to the profile.
                                            newFTPClient.abortCurrentDataTransfer(false);
                                            newFTPClient.disconnect(false);
                                        } catch (Exception ex) {

                                        }
                                    }

                                    // Same status rule as the LAN side: a profile without errors
                                    // gets "Completed Successfully." or "Aborted." depending on
                                    // the cancel flag.
                                    if (currentProfile.mErrors.size() == 0 && mKeepRunningSynchronization) {
                                        currentProfile.AddError("Completed Successfully.");
                                    } else if (currentProfile.mErrors.size() == 0 && !mKeepRunningSynchronization) {
                                        currentProfile.AddError("Aborted.");
                                    }

                                } else {
                                    currentProfile.AddError("Internet Unavailable.");
                                }

                                //Set Last Run Time of Profile
                                if (mIgnoreTime) {
                                    //Only Update Time & Errors
                                    mSyncFiles.UpdateProfileAfterRunning(currentProfile);
                                } else {
                                    //Update as a Scheduled Run
                                    mSyncFiles.UpdateProfileAfterScheduledRunning(currentProfile);
                                }

                            } else {
                                //Remote Directory is Invalid
                                currentProfile.AddError("Remote Directory is invalid.");

                                //Set Last Run Time of Profile
                                if (mIgnoreTime) {
                                    //Only Update Time & Errors
                                    mSyncFiles.UpdateProfileAfterRunning(currentProfile);
                                } else {
                                    //Update as a Scheduled Run
                                    mSyncFiles.UpdateProfileAfterScheduledRunning(currentProfile);
                                }
                            }
                        }
                    }

                    runCount = lstCurrentProfiles.size();

                }

            } catch (Exception ex) {
                Log.e("NAP", new StringBuilder(String.valueOf(ex.getMessage())).append(" Source: synchronizeFTPFiles").toString());
            }

            return runCount;
        }


        /**
         * Body of one run. Everything happens inside mSyncLock, so a chained thread started at the
         * end waits until this one leaves the block. It prepares Wi-Fi, opens both databases,
         * takes one time snapshot for all schedule checks, runs LAN and then FTP profiles, and
         * asks PlayerManager to refresh tags if anything ran. It then starts the next queued
         * request or sends MESSAGE_EXIT. An exception also clears the running flag and sends
         * MESSAGE_EXIT, and mAppContext is cleared in every case.
         */
        @Override
        public void run() {

            try { //lock so can't run more than one synchronization process simultaneously

                synchronized (mSyncLock) {

                    mSynchronizationRunning = true;

                    if (mAppContext != null) {

                        // May block for 40 seconds when nothing is connected. Its result, or a
                        // network found connected afterwards, decides whether LAN profiles may
                        // run. The result of checkMobileData is not used.
                        boolean wifiStatus = checkWifiConnection(mAppContext);
                        checkMobileData(mAppContext);

                        Log.i("NAP", "Starting Synchronization Process.");

                        //Open Database
                        if (mSyncFiles != null && !mSyncFiles.isOpen()) {
                            mSyncFiles.open();
                        }

                        //Open Tag Database
                        mNAPTagDatabase = new SongTagDatabase(mAppContext);

                        // A new tag database helper is created for each run, and it is closed
                        // after the profiles finish, before the next job is chosen.
                        if (!mNAPTagDatabase.isOpen()) {
                            mNAPTagDatabase.open();
                        }

                        Date currentTime = new Date();
                        long currentTimeMS = currentTime.getTime();
                        // Minutes since midnight for the time-of-day check; 14:35 gives 14*60+35 =
                        // 875. The day of week uses Calendar constants, where Sunday is 1.
                        int currentMinutes = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
                        int currentDayofWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

                        // LAN profiles run first, then FTP. Both use the same time snapshot, so a
                        // long LAN run does not change which FTP profiles are due.
                        if (mSyncFiles != null) {
                            //Run LAN Profiles
                            int lanProfilesRun = synchronizeLANFiles(wifiStatus || isNetworkAvailable(), currentTimeMS, currentMinutes, currentDayofWeek);

                            //Run FTP Profiles
                            int ftpProfilesRun = synchronizeFTPFiles(currentTimeMS, currentMinutes, currentDayofWeek);

                            // The counts include profiles that finished with errors, because they
                            // are run-list sizes.
                            Log.i("NAP", "Synchronization Manager Ran: " + lanProfilesRun + " LAN Profiles & " + ftpProfilesRun + " FTP Profiles.");

                            //Show Finished Notification
                            performNotification("Finished Syncing Audio Files.");

                            //Refresh Tags Incase File Tags Different
                            if (lanProfilesRun != 0 || ftpProfilesRun != 0) {
                                // Asks PlayerManager to refresh playlist tags whenever any profile
                                // ran, since the run may have added or replaced files and tags.
                                Intent newTagIntent = new Intent(mAppContext, PlayerManager.class);
                                newTagIntent.setAction("REQUEST_PLAYLIST_TAG_REFRESH");
                                mAppContext.startService(newTagIntent);
                            }

                        } else {
                            Log.e("NAP", "Sync DB was not available.");
                        }

                        Log.i("NAP", "Finishing Synchronization Process.");

                    } else {
                        Log.e("NAP", "Sync Thread has no App Context. Source: run - ScheduledSynchronizationThread");
                    }

                    //close database
                    if (mNAPTagDatabase.isOpen()) {
                        mNAPTagDatabase.close();
                    }

                    // Chaining happens under mSyncThreadLock, so it cannot interleave with a start
                    // request deciding whether to queue. The next thread is started while this one
                    // still holds mSyncLock and waits for it before doing any work.
                    // mSynchronizationRunning stays true across the hand-off, so new requests keep
                    // queueing.
                    synchronized (mSyncThreadLock) {

                        //Dequeue Jobs if Remaining and the Synchronization has not been Stopped
                        if (mKeepRunningSynchronization && mWaitingSyncJobs.size() != 0) {

                            // The head of the queue is taken first, so requests run in arrival
                            // order, each with its own mIgnoreTime and profile ID.
                            SyncQueue nextJob = mWaitingSyncJobs.get(0);
                            mWaitingSyncJobs.remove(0);

                            mSynchronizationRunning = true;

                            //Start Next Sync Thread
                            mSyncThread = new ScheduledSynchronizationThread();
                            mSyncThread.mAppContext = mAppContext;
                            mSyncThread.mIgnoreTime = nextJob.mIgnoreTime;
                            mSyncThread.mProfileID = nextJob.mProfileID;
                            mSyncThread.start();
                        } else {

                            // With nothing left to run, or after a stop, the running flag is
                            // cleared and the service is sent MESSAGE_EXIT, which leaves the
                            // foreground and calls stopSelf. Jobs still queued after a stop are
                            // not run.
                            mSynchronizationRunning = false;

                            //Ask the SynchronizationManager Service to Exit
                            Intent newIntent = new Intent(mAppContext, SynchronizationManager.class);
                            newIntent.setAction(MESSAGE_EXIT);
                            mAppContext.startService(newIntent);
                        }

                    }

                }

            } catch (Exception ex2) {
                // The service is asked to exit here as well, so a failed run does not leave it
                // running with the flag cleared and no thread.
                Log.e("NAP", new StringBuilder(String.valueOf(ex2.getMessage())).append(" Source: run - ScheduledSynchronizationThread").toString());

                mSynchronizationRunning = false;

                //Ask the SynchronizationManager Service to Exit
                Intent newIntent = new Intent(mAppContext, SynchronizationManager.class);
                newIntent.setAction(MESSAGE_EXIT);
                mAppContext.startService(newIntent);

            } finally {
                // Drops the thread's reference to the service context once the run has ended,
                // whichever path it took.
                mAppContext = null;
            }
        }

    }


    /**
     * Returns the Wi-Fi IPv4 address in dotted form, or an empty string when Wi-Fi is off, no
     * connection info is available, the context is null or an error occurs. WifiInfo gives the
     * address as an int with the first octet in the lowest byte.
     */
    public String getWifiIP(Context pContext) {
        String ipAddress = "";
        if(pContext != null) {
            try {
                WifiManager wm = (WifiManager) pContext.getSystemService(Context.WIFI_SERVICE);
                if(wm.isWifiEnabled()) {
                    WifiInfo wifiInfo = wm.getConnectionInfo();
                    if(wifiInfo != null) {
                        int localIP = wifiInfo.getIpAddress();
                        // Example: 0x0101A8C0 gives 0xC0=192, 0xA8=168, 0x01=1 and 0x01=1, so
                        // 192.168.1.1. Locale.US keeps ASCII digits whatever the device locale.
                        ipAddress = String.format(Locale.US, "%d.%d.%d.%d", (localIP & 0xff), (localIP >> 8 & 0xff), (localIP >> 16 & 0xff), (localIP >> 24 & 0xff));
                    }
                }
            } catch (IllegalFormatException exFormat) {
                Log.e("NAP", new StringBuilder(String.valueOf(exFormat.getMessage())).append(" Source: Synchronization - getWifiIP").toString());
            } catch (Exception ex) {
                Log.i("NAP", new StringBuilder(String.valueOf(ex.getMessage())).append("Source: Synchronization - getWifiIP").toString());
            }

        }
        return ipAddress;
    }


    /**
     * Returns the text form of the first non-loopback interface address that differs from the
     * Wi-Fi address; this can be IPv4 or IPv6. Interface and address order decides which one wins
     * when several qualify. Returns an empty string on error or when none exists.
     */
    public String getMobileIP(Context pContext){
        try {
            String wifiAddress = getWifiIP(pContext);
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Excluding the Wi-Fi address is what makes this pick another interface. When
                    // Wi-Fi is off, getWifiIP returns empty and the first non-loopback address of
                    // any interface is taken.
                    if (!inetAddress.isLoopbackAddress() && !wifiAddress.equals(inetAddress.getHostAddress())) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        }
        catch(Exception ex)
        {
            Log.e("NAP", new StringBuilder(String.valueOf(ex.getMessage())).append(" Source: Synchronization - getMobileIP").toString());
        }
        return "";
    }


    /**
     * True when the active connected network is mobile, or, with no usable active network, when
     * telephony reports a connected data state. False for other connected types, a null context, a
     * missing ConnectivityManager or an exception. processFTPDirectory uses it to choose the
     * active-mode address.
     */
    public boolean isInternetAvailableMobile(Context pContext){
        boolean networkReady = true;

        try {

            if (pContext != null) {
                ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                if(cm != null) {
                    NetworkInfo currentNetwork = cm.getActiveNetworkInfo();
                    if ((currentNetwork != null) && currentNetwork.isAvailable() && currentNetwork.isConnected()) {

                        if (currentNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                            networkReady = true;
                        } else {
                            networkReady = false;
                        }

                    } else {

                        //Fall back on the data state reported by the telephony manager
                        TelephonyManager telManager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);

                        if (telManager != null && telManager.getDataState() == TelephonyManager.DATA_CONNECTED) {

                            networkReady = true;

                        } else {

                            networkReady = false;

                        }

                    }

                } else {
                    networkReady = false;
                }

            } else {
                networkReady = false;
            }

        } catch (Exception ex) {
            Log.e("NAP", new StringBuilder(String.valueOf(ex.getMessage())).append("Source: Synchronization - isInternetAvailableMobile").toString());
            networkReady = false;
        }
        return networkReady;
    }


        /**
         * Same decision as the thread's isInternetAvailable, with only the app preference as the
         * mobile-data gate. Non-mobile connections are accepted and mobile ones only when the
         * preference allows them. Without an active network, the telephony data state decides
         * under that preference. Returns false on a null context, missing ConnectivityManager or
         * exception.
         */
        public static boolean checkMobileData(Context pContext) {

        boolean networkReady = true;

        try {

            if (pContext != null) {
                ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                if(cm != null) {
                    NetworkInfo currentNetwork = cm.getActiveNetworkInfo();
                    if ((currentNetwork != null) && currentNetwork.isAvailable() && currentNetwork.isConnected()) {

                        if (NAPPreferences.getAllowMobileData(pContext) && currentNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                            networkReady = true;
                        }
                        else if (currentNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                            networkReady = false;
                        } else
                            networkReady = true;
                    } else {

                        //Fall back on the data state reported by the telephony manager
                        TelephonyManager telManager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);

                        if (NAPPreferences.getAllowMobileData(pContext) && telManager != null && telManager.getDataState() == TelephonyManager.DATA_CONNECTED) {

                            networkReady = true;

                        } else {

                            networkReady = false;

                        }

                    }

                } else {
                    networkReady = false;
                }

            } else {
                networkReady = false;
            }

        } catch (Exception ex) {
            Log.e("NAP", new StringBuilder(String.valueOf(ex.getMessage())).append(" Source: checkMobileData").toString());
            networkReady = false;
        }
        return networkReady;
    }


    /**
     * Cancels one profile's repeating alarm. The intent is rebuilt with the same component, action
     * suffix and request code 0 that registerSyncProfilesAlarms uses, because AlarmManager matches
     * PendingIntents by those fields rather than by object identity. Each profile ID gives a
     * different action and therefore a separate alarm.
     */
    private void unregisterSyncProfileAlarm(int pSyncID) {
        try {
            AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
            if(am != null) {

                Log.i("NAP", "Unregistering Sync Profile Alarm.");

                //Construct Alarm
                Intent alarmIntent = new Intent(this, SynchronizationManager.class);
                alarmIntent.setAction(MESSAGE_RUN_SCHEDULED_SYNCHRONIZATION + "_" + pSyncID);

                PendingIntent pi = PendingIntent.getService(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                //Cancel Alarm
                am.cancel(pi);
            }

        }
        catch(Exception ex) {
            Log.e("NAP", new StringBuilder(String.valueOf(ex.getMessage())).append(" Source: unregisterSyncProfileAlarm").toString());
        }
    }


    /**
     * Returns the epoch milliseconds of a profile's next run, or 0 for null. Starting from now, it
     * adds minutes to reach mSyncTime (minutes after midnight), rolling over to tomorrow when
     * today's time has passed; an exact match adds one minute instead, so the alarm does not fire
     * at once. Weekly profiles then add whole days to reach their weekday. Seconds already past in
     * the current minute are kept, so the trigger lands that many seconds after the target minute.
     */
    public static long getSyncProfileRunTime(SyncProfile pProfile) {
        long triggerTime = 0;

        if (pProfile == null) {
            triggerTime = 0;
        } else {

            boolean timeHasPastToday = false;
            int timeDiffMinutes = 0;

            //First Get Milliseconds
            triggerTime = (new Date()).getTime();

            //Minutes Until the Sync Time
            int todayMinutes = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60) + Calendar.getInstance().get(Calendar.MINUTE);
            // Example: sync time 480 (08:00) at 22:00 (1320) gives -840, so the time has passed.
            // 1440-1320 = 120 minutes remain today, plus 480 gives 600 minutes, a trigger ten
            // hours from now.
            timeDiffMinutes = pProfile.mSyncTime - todayMinutes;

            //If Time for SyncTime has Past Til Next Day
            if (timeDiffMinutes < 0) {

                timeHasPastToday = true;

                //Remaining Minutes Today
                timeDiffMinutes = (1440 - todayMinutes);
                //Minutes Through Tomorrow
                timeDiffMinutes += pProfile.mSyncTime;
            }

            //Set Offset
            if (pProfile.mSyncInterval == SYNC_INTERVAL_DAILY) {

                // Daily profiles use the minute difference directly; a difference of 0 becomes 60
                // seconds.
                if (timeDiffMinutes == 0) {
                    //Add 60 Seconds to Prevent Instant Run
                    triggerTime = triggerTime + (60 * 1000);
                } else {
                    triggerTime = triggerTime + (timeDiffMinutes * 60 * 1000);
                }
            } else {

                //Check if Day Has Past Already
                int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

                //If is the Same Day of Week AND has not yet past the Sync Time then this day is the Sync Day
                if (!timeHasPastToday &&
                        (
                                (dayOfWeek == Calendar.MONDAY && pProfile.mSyncInterval == SYNC_INTERVAL_MONDAY) ||
                                        (dayOfWeek == Calendar.TUESDAY && pProfile.mSyncInterval == SYNC_INTERVAL_TUESDAY) ||
                                        (dayOfWeek == Calendar.WEDNESDAY && pProfile.mSyncInterval == SYNC_INTERVAL_WEDNESDAY) ||
                                        (dayOfWeek == Calendar.THURSDAY && pProfile.mSyncInterval == SYNC_INTERVAL_THURSDAY) ||
                                        (dayOfWeek == Calendar.FRIDAY && pProfile.mSyncInterval == SYNC_INTERVAL_FRIDAY) ||
                                        (dayOfWeek == Calendar.SATURDAY && pProfile.mSyncInterval == SYNC_INTERVAL_SATURDAY) ||
                                        (dayOfWeek == Calendar.SUNDAY && pProfile.mSyncInterval == SYNC_INTERVAL_SUNDAY)
                        )
                        ) {

                    // Today is the profile's weekday and its time has not passed, so it is
                    // scheduled for later today exactly like a daily profile.
                    if (timeDiffMinutes == 0) {
                        //Add 60 Seconds to Prevent Instant Run
                        triggerTime = triggerTime + (60 * 1000);
                    } else {
                        triggerTime = triggerTime + (timeDiffMinutes * 60 * 1000);
                    }
                } else {

                    //Add to Milliseconds according to Time Difference for when the Day Passes
                    if (timeHasPastToday)
                        triggerTime = triggerTime + ((pProfile.mSyncTime - todayMinutes) * 60 * 1000);
                    else
                        triggerTime = triggerTime + (timeDiffMinutes * 60 * 1000);


                    //Schedule Sync Day
                    int scheduleDayOfWeek = Calendar.MONDAY;

                    // On other days, if today's time has passed, triggerTime is first moved back
                    // to today's sync time (mSyncTime - todayMinutes is negative); if not, it
                    // moves forward to it. Whole days are added next. Example: a Monday 08:00
                    // profile on Wednesday at 22:00 moves back 840 minutes to 08:00 today;
                    // MONDAY(2) - WEDNESDAY(4) = -2, plus 7 is 5 days, so next Monday at 08:00.
                    if (pProfile.mSyncInterval == SYNC_INTERVAL_MONDAY) {
                        scheduleDayOfWeek = Calendar.MONDAY;
                    } else if (pProfile.mSyncInterval == SYNC_INTERVAL_TUESDAY) {
                        scheduleDayOfWeek = Calendar.TUESDAY;
                    } else if (pProfile.mSyncInterval == SYNC_INTERVAL_WEDNESDAY) {
                        scheduleDayOfWeek = Calendar.WEDNESDAY;
                    } else if (pProfile.mSyncInterval == SYNC_INTERVAL_THURSDAY) {
                        scheduleDayOfWeek = Calendar.THURSDAY;
                    } else if (pProfile.mSyncInterval == SYNC_INTERVAL_FRIDAY) {
                        scheduleDayOfWeek = Calendar.FRIDAY;
                    } else if (pProfile.mSyncInterval == SYNC_INTERVAL_SATURDAY) {
                        scheduleDayOfWeek = Calendar.SATURDAY;
                    } else if (pProfile.mSyncInterval == SYNC_INTERVAL_SUNDAY) {
                        scheduleDayOfWeek = Calendar.SUNDAY;
                    }

                    //Difference between Scheduled Day and Current Day
                    int dayOfWeekDiff = scheduleDayOfWeek - dayOfWeek;

                    //If Schedule Day is Before Todays Date e.g. Sunday - Friday, then Adjust the Day Difference
                    if (dayOfWeekDiff < 0) {
                        // A negative difference wraps forward one week. A passed time on the
                        // scheduled weekday itself adds a full 7 days: a Friday 09:00 profile
                        // checked on Friday at 18:00 moves back to 09:00 today and lands on next
                        // Friday at 09:00.
                        dayOfWeekDiff = dayOfWeekDiff + 7;
                    }
                    //If the time has past today and today is the schedule day, then it should be for next week
                    else if (timeHasPastToday && dayOfWeekDiff == 0)
                        dayOfWeekDiff = 7;


                    //Add Milliseconds According to Day Difference
                    triggerTime = triggerTime + (dayOfWeekDiff * 24 * 60 * 60 * 1000);

                }

            }

        }

        return triggerTime;
    }


    /**
     * Alarm repeat period: 86,400,000 ms for daily profiles and for null, 604,800,000 ms
     * otherwise. Both products are computed as int, and both fit in int range.
     */
    public static long getSyncProfileInterval(SyncProfile pProfile) {
        if (pProfile == null)
            return 24 * 60 * 60 * 1000; //1 Day in Milliseconds
        else {
            if (pProfile.mSyncInterval == SYNC_INTERVAL_DAILY)
                return 24 * 60 * 60 * 1000; //1 Day in Milliseconds
            else
                return 7 * 24 * 60 * 60 * 1000; //1 Week in Milliseconds
        }

    }


    /**
     * Re-creates the repeating RTC_WAKEUP alarm for each enabled profile, with an action suffixed
     * by the profile ID so the PendingIntents stay distinct. Any existing alarm for that profile
     * is cancelled and replaced, using the trigger from getSyncProfileRunTime and the period from
     * getSyncProfileInterval. Alarms of disabled profiles are left as they are;
     * unregisterSyncProfileAlarm is the path that cancels a single alarm. A fired alarm reaches
     * processStartCommand as a scheduled run.
     */
    private void registerSyncProfilesAlarms() {
        try {
            AlarmManager temp = (AlarmManager)getSystemService(ALARM_SERVICE);
            if(temp != null) {

                Log.i("NAP", "Registering Sync Profile Alarms.");

                //open database
                if (!mSyncFiles.isOpen()) {
                    mSyncFiles.open();
                }

                SyncProfile arrProfiles[] = mSyncFiles.GetProfiles();
                if(arrProfiles != null) {
                    for (int i = 0; i < arrProfiles.length; i++) {

                        if(arrProfiles[i].mSyncEnabled) {

                            //Construct Alarm
                            Intent alarmIntent = new Intent(this, SynchronizationManager.class);
                            // The underscore and ID suffix still match the startsWith test in
                            // processStartCommand, and the same form is rebuilt in
                            // unregisterSyncProfileAlarm.
                            alarmIntent.setAction(MESSAGE_RUN_SCHEDULED_SYNCHRONIZATION + "_" + arrProfiles[i].mSyncID);

                            PendingIntent pi = PendingIntent.getService(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                //Remove Any Existing, In Case
                                temp.cancel(pi);

                                //Get Next Alarm Date and Set
                                long triggerTime = getSyncProfileRunTime(arrProfiles[i]);

                                //Get Alarm Frequency
                                long triggerInterval = getSyncProfileInterval(arrProfiles[i]);

                                //Set Repeating Alarm
                                temp.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, triggerInterval, pi);


                        }

                    }
                }

            }

        }
        catch(Exception ex) {
            Log.e("NAP", new StringBuilder(String.valueOf(ex.getMessage())).append(" Source: registerSyncProfilesAlarms").toString());
        }
    }


    /**
     * Starts an immediate run of all profiles, or queues one when a run is active.
     * mSynchronizationRunning is set under mSyncThreadLock before start, so a request arriving
     * right after this one queues instead of starting a parallel thread.
     */
    private void runSynchronization() {

        synchronized (mSyncThreadLock) {

            if (!mSynchronizationRunning) {

                //Create Start Sync Thread
                mSyncThread = new ScheduledSynchronizationThread();
                //Pass Context to the Thread
                mSyncThread.mAppContext = this;
                //Set Ignore Time as True, to Run All Synchronizations Now
                mSyncThread.mIgnoreTime = true;
                //Set Profile to Run All Profiles
                mSyncThread.mProfileID = ScheduledSynchronizationThread.NO_PROFILE;
                mSynchronizationRunning = true;
                //Start Thread
                mSyncThread.start();

            } else {

                // Queued requests are not de-duplicated, so repeated requests queue repeated full
                // runs.
                SyncQueue newJob = new SyncQueue();
                newJob.mIgnoreTime = true;
                newJob.mProfileID = ScheduledSynchronizationThread.NO_PROFILE;

                mWaitingSyncJobs.add(newJob);

                Log.i("NAP", "Request added to queue because synchronization is already running.");
            }

        }

    }


    /**
     * Same as the all-profiles version but for one profile ID. Negative IDs, including NO_PROFILE,
     * are rejected with a log message, and nothing runs or is queued.
     */
    private void runSynchronization(int pProfileID) {

        synchronized (mSyncThreadLock) {

            if(pProfileID < 0) {
                //Error Message
                Log.e("NAP", "The requested Synchronization Profile has an invalid ID.");
            } else {
                if (!mSynchronizationRunning) {

                    //Create Start Sync Thread
                    mSyncThread = new ScheduledSynchronizationThread();
                    //Pass Context to the Thread
                    mSyncThread.mAppContext = this;
                    //Set Ignore Time as True, to Run the Profile Now
                    mSyncThread.mIgnoreTime = true;
                    //Set Profile
                    mSyncThread.mProfileID = pProfileID;
                    mSynchronizationRunning = true;
                    //Start Thread
                    mSyncThread.start();

                } else {

                    SyncQueue newJob = new SyncQueue();
                    newJob.mIgnoreTime = true;
                    newJob.mProfileID = pProfileID;

                    mWaitingSyncJobs.add(newJob);

                    Log.i("NAP", "Request added to queue because synchronization is already running.");
                }
            }

        }

    }


    /**
     * Starts or queues a run of all profiles that respects their schedules. The thread keeps its
     * defaults, mIgnoreTime false and NO_PROFILE, so isTimeToRunProfile decides which profiles are
     * due.
     */
    private void runScheduledSynchronization() {

        synchronized (mSyncThreadLock) {

            if (!mSynchronizationRunning) {

                //Create Start Sync Thread
                mSyncThread = new ScheduledSynchronizationThread();
                //Pass Context to the Thread
                mSyncThread.mAppContext = this;
                mSynchronizationRunning = true;
                //Start Thread
                mSyncThread.start();

            } else {

                // Queued with mIgnoreTime false, so when it is dequeued its schedule checks use
                // the time at which that later run starts.
                SyncQueue newJob = new SyncQueue();
                newJob.mIgnoreTime = false;
                newJob.mProfileID = ScheduledSynchronizationThread.NO_PROFILE;

                mWaitingSyncJobs.add(newJob);

                Log.i("NAP", "Request added to queue because synchronization is already running.");
            }

        }

    }


}
