/*
 * Shows the routes shared in one group, whose ID comes from the "groupid" argument. initView wires
 * the view, then asks RequestHelper to run Endpoints.getAllGroupRoutes; on success a RouteAdapter
 * is built from the routes and set on the list. The search view filters that adapter, tapping a
 * route opens its detail screen, and the new tour button opens tour tracking once location
 * permissions are granted. The filter dialog receives the two static flags.
 */
package com.ixredex.suzuki_app.fragments;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.ixredex.suzuki_app.Adapters.RouteAdapter;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.Route;
import com.ixredex.suzuki_app.constants.Routes;
import com.ixredex.suzuki_app.http.Endpoints;
import com.ixredex.suzuki_app.http.RequestHelper;
import com.ixredex.suzuki_app.utility.LayoutUtility;
import com.ixredex.suzuki_app.utility.RouteFilterDialog;
import com.ixredex.suzuki_app.utility.Utility;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;

public class GroupSharedToursFragment extends BaseFragment {
    View view;
    ListView ownList;
    SearchView searchView;
    RouteAdapter ownAdapter;
    ArrayList<Route> ownRoutes;
    Bundle state;
    RelativeLayout recordTour;
    int groupID;
    /**
     * Static, so the filter choices passed to RouteFilterDialog outlive any one fragment instance.
     */
    public static boolean tourlaengeChecked;
    public static boolean maxdistanceChecked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_shared_routes, container, false);
        state = savedInstanceState;
        initView();
        return view;
    }

    public void initView() {
        // The fragment must be created with arguments; a bundle without "groupid" yields 0.
        groupID = getArguments().getInt("groupid");
        MainActivity.activity.setToolbarTitle(getString(R.string.suzuki_tours));
        if (!LayoutUtility.isTablet(getActivity()))
            MainActivity.activity.setToolbarBackEnabled(true);
        ownRoutes = new ArrayList<>();
        searchView = (SearchView) view.findViewById(R.id.searchview);
        recordTour = (RelativeLayout)view.findViewById(R.id.new_tour_button);

        ((TextView)recordTour.findViewById(R.id.tour_new_txt)).setTypeface(MainActivity.activity.headFace);

        recordTour.setOnClickListener(v -> {
            // When Utility.permissions returns false the click ends here, and tracking is not
            // opened.
            if(!Utility.permissions(GroupSharedToursFragment.this, 0, null, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return;
            } else {
                MainActivity.activity.changeFragmentToTourTrackingFragment();
            }
        });

        if (LayoutUtility.isTablet(MainActivity.activity)) {
            view.findViewById(R.id.backbtn).setOnClickListener(v -> MainActivity.activity.onBackPressed());
        }
        ownList = (ListView) view.findViewById(R.id.ownList);
        view.findViewById(R.id.location).setOnClickListener(v -> {
            RouteFilterDialog routeFilterDialog = new RouteFilterDialog(getActivity(), GroupSharedToursFragment.tourlaengeChecked, GroupSharedToursFragment.maxdistanceChecked);
            routeFilterDialog.show();
        });


        // Each successful reply replaces ownRoutes and installs a new adapter, passing on the
        // saved instance state.
        RequestHelper.makeRequest(getActivity(), new RequestHelper.Request() {
            @Override
            public void action(Callback callback) {
                Endpoints.getAllGroupRoutes(MainActivity.authToken, groupID, callback);
            }

            @Override
            public void onSuccess(Object response) {
                Routes fetchedRoutes = (Routes) response;
                ownRoutes = fetchedRoutes.getRoutes();
                ownAdapter = new RouteAdapter(ownRoutes, getActivity(), state);
                ownList.setAdapter(ownAdapter);
            }

            @Override
            public void onFailure(RetrofitError error) {
                // A failure is only logged, and the list stays without an adapter.
                Log.d("OWNLIST", "FAILURE\n\t", error);
            }
        }, null);

        // The route is taken from the list's adapter at that position, so after filtering it is
        // the route shown in that row.
        ownList.setOnItemClickListener((a, v, position, id) -> MainActivity.activity.changeFragmentToTourDetailFragment((Route) a.getItemAtPosition(position)));

        searchView.setOnClickListener(v -> searchView.onActionViewExpanded());

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Until the routes have come there is nothing to filter.
                if (ownAdapter != null)
                    ownAdapter.getFilter().filter(query);
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (ownAdapter != null)
                    ownAdapter.getFilter().filter(newText);
                return false;
            }
        });
        // ownAdapter is null here unless onSuccess has already run, and the resulting exception is
        // caught and printed.
        try {
            ownAdapter.getFilter().filter("");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }


}
