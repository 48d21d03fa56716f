/*
 * Keeps one current Skin in static state and hands out its images, colours and metadata through
 * static pass-through accessors. A skin file is read as text, its tagged values are cut out by
 * plain substring search in tokenize, and parse turns them into a Skin. getLoadedSkin then returns
 * that Skin, while loadSkin makes it current and saves its path in the "NAP_Preferences" store
 * under PREFERENCE_CURRENT_SKIN. load reads that preference and picks loadSkin or loadDefaultSkin,
 * and loadDefaultSkin is also the fallback for most load failures. A context must be set through
 * load or setContext before any preference method runs; while no skin is current, accessors return
 * null, blanks, zero or fixed colours.
 */
package com.zenvavex.nap;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * Keeps track of the currently loaded Skin and exposes its image resources
 * and colours through static accessors.
 */
public class SkinManager
{

   /*
    * Contains all of the graphic elements of a User Theme.
    * 
    * Loading is done through load() with an appropriate context.
    * Unloading is done through unload()
    * 
    * loadSkin() - Loads a skin from file with the given filepath, then 
    * 			   through a call to SharedPreferences, it updates 
    * 			   where it commits the filepath.
    * 
    * getLoadedSkin() - Loads a skin from file with the given filepath.
    * 
    * loadDefaultSkin() - Forces the loading of the default skin without
    * 					a call to load every time. Updates Shared Prefs accordingly.
    * 
    * Static methods return values (unless otherwise specified) depending 
    * on data in mCurrentSkin. If mCurrentSkin is null, the methods will
    * return either null, -1, or blank strings... only run them when isLoaded()
    */
   public static boolean isSkin(String pFileName) 
   {
      // Lower-cases the name with the app's fixed locale before comparing, so "Blue.SNAP" and
      // "blue.snap" both count as skins here; a null name throws NullPointerException.
      return pFileName.toLowerCase(NAPPreferences.LOCALE).endsWith( SKIN_EXTENSION );
   }
   
   /**
    * Lists the entries of pFilePath through one of two file filters chosen by pIncludeDirectories,
    * and the filter decides which entries are kept. File.listFiles returns null, not an empty
    * array, when the path is not a directory or an I/O error occurs, so callers can get null as
    * well as the empty array.
    */
   public static File[] getSkinFileList( String pFilePath, boolean pIncludeDirectories ) 
   {
      File[] filteredFileList = new File[0]; // returned when the lookup fails

      try 
      {
         File lookupDirectory = new File( pFilePath );
         if ( pIncludeDirectories ) 
         {
            filteredFileList = lookupDirectory.listFiles( new SkinFilterDirectories() );
         } 
         else 
         {
            filteredFileList = lookupDirectory.listFiles( new SkinFilter() );
         }
      } 
      catch ( Exception e ) 
      {
         // Errors are shown to the user rather than thrown; the method then returns whatever
         // filteredFileList held, which is the empty array when listFiles itself threw.
         NAPActivity.showErrorDialog(e, "getSkinFileList");
      }

      return filteredFileList;
   }

   
   /**
    * File suffix that marks a skin; isSkin compares against it case-insensitively, while
    * getLoadedSkin and loadSkin use a case-sensitive endsWith.
    */
   public static final String SKIN_EXTENSION = ".snap";
   /**
    * Sentinel stored under PREFERENCE_CURRENT_SKIN to mean the built-in skin; load and
    * isDefaultSkin treat it, a null value or a missing key as "use the default", and any other
    * value as a skin file path.
    */
   public static final String DEFAULT_SKIN = "default_skin";
   /**
    * Key in the "NAP_Preferences" store that holds either a skin file path or DEFAULT_SKIN.
    */
   public static final String PREFERENCE_CURRENT_SKIN = "Current_Skin";
   
   /**
    * Used by every preference read and write in this class and handed to each new Skin through
    * setContext; it is null after unload until load or setContext supplies one, and the preference
    * methods throw NullPointerException while it is null.
    */
   private static Context mAppContext = null;
   /**
    * The skin that every static getter reads; loadSkin and loadDefaultSkin replace it and unload
    * clears it. While it is null, each getter returns its fallback value instead of delegating.
    */
   private static Skin mCurrentSkin = null;
   
   /**
    * Stores the context without loading anything, so loadSkin or loadDefaultSkin can run before
    * load; mCurrentSkin is left as it is.
    */
   public static void setContext(Context pContext)
   {
      mAppContext = pContext;
   }
   
   /**
    * Both references are needed: a skin without a context, or a context without a skin, counts as
    * not loaded.
    */
   public static boolean isLoaded() 
   {
      return ( mCurrentSkin != null && mAppContext != null );
   }
   
   /**
    * Loads the current skin based on the path located within Shared Prefs.
    * @param pContext
    */
   public static void load(Context pContext)
   {
      Log.i("NAP", "Loading Skin...");
      
      // The context is stored first because loadSkin and loadDefaultSkin read mAppContext rather
      // than taking it as a parameter.
      mAppContext = pContext;
      
      // The private store "NAP_Preferences" is also opened by isDefaultSkin, loadDefaultSkin and
      // loadSkin, so all four methods share one saved choice.
      SharedPreferences loadedSettings = mAppContext.getSharedPreferences(
         "NAP_Preferences", 
         Context.MODE_PRIVATE);
      
      // A missing key, a null value or DEFAULT_SKIN selects the built-in skin, and any other
      // string is treated as a file path. For example, a stored "/sdcard/skins/blue.snap" goes to
      // loadSkin, which falls back to the default itself if that file is missing or malformed.
      if(loadedSettings.contains(PREFERENCE_CURRENT_SKIN)) 
      {
         String tempName = loadedSettings.getString( PREFERENCE_CURRENT_SKIN, null );
         
         if(tempName != null && !tempName.equals(DEFAULT_SKIN)) 
         {
             loadSkin(tempName);
         }
         else {
             loadDefaultSkin();
         }
      }
      else {
          loadDefaultSkin();
      }
   }
   
   /**
    * Calls Skin.unload on the old skin and then drops both static references, so isLoaded becomes
    * false and the getters return fallbacks; the next load must supply a fresh context.
    */
   public static void unload()
   {
      Log.i("NAP", "Unloading Skin...");
      
      if(mCurrentSkin != null) {
          mCurrentSkin.unload();
      }
      
      mAppContext = null;
      mCurrentSkin = null;
   }
   
   
   /**
    * Answers from the saved preference, not from mCurrentSkin, so it reflects the last committed
    * choice. It is true when the key is absent, null or DEFAULT_SKIN, and it needs mAppContext set
    * or it throws NullPointerException.
    */
   public static boolean isDefaultSkin()
   {
      boolean bDefault=true;
      
      SharedPreferences loadedSettings = mAppContext.getSharedPreferences(
         "NAP_Preferences", 
         Context.MODE_PRIVATE);
      
      if(loadedSettings.contains(PREFERENCE_CURRENT_SKIN)) 
      {
         String tempName = loadedSettings.getString( PREFERENCE_CURRENT_SKIN, null );
         
         if(tempName != null && !tempName.equals(DEFAULT_SKIN)) {
             bDefault = false;
         }
      }
      return bDefault;
   }
   
   
   /**
    * Replaces the current skin with the built-in one and records DEFAULT_SKIN, so the next load
    * starts from the built-in skin as well.
    */
   public static void loadDefaultSkin()
   {
      if(mCurrentSkin != null)
         mCurrentSkin.unload();
      
      Skin tempSkin = new Skin();
      
      // populateDefault and setContext both run on the local object, and mCurrentSkin is only
      // reassigned after both return, so getters keep reading the old reference until the new skin
      // is complete.
      tempSkin.populateDefault();
      tempSkin.setContext(mAppContext);
      
      mCurrentSkin = tempSkin;
      
      SharedPreferences loadedSettings = mAppContext.getSharedPreferences(
         "NAP_Preferences", 
         Context.MODE_PRIVATE);
      SharedPreferences.Editor prefEditor = loadedSettings.edit();
      prefEditor.putString(PREFERENCE_CURRENT_SKIN, DEFAULT_SKIN);
      // commit writes synchronously and returns a success flag that is not checked here.
      prefEditor.commit();
   }
   
   
   
   /**
    * Reads and parses a skin file without making it current or touching preferences, and returns
    * null on any failure, so a skin can be inspected before use. Failures show an error dialog,
    * except a wrong extension or a missing or empty file, which return null silently.
    */
   public static Skin getLoadedSkin(String pFilePath) 
   {
      Skin onLoadSkin = null;
      
      try 
      {
         if(SongLoader.isExternalStorageAvailable())
         {
            // Check to make sure we have a Skin File
            if(pFilePath.endsWith(SKIN_EXTENSION))
            {
               File skinFile = new File(pFilePath);
               
               // Check to make sure we didn't receive a Zombie File
               if(skinFile.exists() && skinFile.length()!=0) 
               {
                  try
                  {
                     InputStream fstream = new FileInputStream(skinFile);
                     DataInputStream in = new DataInputStream(fstream);
                     String strMiddleman   = "";
                     String skinFileContents= "";

                     // Each line is appended with no separator, so "<name>My" followed by
                     // "Skin</name>" on the next line becomes "<name>MySkin</name>"; values may
                     // span lines but lose the line break.
                     while(strMiddleman != null)
                     {
                        // readLine returns null at end of file, and that ends the loop after the
                        // last line; the empty starting value only lets the loop begin.
                        strMiddleman   = in.readLine();

                        if(strMiddleman != null)
                           skinFileContents += strMiddleman;
                     }
                     
                     // Closing the DataInputStream also closes the FileInputStream it wraps, so
                     // the second close has no further effect.
                     in.close();
                     fstream.close();
                     
                     // parse resolves image entries against the skin file's own directory, so a
                     // skin's images are looked up beside its .snap file.
                     onLoadSkin = parse(skinFileContents, skinFile.getParent());
                     if(onLoadSkin != null) 
                     {
                        // validate runs before the path fields are set, so it sees only the parsed
                        // content; mFilePath and mParentPath are then filled in for later lookups
                        // such as getFilePath.
                        onLoadSkin.validate();
                        onLoadSkin.mFilePath = pFilePath;
                        onLoadSkin.mParentPath = skinFile.getParent();
                        onLoadSkin.setContext(mAppContext);
                     }
                     else {
                         onLoadSkin = null;
                     }
                  }
                  catch(IOException e) 
                  {
                     // An IOException while opening or reading shows this message and leaves
                     // onLoadSkin null.
                     NAPActivity.showErrorDialog("Unable to find or access this Skin File.", "getLoadedSkin");
                  }
               }
            }
         }
         else 
         {
            // Storage availability is checked before any file access; when it is unavailable the
            // path is never examined and null is returned.
            NAPActivity.showErrorDialog("External Storage is currently unavailable.", "getLoadedSkin");
         }
      }
      catch ( Exception e ) 
      {
         // Any other exception, such as the NullPointerException from a null path, is shown to the
         // user and the method returns null.
         NAPActivity.showErrorDialog(e, "getLoadedSkin");
         onLoadSkin = null;
      }
      
      return onLoadSkin;
   }

   /**
    * Loads the skin at pFilePath, makes it current and saves its path; most failures switch to the
    * built-in skin instead. A path that does not end in SKIN_EXTENSION (case-sensitive, so
    * "blue.SNAP" is rejected) leaves the current skin and the preference as they were.
    */
   public static void loadSkin(String pFilePath) 
   {

      try 
      {
         if(SongLoader.isExternalStorageAvailable())
         {
            // Check to make sure we have a Skin File
            if(pFilePath.endsWith(SKIN_EXTENSION))
            {
               File skinFile = new File(pFilePath);
               
               // Check to make sure we didn't receive a Zombie File
               if(skinFile.exists() && skinFile.length()!=0) 
               {
                  try
                  {
                     // Reading works as in getLoadedSkin: lines are joined without separators
                     // before parsing.
                     InputStream fstream = new FileInputStream(skinFile);
                     DataInputStream in = new DataInputStream(fstream);
                     String strMiddleman   = "";
                     String skinFileContents= "";

                     while(strMiddleman != null)
                     {
                        strMiddleman   = in.readLine();

                        if(strMiddleman != null)
                           skinFileContents += strMiddleman;
                     }
                     
                     in.close();
                     fstream.close();
                     
                     Skin onLoadSkin = parse(skinFileContents, skinFile.getParent());
                     if(onLoadSkin != null) 
                     {
                         // Make the skin current, then remember its path in Shared Prefs.
                        onLoadSkin.validate();
                        onLoadSkin.mFilePath = pFilePath;
                        onLoadSkin.mParentPath = skinFile.getParent();
                        onLoadSkin.setContext(mAppContext);
                        mCurrentSkin = onLoadSkin;
                        
                         // Storing pFilePath exactly as given lets load hand the same string back
                         // to this method at the next start.
                         SharedPreferences loadedSettings = mAppContext.getSharedPreferences("NAP_Preferences", Context.MODE_PRIVATE);
                         SharedPreferences.Editor prefEditor = loadedSettings.edit();
                         prefEditor.putString(PREFERENCE_CURRENT_SKIN, pFilePath);
                         prefEditor.commit();
                     }
                     else 
                     {
                         // parse returns null for a missing <napskin> wrapper or a version other
                         // than "1.0", after showing its own dialog; the built-in skin then
                         // replaces whatever was current.
                         loadDefaultSkin();
                     }
                  }
                  catch(IOException e) 
                  {
                     NAPActivity.showErrorDialog("Unable to find or access this Skin File.", "loadSkin");
                     loadDefaultSkin();
                  }
               }
               // Skin File missing or 0 Bytes... Load default Skin.
               else
               {
                   loadDefaultSkin();
               }
            }
         }
         else 
         {
            NAPActivity.showErrorDialog("External Storage is currently unavailable.", "loadSkin");
            // loadDefaultSkin also overwrites the saved preference with DEFAULT_SKIN, so after any
            // fallback the next load starts with the built-in skin instead of retrying this file.
            loadDefaultSkin();
         }
      }
      catch ( Exception e ) 
      {
         // Exceptions from the checks above, from parse or from validate land here and still end
         // with the built-in skin being loaded.
         NAPActivity.showErrorDialog(e, "loadSkin");
         loadDefaultSkin();
      }
   }
   
   /**
    * Builds the seek bar thumb selector from the skin's normal, pressed and disabled thumbs.
    */
   public static StateListDrawable getSeekBarThumbSelector()
   {
      StateListDrawable thumbSelector = new StateListDrawable();
      
      // StateListDrawable uses the first row whose states all match, and a negative attribute
      // requires that state to be absent, so the order settles overlaps. Enabled and idle matches
      // row one. Disabled and pressed fails row one and takes row two, so disabled wins over
      // pressed. Enabled and pressed reaches row three. Enabled, not pressed but selected reaches
      // row four and shows the pressed image too.
      thumbSelector.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_pressed, -android.R.attr.state_selected }, getSeekBarThumbNormal());
      thumbSelector.addState(new int[] { -android.R.attr.state_enabled }, getSeekBarThumbDisabled());
      thumbSelector.addState(new int[] { android.R.attr.state_pressed }, getSeekBarThumbPressed());
      thumbSelector.addState(new int[] { android.R.attr.state_selected }, getSeekBarThumbPressed());
      
      return thumbSelector;
   }
   
   /**
    * Builds the seek bar progress layers: track, secondary (disabled) progress and progress.
    */
   public static LayerDrawable getSeekBarProgress()
   {
      // Array index is draw order: the track is the bottom layer, and the normal progress is drawn
      // over the disabled one.
      Drawable[] arrSeekBarDrawables = new Drawable[3];
      arrSeekBarDrawables[0] = getSeekBarTrack();
      
      // 3 == Gravity.LEFT, scaled horizontally only
      ScaleDrawable progressDisabled = new ScaleDrawable(getSeekBarProgressDisabled(), 3, 1.0f, 0.0f);
      // With width scale 1.0 and height scale 0, only the width follows the level, which the bar
      // sets from progress on a 0 to 10000 scale. At level 5000 the width shrinks by
      // w*(10000-5000)*1.0/10000, which is half, while the height stays full.
      ScaleDrawable progressNormal = new ScaleDrawable(getSeekBarProgressNormal(), 3, 1.0f, 0.0f);
      
      arrSeekBarDrawables[1] = progressDisabled;
      arrSeekBarDrawables[2] = progressNormal;
      
      LayerDrawable seekbarLayerDrawable = new LayerDrawable(arrSeekBarDrawables);
      // ProgressBar finds layers by these ids, not by index, when it sets their levels, so each id
      // must stay on the layer it names.
      seekbarLayerDrawable.setId(0, android.R.id.background);
      seekbarLayerDrawable.setId(1, android.R.id.secondaryProgress);
      seekbarLayerDrawable.setId(2, android.R.id.progress);
      
      return seekbarLayerDrawable;
   }
   
   public static final int WIDGET_SKIN_USE_CURRENT = 0;
   public static final int WIDGET_SKIN_USE_DEFAULT = 1;
   public static final int WIDGET_SKIN_USE_CHARCOAL = 2;
   public static final int WIDGET_SKIN_USE_DIRTY_WHITE = 3;
   
   /**
    * Sets the Activity's title bar background, text color, and app icon
    * based in the Activity and the version of SDK being run in NAP.
    * @param pActivity
    */
   public static void setActivityTitleBar(Activity pActivity)
   {
      try
      {
         // Plain title bar: only for older targets when not using the support action bar.
         if ( AndroidVersions.isTargetLevelOrBelow(12) && !(pActivity instanceof ActionBarActivity) ) {

            // Windows with no standard title view return null here and are left untouched; the
            // title view's parent must also be a View to take the background.
            Window window = pActivity.getWindow();
            View inView = window.findViewById(android.R.id.title);

            if ( inView != null ) {
                final ViewParent parent = inView.getParent();

                if ( parent != null && parent instanceof View ) {

                   ((View)parent).setBackgroundDrawable( SkinManager.getTitleBarBackground() );
                   // In every branch the title colour is set only after the background call has
                   // returned; if that call throws, control jumps to the catch and the colour is
                   // not changed.
                   pActivity.setTitleColor( SkinManager.getTitleBarTextColor() );
                } // if
            } // if
         }
          else {
              
            // Support action bar on older targets
            if(AndroidVersions.isTargetLevelOrBelow(12)) {
                
                // At level 12 or below this branch is reached only for an ActionBarActivity,
                // because the first test failed. getMethod throws NoSuchMethodException for a
                // method that does not exist, and the catch below logs it.
                Method inSetSupportActionBarDrawable = ActionBarActivity.class.getMethod("getSupportActionBar");

                if(inSetSupportActionBarDrawable != null) {
                    // A null argument array invokes the method with no arguments; a null result
                    // skips all styling of the bar.
                    Object inSupportActionBar = inSetSupportActionBarDrawable.invoke(pActivity, null);

                    if ( inSupportActionBar != null ) {
                        
                        // getMethod finds public methods, inherited ones included, on the runtime
                        // class of the returned bar object.
                        Method inSetBG = inSupportActionBar.getClass().getMethod("setBackgroundDrawable", Drawable.class);
                        
                        if(inSetBG != null) {
                            inSetBG.invoke(inSupportActionBar, SkinManager.getTitleBarBackground());
                            pActivity.setTitleColor( SkinManager.getTitleBarTextColor() );
                        }
                        
                        // The icon is set after the background and colour, so if an earlier
                        // reflective call throws, the icon is left unchanged.
                        Method inSetIcon = inSupportActionBar.getClass().getMethod("setIcon", Drawable.class);
                        
                        if(inSetIcon != null) {
                            inSetIcon.invoke(inSupportActionBar, SkinManager.getTitleBarAppIcon() );
                        }
                    }
                }
            }
            else {
                // Above level 12 the framework action bar is reached through Activity.getActionBar
                // for every activity type, again by reflection.
                Method inSetActionBarDrawable = Activity.class.getMethod("getActionBar");

                if(inSetActionBarDrawable != null) {
                    Object inActionBar = inSetActionBarDrawable.invoke(pActivity, null);

                    if ( inActionBar != null ) {
                        Method inSetBG = inActionBar.getClass().getMethod("setBackgroundDrawable", Drawable.class);

                        if(inSetBG != null) {
                            inSetBG.invoke(inActionBar, SkinManager.getTitleBarBackground());
                            pActivity.setTitleColor( SkinManager.getTitleBarTextColor() );
                        }

                        Method inSetIcon = inActionBar.getClass().getMethod("setIcon", Drawable.class);

                        if(inSetIcon != null) {
                            inSetIcon.invoke(inActionBar, SkinManager.getTitleBarAppIcon() );
                        }

                        // Only this branch colours the status bar; the two flag changes come first
                        // because the window paints its own status bar colour only with
                        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and FLAG_TRANSLUCENT_STATUS
                        // cleared.
                        if(AndroidVersions.isTargetLevelOrAbove(21)) 
                        {
                            Window window = pActivity.getWindow();

                            // Opaque, coloured status bar
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);


                            Method inSetStatusBarColor = window.getClass().getMethod("setStatusBarColor", int.class);

                            if(inSetStatusBarColor != null) {
                                // The status bar colour is a fixed value and is not taken from the
                                // skin.
                                inSetStatusBarColor.invoke(window, Color.parseColor("#303030"));
                            }
                        }
                    }
                }
            }

         } // else if
      } // try
      catch(Exception e) {
         // Failures in any branch are only logged, so the bar can be left partly styled, for
         // example with a background but no icon; a null message is printed as "null".
         Log.e("NAP", e.getMessage() + " Source: Setting Title Bar BG.");
      } // catch
   }

   
   
   /**
    * This method parses a string (containing the contents of the
    *  skin file) and returns a new Skin populated accordingly, or null
    *  when the contents are not a compatible skin.
    * 
    * @param pContents
    * @return
    */
   private static Skin parse(String pContents, String pParentPath) 
   {
      // Starts with a fresh Skin and fills it only when the wrapper tags are present and the
      // version matches; the two rejection paths return null after showing a dialog.
      Skin parsedSkin = new Skin();
      
      // tokenPresent only checks that both tags occur somewhere in the text, in any order; it does
      // not check what lies between them.
      if(tokenPresent("<napskin>", "</napskin>", pContents)) 
      {
         String tempVersion = tokenize("<napskinversion>", "</napskinversion>", pContents);
         
         // Exact string comparison: "1.0" passes, while "1", "1.00" or " 1.0 " with spaces is
         // rejected as incompatible, since tokenize does not trim.
         if(tempVersion.equals("1.0")) 
         {
            parsedSkin.mSkinVersion = 1.0f;
            // Text fields keep the raw, untrimmed text between the tags; a missing tag gives an
            // empty string because tokenize returns "" when either tag is absent.
            parsedSkin.mName = tokenize("<name>", "</name>", pContents);
            parsedSkin.mAuthor = tokenize("<author>", "</author>", pContents);
            parsedSkin.mDescription = tokenize("<description>", "</description>", pContents);
            
            try
            {
               tempVersion = tokenize("<fileversion>", "</fileversion>", pContents);
               // A missing or non-numeric file version shows a dialog but does not reject the
               // skin, and mFileVersion keeps whatever value the new Skin started with.
               // Float.parseFloat("") throws, so an absent tag takes this path too.
               parsedSkin.mFileVersion = Float.parseFloat(tempVersion);
            }
            catch(NumberFormatException e) {
               NAPActivity.showErrorDialog("This Skin contains an invalid File Version", "");
            }
            
            // Image entries are stored as paths joined onto the skin file's directory, so a skin
            // names its images relative to itself; for <previewimage>preview.png</previewimage> in
            // a skin under /sdcard/skins/blue, joinPaths receives "/sdcard/skins/blue" and
            // "preview.png".
            parsedSkin.mPreviewImage = FileUtils.joinPaths(pParentPath, tokenize("<previewimage>", "</previewimage>", pContents));
            parsedSkin.mDefaultArtwork = FileUtils.joinPaths(pParentPath, tokenize("<defaultartwork>", "</defaultartwork>", pContents));
            parsedSkin.mArtistIcon = FileUtils.joinPaths(pParentPath, tokenize("<artisticon>", "</artisticon>", pContents));
            parsedSkin.mAlbumIcon = FileUtils.joinPaths(pParentPath, tokenize("<albumicon>", "</albumicon>", pContents));
            parsedSkin.mTitleIcon = FileUtils.joinPaths(pParentPath, tokenize("<titleicon>", "</titleicon>", pContents));
            parsedSkin.mPrevious = FileUtils.joinPaths(pParentPath, tokenize("<previous>", "</previous>", pContents));
            parsedSkin.mRewind = FileUtils.joinPaths(pParentPath, tokenize("<rewind>", "</rewind>", pContents));
            parsedSkin.mPlay = FileUtils.joinPaths(pParentPath, tokenize("<play>", "</play>", pContents));
            parsedSkin.mPause = FileUtils.joinPaths(pParentPath, tokenize("<pause>", "</pause>", pContents));
            parsedSkin.mFastForward = FileUtils.joinPaths(pParentPath, tokenize("<fastforward>", "</fastforward>", pContents));
            parsedSkin.mNext = FileUtils.joinPaths(pParentPath, tokenize("<next>", "</next>", pContents));
            parsedSkin.mCurrentSongBackground = FileUtils.joinPaths(pParentPath, tokenize("<currentsongbackground>", "</currentsongbackground>", pContents));
            parsedSkin.mCurrentSongTab = FileUtils.joinPaths(pParentPath, tokenize("<currentsongtab>", "</currentsongtab>", pContents));
            // Colour entries keep the raw tag text and are not joined with the directory;
            // SkinManager's colour getters later read int values from Skin methods such as
            // getCurrentSongTextColor.
            parsedSkin.mCurrentSongTextColor = tokenize("<currentsongtextcolor>", "</currentsongtextcolor>", pContents);
            parsedSkin.mRepeatEntireOn = FileUtils.joinPaths(pParentPath, tokenize("<repeatentireon>", "</repeatentireon>", pContents));
            parsedSkin.mRepeatEntireOff = FileUtils.joinPaths(pParentPath, tokenize("<repeatentireoff>", "</repeatentireoff>", pContents));
            parsedSkin.mRepeatAOn = FileUtils.joinPaths(pParentPath, tokenize("<repeataon>", "</repeataon>", pContents));
            parsedSkin.mRepeatAOff = FileUtils.joinPaths(pParentPath, tokenize("<repeataoff>", "</repeataoff>", pContents));
            parsedSkin.mRepeatBOn = FileUtils.joinPaths(pParentPath, tokenize("<repeatbon>", "</repeatbon>", pContents));
            parsedSkin.mRepeatBOff = FileUtils.joinPaths(pParentPath, tokenize("<repeatboff>", "</repeatboff>", pContents));
            parsedSkin.mEditEntry = FileUtils.joinPaths(pParentPath, tokenize("<editentry>", "</editentry>", pContents));
            parsedSkin.mVolume = FileUtils.joinPaths(pParentPath, tokenize("<volume>", "</volume>", pContents));
            parsedSkin.mEqualizer = FileUtils.joinPaths(pParentPath, tokenize("<equalizer>", "</equalizer>", pContents));
            parsedSkin.mPlaylistBackground = FileUtils.joinPaths(pParentPath, tokenize("<playlistbackground>", "</playlistbackground>", pContents));
            parsedSkin.mPlaylistPlaying = FileUtils.joinPaths(pParentPath, tokenize("<playlistplaying>", "</playlistplaying>", pContents));
            parsedSkin.mPlaylistSelected = FileUtils.joinPaths(pParentPath, tokenize("<playlistselected>", "</playlistselected>", pContents));
            parsedSkin.mPlaylistTab = FileUtils.joinPaths(pParentPath, tokenize("<playlisttab>", "</playlisttab>", pContents));
            parsedSkin.mPlaylistTextColor = tokenize("<playlisttextcolor>", "</playlisttextcolor>", pContents);
            // Tag names are the file format and do not always match field names: this field reads
            // <playlistaddsong>. Renaming a field must not change its tag string.
            parsedSkin.mPlaylistAddSongsButton = FileUtils.joinPaths(pParentPath, tokenize("<playlistaddsong>", "</playlistaddsong>", pContents));
            parsedSkin.mNetworkBackground = FileUtils.joinPaths(pParentPath, tokenize("<networkbackground>", "</networkbackground>", pContents));
            parsedSkin.mNetworkSelected = FileUtils.joinPaths(pParentPath, tokenize("<networkselected>", "</networkselected>", pContents));
            parsedSkin.mNetworkTab = FileUtils.joinPaths(pParentPath, tokenize("<networktab>", "</networktab>", pContents));
            parsedSkin.mNetworkTextColor = tokenize("<networktextcolor>", "</networktextcolor>", pContents);
            parsedSkin.mFTPMode= FileUtils.joinPaths(pParentPath, tokenize("<ftpmode>", "</ftpmode>", pContents));
            parsedSkin.mLANMode = FileUtils.joinPaths(pParentPath, tokenize("<lanmode>", "</lanmode>", pContents));
            parsedSkin.mFolderIcon = FileUtils.joinPaths(pParentPath, tokenize("<foldericon>", "</foldericon>", pContents));
            parsedSkin.mSongIcon = FileUtils.joinPaths(pParentPath, tokenize("<songicon>", "</songicon>", pContents));
            parsedSkin.mZipIcon = FileUtils.joinPaths(pParentPath, tokenize("<zipicon>", "</zipicon>", pContents));
            parsedSkin.mSkinIcon = FileUtils.joinPaths(pParentPath, tokenize("<skinicon>", "</skinicon>", pContents));
            parsedSkin.mFileIcon = FileUtils.joinPaths(pParentPath, tokenize("<fileicon>", "</fileicon>", pContents));
            parsedSkin.mImageIcon = FileUtils.joinPaths(pParentPath, tokenize("<imageicon>", "</imageicon>", pContents));
            parsedSkin.mServerIcon = FileUtils.joinPaths(pParentPath, tokenize("<servericon>", "</servericon>", pContents));
            parsedSkin.mUpDirectoryIcon = FileUtils.joinPaths(pParentPath, tokenize("<updirectoryicon>", "</updirectoryicon>", pContents));
            parsedSkin.mPlaylistIcon = FileUtils.joinPaths(pParentPath, tokenize("<playlisticon>", "</playlisticon>", pContents));
            parsedSkin.mPDFIcon = FileUtils.joinPaths(pParentPath, tokenize("<pdficon>", "</pdficon>", pContents));
            parsedSkin.mVideoIcon = FileUtils.joinPaths(pParentPath, tokenize("<videoicon>", "</videoicon>", pContents));
            parsedSkin.mDocumentIcon = FileUtils.joinPaths(pParentPath, tokenize("<documenticon>", "</documenticon>", pContents));
            parsedSkin.mHTMLIcon = FileUtils.joinPaths(pParentPath, tokenize("<htmlicon>", "</htmlicon>", pContents));
            parsedSkin.mAppIcon = FileUtils.joinPaths(pParentPath, tokenize("<appicon>", "</appicon>", pContents));
            parsedSkin.mInstallerIcon = FileUtils.joinPaths(pParentPath, tokenize("<installericon>", "</installericon>", pContents));
            parsedSkin.mFileBrowserBackground = FileUtils.joinPaths(pParentPath, tokenize("<filebrowserbackground>", "</filebrowserbackground>", pContents));
            parsedSkin.mFileBrowserSelected = FileUtils.joinPaths(pParentPath, tokenize("<filebrowserselected>", "</filebrowserselected>", pContents));
            parsedSkin.mFileBrowserButtonBorder = FileUtils.joinPaths(pParentPath, tokenize("<filebrowserbuttonborder>", "</filebrowserbuttonborder>", pContents));
            parsedSkin.mFileBrowserTextColor = tokenize("<filebrowsertextcolor>", "</filebrowsertextcolor>", pContents);
            // Widget
            parsedSkin.mWidgetBackground = FileUtils.joinPaths(pParentPath, tokenize("<widgetbackground>", "</widgetbackground>", pContents));
            parsedSkin.mWidgetPlay = FileUtils.joinPaths(pParentPath, tokenize("<widgetplay>", "</widgetplay>", pContents));
            parsedSkin.mWidgetPause = FileUtils.joinPaths(pParentPath, tokenize("<widgetpause>", "</widgetpause>", pContents));
            parsedSkin.mWidgetNext = FileUtils.joinPaths(pParentPath, tokenize("<widgetnext>", "</widgetnext>", pContents));
            parsedSkin.mWidgetPrevious = FileUtils.joinPaths(pParentPath, tokenize("<widgetprevious>", "</widgetprevious>", pContents));
            parsedSkin.mWidgetTextColor = tokenize("<widgettextcolor>", "</widgettextcolor>", pContents);
            parsedSkin.mWidgetLargeBackground = FileUtils.joinPaths(pParentPath, tokenize("<widgetlargebackground>", "</widgetlargebackground>", pContents));
            parsedSkin.mWidgetDefaultArtwork = FileUtils.joinPaths(pParentPath, tokenize("<widgetdefaultartwork>", "</widgetdefaultartwork>", pContents));
            parsedSkin.mWidgetPlaySeparator = FileUtils.joinPaths(pParentPath, tokenize("<widgetplayseparator>", "</widgetplayseparator>", pContents));
            parsedSkin.mWidgetPreviousSeparator = FileUtils.joinPaths(pParentPath, tokenize("<widgetpreviousseparator>", "</widgetpreviousseparator>", pContents));
            parsedSkin.mWidgetNextSeparator = FileUtils.joinPaths(pParentPath, tokenize("<widgetnextseparator>", "</widgetnextseparator>", pContents));
            parsedSkin.mWidgetLargeSongInfoBorder = FileUtils.joinPaths(pParentPath, tokenize("<widgetlargesonginfoborder>", "</widgetlargesonginfoborder>", pContents));
            // Navigation and Artwork Screen
            parsedSkin.mNavigationSongListMode = FileUtils.joinPaths(pParentPath, tokenize("<navigationsonglistmode>", "</navigationsonglistmode>", pContents));
            parsedSkin.mNavigationArtistMode = FileUtils.joinPaths(pParentPath, tokenize("<navigationartistmode>", "</navigationartistmode>", pContents));
            parsedSkin.mNavigationAlbumMode = FileUtils.joinPaths(pParentPath, tokenize("<navigationalbummode>", "</navigationalbummode>", pContents));
            parsedSkin.mNavigationArtistSongsMode = FileUtils.joinPaths(pParentPath, tokenize("<navigationartistsongsmode>", "</navigationartistsongsmode>", pContents));
            parsedSkin.mNavigationGenreMode = FileUtils.joinPaths(pParentPath, tokenize("<navigationgenremode>", "</navigationgenremode>", pContents));
            parsedSkin.mNavigationYearMode = FileUtils.joinPaths(pParentPath, tokenize("<navigationyearmode>", "</navigationyearmode>", pContents));
            parsedSkin.mPlaylistSongIcon = FileUtils.joinPaths(pParentPath, tokenize("<playlistsongicon>", "</playlistsongicon>", pContents));
            parsedSkin.mPlaylistNetworkSongIcon = FileUtils.joinPaths(pParentPath, tokenize("<playlistnetworksongicon>", "</playlistnetworksongicon>", pContents));
            parsedSkin.mPlaylistArtistIcon = FileUtils.joinPaths(pParentPath, tokenize("<playlistartisticon>", "</playlistartisticon>", pContents));
            parsedSkin.mPlaylistGenreIcon = FileUtils.joinPaths(pParentPath, tokenize("<playlistgenreicon>", "</playlistgenreicon>", pContents));
            parsedSkin.mPlaylistYearIcon = FileUtils.joinPaths(pParentPath, tokenize("<playlistyearicon>", "</playlistyearicon>", pContents));
            // Transfer Screen
            parsedSkin.mTransferDownloadIcon = FileUtils.joinPaths(pParentPath, tokenize("<transferdownloadicon>", "</transferdownloadicon>", pContents));
            parsedSkin.mTransferLocalIcon = FileUtils.joinPaths(pParentPath, tokenize("<transferlocalicon>", "</transferlocalicon>", pContents));
            parsedSkin.mTransferCancelIcon = FileUtils.joinPaths(pParentPath, tokenize("<transfercancelicon>", "</transfercancelicon>", pContents));
            // Visualizer
            parsedSkin.mVisualizerLineColor = tokenize("<visualizerlinecolor>", "</visualizerlinecolor>", pContents);
            parsedSkin.mVisualizerAxisColor = tokenize("<visualizeraxiscolor>", "</visualizeraxiscolor>", pContents);
            parsedSkin.mVisualizerTextColor = tokenize("<visualizertextcolor>", "</visualizertextcolor>", pContents);
            // Lockscreen
            parsedSkin.mLockInnerColor = tokenize("<lockinnercolor>", "</lockinnercolor>", pContents);
            parsedSkin.mLockOuterColor = tokenize("<lockoutercolor>", "</lockoutercolor>", pContents);
            
            parsedSkin.mTabDivider = FileUtils.joinPaths(pParentPath, tokenize("<tabdivider>", "</tabdivider>", pContents));
            parsedSkin.mTabStrips = FileUtils.joinPaths(pParentPath, tokenize("<tabstrips>", "</tabstrips>", pContents));
            parsedSkin.mTabSelected = FileUtils.joinPaths(pParentPath, tokenize("<tabselected>", "</tabselected>", pContents));
            parsedSkin.mTabTextColor = tokenize("<tabtextcolor>", "</tabtextcolor>", pContents);
            parsedSkin.mTabBackground = FileUtils.joinPaths(pParentPath, tokenize("<tabbackground>", "</tabbackground>", pContents));
            parsedSkin.mTitleBarBackground = FileUtils.joinPaths(pParentPath, tokenize("<titlebarbackground>", "</titlebarbackground>", pContents));
            parsedSkin.mTitleBarTextColor= tokenize("<titlebartextcolor>", "</titlebartextcolor>", pContents);
            parsedSkin.mTitleBarHomeButton = FileUtils.joinPaths(pParentPath, tokenize("<titlebarhomebutton>", "</titlebarhomebutton>", pContents));
            parsedSkin.mTitleBarAppIcon= FileUtils.joinPaths(pParentPath, tokenize("<titlebarappicon>", "</titlebarappicon>", pContents));
            
            parsedSkin.mScreenLockedButton = FileUtils.joinPaths(pParentPath, tokenize("<screenlockedbutton>", "</screenlockedbutton>", pContents));
            parsedSkin.mMainOptionsButton = FileUtils.joinPaths(pParentPath, tokenize("<mainoptionsbutton>", "</mainoptionsbutton>", pContents));
            parsedSkin.mTransferActiveButton = FileUtils.joinPaths(pParentPath, tokenize("<transferactivebutton>", "</transferactivebutton>", pContents));
            parsedSkin.mAccessButton = FileUtils.joinPaths(pParentPath, tokenize("<accessbutton>", "</accessbutton>", pContents));
            
            parsedSkin.mFavourites = FileUtils.joinPaths(pParentPath, tokenize("<favourites>", "</favourites>", pContents));
            parsedSkin.mFavouritesBack = FileUtils.joinPaths(pParentPath, tokenize("<favouritesback>", "</favouritesback>", pContents));
            
            parsedSkin.mNAPClose = FileUtils.joinPaths(pParentPath, tokenize("<napclose>", "</napclose>", pContents));
            
            parsedSkin.mFTPDisconnect = FileUtils.joinPaths(pParentPath, tokenize("<ftpdisconnect>", "</ftpdisconnect>", pContents));
            
            parsedSkin.mNetworkAddSongs = FileUtils.joinPaths(pParentPath, tokenize("<networkaddsongs>", "</networkaddsongs>", pContents));
            parsedSkin.mNetworkToolBarBackground = FileUtils.joinPaths(pParentPath, tokenize("<networktoolbarbackground>", "</networktoolbarbackground>", pContents));
            parsedSkin.mNetworkDownload = FileUtils.joinPaths(pParentPath, tokenize("<networkdownload>", "</networkdownload>", pContents));
            parsedSkin.mNetworkOpenFileBrowser = FileUtils.joinPaths(pParentPath, tokenize("<networkopenfilebrowser>", "</networkopenfilebrowser>", pContents));
            
            parsedSkin.mNavigationTextColor = tokenize("<navigationtextcolor>", "</navigationtextcolor>", pContents);
            parsedSkin.mNavigationBackground = FileUtils.joinPaths(pParentPath, tokenize("<navigationbackground>", "</navigationbackground>", pContents));
            parsedSkin.mNavigationArtist = FileUtils.joinPaths(pParentPath, tokenize("<navigationartist>", "</navigationartist>", pContents));
            parsedSkin.mNavigationGenre = FileUtils.joinPaths(pParentPath, tokenize("<navigationgenre>", "</navigationgenre>", pContents));
            parsedSkin.mNavigationYear = FileUtils.joinPaths(pParentPath, tokenize("<navigationyear>", "</navigationyear>", pContents));
            
            parsedSkin.mSeekBarThumbNormal = FileUtils.joinPaths(pParentPath, tokenize("<seekbarthumbnormal>", "</seekbarthumbnormal>", pContents));
            parsedSkin.mSeekBarThumbPressed = FileUtils.joinPaths(pParentPath, tokenize("<seekbarthumbpressed>", "</seekbarthumbpressed>", pContents));
            parsedSkin.mSeekBarThumbDisabled = FileUtils.joinPaths(pParentPath, tokenize("<seekbarthumbdisabled>", "</seekbarthumbdisabled>", pContents));
            
            parsedSkin.mSeekBarTrack = FileUtils.joinPaths(pParentPath, tokenize("<seekbartrack>", "</seekbartrack>", pContents));
            parsedSkin.mSeekBarProgressNormal = FileUtils.joinPaths(pParentPath, tokenize("<seekbarprogressnormal>", "</seekbarprogressnormal>", pContents));
            parsedSkin.mSeekBarProgressDisabled = FileUtils.joinPaths(pParentPath, tokenize("<seekbarprogressdisabled>", "</seekbarprogressdisabled>", pContents));
            
            parsedSkin.mVisualizerBackground = FileUtils.joinPaths(pParentPath, tokenize("<visualizerbackground>", "</visualizerbackground>", pContents));
            
            parsedSkin.mAllOtherBackgrounds = FileUtils.joinPaths(pParentPath, tokenize("<allotherbackgrounds>", "</allotherbackgrounds>", pContents));
            
            // Another tag that differs from its field name: mDefaultChromecastArtwork is read from
            // <chromecastdefaultartwork>.
            parsedSkin.mDefaultChromecastArtwork = FileUtils.joinPaths(pParentPath, tokenize("<chromecastdefaultartwork>", "</chromecastdefaultartwork>", pContents));
            
            parsedSkin.mWebBrowserHeaderBackground = FileUtils.joinPaths(pParentPath, tokenize("<webbrowserheaderbackground>", "</webbrowserheaderbackground>", pContents));
            parsedSkin.mWebBrowserToolBarBackground = FileUtils.joinPaths(pParentPath, tokenize("<webbrowsertoolbarbackground>", "</webbrowsertoolbarbackground>", pContents));
            parsedSkin.mWebBrowserBackToNAP = FileUtils.joinPaths(pParentPath, tokenize("<webbrowserbacktonap>", "</webbrowserbacktonap>", pContents));
            parsedSkin.mWebBrowserStopLoading = FileUtils.joinPaths(pParentPath, tokenize("<webbrowserstoploading>", "</webbrowserstoploading>", pContents));
            parsedSkin.mWebBrowserHistoryForward = FileUtils.joinPaths(pParentPath, tokenize("<webbrowserhistoryforward>", "</webbrowserhistoryforward>", pContents));
            parsedSkin.mWebBrowserHistoryBack = FileUtils.joinPaths(pParentPath, tokenize("<webbrowserhistoryback>", "</webbrowserhistoryback>", pContents));
            parsedSkin.mWebBrowserAddSongs = FileUtils.joinPaths(pParentPath, tokenize("<webbrowseraddsongs>", "</webbrowseraddsongs>", pContents));
            parsedSkin.mWebBrowserAccess = FileUtils.joinPaths(pParentPath, tokenize("<webbrowseraccess>", "</webbrowseraccess>", pContents));
            parsedSkin.mWebBrowserDownloadSongs = FileUtils.joinPaths(pParentPath, tokenize("<webbrowserdownloadsongs>", "</webbrowserdownloadsongs>", pContents));
            parsedSkin.mWebBrowserBookmark = FileUtils.joinPaths(pParentPath, tokenize("<webbrowserbookmark>", "</webbrowserbookmark>", pContents));
         }
         else 
         {
             NAPActivity.showErrorDialog("The Skin Version is incompatible.", "");
             // Null is returned rather than a partly filled Skin; loadSkin reacts by loading the
             // default, and getLoadedSkin by returning null.
             parsedSkin = null;
         }
      }
      else 
      {
          NAPActivity.showErrorDialog("The Skin File is incorrectly formatted.", "");
          parsedSkin = null;
      }
      
      return parsedSkin;
   }
   
   /**
    * Returns the text between the first occurrence of pStartTag and the first occurrence of
    * pEndTag anywhere in pTarget, or "" when either tag is absent. For "<name>Blue</name>" the
    * start is 0 and the end is 10, so it returns substring(6, 10), which is "Blue". Repeated tags
    * are not handled: only the first pair is read.
    */
   public static String tokenize(String pStartTag, String pEndTag, String pTarget) 
   {
      String   outData= "";
      
      try 
      {
         int   startDelimiterLength = pStartTag.length();
         int   startPos      = pTarget.indexOf(pStartTag);
         int   endPos      = pTarget.indexOf(pEndTag);
         
         // If the end tag comes before the start tag, substring throws and the empty catch leaves
         // outData as ""; a null argument is absorbed the same way.
         if ( (startPos != -1) && (endPos != -1) )
         {
            outData= pTarget.substring(startPos + startDelimiterLength, endPos);
         } 
      } 
      catch ( Exception e ) 
      {
      } 
      
      return    outData;
   } 
   
   /**
    * Uses the same first-occurrence search as tokenize but only reports whether both tags exist;
    * their order is not checked, and any exception, including one from a null argument, gives
    * false.
    */
   public static boolean tokenPresent(String pStartTag, String pEndTag, String pTarget) 
   {
      boolean   outData= false;
      
      try 
      {
         int   startPos      = pTarget.indexOf(pStartTag);
         int   endPos      = pTarget.indexOf(pEndTag);
         
         if ( (startPos != -1) && (endPos != -1) )
         {
            outData= true;
         } 
      } 
      catch ( Exception e ) 
      {
      } 
      
      return    outData;
   } 

   /**
    * True when no skin is current; otherwise the Skin itself decides.
    */
   public static boolean isUsingInbuiltDefaultArtwork() 
   {
       boolean bDefault=true;
       
       if(mCurrentSkin != null) {
           bDefault=mCurrentSkin.isUsingInbuiltDefaultArtwork();
       }
       
       return bDefault;
   }

   /**
    * Returns the directory path to use for the default artwork. If no skin
    * is loaded, a blank path is returned.
    * 
    * @return  Path to the default user artwork or an empty string if no skin is loaded.
    */
   public static String getDefaultArtworkPath()
   {
       // Returns the stored path string itself, not an image; for a parsed skin it is the
       // directory-joined value from parse.
       String defaultPath="";
       
       if(mCurrentSkin != null) {
           defaultPath=mCurrentSkin.mDefaultArtwork;
       }
       
       return defaultPath;
   }
   
   /**
    * Uses the same blank-path fallback as getDefaultArtworkPath, for the
    * <chromecastdefaultartwork> entry.
    */
   public static String getChromecastDefaultArtworkPath() 
   {
       String defaultPath="";
       
       if(mCurrentSkin != null) {
           defaultPath=mCurrentSkin.mDefaultChromecastArtwork;
       }
       
       return defaultPath;
   }
   
   /**
    * mFilePath is set from the loaded path in loadSkin and getLoadedSkin; for the built-in skin
    * this class never sets it.
    */
   public static String getFilePath() {
       String sPath="";
       
       if(mCurrentSkin != null) {
           sPath=mCurrentSkin.mFilePath;
       }
       
       return sPath;
   }
   
   /**
    * Name, author and description are the raw, untrimmed tag texts from parse, or "" when no skin
    * is current.
    */
   public static String getName() {
       String sPath="";
       
       if(mCurrentSkin != null) {
           sPath=mCurrentSkin.mName;
       }
       
       return sPath;
   }
   
   public static String getAuthor() {
       String sPath="";
       
       if(mCurrentSkin != null) {
           sPath=mCurrentSkin.mAuthor;
       }
       
       return sPath;
   }
   
   /**
    * 0.0 is also the answer when no skin is current, so it matches both the unloaded state and a
    * file version that parsed as 0.
    */
   public static float getFileVersion() {
       float iPath=0.0f;
       
       if(mCurrentSkin != null) {
           iPath=mCurrentSkin.mFileVersion;
       }
       
       return iPath;
   }
   
   /**
    * parse sets 1.0 for every skin it accepts, because it accepts no other version.
    */
   public static float getSkinVersion() {
       float iPath=0.0f;
       
       if(mCurrentSkin != null) {
           iPath=mCurrentSkin.mSkinVersion;
       }
       
       return iPath;
   }
   
   public static String getDescription() {
       String sPath="";
       
       if(mCurrentSkin != null) {
           sPath=mCurrentSkin.mDescription;
       }
       
       return sPath;
   }

   /**
    * Delegates to Skin.getPreviewImage; the result is null when no skin is current and whenever
    * the Skin returns null.
    */
   public static Drawable getPreviewImage() 
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getPreviewImage();
       }
       
       return sDrawable;
   }
   
   /**
    * Compares the stored path string with the literal "DEFAULT"; with no skin current the answer
    * is true.
    */
   public static boolean hasDefaultWidgetBackground() {
       boolean bDefault=true;
       
       if(mCurrentSkin != null) {
           bDefault=mCurrentSkin.mWidgetBackground.equals("DEFAULT");
       }
       
       return bDefault;
   }
   
   /**
    * Makes the same "DEFAULT" comparison for the large widget background field, and is also true
    * with no skin current.
    */
   public static boolean hasDefaultWidgetLargeBackground() {
       boolean bDefault=true;
       
       if(mCurrentSkin != null) {
           bDefault=mCurrentSkin.mWidgetLargeBackground.equals("DEFAULT");
       }
       
       return bDefault;
   }
   
   /**
    * Drawable getters in this class all work this way: they delegate to the current Skin, or
    * return null with no skin, so callers must handle null until isLoaded is true.
    */
   public static Drawable getDefaultArtwork() 
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getDefaultArtwork();
       }
       
       return sDrawable;
   }
   
   public static Drawable getArtistIcon() 
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getArtistIcon();
       }
       
       return sDrawable;
   }
   
   public static Drawable getAlbumIcon() 
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getAlbumIcon();
       }
       
       return sDrawable;
   }
   
   public static Drawable getTitleIcon() 
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getTitleIcon();
       }
       
       return sDrawable;
   }
   
   public static Drawable getPrevious() 
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getPrevious();
       }
       
       return sDrawable;
   }
   
   public static Drawable getRewind() 
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getRewind();
       }
       
       return sDrawable;
   }
   
   public static Drawable getPlay() 
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getPlay();
       }
       
       return sDrawable;
   }
   
   public static Drawable getPause() 
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getPause();
       }
       
       return sDrawable;
   }
   
   public static Drawable getFastForward()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getFastForward();
       }
       
       return sDrawable;
   }
   
   public static Drawable getNext()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getNext();
       }
       
       return sDrawable;
   }
   
   public static Drawable getCurrentSongBackground()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getCurrentSongBackground();
       }
       
       return sDrawable;
   }
   
   public static Drawable getCurrentSongTab()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getCurrentSongTab();
       }
       
       return sDrawable;
   }
   
   /**
    * Colour getters fall back to Color.WHITE when no skin is current; getLockOuterColor alone uses
    * a different fixed colour.
    */
   public static int getCurrentSongTextColor()
   {
       int iCurrentSongTextColor = Color.WHITE;
       
       if(mCurrentSkin != null) {
           iCurrentSongTextColor=mCurrentSkin.getCurrentSongTextColor();
       }
       
       return iCurrentSongTextColor;
   }
   
   /**
    * Each repeat mode has an on image and an off image, read from separate tags such as
    * <repeatentireon> and <repeatentireoff>; each getter returns one fixed image.
    */
   public static Drawable getRepeatEntireOn()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getRepeatEntireOn();
       }
       
       return sDrawable;
   }
   
   public static Drawable getRepeatEntireOff()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getRepeatEntireOff();
       }
       
       return sDrawable;
   }
   
   public static Drawable getRepeatAOn()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getRepeatAOn();
       }
       
       return sDrawable;
   }
   
   public static Drawable getRepeatAOff()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getRepeatAOff();
       }
       
       return sDrawable;
   }
   
   public static Drawable getRepeatBOn()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getRepeatBOn();
       }
       
       return sDrawable;
   }
   
   public static Drawable getRepeatBOff()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getRepeatBOff();
       }
       
       return sDrawable;
   }
   
   public static Drawable getEditEntry() 
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getEditEntry();
       }
       
       return sDrawable;
   }
   
   public static Drawable getVolume() 
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getVolume();
       }
       
       return sDrawable;
   }
   
   public static Drawable getEqualizer() 
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getEqualizer();
       }
       
       return sDrawable;
   }
   
   /**
    * Playlist images come from the <playlist...> image tags parsed above; getPlaylistTextColor
    * reads <playlisttextcolor> through the Skin.
    */
   public static Drawable getPlaylistBackground()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getPlaylistBackground();
       }
       
       return sDrawable;
   }
   
   public static Drawable getPlaylistPlaying()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getPlaylistPlaying();
       }
       
       return sDrawable;
   }
   
   public static Drawable getPlaylistSelected()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getPlaylistSelected();
       }
       
       return sDrawable;
   }
   
   public static Drawable getPlaylistTab()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getPlaylistTab();
       }
       
       return sDrawable;
   }
   
   public static int getPlaylistTextColor()
   {
       int iPlaylistTextColor = Color.WHITE;
       
       if(mCurrentSkin != null) {
           iPlaylistTextColor=mCurrentSkin.getPlaylistTextColor();
       }
       
       return iPlaylistTextColor;
   }
   
   public static Drawable getPlaylistAddSongsButton()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getPlaylistAddSongsButton();
       }
       
       return sDrawable;
   }
   
   public static Drawable getNetworkBackground()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getNetworkBackground();
       }
       
       return sDrawable;
   }
   
   public static Drawable getNetworkSelected()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getNetworkSelected();
       }
       
       return sDrawable;
   }
   
   public static Drawable getNetworkTab()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getNetworkTab();
       }
       
       return sDrawable;
   }
   
   /**
    * The FTP and LAN mode images come from the <ftpmode> and <lanmode> entries respectively.
    */
   public static Drawable getFTPMode()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getFTPMode();
       }
       
       return sDrawable;
   }
   
   public static Drawable getLANMode()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getLANMode();
       }
       
       return sDrawable;
   }
   
   public static int getNetworkTextColor()
   {
       int iNetworkTextColor = Color.WHITE;
       
       if(mCurrentSkin != null) {
           iNetworkTextColor=mCurrentSkin.getNetworkTextColor();
       }
       
       return iNetworkTextColor;
   }
   
   /**
    * The file-type icons from here to getInstallerIcon each map to one icon tag in parse, such as
    * <foldericon> or <zipicon>.
    */
   public static Drawable getFolderIcon()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getFolderIcon();
       }
       
       return sDrawable;
   }
   
   public static Drawable getSongIcon()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getSongIcon();
       }
       
       return sDrawable;
   }
   
   public static Drawable getZipIcon()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getZipIcon();
       }
       
       return sDrawable;
   }
   
   public static Drawable getSkinIcon()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getSkinIcon();
       }
       
       return sDrawable;
   }
   
   public static Drawable getFileIcon()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getFileIcon();
       }
       
       return sDrawable;
   }
   
   public static Drawable getImageIcon()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getImageIcon();
       }
       
       return sDrawable;
   }
   
   public static Drawable getServerIcon()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getServerIcon();
       }
       
       return sDrawable;
   }
   
   public static Drawable getUpDirectoryIcon()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getUpDirectoryIcon();
       }
       
       return sDrawable;
   }
   
   public static Drawable getPlaylistIcon()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getPlaylistIcon();
       }
       
       return sDrawable;
   }
   
   public static Drawable getPDFIcon()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getPDFIcon();
       }
       
       return sDrawable;
   }
   
   public static Drawable getVideoIcon()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getVideoIcon();
       }
       
       return sDrawable;
   }
   
   public static Drawable getDocumentIcon()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getDocumentIcon();
       }
       
       return sDrawable;
   }
   
   public static Drawable getHTMLIcon()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getHTMLIcon();
       }
       
       return sDrawable;
   }
   
   public static Drawable getAppIcon()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getAppIcon();
       }
       
       return sDrawable;
   }
   
   public static Drawable getInstallerIcon()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getInstallerIcon();
       }
       
       return sDrawable;
   }

   public static Drawable getFileBrowserBackground()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getFileBrowserBackground();
       }
       
       return sDrawable;
   }
   
   public static Drawable getFileBrowserSelected()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getFileBrowserSelected();
       }
       
       return sDrawable;
   }
   
   public static Drawable getFileBrowserButtonBorder()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getFileBrowserButtonBorder();
       }
       
       return sDrawable;
   }
   
   public static int getFileBrowserTextColor()
   {
       int iFileBrowserTextColor= Color.WHITE;
       
       if(mCurrentSkin != null) {
           iFileBrowserTextColor=mCurrentSkin.getFileBrowserTextColor();
       }
       
       return iFileBrowserTextColor;
   }

   /**
    * Widget getters return Bitmap from the Skin's widget methods rather than Drawable, and return
    * null with no skin current.
    */
   public static Bitmap getWidgetBackground()
   {
       Bitmap sBitmap=null;
       
       if(mCurrentSkin != null) {
           sBitmap=mCurrentSkin.getWidgetBackground();
       }
       
       return sBitmap;
   }
   
   public static Bitmap getWidgetPlay()
   {
       Bitmap sBitmap=null;
       
       if(mCurrentSkin != null) {
           sBitmap=mCurrentSkin.getWidgetPlay();
       }
       
       return sBitmap;
   }
   
   public static Bitmap getWidgetPause()
   {
       Bitmap sBitmap=null;
       
       if(mCurrentSkin != null) {
           sBitmap=mCurrentSkin.getWidgetPause();
       }
       
       return sBitmap;
   }
   
   public static Bitmap getWidgetPrevious()
   {
       Bitmap sBitmap=null;
       
       if(mCurrentSkin != null) {
           sBitmap=mCurrentSkin.getWidgetPrevious();
       }
       
       return sBitmap;
   }
   
   public static Bitmap getWidgetNext()
   {
       Bitmap sBitmap=null;
       
       if(mCurrentSkin != null) {
           sBitmap=mCurrentSkin.getWidgetNext();
       }
       
       return sBitmap;
   }
   
   /**
    * The widget text colour falls back to white like the other colour getters.
    */
   public static int getWidgetTextColor()
   {
       int iWidgetTextColor= Color.WHITE;
       
       if(mCurrentSkin != null) {
           iWidgetTextColor=mCurrentSkin.getWidgetTextColor();
       }
       
       return iWidgetTextColor;
   }
   
   public static Bitmap getWidgetLargeBackground()
   {
       Bitmap sBitmap=null;
       
       if(mCurrentSkin != null) {
           sBitmap=mCurrentSkin.getWidgetLargeBackground();
       }
       
       return sBitmap;
   }
   
   public static Bitmap getWidgetPlaySeparator()
   {
       Bitmap sBitmap=null;
       
       if(mCurrentSkin != null) {
           sBitmap=mCurrentSkin.getWidgetPlaySeparator();
       }
       
       return sBitmap;
   }
   
   public static Bitmap getWidgetNextSeparator()
   {
       Bitmap sBitmap=null;
       
       if(mCurrentSkin != null) {
           sBitmap=mCurrentSkin.getWidgetNextSeparator();
       }
       
       return sBitmap;
   }
   
   public static Bitmap getWidgetPreviousSeparator()
   {
       Bitmap sBitmap=null;
       
       if(mCurrentSkin != null) {
           sBitmap=mCurrentSkin.getWidgetPreviousSeparator();
       }
       
       return sBitmap;
   }
   
   public static Bitmap getWidgetLargeSongInfoBorder()
   {
       Bitmap sBitmap=null;
       
       if(mCurrentSkin != null) {
           sBitmap=mCurrentSkin.getWidgetLargeSongInfoBorder();
       }
       
       return sBitmap;
   }
   
   public static Bitmap getWidgetDefaultArtwork()
   {
       Bitmap sBitmap=null;
       
       if(mCurrentSkin != null) {
           sBitmap=mCurrentSkin.getWidgetDefaultArtwork();
       }
       
       return sBitmap;
   }
   
   /**
    * Navigation mode images map to the <navigation...mode> tags; the plain navigation images
    * without "mode" come from separate tags further down in parse.
    */
   public static Drawable getNavigationSongListMode()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getNavigationSongListMode();
       }
       
       return sDrawable;
   }
   
   public static Drawable getNavigationArtistMode()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getNavigationArtistMode();
       }
       
       return sDrawable;
   }
   
   public static Drawable getNavigationAlbumMode()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getNavigationAlbumMode();
       }
       
       return sDrawable;
   }
   
   public static Drawable getNavigationArtistSongsMode()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getNavigationArtistSongsMode();
       }
       
       return sDrawable;
   }
   
   public static Drawable getNavigationGenreMode()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getNavigationGenreMode();
       }
       
       return sDrawable;
   }
   
   public static Drawable getNavigationYearMode()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getNavigationYearMode();
       }
       
       return sDrawable;
   }
   
   public static Drawable getPlaylistArtistIcon()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getPlaylistArtistIcon();
       }
       
       return sDrawable;
   }
   
   public static Drawable getPlaylistSongIcon()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getPlaylistSongIcon();
       }
       
       return sDrawable;
   }
   
   public static Drawable getPlaylistNetworkSongIcon()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getPlaylistNetworkSongIcon();
       }
       
       return sDrawable;
   }
   
   public static Drawable getPlaylistGenreIcon()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getPlaylistGenreIcon();
       }
       
       return sDrawable;
   }
   
   public static Drawable getPlaylistYearIcon()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getPlaylistYearIcon();
       }
       
       return sDrawable;
   }
   
   public static Drawable getTransferDownloadIcon()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getTransferDownloadIcon();
       }
       
       return sDrawable;
   }
   
   public static Drawable getTransferLocalIcon()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getTransferLocalIcon();
       }
       
       return sDrawable;
   }
   
   public static Drawable getTransferCancelIcon()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getTransferCancelIcon();
       }
       
       return sDrawable;
   }
   
   /**
    * The visualizer colours read the <visualizer...color> text through the Skin and fall back to
    * white.
    */
   public static int getVisualizerLineColor()
   {
       int iPath= Color.WHITE;
       
       if(mCurrentSkin != null) {
           iPath=mCurrentSkin.getVisualizerLineColor();
       }
       
       return iPath;
   }
   
   public static int getVisualizerAxisColor()
   {
       int iPath= Color.WHITE;
       
       if(mCurrentSkin != null) {
           iPath=mCurrentSkin.getVisualizerAxisColor();
       }
       
       return iPath;
   }
   
   public static int getVisualizerTextColor()
   {
       int iPath= Color.WHITE;
       
       if(mCurrentSkin != null) {
           iPath=mCurrentSkin.getVisualizerTextColor();
       }
       
       return iPath;
   }
   
   public static int getLockInnerColor()
   {
       int iPath= Color.WHITE;
       
       if(mCurrentSkin != null) {
           iPath=mCurrentSkin.getLockInnerColor();
       }
       
       return iPath;
   }
   
   /**
    * The fallback here is parsed from a hex string on every call, unlike the Color.WHITE fallback
    * used elsewhere.
    */
   public static int getLockOuterColor()
   {
       int iPath= Color.parseColor("#1ec2c4");
       
       if(mCurrentSkin != null) {
           iPath=mCurrentSkin.getLockOuterColor();
       }
       
       return iPath;
   }
   
   public static Drawable getTabDivider()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getTabDivider();
       }
       
       return sDrawable;
   }
   
   public static Drawable getTabStrip()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getTabStrip();
       }
       
       return sDrawable;
   }
   
   public static Drawable getTabSelected()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getTabSelected();
       }
       
       return sDrawable;
   }
   
   public static Drawable getTabBackground()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getTabBackground();
       }
       
       return sDrawable;
   }
   
   public static int getTabTextColor()
   {
       int iPath= Color.WHITE;
       
       if(mCurrentSkin != null) {
           iPath=mCurrentSkin.getTabTextColor();
       }
       
       return iPath;
   }
   
   /**
    * setActivityTitleBar uses this as the bar background in all three of its branches; with no
    * skin the bar receives null.
    */
   public static Drawable getTitleBarBackground()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getTitleBarBackground();
       }
       
       return sDrawable;
   }
   
   /**
    * setActivityTitleBar applies this through Activity.setTitleColor.
    */
   public static int getTitleBarTextColor()
   {
       int iPath= Color.WHITE;
       
       if(mCurrentSkin != null) {
           iPath=mCurrentSkin.getTitleBarTextColor();
       }
       
       return iPath;
   }
   
   public static Drawable getTitleBarHomeButton()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getTitleBarHomeButton();
       }
       
       return sDrawable;
   }
   
   /**
    * Passed to setIcon in the two action bar branches of setActivityTitleBar; the plain title
    * branch does not use it.
    */
   public static Drawable getTitleBarAppIcon()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getTitleBarAppIcon();
       }
       
       return sDrawable;
   }
   
   public static Drawable getScreenLockedButton()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getScreenLockedButton();
       }
       
       return sDrawable;
   }
   
   public static Drawable getMainOptionsButton()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getMainOptionsButton();
       }
       
       return sDrawable;
   }
   
   public static Drawable getTransferActiveButton()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getTransferActiveButton();
       }
       
       return sDrawable;
   }
   
   public static Drawable getAccessButton()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getAccessButton();
       }
       
       return sDrawable;
   }
   
   public static Drawable getFavouritesButton()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getFavouritesButton();
       }
       
       return sDrawable;
   }
   
   public static Drawable getFavouritesBackButton()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getFavouritesBackButton();
       }
       
       return sDrawable;
   }
   
   public static Drawable getNAPCloseButton()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getNAPCloseButton();
       }
       
       return sDrawable;
   }
   
   public static Drawable getFTPDisconnectButton()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getFTPDisconnectButton();
       }
       
       return sDrawable;
   }
   
   public static Drawable getNetworkAddSongsButton()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getNetworkAddSongsButton();
       }
       
       return sDrawable;
   }
   
   public static Drawable getNetworkDownloadButton()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getNetworkDownloadButton();
       }
       
       return sDrawable;
   }
   
   public static Drawable getNetworkOpenFileBrowserButton()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getNetworkOpenFileBrowserButton();
       }
       
       return sDrawable;
   }
   
   public static Drawable getNetworkToolBarBackground()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getNetworkToolBarBackground();
       }
       
       return sDrawable;
   }
   
   public static Drawable getNavigationArtist()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getNavigationArtist();
       }
       
       return sDrawable;
   }
   
   public static Drawable getNavigationGenre()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getNavigationGenre();
       }
       
       return sDrawable;
   }
   
   public static Drawable getNavigationYear()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getNavigationYear();
       }
       
       return sDrawable;
   }
   
   public static Drawable getNavigationBackground()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getNavigationBackground();
       }
       
       return sDrawable;
   }
   
   public static int getNavigationTextColor()
   {
       int iPath= Color.WHITE;
       
       if(mCurrentSkin != null) {
           iPath=mCurrentSkin.getNavigationTextColor();
       }
       
       return iPath;
   }
   
   /**
    * The normal, pressed and disabled thumbs are fetched fresh each time getSeekBarThumbSelector
    * builds a selector; the pressed image serves both the pressed row and the selected row.
    */
   public static Drawable getSeekBarThumbNormal()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getSeekBarThumbNormal();
       }
       
       return sDrawable;
   }
   
   public static Drawable getSeekBarThumbPressed()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getSeekBarThumbPressed();
       }
       
       return sDrawable;
   }
   
   public static Drawable getSeekBarThumbDisabled()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getSeekBarThumbDisabled();
       }
       
       return sDrawable;
   }
   
   /**
    * The track becomes layer 0, the background, in getSeekBarProgress.
    */
   public static Drawable getSeekBarTrack()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getSeekBarTrack();
       }
       
       return sDrawable;
   }
   
   /**
    * getSeekBarProgress wraps this in a ScaleDrawable as the progress layer, so its width follows
    * the bar's level.
    */
   public static Drawable getSeekBarProgressNormal()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getSeekBarProgressNormal();
       }
       
       return sDrawable;
   }

   /**
    * getSeekBarProgress wraps this the same way, as the secondaryProgress layer.
    */
   public static Drawable getSeekBarProgressDisabled()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getSeekBarProgressDisabled();
       }
       
       return sDrawable;
   }
   
   public static Drawable getVisualizerBackground()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getVisualizerBackground();
       }
       
       return sDrawable;
   }
   
   public static Drawable getAllOtherBackgrounds()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getAllOtherBackgrounds();
       }
       
       return sDrawable;
   }
   
   /**
    * Reads the Skin's getChromecastDefaultArtwork; the path string for the same entry is available
    * through getChromecastDefaultArtworkPath.
    */
   public static Drawable getChomecastDefaultArtwork()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getChromecastDefaultArtwork();
       }
       
       return sDrawable;
   }
   
   /**
    * The web browser images map to the <webbrowser...> tags at the end of parse.
    */
   public static Drawable getWebBrowserHeaderBackground()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getWebBrowserHeaderBackground();
       }
       
       return sDrawable;
   }
   
   public static Drawable getWebBrowserToolBarBackground()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getWebBrowserToolBarBackground();
       }
       
       return sDrawable;
   }
   
   public static Drawable getWebBrowserBackToNAP()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getWebBrowserBackToNAP();
       }
       
       return sDrawable;
   }
   
   public static Drawable getWebBrowserStopLoading()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getWebBrowserStopLoading();
       }
       
       return sDrawable;
   }
   
   public static Drawable getWebBrowserHistoryForward()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getWebBrowserHistoryForward();
       }
       
       return sDrawable;
   }
   
   public static Drawable getWebBrowserHistoryBack()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getWebBrowserHistoryBack();
       }
       
       return sDrawable;
   }
   
   public static Drawable getWebBrowserAddSongs()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getWebBrowserAddSongs();
       }
       
       return sDrawable;
   }
   
   public static Drawable getWebBrowserAccess()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getWebBrowserAccess();
       }
       
       return sDrawable;
   }
   
   public static Drawable getWebBrowserDownloadSongs()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getWebBrowserDownloadSongs();
       }
       
       return sDrawable;
   }
   
   /**
    * Last of the pass-through getters; like the rest, it returns null rather than throwing when no
    * skin is current.
    */
   public static Drawable getWebBrowserBookmark()
   {
       Drawable sDrawable=null;
       
       if(mCurrentSkin != null) {
           sDrawable=mCurrentSkin.getWebBrowserBookmark();
       }
       
       return sDrawable;
   }

} // SkinManager
