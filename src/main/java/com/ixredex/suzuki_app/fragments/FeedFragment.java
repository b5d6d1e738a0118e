/*
 * Shows the news feed: it sets the toolbar title and enables the back arrow only on phones. It
 * then inflates the feed container and hands it to FeedAdapter.create together with one item
 * layout per entry and every Feed value. The adapters returned are kept so that onDestroyView can
 * release them when the view goes away.
 */
package com.ixredex.suzuki_app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixredex.suzuki_app.Adapters.FeedAdapter;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.http.Feed;
import com.ixredex.suzuki_app.utility.LayoutUtility;

/**
 * Fragment that contains the feed overview
 */
public class FeedFragment extends BaseFragment {

    /**
     * Item layouts handed to FeedAdapter in this order; the second and third entries use the same
     * layout.
     */
    private static final int[] LAYOUTS = new int[] {
            R.layout.feeditem_news, R.layout.feeditem ,R.layout.feeditem, R.layout.feeditem_youtube
    };

    private FeedAdapter[] adapters;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.activity.setToolbarTitle(getString(R.string.suzuki_news));
        if (!LayoutUtility.isTablet(getActivity())) {
            MainActivity.activity.setToolbarBackEnabled(true);
        }

        final View root = inflater.inflate(R.layout.fragment_feed, container, false);
        adapters = FeedAdapter.create(getActivity(), inflater, (ViewGroup) root.findViewById(R.id.fragment_feed), R.layout.feed, LAYOUTS, Feed.values(), null);

        return root;
    }

    @Override
    public void onDestroyView() {
        // A new set of adapters is created on every onCreateView, so each set has to be released
        // here before the view is torn down.
        FeedAdapter.destroy(adapters);
        super.onDestroyView();
    }
}
