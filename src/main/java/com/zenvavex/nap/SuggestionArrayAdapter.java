/*
 * Supplies address suggestions to a list with a prefix filter. It keeps two pairs of parallel
 * lists: mOriginalItems/mOriginalItemIDs hold every suggestion, and mItems/mItemIDs hold what is
 * shown now. AddressSuggestionFilter builds a filtered copy of the original lists off the UI
 * thread, and publishResults swaps that copy into the shown lists. mArrayLock guards each read or
 * swap of these lists. The accessors catch any exception, report it through
 * NAPActivity.showErrorDialog and return a default value.
 */
package com.zenvavex.nap;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

public class SuggestionArrayAdapter extends ArrayAdapter<String> implements Filterable {

	/**
	 * One-shot switch: when set, the next filtering with a non-empty prefix yields no items and
	 * clears the switch. It is static, so every adapter shares it.
	 */
	public static boolean mEmptyFilterResult = false;
	/**
	 * Counter for item IDs. Each item gets the next value, so IDs stay with their strings after
	 * filtering and match by index across each list pair.
	 */
	protected long mLastUniqueID = 0;
    protected ArrayList<String> mItems = new ArrayList<String>();
    protected ArrayList<Long> mItemIDs = new ArrayList<Long>();
    protected ArrayList<String> mOriginalItems = new ArrayList<String>();
    protected ArrayList<Long> mOriginalItemIDs = new ArrayList<Long>();
    protected Filter mFilter = new AddressSuggestionFilter();
    protected Object mArrayLock = new Object();
    public static final String CLEAR_ADDRESS_TEXT = "[Clear Text]";
    
    
    /**
     * Both constructors copy objects into mItems with fresh IDs and then clone the lists into the
     * originals. Filtering therefore works on separate lists from the ones shown.
     */
    @SuppressWarnings("unchecked")
    public SuggestionArrayAdapter(Context context, int listViewID, int textViewResourceId, String[] objects) {
        super(context, listViewID, textViewResourceId, objects);
        try {
	        synchronized(mArrayLock) {
	        	for (int i = 0; i < objects.length; i++) {
	        		mItems.add(objects[i]);
	        		mItemIDs.add(Long.valueOf(mLastUniqueID++));
	        	}
	        	mOriginalItems = (ArrayList<String>)mItems.clone();
	        	mOriginalItemIDs = (ArrayList<Long>)mItemIDs.clone();
	        }
        } catch (Exception e) {
			NAPActivity.showErrorDialog(e, "AddressSuggestionArrayAdapter");
        }
    }

    @SuppressWarnings("unchecked")
    public SuggestionArrayAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
        try {
        	synchronized(mArrayLock) {
	        	for (int i = 0; i < objects.length; i++) {
	        		mItems.add(objects[i]);
	        		mItemIDs.add(Long.valueOf(mLastUniqueID++));
	        	}
	        	mOriginalItems = (ArrayList<String>)mItems.clone();
	        	mOriginalItemIDs = (ArrayList<Long>)mItemIDs.clone();
	        }
        } catch (Exception e) {
			NAPActivity.showErrorDialog(e, "AddressSuggestionArrayAdapter");
        }
    }
    
    @Override
    public void clear() {
    	try {
	        synchronized(mArrayLock) {
				// Notifies the view before the lists are emptied. Both the shown and the original
				// lists are cleared, so a later filter finds nothing.
				super.notifyDataSetInvalidated();
	        	mItems.clear();
		        mItemIDs.clear();
		        mOriginalItems.clear();
		        mOriginalItemIDs.clear();
	        }
    	} catch (Exception e) {
			NAPActivity.showErrorDialog(e, "clear");
    	}
    }
    
    /**
     * Empties the shown and original lists in the same way as clear().
     */
    public void clearFiles() {
    	try {
    		synchronized(mArrayLock) {
    			super.notifyDataSetInvalidated();
		        mItems.clear();
		        mItemIDs.clear();
		        mOriginalItems.clear();
		        mOriginalItemIDs.clear();
    		}
    	} catch (Exception e) {
			NAPActivity.showErrorDialog(e, "clearFiles");
    	}
    }

    /**
     * Counts the filtered list, not the superclass array, so the view shows only the current
     * filter result.
     */
    @Override
    public int getCount() {
    	int iCount = 0;
    	try {
    		iCount = mItems.size();
    	} catch (Exception e) {
			NAPActivity.showErrorDialog(e, "getCount");
    	}
    	return iCount;
    }
    
    public int getOriginalCount() {
    	int iCount = 0;
    	try {
    		iCount = mOriginalItems.size();
    	} catch (Exception e) {
			NAPActivity.showErrorDialog(e, "getOriginalCount");
    	}
    	return iCount;
    }
    
    /**
     * On a bad position the error is reported and "" is returned.
     */
    @Override
    public String getItem(int pPosition) {
    	String strItem = "";
    	try {
    		strItem = mItems.get(pPosition);
    	} catch (Exception e) {
			NAPActivity.showErrorDialog(e, "getItem");
    	}
    	return strItem;
    }
    
    @Override
    public int getPosition(String pItem) {
        int iPosition = -1;
        try {
        	iPosition = mItems.indexOf(pItem);
        } catch (Exception e) {
			NAPActivity.showErrorDialog(e, "getPosition");
        }
        return iPosition;
    }
    
    /**
     * Returns the stable ID assigned at construction, or -1 on a bad position.
     */
    @Override
    public long getItemId(int pPosition) {
    	long lID = -1;
    	try {
    		lID = mItemIDs.get(pPosition);
    	} catch (Exception e) {
			NAPActivity.showErrorDialog(e, "getItemId");
    	}
    	return lID;
    }
    
    /**
     * Builds a filter lazily if none exists, and also returns a new one after an error.
     */
    @Override
    public Filter getFilter() {
    	Filter ptrFilter = null;
    	try {
	        if (mFilter == null) {
	            mFilter = new AddressSuggestionFilter();
	        }
	        ptrFilter = mFilter;
    	} catch (Exception e) {
			NAPActivity.showErrorDialog(e, "getFilter");
			ptrFilter = new AddressSuggestionFilter();
    	}
        return ptrFilter;
    }
	
	private class AddressSuggestionFilter extends Filter {
        
        /**
         * Runs on the filter's worker thread. Every branch puts a FilteredResultsHolder of new
         * lists into the results, so the lists that publishResults installs are never the original
         * lists themselves.
         */
        @Override
        protected FilterResults performFiltering(CharSequence pPrefix) {
        	FilterResults ptrFilterResults = null;
        	try {
	            ptrFilterResults = new FilterResults();
	            if (mOriginalItems == null) {
	                synchronized(mArrayLock) {
	                	mOriginalItems = new ArrayList<String>();
	                }
	            }
	            // An empty or null prefix restores every original item.
	            if (pPrefix == null || pPrefix.length() == 0) {
	                synchronized(mArrayLock) {
	                	ArrayList<String> list = new ArrayList<String>(mOriginalItems);
	                	ArrayList<Long> idList = new ArrayList<Long>(mOriginalItemIDs);
	                	FilteredResultsHolder newHolder = new FilteredResultsHolder();
	                	newHolder.mItems = list;
	                	newHolder.mItemIDs = idList;
	                	ptrFilterResults.values = newHolder;
	 	                ptrFilterResults.count = list.size();
	                }
	            } else {
	            	if (mEmptyFilterResult) {
	            		mEmptyFilterResult = false;
	                	ArrayList<String> list = new ArrayList<String>();
	                	ArrayList<Long> idList = new ArrayList<Long>();
	                	FilteredResultsHolder newHolder = new FilteredResultsHolder();
	                	newHolder.mItems = list;
	                	newHolder.mItemIDs = idList;
	                	ptrFilterResults.values = newHolder;
	 	                ptrFilterResults.count = 0;
	            	} else {
		                // Example: the prefix " SER " becomes "ser".
		                String prefixString = pPrefix.toString().toLowerCase(NAPPreferences.LOCALE).trim();
		                ArrayList<String> values = new ArrayList<String>();
		                ArrayList<Long> valueIDs = new ArrayList<Long>();
		                synchronized(mArrayLock) {
		                    for (int i = 0; i < mOriginalItems.size(); i++) {
		                    	if (mOriginalItems.get(i).toLowerCase(NAPPreferences.LOCALE).equals(CLEAR_ADDRESS_TEXT.toLowerCase(NAPPreferences.LOCALE)) ||
		                    			mOriginalItems.get(i).trim().toLowerCase(NAPPreferences.LOCALE).startsWith(prefixString) ||
		                    			("smb://" + mOriginalItems.get(i)).trim().toLowerCase(NAPPreferences.LOCALE).startsWith(prefixString)) {
		                    		values.add(mOriginalItems.get(i));
		                    		valueIDs.add(mOriginalItemIDs.get(i));
		                    	}
		                    }
		                }
	                	FilteredResultsHolder newHolder = new FilteredResultsHolder();
	                	newHolder.mItems = values;
	                	newHolder.mItemIDs = valueIDs;
	                	ptrFilterResults.values = newHolder;
		                ptrFilterResults.count = values.size();
	            	}
	            }
        	} catch (Exception e) {
    			NAPActivity.showErrorDialog(e, "performFiltering");
    			ptrFilterResults = new FilterResults();
        	}
            return ptrFilterResults;
        }

		/**
		 * Runs on the UI thread and replaces the shown lists under the lock.
		 */
		@Override
        protected void publishResults(CharSequence pConstraint, FilterResults pResults) {
        	try {
	        	if (pResults.values.getClass() == FilteredResultsHolder.class) {
		        	FilteredResultsHolder newHolder = (FilteredResultsHolder)pResults.values;
		            synchronized(mArrayLock) {
		                mItems = newHolder.mItems;
		                mItemIDs = newHolder.mItemIDs;
		            }
	        	}
	            // An empty result invalidates the view instead of refreshing it.
	            if (pResults.count > 0) {
	                notifyDataSetChanged();
	            } else {
	                notifyDataSetInvalidated();
	            }
        	} catch (Exception e) {
    			NAPActivity.showErrorDialog(e, "publishResults");
        	}
        }
    }
}
