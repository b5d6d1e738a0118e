/*
 * Defines the interface between the tour map screen and its presenter: the view accepts route
 * points, a movable marker, a theme colour and empty-state signals and exposes two charts. The
 * presenter learns when the map can take points and about map clicks.
 */
package com.ixredex.suzuki_app.features.tours.tourmap;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.ixredex.suzuki_app.fragmentpattern.BasePresenter;
import com.ixredex.suzuki_app.fragmentpattern.BaseView;
import com.rentavan.charts.ShinobiChart;

import java.util.List;

public interface TourMapContract {

	interface View extends BaseView<Presenter> {

		void showMarker(LatLng latLng);

		void onRouteLoadedReady();

		void setTrackingPoints(List<LatLng> points);

		void setCurrentThemeColor(int currentTheme);

		ShinobiChart getShinobiChartForAltitudesProfile();

		ShinobiChart getShinobiChartForSpeedProfile();

		void showEmptyStateForAltitudesProfile();

		void showEmptyStateForSpeedProfile();

		Fragment getFragment();
	}

	interface Presenter extends BasePresenter {

		/**
		 * Called by the view once its map exists, and again when a route finishes loading.
		 */
		void onViewReadyForRoutePoints();

		void onMapClick(LatLng latLng);
	}
}
