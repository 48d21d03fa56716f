/*
 * Backs a list view of remote FTP directory entries. Display names in the inherited mItems list
 * run parallel by index to the FTPFile objects in mFiles, and a boolean array marks which rows are
 * selected. Names starting with ":?dir?:" (and, in some checks, ":?dirlk?:") mark directories, and
 * ".." marks the parent entry. The selection state, paths, port and passive flag are static, so
 * every instance shares them; the constructor resizes the selection array and clear resets them
 * all. Most methods lock mArrayLock and show exceptions through NAPActivity.showErrorDialog rather
 * than throwing.
 */
package com.zenvavex.nap;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.sauronsoftware.ftp4j.FTPFile;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FTPArrayAdapter extends CustomArrayAdapter implements CustomArrayAdapterInterface{
    
	/**
	 * Caches a row's child views in the row tag, so getView looks them up only when it inflates a
	 * new row.
	 */
	static class ViewHolder {
    	TextView mTextView;
    	ImageView mIconView;
	}
    
	/**
	 * Static: when true, mArrSelected marks the rows; when false, only mSelectedIndex counts as
	 * the selection.
	 */
	public static boolean mMultiSelectMode = true;
    /**
     * Holds one flag per row by position. The constructor sizes it to the file count, so every
     * loop over it is also bounded by the size of mItems or mFiles.
     */
    public static boolean mArrSelected[] = new boolean[1];
    public static int mSelectedIndex = -1;
    
    /**
     * Parallel to mItems: index i here is the file behind display name i, and the getAll* methods
     * rely on that pairing.
     */
    protected ArrayList<FTPFile> mFiles = new ArrayList<FTPFile>();
    /**
     * These static connection settings are shared by all instances; clear resets them to an empty
     * path, port 21 and passive mode.
     */
    public static String mCurrentPath = "";
    public static String mRootPath = "";
    public static int mPortNumber = 21;
    public static boolean mPassive = true;
    
    public FTPArrayAdapter(Context pContext, String[] pObjects, FTPFile[] pFiles) {
    	super(pContext, pObjects);
    	
    	try{
	    	synchronized (mArrayLock){
	    		// Reallocating the static array drops any selection left from an earlier listing;
	    		// its length follows pFiles, not pObjects.
	    		mArrSelected = new boolean[pFiles.length];
	    		
	    		for (int i = 0; i < pFiles.length; i++){
	    			mFiles.add(pFiles[i]);
	    		}
	    	}
    	}catch (Exception E){
    		NAPActivity.showErrorDialog(E , "FTPFilesArrayAdapter");
    	}
    }
    
    public void clear(){
    	try{
    	synchronized (mArrayLock){
        	mItems.clear();
        	mItemIDs.clear();
        	
        	mFiles.clear();
        	mOriginalItems.clear();
    		mOriginalItemIDs.clear();
    		
    		// Left at length one rather than zero, and mSelectedIndex -1 means there is no single
    		// selection.
    		mArrSelected = new boolean[1];
    		
    		mSelectedIndex = -1;
    		// Unlike clearFiles, clear also resets the path and connection settings to their
    		// defaults.
    		mRootPath = "";
    		mCurrentPath = "";
    		mPortNumber = 21;
    		mPassive = true;
    		
    		// Empties the section table and sets the flag asking for it to be rebuilt.
    		mIndexSections = new ListViewSectionHolder[0];
		    	mRefreshSectionIndex = true;
    	}
    	}catch (Exception E){
    		NAPActivity.showErrorDialog(E , "FTPFilesArrayAdapter - clear");
    	}
    }
    
    public void clearFiles(){
    	try{
    	synchronized (mArrayLock){
    		// Notifies the list that its data is invalid before emptying the lists; selection and
    		// connection statics are kept.
    		this.notifyDataSetInvalidated();
    		
    		mItems.clear();
        	mItemIDs.clear();
        	
        	mFiles.clear();
        	mOriginalItems.clear();
    		mOriginalItemIDs.clear();

    		mIndexSections = new ListViewSectionHolder[0];
		    	mRefreshSectionIndex = true;
    	}
    	}catch (Exception E){
    		NAPActivity.showErrorDialog(E , "FTPFilesArrayAdapter - clearFiles");
    	}
    }
    
    /**
     * True only if at least one entry is selected and every selected name carries a directory
     * prefix; any error gives false.
     */
    public boolean checkSelectedIsDirectory(){
    	try{
	    	List<String> lstSelectedFiles = getSelectedItems();
			for (int i = 0; i < lstSelectedFiles.size(); i++){
				if (!( lstSelectedFiles.get(i).startsWith(":?dir?:") || lstSelectedFiles.get(i).startsWith(":?dirlk?:") ) ){
					return false;
				}
			}
	
			// Checked after the loop, because an empty selection would otherwise pass as "all
			// directories".
			if (lstSelectedFiles.size() == 0){
				return false;
			}
			return true;
    	}catch (Exception E){
    		Log.e("NAP", E.getMessage() + " Source: checkSelectedIsDirectory");
    	}
    	return false;
    }
    
    /**
     * True if something is selected and the parent entry ".." is not among the selection.
     */
    public boolean checkSelectedIsDirectoryOrFile(){
    	try{
	    	List<String> lstSelectedFiles = getSelectedItems();
			for (int i = 0; i < lstSelectedFiles.size(); i++){
				if (lstSelectedFiles.get(i).equals("..")){
					return false;
				}
			}
	
			if (lstSelectedFiles.size() == 0){
				return false;
			}
			return true;
    	}catch (Exception E){
    		Log.e("NAP", E.getMessage() + " Source: checkSelectedIsDirectoryOrFile");
    	}
    	return false;
    }
    
    /**
     * Each selected name must be a directory or be accepted by SongLoader.isSong; a directory plus
     * one non-song file gives false.
     */
    public boolean checkSelectedIsDirectoryOrSong(){
    	try{
	    	List<String> lstSelectedFiles = getSelectedItems();
			for (int i = 0; i < lstSelectedFiles.size(); i++){
				if ( !(SongLoader.isSong(lstSelectedFiles.get(i)) || lstSelectedFiles.get(i).startsWith(":?dir?:") || lstSelectedFiles.get(i).startsWith(":?dirlk?:") ) ){
					return false;
				}
			}
	
			if (lstSelectedFiles.size() == 0){
				return false;
			}
			return true;
    	}catch (Exception E){
    		Log.e("NAP", E.getMessage() + " Source: checkSelectedIsDirectoryOrSong");
    	}
    	return false;
    }
    
    /**
     * With more than one entry, the entry at index 0 is left out: five entries give an array of
     * the four at indexes 1 to 4. A single entry is returned as is, no entries give an empty
     * array, and an error gives null.
     */
    public FTPFile[] getFiles(){
    	FTPFile[] smbFReturnFiles = null;
    	
    	try{
	    	synchronized (mArrayLock){
	    		if (mFiles != null){
	    			if (mFiles.size() > 1){
			    		smbFReturnFiles = new FTPFile[mFiles.size() - 1];
			    		
			    		int intResultSize = 0;
		    			for (int i = 1; i < mFiles.size() && intResultSize < smbFReturnFiles.length; i++){
		    				smbFReturnFiles[intResultSize] = mFiles.get(i);
		    				intResultSize++;
		    			}
	    			}else{
	    				smbFReturnFiles = new FTPFile[mFiles.size()];
	    				
	    				for (int i = 0; i < mFiles.size(); i++){
		    				smbFReturnFiles[i] = mFiles.get(i);
		    			}
	    			}
	    		}
	    	}
    	}catch (Exception E){
    		NAPActivity.showErrorDialog(E , "FTPFilesArrayAdapter - getFiles");
    		smbFReturnFiles = null;
    	}
    	
    	return smbFReturnFiles;
    }
    
    /**
     * An out-of-range position is caught and shown as an error dialog, and null is returned.
     */
    public FTPFile getFile(int pPosition){
    	FTPFile fRetFile = null;
    	
    	try{
	    	synchronized (mArrayLock){
	    		fRetFile = mFiles.get(pPosition);
	    	}
    	}catch (Exception E){
    		NAPActivity.showErrorDialog(E , "FTPFilesArrayAdapter - getFile");
    	}
    	
    	return fRetFile;
    }
    
    /**
     * Marks every row except ".." and, if no single index is set yet, records the first marked row
     * in mSelectedIndex.
     */
    public void selectAll(){
    	try{
	    	synchronized (mArrayLock){
	    		for (int i = 0; i < mArrSelected.length && i < mItems.size(); i++){
	    			if (!mItems.get(i).equalsIgnoreCase("..")){
	    				mArrSelected[i] = true;
	    				if (mSelectedIndex == -1){
	    					mSelectedIndex = i;
	    				}
	    			}
	    		}
	    	}
    	}catch (Exception E){
    		NAPActivity.showErrorDialog(E, "FTPFilesArrayAdapter - selectAll");
    	}
    	// Runs outside the lock and even after an error, so the list redraws with whatever state
    	// was reached.
    	notifyDataSetChanged();
    }

    public void unselectAll(){
    	try{
    	synchronized (mArrayLock){
    		mSelectedIndex = -1;
    		for (int i = 0; i < mArrSelected.length; i++){
    			mArrSelected[i] = false;
    		}
    	}
    	}catch (Exception E){
    		NAPActivity.showErrorDialog(E, "FTPFilesArrayAdapter - unselectAll");
    	}
    	notifyDataSetChanged();
    }
    
    /**
     * Clears first, then marks every row that is not ".." and lacks the ":?dir?:" prefix;
     * mSelectedIndex stays -1.
     */
    public void selectFiles(){
    	unselectAll();
    	
    	try{
	    	synchronized (mArrayLock){
	    		for (int i = 0; i < mArrSelected.length && i < mItems.size(); i++){
	    			if (!mItems.get(i).equalsIgnoreCase("..") && !mItems.get(i).startsWith(":?dir?:")){
	    				mArrSelected[i] = true;
	    			}
	    		}
	    	}
    	}catch (Exception E){
    		NAPActivity.showErrorDialog(E, "FTPFilesArrayAdapter - selectFiles");
    	}
    	notifyDataSetChanged();
    }
    
    /**
     * Clears first, then marks only rows with the ":?dir?:" prefix.
     */
    public void selectDirectories(){
    	unselectAll();
    	
    	try{
	    	synchronized (mArrayLock){
	    		for (int i = 0; i < mArrSelected.length && i < mItems.size(); i++){
	    			if (!mItems.get(i).equalsIgnoreCase("..") && mItems.get(i).startsWith(":?dir?:")){
	    				mArrSelected[i] = true;
	    			}
	    		}
	    	}
    	}catch (Exception E){
    		NAPActivity.showErrorDialog(E, "FTPFilesArrayAdapter - selectDirectories");
    	}
    	notifyDataSetChanged();
    }
    
    /**
     * Walks mItems and takes the FTPFile at the same index; the size check skips any name with no
     * matching file.
     */
    public List<FTPFile> getAllFileFiles(){
    	List<FTPFile> fReturnFiles = new LinkedList<FTPFile>();
    	
    	try{
	    	synchronized (mArrayLock){
	    		for (int i = 0; i < mItems.size(); i++){
	    			if (!mItems.get(i).startsWith(":?dir?:") && !mItems.get(i).equals("..") ){
	    				if (i < mFiles.size()){
	    					fReturnFiles.add(mFiles.get(i));
	    				}
	    			}
	    		}
	    	}
    	}catch (Exception E){
    		NAPActivity.showErrorDialog(E, "FTPFilesArrayAdapter - getAllFileFiles");
    	}
    	
    	return fReturnFiles;
    }
    
    /**
     * Same walk as getAllFileFiles, but it keeps only the ":?dir?:" rows.
     */
    public List<FTPFile> getAllDirectoryFiles(){
    	List<FTPFile> fReturnFiles = new LinkedList<FTPFile>();
    	
    	try{
	    	synchronized (mArrayLock){
	    		for (int i = 0; i < mItems.size(); i++){
	    			if (mItems.get(i).startsWith(":?dir?:") ){
	    				if (i < mFiles.size()){
	    					fReturnFiles.add(mFiles.get(i));
	    				}
	    			}
	    		}
	    	}
    	}catch (Exception E){
    		NAPActivity.showErrorDialog(E, "FTPFilesArrayAdapter - getAllDirectoryFiles");
    	}
    	
    	return fReturnFiles;
    }
    
    /**
     * Returns every row except "..", files and directories alike.
     */
    public List<FTPFile> getAllFilesGenuine(){
    	List<FTPFile> fReturnFiles = new LinkedList<FTPFile>();
    	
    	try{
	    	synchronized (mArrayLock){
	    		for (int i = 0; i < mItems.size(); i++){
	    			if (!mItems.get(i).equals("..") ){
	    				if (i < mFiles.size()){
	    					fReturnFiles.add(mFiles.get(i));
	    				}
	    			}
	    		}
	    	}
    	}catch (Exception E){
    		NAPActivity.showErrorDialog(E, "FTPFilesArrayAdapter - getAllFilesGenuine");
    	}
    	
    	return fReturnFiles;
    }
    
    /**
     * Returns a copy of mFiles in order, including the entry at index 0 that getFiles drops.
     */
    public List<FTPFile> getAllFiles(){
    	List<FTPFile> fReturnFiles = new LinkedList<FTPFile>();
    	
    	try{
	    	synchronized (mArrayLock){
	    		for (int i = 0; i < mFiles.size(); i++){
	    			fReturnFiles.add(mFiles.get(i));
	    		}
	    	}
    	}catch (Exception E){
    		NAPActivity.showErrorDialog(E, "FTPFilesArrayAdapter - getAllFiles");
    	}
    	
    	return fReturnFiles;
    }
    
    /**
     * Returns display names that still carry any directory prefix; in single-select mode this is
     * just the item at mSelectedIndex.
     */
    public List<String> getSelectedItems(){
    	List<String> strSelectedFiles = new LinkedList<String>();
    	
    	try{
	    	synchronized (mArrayLock){
	    		if (mMultiSelectMode){
	    			for (int i = 0; i < mItems.size() && i < mArrSelected.length; i++){
	    				if (mArrSelected[i]){
	    					strSelectedFiles.add(mItems.get(i));
	    				}
	    			}
	    		}else{
	    			if (mSelectedIndex != -1){
	    				strSelectedFiles.add(this.getItem(mSelectedIndex));
	    			}
	    		}
	    	}
    	}catch (Exception E){
    		NAPActivity.showErrorDialog(E, "FTPFilesArrayAdapter - getSelectedItems");
    		strSelectedFiles = new LinkedList<String>();
    	}
    	
    	return strSelectedFiles;
    }
    
    /**
     * In single mode getFile takes mArrayLock again; Java monitors are reentrant, so this does not
     * block.
     */
    public List<FTPFile> getSelectedFiles(){
    	List<FTPFile> fSelectedFiles = new LinkedList<FTPFile>();
    	
    	try{
	    	synchronized (mArrayLock){
	    		if (mMultiSelectMode){
	    			for (int i = 0; i < mFiles.size() && i < mArrSelected.length; i++){
	    				if (mArrSelected[i]){
	    					fSelectedFiles.add(mFiles.get(i));
	    				}
	    			}
	    		}else{
	    			if (mSelectedIndex != -1){
	    				fSelectedFiles.add(this.getFile(mSelectedIndex));
	    			}
	    		}
	    	}
    	}catch (Exception E){
    		NAPActivity.showErrorDialog(E, "FTPFilesArrayAdapter - getSelectedFiles");
    	}
    	
    	return fSelectedFiles;
    }
    
    /**
     * In multi-select mode this returns the first marked row, in single mode mSelectedIndex, and
     * -1 when nothing is selected.
     */
    public int getSelectedIndex(){
    	int intSelectedIndex = -1;
    	
    	try{
	    	synchronized (mArrayLock){
	    		if (mMultiSelectMode){
	    			for (int i = 0; i < mArrSelected.length; i++){
	    				if (mArrSelected[i]){
	    					return i;
	    				}
	    			}
	    		}else{
	    			if (mSelectedIndex != -1){
	    				intSelectedIndex = mSelectedIndex;
	    			}
	    		}
	    	}
    	}catch (Exception E){
    		NAPActivity.showErrorDialog(E, "FTPFilesArrayAdapter - getSelectedIndex");
    	}

		return intSelectedIndex;
    }
    
    /**
     * Returns null, not an empty list, in single mode with nothing selected or after an error;
     * multi mode with nothing marked gives an empty list.
     */
    public List<Integer> getSelectedIndexes(){
    	List<Integer> lstIntSelectedIndexes = null;
    	
    	try{
	    	synchronized (mArrayLock){
	    		if (mMultiSelectMode){
	    			lstIntSelectedIndexes = new LinkedList<Integer>();
	    			for (int i = 0; i < mArrSelected.length; i++){
	    				if (mArrSelected[i]){
	    					lstIntSelectedIndexes.add(i);
	    				}
	    			}
	    		}else{
	    			if (mSelectedIndex != -1){
	    				lstIntSelectedIndexes = new LinkedList<Integer>();
	    				lstIntSelectedIndexes.add(mSelectedIndex);
	    			}
	    		}
	    	}
    	}catch (Exception E){
    		NAPActivity.showErrorDialog(E, "FTPFilesArrayAdapter - getSelectedIndexes");
    		lstIntSelectedIndexes = null;
    	}

		return lstIntSelectedIndexes;
    }
    
    /**
     * Maps position pIndex in mItemIDs to the first position in mOriginalItemIDs holding the same
     * ID compared by ==. Out-of-range input or no match gives -1.
     */
    public int getRealPlaylistIndex(int pIndex){
    	int intRealPlaylistIndex = -1;
    	
    	try{
    	synchronized (mArrayLock){
    		if (pIndex >= 0 && pIndex < mItemIDs.size()){
		    	for (int i = 0; i < mOriginalItemIDs.size(); i++){
		    		if (mItemIDs.get(pIndex) == mOriginalItemIDs.get(i)){
		    			return i;
		    		}
		    	}
    		}
    	}
    	}catch (Exception E){
    		NAPActivity.showErrorDialog(E, "FTPFilesArrayAdapter - getRealPlaylistIndex");
    	}
    	
    	return intRealPlaylistIndex;
    }
    
	/**
	 * Reuses pConvertView when one is given, reading its ViewHolder from the tag instead of
	 * inflating a new row.
	 */
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		View row = pConvertView;
	    ViewHolder holder = null;
	    String tempName = "";
	    
	    try{
	        	if(row == null) {
	                row = mInflater.inflate(R.layout.remotefiles_item, null);
	
	                holder = new ViewHolder();
	                holder.mTextView = (TextView) row.findViewById(R.id.txtName);
	                holder.mIconView = (ImageView) row.findViewById(R.id.imIcon);
	                row.setTag(holder);
	            }else{
	                holder = (ViewHolder)row.getTag();
	            }
	            
	            tempName = getItem(pPosition);
	            
	            // A null name is shown as a placeholder so the prefix checks below cannot throw.
	            if (tempName == null){
	            	tempName = "[Empty Name]";
	            }
	            
	            //set icons
	            if (tempName.startsWith(":?dir?:") || tempName.equals("..")){
	            	if(tempName.equals("..")){
	            		holder.mTextView.setText(tempName);
	            	}
	            	//folders
		            else{
		            	// Removes the marker for display, so ":?dir?:Music" shows as "Music".
		            	holder.mTextView.setText(tempName.substring(":?dir?:".length(), tempName.length()));
		            }
	            	
		            if (tempName.equals("..")){
		            	holder.mIconView.setImageDrawable(SkinManager.getUpDirectoryIcon());
		            }else{
		            	holder.mIconView.setImageDrawable(SkinManager.getFolderIcon());
		            }
	            }else{
	            	holder.mTextView.setText(tempName);
	            	// Other names are shown whole, with an icon that setViewFileTypeImage picks
	            	// from the name.
	            	setViewFileTypeImage(tempName, holder.mIconView);
	            }
	            
	            //set selection
	            holder.mTextView.setTextColor(SkinManager.getNetworkTextColor());
	            // The bounds check keeps a position beyond the selection array from throwing; such
	            // a row is drawn unselected.
	            if (mMultiSelectMode && pPosition >= 0 && pPosition < mArrSelected.length && mArrSelected[pPosition]){
	            	row.setBackgroundDrawable(SkinManager.getNetworkSelected());
				}else if (!mMultiSelectMode && pPosition == mSelectedIndex){
					row.setBackgroundDrawable(SkinManager.getNetworkSelected());
	            }else{
	               	// Recycled rows must be reset explicitly, or they would keep a previous row's
	               	// highlight.
	               	row.setBackgroundColor(mTransparentColor);
	            }
	    }catch (Exception E){
	    	// On error the row is still returned, possibly half filled, or null if inflation
	    	// failed.
	    	NAPActivity.showErrorDialog(E, "FTPFilesArrayAdapter - getView");
	    }
        return row;
    }
}
