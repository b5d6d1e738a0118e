/*
 * Shows the legal links and the version line as their own screen. onCreateView inflates the
 * layout, applies the activity's fonts, fills the version text and makes the impressum and privacy
 * rows open their URLs in an outside viewer. MainActivity.activity must have its typefaces set
 * before this fragment is created.
 */
package com.ixredex.suzuki_app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;

public class MoreInfosFragment extends BaseFragment {

    RelativeLayout privacyButton;
    RelativeLayout impressumButton;

    /**
     * Sets an empty argument bundle; nothing in this class reads arguments.
     */
    public static MoreInfosFragment newInstance() {
        Bundle args = new Bundle();
        MoreInfosFragment fragment = new MoreInfosFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_infos, container, false);

        ((TextView) view.findViewById(R.id.impressum_txt)).setTypeface(MainActivity.activity.regularFace);
        ((TextView) view.findViewById(R.id.privacy_txt)).setTypeface(MainActivity.activity.regularFace);
        TextView infotextView = (TextView) view.findViewById(R.id.info_versininfo_text);
        infotextView.setTypeface(MainActivity.activity.headFace);
        // Uses the same version_info string and the same two fixed arguments as the tablet branch
        // of InfoFragment.
        infotextView.setText(getString(R.string.version_info, "1.8.1", "Juni 2019"));

        impressumButton = (RelativeLayout) view.findViewById(R.id.impressumButton);
        privacyButton = (RelativeLayout) view.findViewById(R.id.privacyButton);

        // Each row reads its URL from string resources and starts an ACTION_VIEW intent, so the
        // system decides which app shows it.
        impressumButton.setOnClickListener(v -> {
            String url = getResources().getString(R.string.url_impressum);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });

        privacyButton.setOnClickListener(v -> {
            String url = getResources().getString(R.string.url_privacy);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });

        return view;
    }

}
