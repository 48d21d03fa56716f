// Stand-in for android.support.v7.media.MediaRouteSelector (Android support library v7
// mediarouter, not served by any registry). Holds the control categories a route must offer.
package android.support.v7.media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouteSelector
{
	private final List<String> mControlCategories;

	MediaRouteSelector(List<String> pControlCategories)
	{
		mControlCategories = Collections.unmodifiableList(new ArrayList<String>(pControlCategories));
	}

	List<String> getControlCategories()
	{
		return mControlCategories;
	}

	public static final class Builder
	{
		private final List<String> mCategories = new ArrayList<String>();

		public Builder addControlCategory(String pCategory)
		{
			if (pCategory == null)
			{
				throw new IllegalArgumentException("category must not be null");
			}
			if (!mCategories.contains(pCategory))
			{
				mCategories.add(pCategory);
			}
			return this;
		}

		public MediaRouteSelector build()
		{
			return new MediaRouteSelector(mCategories);
		}
	}
}
