/*
 * Backs a list of network (SMB) share entries in which each row string in mItems is paired by
 * position with an SmbFile in mFiles. Directory rows carry a ":?dir?:" prefix, and the
 * up-directory row is the literal "..". Selection lives in static fields shared by every instance:
 * one boolean per row in multi-select mode, or a single index otherwise, and the query methods
 * read whichever form the mode flag selects. List and selection access runs under mArrayLock, and
 * most methods catch exceptions and show an error dialog instead of throwing. getView renders each
 * row's name, icon and selected background from that same state.
 */
package com.zenvavex.nap;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jcifs.smb.SmbFile;

public class LANArrayAdapter extends CustomArrayAdapter implements CustomArrayAdapterInterface
{
	/**
	 * Static, so the mode and the selection fields below are shared by every adapter instance and
	 * outlive any one adapter; true makes the getters read mArrSelected, false makes them read
	 * mSelectedIndex.
	 */
	public static boolean mMultiSelectMode = true;
	/**
	 * One flag per row, indexed like mItems and mFiles; readers stop at its length, so rows past
	 * it count as unselected.
	 */
	public static boolean mArrSelected[] = new boolean[1];
	public static int mSelectedIndex = -1;  //used in single select mode
	public static String mCurrentPath = "";
	/**
	 * When true, getView gives directory rows the server icon instead of the folder icon.
	 */
	public static boolean mCurrentDirectoryIsWorkgroupServer = false;
	/**
	 * Parallel to mItems by position: entry i is the share object for row i, which the getAll*
	 * methods rely on when they test mItems.get(i) and return mFiles.get(i).
	 */
	protected ArrayList<SmbFile> mFiles = new ArrayList<SmbFile>();
	
	public LANArrayAdapter(Context pContext, String[] pObjects, SmbFile[] pFiles) 
	{
		super(pContext, pObjects);
		try
		{	
			synchronized (mArrayLock)
			{
				// Replaces the shared selection array with one sized to the file count, so any
				// selection made through a previous adapter is dropped.
				mArrSelected = new boolean[pFiles.length];
				// Copies only as many files as there are both row strings and files, e.g. 5 names
				// and 4 files store 4 files.
				for (int i = 0; i < pObjects.length; i++)
				{
					if (i >= pFiles.length)	
						break;
					
					mFiles.add(pFiles[i]);
				}
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "LANArrayAdapter");
		}
	}

	
	/**
	 * Resets the shared selection, path and server flag as well as the lists, while clearFiles
	 * empties only the lists and section index.
	 */
	public void clear() 
	{
		try
		{
			synchronized (mArrayLock) 
			{
				// Attached views are told the data is invalid before the lists are emptied.
				notifyDataSetInvalidated();
				mItems.clear();
				mItemIDs.clear();
				mFiles.clear();
				mOriginalItems.clear();
				mOriginalItemIDs.clear();
				// A one-element array rather than an empty one, so readers' length checks still
				// pass and no row is selected.
				mArrSelected = new boolean[1];
				mSelectedIndex = -1;
				mCurrentPath = "";
				mCurrentDirectoryIsWorkgroupServer = false;
				// The section index is emptied and flagged for refresh.
				mIndexSections = new ListViewSectionHolder[0];
				mRefreshSectionIndex = true; 
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "LANArrayAdapter - clear");
		}
		
	}
	
	
	/**
	 * Empties the row and file lists and the section index but keeps the selection, path and
	 * server flag, unlike clear.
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
				mFiles.clear();
				mOriginalItems.clear();
				mOriginalItemIDs.clear();
				mIndexSections = new ListViewSectionHolder[0];
				mRefreshSectionIndex = true; 
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "LANArrayAdapter - clearFiles");
		}
		
	}
	
	
	/**
	 * True only when at least one row is selected and every selected row string has the directory
	 * prefix; an empty selection or any error returns false.
	 */
	public boolean checkSelectedIsDirectory()
	{
		try
		{
			List<String> lstSelectedFiles = getSelectedItems();
			
			for (int i = 0; i < lstSelectedFiles.size(); i++)
			{
				if (!lstSelectedFiles.get(i).startsWith(":?dir?:"))
				{
						return false;
				}
			}
				
			if (lstSelectedFiles.size() == 0)
				return false;
			else
				return true;
				
		}
		catch (Exception ex)
		{
			Log.e("NAP",  ex.getMessage() + " Source: checkSelectedIsDirectory");
			return false;
		}
	}
	
	/**
	 * True when something is selected and the up-directory row is not among it; files and
	 * directories alike pass.
	 */
	public boolean checkSelectedIsDirectoryOrFile()
	{
		try
		{
			List<String> lstSelectedFiles = getSelectedItems();
			
			for (int i = 0; i < lstSelectedFiles.size(); i++)
			{
				if (lstSelectedFiles.get(i).equals(".."))
				{
					return false;
				}
			}
				
			if (lstSelectedFiles.size() == 0)
				return false;
			else
				return true;
				
		}
		catch (Exception ex)
		{
			Log.e("NAP",  ex.getMessage() + " Source: checkSelectedIsDirectoryOrFile");
			return false;
		}
	}
	
	/**
	 * True when something is selected and each selected row is either a directory or a name
	 * SongLoader.isSong accepts, e.g. a directory plus a song passes but a song plus any other
	 * file fails.
	 */
	public boolean checkSelectedIsDirectoryOrSong()
	{
		try
		{
			List<String> lstSelectedFiles = getSelectedItems();
			
			for (int i = 0; i < lstSelectedFiles.size(); i++)
			{
				if (!SongLoader.isSong(lstSelectedFiles.get(i)) && !lstSelectedFiles.get(i).startsWith(":?dir?:"))
				{
						return false;
				}
			}
				
			if (lstSelectedFiles.size() == 0)
				return false;
			else
				return true;
				
		}
		catch (Exception ex)
		{
			Log.e("NAP",  ex.getMessage() + " Source: checkeSelectedIsDirectoryOrSong");
			return false;
		}
	}
	

	/**
	 * Returns the files without index 0, which is treated as the up-directory entry; lists of zero
	 * or one entry are returned whole. For 4 stored files the result has 3, taken from indexes 1
	 * to 3. Returns null on error.
	 */
	public SmbFile[] getFiles()
	{
		SmbFile[] objs = null;
		
		try
		{
			synchronized (mArrayLock)
			{
				if (mFiles != null)
				{
					// With at most one entry there is nothing to strip, so the list is copied as
					// is.
					if (mFiles.size() <= 1)
					{
						objs = new SmbFile[mFiles.size()];
						for (int i = 0; i < mFiles.size(); i++)
						{
							objs[i] = mFiles.get(i);
						}
						return objs;
					}
					
					objs = new SmbFile[mFiles.size() - 1];
					
					//remove the [..] since that is not the actual folder
					for (int i = 1, index = 0;
						 i < mFiles.size() && index < objs.length;
						 i++, index++)
					{
						objs[index] = mFiles.get(i);
					}
				}
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "LANArrayAdapterr - getFiles");		
			objs = null;
		}
		
		return objs;
	}
	
	/**
	 * Returns null when pPosition is out of range, after the error dialog is shown.
	 */
	public SmbFile getFile(int pPosition)
	{
		SmbFile obj = null;
		
		try
		{
			synchronized (mArrayLock)
			{
				obj = mFiles.get(pPosition);
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "LANArrayAdapter - getFile");		
		}
		
		return obj;
	}

	/**
	 * Walks the row strings and returns the file at each directory-prefixed index; rows with no
	 * matching entry in mFiles are skipped.
	 */
	public List<SmbFile> getAllDirectoryFiles()
	{
		List<SmbFile> objs = new LinkedList<SmbFile>();

		try
		{
			synchronized (mArrayLock)
			{
				for (int i = 0; i < mItems.size(); i++)
				{
					//if the current row is a directory
					if (mItems.get(i).startsWith(":?dir?:"))
					{
						//then add that file
						if (i < mFiles.size())
							objs.add(mFiles.get(i));
					}
				}
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "LANArrayAdapter - getAllDirectoryFiles");		
		}

		return objs;
	}
	
	/**
	 * Collects files whose rows are neither directories nor "..", using the same positional
	 * pairing.
	 */
	public List<SmbFile> getAllFileFiles()
	{
		List<SmbFile> objs = new LinkedList<SmbFile>();

		try
		{
			synchronized (mArrayLock)
			{
				for (int i = 0; i < mItems.size(); i++)
				{
					//if the current row is not a directory and not the up-directory item
					if (!mItems.get(i).startsWith(":?dir?:")
							&& !mItems.get(i).equals(".."))
					{
						//then add that file
						if (i < mFiles.size())
							objs.add(mFiles.get(i));
					}
				}
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "LANArrayAdapter - getAllFileFiles");		
		}

		return objs;
	}
	
	/**
	 * Every file except the one paired with the ".." row, so directories and plain files are both
	 * included.
	 */
	public List<SmbFile> getAllFilesGenuine()
	{
		List<SmbFile> objs = new LinkedList<SmbFile>();

		try
		{
			synchronized (mArrayLock)
			{
				for (int i = 0; i < mItems.size(); i++)
				{
					//if the current row is not the up-directory item
					if (!mItems.get(i).equals(".."))
					{
						//then add that file
						if (i < mFiles.size())
							objs.add(mFiles.get(i));
					}
				}
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "LANArrayAdapter - getAllFilesGenuine");		
		}

		return objs;
	}
	
	/**
	 * Returns the selected row strings with any directory prefix intact. Multi-select scans up to
	 * the shorter of mArrSelected and mItems; single-select returns at most one entry via getItem.
	 * Never returns null: errors yield an empty list.
	 */
	public List<String> getSelectedItems()
	{
		List<String> objs;
		
		try
		{
			synchronized (mArrayLock)
			{			
				if (mMultiSelectMode)
				{
					objs = new LinkedList<String>();
					
					for (int i = 0; i < mItems.size(); i++)
					{
						//if this row is beyond the boundaries of the selected array, then stop
						if (i >= mArrSelected.length)
							break;
						
						if (mArrSelected[i] == true)
						{
							objs.add(mItems.get(i));
						}
					}
				}
				else
				{
					if (mSelectedIndex != -1)
					{
						objs = new LinkedList<String>();
						objs.add(getItem(mSelectedIndex));
					}
					else
					{
						objs = new LinkedList<String>(); //return an empty list
					}
				}
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "LANArrayAdapter - getSelectedItems");
			objs = new LinkedList<String>(); //return an empty list
		}
		
		return objs;
	}


	/**
	 * Copy of every stored file, including the one in the ".." row.
	 */
	public List<SmbFile> getAllFiles()
	{
		List<SmbFile> objs = new LinkedList<SmbFile>();
		
		try
		{
			synchronized (mArrayLock)
			{			
				for (int i = 0; i < mFiles.size(); i++)
				{
						objs.add(mFiles.get(i));
				}
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "LANArrayAdapter - getAllFiles");
		}
		
		return objs;
	}

	
	/**
	 * Same selection rules as getSelectedItems, but returns the paired SmbFile objects;
	 * single-select goes through getFile.
	 */
	public List<SmbFile> getSelectedFiles()
	{
		List<SmbFile> objs = new LinkedList<SmbFile>();
		
		try
		{
			synchronized (mArrayLock)
			{			
				if (mMultiSelectMode)
				{
					for (int i = 0; i < mFiles.size(); i++)
					{
						//if this row is beyond the boundaries of the selected array, then stop
						if (i >= mArrSelected.length)
							break;
						
						if (mArrSelected[i] == true)
						{
							objs.add(mFiles.get(i));
						}
					}
				}
				else
				{
					if (mSelectedIndex != -1)
					{
						objs.add(getFile(mSelectedIndex));
					}
				}
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "LANArrayAdapter - getSelectedFiles");
		}
		
		return objs;
	}
	
	/**
	 * First selected row in multi-select mode, or mSelectedIndex in single-select; -1 when nothing
	 * is selected or on error. Multi-select ignores mSelectedIndex even though selectAll sets it.
	 */
	public int getSelectedIndex()
	{
		int intIndex = -1;
		
		try
		{
			synchronized (mArrayLock)
			{			
				if (mMultiSelectMode)
				{
					for (int i = 0; i < mArrSelected.length; i++)
						if (mArrSelected[i])
						{
							intIndex = i;
							break;
						}
				}
				else
				{
					if (mSelectedIndex != -1)
						intIndex = mSelectedIndex;
				}
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "LANArrayAdapter - getSelectedIndex");
		}
		
		return intIndex;
	}
	
	/**
	 * Every selected index in ascending order. In single-select mode with no selection, and on
	 * error, it returns null rather than an empty list, so callers must check for null.
	 */
	public List<Integer> getSelectedIndexes()
	{
		List<Integer> objs = null;
		
		try
		{
			synchronized (mArrayLock)
			{			
				if (mMultiSelectMode)
				{
					objs = new LinkedList<Integer>();
					
					for (int i = 0; i < mArrSelected.length; i++)
						if (mArrSelected[i])
							objs.add(i);
				}
				else
				{
					if (mSelectedIndex != -1)
					{
						objs = new LinkedList<Integer>();
						objs.add(mSelectedIndex);
					}
				}
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "LANArrayAdapter - getSelectedIndexes");
			objs = null;
		}
		
		return objs;
	}
	
	
	/**
	 * Marks every row except ".." up to the shorter of mArrSelected and mItems. mSelectedIndex is
	 * set only when it was -1, so e.g. rows [.., A, B] with nothing selected leave it at 1.
	 */
	public void selectAll()
	{
		try
		{
			synchronized (mArrayLock)
			{			
				for (int i = 0; i < mArrSelected.length; i++)
				{
					if (i >= mItems.size())
						break;
					
					if (!mItems.get(i).equalsIgnoreCase(".."))
					{
						mArrSelected[i] = true;
						
						//also remember the first selected row
						if (mSelectedIndex == -1)
							mSelectedIndex = i;
					}
				}
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "LANArrayAdapter - selectAll");
		}
	}
	
	/**
	 * Clears both selection forms, so either mode reads as nothing selected.
	 */
	public void unselectAll()
	{
		try
		{
			synchronized (mArrayLock)
			{
				mSelectedIndex = -1;
				
				for (int x = 0; x < mArrSelected.length; x++)
					mArrSelected[x] = false;
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "LANArrayAdapter - unselectAll");
		}
	}

	/**
	 * Starts from an empty selection, then marks only rows that are neither directories nor "..";
	 * mSelectedIndex stays -1 from unselectAll.
	 */
	public void selectFiles()
	{
		unselectAll();

		try
		{
			synchronized (mArrayLock)
			{			
				for (int i = 0; i < mArrSelected.length; i++)
				{
					if (i >= mItems.size())
						break;

					if (!mItems.get(i).equalsIgnoreCase("..")
						&& !mItems.get(i).startsWith(":?dir?:"))
					{
							mArrSelected[i] = true;
					}
				}
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "LANArrayAdapter - selectFiles");
		}
	}
	
	
	/**
	 * Mirror of selectFiles that marks only the directory-prefixed rows.
	 */
	public void selectDirectories()
	{
		unselectAll();

		try
		{
			synchronized (mArrayLock)
			{			
				for (int i = 0; i < mArrSelected.length; i++)
				{
					if (i >= mItems.size())
						break;
					
					if (!mItems.get(i).equalsIgnoreCase("..")
						&& mItems.get(i).startsWith(":?dir?:"))
					{
							mArrSelected[i] = true;
					}
				}
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "LANArrayAdapter - selectedDirectories");
		}
	}


	/**
	 * Cached child views of a row, stored as the row's tag so a recycled view skips findViewById.
	 */
	static class ViewHolder
	{
		TextView mTextView;
		ImageView mIconView;
	}

	
	/**
	 * Builds or reuses a row view and fills in its name, icon, text color and background from the
	 * row string and the shared selection state.
	 */
	public View getView(int pPosition, View pConvertView, ViewGroup pParent)
	{
		View rowView = pConvertView;
		ViewHolder viewHolder;
		String objString;	
		
		try
		{	
			//fill each row's content
			if (rowView == null)
			{
				// Only newly inflated rows look up their children; recycled rows get them from the
				// tag.
				rowView = mInflater.inflate(R.layout.remotefiles_item, null);
				viewHolder = new ViewHolder(); 
				viewHolder.mTextView = (TextView) rowView.findViewById(R.id.txtName);
				viewHolder.mIconView = (ImageView) rowView.findViewById(R.id.imIcon);
				rowView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) rowView.getTag();
			}
				
			objString = getItem(pPosition);
			
			// A null row string is shown as placeholder text instead of failing in the prefix
			// checks below.
			if (objString == null)
				objString = "[Empty Name]";
			
			//if the current row is a directory or the up-directory item
			if (objString.startsWith(":?dir?:") || objString.equals(".."))
			{	
				// The directory prefix is stripped for display, e.g. ":?dir?:Music" shows as
				// Music, while ".." is shown as is.
				if (objString.equals(".."))
					viewHolder.mTextView.setText(objString);
				else
					viewHolder.mTextView.setText(objString.substring(":?dir?:".length(), objString.length()));
				
				// ".." gets the up-directory icon; a directory gets the server icon when the
				// current directory is a workgroup server and the folder icon otherwise.
				if (objString.equals("..") || !mCurrentDirectoryIsWorkgroupServer)
				{
					if (objString.equals(".."))
						viewHolder.mIconView.setImageDrawable(SkinManager.getUpDirectoryIcon());
					else
						viewHolder.mIconView.setImageDrawable(SkinManager.getFolderIcon());
				}
				else
				{
					viewHolder.mIconView.setImageDrawable(SkinManager.getServerIcon());
				}
			}
			else
			{
				viewHolder.mTextView.setText(objString);
				
				//set the proper icon
				setViewFileTypeImage(objString, viewHolder.mIconView);
			}
			
			viewHolder.mTextView.setTextColor(SkinManager.getNetworkTextColor());
			
			//if the list is in multiselect mode, 
			//  and the current row index is within the range of the selected array
			if (mMultiSelectMode && (pPosition >= 0 && pPosition < mArrSelected.length))
			{
				// The background is set in every branch because a recycled view may still carry an
				// earlier row's highlight.
				if (mArrSelected[pPosition] == true)
					rowView.setBackgroundDrawable(SkinManager.getNetworkSelected());
				else
					rowView.setBackgroundColor(mTransparentColor); 				
			}
			else
			{
				//if the list is NOT in multiselect mode and it is the selected position
				if (!mMultiSelectMode && (pPosition == mSelectedIndex))
					rowView.setBackgroundDrawable(SkinManager.getNetworkSelected());
				else
					rowView.setBackgroundColor(mTransparentColor); 
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "LANArrayAdapter - getView");
		}
	
		return rowView;
	}
	
}
