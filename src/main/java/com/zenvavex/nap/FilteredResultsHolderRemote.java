/*
 * Holds long IDs beside jcifs SmbFile entries from SMB shares, with both lists created empty in
 * the constructor.
 */
package com.zenvavex.nap;

import java.util.ArrayList;

import jcifs.smb.SmbFile;

public class FilteredResultsHolderRemote {
	public ArrayList<Long> mItemIDs;
	public ArrayList<SmbFile> mItems;
		
	public FilteredResultsHolderRemote() {
		
		mItemIDs = new ArrayList<Long>();
		mItems = new ArrayList<SmbFile>();
		
	}
}
