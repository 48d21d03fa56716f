package com.zenvavex.nap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import jcifs.smb.SmbFile;

@SuppressWarnings("deprecation")
public class NAPActivity extends ActionBarActivity {
	/**
	 * Static, so a progress dialog opened by one action is visible to and replaced by the next.
	 */
	private static ProgressDialog mProgressDialog = null;

	private static Activity mActivity = null;
	/**
	 * Volatile because it is written on the UI thread and read by the background delete task.
	 */
	private static volatile boolean mCancelDeleteTask = false;
	/**
	 * Static lock shared by all instances; it is held only while a dialog is being built, not
	 * while its buttons run later.
	 */
	private static Lock mActivityLock = new ReentrantLock();

	private LANArrayAdapter mLANArrayAdapter = null;
	private FTPArrayAdapter mFTPArrayAdapter = null;

	private TextView mtxtNewName = null;
	
	private DeleteLANFilesTask mDeleteLANTask = null;

	
	/**
	 * Carries the chosen list index and the new name to the rename task as one argument.
	 */
	private class RenameFileHolder {
		public int mFileIndex = 0;
		public String mFileName = "";
	}
	
	public void showRenameFileDialog() {
		// Released in the finally block, including on the early return when the activity or
		// adapter is missing.
		mActivityLock.lock();
		try {
			if(mActivity == null || mLANArrayAdapter == null) {return;}

			List<String> lstSelectedFiles = mLANArrayAdapter.getSelectedItems();
			// Rename is offered only when exactly one item is selected and the current path holds
			// more than three '/' characters, so shallow levels of the LAN tree cannot be renamed.
			if(lstSelectedFiles.size() == 1 && countCharInstances(LANArrayAdapter.mCurrentPath, '/') > 3) {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity);

		        View renameLayout = mActivity.getLayoutInflater().inflate(R.layout.rename_dialog, null);
		        alertBuilder.setView(renameLayout);
		        AlertDialog renameDialog = alertBuilder.create();
		        renameDialog.setOnKeyListener(new PlayerControlKeyListener(renameDialog));

				renameDialog.setTitle("Rename File or Folder");
				renameDialog.setCancelable(true);
				renameDialog.setIcon(android.R.drawable.ic_dialog_info);

				TextView txtName = (TextView)renameLayout.findViewById(R.id.txtExistingName);
				String strName = lstSelectedFiles.get(0);
				// Directory entries carry a ":?dir?:" prefix in the adapter; it is stripped so the
				// user sees and edits the bare name.
				if(strName.startsWith(":?dir?:")) {
					strName = strName.substring(":?dir?:".length(), strName.length());
				}
				txtName.setText("Renaming: " + strName);

				// Kept in a field so the OK handler can read the text the user entered.
				mtxtNewName = (TextView)renameLayout.findViewById(R.id.txtNewName);
				mtxtNewName.setText(strName);
				
		        renameDialog.setCancelable(true);
		        renameDialog.setButton("OK", new DialogInterface.OnClickListener() {
		        	@Override
		        	public void onClick(DialogInterface dialog, int id) {
		        		// Selection is read again when OK is pressed, because it may have changed
		        		// while the dialog was open; nothing is renamed unless exactly one item is
		        		// still selected.
		        		List<Integer> lstSelectedFiles = mLANArrayAdapter.getSelectedIndexes();
		        		if(lstSelectedFiles.size() == 1) {
		        			RenameFileHolder newName = new RenameFileHolder();
		        			newName.mFileName = mtxtNewName.getText().toString();
		        			newName.mFileIndex = lstSelectedFiles.get(0);

		        			// A blank or whitespace-only name starts no task, but the dialog is
		        			// still closed below.
		        			if(!newName.mFileName.trim().equalsIgnoreCase("")) {
            					// Only one progress dialog is kept in the static field, so any
            					// earlier one is dismissed before it is replaced.
            					if(mProgressDialog != null) {
            						mProgressDialog.dismiss();
            						mProgressDialog = null;
            					}
            					mProgressDialog = new ProgressDialog(mActivity);
            					mProgressDialog.setOnKeyListener(new PlayerControlKeyListener(mProgressDialog));
            					mProgressDialog.setMessage("Renaming. Please wait...");
            					mProgressDialog.setIndeterminate(true);
            					// The LAN rename progress cannot be dismissed by the user; the
            					// task is expected to close it.
            					mProgressDialog.setCancelable(false);
            					mProgressDialog.show();
            					
            					new RenameRemoteFileTask().execute(newName);
		        			}
		        		}
		        		
		        		dialog.cancel();
		        	}
		        });
		        renameDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
		        	@Override
		        	public void onClick(DialogInterface dialog, int id) {
		        		dialog.cancel();
		        	}
		        });
		        
		        renameDialog.show();
			}
		}
		catch(Exception e) {
			showErrorDialog(e, "showRenameFileDialog");
		}
		finally {
			mActivityLock.unlock();
		}
	}

	public void showRenameFTPFileDialog() {
		mActivityLock.lock();
		try {
			if(mActivity == null || mFTPArrayAdapter == null) {return;}

			List<String> lstSelectedFiles = mFTPArrayAdapter.getSelectedItems();
			if(lstSelectedFiles.size() == 1) {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity);

		        View renameLayout = mActivity.getLayoutInflater().inflate(R.layout.rename_dialog, null);
		        alertBuilder.setView(renameLayout);
		        AlertDialog renameDialog = alertBuilder.create();
		        renameDialog.setOnKeyListener(new PlayerControlKeyListener(renameDialog));

				renameDialog.setTitle("Rename FTP File or Folder");
				renameDialog.setCancelable(true);
				renameDialog.setIcon(android.R.drawable.ic_dialog_info);

				TextView txtName = (TextView)renameLayout.findViewById(R.id.txtExistingName);
				String strName = lstSelectedFiles.get(0);
				if(strName.startsWith(":?dir?:")) {
					strName = strName.substring(":?dir?:".length(), strName.length());
				}
				else if(strName.startsWith(":?dirlk?:")) {
					strName = strName.substring(":?dirlk?:".length(), strName.length());
				}
				txtName.setText("Renaming: " + strName);

				mtxtNewName = (TextView)renameLayout.findViewById(R.id.txtNewName);
				mtxtNewName.setText(strName);
				
		        renameDialog.setCancelable(true);
		        renameDialog.setButton("OK", new DialogInterface.OnClickListener() {
		        	@Override
		        	public void onClick(DialogInterface dialog, int id) {
		        		List<Integer> lstSelectedFiles = mFTPArrayAdapter.getSelectedIndexes();
		        		if(lstSelectedFiles.size() == 1) {
		        			RenameFileHolder newName = new RenameFileHolder();
		        			newName.mFileName = mtxtNewName.getText().toString();
		        			newName.mFileIndex = lstSelectedFiles.get(0);

		        			if(!newName.mFileName.trim().equalsIgnoreCase("")) {
            					if(mProgressDialog != null) {
            						mProgressDialog.dismiss();
            						mProgressDialog = null;
            					}
            					mProgressDialog = new ProgressDialog(mActivity);
            					mProgressDialog.setOnKeyListener(new PlayerControlKeyListener(mProgressDialog));
            					mProgressDialog.setMessage("Renaming. Please wait...");
            					mProgressDialog.setIndeterminate(true);
            					// The FTP progress can be cancelled, but the Cancel button only
            					// cancels the dialog itself.
            					mProgressDialog.setCancelable(true);
            					mProgressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
            		        		@Override
            		        		public void onClick(DialogInterface pInterface, int pInt) {
            		        			mProgressDialog.cancel();
            		        		}
            		        	});
            					mProgressDialog.show();
            					
            					new RenameFTPFileTask().execute(newName);
		        			}
		        		}
		        		
		        		dialog.cancel();
		        	}
		        });
		        renameDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
		        	@Override
		        	public void onClick(DialogInterface dialog, int id) {
		        		dialog.cancel();
		        	}
		        });
		        
		        renameDialog.show();
			}
		}
		catch(Exception e) {
			showErrorDialog(e, "showRenameFTPFileDialog");
		}
		finally {
			mActivityLock.unlock();
		}
	}

	public void showDeleteLANFileDialog() {
		mActivityLock.lock();
		try {
			if(mActivity == null || mLANArrayAdapter == null) {return;}
	
			List<String> lstSelectedFiles = mLANArrayAdapter.getSelectedItems();
			// Delete uses the same depth rule as rename, but any number of selected items is
			// allowed.
			if(lstSelectedFiles.size() >= 1 && countCharInstances(LANArrayAdapter.mCurrentPath, '/') > 3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				builder.setTitle("Delete?");
				builder.setMessage("Are you sure you want to delete the selected file(s)?");
				builder.setCancelable(true);
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						List<SmbFile> lstSelectedFiles = mLANArrayAdapter.getSelectedFiles();
						if(lstSelectedFiles.size() > 0) {
							if(mDeleteLANTask != null) {mCancelDeleteTask = true;}
							
	    					if(mProgressDialog != null) {
	    						mProgressDialog.dismiss();
	    						mProgressDialog = null;
	    					}
	    					mProgressDialog = new ProgressDialog(mActivity);
	    					mProgressDialog.setOnKeyListener(new PlayerControlKeyListener(mProgressDialog));
	    					mProgressDialog.setMessage("Deleting. Please wait...");
	    					mProgressDialog.setIndeterminate(true);
	    					mProgressDialog.setCancelable(false);
	    					// Cancelling the progress dialog by any route asks the running delete
	    					// task to stop through the shared flag.
	    					mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    		    			@Override
	    		    			public void onCancel(DialogInterface pInterface) {
	    		    				if(mDeleteLANTask != null) {mCancelDeleteTask = true;}
	    		    			}
	    		    		});
	    					mProgressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
	            		        @Override
	            		        public void onClick(DialogInterface pInterface, int pInt) {
	            		        	if(mDeleteLANTask != null) {mCancelDeleteTask = true;}
	        						
	            		        	mProgressDialog.cancel();
	            		        }
	            		    });
	    					// The flag is cleared just before the new task starts, so the new task
	    					// does not stop at once on a request raised earlier.
	    					mCancelDeleteTask = false;
	    					
	    					mDeleteLANTask = new DeleteLANFilesTask();
	    					mDeleteLANTask.execute(lstSelectedFiles);
	    					
	    					mProgressDialog.show();
						}
						
						dialog.cancel();
					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int id) {
				        dialog.cancel();
				    }
				});
				
				AlertDialog confirmDeletion = builder.create();
				confirmDeletion.setOnKeyListener(new PlayerControlKeyListener(confirmDeletion));
				confirmDeletion.show();
			}
		}
		catch(Exception e) {
			showErrorDialog(e, "showDeleteLANFileDialog");
		}
		finally {
			mActivityLock.unlock();
		}
	}

}
