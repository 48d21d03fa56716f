/*
 * Declares the selection operations list adapters share: reading selected items as strings and
 * their indexes, selecting all, none, directories or files, testing what the selection holds, and
 * emptying the list.
 */
package com.zenvavex.nap;

import java.util.List;

public interface CustomArrayAdapterInterface
{
	public abstract List<String> getSelectedItems();
	public abstract List<Integer> getSelectedIndexes();
	public abstract int getSelectedIndex();
	public abstract void clearFiles();
	public abstract void selectAll();
	public abstract void unselectAll();
	public abstract void selectDirectories();
	public abstract void selectFiles();
	public abstract boolean checkSelectedIsDirectory();
	public abstract boolean checkSelectedIsDirectoryOrSong();
	public abstract boolean checkSelectedIsDirectoryOrFile();
	public abstract void clear();
}
