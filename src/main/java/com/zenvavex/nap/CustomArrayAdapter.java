package com.zenvavex.nap;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Base of the file list adapters (file browser, LAN and FTP). The rows are display strings where
 * directories carry the NAPActivity.DIRECTORY_INDICATOR (or, on FTP, DIRECTORY_LINK_INDICATOR)
 * prefix and ".." stands for the parent directory. mItems/mItemIDs are the shown rows, and
 * mOriginalItems/mOriginalItemIDs the rows as built, each pair kept index for index. The section
 * index for the fast scroller is built from the first letter of each row's shown name.
 */
public abstract class CustomArrayAdapter extends ArrayAdapter<String> implements SectionIndexer
{
	/**
	 * IDs are handed out from 0 in row order and are unique within one adapter, so two rows with
	 * the same name stay apart.
	 */
	protected long mLastUniqueID = 0;
	protected ArrayList<String> mItems = new ArrayList<String>();
	protected ArrayList<Long> mItemIDs = new ArrayList<Long>();
	protected ArrayList<String> mOriginalItems = new ArrayList<String>();
	protected ArrayList<Long> mOriginalItemIDs = new ArrayList<Long>();
	/**
	 * Guards the four lists and the section index together; every reader and writer of them here
	 * takes this lock.
	 */
	protected Object mArrayLock = new Object();
	protected LayoutInflater mInflater = null;
	protected int mTransparentColor = 0;

	// Section headers for the fast scroller; rebuilt on the next getSections() once
	// mRefreshSectionIndex is set (the data changed) or while it is still empty.
	protected ListViewSectionHolder[] mIndexSections = new ListViewSectionHolder[0];
	protected boolean mRefreshSectionIndex = true;

	@SuppressWarnings("unchecked")
	public CustomArrayAdapter(Context pContext, String[] pObjects)
	{
		super(pContext, 0, pObjects);

		try
		{
			mInflater = LayoutInflater.from(pContext);
			mTransparentColor = pContext.getResources().getColor(android.R.color.transparent);

			synchronized (mArrayLock)
			{
				for (int i = 0; i < pObjects.length; i++)
				{
					mItems.add(pObjects[i]);
					// Row i of the array gets ID i on a fresh adapter: "..", "Abba", "Beck" get 0,
					// 1, 2.
					mItemIDs.add(mLastUniqueID++);
				}

				// The clones share the ID objects with mItemIDs, so a shown row and its original
				// row hold the very same Long.
				mOriginalItems = (ArrayList<String>)mItems.clone();
				mOriginalItemIDs = (ArrayList<Long>)mItemIDs.clone();

				// Cleared and flagged so the first getSections() builds the index from these rows.
				mIndexSections = new ListViewSectionHolder[0];
				mRefreshSectionIndex = true;
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "CustomArrayAdapter");
		}
	}

	@Override
	public int getCount()
	{
		int intCount = 0;

		try
		{
			synchronized (mArrayLock)
			{
				intCount = mItems.size();
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "CustomArrayAdapter - getCount");
		}

		return intCount;
	}

	@Override
	public String getItem(int pPosition)
	{
		// Stays null for a position outside 0..getCount()-1; the get throws and the error dialog
		// is shown.
		String strItem = null;

		try
		{
			synchronized (mArrayLock)
			{
				strItem = mItems.get(pPosition);
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "CustomArrayAdapter - getItem");
		}

		return strItem;
	}

	/**
	 * A copy of the shown rows, so the caller may change it freely.
	 */
	public List<String> getAllItems()
	{
		List<String> lstItems = new LinkedList<String>();

		try
		{
			synchronized (mArrayLock)
			{
				// Copied under the lock, so later changes to mItems do not show in the returned
				// list.
				lstItems.addAll(mItems);
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "CustomArrayAdapter - getAllItems");
		}

		return lstItems;
	}

	/**
	 * Maps a shown position to the row's position in mOriginalItemIDs by its ID; -1 when the
	 * position is out of range or the ID is not found.
	 */
	public int getRealPlaylistIndex(int pIndex)
	{
		int intRealIndex = -1;

		try
		{
			synchronized (mArrayLock)
			{
				// A linear search by ID: shown position 2 holding ID 7, with ID 7 at index 5 of
				// mOriginalItemIDs, gives 5.
				if (pIndex >= 0 && pIndex < mItemIDs.size())
				{
					Long lngID = mItemIDs.get(pIndex);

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
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "CustomArrayAdapter - getRealPlaylistIndex");
			intRealIndex = -1;
		}

		return intRealIndex;
	}

	// ---------------------------------------------------------------
	// Row kinds
	// ---------------------------------------------------------------

	private static boolean isParentRow(String pItem)
	{
		// The parent row is recognised both bare and with the directory prefix.
		return pItem.equals("..") || pItem.equals(NAPActivity.DIRECTORY_INDICATOR + "..");
	}

	private static boolean isDirectoryRow(String pItem)
	{
		// Link rows count as directories too.
		return (pItem.startsWith(NAPActivity.DIRECTORY_INDICATOR) || pItem.startsWith(NAPActivity.DIRECTORY_LINK_INDICATOR))
				&& !isParentRow(pItem);
	}

	private static boolean isFileRow(String pItem)
	{
		return !isParentRow(pItem) && !pItem.startsWith(NAPActivity.DIRECTORY_INDICATOR)
				&& !pItem.startsWith(NAPActivity.DIRECTORY_LINK_INDICATOR);
	}

	/**
	 * True when at least one shown row is a directory; the parent row does not count.
	 */
	public boolean hasFolders()
	{
		try
		{
			synchronized (mArrayLock)
			{
				for (int i = 0; i < mItems.size(); i++)
				{
					if (mItems.get(i) != null && isDirectoryRow(mItems.get(i)))
						return true;
				}
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "CustomArrayAdapter - hasFolders");
		}

		return false;
	}

	/**
	 * True when at least one shown row is a file that is a song.
	 */
	public boolean hasSongs()
	{
		try
		{
			synchronized (mArrayLock)
			{
				for (int i = 0; i < mItems.size(); i++)
				{
					// The file test comes first, so a directory named like a song ("Live.mp3") is
					// not counted.
					if (mItems.get(i) != null && isFileRow(mItems.get(i)) && SongLoader.isSong(mItems.get(i)))
						return true;
				}
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "CustomArrayAdapter - hasSongs");
		}

		return false;
	}

	/**
	 * True when at least one shown row is a file of any kind.
	 */
	public boolean hasFiles()
	{
		try
		{
			synchronized (mArrayLock)
			{
				for (int i = 0; i < mItems.size(); i++)
				{
					if (mItems.get(i) != null && isFileRow(mItems.get(i)))
						return true;
				}
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "CustomArrayAdapter - hasFiles");
		}

		return false;
	}

	public boolean hasSongsAndFolders()
	{
		// Each call walks the rows again, once per test.
		return hasSongs() && hasFolders();
	}

	public boolean hasSongsOrFolders()
	{
		return hasSongs() || hasFolders();
	}

	public boolean hasFilesAndFolders()
	{
		return hasFiles() && hasFolders();
	}

	public boolean hasFilesOrFolders()
	{
		return hasFiles() || hasFolders();
	}

	/**
	 * Sets the icon of a row by the type of the named file, using the current skin's icons.
	 * Directory rows (also ":?dirlk?:" links) get the folder icon and ".." the up icon.
	 */
	public void setViewFileTypeImage(String pFileName, ImageView pView)
	{
		try
		{
			if (pView == null || pFileName == null)
				return;

			// The directory tests come before the file type tests, so a folder named "Live.mp3"
			// gets the folder icon. After that the first matching test wins for a name that fits
			// several.
			if (isParentRow(pFileName))
				pView.setImageDrawable(SkinManager.getUpDirectoryIcon());
			else if (isDirectoryRow(pFileName))
				pView.setImageDrawable(SkinManager.getFolderIcon());
			else if (SongLoader.isSong(pFileName))
				pView.setImageDrawable(SkinManager.getSongIcon());
			else if (FileUtils.isPlaylist(pFileName))
				pView.setImageDrawable(SkinManager.getPlaylistIcon());
			else if (SkinManager.isSkin(pFileName))
				pView.setImageDrawable(SkinManager.getSkinIcon());
			else if (FileUtils.isZip(pFileName))
				pView.setImageDrawable(SkinManager.getZipIcon());
			else if (FileUtils.isImage(pFileName))
				pView.setImageDrawable(SkinManager.getImageIcon());
			else if (FileUtils.isPDF(pFileName))
				pView.setImageDrawable(SkinManager.getPDFIcon());
			else if (FileUtils.isVideo(pFileName))
				pView.setImageDrawable(SkinManager.getVideoIcon());
			else if (FileUtils.isHTML(pFileName))
				pView.setImageDrawable(SkinManager.getHTMLIcon());
			else if (FileUtils.isText(pFileName))
				pView.setImageDrawable(SkinManager.getDocumentIcon());
			else if (FileUtils.isAndroidApp(pFileName))
				pView.setImageDrawable(SkinManager.getAppIcon());
			else if (FileUtils.isExecutable(pFileName))
				pView.setImageDrawable(SkinManager.getInstallerIcon());
			else
				pView.setImageDrawable(SkinManager.getFileIcon());
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "CustomArrayAdapter - setViewFileTypeImage");
		}
	}

	// ---------------------------------------------------------------
	// Section index
	// ---------------------------------------------------------------

	/**
	 * The section letter of a row: the first character of its shown name in upper case, "#" for
	 * names starting with anything but a letter, null for the parent row. Also used by
	 * PlaylistArrayAdapter for its own section index.
	 */
	static String getSectionLetter(String pItem)
	{
		// Null and the parent row get no section, so ".." never starts one.
		if (pItem == null || isParentRow(pItem))
			return null;

		String strName = pItem;

		// Only one prefix is stripped, DIRECTORY_INDICATOR first.
		if (strName.startsWith(NAPActivity.DIRECTORY_INDICATOR))
			strName = strName.substring(NAPActivity.DIRECTORY_INDICATOR.length());
		else if (strName.startsWith(NAPActivity.DIRECTORY_LINK_INDICATOR))
			strName = strName.substring(NAPActivity.DIRECTORY_LINK_INDICATOR.length());

		strName = strName.trim();

		// "abba" gives "A", "01 Intro.mp3" gives "#", and a name of only spaces trims to "" and
		// gives "#".
		if (strName.length() == 0 || !Character.isLetter(strName.charAt(0)))
			return "#";

		return strName.substring(0, 1).toUpperCase(NAPPreferences.LOCALE);
	}

	/**
	 * A new section starts at every row whose letter differs from the previous row's.
	 */
	private void buildSectionIndex()
	{
		// Caller must hold mArrayLock. The rows are taken in shown order and need not be sorted:
		// "..", "Abba", "Adele", "Beck", "Abc" give A at 1, B at 3 and A again at 4.
		List<ListViewSectionHolder> lstSections = new ArrayList<ListViewSectionHolder>();
		String strPrevious = null;

		for (int i = 0; i < mItems.size(); i++)
		{
			String strLetter = getSectionLetter(mItems.get(i));

			// A skipped parent row leaves strPrevious as it was.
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

	@Override
	public Object[] getSections()
	{
		try
		{
			synchronized (mArrayLock)
			{
				// An empty index is rebuilt on every call, so an adapter with no rows, or only
				// "..", walks its rows each time.
				if (mRefreshSectionIndex || (mIndexSections.length == 0))
					buildSectionIndex();
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "CustomArrayAdapter - getSections");
		}

		return getSectionsAsStringArray();
	}

	/**
	 * The letters of the current section holders, in order.
	 */
	public String[] getSectionsAsStringArray()
	{
		String[] arrSections;

		try
		{
			synchronized (mArrayLock)
			{
				arrSections = new String[mIndexSections.length];

				for (int i = 0; i < mIndexSections.length; i++)
				{
					// Null holders become "" so section numbers keep lining up with
					// mIndexSections.
					if (mIndexSections[i] != null)
						arrSections[i] = mIndexSections[i].mLetter;
					else
						arrSections[i] = "";
				}
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "CustomArrayAdapter - getSectionsAsStringArray");
			arrSections = new String[0];
		}

		return arrSections;
	}

	@Override
	public int getPositionForSection(int pSection)
	{
		int intPosition = 0;

		try
		{
			// The flag is read outside the lock; getSections() takes the lock itself.
			if (mRefreshSectionIndex || (mIndexSections.length == 0))
				getSections();

			synchronized (mArrayLock)
			{
				if (mIndexSections.length != 0)
				{
					// Out-of-range sections are clamped: with 3 sections, -1 gives 0 and 5 gives
					// 2. With no sections the result is 0.
					if (pSection < 0)
						pSection = 0;
					else if (pSection >= mIndexSections.length)
						pSection = mIndexSections.length - 1;

					if (mIndexSections[pSection] != null)
						intPosition = mIndexSections[pSection].mItemPosition;
				}
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "CustomArrayAdapter - getPositionForSection");
		}

		return intPosition;
	}

	@Override
	public int getSectionForPosition(int pPosition)
	{
		int intSection = 0;

		try
		{
			if (mRefreshSectionIndex || (mIndexSections.length == 0))
				getSections();

			synchronized (mArrayLock)
			{
				// Holders are in ascending position order, so the last one at or before pPosition
				// wins. With sections at 1, 3 and 4, position 3 gives section 1, and position 0
				// gives the default 0.
				for (int i = 0; i < mIndexSections.length; i++)
				{
					if (mIndexSections[i] != null && mIndexSections[i].mItemPosition <= pPosition)
						intSection = i;
					else if (mIndexSections[i] != null)
						break;
				}
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "CustomArrayAdapter - getSectionForPosition");
		}

		return intSection;
	}

	/**
	 * A change of the rows also asks for a new section index.
	 */
	@Override
	public void notifyDataSetChanged()
	{
		// The flag is set before super notifies, because observers may ask for sections during
		// that call.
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
