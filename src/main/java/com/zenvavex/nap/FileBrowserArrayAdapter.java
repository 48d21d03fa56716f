/*
 * Backs the file browser list with strings in which directory entries carry the ":?dir?:" prefix
 * and the parent entry appears as ".." or ":?dir?:..". It keeps one boolean selection flag per row
 * position. The select methods set those flags under mArrayLock, the getSelected methods read them
 * back as names or positions, and the check methods test the selected names to decide whether an
 * action applies. getView turns each string into row text, an icon and a selection background,
 * while getSections builds a top/middle/bottom fast-scroll index when entries are ordered by date.
 * Most methods catch exceptions and report them through FileBrowserActivity's static dialog or the
 * log, then return a fallback value.
 */
package com.zenvavex.nap;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

public class FileBrowserArrayAdapter extends CustomArrayAdapter implements CustomArrayAdapterInterface {
	/**
	 * Selection flags indexed by row position, parallel to mItems. Because the array is static,
	 * every instance of this adapter shares it. The constructor sizes it to the initial item count
	 * and clear() shrinks it to one element; rows beyond its length are never selected, since the
	 * loops below stop at the shorter of the two lengths.
	 */
	public static boolean mArrSelected[] = new boolean[1];
	/**
	 * When true, getSections builds a three-entry top/middle/bottom index instead of using the
	 * superclass's index.
	 */
	public boolean mOrderByDate = false;

	public FileBrowserArrayAdapter(Context pContext, String[] pObjects) {
		super(pContext, pObjects);

		try {
			synchronized (mArrayLock) {
				// One flag per initial item, all false.
				mArrSelected = new boolean[pObjects.length];
			}
		} catch (Exception e) {
			FileBrowserActivity.showStaticErrorDialog(e, "FileBrowserArrayAdapter");
		}
	}

	@Override
	public void clear() {
	    try {
	    	synchronized (mArrayLock) {
				// Observers are told the data is invalid before the lists are emptied.
				notifyDataSetInvalidated();
				mItems.clear();
				mItemIDs.clear();
				mOriginalItems.clear();
				mOriginalItemIDs.clear();
				// Resets to a single unselected flag rather than null, so the selection loops and
				// getView's length check still run on an empty list.
				mArrSelected = new boolean[1];
	    	}
		} catch (Exception e) {
			FileBrowserActivity.showStaticErrorDialog(e, "FileBrowserArrayAdapter - clear");
		}
	}

	@Override
	public void clearFiles() { clear(); }


	@Override
	public boolean checkSelectedIsDirectory() {
		try {
			// True only when at least one row is selected and every selected name has the
			// directory prefix. For example, [":?dir?:music", "a.mp3"] fails on the second entry,
			// and an empty selection returns false through the size check.
			List<String> lstSelectedFiles = getSelectedItems();

			// iterate over all selected files and check if all of them are directories
			for (int i = 0; i < lstSelectedFiles.size(); i++) {
				if (!lstSelectedFiles.get(i).startsWith(":?dir?:"))
					return false;
			}

			return (lstSelectedFiles.size() != 0);

		} catch (Exception e) {
			Log.e("NAP", e.getMessage() + " Source: checkSelectedIsDirectory");
		}

		return false;

	}

	@Override
	public boolean checkSelectedIsDirectoryOrFile() {
		try {
			// Any mix of files and directories passes, as long as at least one row is selected and
			// none is the parent entry. This comparison is case-sensitive, unlike the one in
			// selectAll.
			List<String> lstSelectedFiles = getSelectedItems();

			// iterate over all selected files and check that none of them is the parent directory entry
			for (int i = 0; i < lstSelectedFiles.size(); i++) {
				// Both the plain and the prefixed ":?dir?:.." forms are rejected here.
				if (lstSelectedFiles.get(i).equals("..") || lstSelectedFiles.get(i).equals(":?dir?:..")) {
					return false;
				}
			}

			return (lstSelectedFiles.size() != 0);

		} catch (Exception e) {
			Log.e("NAP", e.getMessage() + " Source: checkSelectedIsDirectoryOrFile");
		}

		return false;
	}

	@Override
	public boolean checkSelectedIsDirectoryOrSong() {
		try{
			List<String> lstSelectedFiles = getSelectedItems();

			// iterate over all selected files and check if all of them are directories or songs
			for (int i = 0; i < lstSelectedFiles.size(); i++) {
				// An entry passes if SongLoader.isSong accepts it or it carries the directory
				// prefix; any other entry makes the whole check false.
				if (!SongLoader.isSong(lstSelectedFiles.get(i)) && !lstSelectedFiles.get(i).startsWith(":?dir?:")) {
					return false;
				}
			}

			return (lstSelectedFiles.size() != 0);

		} catch(Exception e){
			Log.e("NAP", e.getMessage() + " Source: checkeSelectedIsDirectoryOrSong");
		}

		return false;
	}

	@Override
	public int getCount() {
		// Returns 0 if reading the size throws.
		int iCount = 0;
		try {
			synchronized(mArrayLock) {
				iCount = mItems.size();
			}
		} catch (Exception e) {
			FileBrowserActivity.showStaticErrorDialog(e, "FileBrowserArrayAdapter - getCount");
		}

		return iCount;
	}

	@Override
	public String getItem(int pPosition) {
		String strItem = null;

		try {
			synchronized(mArrayLock) {
				// An out-of-range position throws inside the lock, so null is returned after the
				// error dialog.
				strItem = mItems.get(pPosition);
			}
		} catch (Exception e) {
			FileBrowserActivity.showStaticErrorDialog(e, "FileBrowserArrayAdapter - getItem");
		}

		return strItem;
	}

	@Override
	public List<String> getSelectedItems() {
		List<String> lstItems;

		try {
			synchronized(mArrayLock) {
				lstItems = new LinkedList<String>();

				// Bounded by both lengths because the flag array and the item list can differ in
				// size. For example, after clear() there is one flag and zero items.
				for (int i = 0; (i < mItems.size()) && (i < mArrSelected.length); i++) {
					if (mArrSelected[i]) {
						lstItems.add(mItems.get(i));
					}
				}
			}
		} catch (Exception e) {
			lstItems = new LinkedList<String>();
			FileBrowserActivity.showStaticErrorDialog(e, "FileBrowserArrayAdapter - getSelectedItems");
		}

		return lstItems;
	}

	@Override
	public List<Integer> getSelectedIndexes() {
		List<Integer> lstItems = null;

		try {
			synchronized(mArrayLock) {
				lstItems = new LinkedList<Integer>();

				int i;
				// Unlike getSelectedItems, this walks only the flag array, so it can report
				// positions past the end of mItems. On an exception the caller gets null rather
				// than an empty list.
				for(i = 0; i < mArrSelected.length; i++) {
					if (mArrSelected[i]) {
						lstItems.add(i);
					}
				}

				return lstItems;
			}
		} catch (Exception e) {
			FileBrowserActivity.showStaticErrorDialog(e, "FileBrowserArrayAdapter - getSelectedIndexes");
			lstItems = null;
		}

		return lstItems;
	}

	@Override
	public int getSelectedIndex() {
		int i = -1;

		try {
			synchronized(mArrayLock) {
				// Returns the lowest selected position, or -1 when nothing is selected.
				for(i = 0; i < mArrSelected.length; i++) {
					if (mArrSelected[i]) {
						return i;
					}
				}

				return -1;
			}
		} catch (Exception e) {
			FileBrowserActivity.showStaticErrorDialog(e, "FileBrowserArrayAdapter - getSelectedIndex");
			i = -1;
		}

		return i;
	}


	@Override
	public int getPosition(String pItem) {
		int iIndex = -1;

		try {
			// indexOf compares with equals, so a directory must be looked up with its prefix; -1
			// means the item is absent.
			synchronized(mArrayLock) { iIndex = mItems.indexOf(pItem); }
		} catch (Exception e) {
			FileBrowserActivity.showStaticErrorDialog(e, "FileBrowserArrayAdapter - getPosition");
		}

		return iIndex;
	}

	@Override
	public long getItemId(int pPosition) {
		long lngValue = -1;

		try {
			// Returns -1 when the position is out of range.
			synchronized(mArrayLock) { lngValue = mItemIDs.get(pPosition); }
		} catch (Exception e) {
			FileBrowserActivity.showStaticErrorDialog(e, "FileBrowserArrayAdapter - getItemId");
		}

		return lngValue;
	}

	@Override
	public int getRealPlaylistIndex(int pIndex) {
		int j = -1;

		try {
			synchronized(mArrayLock) {
				// Maps a position in the current list to the position in the original list that
				// holds the same item ID. Input out of range, or no match, gives -1.
				if ((pIndex >= 0) && (pIndex < mItemIDs.size())) {
					for (j = 0; j < mOriginalItemIDs.size(); j++) {
						if (mItemIDs.get(pIndex) == mOriginalItemIDs.get(j)) {
							return j;
						}
					}
					j = -1;
				}
			}
		} catch (Exception e) {
			FileBrowserActivity.showStaticErrorDialog(e, "FileBrowserArrayAdapter - getRealPlaylistIndex");
			j = -1;
		}

		return j;
	}


	@Override
	public void selectAll() {
		try{
			synchronized(mArrayLock) {
				// do not select the parent directory entry
				for (int i = 0; (i < mArrSelected.length) && (i < mItems.size()); i++) {
					// Case-insensitive match; both the plain and the prefixed forms are skipped.
					if (!mItems.get(i).equalsIgnoreCase("..") && !mItems.get(i).equalsIgnoreCase(":?dir?:..")) mArrSelected[i] = true;
				}
			}
		} catch (Exception e) { FileBrowserActivity.showStaticErrorDialog(e, "LANArrayAdapter - selectAll"); }
	}

	@Override
	public void unselectAll() {
		try {
			synchronized(mArrayLock) {
				// Clears every flag, including any beyond the current item count.
				for (int x = 0; x < mArrSelected.length; x++) {
					mArrSelected[x] = false;
				}
			}
		} catch (Exception e) { FileBrowserActivity.showStaticErrorDialog(e, "LANArrayAdapter - unselectAll"); }
	}

	@Override
	public void selectFiles() {
		// Unselecting first makes this replace the selection rather than add to it. The loop then
		// marks every entry without the directory prefix, which also excludes ":?dir?:..".
		unselectAll();

		try {
			synchronized(mArrayLock) {
				for(int i = 0; (i < mArrSelected.length) && (i < mItems.size()); i++) {
					if (!mItems.get(i).equalsIgnoreCase("..") && !mItems.get(i).startsWith(":?dir?:")) mArrSelected[i] = true;
				}
			}
		} catch (Exception e) { FileBrowserActivity.showStaticErrorDialog(e, "LANArrayAdapter - selectFiles"); }
	}

	@Override
	public void selectDirectories() {
		// Marks only prefixed entries other than the parent, after clearing the previous
		// selection.
		unselectAll();

		try{
			synchronized(mArrayLock) {
				for(int i = 0; (i < mArrSelected.length) && (i < mItems.size()); i++) {
					if(!mItems.get(i).equalsIgnoreCase("..") && !mItems.get(i).equalsIgnoreCase(":?dir?:..") && mItems.get(i).startsWith(":?dir?:")) mArrSelected[i] = true;
				}
			}
		} catch (Exception e) { FileBrowserActivity.showStaticErrorDialog(e, "LANArrayAdapter - selectedDirectories"); }
	}



	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		ViewHolder holder;

		try {
			// Loads the skin lazily from the inflater's context so the icons and colors used below
			// are available.
			if ((!SkinManager.isLoaded()) && (mInflater != null)) {
				SkinManager.load(mInflater.getContext());
			}

			// A row is inflated only when no view is offered for reuse. The ViewHolder stored as
			// the tag spares later calls the findViewById lookups.
			if (pConvertView == null) {
				pConvertView = mInflater.inflate(R.layout.filebrowser_item, null);

				holder = new ViewHolder();
				holder.mTextView = (TextView) pConvertView.findViewById(R.id.txtName);
				holder.mIconView = (ImageView) pConvertView.findViewById(R.id.imIcon);

				pConvertView.setTag(holder);
			} else {
				// get holder back
				holder = (ViewHolder) pConvertView.getTag();
			}

			String strText = getItem(pPosition);
			boolean isDir = strText.startsWith(":?dir?:");

			// There are three cases. A plain name, including ".." at any row but 0, is shown as is
			// with a type icon. Either parent form at row 0 shows ".." with the up icon. For
			// example, ":?dir?:music" at row 2 displays "music" with the folder icon, and
			// ":?dir?:.." at row 2 displays ".." with the folder icon.
			if (!isDir && (!strText.equals("..") || (pPosition != 0))) {
				holder.mTextView.setText(strText);
				setViewFileTypeImage(strText, holder.mIconView);
			} else if ((strText.equals(":?dir?:..") || strText.equals("..")) && (pPosition == 0)) {
				holder.mTextView.setText("..");
				holder.mIconView.setImageDrawable(SkinManager.getUpDirectoryIcon());
			} else {
				// Every remaining directory lands here and has the prefix length cut off the
				// start.
				holder.mTextView.setText(strText.substring(":?dir?:".length(), strText.length()));
				holder.mIconView.setImageDrawable(SkinManager.getFolderIcon());
			}

			// set text color from the current skin
			holder.mTextView.setTextColor(SkinManager.getFileBrowserTextColor());

			// check whether element is selected or not
			if (mArrSelected != null) {
				// Rows past the flag array keep whatever background the reused view already had,
				// since neither branch runs.
				if ((pPosition >= 0) && (pPosition < mArrSelected.length)) {
					if (mArrSelected[pPosition]) {
						pConvertView.setBackgroundDrawable(SkinManager.getFileBrowserSelected());
					} else {
						pConvertView.setBackgroundColor(mTransparentColor);
					}
				}
			}
		} catch (Exception e) {
			FileBrowserActivity.showStaticErrorDialog(e, "FileBrowserArrayAdapter - getView");
		}

		return pConvertView;

	}

	@Override
	public Object[] getSections() {
		Object[] objSections;

		try {
			if (mOrderByDate) {
				// Sections are rebuilt only when flagged for refresh or not yet built. For 7 items
				// the markers are T at 0, M at 3 and B at 6.
				if (mRefreshSectionIndex || (mIndexSections.length == 0)) {
					mIndexSections = new ListViewSectionHolder[3];

					ListViewSectionHolder holder = new ListViewSectionHolder();
					holder.mItemPosition = 0;
					holder.mLetter = "T";
					mIndexSections[0] = holder;

					if (mItems.size() > 1) {
						holder = new ListViewSectionHolder();
						holder.mItemPosition = mItems.size() / 2;
						holder.mLetter = "M";
						mIndexSections[1] = holder;

						holder = new ListViewSectionHolder();
						holder.mItemPosition = mItems.size() - 1;
						holder.mLetter = "B";
						mIndexSections[2] = holder;
					} else {
						// With one or zero items, all three sections share the holder at position
						// 0.
						mIndexSections[1] = mIndexSections[0];
						mIndexSections[2] = mIndexSections[0];

					}
					// Cleared so later calls reuse the cached sections until the flag is set
					// again.
					mRefreshSectionIndex = false;
				}

				objSections = getSectionsAsStringArray();
			} else {
				objSections = super.getSections();
			}
		} catch (Exception e) {
			Log.e("NAP", e.getMessage() + " Source: ArrayAdapter - getSections");
			// On failure, falls back to the superclass's string form of the sections, even when
			// ordering by date.
			objSections = super.getSectionsAsStringArray();
		}

		return objSections;
	}

	/**
	 * Holds a row's name and icon views on the row itself, so recycled rows can be filled without
	 * looking the views up again.
	 */
	static class ViewHolder {
		TextView mTextView;
		ImageView mIconView;
	}
}
