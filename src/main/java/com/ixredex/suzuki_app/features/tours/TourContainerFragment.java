/*
 * Hosts a tour detail screen with a tour data section and a map section. Tablets switch between
 * them with a PaintableButtonSwitch and phones with a TabLayout. Each selection becomes position 0
 * or 1 in currentTab and is forwarded to the presenter, which answers through displayChildFragment
 * with a new child to swap in. While resumed the fragment sets the toolbar title and back arrow
 * and enables an options menu whose items call the presenter. Pausing disables that menu.
 */
package com.ixredex.suzuki_app.features.tours;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.fragmentpattern.BaseContractFragment;
import com.ixredex.suzuki_app.utility.LayoutUtility;
import com.ixredex.suzuki_app.utility.view.PaintableButtonSwitch;

public class TourContainerFragment extends BaseContractFragment<TourContainerContract.Presenter>
        implements TourContainerContract.View, TabLayout.OnTabSelectedListener
{
    /**
     * Only one of tabLayout and buttonSwitch is assigned, depending on isTablet, so
     * setCurrentThemeColor colors nothing on tablets.
     */
    private TabLayout tabLayout;
    private PaintableButtonSwitch buttonSwitch;

    /**
     * 0 selects tour data and 1 selects the map. Any other value is ignored by
     * forwardTabSelectionToPresenter.
     */
    private int currentTab = 0;

    public TourContainerFragment() {
        // Required empty public constructor
    }

    public static TourContainerFragment newInstance() {
        Bundle args     = new Bundle();
        TourContainerFragment fragment = new TourContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        android.view.View rootView = inflater.inflate(R.layout.fragment_tour_container, container, false);

        // onViewCreated repeats this check and dereferences the field assigned here, so both
        // checks must give the same answer.
        if(LayoutUtility.isTablet(getContext())) {
            buttonSwitch = rootView.findViewById(R.id.tour_container_switch);
            buttonSwitch.setText(R.string.tour_data, R.string.map_and_diagram);
        }
        else {
            tabLayout = rootView.findViewById(R.id.tab_layout_info);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(LayoutUtility.isTablet(getContext())) {
            // Tablets always start on the data section. Phones forward whichever tab the layout
            // has selected, so the first child appears without waiting for a click.
            setTabSelectionToPresenter(0);
            buttonSwitch.setOnButtonSelectedListener(new PaintableButtonSwitch.OnButtonSelectedListener() {
                @Override
                public void onLeftTabSelected() {
                    setTabSelectionToPresenter(0);
                }

                @Override
                public void onRightTabSelected() {
                    setTabSelectionToPresenter(1);
                }
            });
        }
        else {
            // Adding the listener does not report the current selection, which is why the next
            // line forwards it explicitly.
            tabLayout.addOnTabSelectedListener(this);
            setTabSelectionToPresenter(tabLayout.getSelectedTabPosition());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initToolbar();
    }

    @Override
    public void onPause() {
        super.onPause();
        restoreToolbar();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        currentTab = tab.getPosition();
        forwardTabSelectionToPresenter();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Not interested
    }

    /**
     * Reselecting does nothing, so the existing child is kept rather than rebuilt.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Not interested
    }

    private void setTabSelectionToPresenter(int position) {
        currentTab = position;
        forwardTabSelectionToPresenter();
    }

    private void forwardTabSelectionToPresenter() {
        // Each forward makes the presenter build a fresh child, so switching back and forth
        // recreates the child every time.
        switch(currentTab) {
            case 0:
                presenter.onTourDataTabSelected();
                break;
            case 1:
                presenter.onTourMapTabSelected();
                break;
        }
    }

    @Override
    public void setCurrentThemeColor(int color) {
        if(tabLayout != null) {
            tabLayout.setBackgroundColor(color);
        }
    }

    @Override
    public void displayChildFragment(Fragment fragment) {
        // If not bound to an Activity yet, don't do anything
        if(!this.isAdded()) {
            return;
        }

        // replace keeps at most one child in info_fragment_contaienr. commitAllowingStateLoss lets
        // the swap run even after state was saved, and in that case the transaction is not kept if
        // the fragment is restored.
        getChildFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.info_fragment_contaienr,
                        fragment)
                .commitAllowingStateLoss();
    }

    private void initToolbar() {
        LayoutUtility.isTablet(getActivity());

        MainActivity.activity.setToolbarTitle(getString(R.string.tour_detail));
        MainActivity.activity.setToolbarBackEnabled(true);

        // The menu is enabled here and disabled in onPause, so the tour actions are available only
        // while the fragment is resumed.
        setHasOptionsMenu(true);
    }

    private void restoreToolbar()
    {
        setHasOptionsMenu(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.tour_detail_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.delete_tour:
                presenter.onDeleteTourClicked();
                return true;

            case R.id.edit_tour:
                presenter.onEditTourClicked();
                return true;

            case R.id.export_tour:
                presenter.onExportTourClicked();
                return true;

            case R.id.share_tour:
                presenter.onShareTourClicked();
                return true;
        }
        // Returning false leaves items this fragment does not know to other handlers.
        return false;
    }
}
