package com.zenvavex.nap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import java.lang.reflect.Method;

public class Skin {
	
	/* Reflection media */
	
	//Used to set the bitmap density on API levels above 3
	private static Method mBitmapMethod = null;
	private static Method mBitmapDrawableMethod = null;
	
	/* File Browser */
	public String mPDFIcon = "";
	public String mVideoIcon = "";
	public String mDocumentIcon = "";
	public String mHTMLIcon = "";
	public String mAppIcon = "";
	public String mInstallerIcon = "";
	
	/**
	 * Each path field holds a file path, "DEFAULT", or the empty string. Every getter below maps
	 * "DEFAULT" and failures to a bundled drawable.
	 */
	public String mFileBrowserBackground = "";
	public String mFileBrowserSelected = "";
	public String mFileBrowserButtonBorder = "";
	public String mFileBrowserTextColor = "";
	
	/**
	 * Unlike the widget getters, this decodes the file again on every call. No bitmap is kept
	 * between calls.
	 */
	public Drawable getPDFIcon(){
		
		Drawable bDrawable;
		Bitmap bBitmap;	   
		try{
			// The value "DEFAULT", compared without regard to case, selects the bundled icon. A
			// null field throws here and is caught below, giving the bundled icon too.
			if (!mPDFIcon.equalsIgnoreCase("DEFAULT") && mPDFIcon.trim() != ""){
				bBitmap = BitmapFactory.decodeFile(mPDFIcon);
        	   
				if (bBitmap != null){		   
					// Both reflective calls run only above API level 3 and only when the Method
					// was found. Otherwise the drawable keeps whatever density the decoder gave
					// the bitmap.
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null){
						// Sets the bitmap's density to the default density before it is wrapped.
						// The drawable built next then starts from that density.
						mBitmapMethod.invoke(bBitmap, new Object[] {mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT });
					}		   	   	   	   
					bDrawable = new BitmapDrawable(bBitmap);
					bDrawable.setFilterBitmap(true);
		      
					// Passes the display metrics to the drawable after construction, so the
					// bundled and skinned icons size themselves against the same screen density.
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null){	
						mBitmapDrawableMethod.invoke(bDrawable,mAppContext.getResources().getDisplayMetrics());
					}
				}
				else{
					// A path that exists but does not decode as an image also falls back to the
					// bundled icon rather than returning null.
					bDrawable = mAppContext.getResources().getDrawable(R.drawable.pdf_icon);
				}			
			}
			else{
				bDrawable = mAppContext.getResources().getDrawable(R.drawable.pdf_icon);
			}	
		}
		catch(Exception e){
	    	bDrawable = mAppContext.getResources().getDrawable(R.drawable.pdf_icon);
		}
		
		return bDrawable;
		
	}
	
	/**
	 * Follows the same pattern as getPDFIcon, with video_icon as the fallback.
	 */
	public Drawable getVideoIcon(){
		
		Drawable bDrawable;
		Bitmap bBitmap;	   
		try{
			if (!mVideoIcon.equalsIgnoreCase("DEFAULT") && mVideoIcon.trim() != ""){
				bBitmap = BitmapFactory.decodeFile(mVideoIcon);
		  	   
				if (bBitmap != null){		   
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null){
						mBitmapMethod.invoke(bBitmap, new Object[] {mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT });
					}			   	   	   	   
					bDrawable = new BitmapDrawable(bBitmap);
					bDrawable.setFilterBitmap(true);
			      
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null){	
						mBitmapDrawableMethod.invoke(bDrawable,mAppContext.getResources().getDisplayMetrics());
					}
				}
				else{
					bDrawable = mAppContext.getResources().getDrawable(R.drawable.video_icon);
				}			
			}
			else{
				bDrawable = mAppContext.getResources().getDrawable(R.drawable.video_icon);
			}	
		}
		catch(Exception e){
			bDrawable = mAppContext.getResources().getDrawable(R.drawable.video_icon);
		}
		
		return bDrawable;
		
	}
	
	/**
	 * Follows the same pattern as getPDFIcon, with document_icon as the fallback.
	 */
	public Drawable getDocumentIcon(){
		
		Drawable bDrawable;
		Bitmap bBitmap;	   
		try{
			if (!mDocumentIcon.equalsIgnoreCase("DEFAULT") && mDocumentIcon.trim() != ""){
				bBitmap = BitmapFactory.decodeFile(mDocumentIcon);
		  	   
				if (bBitmap != null){		   
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null){
						mBitmapMethod.invoke(bBitmap, new Object[] {mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT });
					}		   	   	   	   
					bDrawable = new BitmapDrawable(bBitmap);
					bDrawable.setFilterBitmap(true);
			      
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null){	
						mBitmapDrawableMethod.invoke(bDrawable,mAppContext.getResources().getDisplayMetrics());
					}
				}
				else{
					bDrawable = mAppContext.getResources().getDrawable(R.drawable.document_icon);
				}			
			}
			else{
				bDrawable = mAppContext.getResources().getDrawable(R.drawable.document_icon);
			}	
		}
		catch(Exception e){
			bDrawable = mAppContext.getResources().getDrawable(R.drawable.document_icon);
		}
		
		return bDrawable;
		
	}
	
	/**
	 * Follows the same pattern as getPDFIcon, with html_icon as the fallback.
	 */
	public Drawable getHTMLIcon(){
		
		Drawable bDrawable;
		Bitmap bBitmap;	   
		try{
			if (!mHTMLIcon.equalsIgnoreCase("DEFAULT") && mHTMLIcon.trim() != ""){
				bBitmap = BitmapFactory.decodeFile(mHTMLIcon);
		  	   
				if (bBitmap != null){		   
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null){
						mBitmapMethod.invoke(bBitmap, new Object[] {mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT });
					}		   	   	   	   
					bDrawable = new BitmapDrawable(bBitmap);
					bDrawable.setFilterBitmap(true);
			      
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null){	
						mBitmapDrawableMethod.invoke(bDrawable,mAppContext.getResources().getDisplayMetrics());
					}
				}
				else{
					bDrawable = mAppContext.getResources().getDrawable(R.drawable.html_icon);
				}			
			}
			else{
				bDrawable = mAppContext.getResources().getDrawable(R.drawable.html_icon);
			}	
		}
		catch(Exception e){
			bDrawable = mAppContext.getResources().getDrawable(R.drawable.html_icon);
		}
		
		return bDrawable;
		
	}
	
	/**
	 * Follows the same pattern as getPDFIcon, with app_icon as the fallback.
	 */
	public Drawable getAppIcon(){
		
		Drawable bDrawable;
		Bitmap bBitmap;	   
		try{
			if (!mAppIcon.equalsIgnoreCase("DEFAULT") && mAppIcon.trim() != ""){
				bBitmap = BitmapFactory.decodeFile(mAppIcon);
        	   
				if (bBitmap != null){		   
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null){
						mBitmapMethod.invoke(bBitmap, new Object[] {mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT });
					}		   	   	   	   
					bDrawable = new BitmapDrawable(bBitmap);
					bDrawable.setFilterBitmap(true);
			      
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null){	
						mBitmapDrawableMethod.invoke(bDrawable,mAppContext.getResources().getDisplayMetrics());
					}
				}
				else{
					bDrawable = mAppContext.getResources().getDrawable(R.drawable.app_icon);
				}			
			}
			else{
				bDrawable = mAppContext.getResources().getDrawable(R.drawable.app_icon);
			}	
		}
		catch(Exception e){
			bDrawable = mAppContext.getResources().getDrawable(R.drawable.app_icon);
		}
		
		return bDrawable;
		
	}
	
	/**
	 * Follows the same pattern as getPDFIcon, with installer_icon as the fallback.
	 */
	public Drawable getInstallerIcon(){
		
	    Drawable bDrawable;
	    Bitmap bBitmap;	   
		try{
			if (!mInstallerIcon.equalsIgnoreCase("DEFAULT") && mInstallerIcon.trim() != ""){
				bBitmap = BitmapFactory.decodeFile(mInstallerIcon);
	     	   
				if (bBitmap != null){		   
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null){
						mBitmapMethod.invoke(bBitmap, new Object[] {mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT });
					}		   	   	   	   
					bDrawable = new BitmapDrawable(bBitmap);
					bDrawable.setFilterBitmap(true);
		      
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null){	
						mBitmapDrawableMethod.invoke(bDrawable,mAppContext.getResources().getDisplayMetrics());
					}
				}
				else{
					bDrawable = mAppContext.getResources().getDrawable(R.drawable.installer_icon);
				}			
			}
			else{
				bDrawable = mAppContext.getResources().getDrawable(R.drawable.installer_icon);
			}	
		}
		catch(Exception e){
			bDrawable = mAppContext.getResources().getDrawable(R.drawable.installer_icon);
		}
		
		return bDrawable;
		
	}
	
	public Drawable getFileBrowserBackground(){
		
		Drawable bDrawable;
	   	   	   
		try{
			// Only the background is gated by hasEnoughMemory, because it is loaded whole through
			// createFromPath rather than decoded like the icons.
			if (!mFileBrowserBackground.equalsIgnoreCase("DEFAULT") && mFileBrowserBackground.trim() != "" && hasEnoughMemory(mFileBrowserBackground)){	
		   		// The density adjustment used for the icons is not applied to this drawable.
		   		bDrawable = Drawable.createFromPath(mFileBrowserBackground);
		   		
		   		// createFromPath returns null for a missing or undecodable file. That case is
		   		// mapped to the bundled background.
		   		if(bDrawable == null){
		   		bDrawable = mAppContext.getResources().getDrawable(R.drawable.file_browser_background);
		   		}
			}
			else{
				bDrawable = mAppContext.getResources().getDrawable(R.drawable.file_browser_background);
			}	
		}
		catch(Exception e){
			bDrawable = mAppContext.getResources().getDrawable(R.drawable.file_browser_background);
		}
		
		return bDrawable;
		
	}
	
	/**
	 * Follows the same pattern as getPDFIcon, with file_browser_selector as the fallback.
	 */
	public Drawable getFileBrowserSelected(){
		
		Drawable bDrawable;
		Bitmap bBitmap;	   
		try{
			if (!mFileBrowserSelected.equalsIgnoreCase("DEFAULT") && mFileBrowserSelected.trim() != ""){
				bBitmap = BitmapFactory.decodeFile(mFileBrowserSelected);
        	   
				if (bBitmap != null){		   
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null){
						mBitmapMethod.invoke(bBitmap, new Object[] {mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT });
					}		   	   	   	   
					bDrawable = new BitmapDrawable(bBitmap);
					bDrawable.setFilterBitmap(true);
			      
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null){	
						mBitmapDrawableMethod.invoke(bDrawable,mAppContext.getResources().getDisplayMetrics());
					}
				}
				else{
					bDrawable = mAppContext.getResources().getDrawable(R.drawable.file_browser_selector);
				}			
			}
			else{
				bDrawable = mAppContext.getResources().getDrawable(R.drawable.file_browser_selector);
			}	
		}
		catch(Exception e){
			bDrawable = mAppContext.getResources().getDrawable(R.drawable.file_browser_selector);
		}
		
		return bDrawable;
		
	}
	
	/**
	 * Follows the same pattern as getPDFIcon, with controls_border as the fallback.
	 */
	public Drawable getFileBrowserButtonBorder(){
		
		Drawable bDrawable;
		Bitmap bBitmap;	   
		try{
			if (!mFileBrowserButtonBorder.equalsIgnoreCase("DEFAULT") && mFileBrowserButtonBorder.trim() != ""){
				bBitmap = BitmapFactory.decodeFile(mFileBrowserButtonBorder);
              	   
				if (bBitmap != null){		   
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null){
						mBitmapMethod.invoke(bBitmap, new Object[] {mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT });
					}		   	   	   	   
					bDrawable = new BitmapDrawable(bBitmap);
					bDrawable.setFilterBitmap(true);
			      
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null){	
						mBitmapDrawableMethod.invoke(bDrawable,mAppContext.getResources().getDisplayMetrics());
					}
				}
				else{
					bDrawable = mAppContext.getResources().getDrawable(R.drawable.controls_border);
				}			
			}
			else{
				bDrawable = mAppContext.getResources().getDrawable(R.drawable.controls_border);
			}	
		}
		catch(Exception e){
			bDrawable = mAppContext.getResources().getDrawable(R.drawable.controls_border);
		}
		
		return bDrawable;
		
	}
	
	/**
	 * Returns white unless the skin gives a colour string Color.parseColor accepts, for example
	 * "#FF0000" or "red". An unparseable value is swallowed and white is kept.
	 */
	public int getFileBrowserTextColor(){
		
		int TextColor = Color.WHITE;
		
		try{
			if (!mFileBrowserTextColor.equalsIgnoreCase("DEFAULT") && mFileBrowserTextColor.trim() != ""){         
			   // Color.parseColor throws IllegalArgumentException for an unknown colour. The empty
			   // catch below turns that into the white default.
			   TextColor = Color.parseColor(mFileBrowserTextColor);
			}
		}
		catch(Exception e){}
		
		return TextColor;
		
	}
	
	/* Widget */
	public String mWidgetBackground = "";
	public String mWidgetPlay = "";
	public String mWidgetPause = "";
	public String mWidgetNext = "";
	public String mWidgetPrevious = "";
	/**
	 * Every getter dereferences this context when it falls back to resources. It must be set
	 * before any getter is called, or the fallback inside the catch block throws as well.
	 */
	private Context mAppContext = null;
	/**
	 * These cached bitmaps are shared by every caller of the widget getters. Recycling one would
	 * break all later calls.
	 */
	private Bitmap mWidgetBackgroundBitmap = null;
	private Bitmap mWidgetPlayBitmap = null;
	private Bitmap mWidgetPauseBitmap = null;
	private Bitmap mWidgetPreviousBitmap = null;
	private Bitmap mWidgetNextBitmap = null;
	
	public Bitmap getWidgetBackground()
	{
	   try{
		   if (!mWidgetBackground.equalsIgnoreCase("DEFAULT") && mWidgetBackground.trim() != "" && hasEnoughMemory(mWidgetBackground)){	   
			   // The decoded bitmap is cached on first use and returned on every later call, so
			   // changing mWidgetBackground afterwards has no effect until this Skin is rebuilt.
			   // The bundled widget_background is cached in the same field when the file cannot be
			   // decoded.
			   if(mWidgetBackgroundBitmap == null){
				   mWidgetBackgroundBitmap = BitmapFactory.decodeFile(mWidgetBackground);	          
				   if(mWidgetBackgroundBitmap == null){
					   mWidgetBackgroundBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.widget_background);
				   }	   
			   }
			   
			   return mWidgetBackgroundBitmap;
		   }
		   else{
			   // Takes this branch when the path is "DEFAULT" (in any case) or hasEnoughMemory
			   // refuses it. A bitmap cached by an earlier call is still reused here, whichever
			   // source it came from.
			   if(mWidgetBackgroundBitmap == null){
				   mWidgetBackgroundBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.widget_background);
			   }
			   
			   return mWidgetBackgroundBitmap;
		   }		
	   }
	   catch(Exception e){
		   // Any exception, including one thrown from hasEnoughMemory or the decode, falls back to
		   // the bundled image. An already cached bitmap is kept rather than replaced.
		   if(mWidgetBackgroundBitmap == null){
			   mWidgetBackgroundBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.widget_background);
		   }
		   
		   return mWidgetBackgroundBitmap;
	   }	
	}
	
	public Bitmap getWidgetPlay()
	{
	   try{
		   if (!mWidgetPlay.equalsIgnoreCase("DEFAULT") && mWidgetPlay.trim() != "" && hasEnoughMemory(mWidgetPlay)){	   
			   // Only the first call decodes. Later calls return the cached bitmap even if
			   // mWidgetPlay now points to another file, or if the memory check would now fail.
			   if(mWidgetPlayBitmap == null){
				   mWidgetPlayBitmap = BitmapFactory.decodeFile(mWidgetPlay);	          
				   if(mWidgetPlayBitmap == null){
					   mWidgetPlayBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.media_controls_play);
				   }	   
			   }
			   
			   return mWidgetPlayBitmap;
		   }
		   else{
			   if(mWidgetPlayBitmap == null){
				   mWidgetPlayBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.media_controls_play);
			   }
			   
			   return mWidgetPlayBitmap;
		   }		
	   }
	   catch(Exception e){
		   if(mWidgetPlayBitmap == null){
			   mWidgetPlayBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.media_controls_play);
		   }
		   
		   return mWidgetPlayBitmap;
	   }
	}
	   
	/**
	 * Follows the same caching pattern as getWidgetBackground, with media_controls_pause as the
	 * fallback.
	 */
	public Bitmap getWidgetPause()
	{
	   try{
		   if (!mWidgetPause.equalsIgnoreCase("DEFAULT") && mWidgetPause.trim() != "" && hasEnoughMemory(mWidgetPause)){	   
			   if(mWidgetPauseBitmap == null){
				   mWidgetPauseBitmap = BitmapFactory.decodeFile(mWidgetPause);	          
				   if(mWidgetPauseBitmap == null){
					   mWidgetPauseBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.media_controls_pause);
				   }	   
			   }
			   
			   return mWidgetPauseBitmap;
		   }
		   else{
			   if(mWidgetPauseBitmap == null){
				   mWidgetPauseBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.media_controls_pause);
			   }
			   
			   return mWidgetPauseBitmap;
		   }		
	   }
	   catch(Exception e){
		   if(mWidgetPauseBitmap == null){
			   mWidgetPauseBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.media_controls_pause);
		   }
		   
		   return mWidgetPauseBitmap;
	   }
	}
	   
	/**
	 * Follows the same caching pattern as getWidgetBackground, with media_controls_next as the
	 * fallback.
	 */
	public Bitmap getWidgetNext()
	{
	   try{
		   if (!mWidgetNext.equalsIgnoreCase("DEFAULT") && mWidgetNext.trim() != "" && hasEnoughMemory(mWidgetNext)){	   
			   if(mWidgetNextBitmap == null){
				   mWidgetNextBitmap = BitmapFactory.decodeFile(mWidgetNext);	          
				   if(mWidgetNextBitmap == null){
					   mWidgetNextBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.media_controls_next);
				   }	   
			   }
			   
			   return mWidgetNextBitmap;
		   }
		   else{
			   if(mWidgetNextBitmap == null){
				   mWidgetNextBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.media_controls_next);
			   }
			   
			   return mWidgetNextBitmap;
		   }		
	   }
	   catch(Exception e){
		   if(mWidgetNextBitmap == null){
			   mWidgetNextBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.media_controls_next);
		   }
		   
		   return mWidgetNextBitmap;
	   }
	}
	   
	/**
	 * Follows the same caching pattern as getWidgetBackground, with media_controls_previous as the
	 * fallback.
	 */
	public Bitmap getWidgetPrevious()
	{
	   try{
		   if (!mWidgetPrevious.equalsIgnoreCase("DEFAULT") && mWidgetPrevious.trim() != "" && hasEnoughMemory(mWidgetPrevious)){	   
			   if(mWidgetPreviousBitmap == null){
				   mWidgetPreviousBitmap = BitmapFactory.decodeFile(mWidgetPrevious);	          
				   if(mWidgetPreviousBitmap == null){
					   mWidgetPreviousBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.media_controls_previous);
				   }	   
			   }
			   
			   return mWidgetPreviousBitmap;
		   }
		   else{
			   if(mWidgetPreviousBitmap == null){
				   mWidgetPreviousBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.media_controls_previous);
			   }
			   
			   return mWidgetPreviousBitmap;
		   }		
	   }
	   catch(Exception e){
		   if(mWidgetPreviousBitmap == null){
			   mWidgetPreviousBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.media_controls_previous);
		   }
		   
		   return mWidgetPreviousBitmap;
	   }
	}
}
