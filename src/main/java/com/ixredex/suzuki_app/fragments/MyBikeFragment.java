/*
 * Builds the rider's bike profile screen from the user held by MainActivity.activity: name, bike
 * names and dates, years riding, and distance and average-speed totals summed from the own-routes
 * endpoint. Phone and tablet layouts take separate branches, chosen by calling
 * LayoutUtility.isTablet each time rather than once. Buttons lead to settings, dealer details or a
 * dealer dialog, a shared map link of the current GPS fix, and the tours screen. initView does all
 * the work and reads the field view, so it must run only after view has been inflated.
 */
package com.ixredex.suzuki_app.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.Bike;
import com.ixredex.suzuki_app.constants.Route;
import com.ixredex.suzuki_app.constants.Routes;
import com.ixredex.suzuki_app.http.Endpoints;
import com.ixredex.suzuki_app.http.RequestHelper;
import com.ixredex.suzuki_app.utility.DealerDialog;
import com.ixredex.suzuki_app.utility.GPSTracker;
import com.ixredex.suzuki_app.utility.LayoutUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;

/**
 * Most widget fields are bound once in initView and then used by the click listeners and helpers;
 * the tablet-only date views stay null on phones.
 */
public class MyBikeFragment extends BaseFragment
{
    View             view;
    RelativeLayout   myDealer;
    RelativeLayout   myLocation;
    RelativeLayout   myTours;
    ImageView        myPic;
    TextView         name;
    TextView         bike;
    TextView         years;
    TextView         averageKMH;
    TextView         drivenKM;
    ImageView        myBike;
    TextView      modelljahr_text;
    TextView      modelljahr;
    TextView      erstzulassung_text;
    TextView      erstzulassung;
    TextView      hu_text;
    TextView      hu;
    /**
     * Replaced on each successful own-routes response, and only there.
     */
    ArrayList<Route> ownRoutes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Assigned before initView because every lookup there goes through this field.
        view = inflater.inflate(R.layout.fragment_my_bike, container, false);
        initView();
        return view;
    }

    public void initView()
    {
        MainActivity.activity.setToolbarTitle(getString(R.string.my_bike));
        // Phone branch: back arrow, settings icon and avatar. Tablet branch: shows the info panel
        // first; showNoBikeDetailText may hide it again later.
        if(!LayoutUtility.isTablet(getActivity()))
        {
            MainActivity.activity.setToolbarBackEnabled(true);
            view.findViewById(R.id.userPic_border).setBackgroundColor(MainActivity.activity.getCurrentTheme());
            ((ImageView) view.findViewById(R.id.my_settings))
                             .setOnClickListener(v -> MainActivity.activity.
                                                                          changeFragment(new SettingsFragment()));
            myPic = (ImageView) view.findViewById(R.id.userPic);
            MainActivity.activity.user.loadAvatar(MainActivity.activity, myPic);
        }
        else
        {
            view.findViewById(R.id.no_bike_available).setVisibility(View.GONE);
            view.findViewById(R.id.my_bike_infos).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.button_settings_text)).setTypeface(MainActivity.activity.headFace);
            ((RelativeLayout) view.findViewById(R.id.my_settings_button))
                             .setOnClickListener(v -> MainActivity.activity.changeFragment(new SettingsFragment()));
        }
        name = (TextView) view.findViewById(R.id.name);
        bike = (TextView) view.findViewById(R.id.bike_name);
        years = (TextView) view.findViewById(R.id.years);
        averageKMH = (TextView) view.findViewById(R.id.average_kmh);
        drivenKM = (TextView) view.findViewById(R.id.driven_km);
        myDealer = (RelativeLayout) view.findViewById(R.id.my_dealer_button);
        myLocation = (RelativeLayout) view.findViewById(R.id.my_location_button);
        myTours = (RelativeLayout) view.findViewById(R.id.my_tours_button);
        myBike = (ImageView) view.findViewById(R.id.my_bike);
        // Must run after myBike is bound; it sets padding on myBike based on whether a custom
        // picture path exists.
        wrapPlaceholderMyBikePic();
        ((TextView) view.findViewById(R.id.button_helm_text)).setTypeface(MainActivity.activity.boldFace);
        MainActivity.activity.user.loadBikePic(MainActivity.activity, myBike);

        //<editor-fold desc="modelljahr, erstzulassungsdatum, bikeName">
        String modelljahrText    = "";
        // The empty defaults stay on the tablet views whenever no typed bike matches the favourite
        // id.
        String erstzulassungText = "";
        String huText            = "";
        String bikeNames         = "";
        // With a null or empty bike list, the bike name view keeps its layout text.
        if(MainActivity.activity.user.getBikes() != null &&
           MainActivity.activity.user.getBikes().size() > 0)
        {
            List<String> lBikeNames = new ArrayList<>();
            // Inside this loop the variable bike hides the TextView field of the same name; after
            // the loop, bike means the field again.
            for(Bike bike : MainActivity.activity.user.getBikes())
            {
                // Bikes with a null or empty type are skipped completely, so they add no name and
                // none of their dates.
                if(bike.getBikeType() != null &&
                   !bike.getBikeType().equals(""))
                {
                    // Only the favourite supplies year and dates, and it is put at the front. If
                    // several bikes match, the last one seen wins for the texts and ends up at
                    // index 0.
                    if(bike.getBikeId() == MainActivity.activity.user.getMyFavBike())
                    {
                        lBikeNames.add(0, bike.getBikeType());
                        // A year of 1800 or less counts as unset, so the model-year text stays
                        // empty.
                        if(bike.getBikeYear() > 1800)
                            modelljahrText = "" + bike.getBikeYear();
                        erstzulassungText = bike.getBikeRegistrationHuReadable();
                        huText = bike.getBikeLastHuReadable();
                        bikeNames = bike.getBikeType();
                    }
                    else
                    {
                        lBikeNames.add(bike.getBikeType());
                    }
                }
            }
            // Overwrites the value set in the loop. With a favourite A seen after B, and then C,
            // the list is [A, B, C], and the result is "A, B, C".
            bikeNames = TextUtils.join(", ", lBikeNames);
            // Phones list every name. Tablets show only the first one, and bikeNames is narrowed
            // to it. If no bike has a type, bikeNames stays "" from the join.
            if(!LayoutUtility.isTablet(getActivity()))
                bike.setText(bikeNames);
            else if(lBikeNames.size() > 0)
            {
                bike.setText(lBikeNames.get(0));
                bikeNames = lBikeNames.get(0);
            }
            bike.setTypeface(MainActivity.activity.regularFace);
        }

        if(!LayoutUtility.isTablet(getActivity()))
        {
            name.setText(MainActivity.activity.user.getName());
            name.setTypeface(MainActivity.activity.regularFace);
        }
        else
        {
            // Bound only in the tablet branch, so these views are touched nowhere else.
            modelljahr_text = view.findViewById(R.id.modelljahr_text);
            modelljahr = view.findViewById(R.id.modelljahr);
            erstzulassung_text = view.findViewById(R.id.erstzulassung_text);
            erstzulassung = view.findViewById(R.id.erstzulassung);
            hu_text = view.findViewById(R.id.HU_text);
            hu = view.findViewById(R.id.HU);
            // A null list shows the no-bike text. A non-null list whose typed bikes give no names
            // leaves bikeNames empty and shows it too.
            if(MainActivity.activity.user.getBikes() != null)
            {
                modelljahr_text.setText(getString(R.string.model_year));
                erstzulassung_text.setText(getString(R.string.first_registration));
                hu_text.setText(getString(R.string.last_hu_date));
                modelljahr.setText(modelljahrText);
                erstzulassung.setText(erstzulassungText);
                hu.setText(huText);
                if(bikeNames.isEmpty())
                    showNoBikeDetailText();
            }
            else
            {
                showNoBikeDetailText();
            }
            modelljahr_text.setTypeface(MainActivity.activity.regularFace);
            modelljahr.setTypeface(MainActivity.activity.regularFace);

            erstzulassung_text.setTypeface(MainActivity.activity.regularFace);
            erstzulassung.setTypeface(MainActivity.activity.regularFace);
            hu.setTypeface(MainActivity.activity.regularFace);
            hu_text.setTypeface(MainActivity.activity.regularFace);
            bike.setTypeface(MainActivity.activity.headFace);
        }

        //</editor-fold>

        try
        {
            // Zeros show until the request answers. A failure or an empty route list leaves them
            // at zero.
            if(MainActivity.activity.user.getLoggedIn())
            {
                drivenKM.setText("0");
                averageKMH.setText("0");
                RequestHelper.makeRequest(getActivity(),
                             new RequestHelper.Request()
                             {
                                 @Override
                                 public void action(Callback callback)
                                 {
                                     // The call needs the static MainActivity.authToken.
                                     Endpoints.getOwnRoutes(MainActivity.authToken, callback);
                                 }

                                 @Override
                                 public void onSuccess(Object result)
                                 {
                                     // The result is cast to Routes; only the route list is kept.
                                     ownRoutes = ((Routes) result).getRoutes();
                                     if(ownRoutes.size() > 0)
                                     {
                                         double totalDistance = 0;
                                         double totalDuration = 0;
                                         double averageSpeed  = 0;
                                         // Sums distance and duration over all routes before the
                                         // average is worked out.
                                         for(int i = 0; i < ownRoutes.size(); i++)
                                         {
                                             totalDistance += ownRoutes.get(i).getDistance();
                                             totalDuration += ownRoutes.get(i).getDuration();
                                         }
                                         // With zero total duration, the average stays 0 instead
                                         // of dividing by zero. Durations are in seconds, so
                                         // distance 120 over duration 7200 gives "60.00" km/h.
                                         if(totalDuration != 0)
                                            averageSpeed = totalDistance / totalDuration * 3600;
                                         // String.format with no locale uses the device default,
                                         // so the decimal separator can be a comma; always two
                                         // decimals.
                                         String distance = String.format("%.2f", totalDistance);
                                         String speed    = String.format("%.2f", averageSpeed);
                                         drivenKM.setText(distance);
                                         averageKMH.setText(speed);
                                     }
                                 }

                                 @Override
                                 public void onFailure(RetrofitError error) { }
                             },
                             null);
            }
            else
            {
                drivenKM.setText("0");
                averageKMH.setText("0");
            }
        }
        catch(NullPointerException e)
        {
            // Any NullPointerException in the block above falls back to zero for both values.
            e.printStackTrace();
            drivenKM.setText("0");
            averageKMH.setText("0");
        }
        // Counts riding years inclusively: the text after the last "." must parse as an integer
        // year. A year 10 below the current one shows 11.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        String driverSince = MainActivity.activity.user.getDriverSinceReadable();
        // A null value leaves the layout text unchanged; an empty one shows 0.
        if(driverSince != null)
        {
            if(!driverSince.equals(""))
            {
                // With no ".", lastIndexOf gives -1 and the whole string is parsed.
                int division = driverSince.lastIndexOf(".");
                String s     = driverSince.substring(division + 1);
                int    value = Integer.parseInt(s);
                int    sub   = currentYear - value;
                years.setText("" + (sub + 1));
            }
            else
                years.setText("0");
        }
        years.setTypeface(MainActivity.activity.headFace);
        drivenKM.setTypeface(MainActivity.activity.headFace);
        averageKMH.setTypeface(MainActivity.activity.headFace);
        ((TextView) view.findViewById(R.id.years_infotext)).setTypeface(MainActivity.activity.regularFace);
        ((TextView) view.findViewById(R.id.driven_km_infotext)).setTypeface(MainActivity.activity.regularFace);
        ((TextView) view.findViewById(R.id.average_kmh_infotext)).setTypeface(MainActivity.activity.regularFace);

        ((TextView) myDealer.findViewById(R.id.button_helm_text)).setTypeface(MainActivity.activity.headFace);
        ((TextView) myLocation.findViewById(R.id.button_my_location_text)).setTypeface(MainActivity.activity.headFace);
        ((TextView) myTours.findViewById(R.id.button_my_tours_text)).setTypeface(MainActivity.activity.headFace);

        // Tapping the bike area opens settings, like the settings buttons.
        view.findViewById(R.id.bikeLayout)
            .setOnClickListener(v -> MainActivity.activity.
                                              changeFragment(new SettingsFragment()));
        // With a stored dealer, tablets swap in the no-dialog detail fragment and pass the dealer
        // through its static field before the swap. Phones show the detail fragment as a dialog.
        // With no dealer, a DealerDialog opens instead.
        myDealer.setOnClickListener(view1 -> {
            if(MainActivity.activity.user.getMyDealer() != null)
            {
                if(LayoutUtility.isTablet(getActivity()))
                {
                    DealerDetailNoDialogFragment newFragment = new DealerDetailNoDialogFragment();
                    DealerDetailNoDialogFragment.dealer = MainActivity.activity.user.getMyDealer();
                    MainActivity.activity.changeFragment(newFragment);
                }
                else
                {
                    FragmentManager      fragmentManager      = getActivity().getSupportFragmentManager();
                    DealerDetailFragment dealerDetailFragment = new DealerDetailFragment();
                    dealerDetailFragment.dealer = MainActivity.activity.user.getMyDealer();
                    dealerDetailFragment.show(fragmentManager, "");
                }
            }
            else
            {
                new DealerDialog(getActivity()).show();
            }
        });
        myLocation.setOnClickListener(view1 -> {
            // A new tracker is made on each tap, and the location is read before canGetLocation is
            // checked.
            GPSTracker  gps = new GPSTracker(MainActivity.activity);
            Location location = gps.getLocation();
            if(gps.canGetLocation())
            {
                try
                {
                    // retry once if the first fix is still empty
                    if(location.getLatitude() == 0 && location.getLongitude() == 0)
                        location = gps.getLocation();
                    // The same "lat,lng" string fills both query parameters of the shared map
                    // link, at zoom 17.
                    String coordinates = location.getLatitude() + "," + location.getLongitude();
                    MainActivity.activity.share("http://maps.google.com/maps?q="
                                                + coordinates + "&ll="
                                                + coordinates + "&z=17");
                    // Stops GPS updates once the link has been handed to share.
                    gps.stopUsingGPS();
                }
                catch(NullPointerException e)
                {
                    // Reached when the location is null. Updates are stopped and a not-found
                    // dialog is shown that only closes.
                    e.printStackTrace();
                    gps.stopUsingGPS();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.gps_not_found_message).setCancelable(false)
                           .setPositiveButton(R.string.ok,
                                              (dialog, which) -> dialog.cancel());
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
            else
            {
                // With location unavailable, OK opens the system location settings screen and No
                // just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.gps_disabled_message).setCancelable(false)
                       .setPositiveButton(R.string.ok,
                                          (dialog, which) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                                .setNegativeButton(R.string.no,
                                                   (dialog, which) -> dialog.cancel());
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        myTours.setOnClickListener(view1 -> {
            // Tours navigation goes through MainActivity rather than a new fragment made here.
            MainActivity.activity.changeFragmentToToursFragment();
        });
    }

    /**
     * Reverses the tablet visibility set in initView. It hides the info panel and shows the
     * no-bike message.
     */
    private void showNoBikeDetailText()
    {
        view.findViewById(R.id.no_bike_available).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.no_bike_available)).setTypeface(MainActivity.activity.regularFace);
        view.findViewById(R.id.my_bike_infos).setVisibility(View.GONE);
    }

    /**
     * Pads the bike image only when no custom picture path is set. Padding order is left, top,
     * right, bottom.
     */
    private void wrapPlaceholderMyBikePic()
    {
        boolean bikePicPathEmpty = false;
        // The custom branches run only for a non-null, non-empty path.
        if(MainActivity.activity.user.getBikePicPath() != null)
             bikePicPathEmpty = MainActivity.activity.user.getBikePicPath().equals("");

        // Checks the tablet layout against MainActivity.activity, not getActivity as initView
        // does.
        if(!LayoutUtility.isTablet(MainActivity.activity))
        {
            if(MainActivity.activity.user.getBikePicPath() != null && !bikePicPathEmpty)
            {
                Log.d("MYBIKE_BIKEIMAGE", "CUSTOM");
                myBike.setPadding(0,
                                  0,
                                  0,
                                  0);
            }
            else
            {
                Log.d("MYBIKE_BIKEIMAGE", "PLACEHOLDER - ADJUST PADDING");
                // Phone placeholder padding is 50 at the sides, 20 on top and 100 at the bottom.
                myBike.setPadding(50,
                                  20,
                                  50,
                                  100);
            }
        }
        else
        {
            if(MainActivity.activity.user.getBikePicPath() != null && !bikePicPathEmpty)
            {
                Log.d("MYBIKE_BIKEIMAGE", "CUSTOM");

                myBike.setPadding(0,
                                  0,
                                  0,
                                  0);
            }
            else
            {
                Log.d("MYBIKE_BIKEIMAGE", "PLACEHOLDER - ADJUST PADDING");
                // Tablet placeholder padding is an even 20 on every side.
                myBike.setPadding(20,
                                  20,
                                  20,
                                  20);
            }
        }
    }
}
