/*
 * Supplies a view pager with one banner page per model, building each page's fragment from the
 * model at its position. The list is kept by reference, so its current size is the page count.
 */
package com.ixredex.suzuki_app.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixredex.suzuki_app.fragments.BannerViewPagerChildFragment;
import com.ixredex.suzuki_app.model.BannerViewPageModel;

import java.util.List;

/**
 * One BannerViewPagerChildFragment page per banner model.
 */
public class BannerViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<BannerViewPageModel> models;

    public BannerViewPagerAdapter(FragmentManager fm, List<BannerViewPageModel> models) {
        // Only the page on screen is resumed; the other pages stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.models = models;
    }

    @Override
    public Fragment getItem(int position) {
        return BannerViewPagerChildFragment.create(models.get(position));
    }

    @Override
    public int getCount() {
        return models.size();
    }
}
