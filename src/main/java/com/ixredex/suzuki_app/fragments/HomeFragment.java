/*
 * Builds the home screen from feed lists created by FeedAdapter inside the fragment_home_feed
 * container. Tablets get the NEWS and EVENT feeds with the home item layout, and a tap there opens
 * FeedFragment through onClick. Phones get every Feed value with phone layouts and no click
 * listener. The adapters are destroyed when the view goes away.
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

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    View view;

    private static final Feed[] FEEDS = new Feed[]{Feed.NEWS, Feed.EVENT};
    /**
     * Two entries, one for each of the two tablet feeds.
     */
    private static final int[] LAYOUTS = new int[]{R.layout.feeditem_home, R.layout.feeditem_home,};
    private static final int[] LAYOUTS_PHONE = new int[]{R.layout.feeditem_news, R.layout.feeditem, R.layout.feeditem, R.layout.feeditem_youtube};

    private FeedAdapter[] adapters;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_home, container, false);

        initView();
        if (LayoutUtility.isTablet(MainActivity.activity))
            adapters = FeedAdapter.create(getActivity(), inflater, (ViewGroup) view.findViewById(R.id.fragment_home_feed), R.layout.feed_home, LAYOUTS, FEEDS, this);
        else
            adapters = FeedAdapter.create(getActivity(), inflater, (ViewGroup) view.findViewById(R.id.fragment_home_feed), R.layout.feed, LAYOUTS_PHONE, Feed.values(), null);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Destroyed before super so the adapters are released while the view still exists.
        FeedAdapter.destroy(adapters);
        super.onDestroyView();
    }


    public void initView() {
        // On tablets the back state of the toolbar is left unchanged.
        if (!LayoutUtility.isTablet(getActivity())) {
            MainActivity.activity.setToolbarBackEnabled(false);
        }
        MainActivity.activity.setToolbarTitle(getString(R.string.home));
    }


    @Override
    public void onClick(View v) {
        MainActivity.activity.changeFragment(new FeedFragment());
    }
}
