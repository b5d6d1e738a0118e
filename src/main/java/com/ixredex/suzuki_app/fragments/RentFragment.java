/*
 * Lists the bike models fetched from the server through RentBikeAdapter. onCreateView sets fonts,
 * finds the ListView and wires back navigation, then starts the request. The list stays empty
 * until the answer arrives and stays empty if the request fails.
 */
package com.ixredex.suzuki_app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixredex.suzuki_app.Adapters.RentBikeAdapter;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.Model;
import com.ixredex.suzuki_app.http.Endpoints;
import com.ixredex.suzuki_app.http.RequestHelper;
import com.ixredex.suzuki_app.utility.LayoutUtility;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;

public class RentFragment extends BaseFragment {

    View view;
    RentBikeAdapter adapter;
    ListView listView;
    /**
     * The list as received; the adapter holds a copy, so changing this list does not change the
     * rows shown.
     */
    List<Model> models;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_rent, container, false);
        initTypeFace();
        initView();
        // getBikes runs after initView, so listView is already assigned when onSuccess sets the
        // adapter.
        getBikes();
        return view;
    }

    public void initTypeFace() {
        ((TextView)view.findViewById(R.id.vermietung)).setTypeface(MainActivity.activity.headFace);
        ((TextView)view.findViewById(R.id.vermietung_txt)).setTypeface(MainActivity.activity.regularFace);
    }
    
    public void getBikes() {
        // RequestHelper calls action with its own callback, which is handed on to
        // Endpoints.getModels, and reports the outcome through onSuccess or onFailure.
        RequestHelper.makeRequest(getActivity(), new RequestHelper.Request() {
            @Override
            public void action(Callback cb) {
                Endpoints.getModels(cb);
            }

            @Override
            public void onSuccess(Object response) {
                // Unchecked cast: the response is taken to be a List of Model.
                models = (List<Model>) response;
                // Copied into a new ArrayList so the adapter gets its own list.
                ArrayList<Model> modelsCopy = new ArrayList<Model>(models);
                adapter = new RentBikeAdapter(modelsCopy,getActivity());
                listView.setAdapter(adapter);
            }

            // Failure is ignored; no adapter is set and the list shows nothing.
            @Override
            public void onFailure(RetrofitError error) {

            }
        },null);
    }
    
    public void initView() {

        MainActivity.activity.setToolbarTitle(getString(R.string.modelview));

        if(!LayoutUtility.isTablet(getActivity())){
            MainActivity.activity.setToolbarBackEnabled(true);
        }

        listView = (ListView) view.findViewById(R.id.rentListView);

        // On tablets the layout's back button goes back; on phones the toolbar back arrow enabled
        // above does this.
        if(LayoutUtility.isTablet(getActivity())){
            view.findViewById(R.id.backbtn).setOnClickListener(view -> MainActivity.activity.onBackPressed());
        }


    }


    
}
