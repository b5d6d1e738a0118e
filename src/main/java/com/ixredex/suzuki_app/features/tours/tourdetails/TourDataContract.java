package com.ixredex.suzuki_app.features.tours.tourdetails;

import androidx.recyclerview.widget.RecyclerView;

import com.ixredex.suzuki_app.Adapters.PictureAdapter;
import com.ixredex.suzuki_app.fragmentpattern.BasePresenter;
import com.ixredex.suzuki_app.fragmentpattern.BaseView;

/**
 * MVP contract for the tour data screen: the view shows name, description, pictures and the
 * detail values as ready-made strings, and the presenter reacts to a tap on the tour name.
 */
public interface TourDataContract {

	interface View extends BaseView<Presenter> {

		void setTourInformationsVisiblity(int visiblity);

		void setTourPicturesVisiblity(int visiblity);

		void showPictureRecycler(PictureAdapter adapter);

		void showTourInformations(String tourName, String tourDescription);

		void showTourData(
				String length,
				String duration,
				String averageVelocity,
				String maxVelocity,
				String startDate,
				String startTime,
				String endDate,
				String endTime,
				String ascent,
				String descent,
				String maxAltitude,
				String minAltitude);
	}

	interface Presenter extends BasePresenter {

		/**
		 * @param descriptionVisibility the visibility of the description at the time of the click
		 */
		void onTourNameClicked(int descriptionVisibility);

		RecyclerView.LayoutManager createLayoutManager();
	}
}
