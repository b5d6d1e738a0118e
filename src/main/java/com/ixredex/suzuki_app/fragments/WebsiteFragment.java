/*
 * Shows three link sections, each with a button that opens a URL from string resources through an
 * ACTION_VIEW intent, plus a banner pager filled from AktionenEndpoint.getAllAktionen.
 * onCreateView inflates the layout and applies fonts, then initView sets up the toolbar and
 * buttons and starts the banner request. The banner area is hidden when the returned list is empty
 * or the request fails.
 */
package com.ixredex.suzuki_app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixredex.suzuki_app.Adapters.BannerViewPagerAdapter;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.http.aktionen.AktionenEndpoint;
import com.ixredex.suzuki_app.model.BannerViewPageModel;
import com.ixredex.suzuki_app.utility.LayoutUtility;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WebsiteFragment extends BaseFragment {

    View view;
    private View bannerView;
    private ViewPager bannerViewPager;

    public WebsiteFragment() {

    }

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static WebsiteFragment newInstance() {
        Bundle bundle = new Bundle();
        WebsiteFragment fragment = new WebsiteFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_websites, container, false);
        initTypeFace();
        initView();
        return view;
    }

    /**
     * Headings and button labels take MainActivity's headFace, body texts its regularFace, so
     * MainActivity.activity must already hold both typefaces.
     */
    public void initTypeFace() {

        ((TextView) view.findViewById(R.id.website)).setTypeface(MainActivity.activity.headFace);
        ((TextView) view.findViewById(R.id.website_txt)).setTypeface(MainActivity.activity.regularFace);
        ((TextView) view.findViewById(R.id.websitebutton)).setTypeface(MainActivity.activity.headFace);
        ((TextView) view.findViewById(R.id.zubehor)).setTypeface(MainActivity.activity.headFace);
        ((TextView) view.findViewById(R.id.zubehor_txt)).setTypeface(MainActivity.activity.regularFace);
        ((TextView) view.findViewById(R.id.zubbutton)).setTypeface(MainActivity.activity.headFace);
        ((TextView) view.findViewById(R.id.club)).setTypeface(MainActivity.activity.headFace);
        ((TextView) view.findViewById(R.id.club_text)).setTypeface(MainActivity.activity.regularFace);
        ((TextView) view.findViewById(R.id.clubbutton)).setTypeface(MainActivity.activity.headFace);

    }

    public void initView() {
        MainActivity.activity.setToolbarTitle(getString(R.string.suzuki_service));
        // The back arrow is turned off only on phones. On tablets the toolbar state is left as it
        // was.
        if (!LayoutUtility.isTablet(getActivity())) {
            MainActivity.activity.setToolbarBackEnabled(false);
        }

        // Kept as fields because the banner callback needs them after initView returns.
        bannerView = view.findViewById(R.id.banner_holder);
        bannerViewPager = (ViewPager)view.findViewById(R.id.banner_viewpager);

        view.findViewById(R.id.websitebutton).setOnClickListener(v -> {
            // Each button builds a new ACTION_VIEW intent from its own string resource.
            // startActivity throws ActivityNotFoundException if no installed app can handle the
            // URL.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_website)));
            startActivity(browserIntent);

        });

        view.findViewById(R.id.zubbutton).setOnClickListener(v -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_shop)));
            startActivity(browserIntent);

        });

        view.findViewById(R.id.clubbutton).setOnClickListener(v -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_club)));
            startActivity(browserIntent);

        });

        initBannerViewpager();
    }

    public void initBannerViewpager() {

        // The callback can arrive after the fragment has been detached. The adapter is set only
        // while isAdded, because getChildFragmentManager needs an attached fragment, whereas
        // hiding the banner only touches the stored view.
        AktionenEndpoint.getAllAktionen(new Callback<List<BannerViewPageModel>>() {

            @Override
            public void success(List<BannerViewPageModel> bannerPagerModelList, Response response) {
                // An empty list hides the banner holder rather than leaving an empty pager on
                // screen.
                if(bannerPagerModelList.isEmpty()) {
                    hideBannerSection();
                }else{
                    if(isAdded())
                        bannerViewPager.setAdapter(new BannerViewPagerAdapter(getChildFragmentManager(), bannerPagerModelList));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideBannerSection();
            }
        });
    }

    /**
     * GONE also removes the holder's space from the layout, not just its content.
     */
    private void hideBannerSection(){
        bannerView.setVisibility(View.GONE);
    }
}
