/*
 * Builds the RemoteViews for the app's two home-screen widget layouts: a small one, and a large
 * one that also shows album art. Each build method creates a fresh view tree and then runs the
 * shared helpers for the background, the button images and the button click actions. After that it
 * fills in the song text. A stored skin number for each widget size sets the look: 0 takes bitmaps
 * and text colour from SkinManager, 2 and 3 use the bundled charcoal and dirty-white drawables,
 * and 1 uses the bundled default set. The large build loads album art through a bitmap cache keyed
 * by path and falls back to default artwork on any failure.
 */
package com.zenvavex.nap;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import java.io.InputStream;

public class Widget 
{
	/**
	 * Edge length in pixels of the album art target. The content-URI path scales the longer side
	 * to exactly this, and the tag path asks for a sample size aimed at a square of this size.
	 */
	public static final int WIDGET_ALBUM_ART_SIZE = 128;

	/**
	 * Returns a new small-widget view tree for the caller to push to the widget host. When there
	 * is no current song, the file name, artist and title arguments are not read.
	 */
	public static RemoteViews setInterface(Context pContext, boolean pHasCurrentSong, boolean pHasNoOtherSongs, String pFileName, String pArtist, String pTitle, boolean pPlaying)
	{
		RemoteViews views = new RemoteViews(pContext.getPackageName(), R.layout.nap_widget);
		
		setWidgetBackground(pContext, views);
		setButtons(false, views, pContext, pHasCurrentSong, pHasNoOtherSongs, pPlaying);	
		setButtonActions(views, pContext);

		// Text colour follows the small-widget skin number: 3 gives black text, 1 and 2 give
		// white, and every other value, including 0, takes the colour from SkinManager.
		if (NAPPreferences.getWidgetUseSkin(pContext) == 3)
		{
			views.setTextColor(R.id.txtSongFileNameWidget, Color.BLACK);
			views.setTextColor(R.id.txtSongTitleWidget, Color.BLACK);
		}
		else if (NAPPreferences.getWidgetUseSkin(pContext) == 1 || NAPPreferences.getWidgetUseSkin(pContext) == 2)
		{
			views.setTextColor(R.id.txtSongFileNameWidget, Color.WHITE);
			views.setTextColor(R.id.txtSongTitleWidget, Color.WHITE);			
		}
		else
		{
			views.setTextColor(R.id.txtSongFileNameWidget, SkinManager.getWidgetTextColor());
			views.setTextColor(R.id.txtSongTitleWidget, SkinManager.getWidgetTextColor());
		}
		if (pHasCurrentSong)
		{	
			views.setTextViewText(R.id.txtSongFileNameWidget, pFileName);
			// Artist and title share one line here, so artist "A" and title "B" show as "A - B". A
			// null artist or title prints as "null".
			views.setTextViewText(R.id.txtSongTitleWidget, pArtist + " - " + pTitle);
			views.setViewVisibility(R.id.txtSongTitleWidget, View.VISIBLE);	
		}
		else
		{
			// The placeholder goes in the file-name line, and the second line is both emptied and
			// hidden so it takes no space.
			views.setTextViewText(R.id.txtSongFileNameWidget, "Select a Song.");
			views.setTextViewText(R.id.txtSongTitleWidget, "");	
			views.setViewVisibility(R.id.txtSongTitleWidget, View.GONE);	
		}	
		return views;
	}
	/**
	 * Works like setInterface but for the large layout, which shows title and artist on separate
	 * lines. It also adds album art from pAlbumPath and a tap target that opens the artwork
	 * screen.
	 */
	public static RemoteViews setLargeInterface(Context pContext, boolean pHasCurrentSong, boolean pHasNoOtherSongs, String pFileName, String pArtist, String pTitle, boolean pPlaying, String pAlbumPath)
	{
		RemoteViews views = new RemoteViews(pContext.getPackageName(), R.layout.nap_widget_large);

		setWidgetLargeBackground(pContext, views);
		setButtons(true, views, pContext, pHasCurrentSong, pHasNoOtherSongs, pPlaying);
		setButtonActions(views, pContext);

		if (NAPPreferences.getWidgetLargeUseSkin(pContext) == 3)
		{
			views.setTextColor(R.id.txtSongFileNameWidget, Color.BLACK);
			views.setTextColor(R.id.txtSongTitleWidget, Color.BLACK);
			views.setTextColor(R.id.txtSongArtistWidget, Color.BLACK);
		}
		else if (NAPPreferences.getWidgetLargeUseSkin(pContext) == 1 || NAPPreferences.getWidgetLargeUseSkin(pContext) == 2)
		{
			views.setTextColor(R.id.txtSongFileNameWidget, Color.WHITE);
			views.setTextColor(R.id.txtSongTitleWidget, Color.WHITE);	
			views.setTextColor(R.id.txtSongArtistWidget, Color.WHITE);
		}
		else
		{
			views.setTextColor(R.id.txtSongFileNameWidget, SkinManager.getWidgetTextColor());
			views.setTextColor(R.id.txtSongTitleWidget, SkinManager.getWidgetTextColor());
			views.setTextColor(R.id.txtSongArtistWidget, SkinManager.getWidgetTextColor());
		}
		if (pHasCurrentSong)
		{	
			views.setTextViewText(R.id.txtSongFileNameWidget, pFileName);
			views.setTextViewText(R.id.txtSongTitleWidget, pTitle);
			views.setTextViewText(R.id.txtSongArtistWidget, pArtist);
			views.setViewVisibility(R.id.txtSongTitleWidget, View.VISIBLE);	
			views.setViewVisibility(R.id.txtSongArtistWidget, View.VISIBLE);	
		}
		else
		{
			views.setTextViewText(R.id.txtSongFileNameWidget, "Select a Song.");
			views.setTextViewText(R.id.txtSongTitleWidget, "");
			views.setViewVisibility(R.id.txtSongTitleWidget, View.GONE);	
			// The artist line's text is not cleared here, only hidden.
			views.setViewVisibility(R.id.txtSongArtistWidget, View.GONE);
		}
		// All album art work runs inside this try. Any failure, including a null pAlbumPath or an
		// unreadable image, therefore ends in the default artwork from the catch block rather than
		// an exception from the build.
		try
		{
			if (pHasCurrentSong && !pAlbumPath.equalsIgnoreCase("") && !pAlbumPath.equalsIgnoreCase(""))
			{
				// Scaled bitmaps are cached by path, so repeated widget updates for the same song
				// reuse the image instead of reading and decoding it again.
				Bitmap tempCache = CachedWidgetBitmap.getBitmap(pAlbumPath);
				
				if (tempCache != null)
					views.setImageViewBitmap(R.id.imAlbumArtWidget, tempCache);
				else
				{
					if (pAlbumPath.toLowerCase(NAPPreferences.LOCALE).startsWith("content://"))
					{
						InputStream stmBitmapFile = pContext.getContentResolver().openInputStream(Uri.parse(pAlbumPath));
		                if (stmBitmapFile != null)
		                {
		                	// Decoded at full size and scaled below. If decoding returns null, the
		                	// getWidth call throws and the catch block shows default artwork.
		                	Bitmap newBitmap = BitmapFactory.decodeStream(stmBitmapFile);

		                	// Scale the longer side down to the art size, keeping the aspect ratio
		                	int width = WIDGET_ALBUM_ART_SIZE;
		                	int height = WIDGET_ALBUM_ART_SIZE;
		                	// Worked example: a 500x250 image gives maxSize 500 and isWidth true,
		                	// so temp is 0.256, width stays 128 and height becomes 64. A 300x600
		                	// image gives maxSize 600, width 64 and height 128.
		                	int maxSize = newBitmap.getWidth();
		                	boolean isWidth = true;

		                	if (maxSize < newBitmap.getHeight())
		                	{
		                		maxSize = newBitmap.getHeight();
		                		isWidth = false;
		                	}
		                	// Keeps the division below from using a zero size.
		                	if (maxSize <= 0)
		                		maxSize = WIDGET_ALBUM_ART_SIZE;

		                	double temp = ((double)WIDGET_ALBUM_ART_SIZE / (double)maxSize);

		                	if (isWidth)
		                		height = (int)(newBitmap.getHeight() * temp);
		                	else
		                		width = (int)(newBitmap.getWidth() * temp);

		                	newBitmap = Bitmap.createScaledBitmap(newBitmap, 
									   	 				   	      width, 
									   	 				   	      height, 
									   	 				   	      true);
        
		                	if (newBitmap != null)
		                	{
		                		views.setImageViewBitmap(R.id.imAlbumArtWidget, newBitmap);
		                		// Only bitmaps that scaled successfully are cached, so a failed
		                		// load is tried again on the next update.
		                		CachedWidgetBitmap.addBitmap(pAlbumPath, newBitmap);
		                	}		                	
		                	stmBitmapFile.close();
		                }
		                else
		                {
		                	// Skin numbers 1, 2 and 3 use the bundled default artwork drawable,
		                	// and any other value takes the skin's own artwork bitmap. The same
		                	// choice repeats in every fallback below.
		                	if (NAPPreferences.getWidgetLargeUseSkin(pContext) == 3 || NAPPreferences.getWidgetLargeUseSkin(pContext) == 1 || NAPPreferences.getWidgetLargeUseSkin(pContext) == 2)
		                		views.setImageViewResource(R.id.imAlbumArtWidget, R.drawable.widget_default_artwork);
		                	else
		                		views.setImageViewBitmap(R.id.imAlbumArtWidget, SkinManager.getWidgetDefaultArtwork());
		                }
					}
					else
					{					
						// Raw bytes of the embedded art. When this is null, no image is set in
						// this branch and the art view keeps what the layout defines.
						byte[] arrAlbumArt = SongTags.GetRawAlbumArt(pAlbumPath);
							
						if (arrAlbumArt != null)
				       	{
	                    	BitmapFactory.Options bitmapOptions = new BitmapFactory.Options ();
	                    	bitmapOptions.inPurgeable = true;
	                        	
	                    	// The first pass decodes only the bounds into outWidth and outHeight
	                    	// without allocating pixels, so the sample size can be chosen before
	                    	// the real decode.
	                    	bitmapOptions.inJustDecodeBounds = true;
	            	        BitmapFactory.decodeByteArray(arrAlbumArt, 0, arrAlbumArt.length, bitmapOptions);
	            	        
	            	        Bitmap newBitmap = null;
	            	        	
	            	        // The bounds pass leaves -1 in a size when the bytes are not a
	            	        // decodable image. In that case no full decode is tried and the
	            	        // default artwork is shown.
	            	        if (!(bitmapOptions.outHeight == -1 || bitmapOptions.outWidth == -1))
	            	        { 	        
		            	        bitmapOptions.inSampleSize = FileUtils.calculateInSampleSize(bitmapOptions, WIDGET_ALBUM_ART_SIZE, WIDGET_ALBUM_ART_SIZE);
		            	        // The bounds-only flag must be cleared before the second decode,
		            	        // or that decode would again return no bitmap.
		            	        bitmapOptions.inJustDecodeBounds = false;
		            	        newBitmap = BitmapFactory.decodeByteArray(arrAlbumArt, 0, arrAlbumArt.length, bitmapOptions);
	            	        }      
	            	            
	            	        if (newBitmap != null)
	            	        {
	            	        	views.setImageViewBitmap(R.id.imAlbumArtWidget, newBitmap);
	            	        	CachedWidgetBitmap.addBitmap(pAlbumPath, newBitmap);
	            	        }
	            	        else
	            	        {
	            	        	if (NAPPreferences.getWidgetLargeUseSkin(pContext) == 3 || NAPPreferences.getWidgetLargeUseSkin(pContext) == 1 || NAPPreferences.getWidgetLargeUseSkin(pContext) == 2)
	            	        		views.setImageViewResource(R.id.imAlbumArtWidget, R.drawable.widget_default_artwork);
	            	        	else
	            	        		views.setImageViewBitmap(R.id.imAlbumArtWidget, SkinManager.getWidgetDefaultArtwork());
	            	        }
				       	}
					}	
				}
			}
			else
			{
				// Reached when there is no current song or the path is empty.
				if (NAPPreferences.getWidgetLargeUseSkin(pContext) == 3 || NAPPreferences.getWidgetLargeUseSkin(pContext) == 1 || NAPPreferences.getWidgetLargeUseSkin(pContext) == 2)
					views.setImageViewResource(R.id.imAlbumArtWidget, R.drawable.widget_default_artwork);
				else
					views.setImageViewBitmap(R.id.imAlbumArtWidget, SkinManager.getWidgetDefaultArtwork());
			}
		}	
		catch (Exception pException)
		{
			if (NAPPreferences.getWidgetLargeUseSkin(pContext) == 3 || NAPPreferences.getWidgetLargeUseSkin(pContext) == 1 || NAPPreferences.getWidgetLargeUseSkin(pContext) == 2)
				views.setImageViewResource(R.id.imAlbumArtWidget, R.drawable.widget_default_artwork);
			else
				views.setImageViewBitmap(R.id.imAlbumArtWidget, SkinManager.getWidgetDefaultArtwork());
		}
		// Tapping the album area opens the main activity with its own action. Because that action
		// differs from the plain song-info intent, the two PendingIntents stay separate even
		// though both use request code 0.
		Intent pIntent = new Intent(pContext, NAPActivity.class);
		pIntent.setAction("INTENT_SHOW_ALBUM_ARTWORK");
		PendingIntent pendingIntent = PendingIntent.getActivity(
			pContext, 0, pIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    
		views.setOnClickPendingIntent(R.id.llSongAlbumWidget, pendingIntent);
		return views;
	}
	/**
	 * Sets the play/pause, previous and next images and their separators for the skin of the
	 * chosen widget size. pLarge selects which stored skin number is read and whether the large
	 * song-info border is set. The pause image appears only while a song exists and is playing.
	 */
	public static void setButtons(boolean pLarge, RemoteViews pViews, Context pContext, boolean pHasCurrentSong, boolean pHasNoOtherSongs, boolean pPlaying)
	{
		if ((!pLarge && NAPPreferences.getWidgetUseSkin(pContext) == 3) || (pLarge && NAPPreferences.getWidgetLargeUseSkin(pContext) == 3))
		{
			if (pHasCurrentSong && pPlaying)
				pViews.setImageViewResource(R.id.btnPlayPauseWidget, R.drawable.media_controls_pause_black);
			else
				pViews.setImageViewResource(R.id.btnPlayPauseWidget, R.drawable.media_controls_play_black);
			
			pViews.setImageViewResource(R.id.btnPreviousWidget, R.drawable.media_controls_previous_black); 	
			pViews.setImageViewResource(R.id.btnNextWidget, R.drawable.media_controls_next_black);	
			pViews.setImageViewResource(R.id.imPlayPauseWidget, R.drawable.widget_button_separator_both_black);	
			pViews.setImageViewResource(R.id.imPreviousWidget, R.drawable.widget_button_separator_black);	
			pViews.setImageViewResource(R.id.imNextWidget, R.drawable.widget_separator_transparent);
			
			if (pLarge)
				pViews.setImageViewResource(R.id.imSongInfoWidget, R.drawable.widget_large_border_black);
		}
		else if ((!pLarge && (NAPPreferences.getWidgetUseSkin(pContext) == 1 || NAPPreferences.getWidgetUseSkin(pContext) == 2)) || 
				 (pLarge && (NAPPreferences.getWidgetLargeUseSkin(pContext) == 1 || NAPPreferences.getWidgetLargeUseSkin(pContext) == 2)))
		{
			if (pHasCurrentSong && pPlaying)
				pViews.setImageViewResource(R.id.btnPlayPauseWidget, R.drawable.media_controls_pause);
			else
				pViews.setImageViewResource(R.id.btnPlayPauseWidget, R.drawable.media_controls_play);
			
			pViews.setImageViewResource(R.id.btnPreviousWidget, R.drawable.media_controls_previous);  	
			pViews.setImageViewResource(R.id.btnNextWidget, R.drawable.media_controls_next);	
			pViews.setImageViewResource(R.id.imPlayPauseWidget, R.drawable.widget_button_separator_both);	
			pViews.setImageViewResource(R.id.imPreviousWidget, R.drawable.widget_button_separator);	
			pViews.setImageViewResource(R.id.imNextWidget, R.drawable.widget_separator_transparent);
			
			if (pLarge)
				pViews.setImageViewResource(R.id.imSongInfoWidget, R.drawable.widget_large_border);
		}
		else
		{
			if (pHasCurrentSong && pPlaying)
				pViews.setImageViewBitmap(R.id.btnPlayPauseWidget, SkinManager.getWidgetPause());
			else
				pViews.setImageViewBitmap(R.id.btnPlayPauseWidget, SkinManager.getWidgetPlay());
			
			pViews.setImageViewBitmap(R.id.btnPreviousWidget, SkinManager.getWidgetPrevious());  	
			pViews.setImageViewBitmap(R.id.btnNextWidget, SkinManager.getWidgetNext());	
			pViews.setImageViewBitmap(R.id.imPlayPauseWidget, SkinManager.getWidgetPlaySeparator());	
			pViews.setImageViewBitmap(R.id.imPreviousWidget, SkinManager.getWidgetPreviousSeparator());	
			pViews.setImageViewBitmap(R.id.imNextWidget, SkinManager.getWidgetNextSeparator());
					
			if (pLarge)
				pViews.setImageViewBitmap(R.id.imSongInfoWidget, SkinManager.getWidgetLargeSongInfoBorder());
		}
		// The three buttons are enabled or disabled through the reflected setEnabled call only
		// when AndroidVersions.isCompatible() passes; otherwise they keep their layout state. When
		// there are no other songs, all three, play/pause included, are disabled.
		if (AndroidVersions.isCompatible())
		{
			if (pHasNoOtherSongs)
			{
				pViews.setBoolean(R.id.btnPlayPauseWidget, "setEnabled", false);
				pViews.setBoolean(R.id.btnPreviousWidget, "setEnabled", false);
				pViews.setBoolean(R.id.btnNextWidget, "setEnabled", false);
			}
			else
			{
				pViews.setBoolean(R.id.btnPlayPauseWidget, "setEnabled", true);
				pViews.setBoolean(R.id.btnPreviousWidget, "setEnabled", true);
				pViews.setBoolean(R.id.btnNextWidget, "setEnabled", true);
			}
		}			
	}
	/**
	 * Wires the buttons to the PlayerManager service and the song-info area to the main activity.
	 * Every PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, so they stay distinct only
	 * because their actions or target components differ. Two intents with the same action and
	 * target would resolve to one PendingIntent.
	 */
	public static void setButtonActions(RemoteViews pViews, Context pContext)
	{
		Intent pIntent = new Intent(pContext, PlayerManager.class);
		pIntent.setAction("SWITCH_SONG_PLAYING_STATE");
	    PendingIntent pendingIntent = PendingIntent.getService(pContext, 0, pIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    pViews.setOnClickPendingIntent(R.id.btnPlayPauseWidget, pendingIntent);
		
	    pIntent = new Intent(pContext, PlayerManager.class);
		pIntent.setAction("NEXT");
		pendingIntent = PendingIntent.getService(pContext, 0, pIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		pViews.setOnClickPendingIntent(R.id.btnNextWidget, pendingIntent);
			
		pIntent = new Intent(pContext, PlayerManager.class);
		pIntent.setAction("PREVIOUS");
		pendingIntent = PendingIntent.getService(pContext, 0, pIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		pViews.setOnClickPendingIntent(R.id.btnPreviousWidget, pendingIntent);
			
	    pIntent = new Intent(pContext, NAPActivity.class);    
	    pendingIntent = PendingIntent.getActivity(
	        pContext, 0, pIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    pViews.setOnClickPendingIntent(R.id.llSongInfoWidget, pendingIntent);
	}
	/**
	 * Chooses the small widget background by skin number, with 1 and any unlisted value falling to
	 * the default image. These images are decoded here and sent as bitmap data, while the large
	 * widget passes resource ids.
	 */
	public static void setWidgetBackground(Context pContext, RemoteViews pView)
	{
		if (NAPPreferences.getWidgetUseSkin(pContext) == 0) // Skin 
			pView.setImageViewBitmap(R.id.imWidgetBackground, SkinManager.getWidgetBackground());
		else if (NAPPreferences.getWidgetUseSkin(pContext) == 2) // Charcoal Skin
			pView.setImageViewBitmap(R.id.imWidgetBackground, BitmapFactory.decodeResource(pContext.getResources(), R.drawable.widget_charcoal_background));
		else if (NAPPreferences.getWidgetUseSkin(pContext) == 3) // Dirty White Skin
			pView.setImageViewBitmap(R.id.imWidgetBackground, BitmapFactory.decodeResource(pContext.getResources(), R.drawable.widget_dirty_white_background));
	    else // Default 
	    	pView.setImageViewBitmap(R.id.imWidgetBackground, BitmapFactory.decodeResource(pContext.getResources(), R.drawable.widget_background)); 
	}
	/**
	 * Makes the same choice for the large widget, but passes drawable ids so the host loads the
	 * image itself.
	 */
	public static void setWidgetLargeBackground(Context pContext, RemoteViews pView)
	{
		if (NAPPreferences.getWidgetLargeUseSkin(pContext) == 0) // Skin 
			pView.setImageViewBitmap(R.id.imWidgetBackground, SkinManager.getWidgetLargeBackground());
		else if (NAPPreferences.getWidgetLargeUseSkin(pContext) == 2) // Charcoal Skin
			pView.setImageViewResource(R.id.imWidgetBackground, R.drawable.widget_charcoal_background_large);
		else if (NAPPreferences.getWidgetLargeUseSkin(pContext) == 3) // Dirty White Skin
			pView.setImageViewResource(R.id.imWidgetBackground, R.drawable.widget_dirty_white_background_large);
	    else // Default 
	    	pView.setImageViewResource(R.id.imWidgetBackground, R.drawable.widget_background_large); 
	}
	
}
