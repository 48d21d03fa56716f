/*
 * Feeds a list of synchronization profile names to an Android list view, keeping a displayed
 * (filtered) list of names with a parallel list of unique IDs, plus separate original copies of
 * both. The constructors copy the given names, give each one an increasing ID and snapshot both
 * lists as the originals. The filter builds a new name/ID pair from the originals, and
 * publishResults swaps that pair in as the displayed lists. getView maps each displayed row back
 * to its original position through its ID: original row 0 gets a centered, title-only layout, and
 * later rows read the static mArrProfiles array, offset by one. Edits to the lists are
 * synchronized on mArrayLock, and most methods report exceptions through
 * NAPActivity.showErrorDialog and then return a default value.
 */
package com.zenvavex.nap;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SynchronizationProfilesArrayAdapter extends ArrayAdapter<String> implements Filterable
{
    /**
     * Static, so it is shared by every adapter instance; getView reads entry (original position -
     * 1) for each row after the first.
     */
    public static SyncProfile[] mArrProfiles    = new SyncProfile[1];
    public static int           mSelectedPosition = -1;

    /**
     * Next ID to hand out, incremented once per name added; neither clear nor clearFiles resets
     * it.
     */
    protected long              mLastUniqueID   = 0;

    /* The displayed lists and the original lists
     * used by the filter to compute result sets
     * and restore the original set when the search
     * is reset. */
    protected ArrayList<String> mItems          = new ArrayList<String>();
    /**
     * Parallel to mItems: the ID at index i belongs to the name at index i, and getView relies on
     * that pairing.
     */
    protected ArrayList<Long>   mItemIDs        = new ArrayList<Long>();
    protected ArrayList<String> mOriginalItems  = new ArrayList<String>();
    protected ArrayList<Long>   mOriginalItemIDs= new ArrayList<Long>();

    // Custom filter to filter profile names
    protected Filter            mFilter         = new PlaylistSongFilter();

    /* Object to synchronize on when the array
     * itself is edited (items added / removed). */
    protected Object            mArrayLock      = new Object();

    protected int               mTransparentColor = 0;

    //***********************************************
    //** Custom simple array adapter constructors ***
    //***********************************************

    public SynchronizationProfilesArrayAdapter(Context context, int resource, int textViewResourceId, String[] pFileNames)
    {
        // The superclass also receives the array, but getCount, getItem and getItemId are
        // overridden to read mItems and mItemIDs instead.
        super(context, resource, textViewResourceId, pFileNames);

        mTransparentColor = context.getResources().getColor(android.R.color.transparent);

        try
        {
            synchronized (mArrayLock)
            {
                // Example: names ["A", "B"] on a new adapter get IDs 0 and 1, leaving
                // mLastUniqueID at 2.
                for (int i=0; i < pFileNames.length; i++)
                {
                    mItems.add(pFileNames[i]);
                    mItemIDs.add(mLastUniqueID++);
                }

                // Cloning gives the originals their own lists, so a filter result that replaces
                // mItems and mItemIDs leaves the full set intact for later searches.
                mOriginalItems      = (ArrayList<String>)mItems.clone();
                mOriginalItemIDs    = (ArrayList<Long>)mItemIDs.clone();
            }
        }
        catch (Exception e)
        {
            NAPActivity.showErrorDialog(e, "ServerProfilesArrayAdapter");
        }
    }

    /**
     * Same setup as the constructor above, without a separate text view ID for the superclass.
     */
    public SynchronizationProfilesArrayAdapter(Context context, int textViewResourceId, String[] pFileNames)
    {
        super(context, textViewResourceId, pFileNames);

        mTransparentColor = context.getResources().getColor(android.R.color.transparent);

        try
        {
            synchronized (mArrayLock)
            {
                for (int i=0; i < pFileNames.length; i++)
                {
                    mItems.add(pFileNames[i]);
                    mItemIDs.add(mLastUniqueID++);
                }

                mOriginalItems      = (ArrayList<String>)mItems.clone();
                mOriginalItemIDs    = (ArrayList<Long>)mItemIDs.clone();
            }
        }
        catch (Exception e)
        {
            NAPActivity.showErrorDialog(e, "ServerProfilesArrayAdapter");
        }
    }

    /**
     * Unlike clearFiles, this also resets the static mArrProfiles to a single empty slot, which
     * affects every instance.
     */
    @Override
    public void clear()
    {
        try
        {
            synchronized (mArrayLock)
            {
                // Listeners are told the data is invalid before the lists are emptied, under the
                // same lock.
                super.notifyDataSetInvalidated();

                mItems.clear();
                mItemIDs.clear();
                mOriginalItems.clear();
                mOriginalItemIDs.clear();
                mArrProfiles = new SyncProfile[1];
            }
        }
        catch (Exception e)
        {
            NAPActivity.showErrorDialog(e, "clear");
        }
    }

    /**
     * Empties the displayed and original lists but keeps mArrProfiles as it is.
     */
    public void clearFiles()
    {
        try
        {
            synchronized (mArrayLock)
            {
                super.notifyDataSetInvalidated();

                mItems.clear();
                mItemIDs.clear();
                mOriginalItems.clear();
                mOriginalItemIDs.clear();
            }
        }
        catch (Exception e)
        {
            NAPActivity.showErrorDialog(e, "clearFiles");
        }
    }

	/** Returns the amount of data items in the list
     * SynchronizationProfilesArrayAdapter. */
	@Override
    public int getCount()
    {
        // Counts the displayed (filtered) list; returns 0 if reading it throws.
        int i = 0;

        try
        {
            i = mItems.size();
        }
        catch (Exception e)
        {
            NAPActivity.showErrorDialog(e, "getCount");
        }

        return i;
    }

    /** Returns the amount of data items in the original
     * list SynchronizationProfilesArrayAdapter, thus
     * not considering the filtered list. */
    public int getOriginalCount()
    {
        int i = 0;

        try
        {
            i = mOriginalItems.size();
        }
        catch (Exception e)
        {
            NAPActivity.showErrorDialog(e, "getOriginalCount");
        }

        return i;
    }

    /** Returns the item located at the specified
     * position within the filtered SynchronizationProfilesArrayAdapter. */
    @Override
    public String getItem(int pPosition)
    {
        // Stays "" when pPosition is out of range and get throws.
        String s = "";

        try
        {
            s = mItems.get(pPosition);
        }
        catch (Exception e)
        {
            NAPActivity.showErrorDialog(e, "getItem");
        }

        return s;
    }

    /** Returns the position of the item specified in
     * the filtered SynchronizationProfilesArrayAdapter. */
    @Override
    public int getPosition(String pItem)
    {
        // Searches only the filtered list; with duplicate names indexOf returns the first match,
        // and -1 when absent.
        int i = -1;

        try
        {
            i = mItems.indexOf(pItem);
        }
        catch (Exception e)
        {
            NAPActivity.showErrorDialog(e, "getPosition");
        }

        return i;
    }

    @Override
    public long getItemId(int pPosition)
    {
        // Returns the stable ID assigned at construction rather than the position, so a row keeps
        // its ID across filtering; -1 on failure.
        long l = -1;

        try
        {
            l = mItemIDs.get(pPosition);
        }
        catch (Exception e)
        {
            NAPActivity.showErrorDialog(e, "getItemId");
        }

        return l;
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent)
    {
        // The superclass inflates or reuses the row and fills its text through getItem, which is
        // overridden here to read the filtered list.
        View    v = super.getView(pPosition, pConvertView, pParent);

        try
        {
            ImageView imNetworkType = (ImageView)((LinearLayout)v).findViewById(R.id.imNetworkType);
            TextView txtName = (TextView)((LinearLayout)v).findViewById(R.id.txtName);
            TextView txtPath = (TextView)((LinearLayout)v).findViewById(R.id.txtPath);
            LinearLayout layout = (LinearLayout)v;

            //-- Map the filtered row to its row in the original, unfiltered list.
            pPosition = mOriginalItemIDs.indexOf(mItemIDs.get(pPosition));

            // The first original entry has no matching profile, so it is drawn as a centered,
            // larger title with no icon or path.
            if (pPosition == 0)
            {
                // Hide the ImageView + the sub-title & change the size of the title.
                imNetworkType.setVisibility(View.GONE);
                txtPath.setVisibility(View.GONE);
                txtName.setTextSize(20);

                // Both branches reset visibility, text size and layout params because pConvertView
                // may be a recycled row last set up by the other branch.
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                rp.addRule(RelativeLayout.CENTER_IN_PARENT);
                txtName.setLayoutParams(rp);                

            }
            else if (pPosition - 1 < mArrProfiles.length)
            {
                // Converts to a profile index, e.g. original index 3 reads mArrProfiles[2]; rows
                // whose index falls past the array skip both branches and keep the superclass's
                // setup.
                pPosition--;    //-- we have already handled the first item.

                imNetworkType.setVisibility(View.VISIBLE);
                txtPath.setVisibility(View.VISIBLE);

                // The stored remote directory has its details, FTP delimiter and the "[|RDir|]"
                // marker stripped before it is shown as the sub-title.
                String   remoteDirectory = RemoteNetworkUtils.removeDetails(mArrProfiles[pPosition].mRemoteDirectory);

                remoteDirectory = RemoteNetworkUtils.ftpRemoveDelimiter(remoteDirectory).replace("[|RDir|]", "");

                txtName.setTextSize(18);

                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                txtName.setLayoutParams(rp);

                // Only the icon depends on the mode; both branches show the same cleaned path.
                if (mArrProfiles[pPosition].mFTPMode) // == true - handle LAN/FTP icon
                {
                    imNetworkType.setImageDrawable(SkinManager.getFTPMode());

                    txtPath.setText(remoteDirectory);
                }
                else
                {
                    imNetworkType.setImageDrawable(SkinManager.getLANMode());

                    txtPath.setText(remoteDirectory);
                }
            }
        }
        catch (Exception e)
        {
            NAPActivity.showErrorDialog(e, "getView");
        }

        return v;
    }

    //************************************************
    //****** Functions related to the filter ********
    //************************************************

    @Override
    public Filter getFilter()
    {
        // Recreates the filter if the field was nulled; if that fails, a fresh filter not stored
        // in the field is returned.
        Filter f = null;

        try
        {
            if (mFilter == null)
            {
                mFilter = new PlaylistSongFilter();
            }

            f = mFilter;
        }
        catch (Exception e)
        {
            NAPActivity.showErrorDialog(e, "getFilter");

            f = new PlaylistSongFilter();
        }

        return f;
    }

	/** Custom filter class to filter / search
     * the items whose name contains the given
     * text, ignoring case. */
	private class PlaylistSongFilter extends Filter
    {
        /**
         * Works only on the originals and returns new lists inside a FilteredResultsHolder; the
         * displayed lists are not touched until publishResults.
         */
        @Override
        protected FilterResults performFiltering(CharSequence pPrefix)
        {
            FilterResults results = null;

            try
            {
                results = new FilterResults();

                //-- In case the original list, to retrieve names from, is null - "create" it.
                if (mOriginalItems == null)
                {
                    synchronized (mArrayLock)
                    {
                        mOriginalItems = new ArrayList<String>();
                    }
                }

                // A null or empty query returns copies of the full original lists, which restores
                // the unfiltered view.
                if (pPrefix == null || pPrefix.length() == 0)
                {
                    synchronized (mArrayLock)
                    {
                        ArrayList<String> list      = new ArrayList<String>(mOriginalItems);
                        ArrayList<Long> listIDs     = new ArrayList<Long>(mOriginalItemIDs);

                        FilteredResultsHolder resultsHolder = new FilteredResultsHolder();
                        resultsHolder.mItems    = list;
                        resultsHolder.mItemIDs  = listIDs;

                        results.values = resultsHolder;
                        results.count = list.size();
                    }
                }
                else
                {
                    // Both the query and each trimmed name are lower-cased with the app locale, so
                    // matching is a case-insensitive substring test: "home" matches " My Home ".
                    String prefixString = pPrefix.toString().toLowerCase(NAPPreferences.LOCALE);

                    ArrayList<String>   filteredValues  = new ArrayList<String>();
                    ArrayList<Long>     filteredIDs     = new ArrayList<Long>();

                    //-- Do the filtering.
                    synchronized (mArrayLock)
                    {
                        // The ID is taken from the same index as the name, keeping each filtered
                        // pair aligned for getView's ID lookup.
                        for (int i= 0; i < mOriginalItems.size(); i++)
                        {
                            if (mOriginalItems.get(i).trim().toLowerCase(NAPPreferences.LOCALE).contains(prefixString) == true)
                            {
                                filteredValues.add(mOriginalItems.get(i));
                                filteredIDs.add(mOriginalItemIDs.get(i));
                            }
                        }
                    }

                    FilteredResultsHolder resultsHolder = new FilteredResultsHolder();
                    resultsHolder.mItems    = filteredValues;
                    resultsHolder.mItemIDs  = filteredIDs;

                    results.values = resultsHolder;
                    results.count = filteredValues.size();
                }
            }
            catch (Exception e)
            {
                // The fallback FilterResults carries no holder and a count of 0.
                NAPActivity.showErrorDialog(e, "performFiltering");

                //-- Return an empty results set.
                results = new FilterResults();
            }

            return results;
        }

        /**
         * Replaces the displayed lists with the filtered pair under the lock, then refreshes the
         * view.
         */
        @Override
        protected void publishResults(CharSequence pConstraint, FilterResults pResults)
        {
            try
            {
                if (pResults.values.getClass() == FilteredResultsHolder.class)
                {
                    FilteredResultsHolder resultsHolder = (FilteredResultsHolder)pResults.values;

                    synchronized (mArrayLock)
                    {
                        mItems      = (ArrayList<String>)resultsHolder.mItems;
                        mItemIDs    = (ArrayList<Long>)resultsHolder.mItemIDs;
                    }
                }

                // A non-empty result redraws the rows; zero matches marks the data set invalid
                // instead.
                if (pResults.count > 0)
                {
                    notifyDataSetChanged();
                }
                else
                {
                    notifyDataSetInvalidated();
                }
            }
            catch (Exception e)
            {
                NAPActivity.showErrorDialog(e, "publishResults");
            }
        }
    }
}
