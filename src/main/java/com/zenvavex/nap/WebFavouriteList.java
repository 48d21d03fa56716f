package com.zenvavex.nap;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Serializable so the whole list, including its WebFavourite entries, can be written as one object
 * to the favourites file.
 */
public class WebFavouriteList implements Serializable {
	
	/**
	 * Changing this value makes favourites files written before the change fail to load with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1129986979L;
	
	/**
	 * Public and non-final, so it can be null after deserialisation; every method below checks for
	 * null before use.
	 */
	public List<WebFavourite> mWebFavourites = new LinkedList<WebFavourite>();
	
	/** Clears the current Web Favourite list */
	public void clear() {
		mWebFavourites.clear();
	}
	
	/** Adds a new web favourite to the list
	 * @param pName The name to be displayed
	 * @param pAddress The web address
	 */
	public void add(String pName, String pAddress) {
		if (mWebFavourites != null) {
			mWebFavourites.add(new WebFavourite(pName, pAddress));
		}
	}
	
	/** Remove the web favourite at the specified position */
	public void remove(int pIndex) {
		if (mWebFavourites != null
			&& pIndex >= 0
			&& pIndex < mWebFavourites.size())
		{
			mWebFavourites.remove(pIndex);
		}
	}
	
	/** Gets a webFavourite from the list, or null if the position is out of range */
	public WebFavourite get(int pPosition) {
		if (mWebFavourites != null
			&& pPosition >= 0
			&& pPosition < mWebFavourites.size())
		{
			return mWebFavourites.get(pPosition);
		}
		return null;
	}
	
	/** Gets a String[] of favourites (names only) that can be assigned to an adapter */
	public String[] getFavouritesArray() {
		String[] ret;
		if (mWebFavourites != null) {
			ret = new String[mWebFavourites.size()];
			for (int i = 0; i < mWebFavourites.size(); i++) {
				ret[i] = mWebFavourites.get(i).mName;
			}
		} else {
			ret = new String[0];
		}
		
		return ret;
	}
	
	/** Gets all of the web favourites in the list */ 
	public WebFavourite[] getFavourites() {
		WebFavourite[] ret;
		if (mWebFavourites != null) {
			ret = new WebFavourite[mWebFavourites.size()];
			for (int i = 0; i < mWebFavourites.size(); i++) {
				ret[i] = mWebFavourites.get(i);
			}
		} else {
			// Returns null rather than an empty array when there is no list, unlike
			// getFavouritesArray.
			ret = null;
		}
		
		return ret;
	}
	
	/** Updates one of the list entries */
	public void update(int pPosition, String pName, String pAddress) {
		if (mWebFavourites != null
			&& pPosition >= 0
			&& pPosition < mWebFavourites.size())
		{
			// Edits the stored object in place, so any array from getFavourites already holds the
			// new values.
			WebFavourite current = mWebFavourites.get(pPosition);
			current.mAddress = pAddress;
			current.mName = pName;
		}
	}
	
}
