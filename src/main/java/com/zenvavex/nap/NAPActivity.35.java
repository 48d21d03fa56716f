package com.zenvavex.nap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.HapticFeedbackConstants;
import android.widget.ListView;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPFile;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import jcifs.smb.SmbFile;

public class NAPActivity extends ActionBarActivity {
    private static ProgressDialog mProgressDialog = null;
    private static RemoteNetworkService mRemoteNetwork = null;
    private static Context mContext = null;
    private static Activity mActivity = null;
    private String mPreviousRemotePath = "";
    private String mPreviousRemoteFolder = "";
    private Handler mHandler = null;
    private LANArrayAdapter mLANArrayAdapter = null;
    private FTPArrayAdapter mFTPArrayAdapter = null;
    private ListView mlstRemoteFiles = null;
    /**
     * Read by the delete tasks before each item and each recursion level, so setting it from
     * another thread stops a delete between items rather than mid-call; volatile makes the
     * background thread see that write without locking.
     */
    private static volatile boolean mCancelDeleteTask = false;

    private class RenameFileHolder {
        public int mFileIndex = 0;
        public String mFileName = "";
    }

    private class RenameFTPFileTask extends AsyncTask<RenameFileHolder, Void, Boolean> {

        @Override
        protected Boolean doInBackground(RenameFileHolder... pParams) {
            FTPFile currentFile = null;
            String strNewName = "";
            FTPClient client = null;

            try {
                if (pParams.length != 0) {
                    if (mRemoteNetwork != null && mFTPArrayAdapter != null) {
                        currentFile = mFTPArrayAdapter.getFile(pParams[0].mFileIndex);

                        strNewName = pParams[0].mFileName;

                        // The busy flag is raised before the shared FTP client is taken and
                        // lowered in finally, so it is cleared on success, on early exit and on
                        // exception alike.
                        mRemoteNetwork.ftpSetBusy(true);

                        client = mRemoteNetwork.ftpGetClient();

                        if (client != null) {
                            if (client.isConnected()) {
                                client.rename(currentFile.getName(), strNewName);
                            }
                        }
                    }
                }

                // Returns true even when no rename was sent (no client, or not connected), so the
                // listing is reloaded anyway.
                return true;
            } catch (Exception ex) {
                if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
                    newMessage.obj = ex;
                    // Code 35216 carries the Exception object in obj. Code 35217, used elsewhere
                    // in this class, carries a ready-made text message instead.
                    newMessage.what = 35216;
                    mHandler.sendMessage(newMessage);
                }

                return false;
            } finally {
                if (mRemoteNetwork != null) mRemoteNetwork.ftpSetBusy(false);
            }
        }

        @Override
        protected void onPostExecute(Boolean pResult) {
            if (pResult) {
                // Reconnects with the stored root, current path and port, so the list shows the
                // renamed entry in the same folder.
                if (FTPArrayAdapter.mRootPath != "") {
                    if (mRemoteNetwork != null)
                        mRemoteNetwork.ftpStartConnect(
                                FTPArrayAdapter.mRootPath,
                                FTPArrayAdapter.mCurrentPath,
                                FTPArrayAdapter.mPortNumber,
                                NAPPreferences.getNetworkSongFilterMode(mContext)
                        );
                }
            }

            // The progress dialog is closed on both success and failure. It is static, so it
            // belongs to whichever activity instance last created it.
            if (mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
        }
    }

    private class RenameRemoteFileTask extends AsyncTask<RenameFileHolder, Void, Boolean> {

        @Override
        protected Boolean doInBackground(RenameFileHolder... pParams) {
            SmbFile currentFile = null;
            SmbFile newFile = null;
            String strNewPath = "";

            try {
                if (pParams.length != 0) {
                    currentFile = mLANArrayAdapter.getFile(pParams[0].mFileIndex);

                    // The new name is placed in the same parent folder as the old file, so this
                    // task only renames and never moves.
                    strNewPath = currentFile.getParent();

                    strNewPath = FileUtils.joinPaths(strNewPath, pParams[0].mFileName);

                    if (currentFile.exists()) {
                        newFile = new SmbFile(strNewPath, RemoteNetworkService.lanGetLoginDetails());

                        // The rename is refused when the target already exists. The user gets a
                        // plain text message (code 35217), and the listing is not reloaded.
                        if (newFile.exists()) {
                            if (mHandler != null) {
                                Message newMessage = mHandler.obtainMessage();
                                newMessage.obj = "A File or Folder with this name already exists.";
                                newMessage.what = 35217;
                                mHandler.sendMessage(newMessage);
                            }

                            return false;
                        }

                        currentFile.renameTo(newFile);
                    }
                }

                // A source that no longer exists is skipped silently and still counts as success.
                return true;
            } catch (Exception ex) {
                if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
                    newMessage.obj = ex;
                    newMessage.what = 35216;
                    mHandler.sendMessage(newMessage);
                }

                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean pResult) {
            if (pResult) {
                if (LANArrayAdapter.mCurrentPath != "") {
                    if (mRemoteNetwork != null)
                        mRemoteNetwork.lanStartRemoteFiles(
                                LANArrayAdapter.mCurrentPath,
                                NAPPreferences.getNetworkSongFilterMode(mContext)
                        );
                }
            }

            if (mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
        }
    }

    private class NewRemoteFolderTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... pParams) {
            SmbFile newFolder = null;

            try {
                if (pParams != null) {
                    if (pParams.length != 0) {
                        newFolder = new SmbFile(pParams[0], RemoteNetworkService.lanGetLoginDetails());

                        newFolder.mkdir();

                        // The new folder's name is stored with the ":?dir?:" prefix, together with
                        // the path it was made in. Directory entries elsewhere are marked with the
                        // same prefix, so these values can be compared directly.
                        mPreviousRemoteFolder = ":?dir?:" + RemoteNetworkUtils.getLastDirectory(pParams[0]);

                        if (mLANArrayAdapter != null) {
                            mPreviousRemotePath = LANArrayAdapter.mCurrentPath;
                        }
                    }
                }

                return true;
            } catch (Exception ex) {
                if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
                    newMessage.obj = "Error Moving Network File: " + ex.getMessage();
                    newMessage.what = 35217;
                    mHandler.sendMessage(newMessage);
                }

                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean pResult) {
            if (pResult) {
                // The listing is refreshed only when a current LAN path is recorded. Otherwise
                // only the dialog is closed.
                if (mRemoteNetwork != null && LANArrayAdapter.mCurrentPath != "")
                    mRemoteNetwork.lanStartRemoteFiles(
                            LANArrayAdapter.mCurrentPath,
                            NAPPreferences.getNetworkSongFilterMode(mContext)
                    );
            }

            if (mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
        }
    }

    private class NewFTPFolderTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... pParams) {
            try {
                if (pParams != null) {
                    if (pParams.length != 0) {
                        if (mRemoteNetwork != null) {
                            mRemoteNetwork.ftpSetBusy(true);

                            FTPClient ftpClient = mRemoteNetwork.ftpGetClient();

                            if (ftpClient != null) {
                                if (ftpClient.isConnected()) {
                                    ftpClient.createDirectory(pParams[0]);
                                }
                            }

                            // This is set even when the client was missing or not connected and no
                            // folder was made.
                            mPreviousRemoteFolder = ":?dir?:" + RemoteNetworkUtils.getLastDirectory(pParams[0]);

                            if (mFTPArrayAdapter != null) {
                                mPreviousRemotePath = FTPArrayAdapter.mCurrentPath;
                            }
                        }
                    }
                }

                return true;
            } catch (Exception ex) {
                if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
                    newMessage.obj = "Error Moving FTP File: " + ex.getMessage();
                    newMessage.what = 35217;
                    mHandler.sendMessage(newMessage);
                }

                return false;
            } finally {
                if (mRemoteNetwork != null) mRemoteNetwork.ftpSetBusy(false);
            }
        }

        @Override
        protected void onPostExecute(Boolean pResult) {
            if (pResult) {
                if (mFTPArrayAdapter != null) {
                    if (FTPArrayAdapter.mRootPath != "") {
                        if (mRemoteNetwork != null)
                            mRemoteNetwork.ftpStartConnect(
                                    FTPArrayAdapter.mRootPath,
                                    FTPArrayAdapter.mCurrentPath,
                                    FTPArrayAdapter.mPortNumber,
                                    NAPPreferences.getNetworkSongFilterMode(mContext)
                            );
                    }
                }
            }

            if (mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
        }
    }

    private class DeleteLANFilesTask extends AsyncTask<List<SmbFile>, Void, Boolean> {
        @Override
        protected Boolean doInBackground(List<SmbFile>... pFiles) {
            try {
                if (pFiles.length != 0) {
                    // Files are deleted one at a time in list order. Entries that are already gone
                    // are skipped rather than treated as errors.
                    for (int i = 0; i < pFiles[0].size(); i++) {
                        if (mCancelDeleteTask == false) {
                            if (pFiles[0].get(i).exists())
                                pFiles[0].get(i).delete();
                        } else {
                            return true;
                        }
                    }

                    return true;
                }
            } catch (Exception ex) {
                if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
                    newMessage.obj = ex;
                    newMessage.what = 35216;
                    mHandler.sendMessage(newMessage);
                }
            }

            // Reached after an exception or an empty argument array. Files deleted before the
            // failure stay deleted, but the listing is not reloaded.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean pResult) {
            if (pResult) {
                if (LANArrayAdapter.mCurrentPath != "") {
                    if (mRemoteNetwork != null) {
                        mRemoteNetwork.lanStartRemoteFiles(
                                LANArrayAdapter.mCurrentPath,
                                NAPPreferences.getNetworkSongFilterMode(mContext)
                        );
                    }
                }
            }

            if (mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
        }
    }

    private class DeleteFTPFilesTask extends AsyncTask<List<FTPFile>, Void, Boolean> {
        /**
         * Empties a remote directory depth-first, so each subdirectory is cleared before the
         * server is asked to remove it. The caller removes pAbsDirectory itself afterwards. An
         * exception is reported through the handler and ends only this level, so the caller
         * carries on with its next item.
         */
        private void deleteDirectory(FTPClient pClient, String pAbsDirectory) {
            FTPFile[] arrFiles = null;

            try {
                if (mCancelDeleteTask == false) {
                    // The listing depends on the client's working directory, so the directory must
                    // be changed before list() is called. The working directory is left at the
                    // deepest folder visited.
                    pClient.changeDirectory(pAbsDirectory);

                    arrFiles = pClient.list();

                    for (int i = 0; i < arrFiles.length; i++) {
                        if (mCancelDeleteTask == false) {
                            if (arrFiles[i].getType() == FTPFile.TYPE_FILE) {
                                pClient.deleteFile(FileUtils.joinPaths(pAbsDirectory, arrFiles[i].getName()));
                            } else {
                                // The child is emptied first, then removed only if no cancel
                                // arrived while emptying it. This avoids asking the server to
                                // remove a folder that may still hold files.
                                deleteDirectory(pClient, FileUtils.joinPaths(pAbsDirectory, arrFiles[i].getName()));

                                if (mCancelDeleteTask == false) {
                                    pClient.deleteDirectory(FileUtils.joinPaths(pAbsDirectory, arrFiles[i].getName()));
                                }
                            }
                        }
                    }
                } else {
                    return;
                }
            } catch (Exception ex) {
                if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
                    newMessage.obj = ex;
                    newMessage.what = 35216;
                    mHandler.sendMessage(newMessage);
                }
            }
        }

        @Override
        protected Boolean doInBackground(List<FTPFile>... pFiles) {
            FTPClient ftpClient = null;
            String currentDir = "";

            try {
                if (pFiles.length != 0) {
                    if (mRemoteNetwork != null) {
                        mRemoteNetwork.ftpSetBusy(true);

                        ftpClient = mRemoteNetwork.ftpGetClient();
                        // Names in the selected list are relative to the folder shown at the time
                        // the task runs. Each one is joined to this path to form an absolute path
                        // for the server.
                        currentDir = FTPArrayAdapter.mCurrentPath;

                        if (ftpClient != null) {
                            for (int i = 0; i < pFiles[0].size(); i++) {
                                if (mCancelDeleteTask == false) {
                                    if (pFiles[0].get(i).getType() == FTPFile.TYPE_FILE) {
                                        ftpClient.deleteFile(FileUtils.joinPaths(currentDir, pFiles[0].get(i).getName()));
                                    } else {
                                        deleteDirectory(ftpClient, FileUtils.joinPaths(currentDir, pFiles[0].get(i).getName()));

                                        if (mCancelDeleteTask == false) {
                                            ftpClient.deleteDirectory(FileUtils.joinPaths(currentDir, pFiles[0].get(i).getName()));
                                        }
                                    }
                                } else {
                                    // A cancel returns true, so onPostExecute still reloads the
                                    // listing and shows what was actually deleted before the stop.
                                    return true;
                                }
                            }
                        }

                        return true;
                    }
                }

                // This is reached only with no list argument or no network service. In that case
                // onPostExecute skips the reload but still closes the progress dialog.
                return false;
            } catch (Exception ex) {
                if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
                    newMessage.obj = ex;
                    newMessage.what = 35216;
                    mHandler.sendMessage(newMessage);
                }

                return false;
            } finally {
                if (mRemoteNetwork != null) mRemoteNetwork.ftpSetBusy(false);
            }
        }

        @Override
        protected void onPostExecute(Boolean pResult) {
            if (pResult) {
                if (FTPArrayAdapter.mRootPath != "" && mRemoteNetwork != null)
                    mRemoteNetwork.ftpStartConnect(
                            FTPArrayAdapter.mRootPath,
                            FTPArrayAdapter.mCurrentPath,
                            FTPArrayAdapter.mPortNumber,
                            NAPPreferences.getNetworkSongFilterMode(mContext)
                    );
            }

            if (mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
        }
    }

    private class ChangeRemoteDirectoryTask extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... pParams) {
            SmbFile newDirectory = null;

            try {
                if (pParams.length != 0) {
                    newDirectory = mLANArrayAdapter.getFile(pParams[0]);

                    if (newDirectory.isDirectory()) {
                        // Slashes are stripped from the folder name so the stored value matches
                        // the ":?dir?:" entry form used for the new-folder case.
                        mPreviousRemoteFolder = ":?dir?:" + newDirectory.getName().replace("/", "");
                        mPreviousRemotePath = LANArrayAdapter.mCurrentPath;

                        // Loading of the chosen folder is started from the background thread. The
                        // result only decides the haptic feedback in onPostExecute.
                        mRemoteNetwork.lanStartRemoteFiles(
                                newDirectory.getPath(),
                                NAPPreferences.getNetworkSongFilterMode(mContext)
                        );
                    } else {
                        // Picking a plain file shows its details instead of entering it.
                        showLANFileInfo(pParams[0]);
                    }
                }

                return true;
            } catch (Exception ex) {
                if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
                    newMessage.obj = ex;
                    newMessage.what = 35216;
                    mHandler.sendMessage(newMessage);
                }

                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean pResult) {
            // Haptic feedback is given only when the item was handled without an exception.
            if (mlstRemoteFiles != null) {
                if (pResult) {
                    mlstRemoteFiles.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
            }
        }
    }

    /**
     * A static lock shared by both file-info tasks, so their dialogs are built one at a time
     * against the shared static activity.
     */
    private static Lock mActivityLock = new ReentrantLock();

    private class ShowFTPFileInfoTask extends AsyncTask<Integer, Void, String[]> {
        @Override
        protected String[] doInBackground(Integer... pPosition) {
            FTPFile currentFile = null;
            String strFileSize = "";

            try {
                if (pPosition.length != 0) {
                    if (mFTPArrayAdapter != null) {
                        currentFile = mFTPArrayAdapter.getFile(pPosition[0]);

                        if (currentFile != null) {
                            // A size of zero is shown as "0B" directly instead of being passed to
                            // the size formatter.
                            if (currentFile.getSize() != 0) {
                                strFileSize = FileUtils.convertToFileSizeString(
                                        (long) currentFile.getSize(), false
                                );
                            } else {
                                strFileSize = "0B";
                            }

                            // The three lines become list items in the dialog. The date comes
                            // after a line break, so it sits on its own line under its label.
                            return new String[] {
                                    "File Name: " + currentFile.getName(),
                                    "Modification Date: " + "\n" + currentFile.getModifiedDate().toString(),
                                    "File Size: " + strFileSize
                            };
                        }
                    }
                }
            } catch (Exception ex) {
                if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
                    newMessage.obj = ex;
                    newMessage.what = 35216;
                    mHandler.sendMessage(newMessage);
                }
            }

            // Null means nothing to show, either because no file was found at that position or
            // because an exception was already reported. onPostExecute then shows no dialog.
            return null;
        }

        @Override
        protected void onPostExecute(String[] pMessage) {
            mActivityLock.lock();

            try {
                if (pMessage != null) {
                    if (pMessage.length != 0) {
                        if (mActivity != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setTitle("File Info.");
                            builder.setCancelable(true);
                            builder.setItems(pMessage, null);

                            AlertDialog infoDialog = builder.create();
                            // The key listener is attached so player control keys still work while
                            // the dialog is open.
                            infoDialog.setOnKeyListener(new PlayerControlKeyListener(infoDialog));
                            infoDialog.show();
                        }
                    }
                }
            } catch (Exception ex) {
                showErrorDialog(ex, "showFTPFileInfo");
            } finally {
                mActivityLock.unlock();
            }
        }
    }

    private class ShowLANFileInfoTask extends AsyncTask<Integer, Void, String[]> {

        @Override
        protected String[] doInBackground(Integer... pPosition) {
            SmbFile currentFile = null;
            String strFileSize = "";

            try {
                if (pPosition.length != 0) {
                    if (mLANArrayAdapter != null) {
                        currentFile = mLANArrayAdapter.getFile(pPosition[0]);

                        if (currentFile != null) {
                            // length() is read once and reused for both the zero check and the
                            // formatting, so it costs only one remote query.
                            long currentSize = currentFile.length();

                            if (currentSize != 0) {
                                strFileSize = FileUtils.convertToFileSizeString(
                                        currentSize, false
                                );
                            } else {
                                strFileSize = "0B";
                            }

                            return new String[] {
                                    "File Name: " + currentFile.getName(),
                                    "Modification Date: " + "\n" + new Date(currentFile.getLastModified()).toString(),
                                    "File Size: " + strFileSize
                            };
                        }
                    }
                }
            } catch (Exception ex) {
                if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
                    newMessage.obj = ex;
                    newMessage.what = 35216;
                    mHandler.sendMessage(newMessage);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String[] pMessage) {
            mActivityLock.lock();

            try {
                if (pMessage != null) {
                    if (pMessage.length != 0) {
                        if (mActivity != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setTitle("File Info.");
                            builder.setCancelable(true);
                            builder.setItems(pMessage, null);

                            AlertDialog infoDialog = builder.create();
                            infoDialog.setOnKeyListener(new PlayerControlKeyListener(infoDialog));
                            infoDialog.show();
                        }
                    }
                }
            } catch (Exception ex) {
                showErrorDialog(ex, "showLANFileInfo");
            } finally {
                mActivityLock.unlock();
            }
        }
    }

    private class SplitListHolder {
        public List<String> mFirstList;
        public List<String> mSecondList;
    }

    /**
     * Fields that describe one FTP listing. Port defaults to 21 and passive mode to on unless set.
     */
    private class UpdateFTPFilesHolder {
        public String mCurrentDirectory;
        public String mCurrentRootAddress;
        public String[] arrFileNames;
        public FTPFile[] arrFiles;
        public int mPortNumber = 21;
        public boolean mPassive = true;
        public boolean mWorkgroupServer;
    }

    /**
     * Carries the same fields as UpdateFTPFilesHolder except the name array.
     */
    private class UpdateFTPFilesParams {
        public String mCurrentDirectory;
        public String mCurrentRootAddress;
        public FTPFile[] arrFiles;
        public int mPortNumber = 21;
        public boolean mPassive = true;
        public boolean mWorkgroupServer;
    }

    /**
     * Chooses which entries are added or downloaded: the selected ones, all files, everything, or
     * all directories.
     */
    public enum NetworkPlaylistAddDownloadMode {
        ADD_SELECTED,
        ADD_ALL_FILES,
        ADD_ALL,
        ADD_ALL_DIRECTORIES
    }
}
