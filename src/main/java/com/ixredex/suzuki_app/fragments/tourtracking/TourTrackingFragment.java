/*
 * Shows a tour while it is being recorded: a map with the route so far, the elapsed time, the
 * distance, and start/pause, resume and stop buttons. Button clicks go to the presenter, which
 * drives this fragment back through the contract's setters. setViewState switches the pause
 * overlay and the button label, setTrackingPoints replaces the route and appendTrackingPoints
 * extends it. The GoogleMap arrives later through onMapReady, and until then points are only
 * collected in the list. onPause drops the polyline reference so that the next batch of points
 * redraws the route from scratch.
 */
package com.ixredex.suzuki_app.fragments.tourtracking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.fragmentpattern.BaseContractFragment;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.utility.DurationFormatter;

import java.util.ArrayList;
import java.util.List;

public class TourTrackingFragment extends BaseContractFragment<TourTrackingFragmentContract.Presenter>
    implements
        TourTrackingFragmentContract.View,
        View.OnClickListener,
        OnMapReadyCallback {

  private MapView mapview;
  private TextView timerTextView, distanceTextView;
  private Button startAndPauseButton, resumeButton, stopButton;
  private View pauseBackgroundView;
  private View pausePopupHolderView;
  private TableLayout timeAndDistanceHolder;
  /**
   * All route points received so far. setTrackingPoints replaces this list and
   * appendTrackingPoints extends it, and points are kept even while map is still null.
   */
  private List<LatLng> waypoints = new ArrayList<>();
  /**
   * Polyline currently on the map, or null when the next addPoints call must clear the map and
   * build marker and line anew.
   */
  private Polyline route;
  /**
   * Last state passed to setViewState. onClick reads it to decide whether the start_stop button
   * means start or pause.
   */
  TourTrackingFragmentContract.ViewState viewState;
  private GoogleMap map;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View layout = inflater.inflate(R.layout.activity_track_tour, container, false);
    mapview = layout.findViewById(R.id.mapview);

    // MapView needs the host's lifecycle forwarded, starting with onCreate before any other use.
    // The overrides below forward the remaining callbacks.
    mapview.onCreate(savedInstanceState);

    timeAndDistanceHolder = layout.findViewById(R.id.bla);
    timerTextView = layout.findViewById(R.id.dauer);
    distanceTextView = layout.findViewById(R.id.distanz);
    startAndPauseButton = layout.findViewById(R.id.start_stop);
    resumeButton = layout.findViewById(R.id.fortsetzen);
    stopButton = layout.findViewById(R.id.beenden);

    pauseBackgroundView = layout.findViewById(R.id.pause);
    pausePopupHolderView = layout.findViewById(R.id.pop_over);
    // onMapReady is called later, so map stays null until then and addPoints draws nothing before
    // it.
    mapview.getMapAsync(this);
    return layout;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The Maps SDK must be initialized before CameraUpdateFactory is used in onMapReady and
    // addPoints.
    MapsInitializer.initialize(view.getContext());
    initFonts();
    initOnClickListener();
  }

  private void initFonts() {
    // The typefaces come from the static MainActivity.activity, so that instance must already
    // exist when this view is created.
    startAndPauseButton.setTypeface(MainActivity.activity.headFace);
    resumeButton.setTypeface(MainActivity.activity.headFace);
    stopButton.setTypeface(MainActivity.activity.headFace);
    timerTextView.setTypeface(MainActivity.activity.regularFace);
    distanceTextView.setTypeface(MainActivity.activity.regularFace);
  }

  private void initOnClickListener() {
    startAndPauseButton.setOnClickListener(this);
    resumeButton.setOnClickListener(this);
    stopButton.setOnClickListener(this);
  }

  @Override
  public void onStart() {
    super.onStart();
    mapview.onStart();
    // map is non-null only after onMapReady has run. In that case the points are requested again
    // here; otherwise onMapReady requests them once the map exists.
    if (map != null) {
      presenter.onViewReadyForTrackingPoints();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    mapview.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
    mapview.onPause();
    // With route null, the next addPoints call clears the map and redraws the start marker and the
    // full polyline from waypoints instead of updating a stale line.
    route = null;
  }

  @Override
  public void onStop() {
    super.onStop();
    mapview.onStop();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    mapview.onSaveInstanceState(outState);
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    mapview.onLowMemory();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mapview.onDestroy();
  }

  @Override
  public void onClick(View button) {
    switch (button.getId()) {
      case R.id.fortsetzen:
        getPresenter().onResumeTrackingClicked();
        break;

      case R.id.beenden:
        getPresenter().onStopTrackingClicked();
        break;

      case R.id.start_stop:
        // Any other state, including a null state before the first setViewState call, makes this
        // button pause tracking.
        if (viewState == TourTrackingFragmentContract.ViewState.TRACKING_NOT_STARTED) {
          getPresenter().onStartTrackingClicked();
        } else {
          getPresenter().onPauseTrackingClicked();
        }
        break;
    }
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    this.map = googleMap;
    map.getUiSettings().setMyLocationButtonEnabled(true);
    map.getUiSettings().setAllGesturesEnabled(true);
    // This throws SecurityException when location permission is missing. The exception is only
    // printed, and the map then works without the my-location layer.
    try {
      map.setMyLocationEnabled(true);
    } catch (SecurityException e) {
      e.printStackTrace();
    }

    // Fixed overview camera shown before any route exists. addPoints later moves the camera to the
    // last recorded point.
    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(51.0, 10.1), 5.8f);
    map.animateCamera(cameraUpdate);

    presenter.onViewReadyForTrackingPoints();
  }

  @Override
  public void setTrackingPoints(List<LatLng> waypoints) {
    // A fresh list discards the earlier points instead of appending to them. If a polyline already
    // exists, addPoints gives it the whole new list through setPoints.
    this.waypoints = new ArrayList<>();
    addPoints(waypoints);
  }

  @Override
  public void appendTrackingPoints(List<LatLng> points) {
    addPoints(points);
  }

  /**
   * Appends the points, then draws only if the map exists and more than two points are collected.
   * For example, after two points nothing is drawn, and the third triggers the first drawing. With
   * no route yet, the map is cleared, a start marker is set at the first point, a polyline in the
   * theme colour with width 10 is added, and the camera zooms to 16 on the last point. Otherwise
   * the existing line gets the full list and the camera pans to the last point without changing
   * the zoom.
   */
  private void addPoints(List<LatLng> points) {
    waypoints.addAll(points);

    if (map != null) {
      if (waypoints.size() > 2) {
        if (route == null) {
          map.clear();
          map.addMarker(new MarkerOptions().position(waypoints.get(0)).title(getString(R.string.start)));
          PolylineOptions po = new PolylineOptions();
          po.color(MainActivity.activity.getCurrentTheme());
          po.width(10);
          po.addAll(waypoints);
          route = map.addPolyline(po);
          map.animateCamera(CameraUpdateFactory.newLatLngZoom(waypoints.get(waypoints.size() - 1), 16.0f));
        } else {
          route.setPoints(waypoints);
          map.animateCamera(CameraUpdateFactory.newLatLng(waypoints.get(waypoints.size() - 1)));
        }
      }
    }
  }

  @Override
  public void setDistance(double distanceKilometres) {
    // Two decimals of the raw kilometre value, e.g. 12.5 becomes "12.50". The default locale
    // decides the decimal separator.
    distanceTextView.setText(String.format("%.2f", distanceKilometres));
  }

  @Override
  public void setTime(long milliseconds) {
    // Called about once a second by the presenter's timer, with the total tracked time including
    // earlier pauses.
    timerTextView.setText(DurationFormatter.formatToHHMMSS(milliseconds));
  }

  @Override
  public TourTrackingFragmentContract.ViewState getViewState() {
    return viewState;
  }

  @Override
  public void setViewState(TourTrackingFragmentContract.ViewState newViewState) {
    // Stored before the UI update so onClick and the presenter see the new state. TRACKING_STOPPED
    // has no case below, so for it only the stored value changes.
    viewState = newViewState;

    switch (newViewState) {
      case TRACKING_NOT_STARTED:
        setPopupStatus(true);
        startAndPauseButton.setText(getString(R.string.start));
        break;

      case TRACKING_PAUSED:
        // The button label is left as it was, because the button is hidden while paused.
        setPopupStatus(false);
        break;

      case TRACKING_RESUMED:
      case TRACKING_IN_PROCESS:
        setPopupStatus(true);
        startAndPauseButton.setText(getString(R.string.pause_end));
        break;
    }
  }

  /**
   * true shows the start/pause button at full opacity and hides the pause overlay and popup. false
   * dims the button and the time and distance table to half opacity, makes the button unclickable
   * and INVISIBLE (so it keeps its layout space), and shows the overlay and the popup.
   */
  private void setPopupStatus(boolean show) {
    if (show) {
      startAndPauseButton.setAlpha(1.0f);
      timeAndDistanceHolder.setAlpha(1.0f);
      startAndPauseButton.setClickable(true);
      startAndPauseButton.setVisibility(View.VISIBLE);
      pauseBackgroundView.setVisibility(View.GONE);
      pausePopupHolderView.setVisibility(View.GONE);
    } else {
      startAndPauseButton.setAlpha(0.5f);
      timeAndDistanceHolder.setAlpha(0.5f);
      startAndPauseButton.setClickable(false);
      startAndPauseButton.setVisibility(View.INVISIBLE);
      pausePopupHolderView.setVisibility(View.VISIBLE);
      pauseBackgroundView.setVisibility(View.VISIBLE);
    }
  }
}
