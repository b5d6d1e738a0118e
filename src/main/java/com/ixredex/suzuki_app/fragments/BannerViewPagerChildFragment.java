/*
 * Shows one banner page. create packs a model's title, image URL and redirect URL into the
 * fragment's arguments, and onCreate reads them back into fields. onViewCreated then loads the
 * image through MyGlideHelper and makes the whole page clickable. A click opens the redirect URL
 * with an ACTION_VIEW intent. Keeping the values in arguments means the framework restores them
 * when it recreates the fragment.
 */
package com.ixredex.suzuki_app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.model.BannerViewPageModel;
import com.ixredex.suzuki_app.utility.glide.MyGlideHelper;

public class BannerViewPagerChildFragment extends Fragment implements View.OnClickListener {

    private String title;
    private String imageUrl;
    private String redirectUrl;

    private ImageView bannerImageView;

    private static final String BUNDLE_KEY_title = "BUNDLE_KEY_title";
    private static final String BUNDLE_KEY_imageUrl = "BUNDLE_KEY_imageUrl";
    private static final String BUNDLE_KEY_redirectUrl = "BUNDLE_KEY_redirectUrl";

    /**
     * Use this factory instead of the constructor; it keeps only the three strings from the model,
     * not the model itself.
     */
    public static BannerViewPagerChildFragment create(BannerViewPageModel model) {
        BannerViewPagerChildFragment fragment = new BannerViewPagerChildFragment();

        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_title, model.getTitle());
        args.putString(BUNDLE_KEY_imageUrl, model.getImageUrl());
        args.putString(BUNDLE_KEY_redirectUrl, model.getRedirectUrl());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the fragment to have been built by create, because getArguments returns null
        // for a fragment that was given no arguments.
        Bundle args = getArguments();
        title = args.getString(BUNDLE_KEY_title);
        imageUrl = args.getString(BUNDLE_KEY_imageUrl);
        redirectUrl = args.getString(BUNDLE_KEY_redirectUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.childfragment_bannerviewpage, container, false);

        bannerImageView = (ImageView) rootView.findViewById(R.id.bannerviewpage_imageview);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so bannerImageView is already assigned; the title is passed
        // along with the URL.
        MyGlideHelper.loadImage(getActivity(), imageUrl, title, bannerImageView);

        // The listener sits on the root view, so a tap anywhere on the page reaches onClick.
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The stored string is parsed as is, and the system chooses the app that handles the
        // resulting URI.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
        startActivity(i);
    }

}
