/*
 * Turns a Route into display strings for the tour detail view and owns the logic for showing or
 * hiding the description and pictures. On onFragmentStart it first builds the picture adapter, or
 * hides the picture strip when there are no pictures, then pushes the name, description and twelve
 * formatted values to the view. The other lifecycle hooks do nothing. The view calls back into
 * createLayoutManager while the adapter is being installed.
 */
package com.ixredex.suzuki_app.features.tours.tourdetails;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixredex.suzuki_app.Adapters.PictureAdapter;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.activites.ShowPicActivity;
import com.ixredex.suzuki_app.constants.Picture;
import com.ixredex.suzuki_app.constants.Route;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.utility.DurationFormatter;
import com.ixredex.suzuki_app.utility.DateTimeUtils;

import java.math.BigDecimal;

public class TourDataPresenter implements TourDataContract.Presenter {

	// Variables

	private TourDataContract.View view;

	/**
	 * Read on every onFragmentStart, so a route assigned before start is what gets shown.
	 */
	public Route route;
	public PictureAdapter pictureAdapter;

	// Constructor

	public TourDataPresenter(TourDataContract.View view, Route route) {
		this.view = view;
		this.route = route;
	}

	// BasePresenter

	@Override
	public void onFragmentStart() {
		// Runs before the texts are pushed; with no pictures it hides the strip instead of
		// installing an adapter.
		initAdapter();
		view.showTourInformations(
				route.getName(),
				route.getDescription()
		);
		// Numbers are rounded half-even: distance to two decimals, average speed to one, the rest
		// to whole numbers. For example 47.25 at scale 1 becomes 47.2 and 88.5 at scale 0 becomes
		// 88. Start and end times are parsed from the TIME_FULL format once into a day string and
		// once into a time string.
		view.showTourData(
				/* Length */          String.valueOf(new BigDecimal(route.getDistance())     .setScale(2, BigDecimal.ROUND_HALF_EVEN)),
				/* Total Duration */  String.valueOf(                     getDuration()),
				/* Average Velocity */String.valueOf(new BigDecimal(route.getAvgSpeed()    ).setScale(1, BigDecimal.ROUND_HALF_EVEN)),
				/* Max Velocity */    String.valueOf(new BigDecimal(route.getMaxSpeed()    ).setScale(0, BigDecimal.ROUND_HALF_EVEN)),
				/* Start Day */       String.valueOf(DateTimeUtils.parseToString(route.getStartTime(), DateTimeUtils.Format.TIME_FULL, DateTimeUtils.Format.TIME_DAY)),
				/* Start Time */      String.valueOf(DateTimeUtils.parseToString(route.getStartTime(), DateTimeUtils.Format.TIME_FULL, DateTimeUtils.Format.TIME_DAYTIME)),
				/* End Day */         String.valueOf(DateTimeUtils.parseToString(route.getEndTime(),   DateTimeUtils.Format.TIME_FULL, DateTimeUtils.Format.TIME_DAY)),
				/* End Time */        String.valueOf(DateTimeUtils.parseToString(route.getEndTime(),   DateTimeUtils.Format.TIME_FULL, DateTimeUtils.Format.TIME_DAYTIME)),
				/* Height Ascent */   String.valueOf(new BigDecimal(route.getHeightAscent()   ).setScale(0, BigDecimal.ROUND_HALF_EVEN)),
				/* Height Descent */  String.valueOf(new BigDecimal(route.getHeightDecent()   ).setScale(0, BigDecimal.ROUND_HALF_EVEN)),
				/* Max Height */      String.valueOf(new BigDecimal(route.getMaxHeight()   ).setScale(0, BigDecimal.ROUND_HALF_EVEN)),
				/* Min Height */      String.valueOf(new BigDecimal(route.getMinHeight()   ).setScale(0, BigDecimal.ROUND_HALF_EVEN))
		);
	}

	@Override
	public void onFragmentPause() { }

	@Override
	public void onFragmentResume() { }

	@Override
	public void onFragmentStop() { }

	// TourDataContract.Presenter

	@Override
	public void onTourNameClicked(int descriptionVisibility) {
		// toggle description / no description
		if (descriptionVisibility == View.VISIBLE) {
			view.setTourInformationsVisiblity(View.GONE);
			view.setTourPicturesVisiblity(View.GONE);
		} else {
			view.setTourInformationsVisiblity(View.VISIBLE);
			if (route.getPictures().isEmpty()) {
				view.setTourPicturesVisiblity(View.GONE);
			} else {
				view.setTourPicturesVisiblity(View.VISIBLE);
			}
		}
	}

	private String getDuration() {
		// The route duration is multiplied by 1000 before formatting, so 3725 becomes 3725000.
		return DurationFormatter.formatToHHMMSS(route.getDuration() * 1000);
	}

	private void initAdapter() {
		// The adapter field stays unset when the route has no pictures.
		if (!route.getPictures().isEmpty()) {
			pictureAdapter = new PictureAdapter(view.getContext(), route.getPictures(), true);
			// The lambda parameter named view shadows the presenter's view field, so
			// view.getContext() inside refers to the clicked item's view. The chosen picture's
			// filename travels to ShowPicActivity in the "file" extra.
			pictureAdapter.setOnItemClickListener((view, position) -> {
				Picture picture = (Picture) pictureAdapter.getItem(position);
				String filename = picture.getFilename();

				Intent i = new Intent(MainActivity.activity, ShowPicActivity.class);
				i.putExtra("file", filename);
				view.getContext().startActivity(i);
			});

			// showPictureRecycler calls createLayoutManager on this presenter before setting the
			// adapter.
			view.showPictureRecycler(pictureAdapter);
		} else {
			view.setTourPicturesVisiblity(View.GONE);
		}
	}

	@Override
	public LinearLayoutManager createLayoutManager() {
		// Horizontal orientation lays the picture strip out as one scrolling row.
		LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		return layoutManager;
	}
}
