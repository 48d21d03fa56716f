package com.zenvavex.nap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import jcifs.smb.NtlmPasswordAuthentication;

public class NAPActivity
    extends ActionBarActivity
{
    private static int mDialogCount = 0;

	private static volatile boolean mDestroyingSelf = false;
	private static ProgressDialog mProgressDialog = null;
    private static MediaPlayer mErrorSoundFX = null;
	private static Context mContext = null;
	private static Activity mActivity = null;

    private static volatile boolean mCancelLocalSongsTask = false;
    
    private static Lock mActivityLock = new ReentrantLock();

    private Handler mHandler = null;

	public static void showErrorDialog(Exception pEx, String pSource)
    {
	    mActivityLock.lock();

	    try
        {
            if (mActivity != null && !mDestroyingSelf)
            {
                AlertDialog errorDialog = new AlertDialog.Builder(mActivity).create();
                errorDialog.setTitle("Error");

                errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
                errorDialog.setOnKeyListener(new PlayerControlKeyListener(errorDialog));

                String errorMessage = "";

                if (pEx.getMessage() != null && !pEx.getMessage().equalsIgnoreCase(""))
                {
                    errorMessage = pEx.getMessage();
                }
                else
                {
                    errorMessage = pEx.getClass().getName();
                }

                if (errorMessage.contains("timedout") || errorMessage.contains("timed out") || errorMessage.contains("timeout") || errorMessage.contains("time out"))
                {
                    int startFileName = errorMessage.indexOf("filename=");
                    int endFileName = errorMessage.lastIndexOf("]");

                    if (startFileName != -1 && endFileName != -1)
                    {
                        errorMessage = "Network timed out accessing: " + errorMessage.substring(startFileName + 9, endFileName);
                    }
                    else
                    {
                        errorMessage = "Network timed out accessing the current address.";
                    }
                }

                if (pSource != "" && pSource != null)
                {
                	errorMessage += "\nSource: " + pSource;
                }

            	errorDialog.setMessage(errorMessage);

                errorDialog.setCancelable(true);
                errorDialog.setButton("OK", new DialogInterface.OnClickListener()
                {
                	@Override
                    public void onClick(DialogInterface dialog, int id)
                	{
                		mDialogCount--;
                		dialog.cancel();
                	}
                });
                Log.e("NAP", pEx.getMessage() + ". Source: " + pSource, pEx);

                boolean shouldShowError = false;

                // Limit the number of error dialogs open at once
                if (mDialogCount <= 4)
                {
                	mDialogCount++;
                	shouldShowError = true;
                }

                if (shouldShowError)
                {
                    try
                    {
                        if (mErrorSoundFX != null && NAPPreferences.getPlayErrorSound(mContext))
                        {
                        	mErrorSoundFX.seekTo(0);

                            if (mContext != null)
                            {
                            	mErrorSoundFX.setVolume(NAPPreferences.getVolume(mContext)/100F, NAPPreferences.getVolume(mContext)/100F);
                            }

                            mErrorSoundFX.start();
                        }
                    }
                    catch (Exception ex)
                    {
                        Log.e("NAP", "Failed to play Error SoundFX: " + ex.getMessage());
                    }

                	errorDialog.show();
                }
            }
            else
            {
            	Log.e("NAP", pEx.getMessage() + ". Source: " + pSource, pEx);
            }
        }
        catch (Exception ex)
        {
        	Log.e("NAP", pEx.getMessage() + ". Source: " + pSource, pEx);
        }
    	finally
    	{
    		mActivityLock.unlock();
    	}
    }

	public static void showErrorDialog(String pMessage, String pSource)
    {
        mActivityLock.lock();

	    try
        {
            if (mActivity != null && !mDestroyingSelf)
            {
                AlertDialog errorDialog = new AlertDialog.Builder(mActivity).create();
                errorDialog.setTitle("Error");
                errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
                errorDialog.setOnKeyListener(new PlayerControlKeyListener(errorDialog));

                if (pMessage.contains("timedout") || pMessage.contains("timed out") || pMessage.contains("timeout") || pMessage.contains("time out"))
                {
                    int startFileName = pMessage.indexOf("filename=");
                    int endFileName = pMessage.lastIndexOf("]");

                    if (startFileName != -1 && endFileName != -1)
                    {
                        pMessage = "Network timed out accessing: " + pMessage.substring(startFileName + 9, endFileName);
                    }
                    else
                    {
                        pMessage = "Network timed out accessing the current address.";
                    }
                }

                if (pSource != null && pSource != "" && !pSource.trim().equalsIgnoreCase(""))
                {
                	errorDialog.setMessage(pMessage + "\nSource: " + pSource);
                }
                else
                {
                	errorDialog.setMessage(pMessage);
                }

                errorDialog.setCancelable(true);
                errorDialog.setButton("OK", new DialogInterface.OnClickListener()
                {
                	@Override
                    public void onClick(DialogInterface dialog, int id)
                	{
                		mDialogCount--;
                		dialog.cancel();
                	}
                });

                Log.e("NAP", pMessage + ". Source: " + pSource);

                boolean shouldShowError = false;

                // Limit the number of error dialogs open at once
                if (mDialogCount <= 4)
                {
                	mDialogCount++;
                	shouldShowError = true;
                }

                if (shouldShowError)
                {
                    try
                    {
                        if (mErrorSoundFX != null && NAPPreferences.getPlayErrorSound(mContext))
                        {
                            if (mContext != null)
                            {
                            	mErrorSoundFX.setVolume(NAPPreferences.getVolume(mContext)/100F, NAPPreferences.getVolume(mContext)/100F);

                            }

                        	mErrorSoundFX.seekTo(0);
                            mErrorSoundFX.start();
                        }
                    }
                    catch (Exception ex)
                    {
                        Log.e("NAP", "Failed to play Error SoundFX: " + ex.getMessage());
                    }

                	errorDialog.show();
                }
            }
            else
            {
            	Log.e("NAP", pMessage + ". Source: " + pSource);
            }
        }
        catch (Exception ex)
        {
        	Log.e("NAP", pMessage + ". Source: " + pSource);
        }
        finally
        {
            mActivityLock.unlock();
        }
    }

    public void showDialogWithExit(String pMessage, String pTitle)
    {
	    try
        {
            if (mProgressDialog != null && mProgressDialog.isShowing())
            {
                mProgressDialog.cancel();
            }

            AlertDialog errorDialog = new AlertDialog.Builder(this).create();
            errorDialog.setOnKeyListener(new PlayerControlKeyListener(errorDialog));

            errorDialog.setTitle(pTitle);
            errorDialog.setMessage(pMessage);
            errorDialog.setIcon(android.R.drawable.ic_dialog_alert);

            errorDialog.setCancelable(true);

            errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    if (mActivity != null)
                    {
                        mActivity.finish();
                    }
                }
            });

            errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialogInterface)
                {
                    if (mActivity != null)
                    {
                        mActivity.finish();
                    }
                }
            });

            errorDialog.show();
        }
        catch (Exception ex)
        {
        	Log.e("NAP", pMessage + ". Source: showDialogWithExit");
        }
    }

    public void showDialog(String pMessage, String pTitle)
    {
	    try
        {
            if (mProgressDialog != null && mProgressDialog.isShowing())
            {
                mProgressDialog.cancel();
            }

            AlertDialog errorDialog = new AlertDialog.Builder(this).create();
            errorDialog.setOnKeyListener(new PlayerControlKeyListener(errorDialog));

            errorDialog.setTitle(pTitle);
            errorDialog.setMessage(pMessage);
            errorDialog.setIcon(android.R.drawable.ic_dialog_alert);

            errorDialog.setCancelable(true);

            errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });

            errorDialog.show();
        }
        catch (Exception ex)
        {
        	Log.e("NAP", pMessage + ". Source: showDialog");
        }
    }

    private class AddAllLocalSongTask
        extends AsyncTask<Void, Void, List<String>>
    {
        protected void hideNetworkBusy()
        {
            if (mHandler != null)
            {
                Message newMessage = mHandler.obtainMessage();

                newMessage.obj = (Boolean)false;
                // Update the network busy indicator
                newMessage.what = 35222;

                mHandler.sendMessage(newMessage);
            }
        }

        @Override
        protected List<String> doInBackground(Void... pParams)
        {
            List<String> songs = null;

            try
            {
                if (!mCancelLocalSongsTask)
                {
                    songs = SongLoader.getAllSongFiles(true);
                }

                if (mCancelLocalSongsTask)
                {
                    songs = new LinkedList<String>();
                }
            }
            catch (Exception ex)
            {
                Log.e("NAP", ex.getMessage());

                if (mHandler != null)
                {
                    Message newMessage = mHandler.obtainMessage();
                    newMessage.obj = ex;
                    // Show an error dialog for the exception
                    newMessage.what = 35216;
                    mHandler.sendMessage(newMessage);
                }

                hideNetworkBusy();

                songs = new LinkedList<String>();
            }

            return songs;
        }

        @Override
        protected void onPostExecute(final List<String> pResult)
        {
            if (pResult != null && pResult.size() != 0)
            {
                try
                {
                    Intent newIntent = new Intent(mActivity, PlayerManager.class);
                    newIntent.setAction("ADD_SONGS_PLAYLIST_EMPTY");

                    newIntent.putExtra("ADD_SONGS_PLAYLIST_EMPTY", pResult.toArray(new String[pResult.size()]));

                    mActivity.startService(newIntent);
                }
                catch (Exception e)
                {
                    showErrorDialog(e, "AddAllLocalSongTask - onPostExecute");
                }
            }

            if (mProgressDialog != null)
            {
                mProgressDialog.cancel();
            }
        }
    }

    private class AddFTPNetworkSongTask
        extends AsyncTask<AddFTPNetworkSongsHolder, String, List<String>>
    {
        private int mInitialSongCount = 0;
        private String mFTPDetails = "";
        private SongTagDatabase mNAPTagDatabase = new SongTagDatabase(mContext);
        private final String TEMP_TAG_FILE_WITHOUT_EXT = FileUtils.joinPaths(NAPPreferences.getStreamingCacheLocation(mContext), "/temp_network_tag.");

        protected void hideNetworkBusy()
        {
            if (mHandler != null)
            {
                Message newMessage = mHandler.obtainMessage();

                newMessage.obj = (Boolean)false;
                // Update the network busy indicator
                newMessage.what = 35222;

                mHandler.sendMessage(newMessage);
            }
        }

        private void sendSongs(List<String> pSongs, boolean pFlush, boolean pFinalFlush)
        {
            if (pSongs.size() > 150 || (pFlush && pSongs.size() > 0))
            {
                for (int i = 0; i < pSongs.size(); i++)
                {
                    pSongs.set(i, pSongs.get(i) + mFTPDetails);

                    if (!pSongs.get(i).startsWith("[|ftp|]"))
                    {
                        pSongs.set(i, "[|ftp|]" + pSongs.get(i));
                    }
                }

                Intent newIntent = new Intent(mActivity, PlayerManager.class);
                newIntent.setAction("ADD_SONGS_NO_UPDATE_NO_TAGS");

                newIntent.putExtra("ADD_SONGS_NO_UPDATE_NO_TAGS", pSongs.toArray(new String[pSongs.size()]));

                if (pFinalFlush)
                {
                    newIntent.putExtra("ADD_SONGS_REFRESH_ALL_TAGS", true);
                    newIntent.putExtra("ADD_SONGS_REFRESH_TAGS_START_INDEX", mInitialSongCount);
                }

                mActivity.startService(newIntent);

                pSongs.clear();
            }
        }

        private void processFTPException(FTPClient pClient, FTPException ex)
        {
            Log.e("NAP", ex.getMessage());

            if (mHandler != null)
            {
                Message newMessage = mHandler.obtainMessage();

                if (ex.getMessage().equalsIgnoreCase("Login authentication failed") ||
                    ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("login") ||
                    ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("log in"))
                {
                    newMessage.obj = "Login authentication failed while adding network songs.";
                    newMessage.what = 35217;

                    mHandler.sendMessage(newMessage);
                }
                else if (ex.getMessage().equalsIgnoreCase("Socket is not connected"))
                {
                    newMessage.obj = "Timed out trying to connect to FTP Server.";
                    newMessage.what = 35217;

                    mHandler.sendMessage(newMessage);
                }
                else if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("timeout") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("broken pipe"))
                {
                    newMessage.obj = "The FTP Connection has timed out.";
                    newMessage.what = 35217;

                    mHandler.sendMessage(newMessage);
                }
                else
                {
                    newMessage.obj = ex.getMessage();
                    newMessage.what = 35217;

                    mHandler.sendMessage(newMessage);
                }

                if (pClient != null)
                {
                    try
                    {
                        pClient.disconnect(false);
                    }
                    catch (Exception ex2)
                    {
                        // Nothing to do here
                    }
                }
            }
        }

        protected void downloadTags(FTPClient pCurrentClient, String pPath, String pFileName)
        {
            try
            {
                if (NAPPreferences.getOnAddStreamingFileDownloadTags(mContext) || NAPPreferences.getOnAddStreamingFileAlwaysDownloadTags(mContext))
                {
                    String songPathWithLogin = pPath + mFTPDetails;

                    if (!songPathWithLogin.startsWith("[|ftp|]"))
                    {
                        songPathWithLogin = "[|ftp|]" + songPathWithLogin;
                    }

                    if (!mNAPTagDatabase.isOpen())
                    {
                        mNAPTagDatabase.open();
                    }

                    if (!NAPPreferences.getOnAddStreamingFileAlwaysDownloadTags(mContext))
                    {
                        Cursor napDB = mNAPTagDatabase.runQuery(new String[]{"Title"}, "Path = ?", new String[]{songPathWithLogin}, "", "", "");

                        if (napDB != null)
                        {
                            if (napDB.getCount() > 0)
                            {
                                napDB.close();

                                return;
                            }
                            else
                            {
                                napDB.close();
                            }
                        }
                    }

                    publishProgress(pFileName);

                    String tempTagFile = TEMP_TAG_FILE_WITHOUT_EXT + FileUtils.getFileExtension(pPath);

                    try
                    {
                        (new File(TEMP_TAG_FILE_WITHOUT_EXT)).mkdirs();

                        File newFile = new File(tempTagFile);
                        newFile.createNewFile();

                        if (newFile.exists() && newFile.canWrite())
                        {
                            Log.i("NAP", "Started Downloading for Tags: " + pPath);

                            AddFTPTagsDownloadListener newFTPListener = new AddFTPTagsDownloadListener();
                            newFTPListener.mCurrentFTPClient = pCurrentClient;

                            try
                            {
                                pCurrentClient.download(pFileName, newFile, newFTPListener);
                            }
                            catch (FTPDataTransferException exTrans)
                            {
                                Log.e("NAP", "FTP Download Error: " + exTrans.getMessage());
                            }
                            catch (FTPAbortedException exTrans)
                            {
                                // Expected when the listener aborts the download once enough data for the tags has arrived
                            }

                            SongTagsHolder currentSongTags = SongTags.RetrieveFileTags(tempTagFile, true);

                            if (currentSongTags != null)
                            {
                                ContentValues napUpdateValues = new ContentValues();

                                napUpdateValues.put("Artist", currentSongTags.mArtist);
                                napUpdateValues.put("Title", currentSongTags.mTitle);
                                napUpdateValues.put("Path", songPathWithLogin);
                                napUpdateValues.put("Album", currentSongTags.mAlbum);
                                napUpdateValues.put("Genre", currentSongTags.mGenre);
                                napUpdateValues.put("Year", currentSongTags.mYear);

                                mNAPTagDatabase.updateOrInsertQuery(napUpdateValues, "Path = ?", new String[] { songPathWithLogin });
                            }
                            else
                            {
                                Log.i("NAP", "Failed to Extract Song Tags For: " + pPath);
                            }
                        }
                    }
                    finally
                    {
                        File currentFile = new File(tempTagFile);

                        if (currentFile.exists())
                        {
                            currentFile.delete();
                        }
                    }
                }
            }
            catch (FTPException ex)
            {
                processFTPException(pCurrentClient, ex);
            }
            catch (Exception ex)
            {
                if (mHandler != null)
                {
                    Message newMessage = mHandler.obtainMessage();

                    newMessage.obj = ex;
                    // Show an error dialog for the exception
                    newMessage.what = 35216;

                    mHandler.sendMessage(newMessage);
                }
            }
        }
    }

    private class AddFTPNetworkSongsHolder
    {
        public NtlmPasswordAuthentication mLoginDetail = null;

        public List<FTPFile> mRootFiles = new LinkedList<FTPFile>();
        public List<String> mRootFileNames = new LinkedList<String>();

        public String mRootPath = "";
        public String mRemoteDirectory = "";
        public int mPortNumber = 21;
    }

    public class AddFTPTagsDownloadListener
        implements FTPDataTransferListener
    {
        private long mTotalBytesTransferred = 0;
        private final long TAG_DOWNLOAD_LIMIT = NAPPreferences.getOnAddStreamingFileDownloadFirst(mContext);

        public FTPClient mCurrentFTPClient = null;

        @Override
        public void started()
        {
        }

        @Override
        public void transferred(int length)
        {
            mTotalBytesTransferred += length;

            try
            {
                if (mTotalBytesTransferred >= TAG_DOWNLOAD_LIMIT || mCancelAddNetworkSongsTask)
                {
                    if (mCurrentFTPClient != null)
                    {
                        mCurrentFTPClient.abortCurrentDataTransfer(true);
                    }
                }
            }
            catch (Exception ex)
            {
                // Nothing to do here
            }
        }

        @Override
        public void completed()
        {
        }

        @Override
        public void aborted()
        {
        }

        @Override
        public void failed()
        {
            Log.i("NAP", "Failed to Download Song File for Tags.");
        }
    }
}
