package com.zenvavex.nap;

// ListViewSectionHolder
// Records section headers within a given item view list array
public class ListViewSectionHolder
{
	// mLetter - The section holder
	public String mLetter;

	// mItemPosition - The location of the section holder within the item list
	public int mItemPosition;

	// Constructor
	public ListViewSectionHolder()
	{
		// Empty header at item 0 until the caller fills them in.
		this.mLetter = "";
		this.mItemPosition = 0;
	}
};
