package com.zenvavex.nap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import java.lang.reflect.Method;

// Skin image fields and the getters that load each skin image as a drawable, falling
// back to a built-in resource, and the getter that parses the network text colour.
public class Skin
{
	public String	mPreviewImage        = "",
				mNetworkSelected    = "",
				mNetworkTab          = "",
				mNetworkTextColor	 = "",
				mFTPMode			 = "",
				mLANMode			 = "",
				mFolderIcon          = "",
				mSongIcon            = "",
				mZipIcon				 = "",
				mSkinIcon			 = "",
				mFileIcon            = "",
				mImageIcon           = "",
				mServerIcon			 = "",
				mUpDirectoryIcon     = "",
				mPlaylistIcon        = "";
				
	// Reflected methods applied to loaded skin bitmaps and drawables when they are set
	private static  Method  mBitmapMethod, mBitmapDrawableMethod;
	
	private Context		mAppContext = null;

	/**
	 * Returns the skin's selected-network image, or R.drawable.network_selector if the skin gives
	 * none or it fails to load.
	 */
	public Drawable getNetworkSelected()
	{
		try
		{
			// "DEFAULT" is matched ignoring case, so "default" or "Default" also selects the
			// built-in drawable.
			if ( !mNetworkSelected.equalsIgnoreCase( "DEFAULT" ) && mNetworkSelected.trim() != "" )
			{
				// decodeFile returns null rather than throwing when the file is missing or not a
				// decodable image. That null is handled by the else branch below.
				Bitmap bm = BitmapFactory.decodeFile( mNetworkSelected );
				if ( bm != null )
				{
				    // The density is set on the bitmap before it is wrapped, so the drawable is
				    // built from the bitmap with its density already set. Reordering these steps
				    // would change how the image is sized.
				    if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null )
				    	mBitmapMethod.invoke( bm, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT );
					
					BitmapDrawable dr = new BitmapDrawable( bm );
					// Smooths the image when it is scaled to fit its view.
					dr.setFilterBitmap( true );
					// This second reflective step passes the display metrics to the drawable
					// itself, apart from the bitmap's density set above.
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null )
						mBitmapDrawableMethod.invoke( dr, mAppContext.getResources().getDisplayMetrics() );
					return( dr );
				}
				else
					return( mAppContext.getResources().getDrawable( R.drawable.network_selector ) );
			}
			else
				return( mAppContext.getResources().getDrawable( R.drawable.network_selector ) );
		}
		catch ( Exception err )
		{
		}
		// Reached only when an exception was swallowed, for example from the reflective invoke or
		// the resource lookup. The same fallback is then used as for a missing file.
		return( mAppContext.getResources().getDrawable( R.drawable.network_selector ) );
	}
	
	/**
	 * Same load-and-fallback steps as getNetworkSelected, with R.drawable.network as the fallback.
	 */
	public Drawable getNetworkTab()
	{
		try
		{
			if ( !mNetworkTab.equalsIgnoreCase( "DEFAULT" ) && mNetworkTab.trim() != "" )
			{
				Bitmap bm = BitmapFactory.decodeFile( mNetworkTab );
				if ( bm != null )
				{
				    if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null )
				    	mBitmapMethod.invoke( bm, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT );
					
					BitmapDrawable dr = new BitmapDrawable( bm );
					dr.setFilterBitmap( true );
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null )
						mBitmapDrawableMethod.invoke( dr, mAppContext.getResources().getDisplayMetrics() );
					return( dr );
				}
				else
					return( mAppContext.getResources().getDrawable( R.drawable.network ) );
			}
			else
				return( mAppContext.getResources().getDrawable( R.drawable.network ) );
		}
		catch ( Exception err )
		{
		}
		return( mAppContext.getResources().getDrawable( R.drawable.network ) );
	}		
	
	/**
	 * Same load-and-fallback steps as getNetworkSelected, with R.drawable.ftp as the fallback.
	 */
	public Drawable getFTPMode()
	{
		try
		{
			if ( !mFTPMode.equalsIgnoreCase( "DEFAULT" ) && mFTPMode.trim() != "" )
			{
				Bitmap bm = BitmapFactory.decodeFile( mFTPMode );
				if ( bm != null )
				{
				    if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null )
				    	mBitmapMethod.invoke( bm, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT );
					
					BitmapDrawable dr = new BitmapDrawable( bm );
					dr.setFilterBitmap( true );
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null )
						mBitmapDrawableMethod.invoke( dr, mAppContext.getResources().getDisplayMetrics() );
					return( dr );
				}
				else
					return( mAppContext.getResources().getDrawable( R.drawable.ftp ) );
			}
			else
				return( mAppContext.getResources().getDrawable( R.drawable.ftp ) );
		}
		catch ( Exception err )
		{
		}
		return( mAppContext.getResources().getDrawable( R.drawable.ftp ) );
	}		
	
	/**
	 * Same load-and-fallback steps as getNetworkSelected, with R.drawable.lan as the fallback.
	 */
	public Drawable getLANMode()
	{
		try
		{
			if ( !mLANMode.equalsIgnoreCase( "DEFAULT" ) && mLANMode.trim() != "" )
			{
				Bitmap bm = BitmapFactory.decodeFile( mLANMode );
				if ( bm != null )
				{
				    if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null )
				    	mBitmapMethod.invoke( bm, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT );
					
					BitmapDrawable dr = new BitmapDrawable( bm );
					dr.setFilterBitmap( true );
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null )
						mBitmapDrawableMethod.invoke( dr, mAppContext.getResources().getDisplayMetrics() );
					return( dr );
				}
				else
					return( mAppContext.getResources().getDrawable( R.drawable.lan ) );
			}
			else
				return( mAppContext.getResources().getDrawable( R.drawable.lan ) );
		}
		catch ( Exception err )
		{
		}
		return( mAppContext.getResources().getDrawable( R.drawable.lan ) );
	}			
	
	/**
	 * Parses the skin's network text colour, using white when it is "DEFAULT" or cannot be parsed.
	 */
	public int getNetworkTextColor()
	{
		try
		{
			if ( !mNetworkTextColor.equalsIgnoreCase( "DEFAULT" ) && mNetworkTextColor.trim() != "" )
			{
				// Color.parseColor accepts forms like "#RRGGBB", "#AARRGGBB" or a colour name. For
				// example, "#FF0000" gives 0xFFFF0000. Anything else throws
				// IllegalArgumentException, which the catch turns into white.
				return( Color.parseColor( mNetworkTextColor ) );
			}
			else
				return( Color.WHITE );
		}
		catch ( Exception err )
		{
		}
		return( Color.WHITE );
	}			
	
	/**
	 * Unlike the other image getters, this one does not check for "DEFAULT". A value of "DEFAULT"
	 * is passed to decodeFile as a path, and it falls back to R.drawable.no_skin_preview when
	 * decoding yields null.
	 */
	public Drawable getPreviewImage()
	{
		try
		{
			if ( !mPreviewImage.equalsIgnoreCase( "" ) && mPreviewImage.trim() != "" )
			{
				Bitmap bm = BitmapFactory.decodeFile( mPreviewImage );
				if ( bm != null )
				{
				    if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null )
				    	mBitmapMethod.invoke( bm, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT );
					
					BitmapDrawable dr = new BitmapDrawable( bm );
					dr.setFilterBitmap( true );
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null )
						mBitmapDrawableMethod.invoke( dr, mAppContext.getResources().getDisplayMetrics() );
					return( dr );
				}
				else
					return( mAppContext.getResources().getDrawable( R.drawable.no_skin_preview ) );
			}
			else
				return( mAppContext.getResources().getDrawable( R.drawable.no_skin_preview ) );
		}
		catch ( Exception err )
		{
		}
		return( mAppContext.getResources().getDrawable( R.drawable.no_skin_preview ) );
	}
	
	/**
	 * Same load-and-fallback steps as getNetworkSelected, with R.drawable.folder_icon as the
	 * fallback.
	 */
	public Drawable getFolderIcon()
	{
		try
		{
			if ( !mFolderIcon.equalsIgnoreCase( "DEFAULT" ) && mFolderIcon.trim() != "" )
			{
				Bitmap bm = BitmapFactory.decodeFile( mFolderIcon );
				if ( bm != null )
				{
				    if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null )
				    	mBitmapMethod.invoke( bm, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT );
					
					BitmapDrawable dr = new BitmapDrawable( bm );
					dr.setFilterBitmap( true );
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null )
						mBitmapDrawableMethod.invoke( dr, mAppContext.getResources().getDisplayMetrics() );
					return( dr );
				}
				else
					return( mAppContext.getResources().getDrawable( R.drawable.folder_icon ) );
			}
			else
				return( mAppContext.getResources().getDrawable( R.drawable.folder_icon ) );
		}
		catch ( Exception err )
		{
		}
		return( mAppContext.getResources().getDrawable( R.drawable.folder_icon ) );
	}
	
	/**
	 * Same load-and-fallback steps as getNetworkSelected, with R.drawable.song_icon as the
	 * fallback.
	 */
	public Drawable getSongIcon()
	{
		try
		{
			if ( !mSongIcon.equalsIgnoreCase( "DEFAULT" ) && mSongIcon.trim() != "" )
			{
				Bitmap bm = BitmapFactory.decodeFile( mSongIcon );
				if ( bm != null )
				{
				    if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null )
				    	mBitmapMethod.invoke( bm, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT );
					
					BitmapDrawable dr = new BitmapDrawable( bm );
					dr.setFilterBitmap( true );
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null )
						mBitmapDrawableMethod.invoke( dr, mAppContext.getResources().getDisplayMetrics() );
					return( dr );
				}
				else
					return( mAppContext.getResources().getDrawable( R.drawable.song_icon ) );
			}
			else
				return( mAppContext.getResources().getDrawable( R.drawable.song_icon ) );
		}
		catch ( Exception err )
		{
		}
		return( mAppContext.getResources().getDrawable( R.drawable.song_icon ) );
	}
	
	/**
	 * Same load-and-fallback steps as getNetworkSelected, with R.drawable.zip_icon as the
	 * fallback.
	 */
	public Drawable getZipIcon()
	{
		try
		{
			if ( !mZipIcon.equalsIgnoreCase( "DEFAULT" ) && mZipIcon.trim() != "" )
			{
				Bitmap bm = BitmapFactory.decodeFile( mZipIcon );
				if ( bm != null )
				{
				    if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null )
				    	mBitmapMethod.invoke( bm, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT );
					
					BitmapDrawable dr = new BitmapDrawable( bm );
					dr.setFilterBitmap( true );
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null )
						mBitmapDrawableMethod.invoke( dr, mAppContext.getResources().getDisplayMetrics() );
					return( dr );
				}
				else
					return( mAppContext.getResources().getDrawable( R.drawable.zip_icon ) );
			}
			else
				return( mAppContext.getResources().getDrawable( R.drawable.zip_icon ) );
		}
		catch ( Exception err )
		{
		}
		return( mAppContext.getResources().getDrawable( R.drawable.zip_icon ) );
	}
	
	/**
	 * Same load-and-fallback steps as getNetworkSelected, with R.drawable.skin_icon as the
	 * fallback.
	 */
	public Drawable getSkinIcon()
	{
		try
		{
			if ( !mSkinIcon.equalsIgnoreCase( "DEFAULT" ) && mSkinIcon.trim() != "" )
			{
				Bitmap bm = BitmapFactory.decodeFile( mSkinIcon );
				if ( bm != null )
				{
				    if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null )
				    	mBitmapMethod.invoke( bm, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT );
					
					BitmapDrawable dr = new BitmapDrawable( bm );
					dr.setFilterBitmap( true );
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null )
						mBitmapDrawableMethod.invoke( dr, mAppContext.getResources().getDisplayMetrics() );
					return( dr );
				}
				else
					return( mAppContext.getResources().getDrawable( R.drawable.skin_icon ) );
			}
			else
				return( mAppContext.getResources().getDrawable( R.drawable.skin_icon ) );
		}
		catch ( Exception err )
		{
		}
		return( mAppContext.getResources().getDrawable( R.drawable.skin_icon ) );
	}
	
	/**
	 * Same load-and-fallback steps as getNetworkSelected, with R.drawable.file_icon as the
	 * fallback.
	 */
	public Drawable getFileIcon()	
	{
		try
		{
			if ( !mFileIcon.equalsIgnoreCase( "DEFAULT" ) && mFileIcon.trim() != "" )
			{
				Bitmap bm = BitmapFactory.decodeFile( mFileIcon );
				if ( bm != null )
				{
				    if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null )
				    	mBitmapMethod.invoke( bm, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT );
					
					BitmapDrawable dr = new BitmapDrawable( bm );
					dr.setFilterBitmap( true );
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null )
						mBitmapDrawableMethod.invoke( dr, mAppContext.getResources().getDisplayMetrics() );
					return( dr );
				}
				else
					return( mAppContext.getResources().getDrawable( R.drawable.file_icon ) );
			}
			else
				return( mAppContext.getResources().getDrawable( R.drawable.file_icon ) );
		}
		catch ( Exception err )
		{
		}
		return( mAppContext.getResources().getDrawable( R.drawable.file_icon ) );
	}

	/**
	 * Same load-and-fallback steps as getNetworkSelected, with R.drawable.image_icon as the
	 * fallback.
	 */
	public Drawable getImageIcon()	
	{
		try
		{
			if ( !mImageIcon.equalsIgnoreCase( "DEFAULT" ) && mImageIcon.trim() != "" )
			{
				Bitmap bm = BitmapFactory.decodeFile( mImageIcon );
				if ( bm != null )
				{
				    if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null )
				    	mBitmapMethod.invoke( bm, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT );
					
					BitmapDrawable dr = new BitmapDrawable( bm );
					dr.setFilterBitmap( true );
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null )
						mBitmapDrawableMethod.invoke( dr, mAppContext.getResources().getDisplayMetrics() );
					return( dr );
				}
				else
					return( mAppContext.getResources().getDrawable( R.drawable.image_icon ) );
			}
			else
				return( mAppContext.getResources().getDrawable( R.drawable.image_icon ) );
		}
		catch ( Exception err )
		{
		}
		return( mAppContext.getResources().getDrawable( R.drawable.image_icon ) );
	}
	
	/**
	 * Same load-and-fallback steps as getNetworkSelected, with R.drawable.server_icon as the
	 * fallback.
	 */
	public Drawable getServerIcon()
	{
		try
		{
			if ( !mServerIcon.equalsIgnoreCase( "DEFAULT" ) && mServerIcon.trim() != "" )
			{
				Bitmap bm = BitmapFactory.decodeFile( mServerIcon );
				if ( bm != null )
				{
				    if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null )
				    	mBitmapMethod.invoke( bm, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT );
					
					BitmapDrawable dr = new BitmapDrawable( bm );
					dr.setFilterBitmap( true );
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null )
						mBitmapDrawableMethod.invoke( dr, mAppContext.getResources().getDisplayMetrics() );
					return( dr );
				}
				else
					return( mAppContext.getResources().getDrawable( R.drawable.server_icon ) );
			}
			else
				return( mAppContext.getResources().getDrawable( R.drawable.server_icon ) );
		}
		catch ( Exception err )
		{
		}
		return( mAppContext.getResources().getDrawable( R.drawable.server_icon ) );
	}
	
	/**
	 * Same load-and-fallback steps as getNetworkSelected, with R.drawable.up_directory as the
	 * fallback.
	 */
	public Drawable getUpDirectoryIcon()
	{
		try
		{
			if ( !mUpDirectoryIcon.equalsIgnoreCase( "DEFAULT" ) && mUpDirectoryIcon.trim() != "" )
			{
				Bitmap bm = BitmapFactory.decodeFile( mUpDirectoryIcon );
				if ( bm != null )
				{
				    if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null )
				    	mBitmapMethod.invoke( bm, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT );
					
					BitmapDrawable dr = new BitmapDrawable( bm );
					dr.setFilterBitmap( true );
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null )
						mBitmapDrawableMethod.invoke( dr, mAppContext.getResources().getDisplayMetrics() );
					return( dr );
				}
				else
					return( mAppContext.getResources().getDrawable( R.drawable.up_directory ) );
			}
			else
				return( mAppContext.getResources().getDrawable( R.drawable.up_directory ) );
		}
		catch ( Exception err )
		{
		}
		return( mAppContext.getResources().getDrawable( R.drawable.up_directory ) );
	}				
	
	/**
	 * Same load-and-fallback steps as getNetworkSelected, with R.drawable.playlist_icon as the
	 * fallback.
	 */
	public Drawable getPlaylistIcon()
	{
		try
		{
			if ( !mPlaylistIcon.equalsIgnoreCase( "DEFAULT" ) && mPlaylistIcon.trim() != "" )
			{
				Bitmap bm = BitmapFactory.decodeFile( mPlaylistIcon );
				if ( bm != null )
				{
				    if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null )
				    	mBitmapMethod.invoke( bm, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT );
					
					BitmapDrawable dr = new BitmapDrawable( bm );
					dr.setFilterBitmap( true );
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null )
						mBitmapDrawableMethod.invoke( dr, mAppContext.getResources().getDisplayMetrics() );
					
					return( dr );
				}
				else
					return( mAppContext.getResources().getDrawable( R.drawable.playlist_icon ) );
			}
			else
				return( mAppContext.getResources().getDrawable( R.drawable.playlist_icon ) );
		}
		catch ( Exception err )
		{
		}
		return( mAppContext.getResources().getDrawable( R.drawable.playlist_icon ) );
	}	
}
