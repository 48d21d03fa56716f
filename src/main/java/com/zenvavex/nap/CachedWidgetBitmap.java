/*
 * Keeps a process-wide cache of at most two bitmaps keyed by path, evicting the oldest-inserted
 * one when a new path arrives while full. The map and the insertion-ordered key list change
 * together in each branch of addBitmap. Unlike the other bitmap cache, evicted bitmaps are dropped
 * without being recycled.
 */
package com.zenvavex.nap;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CachedWidgetBitmap
{
	/**
	 * A third distinct path evicts the oldest entry.
	 */
	private static final int STORAGE_LIMIT = 2;
	public static Map<String, Bitmap> mStoredBitmaps = new HashMap<String, Bitmap>();
	/**
	 * Oldest key at index 0; addBitmap removes that key first when full.
	 */
	private static List<String> mKeys = new LinkedList<String>();
	
	public static void clear()
	{
		try
        {
			mStoredBitmaps.clear();
			mKeys.clear();
        }
        catch(Exception ex)
        {
        	NAPActivity.showErrorDialog(ex, "clear");
        }
	}
	
	public static boolean hasBitmap(String pPath)
	{
		boolean answer = false;
		try
        {
			if(mStoredBitmaps.containsKey(pPath))
				answer = true;
        }
        catch(Exception ex)
        {
        	NAPActivity.showErrorDialog(ex, "hasBitmap");
        }
		return answer;
	}
	
	public static Bitmap getBitmap(String pPath)
	{
		Bitmap bmp = null;
		try
        {
			bmp = mStoredBitmaps.get(pPath);
        }
        catch(Exception ex)
        {
        	NAPActivity.showErrorDialog(ex, "getBitmap");
        }
		return bmp;
	}
	
	/**
	 * Example: adding A, B, then A again gives order B, A; adding C then evicts B, giving A, C.
	 */
	public static void addBitmap(String pPath, Bitmap pBitmap)
	{
		try
        {
			// Already exists, so update
			if(mStoredBitmaps.containsKey(pPath))
			{
				// Update keys queue
				mKeys.remove(pPath);
				mStoredBitmaps.remove(pPath);
				mStoredBitmaps.put(pPath, pBitmap);
				mKeys.add(pPath);
			}
			else if(mStoredBitmaps.size() >= STORAGE_LIMIT) // Full, drop oldest image
			{
				// Keys are out of sync with the map, so leave the cache as it is
				if(mKeys.size() == 0)
				{
				}
				else
				{
					// The evicted bitmap is not recycled, so callers may keep drawing one they
					// already hold.
					mStoredBitmaps.remove(mKeys.get(0));
					mKeys.remove(0);
					mStoredBitmaps.put(pPath, pBitmap);
					mKeys.add(pPath);
				}
			}
			else // Not full and doesn't exist, so add
			{
				mStoredBitmaps.put(pPath, pBitmap);
				mKeys.add(pPath);
			}
        }
        catch(Exception ex)
        {
        	NAPActivity.showErrorDialog(ex, "addBitmap");
        }
	}
}
