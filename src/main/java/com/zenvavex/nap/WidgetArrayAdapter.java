/*
 * Backs a list of skin choices: it keeps the shown strings in mItems with parallel numeric IDs in
 * mItemIDs, plus copies taken at construction in mOriginalItems and mOriginalItemIDs. The count,
 * item, position and ID lookups read the shown lists, while getRealItem and getOriginalCount read
 * the copies, and getRealPlaylistIndex maps a shown position back into the copies by ID. getView
 * lets ArrayAdapter inflate each row and then fills its swatch image by position, reading the
 * shared static mTypeLarge flag to pick the normal or large widget background. Most methods catch
 * exceptions and report them instead of throwing, returning a fallback value.
 */
package com.zenvavex.nap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class WidgetArrayAdapter extends ArrayAdapter<String>
{
	// *************************************************************
	// DEFINITIONS
	// *************************************************************
	public static boolean mTypeLarge = false;
	// *************************************************************
	// VARIABLES
	// *************************************************************
	private Context mContext = null;
	/**
	 * Next ID to hand out; each added item takes the current value and then increments it.
	 */
	protected long mLastUniqueID = 0;
	protected ArrayList<String> mItems = new ArrayList<String>();
	protected ArrayList<Long> mItemIDs = new ArrayList<Long>();
	/**
	 * Copies of the lists made at construction; clear and clearFiles empty them together with the
	 * shown lists.
	 */
	protected ArrayList<String> mOriginalItems = new ArrayList<String>();
	protected ArrayList<Long> mOriginalItemIDs = new ArrayList<Long>();
	/**
	 * Guards the list fields in the constructors, clear, clearFiles and getRealPlaylistIndex; the
	 * single-item getters read without it.
	 */
	protected Object mArrayLock = new Object();
	protected int mTransparentColor = 0;
	// *************************************************************
	// CONSTRUCTOR
	// *************************************************************
	public WidgetArrayAdapter(Context pContext, int pResID, int pTextViewResourceID, String[] pObjects)
	{
		super(pContext, pResID, pTextViewResourceID, pObjects);
		mContext = pContext;
		mTransparentColor = mContext.getResources().getColor(android.R.color.transparent);
		try
		{
			synchronized (mArrayLock)
			{
				for (int ii = 0; ii < pObjects.length; ii++)
				{
					mItems.add(pObjects[ii]);
					// For four strings this yields IDs 0 to 3 and leaves mLastUniqueID at 4.
					mItemIDs.add(mLastUniqueID++);
				}
				// ArrayList.clone makes shallow copies, so these lists are separate objects and
				// later adds or removes on mItems do not change them.
				mOriginalItems = (ArrayList<String>)mItems.clone();
				mOriginalItemIDs = (ArrayList<Long>)mItemIDs.clone();
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "WidgetArrayAdapter");
		}
	}
	public WidgetArrayAdapter(Context pContext, int pResourceID, String[] pObjects)
	{
		super(pContext, pResourceID, pObjects);
		mTransparentColor = pContext.getResources().getColor(android.R.color.transparent);
		try
		{
			synchronized (mArrayLock)
			{
				for (int ii = 0; ii < pObjects.length; ii++)
				{
					mItems.add(pObjects[ii]);
					mItemIDs.add(mLastUniqueID++);
				}
				mOriginalItems = (ArrayList<String>)mItems.clone();
				mOriginalItemIDs = (ArrayList<Long>)mItemIDs.clone();
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "PlaylistArrayAdapter");
		}
	}
	// *************************************************************
	// ACTIONS
	// *************************************************************
	@Override
	public void clear()
	{
		try
		{
			synchronized (mArrayLock)
			{
				// Attached views are told the data is invalid before all four lists are emptied
				// under the lock.
				notifyDataSetInvalidated();
				mItems.clear();
				mItemIDs.clear();
				mOriginalItems.clear();
				mOriginalItemIDs.clear();
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "clear");
		}
	}
	/**
	 * Empties the same four lists as clear, with its own error label.
	 */
	public void clearFiles()
	{
		try
		{
			synchronized (mArrayLock)
			{
				notifyDataSetInvalidated();
				mItems.clear();
				mItemIDs.clear();
				mOriginalItems.clear();
				mOriginalItemIDs.clear();
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "clearFiles");
		}
	}
	// *************************************************************
	// BASICS
	// *************************************************************
	@Override
	public int getCount()
	{
		int nReturn = 0;
		try
		{
			nReturn = mItems.size();
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "getCount");
		}
		return nReturn;
	}
	// *************************************************************
	public int getOriginalCount()
	{
		int nReturn = 0;
		try
		{
			nReturn = mOriginalItems.size();
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "getOriginalCount");
		}
		return nReturn;
	}
	// *************************************************************
	public String getRealItem(int pPosition)
	{
		// An out-of-range position is caught and reported, and the empty string is returned.
		String sReturn = "";
		try
		{
			sReturn = mOriginalItems.get(pPosition);
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "getRealItem");
		}
		return sReturn;
	}
	// *************************************************************
	@Override
	public String getItem(int pPosition)
	{
		String sReturn = "";
		try
		{
			sReturn = mItems.get(pPosition);
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "getItem");
		}
		return sReturn;
	}
	// *************************************************************
	@Override
	public int getPosition(String pItem)
	{
		// indexOf already gives -1 for an absent string; the preset -1 also covers a failed
		// lookup.
		int nReturn = -1;
		try
		{
			nReturn = mItems.indexOf(pItem);
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "getPosition");
		}
		return nReturn;
	}
	// *************************************************************
	@Override
	public long getItemId(int pPosition)
	{
		// -1 is returned when the position has no ID.
		long lReturn = -1;
		try
		{
			lReturn = mItemIDs.get(pPosition);
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "getItemId");
		}
		return lReturn;
	}
	// *************************************************************
	public int getRealPlaylistIndex(int pIndex)
	{
		// Returns the index in mOriginalItemIDs whose ID matches the ID at pIndex in mItemIDs, or
		// -1 when pIndex is out of range or no ID matches; right after construction position 2
		// holds ID 2 and maps to index 2.
		int nReturn = -1;
		try
		{
			synchronized (mArrayLock)
			{
				if (pIndex >= 0 && pIndex < mItemIDs.size())
				{
					for (int jj = 0; jj < mOriginalItemIDs.size(); jj++)
					{
						if (mItemIDs.get(pIndex) == mOriginalItemIDs.get(jj))
						{
							nReturn = jj;
							break;
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "getRealPlaylistIndex");
		}
		return nReturn;
	}
	// *************************************************************
	// RENDERING
	// *************************************************************
	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent)
	{
		// Super inflates or reuses the row and binds the text at pPosition; only the swatch image
		// is set here afterward.
		View vReturn = super.getView(pPosition, pConvertView, pParent);
		try
		{
			// Skin data must be loaded before its default flags or background bitmaps are read
			// below.
			if (!SkinManager.isLoaded())
				SkinManager.load(mContext);
			
			// Only a row whose root class is exactly LinearLayout, not a subclass, gets a swatch.
			if (vReturn.getClass() == LinearLayout.class)
			{
				LinearLayout llBase = (LinearLayout)vReturn;
				// SWATCH AREA
				ImageView imSkin = (ImageView)llBase.findViewById(R.id.imSkin);
				// Position 0 previews the active skin: a default skin or default background for
				// the chosen widget size shows the default swatch, otherwise a region is cut from
				// the background bitmap.
				if (pPosition == 0) // USE CURRENT SKIN
				{
					// SET AN IMAGE (WILL USE THE SAME IMAGE AS THE DEFAULT SWATCH)
					if ((!mTypeLarge && (SkinManager.isDefaultSkin() || SkinManager.hasDefaultWidgetBackground())) ||
						(mTypeLarge && (SkinManager.isDefaultSkin() || SkinManager.hasDefaultWidgetLargeBackground())))
						imSkin.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_swatch));
					else
					{
						Bitmap bmCurrentSkin;
						if (mTypeLarge)
							bmCurrentSkin = SkinManager.getWidgetLargeBackground();
						else
							bmCurrentSkin = SkinManager.getWidgetBackground();
						
						// The crop starts at x 100, y 0 with a 64 by 64 size and is then clamped
						// to the bitmap: for a width of 120, 100 + 64 exceeds it so nX becomes 56;
						// for a width of 50, nX becomes 0 and nWidth 50. Height follows the same
						// rule.
						int nX = 100, nY = 0;
						int nWidth = 174 - 110, nHeight = 84 - 20;
						if (nX + nWidth > bmCurrentSkin.getWidth())
						{
							if (nWidth < bmCurrentSkin.getWidth())
								nX = bmCurrentSkin.getWidth() - nWidth;
							else
							{
								nX = 0;
								nWidth = bmCurrentSkin.getWidth();
							}
						}
						if (nY + nHeight > bmCurrentSkin.getHeight())
						{
							if (nHeight < bmCurrentSkin.getHeight())
								nY = bmCurrentSkin.getHeight() - nHeight;
							else
							{
								nY = 0;
								nHeight = bmCurrentSkin.getHeight();
							}
						}
						// The buffer stride is nWidth, so getPixels packs rows back to back and
						// createBitmap reads them with the same width.
						int[] arrPixels = new int[nWidth * nHeight];
						bmCurrentSkin.getPixels(arrPixels, 0, nWidth, nX, nY, nWidth, nHeight);
						Bitmap bmUseSkin = Bitmap.createBitmap(arrPixels, nWidth, nHeight, Bitmap.Config.ARGB_8888);
						imSkin.setImageBitmap(bmUseSkin);
					}
				}
				// Positions 1 to 3 get fixed swatch drawables; position 0 matches none of these
				// tests, so its preview stays.
				if (pPosition == 1) // USE DEFAULT
					imSkin.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_swatch));
				else if (pPosition == 2) // USE CHARCOAL
					imSkin.setImageDrawable(mContext.getResources().getDrawable(R.drawable.charcoal_swatch));
				else if (pPosition == 3) // USE DIRTY WHITE
					imSkin.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dirty_white_swatch));
			}
		}
		catch (Exception ex)
		{
			// Errors are only logged, and the row from super is still returned.
			Log.e("NAP", ex.getMessage() + " Source: List getView");
		}
		return vReturn;
	}
	// *************************************************************
}
