package com.ixredex.suzuki_app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixredex.suzuki_app.R;

/**
 * Info screen on phones: InfoFragment with MoreInfosFragment (imprint, privacy, version) below it.
 * Tablets show InfoFragment alone, which has these rows itself.
 */
public class InfoContainerFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores both children itself.
        if (savedInstanceState == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.info_fragment_container, new InfoFragment())
                    .replace(R.id.more_infos_fragment_container, MoreInfosFragment.newInstance())
                    .commit();
        }
    }
}
