package com.ixredex.suzuki_app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixredex.suzuki_app.R;

/**
 * Service screen on phones: ServiceFragment with WebsiteFragment (website, shop, club) below it.
 * Tablets show ServiceFragment alone, which has these links itself.
 */
public class ServiceContainerFragment extends BaseFragment {

    public static ServiceContainerFragment newInstance() {
        Bundle args = new Bundle();
        ServiceContainerFragment fragment = new ServiceContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_service_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores both children itself.
        if (savedInstanceState == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.service_fragment_container, new ServiceFragment())
                    .replace(R.id.website_fragment_container, WebsiteFragment.newInstance())
                    .commit();
        }
    }
}
