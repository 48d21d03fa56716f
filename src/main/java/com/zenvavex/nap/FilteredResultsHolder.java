/*
 * Holds two public lists, long IDs and strings, created empty so callers can add to them without
 * null checks.
 */
package com.zenvavex.nap;

import java.util.ArrayList;

public class FilteredResultsHolder {
	public ArrayList<Long> mItemIDs;
	public ArrayList<String> mItems;
		
	public FilteredResultsHolder() {
		
		mItemIDs = new ArrayList<Long>();
		mItems = new ArrayList<String>();
		
	}
}
