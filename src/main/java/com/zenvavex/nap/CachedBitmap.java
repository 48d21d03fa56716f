/*
 * Keeps a process-wide cache of at most three bitmaps keyed by path, evicting the oldest-inserted
 * one when a new path arrives while full. The map holds the bitmaps and the key list keeps their
 * insertion order, so both must change together in every branch of addBitmap. Any exception is
 * reported through NAPActivity's error dialog rather than thrown to the caller.
 */
package com.zenvavex.nap;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CachedBitmap
{
	/**
	 * Eviction starts once the map holds this many entries, so a fourth distinct path pushes out
	 * the oldest.
	 */
	private static final int STORAGE_LIMIT = 3;
	public static Map<String, Bitmap> mStoredBitmaps = new HashMap<String, Bitmap>();
	/**
	 * Oldest key at index 0, newest at the end; addBitmap reads index 0 to find the entry to
	 * evict.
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
	
	/**
	 * Returns false both when the path is absent and when the lookup throws.
	 */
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
	 * Example: adding A, B, C, then A again leaves order B, C, A; adding D next evicts and
	 * recycles B, giving C, A, D.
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
			else if(mStoredBitmaps.size() >= STORAGE_LIMIT) // Full, recycle oldest image
			{
				// Keys are out of sync with the map, so leave the cache as it is
				if(mKeys.size() == 0)
				{
				}
				else
				{
					if(mKeys.get(0) != null)
					{
						// Recycling releases the evicted bitmap's pixels, so any caller still
						// holding it from getBitmap must not draw it afterwards.
						Bitmap temp = mStoredBitmaps.get(mKeys.get(0));
						if(temp != null)
							temp.recycle();
					}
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
