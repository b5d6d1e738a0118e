/*
 * Defines how the tour tracking fragment and its presenter talk to each other. The View receives
 * route points, distance, elapsed time and a ViewState. The Presenter receives button events and
 * the signal that the view can now show stored points.
 */
package com.ixredex.suzuki_app.fragments.tourtracking;

import com.google.android.gms.maps.model.LatLng;
import com.ixredex.suzuki_app.fragmentpattern.BasePresenter;
import com.ixredex.suzuki_app.fragmentpattern.BaseView;

import java.util.List;

public final class TourTrackingFragmentContract {
    /**
     * TRACKING_IN_PROCESS and TRACKING_RESUMED produce the same screen in the fragment.
     * TRACKING_STOPPED is set after the stop button and changes only the stored state.
     */
    public enum ViewState {
        TRACKING_NOT_STARTED,
        TRACKING_IN_PROCESS,
        TRACKING_PAUSED,
        TRACKING_RESUMED,
        TRACKING_STOPPED
    }

    public interface View extends BaseView<Presenter> {
        void setTrackingPoints(List<LatLng> points);

        void appendTrackingPoints(List<LatLng> points);

        /**
         * Distance in kilometres, which the fragment shows with two decimals.
         */
        void setDistance(double kilometres);

        /**
         * Total elapsed tracking time in milliseconds.
         */
        void setTime(long milliseconds);

        ViewState getViewState();

        void setViewState(ViewState viewState);
    }

    public interface Presenter extends BasePresenter {
        void onStartTrackingClicked();

        void onPauseTrackingClicked();

        void onResumeTrackingClicked();

        void onStopTrackingClicked();

        void onAbortTrackingClicked();

        void onViewReadyForTrackingPoints();
    }
}
