/*
 * Builds and shows alert dialogs for errors and plain messages. It holds one prepared MediaPlayer
 * for an error beep and one open-dialog counter shared by both error overloads. initialize must
 * run first for the beep to play; uninitialize frees the player, after which error dialogs still
 * appear but silently. Each error overload rewrites timeout messages, appends the source, logs,
 * and shows the dialog only while the counter allows; with a null or destroying context it only
 * logs.
 */
package com.zenvavex.nap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Shows error dialogs with an optional beep. The number of dialogs shown is capped by a counter
 * that is decremented whenever a counted dialog is dismissed.
 */
public class DialogManagerGeneral{

	/**
	 * Checked with <= before the increment, so counts 0 through 4 pass and up to five counted
	 * error dialogs can be open at once.
	 */
	public static final int MAX_DIALOG_COUNT = 4;
	/**
	 * Null before initialize, after uninitialize or when loading fails before construction; error
	 * dialogs then skip the beep.
	 */
	private MediaPlayer mErrorSoundFX = null;
	/**
	 * Raised when an error dialog is shown and lowered by its dismiss listener; showDialog never
	 * touches it.
	 */
	private int mDialogCount = 0;
	
	public void initialize(Context context){		
		try{
			// Loads error_beep.mp3 from the app assets and prepares it once, so each dialog only
			// seeks and starts. A failure is only logged and may leave the player unprepared; a
			// later start failure is caught where the beep plays.
			AssetFileDescriptor des = context.getAssets().openFd("error_beep.mp3");
			mErrorSoundFX = new MediaPlayer();
			mErrorSoundFX.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mErrorSoundFX.setDataSource(des.getFileDescriptor(), des.getStartOffset(), des.getLength());
			mErrorSoundFX.prepare();
			mErrorSoundFX.setLooping(false);
			// The volume preference is divided by 100 to fit the player's 0 to 1 range, so a
			// stored 75 plays at 0.75 on both channels.
			mErrorSoundFX.setVolume(NAPPreferences.getVolume(context)/100.0f, NAPPreferences.getVolume(context)/100.0f);
		}catch(Exception ex){
			if(ex.getMessage() != null){
				Log.e("NAP", "Error SoundFX failed to load: "+ex.getMessage());
			}
		}		
	}	
	
	public void uninitialize(){
		try{
			if(mErrorSoundFX != null){
				// Clearing the field after release makes a second call harmless and stops later
				// dialogs from using the released player.
				mErrorSoundFX.release();
				mErrorSoundFX = null;
			}
		}catch(Exception ex){
			if(ex.getMessage() != null){
				Log.e("NAP", ex.getMessage()+" ");
			}
		}
	}
	
	public void showErrorDialog(Context context, boolean isDestroying, final Exception ex, String source){		
		try{
			if(context != null && !isDestroying){
				final AlertDialog errorDialog = new AlertDialog.Builder(context).create();
				errorDialog.setTitle("Error");
				errorDialog.setIcon(android.R.drawable.ic_dialog_alert);		
				errorDialog.setOnKeyListener(new PlayerControlKeyListener(errorDialog));		
				String errorMessage = "";
				// A null or empty message falls back to the exception's class name, so the dialog
				// body is never blank.
				if(ex.getMessage() != null && !ex.getMessage().equalsIgnoreCase("")){
					errorMessage = ex.getMessage();
				}else{
					errorMessage = ex.getClass().getName();
				}
				
				// The text between "filename=" (9 characters, hence the +9) and the last ']'
				// becomes the target, so "read timed out [filename=song.mp3]" shows "Network timed
				// out accessing: song.mp3". If the ']' comes before the marker, substring throws
				// and the outer catch only logs.
				if(errorMessage.contains("timedout") || errorMessage.contains("timed out") || errorMessage.contains("timeout") || errorMessage.contains("time out")){
					int startFileName = errorMessage.indexOf("filename=");
					int endFileName = errorMessage.lastIndexOf("]");
					if(startFileName != -1 && endFileName != -1){
						errorMessage = "Network timed out accessing: "+errorMessage.substring(startFileName+9, endFileName);						
					}else{
						errorMessage = "Network timed out accessing the current address.";							
					}
				}
				
				if(source != ""  && source != null){
					errorMessage += "\nSource: "+source;
				}
				
				errorDialog.setMessage(errorMessage);
				errorDialog.setCancelable(true);	
				errorDialog.setButton("OK", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			        	// The counter is lowered by the dismiss listener, which also covers back
			        	// and outside touch.
						dialog.cancel();
			        }
			    });
				// Only shown dialogs can be dismissed, so each decrement pairs with exactly one
				// increment below.
				errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			        public void onDismiss(DialogInterface dialog) {
			        	mDialogCount--;
			        }
			    });
				
				Log.e("NAP", ex.getMessage()+". Source: "+source, ex);
				if(mDialogCount <= MAX_DIALOG_COUNT){
					mDialogCount++;
					
					try{
						if(mErrorSoundFX != null && NAPPreferences.getPlayErrorSound(context)){
							// Rewinding first restarts the beep from the beginning for every
							// dialog, even if the previous one is still playing or has finished.
							// The volume is re-read so preference changes made after initialize
							// apply.
							mErrorSoundFX.seekTo(0);
							if(context != null){
								mErrorSoundFX.setVolume(NAPPreferences.getVolume(context)/100.0f, NAPPreferences.getVolume(context)/100.0f);
							}							
							mErrorSoundFX.start();
						}
					}catch(Exception fxEx){
						Log.e("NAP", "Failed to play Error SoundFX: "+fxEx.getMessage());
					}
					
					errorDialog.show();
				}
			}else{
				Log.e("NAP", ex.getMessage()+". Source: "+source, ex);
			}
		}catch(Exception ex2){
			if(ex2.getMessage() != null){
				Log.e("NAP", ex.getMessage()+". Source: "+source, ex);
			}
		}
	}
	
	public void showErrorDialog(Context context, boolean isDestroying,String ex, String source){		
		// Kept outside the try so the catch block can still log the message, rewritten or not.
		String errorMessage = ex;
		try{
			if(context != null && !isDestroying){
				final AlertDialog errorDialog = new AlertDialog.Builder(context).create();
				errorDialog.setTitle("Error");
				errorDialog.setIcon(android.R.drawable.ic_dialog_alert);		
				errorDialog.setOnKeyListener(new PlayerControlKeyListener(errorDialog));		
				
				if(errorMessage.contains("timedout") || errorMessage.contains("timed out") || errorMessage.contains("timeout") || errorMessage.contains("time out")){
					int startFileName = errorMessage.indexOf("filename=");
					int endFileName = errorMessage.lastIndexOf("]");
					if(startFileName != -1 && endFileName != -1){
						errorMessage = "Network timed out accessing: "+errorMessage.substring(startFileName+9, endFileName);						
					}else{
						errorMessage = "Network timed out accessing the current address.";							
					}
				}
				
				// The source line is appended only when it is non-null and not blank.
				if(source != null && source != "" && !source.trim().equalsIgnoreCase("")){
					errorDialog.setMessage(errorMessage+"\nSource: "+source);
				}else{
					errorDialog.setMessage(errorMessage);
				}
				
				errorDialog.setCancelable(true);	
				errorDialog.setButton("OK", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
			        }
			    });
				errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			        public void onDismiss(DialogInterface dialog) {
			        	mDialogCount--;
			        }
			    });
				Log.e("NAP", errorMessage+". Source: "+source);
				if(mDialogCount <= MAX_DIALOG_COUNT){
					mDialogCount++;
					
					try{
						if(mErrorSoundFX != null && NAPPreferences.getPlayErrorSound(context)){
							if(context != null){
								mErrorSoundFX.setVolume(NAPPreferences.getVolume(context)/100.0f, NAPPreferences.getVolume(context)/100.0f);
							}							
							mErrorSoundFX.seekTo(0);
							mErrorSoundFX.start();
						}
					}catch(Exception fxEx){
						Log.e("NAP", "Failed to play Error SoundFX: "+fxEx.getMessage());
					}
										
					errorDialog.show();
				}
			}else{
				Log.e("NAP", errorMessage+". Source: "+source);
			}
		}catch(Exception ex2){
			if(ex2.getMessage() != null){
				Log.e("NAP", errorMessage+". Source: "+source);
		}
		}
	}
	
	/**
	 * Plain message dialog with no beep, no dismiss listener and no counter, so it neither counts
	 * toward MAX_DIALOG_COUNT nor is limited by it. With a null or destroying context nothing
	 * happens, not even a log entry.
	 */
	public void showDialog(Context context, boolean isDestroying, String ex, String title) {
		if(context != null && !isDestroying){
			try{
				final AlertDialog errorDialog = new AlertDialog.Builder(context).create();		
				errorDialog.setOnKeyListener(new PlayerControlKeyListener(errorDialog));
				errorDialog.setTitle(title);
				errorDialog.setMessage(ex);
				errorDialog.setCancelable(true);				
				errorDialog.setButton("OK", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
			        }
			    });
				
				errorDialog.show();
			} catch (Exception e) {
				if(e.getMessage() != null){
					Log.e("NAP", ex+". Source: showDialog");
				}
			}
		}
	}
}
