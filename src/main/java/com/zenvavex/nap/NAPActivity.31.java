package com.zenvavex.nap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.ImageButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This is the main player activity. It holds the dialogs that lead to the option screens, the
 * navigation choices, transfer settings, and the resolution of Chromecast connection errors.
 */
public class NAPActivity extends ActionBarActivity 
{
    private ImageButton mbtnChangeNavigationMode = null;
    
    /**
     * The playlist mode is passed to the playlist options screen.
     */
    private int mPlaylistMode = Playlist.PLAYLIST_MODE_NONE;
    /**
     * The orientation is passed to every options screen as INITIAL_ORIENTATION.
     */
    private int mInitialOrientation = Configuration.ORIENTATION_PORTRAIT;
    
    /**
     * The navigation mode decides which entries the navigation dialog offers; modes 3, 4 and 5
     * switch it to the album-screen choices.
     */
    private int mNavigationMode = 1;
	
	//Sound effect played to notify the user of errors
	private static MediaPlayer mErrorSoundFX = null;
    
    //Define Context for use with Preference Writing
    private static Context mContext = null;
    
    //Define a shared variable that does not lock and serialize behavior d/t dialogs
    private static volatile boolean mDestroyingSelf = false;
    
    //Define variable to hold the Activity proper for calling startChromecastResolution
    private static Activity mActivity = null;
    /**
     * This lock guards mActivity and the destroying check across the static resolution calls and
     * the upgrade dialogs.
     */
    private static Lock mActivityLock = new ReentrantLock();
    
    //Define previous navigation selections in order to preserve state
    private String mPreviousAlbumSelection = "";
    /**
     * Empty means no remembered selection; both values are reset whenever top-level navigation
     * changes.
     */
    private String mPreviousArtistSelection = "";
    
    //Routine to show the shortcuts dialog leading to the option screens
    public void showMainOptionsDialog ()
    {
       try
       {
          //Create a new dialog builder
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
                       
          //Set the Dialog Title
          builder.setTitle("Shortcuts...");
          
          //Make the dialog cancellable
          builder.setCancelable(true);
          
          //Define a list to show the shortcut options
          final LinkedList<String> lstItems = new LinkedList<String>();
          lstItems.add("Help.");
          lstItems.add("General Options.");
          lstItems.add("Playlist Options."); 
          lstItems.add("Streaming Options.");
          lstItems.add("Network Options.");
          lstItems.add("LAN Options.");
          lstItems.add("FTP Options.");
          lstItems.add("Network Favourites.");
          lstItems.add("Sync Network Folders.");

          android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener()
          {
           public void onClick(DialogInterface dialog, int pSelectedIndex)
           {
             try
             {
                 // This guards lstItems.get against an out-of-range index.
                 if (pSelectedIndex >= 0 && pSelectedIndex < lstItems.size())
                 {
                   // Choices are matched by their text, so any label added to lstItems needs a
                   // branch here with identical wording to do anything.
                   if (lstItems.get(pSelectedIndex).equalsIgnoreCase("General Options."))
                   {
                     Intent newGOIntent = new Intent(mContext, GeneralOptionsActivity.class); 
                     newGOIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
                     // Each options screen is started with its own request code so that its result
                     // can be told apart when it returns.
                     startActivityForResult(newGOIntent, 14);
                   }
                   else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Playlist Options."))
                   {
                     Intent newPOIntent = new Intent(mContext, PlaylistOptionsActivity.class); 
                     newPOIntent.putExtra("PLAYLIST_MODE", mPlaylistMode);
                     newPOIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
                     startActivityForResult(newPOIntent, 20);
                   }
                   else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Streaming Options."))
                   {
                     Intent newSOIntent = new Intent(mContext, StreamingOptionsActivity.class);
                     newSOIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
                     startActivityForResult(newSOIntent, 15);
                   }
                   else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Network Options."))
                   {
                     Intent newNOIntent = new Intent(mContext, NetworkOptionsActivity.class);
                     newNOIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
                     startActivityForResult(newNOIntent, 21);
                   }
                   else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Transfer Mode."))
                   {
                	 showTransferModeDialog();
                   }
                   else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("LAN Options."))
                   {
                      Intent newLOIntent = new Intent(mContext, LANOptionsActivity.class);
                      newLOIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
                      startActivityForResult(newLOIntent, 25);
                   }
                   else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("FTP Options."))
                   {
                     Intent newFOIntent = new Intent(mContext, FTPOptionsActivity.class);
                     newFOIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
                     startActivityForResult(newFOIntent, 16);
                   }
                   else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Network Favourites."))
                   {
                     Intent newSPIntent = new Intent(mContext, ServerProfileActivity.class);
                     newSPIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
                     startActivityForResult(newSPIntent, 17);  
                   }
                   else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Sync Network Folders."))
                   {
                     Intent newSYPIntent = new Intent(mContext, SynchronizationProfileActivity.class);
                     newSYPIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
                     startActivityForResult(newSYPIntent, 18);  
                   }
                   else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Help."))
                   {
                     Intent startHelp = new Intent(mContext, HelpActivity.class);
                     startHelp.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
                     // Help is started without expecting a result.
                     startActivity(startHelp);
                   }
                 }
                 // The dialog is cancelled even when the index was out of range.
                 dialog.cancel();
             }
             catch(Exception ex)
             {
               showErrorDialog(ex, "showMainOptionsDialog");
             }
            }
          };

          //Set the list items
          builder.setItems(lstItems.toArray(new String[lstItems.size()]), listener);
                       
          //Create an actual dialog instance
          final AlertDialog optionsDialog = builder.create();
          // The key listener is attached before show, so player control keys keep working while
          // the dialog is open.
          optionsDialog.setOnKeyListener(new PlayerControlKeyListener(optionsDialog));          
          //Show the dialog to the user
          optionsDialog.show();
       }
       catch(Exception ex)
       {
         showErrorDialog(ex, "showMainOptionsDialog"); 
       }
    }
    
    /**
     * This shows the navigation choices and sends the chosen change to PlayerManager as a service
     * request.
     */
    public void showPlaylistNavigationModeDialog ()
    {
       try
       {
         //Create a new dialog builder
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
                       
         //Set the Dialog Title
         builder.setTitle("Select Playlist Navigation...");

         //Make the dialog cancellable
         builder.setCancelable(true);

         //Define a list to show the navigation options
         final LinkedList<String> lstItems = new LinkedList<String>();
         // Navigation modes 3, 4 and 5 offer only the album-screen view choices. Every other mode
         // offers the top-level navigation lists.
         if (mNavigationMode == 3 || mNavigationMode == 5 || mNavigationMode == 4)
         {
           lstItems.add("Artist Songs.");
           lstItems.add("Albums.");
         }
         else
         {
           //For all other cases add the normal navigation options
           lstItems.add("Song List.");
          lstItems.add("Artists.");  
          lstItems.add("Genres.");
          lstItems.add("Years.");
         }
       
         android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener()
         {
      
          public void onClick(DialogInterface dialog, int pSelectedIndex) 
          {
            try
            {
               // Indexes outside the list are ignored, and no request is sent for them.
               if (pSelectedIndex >= 0 && pSelectedIndex < lstItems.size())
               {
                 Intent navIntent = new Intent(mContext, PlayerManager.class);
                 // This is the default action, and each recognised choice below replaces it.
                 navIntent.setAction("REQUEST_NAVIGATION_CHANGE_USE_ALL");
            
                 if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Artist Songs."))
                 {
                   // The artist-songs preference is saved before the request is sent, so the
                   // stored setting matches the mode asked for.
                   NAPPreferences.setArtistSongsPerference(mContext, true);
                   navIntent.setAction("REQUEST_NAVIGATION_SWITCH_ALBUM_MODE"); // Special request used to change viewing mode of album selection screen
                   // Value 3 requests the artist-songs view and value 4 requests the albums view.
                   // These are the same numbers as the navigation modes checked when the list was
                   // built.
                   navIntent.putExtra("REQUEST_NAVIGATION_SWITCH_ALBUM_MODE", 3);
                   startService(navIntent);
                   mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationArtistSongsMode());
                 }
                 else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Albums."))
                 {
                   NAPPreferences.setArtistSongsPerference(mContext, false);
                   navIntent.setAction("REQUEST_NAVIGATION_SWITCH_ALBUM_MODE"); // Special request used to change viewing mode of album selection screen
                   navIntent.putExtra("REQUEST_NAVIGATION_SWITCH_ALBUM_MODE", 4);
                   startService(navIntent);
                   mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationAlbumMode());
                 }
                 else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Song List."))
                 {
                   navIntent.setAction("REQUEST_NAVIGATION_CHANGE");
                   // The song list request uses 6 when the alphabetical preference is on and 1
                   // otherwise.
                   if (NAPPreferences.getAlphabeticalSongList(mContext))
                   {
                     navIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 6);   
                   }
                   else
                   {
                     navIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 1);
                   }
                   // Empty selections request the list unfiltered.
                   navIntent.putExtra("NAVIGATION_SELECTION", "");
                   navIntent.putExtra("NAVIGATION_SELECTION_ALBUM", "");
                   startService(navIntent);   
                   mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationSongListMode());  
                   // The remembered artist and album are cleared, so a later restore does not
                   // reapply a selection from the previous navigation.
                   mPreviousArtistSelection = "";
                   mPreviousAlbumSelection = ""; 
                 }
                 else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Artists."))
                 {
                   navIntent.setAction("REQUEST_NAVIGATION_CHANGE");
                   navIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 2);
                   navIntent.putExtra("NAVIGATION_SELECTION", "");
                   navIntent.putExtra("NAVIGATION_SELECTION_ALBUM", "");
                   startService(navIntent);
                   mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationArtistMode());
                   mPreviousArtistSelection = "";
                   mPreviousAlbumSelection = "";
                 }
                 else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Genres."))
                 {
                   navIntent.setAction("REQUEST_NAVIGATION_CHANGE");
                   navIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 7);
                   navIntent.putExtra("NAVIGATION_SELECTION", "");
                   navIntent.putExtra("NAVIGATION_SELECTION_ALBUM", "");
                   startService(navIntent);
                   mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationGenreMode());
                   mPreviousArtistSelection = "";
                   mPreviousAlbumSelection = "";
                 }
                 else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Years."))
                 {
                   navIntent.setAction("REQUEST_NAVIGATION_CHANGE");
                   navIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 9);
                   navIntent.putExtra("NAVIGATION_SELECTION", "");
                   navIntent.putExtra("NAVIGATION_SELECTION_ALBUM", "");
                   startService(navIntent);
                   mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationYearMode());
                   mPreviousArtistSelection = "";
                   mPreviousAlbumSelection = "";
                 }

                 startService(navIntent);
               }
            }
            catch(Exception ex)
            {
             showErrorDialog(ex, "showPlaylistNavigationModeDialog");   
            }
           }
          };

          //Set the list items
          builder.setItems(lstItems.toArray(new String[lstItems.size()]), listener);
                       
          //Create an actual dialog instance
          final AlertDialog navigationDialog = builder.create();
          // The key listener is attached before show, so player control keys keep working while
          // this dialog is open.
          navigationDialog.setOnKeyListener(new PlayerControlKeyListener(navigationDialog)); 
          //Show the dialog to the user
          navigationDialog.show();
       }
       catch(Exception ex)
       {
         showErrorDialog(ex, "showPlaylistNavigationModeDialog");  
       }
    }
    
    /**
     * This lets the user pick whether transfers resume or overwrite, with the current stored mode
     * preselected.
     */
    public void showTransferModeDialog ()
    {
    	try
    	{
		   //Create a new dialog builder
		   AlertDialog.Builder builder = new AlertDialog.Builder(this);
		                
		   //Set the Dialog Title
		   builder.setTitle("Transfer Mode.");
		                
		   //Make the dialog cancellable
		   builder.setCancelable(true);
		   
		   //Define the item you want to be selected by default
		   int currentMode = NAPPreferences.getTransferMode(mContext);
           // setSingleChoiceItems takes an index into the two-entry array below, so the stored
           // mode is clamped to 0..1 before use. For example, a stored 2 becomes 1 and a stored -1
           // becomes 0.
           if (currentMode > 1)
           {
        	  currentMode = 1;
           }
           else if (currentMode < 0)
           {
        	  currentMode = 0;
           }
		       
		   //Define a list to show the transfer mode options
		   final String[] lstStrings = {"Resume All", "Overwrite All"};
		                
		   android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener()
		   {
		      
		        public void onClick(DialogInterface dialog, int pSelectedIndex) 
		        {
		          try
		          {
		             // Index 0 stores mode 0, and any other non-negative index stores mode 1.
		             if (pSelectedIndex >= 0)
		             {
		               if (pSelectedIndex == 0)
		               {
		            	  NAPPreferences.setTransferMode(mContext, 0);
		               }
		               else
		               {
		            	  NAPPreferences.setTransferMode(mContext, 1);
		               }
		             }
		             // The dialog closes as soon as a choice is made, so one tap both selects and
		             // confirms.
		             dialog.cancel();
		          }
		          catch(Exception ex)
		          {
		        	showErrorDialog(ex, "showTransferModeDialog");
		          }
		        }
		   };

		   //Set the single choice setting                
		   builder.setSingleChoiceItems(lstStrings, currentMode, listener);
		                
		   //Create an actual dialog instance
		   final AlertDialog transferDialog = builder.create();
		   transferDialog.setOnKeyListener(new PlayerControlKeyListener(transferDialog));
		   
		   //Show the dialog to the user
		   transferDialog.show();
        }
        catch(Exception ex)
        {
          showErrorDialog(ex, "showTransferModeDialog");	
        }
    }
    
    /**
     * This lists the stored failed transfers once and then clears them.
     */
    public void showTransfersFailedDialog ()
    {
    	try
    	{
		   //Create a new dialog builder
		   AlertDialog.Builder builder = new AlertDialog.Builder(this);
		                
		   //Set the Dialog Title
		   builder.setTitle("These Transfers Failed: "); 
		         
		   //Make the dialog cancellable
		   builder.setCancelable(true);
		   
		   //Get the failed transfers
		   List<String> lstFailed = NAPPreferences.getTransferFailedTransfers(mContext, true);
		   int i = 0;
		   // Failed transfers come back as alternating file/error pairs. Step by two and stop
		   // before the last index so that get(i + 1) stays in range. An empty list gives size - 1
		   // = -1 and the loop never runs. With 5 entries, i is 0 and then 2, and the unpaired
		   // entry at index 4 keeps its text without a prefix.
		   for (i=0;i<(lstFailed.size() - 1);i+=2)
		   {
			   lstFailed.set(i, "File: " + lstFailed.get(i));
			   lstFailed.set(i + 1, "Error: " + lstFailed.get(i + 1));
		   }
                       
		   android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener()
		   {
		      
		        public void onClick(DialogInterface dialog, int pSelectedIndex) 
		        {
		        	//Nothing to do. Just close the dialog
		             dialog.cancel();
		        }
		   };

		   //Set the list items
		   builder.setItems(lstFailed.toArray(new String[lstFailed.size()]), listener);
		                
		   //Create an actual dialog instance
		   final AlertDialog transferDialog = builder.create();
		   transferDialog.setOnKeyListener(new PlayerControlKeyListener(transferDialog)); 
		   
		   //Show the dialog to the user
		   transferDialog.show();
		   
		   // The stored failures are cleared only after the dialog is built from its own array, so
		   // the list shown is not affected.
		   NAPPreferences.setTransferFailedTransfers(mContext, "");
		}
		catch(Exception ex)
		{
		  showErrorDialog(ex, "showTransfersFailedDialog");	
		}
    }
    
    //Routine to launch the resolution of a resolvable connection error
    public static void startChromecastResolution (ConnectionResult pResult)
    {
    	// mActivity is static and this method is static, so it can be called without an activity
    	// instance. The lock keeps the activity reference and the destroying flag from changing
    	// between the check and the launch.
    	mActivityLock.lock();
    	try
    	{
    		// A null result, no current activity, or an activity that is being torn down only logs
    		// the problem. No resolution is started in these cases.
    		if (mActivity != null && !mDestroyingSelf && pResult != null)
    		{
    			// The resolution result comes back to the activity under request code 24.
    			pResult.startResolutionForResult(mActivity, 24);
    		}
    		else
		    {
		    	Log.e("NAP", "Unable to launch resolvable error.");
		    }
    	}
    	catch (Exception ex)
    	{
    		Log.e("NAP", ex.getMessage() + ". Source: startChromecastResolution");	
    	}
    	finally
    	{
    		mActivityLock.unlock();
    	}
    }
    
    /**
     * This does the same as the ConnectionResult overload, but for a Status that carries its own
     * resolution.
     */
    public static void startChromecastResolution (Status pStatus)
    {
    	mActivityLock.lock();
    	try
    	{
    		if (mActivity != null && !mDestroyingSelf && pStatus != null)
    		{
    			pStatus.startResolutionForResult(mActivity, 24);
    		}
    		else
		    {
		    	Log.e("NAP", "Unable to launch resolvable error.");
		    }
    	}
    	catch (Exception ex)
    	{
    		Log.e("NAP", ex.getMessage() + ". Source: startChromecastResolution");	
    	}
    	finally
    	{
    		mActivityLock.unlock();
    	}
    }
   
    /**
     * This shows the upgrade offer, with a button that opens the store listing.
     */
    public void showNAPProDialog ()
    {
      // The dialog is built on mActivity under the same lock rather than on this instance. It is
      // shown only while that activity is set and not being destroyed.
      mActivityLock.lock();
      try
      {
        if (mActivity != null && !mDestroyingSelf)
        {
          AlertDialog napProDialog = new AlertDialog.Builder(mActivity).create();
          napProDialog.setTitle("NAP Pro");
          napProDialog.setIcon(R.drawable.icon); 
          napProDialog.setOnKeyListener(new PlayerControlKeyListener(napProDialog));
          napProDialog.setMessage("NAP now has an Ad Free version available for purchase from the Play Store. This version also features streaming/downloading over HTTP, a web browser, transfer resuming, and downloading without the interface running.");
          napProDialog.setCancelable(true);
          napProDialog.setButton(DialogInterface.BUTTON_POSITIVE, "View Play Store", 
          new DialogInterface.OnClickListener()
          {
          public void onClick(DialogInterface dialog, int id)
          {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + "com.zenvavex.nappro"));
            startActivity(intent);
            dialog.cancel();
          }
          });
          napProDialog.setCancelable(true);
          napProDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", 
          new DialogInterface.OnClickListener()
          {
          public void onClick(DialogInterface dialog, int id)
          {
            dialog.cancel();
          }
          });       
          napProDialog.show();
        }
      }
      catch (Exception ex)
      {
    	Log.e("NAP", ex.getMessage() + ". Source: showNAPProDialog");  
      }
      finally
      {
    	mActivityLock.unlock();  
      }
    }
   
    /**
     * This tells the user that HTTP streaming needs the other edition, plays the error sound, and
     * offers the store listing.
     */
    public void showHTTPRequiresNAPProDialog ()
    {
      mActivityLock.lock();
      try
      {
        if (mActivity != null && !mDestroyingSelf)
        {
          AlertDialog napProDialog = new AlertDialog.Builder(mActivity).create();
          napProDialog.setTitle("Requires NAP Pro");
          napProDialog.setIcon(android.R.drawable.ic_dialog_alert); 
          napProDialog.setOnKeyListener(new PlayerControlKeyListener(napProDialog));
          napProDialog.setMessage("HTTP Streaming is only available in NAP Pro, which can be purchased from the Play Store. It's Ads free and also features a Web Browser, transfer resuming, and downloading without the interface running.");
          napProDialog.setCancelable(true);
          napProDialog.setButton(DialogInterface.BUTTON_POSITIVE, "View Play Store", 
          new DialogInterface.OnClickListener()
          {
          public void onClick(DialogInterface dialog, int id)
          {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + "com.zenvavex.nappro"));
            startActivity(intent);
            dialog.cancel();
          }
          });
          napProDialog.setCancelable(true);
          napProDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", 
          new DialogInterface.OnClickListener()
          {
          public void onClick(DialogInterface dialog, int id)
          {
            dialog.cancel();
          }
          });       
         // The sound is played inside its own try block, so a playback failure is logged and the
         // dialog below is still shown.
         try
             {
               // The error sound plays only when the player exists and the user preference allows
               // it.
               if (mErrorSoundFX != null && NAPPreferences.getPlayErrorSound(mContext)) 
               {
                 // The player is rewound first, so a sound that has already played starts again
                 // from the beginning.
                 mErrorSoundFX.seekTo(0);
                 if (mContext != null) 
                 {
                    // The stored volume is on a 0..100 scale and MediaPlayer expects 0.0..1.0. For
                    // example, 75 becomes 0.75 on both channels.
                    mErrorSoundFX.setVolume(NAPPreferences.getVolume(mContext) / 100f, NAPPreferences.getVolume(mContext) / 100f);
                 }
                 mErrorSoundFX.start();
               }
             }
             catch(Exception ex)
             {
               Log.e("NAP", "Failed to play Error SoundFX: " + ex.getMessage());
             }
          napProDialog.show();
        }
       }
       catch (Exception ex)
       {
         Log.e("NAP", ex.getMessage() + ". Source: showHTTPRequiresNAPProDialog");  
       }
       finally
       {
         mActivityLock.unlock();  
       }
    }
}
