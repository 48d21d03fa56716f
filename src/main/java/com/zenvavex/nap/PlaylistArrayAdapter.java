package com.zenvavex.nap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Adapter of the playlist list. The rows are the names the player service sends for the current
 * navigation mode (1 playlist, 2 artists, 3 songs of an artist, 4 albums of an artist, 5 songs of
 * an album, 6 all songs by artist, 7 genres, 8 songs of a genre, 9 years, 10 songs of a year).
 * mItems/mItemIDs are the shown (possibly filtered) rows and mOriginalItems/mOriginalItemIDs all
 * rows as sent. The static selection, playing, enqueued, network and album art state is indexed
 * by the row's position in the original list, so a shown position goes through
 * getRealPlaylistIndex first.
 */
public class PlaylistArrayAdapter extends ArrayAdapter<String> implements Filterable, SectionIndexer
{
	// Shared state, set by NAPActivity from the service's playlist updates
	public static boolean mMultiSelectMode = false;
	/**
	 * Indexed by original-list position. Positions past its end read as not selected (see
	 * getView).
	 */
	public static boolean mArrSelected[] = new boolean[0];
	public static int mSelectedIndex = -1;		// used in single select mode
	public static int mPlayingIndex = -1;
	public static int mSongCount = 0;
	public static int mNavigationMode = 1;
	/**
	 * These hold original-list positions and are searched with contains().
	 */
	public static int mArrPlaylistEnqueued[] = new int[0];
	public static int mArrNetworkSongs[] = new int[0];
	/**
	 * Indexed by original-list position; read only in navigation mode 4.
	 */
	public static String mArrAlbumPath[] = new String[0];

	/**
	 * Target width and height handed to the subsampling; the decoded art is scaled down toward it.
	 */
	private static final int ALBUM_ART_SIZE = 128;

	/**
	 * IDs start at 0 in row order, so an ID normally equals its original position;
	 * getRealPlaylistIndex relies on that for its fast path.
	 */
	protected long mLastUniqueID = 0;
	protected ArrayList<String> mItems = new ArrayList<String>();
	protected ArrayList<Long> mItemIDs = new ArrayList<Long>();
	protected ArrayList<String> mOriginalItems = new ArrayList<String>();
	protected ArrayList<Long> mOriginalItemIDs = new ArrayList<Long>();
	protected Filter mFilter = new PlaylistSongFilter();
	protected Object mArrayLock = new Object();
	protected int mTransparentColor = 0;
	protected int mTextViewResourceID = 0;
	protected ListViewSectionHolder[] mIndexSections = new ListViewSectionHolder[0];
	protected boolean mRefreshSectionIndex = true;

	private class PlaylistSongFilter extends Filter
	{
		@Override
		protected FilterResults performFiltering(CharSequence pPrefix)
		{
			FilterResults results;

			try
			{
				results = new FilterResults();

				if (pPrefix == null || pPrefix.length() == 0)
				{
					synchronized (mArrayLock)
					{
						FilteredResultsHolder newHolder = new FilteredResultsHolder();
						// Copies, so the shown lists never share storage with the original ones
						// and a later filter starts from all rows.
						newHolder.mItems = new ArrayList<String>(mOriginalItems);
						newHolder.mItemIDs = new ArrayList<Long>(mOriginalItemIDs);
						results.values = newHolder;
						results.count = newHolder.mItems.size();
					}
				}
				else
				{
					// Case-insensitive match anywhere in the row's name
					String strPrefix = pPrefix.toString().trim().toLowerCase(NAPPreferences.LOCALE);
					// A prefix of only spaces trims to "" and matches every row. Null rows are
					// never kept when filtering, so "be" keeps "Ben" and "Abbey" but drops null
					// entries.
					FilteredResultsHolder newHolder = new FilteredResultsHolder();

					synchronized (mArrayLock)
					{
						// Bounded by both sizes so a name and its ID always move together.
						for (int i = 0; i < mOriginalItems.size() && i < mOriginalItemIDs.size(); i++)
						{
							if (mOriginalItems.get(i) != null && mOriginalItems.get(i).toLowerCase(NAPPreferences.LOCALE).contains(strPrefix))
							{
								newHolder.mItems.add(mOriginalItems.get(i));
								newHolder.mItemIDs.add(mOriginalItemIDs.get(i));
							}
						}
					}

					results.values = newHolder;
					results.count = newHolder.mItems.size();
				}
			}
			catch (Exception ex)
			{
				NAPActivity.showErrorDialog(ex, "PlaylistArrayAdapter - performFiltering");
				results = new FilterResults();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence pConstraint, FilterResults pResults)
		{
			try
			{
				// Only a FilteredResultsHolder is taken. The empty results of the error path carry
				// null values and leave the shown rows as they were.
				if (pResults.values != null && pResults.values.getClass() == FilteredResultsHolder.class)
				{
					FilteredResultsHolder newHolder = (FilteredResultsHolder)pResults.values;

					synchronized (mArrayLock)
					{
						// The holder's lists become the shown lists. The originals are untouched,
						// so an empty constraint brings every row back.
						mItems = newHolder.mItems;
						mItemIDs = newHolder.mItemIDs;
					}
				}

				// No matches invalidates the list rather than just changing it.
				if (pResults.count > 0)
					notifyDataSetChanged();
				else
					notifyDataSetInvalidated();
			}
			catch (Exception ex)
			{
				NAPActivity.showErrorDialog(ex, "PlaylistArrayAdapter - publishResults");
			}
		}
	}

	public PlaylistArrayAdapter(Context pContext, int pResourceID, int pTextViewResourceID, String[] pObjects)
	{
		// Only this constructor sets the text view ID. With the other one it stays 0 and getView
		// treats the whole row as the TextView.
		super(pContext, pResourceID, pTextViewResourceID, pObjects);
		mTextViewResourceID = pTextViewResourceID;
		fillItems(pContext, pObjects);
	}

	public PlaylistArrayAdapter(Context pContext, int pResourceID, String[] pObjects)
	{
		super(pContext, pResourceID, pObjects);
		fillItems(pContext, pObjects);
	}

	@SuppressWarnings("unchecked")
	private void fillItems(Context pContext, String[] pObjects)
	{
		try
		{
			mTransparentColor = pContext.getResources().getColor(android.R.color.transparent);

			synchronized (mArrayLock)
			{
				for (int i = 0; i < pObjects.length; i++)
				{
					mItems.add(pObjects[i]);
					mItemIDs.add(mLastUniqueID++);
				}

				// The clones share the ID objects with mItemIDs, as in CustomArrayAdapter.
				mOriginalItems = (ArrayList<String>)mItems.clone();
				mOriginalItemIDs = (ArrayList<Long>)mItemIDs.clone();
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "PlaylistArrayAdapter");
		}
	}

	@Override
	public void clear()
	{
		try
		{
			synchronized (mArrayLock)
			{
				// Observers are told before the lists empty, while the lock is held. The static
				// state and mLastUniqueID are left as they are.
				notifyDataSetInvalidated();
				mItems.clear();
				mItemIDs.clear();
				mOriginalItems.clear();
				mOriginalItemIDs.clear();
				mIndexSections = new ListViewSectionHolder[0];
				mRefreshSectionIndex = true;
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "PlaylistArrayAdapter - clear");
		}
	}

	/**
	 * Clears the selection in both modes.
	 */
	public void deselectAll()
	{
		try
		{
			synchronized (mArrayLock)
			{
				// The selection state is static, so this clears it for every instance.
				mSelectedIndex = -1;

				for (int i = 0; i < mArrSelected.length; i++)
					mArrSelected[i] = false;
			}

			notifyDataSetChanged();
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "PlaylistArrayAdapter - deselectAll");
		}
	}

	@Override
	public int getCount()
	{
		int intCount = 0;

		try
		{
			intCount = mItems.size();
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "PlaylistArrayAdapter - getCount");
		}

		return intCount;
	}

	public int getOriginalCount()
	{
		int intCount = 0;

		try
		{
			intCount = mOriginalItems.size();
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "PlaylistArrayAdapter - getOriginalCount");
		}

		return intCount;
	}

	@Override
	public String getItem(int pPosition)
	{
		// "" rather than null when the position is out of range.
		String strItem = "";

		try
		{
			strItem = mItems.get(pPosition);
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "PlaylistArrayAdapter - getItem");
		}

		return strItem;
	}

	/**
	 * The row at a position of the original (unfiltered) list; "" when there is none, as for an
	 * index of -1.
	 */
	public String getRealItem(int pIndex)
	{
		String strItem = "";

		try
		{
			synchronized (mArrayLock)
			{
				if (pIndex >= 0 && pIndex < mOriginalItems.size())
					strItem = mOriginalItems.get(pIndex);
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "PlaylistArrayAdapter - getRealItem");
		}

		return strItem;
	}

	/**
	 * Maps a shown position to the row's position in the original list by its ID; -1 when the
	 * position is out of range or the ID is not found.
	 */
	public int getRealPlaylistIndex(int pIndex)
	{
		int intRealIndex = -1;

		try
		{
			synchronized (mArrayLock)
			{
				if (pIndex >= 0 && pIndex < mItemIDs.size())
				{
					Long lngID = mItemIDs.get(pIndex);

					// The IDs are handed out in list order from 0, so the ID is normally the
					// original position itself.
					long lngCandidate = lngID.longValue();
					// Fast path when the ID sits at its own index. For example, a filter leaves
					// IDs 1 and 7 shown, shown position 1 holds ID 7, and index 7 is checked
					// directly. Otherwise the list is scanned.
					if (lngCandidate >= 0 && lngCandidate < mOriginalItemIDs.size() && lngID.equals(mOriginalItemIDs.get((int)lngCandidate)))
					{
						intRealIndex = (int)lngCandidate;
					}
					else
					{
						for (int i = 0; i < mOriginalItemIDs.size(); i++)
						{
							if (lngID.equals(mOriginalItemIDs.get(i)))
							{
								intRealIndex = i;
								break;
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "PlaylistArrayAdapter - getRealPlaylistIndex");
			intRealIndex = -1;
		}

		return intRealIndex;
	}

	/**
	 * The shown position of the row with the given name, also when the row carries the enqueued
	 * order " (n)" after the name; -1 when no row matches.
	 */
	public int findItemPosition(String pItem)
	{
		int intPosition = -1;

		try
		{
			if (pItem == null)
				return -1;

			synchronized (mArrayLock)
			{
				for (int i = 0; i < mItems.size(); i++)
				{
					String strItem = mItems.get(i);

					if (strItem == null)
						continue;

					// "Abbey Road (2)" matches "Abbey Road", but "Abbey Road Live" does not. Any
					// "Abbey Road (...)" matches, and the first such row wins.
					if (strItem.equals(pItem) || (strItem.startsWith(pItem + " (") && strItem.endsWith(")")))
					{
						intPosition = i;
						break;
					}
				}
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "PlaylistArrayAdapter - findItemPosition");
			intPosition = -1;
		}

		return intPosition;
	}

	/**
	 * Original-list positions of the selected rows: the flagged rows in multi select mode, else
	 * mSelectedIndex. Never null.
	 */
	public List<Integer> getSelectedIndexes()
	{
		List<Integer> lstSelected = new LinkedList<Integer>();

		try
		{
			synchronized (mArrayLock)
			{
				// The indexes are original-list positions because mArrSelected is indexed that
				// way.
				if (mMultiSelectMode)
				{
					for (int i = 0; i < mArrSelected.length; i++)
					{
						if (mArrSelected[i])
							lstSelected.add(i);
					}
				}
				else if (mSelectedIndex != -1)
				{
					lstSelected.add(mSelectedIndex);
				}
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "PlaylistArrayAdapter - getSelectedIndexes");
			lstSelected = new LinkedList<Integer>();
		}

		return lstSelected;
	}

	private static boolean contains(int[] pArray, int pIndex)
	{
		// A -1 from getRealPlaylistIndex, or any negative index, is never found.
		if (pArray == null || pIndex < 0)
			return false;

		for (int i = 0; i < pArray.length; i++)
		{
			if (pArray[i] == pIndex)
				return true;
		}

		return false;
	}

	/**
	 * Whether the row at an original-list position is enqueued (an album: holds enqueued songs).
	 */
	public boolean isEnqueued(int pIndex)
	{
		return contains(mArrPlaylistEnqueued, pIndex);
	}

	/**
	 * Whether any row of the list is enqueued, whatever the selection.
	 */
	public boolean isEnqueuedAny()
	{
		try
		{
			if (mArrPlaylistEnqueued != null)
			{
				for (int i = 0; i < mArrPlaylistEnqueued.length; i++)
				{
					// Entries outside 0..original count-1 are ignored; the count is read again for
					// each entry.
					if (mArrPlaylistEnqueued[i] >= 0 && mArrPlaylistEnqueued[i] < getOriginalCount())
						return true;
				}
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "PlaylistArrayAdapter - isEnqueuedAny");
		}

		return false;
	}

	/**
	 * Whether the row at an original-list position is a network song (an album: holds network
	 * songs).
	 */
	public boolean isNetworkSong(int pIndex)
	{
		return contains(mArrNetworkSongs, pIndex);
	}

	public boolean hasSelectedNetworkSongs()
	{
		List<Integer> lstSelected = getSelectedIndexes();

		for (int i = 0; i < lstSelected.size(); i++)
		{
			if (isNetworkSong(lstSelected.get(i)))
				return true;
		}

		return false;
	}

	public boolean hasntSelectedAnyNetworkSongs()
	{
		return !hasSelectedNetworkSongs();
	}

	@Override
	public Filter getFilter()
	{
		Filter ptrFilter;

		try
		{
			// Rebuilt if it was ever set to null.
			if (mFilter == null)
				mFilter = new PlaylistSongFilter();

			ptrFilter = mFilter;
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "PlaylistArrayAdapter - getFilter");
			ptrFilter = new PlaylistSongFilter();
		}

		return ptrFilter;
	}

	// ---------------------------------------------------------------
	// Rendering
	// ---------------------------------------------------------------

	/**
	 * The album art of a mode 4 row, decoded from its media store URI; null when there is none.
	 */
	private Bitmap loadAlbumArt(int pIndex)
	{
		Bitmap bmArt = null;

		if (mArrAlbumPath == null || pIndex < 0 || pIndex >= mArrAlbumPath.length)
			return null;

		String strPath = mArrAlbumPath[pIndex];

		if (strPath == null || strPath.trim().equals(""))
			return null;

		try
		{
			Uri uriArt = Uri.parse(strPath);
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			// The first pass reads only the size, for computing the sample factor. The stream is
			// opened again because that decode has used it up.
			bitmapOptions.inJustDecodeBounds = true;

			InputStream stmArt = getContext().getContentResolver().openInputStream(uriArt);
			// No stream means no art, and the default artwork is shown.
			if (stmArt == null)
				return null;
			BitmapFactory.decodeStream(stmArt, null, bitmapOptions);
			stmArt.close();

			bitmapOptions.inSampleSize = FileUtils.calculateInSampleSize(bitmapOptions, ALBUM_ART_SIZE, ALBUM_ART_SIZE);
			bitmapOptions.inJustDecodeBounds = false;

			stmArt = getContext().getContentResolver().openInputStream(uriArt);
			if (stmArt != null)
			{
				bmArt = BitmapFactory.decodeStream(stmArt, null, bitmapOptions);
				stmArt.close();
			}
		}
		catch (Exception ex)
		{
			// No readable art: the caller shows the default artwork
			bmArt = null;
		}

		return bmArt;
	}

	/**
	 * The base adapter inflates the row and sets its name; the icon (R.id.imIcon, when the layout
	 * has one), the skin's text colour and the selected/playing background are set here.
	 */
	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent)
	{
		// The base view gets its text through this class's getItem, so a filtered list shows the
		// filtered names.
		View vRow = super.getView(pPosition, pConvertView, pParent);

		try
		{
			if (!SkinManager.isLoaded())
				SkinManager.load(getContext());

			// -1 when the position is out of range. The row then gets the song icon (or the
			// default artwork in mode 4) and a transparent background.
			int intRealIndex = getRealPlaylistIndex(pPosition);

			TextView txtName = null;
			if (mTextViewResourceID != 0)
				txtName = (TextView)vRow.findViewById(mTextViewResourceID);
			else if (vRow instanceof TextView)
				txtName = (TextView)vRow;

			if (txtName != null)
				txtName.setTextColor(SkinManager.getPlaylistTextColor());

			ImageView imIcon = (ImageView)vRow.findViewById(R.id.imIcon);
			if (imIcon != null)
			{
				// Modes 2, 7 and 9 list artists, genres and years and get a fixed icon. Mode 4
				// lists albums and tries their art first.
				if (mNavigationMode == 2)
				{
					imIcon.setImageDrawable(SkinManager.getPlaylistArtistIcon());
				}
				else if (mNavigationMode == 7)
				{
					imIcon.setImageDrawable(SkinManager.getPlaylistGenreIcon());
				}
				else if (mNavigationMode == 9)
				{
					imIcon.setImageDrawable(SkinManager.getPlaylistYearIcon());
				}
				else if (mNavigationMode == 4)
				{
					Bitmap bmArt = loadAlbumArt(intRealIndex);

					if (bmArt != null)
						imIcon.setImageBitmap(bmArt);
					else if (isNetworkSong(intRealIndex))
						imIcon.setImageDrawable(SkinManager.getPlaylistNetworkSongIcon());
					else
						imIcon.setImageDrawable(SkinManager.getDefaultArtwork());
				}
				else if (isNetworkSong(intRealIndex))
				{
					imIcon.setImageDrawable(SkinManager.getPlaylistNetworkSongIcon());
				}
				else
				{
					imIcon.setImageDrawable(SkinManager.getPlaylistSongIcon());
				}
			}

			boolean bSelected;
			// The bounds check makes rows past the end of mArrSelected read as not selected.
			if (mMultiSelectMode)
				bSelected = (intRealIndex >= 0 && intRealIndex < mArrSelected.length && mArrSelected[intRealIndex]);
			else
				bSelected = (intRealIndex != -1 && intRealIndex == mSelectedIndex);

			// Selection takes precedence over the playing mark when a row is both.
			if (bSelected)
				vRow.setBackgroundDrawable(SkinManager.getPlaylistSelected());
			else if (intRealIndex != -1 && intRealIndex == mPlayingIndex)
				vRow.setBackgroundDrawable(SkinManager.getPlaylistPlaying());
			else
				vRow.setBackgroundColor(mTransparentColor);
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "PlaylistArrayAdapter - getView");
		}

		return vRow;
	}

	// ---------------------------------------------------------------
	// Section index (fast scroll): a section starts at every shown row whose first letter differs
	// from the row before
	// ---------------------------------------------------------------

	private void refreshSectionIndex()
	{
		synchronized (mArrayLock)
		{
			// The index is kept unless the data changed or it is empty. An empty list therefore
			// rebuilds on every call.
			if (!mRefreshSectionIndex && mIndexSections.length != 0)
				return;

			List<ListViewSectionHolder> lstSections = new ArrayList<ListViewSectionHolder>();
			String strPrevious = null;

			for (int i = 0; i < mItems.size(); i++)
			{
				// The same letter rules as the file lists.
				String strLetter = CustomArrayAdapter.getSectionLetter(mItems.get(i));

				if (strLetter != null && !strLetter.equals(strPrevious))
				{
					ListViewSectionHolder holder = new ListViewSectionHolder();
					holder.mLetter = strLetter;
					holder.mItemPosition = i;
					lstSections.add(holder);
					strPrevious = strLetter;
				}
			}

			mIndexSections = lstSections.toArray(new ListViewSectionHolder[lstSections.size()]);
			mRefreshSectionIndex = false;
		}
	}

	@Override
	public Object[] getSections()
	{
		String[] arrSections = new String[0];

		try
		{
			refreshSectionIndex();

			synchronized (mArrayLock)
			{
				arrSections = new String[mIndexSections.length];

				for (int i = 0; i < mIndexSections.length; i++)
					arrSections[i] = mIndexSections[i].mLetter;
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "PlaylistArrayAdapter - getSections");
		}

		return arrSections;
	}

	@Override
	public int getPositionForSection(int pSection)
	{
		int intPosition = 0;

		try
		{
			refreshSectionIndex();

			synchronized (mArrayLock)
			{
				if (mIndexSections.length != 0)
				{
					if (pSection < 0)
						pSection = 0;
					else if (pSection >= mIndexSections.length)
						pSection = mIndexSections.length - 1;

					// No null check is needed; refreshSectionIndex only ever stores non-null
					// holders.
					intPosition = mIndexSections[pSection].mItemPosition;
				}
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "PlaylistArrayAdapter - getPositionForSection");
		}

		return intPosition;
	}

	@Override
	public int getSectionForPosition(int pPosition)
	{
		int intSection = 0;

		try
		{
			refreshSectionIndex();

			synchronized (mArrayLock)
			{
				for (int i = 0; i < mIndexSections.length; i++)
				{
					// Holders are in ascending position order, so the last one at or before
					// pPosition wins; 0 by default.
					if (mIndexSections[i].mItemPosition <= pPosition)
						intSection = i;
					else
						break;
				}
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "PlaylistArrayAdapter - getSectionForPosition");
		}

		return intSection;
	}

	@Override
	public void notifyDataSetChanged()
	{
		// Set before super notifies so observers see a rebuilt index.
		mRefreshSectionIndex = true;
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated()
	{
		mRefreshSectionIndex = true;
		super.notifyDataSetInvalidated();
	}
}
