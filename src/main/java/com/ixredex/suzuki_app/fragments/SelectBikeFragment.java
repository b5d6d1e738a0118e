/*
 * Shows the names in the static bikeList as a searchable list; tapping one opens
 * SettingsBikeFragment with the chosen name plus the picture path and bike id from this fragment's
 * own arguments. Typing in the SearchView narrows the list through the adapter's filter, and the
 * filter is reset to show everything when the view is built and on each resume.
 */
package com.ixredex.suzuki_app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.utility.LayoutUtility;

import java.util.ArrayList;

public class SelectBikeFragment extends BaseFragment {


    View view;
    ListView listView;
    SearchView searchView;
    ArrayAdapter adapter;

    /**
     * Filled outside this class and read once per view creation; when null the list is empty.
     */
    public static ArrayList bikeList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_select_bike, container, false);
        initView();
        return view;
    }

    public void initView() {

        MainActivity.activity.setToolbarTitle(getString(R.string.select_bike));

        if(!LayoutUtility.isTablet(getActivity())){
            MainActivity.activity.setToolbarBackEnabled(true);
        }

        listView = (ListView) view.findViewById(R.id.bikelist);
        searchView = (SearchView) view.findViewById(R.id.searchview);
        adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1);
        // ArrayAdapter.addAll puts the entries into the adapter's own list at this moment, so
        // later changes to bikeList show only when the view is built again.
        if(bikeList != null) adapter.addAll(bikeList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, clicked, position, id) -> {
            // The item is read from the parent, which holds the filtered rows, so the position
            // matches what the user sees.
            String bike = (String)parent.getItemAtPosition(position);

            Bundle bundle = new Bundle();
            // getArguments() must be non-null here; the picture path and id are passed on
            // unchanged, only the bike name comes from the tap.
            bundle.putString("EDIT_BIKE_PICPATH", getArguments().getString("EDIT_BIKE_PICPATH"));
            bundle.putString("EDIT_BIKE_TYPE", bike);
            bundle.putInt("EDIT_BIKE_ID", getArguments().getInt("EDIT_BIKE_ID"));

            MainActivity.activity.changeFragment(new SettingsBikeFragment(), bundle);
        });


        // Tapping anywhere on the search view expands it, not only its icon.
        searchView.setOnClickListener(view -> searchView.onActionViewExpanded());

        //enable filtering
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // ArrayAdapter's filter keeps items whose lowercased text starts with the query or
                // has a word starting with it; returning false keeps SearchView's default
                // handling.
                SelectBikeFragment.this.adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                SelectBikeFragment.this.adapter.getFilter().filter(newText);
                return false;
            }
        });

        // An empty filter string shows every item, so the list starts unfiltered.
        adapter.getFilter().filter("");

        //back on klick
        if(LayoutUtility.isTablet(getActivity())){
            view.findViewById(R.id.backbtn).setOnClickListener(view -> MainActivity.activity.onBackPressed());
        }


    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Resets to the full list on every resume; the null check skips this when no adapter has
        // been built.
        if(adapter != null) adapter.getFilter().filter("");
    }


    
}
