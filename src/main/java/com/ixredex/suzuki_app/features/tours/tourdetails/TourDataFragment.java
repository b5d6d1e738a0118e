/*
 * Shows one tour's name, description, a horizontal picture strip and a collapsible block of twelve
 * detail values. Views are looked up in onCreateView and click handlers are attached in
 * onViewCreated, so the presenter may call the View methods only after the view exists. The
 * presenter fills every text through showTourInformations and showTourData and decides whether the
 * description and pictures are visible. Tapping the name hands the description's current
 * visibility to the presenter, which toggles it. Tapping the expander toggles the details block
 * locally, without the presenter.
 */
package com.ixredex.suzuki_app.features.tours.tourdetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixredex.suzuki_app.Adapters.PictureAdapter;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.fragmentpattern.BaseContractFragment;

public class TourDataFragment extends BaseContractFragment<TourDataContract.Presenter>
		implements TourDataContract.View {

	private TextView tourName;
	private TextView tourDescription;
	private RecyclerView pictureView;

	// detail informations
	private TextView length;
	private TextView duration;
	private TextView averageVelocity;
	private TextView maxVelocity;
	private TextView startDate;
	private TextView startTime;
	private TextView endDate;
	private TextView endTime;
	private TextView ascent;
	private TextView descent;
	private TextView maxAltitude;
	private TextView minAltitude;

	/**
	 * The expander arrow's rotation mirrors whether detailsHolderView is shown; updateArrow
	 * changes both together.
	 */
	private View detailsExpanderView;
	private View detailsHolderView;

	/**
	 * The arguments Bundle is empty, so the fragment reads nothing from it; all displayed data
	 * arrives through the presenter.
	 */
	public static TourDataFragment newInstance() {
		Bundle arguments = new Bundle();

		TourDataFragment fragment = new TourDataFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_tour_data, container, false);

		// init views
		tourName           = view.findViewById(R.id.tour_name);
		detailsExpanderView= view.findViewById(R.id.tour_details_holder_expander);
		detailsHolderView  = view.findViewById(R.id.tour_details_holder);
		tourDescription    = view.findViewById(R.id.tour_description);
		pictureView        = view.findViewById(R.id.pictureview);

		length         = view.findViewById(R.id.length);
		duration       = view.findViewById(R.id.duration);
		averageVelocity= view.findViewById(R.id.average_velocity);
		maxVelocity    = view.findViewById(R.id.max_velocity);
		startDate      = view.findViewById(R.id.start_date);
		startTime      = view.findViewById(R.id.start_time);
		endDate        = view.findViewById(R.id.end_date);
		endTime        = view.findViewById(R.id.end_time);
		ascent         = view.findViewById(R.id.ascent);
		descent        = view.findViewById(R.id.descent);
		maxAltitude    = view.findViewById(R.id.max_altitude);
		minAltitude    = view.findViewById(R.id.min_altitude);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Visibility is read at click time, so the presenter always decides from the description's
		// current state rather than a stored flag.
		tourName.setOnClickListener(l -> presenter.onTourNameClicked(tourDescription.getVisibility()));

		// The details block is toggled purely in the view; the presenter is never told about it.
		detailsExpanderView.setOnClickListener(l -> updateArrow());
	}

	// TourDataContract.View

	@Override
	public void setTourInformationsVisiblity(int visiblity) {
		tourDescription.setVisibility(visiblity);
	}

	@Override
	public void setTourPicturesVisiblity(int visiblity) {
		pictureView.setVisibility(visiblity);
	}

	@Override
	public void showPictureRecycler(PictureAdapter adapter) {
		// The layout manager comes from the presenter, which builds a horizontal
		// LinearLayoutManager, so pictures scroll sideways.
		pictureView.setLayoutManager(presenter.createLayoutManager());
		pictureView.setAdapter(adapter);
	}

	@Override
	public void showTourInformations(String tourName, String tourDescription) {
		this.tourName.setText(tourName);
		this.tourDescription.setText(tourDescription);
	}

	@Override
	public void showTourData(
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
			String minAltitude
	) {
		this.length.setText(length);
		this.duration.setText(duration);
		this.averageVelocity.setText(averageVelocity);
		this.maxVelocity.setText(maxVelocity);
		this.startDate.setText(startDate);
		this.startTime.setText(startTime);
		this.endDate.setText(endDate);
		this.endTime.setText(endTime);
		this.ascent.setText(ascent);
		this.descent.setText(descent);
		this.maxAltitude.setText(maxAltitude);
		this.minAltitude.setText(minAltitude);
	}

	// Logic

	private void updateArrow() {
		// Only GONE counts as collapsed; VISIBLE or INVISIBLE both collapse to GONE. Opening
		// rotates the arrow to 270 degrees and closing to 90, so the first tap's result depends on
		// the holder's starting visibility in the layout.
		if (detailsHolderView.getVisibility() == View.GONE) {
			detailsHolderView.setVisibility(View.VISIBLE);
			detailsExpanderView.setRotation(270f);
		} else {
			detailsHolderView.setVisibility(View.GONE);
			detailsExpanderView.setRotation(90f);
		}
	}
}
