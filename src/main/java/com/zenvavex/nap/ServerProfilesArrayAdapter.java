/*
 * Backs a filterable list of server profile rows: row 0 is a create-new entry and each later row
 * shows the profile one position lower in the static mArrProfiles array. The adapter keeps its own
 * parallel name and ID lists: mItems and mItemIDs are what the list shows, while mOriginalItems
 * and mOriginalItemIDs hold the full set built by the constructor. The inner filter computes
 * matches from the originals and publishResults swaps in the shown lists, with mArrayLock guarding
 * access because Android runs filtering off the UI thread.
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

public class ServerProfilesArrayAdapter extends ArrayAdapter<String> implements Filterable {

	/**
	 * Static, so it is shared by every instance and assigned from outside; getView indexes it with
	 * position minus one, and only clear() resets it.
	 */
	public static ServerProfile[] mArrProfiles = new ServerProfile[1];
	/**
	 * Next ID to hand out; IDs follow construction order, so items New, Home, Office get 0, 1, 2
	 * and keep them in any filtered view.
	 */
	protected long mLastUniqueID = 0;
    protected ArrayList<String> mItems = new ArrayList<String>();
    protected ArrayList<Long> mItemIDs = new ArrayList<Long>();
    /**
     * Full unfiltered lists; the name at index i pairs with the ID at the same index in
     * mOriginalItemIDs, and the filter reads both together.
     */
    protected ArrayList<String> mOriginalItems = new ArrayList<String>();
    protected ArrayList<Long> mOriginalItemIDs = new ArrayList<Long>();
    protected Filter mFilter = new PlaylistSongFilter();
    /**
     * Guards reads and swaps of the four lists between the filtering thread and the UI thread.
     */
    protected Object mArrayLock = new Object();    
    public static int mSelectedPosition = -1;
    protected int mTransparentColor = 0;
	
	/**
	 * Matches case-insensitively anywhere in the trimmed name, not only at its start, so the query
	 * ome keeps Home.
	 */
	private class PlaylistSongFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results;
		
			try { 
				results = new Filter.FilterResults();
				if (mOriginalItems == null) {
					// If we have not allocated the original values, lock the
					// array and allocate them.
					synchronized (mArrayLock) {
						mOriginalItems = new ArrayList<String>();
					}
				}
			
				// We do searching.
				if (prefix == null || prefix.length() == 0) {
					synchronized (mArrayLock) {
						// Copies rather than references, so the shown lists never alias the
						// originals.
						ArrayList<String> totalValues = new ArrayList<String>(mOriginalItems);
						ArrayList<Long> totalIDs = new ArrayList<Long>(mOriginalItemIDs);

						FilteredResultsHolder newHolder = new FilteredResultsHolder();
						newHolder.mItems = totalValues;
						newHolder.mItemIDs = totalIDs;
						results.values = newHolder;
						results.count = totalValues.size();
					}
				} else {
					// Lowercased with the same locale as each name, so case never affects the
					// match.
					String prefixString = prefix.toString().toLowerCase(NAPPreferences.LOCALE);

					ArrayList<String> filteredValues = new ArrayList<String>();
					ArrayList<Long> filteredIDs = new ArrayList<Long>();

					synchronized (mArrayLock) {
						for (int i = 0; i < mOriginalItems.size(); i++) {
							if (mOriginalItems.get(i).trim().toLowerCase(NAPPreferences.LOCALE).contains(prefixString) == true) {
								filteredValues.add(mOriginalItems.get(i));
								// The ID at the same index goes with the name, so each shown row
								// keeps its original ID.
								filteredIDs.add(mOriginalItemIDs.get(i));
							}
						}
					}

					FilteredResultsHolder newHolder = new FilteredResultsHolder();
					newHolder.mItems = filteredValues;
					newHolder.mItemIDs = filteredIDs;
					
					results.values = newHolder;
					results.count = filteredValues.size();
				}
			} catch (Exception ex) {
				NAPActivity.showErrorDialog(ex, "performFiltering");
				results = new Filter.FilterResults();
			}
			return results;
		}
		
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			try {
				// Assign the data to the mItems Array
				if (results.values.getClass() == FilteredResultsHolder.class) {
					FilteredResultsHolder newHolder = (FilteredResultsHolder)results.values;
					synchronized (mArrayLock) {
						mItems = newHolder.mItems;
						mItemIDs = newHolder.mItemIDs;
					}
				}			
				// Zero matches invalidates the data set instead of only reporting a change.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			} catch (Exception ex) {
				NAPActivity.showErrorDialog(ex, "publishResults");
			}
		}
	}
	
	public ServerProfilesArrayAdapter(Context context, int resource,
			int textViewResourceId, String[] objects) {
		super(context, resource, textViewResourceId, objects);
		mTransparentColor = context.getResources().getColor(android.R.color.transparent);
		try {
			synchronized (mArrayLock) {
				// Fills both display lists and hands out IDs before the snapshot, so the originals
				// start identical to what is shown.
				for (int i = 0; i < objects.length; i++) {
					mItems.add(objects[i]);
					mItemIDs.add(mLastUniqueID++);
				}
				// clone gives separate list objects holding the same entries, so later
				// reassignment of mItems leaves the originals in place.
				mOriginalItems = (ArrayList<String>)mItems.clone();
				mOriginalItemIDs = (ArrayList<Long>)mItemIDs.clone();
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "ServerProfilesArrayAdapter");
		}
	}

	public ServerProfilesArrayAdapter(Context context, int textViewResourceId,
			String[] objects) {
		super(context, textViewResourceId, objects);
		mTransparentColor = context.getResources().getColor(android.R.color.transparent);
		try {
			synchronized (mArrayLock) {
				for (int i = 0; i < objects.length; i++) {
					mItems.add(objects[i]);
					mItemIDs.add(mLastUniqueID++);
				}
				mOriginalItems = (ArrayList<String>)mItems.clone();
				mOriginalItemIDs = (ArrayList<Long>)mItemIDs.clone();				
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "ServerProfilesArrayAdapter");
		}
	}
	
    /**
     * Empties all four lists and also replaces the shared profile array with a fresh one-element
     * array, which affects every adapter instance.
     */
    public void clear() { 
    	try {
    		synchronized (mArrayLock) {
	    		notifyDataSetInvalidated();
	    		mItems.clear();
	    		mItemIDs.clear();
	    		mOriginalItems.clear();
	    		mOriginalItemIDs.clear();
	    		mArrProfiles = new ServerProfile[1];
    		}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex, "clear");
    	}
    }
    
    public void clearFiles() {
    	try {
    		synchronized (mArrayLock) {
	    		notifyDataSetInvalidated();
	    		mItems.clear();
	    		mItemIDs.clear();
	    		mOriginalItems.clear();
	    		mOriginalItemIDs.clear();
	    		//Do not clear the mArrProfiles object because it changes only when altering Server Profiles!!!
    		}
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex, "clearFiles");
    	}    	
    }
    
    @Override
    public int getCount() {
    	int count = 0;
    	try { count = mItems.size(); } catch (Exception ex) { NAPActivity.showErrorDialog(ex, "getCount"); }
    	return count;
    }
    
    /**
     * Counts every row regardless of the current filter.
     */
    public int getOriginalCount() {
    	int count = 0;
    	try { count = mOriginalItems.size(); } catch (Exception ex) { NAPActivity.showErrorDialog(ex, "getOriginalCount"); }    	
    	return count;
    }
    
    @Override
    public String getItem(int pPosition) {
    	// An out-of-range position shows the error dialog and returns an empty string instead of
    	// throwing.
    	String retObj = "";
    	try { retObj = mItems.get(pPosition); } catch (Exception ex) { NAPActivity.showErrorDialog(ex, "getItem"); }
    	return retObj;
    }
    
    @Override
    public int getPosition(String pItem) {
    	// indexOf gives -1 when absent and the first match when names repeat.
    	int retPos = -1;
    	try { retPos = mItems.indexOf(pItem); } catch (Exception ex) { NAPActivity.showErrorDialog(ex, "getPosition"); }
    	return retPos;
    }
    
    @Override
    public long getItemId(int position) {
    	// Returns the ID from construction, so after filtering to Office alone, position 0 reports
    	// ID 2; -1 signals a bad position.
    	long retVal = -1;
    	try { retVal = mItemIDs.get(position); } catch (Exception ex) { NAPActivity.showErrorDialog(ex, "getItemId"); }
    	return retVal;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the row; the code below assumes its root is a
        // LinearLayout holding these three views, and any cast or lookup failure ends in the error
        // dialog.
        View vi = super.getView(position, convertView, parent); 
        try {
        	ImageView imNetworkType = (ImageView)((LinearLayout)vi).findViewById(R.id.imNetworkType);
        	TextView txtName = (TextView)((LinearLayout)vi).findViewById(R.id.txtName);
        	TextView txtPath = (TextView)((LinearLayout)vi).findViewById(R.id.txtPath);
        	// Recycled rows can come from either kind, so each branch resets visibility, text size
        	// and layout params rather than relying on the inflated defaults.
        	if (position == 0) {
        		//This is the top-most create new Profile item, show only its centered name.
        		imNetworkType.setVisibility(View.GONE);
        		txtPath.setVisibility(View.GONE);
        		txtName.setTextSize(20);
        		RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        		newParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        		txtName.setLayoutParams(newParams);
        	} else {        	        	 
        		// Example: with a three-element array, position 3 shows mArrProfiles[2], while
        		// position 4 fails this check and keeps whatever styling the reused view had.
        		if ((position - 1) < mArrProfiles.length) {
        			position--;

        			//Show the profile's network type and path.
        			imNetworkType.setVisibility(View.VISIBLE);
        			txtPath.setVisibility(View.VISIBLE);
        			txtName.setTextSize(18);
        			RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        			newParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        			txtName.setLayoutParams(newParams);        	
        			// FTP rows show the address joined with the remote directory; LAN rows show
        			// only the address.
        			if (mArrProfiles[position].mFTPMode) {
        				imNetworkType.setImageDrawable(SkinManager.getFTPMode());
        				txtPath.setText(FileUtils.joinPaths(mArrProfiles[position].mAddress, mArrProfiles[position].mRemoteDirectory));
        			} else {
        				imNetworkType.setImageDrawable(SkinManager.getLANMode());
        				txtPath.setText(mArrProfiles[position].mAddress);			
        			}
	        	}
        	}
        } catch (Exception ex) {
        	NAPActivity.showErrorDialog(ex, "getView");
        }
        return vi;
    }

    @Override
    public Filter getFilter() {
    	Filter retFilter;
    	try {
    		// Recreated only when null; otherwise every call returns the same instance.
    		if (mFilter == null) {
    			mFilter = new PlaylistSongFilter();
    		}
    		retFilter = mFilter;
    	} catch (Exception ex) {
    		NAPActivity.showErrorDialog(ex, "getFilter");
    		// A fresh filter still works on this adapter's lists, since the inner class reads the
    		// enclosing instance's fields.
    		retFilter = new PlaylistSongFilter();
    	}
    	return retFilter;
    }
}
