/*
 * Builds the service screen: it inflates the layout, applies the activity's typefaces, wires
 * buttons that switch fragments or open web pages, and fills a banner pager from a remote list. On
 * phones it also chains two requests, models first and then dealers, and shows counts derived from
 * their replies. Each network callback checks that the fragment is still attached before touching
 * views, because replies can arrive after it has been detached. All other methods read the view
 * field set in onCreateView, so they can only run after inflation.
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

import com.felipecsl.asymmetricgridview.Utils;
import com.ixredex.suzuki_app.Adapters.BannerViewPagerAdapter;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.Model;
import com.ixredex.suzuki_app.http.Endpoints;
import com.ixredex.suzuki_app.http.RequestHelper;
import com.ixredex.suzuki_app.http.aktionen.AktionenEndpoint;
import com.ixredex.suzuki_app.model.BannerViewPageModel;
import com.ixredex.suzuki_app.utility.LayoutUtility;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ServiceFragment extends BaseFragment {
    /**
     * Root of the inflated layout, assigned in onCreateView and used for every findViewById
     * lookup.
     */
    View view;
    /**
     * Container of the whole banner area; hideBannerSection removes it from the layout.
     */
    private View bannerView;
    private ViewPager bannerViewPager;
    private PageIndicatorView pageIndicatorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves it to the fragment manager to attach the view to
        // the container.
        view = inflater.inflate(R.layout.fragment_service, container, false);
        // Model and dealer counts are only requested on phones.
        if (!LayoutUtility.isTablet(MainActivity.activity)) {
            getBikeData();
        }
        initTypeFace();
        initView();
        return view;
    }

    public void initTypeFace()
    {
        ((TextView) view.findViewById(R.id.vermietung)).setTypeface(MainActivity.activity.headFace);
        ((TextView) view.findViewById(R.id.vermietung_txt)).setTypeface(MainActivity.activity.regularFace);
        ((TextView) view.findViewById(R.id.handler)).setTypeface(MainActivity.activity.headFace);
        ((TextView) view.findViewById(R.id.handler_txt)).setTypeface(MainActivity.activity.regularFace);
        // These headings and texts are only styled on tablets.
        if (LayoutUtility.isTablet(MainActivity.activity)) {
            ((TextView) view.findViewById(R.id.website)).setTypeface(MainActivity.activity.headFace);
            ((TextView) view.findViewById(R.id.website_txt)).setTypeface(MainActivity.activity.regularFace);
            ((TextView) view.findViewById(R.id.zubehor)).setTypeface(MainActivity.activity.headFace);
            ((TextView) view.findViewById(R.id.zubehor_txt)).setTypeface(MainActivity.activity.regularFace);
            ((TextView) view.findViewById(R.id.club)).setTypeface(MainActivity.activity.headFace);
            ((TextView) view.findViewById(R.id.club_text)).setTypeface(MainActivity.activity.regularFace);
        }
        // getContext can return null when the fragment is not attached, so it is checked before
        // the phone-only buttons are styled.
        if (getContext() != null && !LayoutUtility.isTablet(getContext())) {
            ((TextView) view.findViewById(R.id.probebutton)).setTypeface(MainActivity.activity.headFace);
            ((TextView) view.findViewById(R.id.handlerbutton)).setTypeface(MainActivity.activity.headFace);
        }

    }

    /**
     * Makes the count text visible and fills the format string with the year count first and the
     * model count second.
     */
    private void setModelsAndYears(final int years, final int models) {
        view.findViewById(R.id.model_count).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.model_count)).setText(String.format(getString(R.string.model_years_and_model_count), years, models));
    }

    private void setDealers(final int dealers) {
        view.findViewById(R.id.dealer_count).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.dealer_count)).setText(String.format(getString(R.string.over_x_dealers_in_germany), dealers));
    }

    public void getBikeData() {
        RequestHelper.makeRequest(getActivity(), new RequestHelper.Request() {
            @Override
            public void action(Callback callback) {
                Endpoints.getModels(callback);
            }

            @Override
            public void onSuccess(Object object) {
                if (getActivity() != null && isAdded()) {
                    // Unchecked cast that relies on Endpoints.getModels delivering a list of
                    // Model.
                    List<Model> modelList = (List<Model>) object;
                    List<Integer> modelListYears = new ArrayList<>();
                    // Collects the distinct years: for models from 2019, 2019 and 2020 it yields
                    // two years, so the text gets 2 years and 3 models.
                    for (Model model :
                            modelList) {
                        if (!modelListYears.contains(model.getYear())) {
                            modelListYears.add(model.getYear());
                        }
                    }
                    setModelsAndYears(modelListYears.size(), modelList.size());
                    // Dealers are requested only after the models reply, so the two requests run
                    // one after the other.
                    loadDealer();
                }
            }

            @Override
            public void onFailure(RetrofitError retrofitError) {
                if (getActivity() != null && isAdded()) {
                    // A failed model request still loads dealers; the model count simply stays
                    // unset.
                    loadDealer();
                }
            }
        }, null);
    }

    public void loadDealer() {
        RequestHelper.makeRequest(getActivity(), new RequestHelper.Request() {
            @Override
            public void action(Callback callback) {
                Endpoints.getDealers(callback);
            }

            @Override
            public void onSuccess(Object object) {
                if (getActivity() != null && isAdded()) {
                    // Only the size of the dealer list is used, so its element type is not needed.
                    List dealerList = (List) object;
                    setDealers(dealerList.size());
                }
            }

            // A failed dealer request changes nothing, and dealer_count keeps its visibility from
            // the layout.
            @Override
            public void onFailure(RetrofitError retrofitError) {
            }
        }, null);
    }

    public void initView() {
        MainActivity.activity.setToolbarTitle(getString(R.string.suzuki_service));
        // no back button on phones
        if (!LayoutUtility.isTablet(getActivity())) {
            MainActivity.activity.setToolbarBackEnabled(false);
        }
        bannerView = view.findViewById(R.id.banner_holder);

        bannerViewPager = view.findViewById(R.id.banner_viewpager);
        pageIndicatorView = view.findViewById(R.id.banner_viewpager_indicator);
        // Selected dot takes the activity's current theme color.
        pageIndicatorView.setSelectedColor(MainActivity.activity.getCurrentTheme());
        // On tablets, 76dp of padding on each side with clipToPadding off lets the neighboring
        // pages show at the edges, with a 38dp gap between pages.
        if (LayoutUtility.isTablet(getContext())) {
            bannerViewPager.setClipToPadding(false);
            bannerViewPager.setPadding(Utils.dpToPx(getContext(), 76), 0, Utils.dpToPx(getContext(), 76), 0);
            bannerViewPager.setPageMargin(Utils.dpToPx(getContext(), 38));
        }

        view.findViewById(R.id.banner_viewpager_next).setOnClickListener(v -> {
            // Bounds check: with three pages and item 2 showing, nextItem is 3, which is not below
            // the count, so nothing happens; before the adapter arrives the button does nothing.
            int nextItem = bannerViewPager.getCurrentItem() + 1;
            if (bannerViewPager.getAdapter() != null && bannerViewPager.getAdapter().getCount() > nextItem) {
                bannerViewPager.setCurrentItem(nextItem, true);
            }
        });
        view.findViewById(R.id.banner_viewpager_previous).setOnClickListener(v -> {
            // On the first page previousItem is -1 and is ignored.
            int previousItem = bannerViewPager.getCurrentItem() - 1;
            if (previousItem >= 0) {
                bannerViewPager.setCurrentItem(previousItem, true);
            }
        });

        view.findViewById(R.id.probebutton).setOnClickListener(v -> {
            MainActivity.activity.changeFragment(new RentFragment());
        });


        view.findViewById(R.id.handlerbutton).setOnClickListener(v -> {
            MainActivity.activity.changeFragment(new DealerSearchFragment());
        });

        // The website, shop and club buttons only get listeners on tablets.
        if (LayoutUtility.isTablet(MainActivity.activity)) {


            view.findViewById(R.id.websitebutton).setOnClickListener(v -> {
                // Opens the URL from string resources in whichever app handles ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.url_website)));
                startActivity(intent);
            });

            view.findViewById(R.id.zubbutton).setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.url_shop)));
                startActivity(intent);
            });

            view.findViewById(R.id.clubbutton).setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.url_club)));
                startActivity(intent);
            });
        }
        initBannerViewpager();
    }

    public void initBannerViewpager() {
        // Banners are fetched again each time the view is created.
        AktionenEndpoint.getAllAktionen(new Callback<List<BannerViewPageModel>>() {
            @Override
            public void success(List<BannerViewPageModel> bannerViewPageModels, Response response) {
                if (getActivity() != null && isAdded()) {
                    // An empty reply hides the whole banner section rather than showing an empty
                    // pager.
                    if (bannerViewPageModels.isEmpty()) {
                        hideBannerSection();
                        return;
                    }
                    // The indicator gets its page count from the same list that backs the adapter,
                    // so dots and pages match.
                    pageIndicatorView.setCount(bannerViewPageModels.size());
                    if (isAdded()) {
                        // Pages are child fragments, so they are managed by this fragment's child
                        // fragment manager and follow its lifecycle.
                        bannerViewPager.setAdapter(new BannerViewPagerAdapter(getChildFragmentManager(), bannerViewPageModels));
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (getActivity() != null && isAdded()) {
                    hideBannerSection();
                }
            }
        });
    }

    /**
     * GONE also frees the space the banner would take, so the rest of the screen moves up.
     */
    private void hideBannerSection() {
        bannerView.setVisibility(View.GONE);
    }
}
