/*
 * Supplies address suggestions to an autocomplete view through two index-aligned pairs of lists:
 * the full set of strings with their IDs, and the currently shown subset with its IDs. The
 * constructors fill the shown lists from the given array and clone them as the full set. The inner
 * filter builds a new subset from the full set off the UI thread, and publishResults swaps it in,
 * so that getCount, getItem, getItemId and getView all read the filtered lists. mArrayLock guards
 * these copies and swaps, and the static flag lets other code force the next non-empty filter to
 * come back empty.
 */
package com.zenvavex.nap;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class WebSuggestionArrayAdapter extends ArrayAdapter<String> implements
		Filterable {

	public static final String CLEAR_ADDRESS_TEXT = "[Clear Text]";

	/**
	 * Static, so it is shared by every instance; when set, the next non-empty prefix yields no
	 * suggestions and the flag resets itself.
	 */
	public static boolean mEmptyFilterResult = false;
	/**
	 * IDs stay tied to their strings through filtering. For example, three items get IDs 0, 1 and
	 * 2; once the list is filtered down to the third item, getItemId(0) returns 2.
	 */
	protected long mLastUniqueID = 0;
	protected ArrayList<String> mItems = new ArrayList<String>();
	protected ArrayList<Long> mItemIDs = new ArrayList<Long>();
	/**
	 * Filtering always reads from these full lists, while mItems and mItemIDs hold only what is
	 * currently shown.
	 */
	protected ArrayList<String> mOriginalItems = new ArrayList<String>();
	protected ArrayList<Long> mOriginalItemIDs = new ArrayList<Long>();
	protected Filter mFilter = new AddressSuggestionFilter();
	protected Object mArrayLock = new Object();

	public WebSuggestionArrayAdapter(Context context, int listViewID,
			int textViewResourceId, String[] objects) {
		super(context, listViewID, textViewResourceId, objects);
		try {
			synchronized (mArrayLock) {
				for (int i = 0; i < objects.length; i++) {
					mItems.add(objects[i]);
					// Each string gets the next ID, at the same index as the string in mItems.
					mItemIDs.add(mLastUniqueID++);
				}
				// Cloning makes the full set a separate list, so later reassignments of mItems in
				// publishResults leave it untouched.
				mOriginalItems = (ArrayList<String>) mItems.clone();
				mOriginalItemIDs = (ArrayList<Long>) mItemIDs.clone();
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "AddressSuggestionArrayAdapter");
		}
	}

	public WebSuggestionArrayAdapter(Context context, int textViewResourceId,
			String[] objects) {
		super(context, textViewResourceId, objects);
		try {
			synchronized (mArrayLock) {
				for (int i = 0; i < objects.length; i++) {
					mItems.add(objects[i]);
					mItemIDs.add(mLastUniqueID++);
				}
				mOriginalItems = (ArrayList<String>) mItems.clone();
				mOriginalItemIDs = (ArrayList<Long>) mItemIDs.clone();
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "AddressSuggestionArrayAdapter");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#clear()
	 */
	@Override
	public void clear() {
		try {
			synchronized (mArrayLock) {
				// Both the shown lists and the full lists are emptied, so a later filter cannot
				// bring back old entries.
				this.notifyDataSetInvalidated();
				mItems.clear();
				mItemIDs.clear();
				mOriginalItems.clear();
				mOriginalItemIDs.clear();
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "clear");
		}
	}

	/**
	 * Empties the same four lists as clear and differs only in the label passed to the error
	 * dialog.
	 */
	public void clearFiles() {
		try {
			synchronized (mArrayLock) {
				this.notifyDataSetInvalidated();
				mItems.clear();
				mItemIDs.clear();
				mOriginalItems.clear();
				mOriginalItemIDs.clear();
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "clearFiles");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount() {
		int ret = 0;
		try {
			ret = mItems.size();
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "getCount");
		}
		return ret;
	}

	/* Returning the item count from no filtering */
	public int getOriginalCount() {
		int ret = 0;
		try {
			ret = mOriginalItems.size();
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "getOriginalCount");

		}
		return ret;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public String getItem(int position) {
		// An invalid position makes the get throw; the exception goes to the error dialog and an
		// empty string is returned instead.
		String ret = "";
		try {
			ret = mItems.get(position);
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "getItem");
		}
		return ret;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getPosition(java.lang.Object)
	 */
	@Override
	public int getPosition(String item) {
		int ret = -1;
		try {
			ret = mItems.indexOf(item);
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "getPosition");
		}
		return ret;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Stays -1 when the position is outside the filtered ID list.
		long ret = -1;
		try {
			ret = mItemIDs.get(position);
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "getItemId");
		}
		return ret;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getFilter()
	 */
	@Override
	public Filter getFilter() {
		Filter ret = null;
		try {
			// One filter is reused across calls and is rebuilt only if the field has been nulled.
			if (mFilter == null) {
				mFilter = new AddressSuggestionFilter();
			}
			ret = mFilter;
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "getFilter");
			ret = new AddressSuggestionFilter();
		}
		return ret;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/* Call the base implementation */
		View ret = super.getView(position, convertView, parent);

		/* Modify the URL Text */
		try {
			// The base view must be a LinearLayout that contains R.id.txtName, so the layout
			// passed to the constructor has to provide both.
			TextView txtName = (TextView) ((LinearLayout) ret)
					.findViewById(R.id.txtName);
			String currentItem = getItem(position);

			/* Casualise the address to exclude http start */
			if ((currentItem.toLowerCase(NAPPreferences.LOCALE).startsWith(
					"http://"))) {
				currentItem = currentItem.substring("http://".length());
			}

			/* Casualise the address to exclude https start */
			if ((currentItem.toLowerCase(NAPPreferences.LOCALE).startsWith(
					"https://"))) {
				currentItem = currentItem.substring("https://".length());
			}
			txtName.setText(currentItem);

		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "getView");
		}

		return ret;
	}

	/**
	 * A helper class for the filtering itself
	 * 
	 * 
	 */
	private class AddressSuggestionFilter extends Filter {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.widget.Filter#performFiltering(java.lang.CharSequence)
		 */
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults ret;
			try {
				ret = new FilterResults();
				if (mOriginalItems == null) {
					synchronized (mArrayLock) {
						mOriginalItems = new ArrayList<String>();
					}
				}
				// An empty prefix publishes copies of the full lists, which restores every
				// suggestion.
				if (prefix == null || prefix.length() == 0) {
					synchronized (mArrayLock) {
						ArrayList<String> totalValues = new ArrayList<String>(
								mOriginalItems);
						ArrayList<Long> totalIDs = new ArrayList<Long>(
								mOriginalItemIDs);
						FilteredResultsHolder newHolder = new FilteredResultsHolder();
						newHolder.mItems = totalValues;
						newHolder.mItemIDs = totalIDs;
						ret.values = newHolder;
						ret.count = totalValues.size();
					}
				} else {
					// The flag is consumed here, so only one filtering pass is suppressed.
					if (mEmptyFilterResult) {
						mEmptyFilterResult = false;
						FilteredResultsHolder newHolder = new FilteredResultsHolder();
						newHolder.mItems = new ArrayList<String>();
						newHolder.mItemIDs = new ArrayList<Long>();
						ret.values = newHolder;
						ret.count = 0;
					} else {

						// Both the prefix and every item are trimmed and lowercased before
						// comparing, which makes matching case-insensitive.
						String prefixString = prefix.toString()
								.toLowerCase(NAPPreferences.LOCALE).trim();

						ArrayList<String> filteredValues = new ArrayList<String>();
						ArrayList<Long> filteredIDs = new ArrayList<Long>();

						synchronized (mArrayLock) {
							for (int i = 0; i < mOriginalItems.size(); i++) {
								/* Clear from URL text */
								if (mOriginalItems.get(i)
										.toLowerCase(NAPPreferences.LOCALE)
										.equals(CLEAR_ADDRESS_TEXT
												.toLowerCase(NAPPreferences.LOCALE))) {
									// The clear entry is compared without trimming and is kept
									// whatever the prefix is, so it stays offered while typing.
									filteredValues.add(mOriginalItems.get(i));
									filteredIDs.add(mOriginalItemIDs.get(i));

									/* Normal match */
								} else if (mOriginalItems.get(i).trim()
										.toLowerCase(NAPPreferences.LOCALE)
										.startsWith(prefixString)) {
									filteredValues.add(mOriginalItems.get(i));
									filteredIDs.add(mOriginalItemIDs.get(i));

									/* Under HTTP */
								} else if (mOriginalItems
										.get(i)
										.trim()
										.toLowerCase(NAPPreferences.LOCALE)
										.startsWith("http://" + prefixString)) {
									filteredValues.add(mOriginalItems.get(i));
									filteredIDs.add(mOriginalItemIDs.get(i));

									/* Under HTTPS */
								} else if (mOriginalItems
										.get(i)
										.trim()
										.toLowerCase(NAPPreferences.LOCALE)
										.startsWith("https://" + prefixString)) {
									filteredValues.add(mOriginalItems.get(i));
									filteredIDs.add(mOriginalItemIDs.get(i));

									/* WWW */
								} else if (mOriginalItems
										.get(i)
										.trim()
										.toLowerCase(NAPPreferences.LOCALE)
										.startsWith(
												"http://www." + prefixString)) {
									filteredValues.add(mOriginalItems.get(i));
									filteredIDs.add(mOriginalItemIDs.get(i));

									/* WWW under HTTPS */
								} else if (mOriginalItems
										.get(i)
										.trim()
										.toLowerCase(NAPPreferences.LOCALE)
										.startsWith(
												"https://www." + prefixString)) {
									filteredValues.add(mOriginalItems.get(i));
									filteredIDs.add(mOriginalItemIDs.get(i));
								}
							}

						}

						// The strings and their IDs travel together in one holder, so they are
						// swapped in at the same time.
						FilteredResultsHolder newHolder = new FilteredResultsHolder();
						newHolder.mItems = filteredValues;
						newHolder.mItemIDs = filteredIDs;
						ret.values = newHolder;
						ret.count = filteredValues.size();
					}
				}
			} catch (Exception ex) {
				NAPActivity.showErrorDialog(ex, "performFiltering");
				ret = new FilterResults();
			}

			return ret;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.widget.Filter#publishResults(java.lang.CharSequence,
		 * android.widget.Filter.FilterResults)
		 */
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			try {
				// Only a FilteredResultsHolder replaces the shown lists; any other value leaves
				// them as they were.
				FilteredResultsHolder newHolder = results.values.getClass() == FilteredResultsHolder.class ? (FilteredResultsHolder) results.values
						: null;

				if (newHolder != null) {
					synchronized (mArrayLock) {
						mItems = newHolder.mItems;
						mItemIDs = newHolder.mItemIDs;
					}
				}

				// With zero results the view is invalidated rather than just changed, signalling
				// that there is no data to show.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			} catch (Exception ex) {
				NAPActivity.showErrorDialog(ex, "publishResults");
			}
		}
	}
}
