/*
 * Pairs the tour container screen with its presenter. The view can recolor itself and swap in a
 * child fragment. The presenter reacts to the two tab choices and to the edit, share, export and
 * delete actions.
 */
package com.ixredex.suzuki_app.features.tours;

import androidx.fragment.app.Fragment;

import com.ixredex.suzuki_app.fragmentpattern.BasePresenter;
import com.ixredex.suzuki_app.fragmentpattern.BaseView;

public interface TourContainerContract {

    interface View extends BaseView<Presenter> {

        void setCurrentThemeColor(int color);

        void displayChildFragment(Fragment fragment);
    }
    interface Presenter extends BasePresenter {
        void onTourDataTabSelected();

        void onTourMapTabSelected();

        void onEditTourClicked();

        void onShareTourClicked();

        void onExportTourClicked();

        void onDeleteTourClicked();
    }
}
