/*
 * Variant of the dealer detail page that takes its dealer from a static field and sends back
 * navigation to MainActivity on both phones and tablets. onCreateView stores the view and saved
 * state, and initMap starts the MapView and places a pin and camera once the map is ready.
 * initView fills texts, fonts and vehicle icons and wires the favourite, contact, call, website
 * and route buttons. Buttons are tinted with the fixed primary colour, not the user's theme. The
 * fragment forwards its resume, pause and view-destroy lifecycle calls to the MapView.
 */
package com.ixredex.suzuki_app.fragments;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.Dealer;
import com.ixredex.suzuki_app.constants.Model;
import com.ixredex.suzuki_app.utility.ColorUtility;
import com.ixredex.suzuki_app.utility.FavoriteDialog;
import com.ixredex.suzuki_app.utility.LayoutUtility;
import com.ixredex.suzuki_app.utility.Utility;

public class DealerDetailNoDialogFragment extends BaseFragment {
    /**
     * Static, so every instance shares this value; it must be assigned before onCreateView and
     * stays set after the fragment is gone.
     */
    public static Dealer dealer;
    public ImageView closeButton;
    public ImageView favButton;
    /**
     * Decides whether a tap on the star clears the favourite or opens the favourite dialog.
     */
    public Boolean favFull = false;
    public static Model model;

    MapView mapview;
    View view;
    /**
     * Saved instance state, kept for mapview.onCreate in initMap.
     */
    Bundle state;
    GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        view = inflater.inflate(R.layout.fragment_dealer_detail, container, false);
        // Both fields have to be set before initMap and initView, which read them.
        this.state = state;
        initMap();
        initView();
        return view;
    }

    public void initMap() {
        mapview = view.findViewById(R.id.mapview);
        // MapView must receive onCreate before getMapAsync and before the lifecycle calls
        // forwarded below.
        mapview.onCreate(state);
        // Runs later, once the map is ready; map is null until this callback fires.
        mapview.getMapAsync((GoogleMap map) -> {
            this.map = map;
            // A SecurityException is only printed, so the marker and camera are still set.
            try {
                this.map.setMyLocationEnabled(false);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            MapsInitializer.initialize(MainActivity.activity);
            // The coordinate strings are parsed to doubles; a malformed value throws
            // NumberFormatException in this callback.
            this.map.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(dealer.getCoordinate().getLatitude()), Double.parseDouble(dealer.getCoordinate().getLongitude())))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin))
                    .title(dealer.getName()));
            // Zoom 14 centres on the marker's own position.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    new LatLng(Double.parseDouble(dealer.getCoordinate().getLatitude()), Double.parseDouble(dealer.getCoordinate().getLongitude())), 14);
            this.map.moveCamera(cameraUpdate);
        });
    }

    public void initView() {

        favButton = view.findViewById(R.id.favoriteButton);


        // Relies on Dealer.equals against the saved favourite; only a match shows the full star on
        // entry.
        if (MainActivity.activity.user.getMyDealer() != null && MainActivity.activity.user.getMyDealer().equals(dealer)) {
            favFull = true;
            favButton.setImageResource(R.drawable.topbar_stern_voll);
        }

        ((TextView) view.findViewById(R.id.header)).setTypeface(MainActivity.activity.headFace);
        ((TextView) view.findViewById(R.id.entfernung)).setTypeface(MainActivity.activity.headFace);
        ((TextView) view.findViewById(R.id.button_contact_text)).setTypeface(MainActivity.activity.headFace);
        ((TextView) view.findViewById(R.id.button_call_text)).setTypeface(MainActivity.activity.headFace);
        ((TextView) view.findViewById(R.id.button_website_text)).setTypeface(MainActivity.activity.headFace);
        ((TextView) view.findViewById(R.id.button_plan_route_text)).setTypeface(MainActivity.activity.headFace);

        ((TextView) view.findViewById(R.id.name)).setText(dealer.getName());
        ((TextView) view.findViewById(R.id.name)).setTypeface(MainActivity.activity.headFace);

        ((TextView) view.findViewById(R.id.entfernung)).setText(Double.toString(dealer.getEntfernung()));
        ((TextView) view.findViewById(R.id.adresse)).setText(dealer.getStreet() + ", " + dealer.getZipCode() + " " + dealer.getCity());
        ((TextView) view.findViewById(R.id.adresse)).setTypeface(MainActivity.activity.regularFace);

        // Only the four known strings reveal an icon; for example ["scooter", "cross"] shows those
        // two icons, and other strings are skipped.
        for (String str : dealer.getVehicleTypes()) {
            switch (str) {
                case "scooter":
                    view.findViewById(R.id.scooter).setVisibility(View.VISIBLE);
                    break;
                case "bike":
                    view.findViewById(R.id.bike).setVisibility(View.VISIBLE);
                    break;
                case "cross":
                    view.findViewById(R.id.cross).setVisibility(View.VISIBLE);
                    break;
                case "atv":
                    view.findViewById(R.id.quad).setVisibility(View.VISIBLE);
                    break;
            }
        }

        // Mobile View / Tablet View
        if (LayoutUtility.isTablet(MainActivity.activity)) {
            // Tablet View
            view.findViewById(R.id.backbtn_dealer_detail).setOnClickListener(v -> MainActivity.activity.onBackPressed());

        } else {
            // Mobile View
            closeButton = view.findViewById(R.id.backbtn);
            // On phones the layout must contain backbtn, since closeButton is used here without a
            // null check.
            closeButton.setOnClickListener((View v) -> MainActivity.activity.onBackPressed());
        }

        // A full star clears the favourite immediately. An empty star opens FavoriteDialog with
        // this fragment and leaves favFull as it is.
        favButton.setOnClickListener((View v) -> {

            // if dealer is my favorite delete it and set Image to empty
            if (favFull) {
                favFull = false;
                favButton.setImageResource(R.drawable.topbar_stern_leer);
                MainActivity.activity.saveFavouriteDealer(null);

                // set Dealer as favorite
            } else {
                new FavoriteDialog(getActivity(), this).show();
            }
        });

        // Opens the insert-contact screen prefilled with the name, the phone and the address, with
        // commas around the zip code.
        view.findViewById(R.id.save_contact).setOnClickListener(v -> {
            // Creates a new Intent to insert a contact
            Intent intent = new Intent(Intents.Insert.ACTION);
            // Sets the MIME type to match the Contacts Provider
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

            intent.putExtra(Intents.Insert.NAME, dealer.getName());
            intent.putExtra(Intents.Insert.PHONE, dealer.getPhone());
            intent.putExtra(Intents.Insert.POSTAL, dealer.getStreet() + ", " + dealer.getZipCode() + ", " + dealer.getCity());
            startActivity(intent);
        });

        // With no phone number, the call button stays inert and is shown at half opacity.
        if (dealer.getPhone() != null && !dealer.getPhone().isEmpty()) {
            view.findViewById(R.id.call_contact).setOnClickListener(v -> {
                // If Utility.permissions returns false for CALL_PHONE, this tap does not dial.
                if (!Utility.permissions(this, 0, null, Manifest.permission.CALL_PHONE)) {
                    return;
                }
                String uri = "tel:" + dealer.getPhone();
                // ACTION_CALL dials without showing the dialer, hence the permission check above.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            });
        } else {
            view.findViewById(R.id.call_contact).setAlpha(0.5f);
        }

        if (dealer.getWebUrl() != null && !dealer.getWebUrl().isEmpty()) {
            view.findViewById(R.id.website).setOnClickListener(v -> {
                String url = dealer.getWebUrl();
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    url = "http://" + url;
                }

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            });
        } else {
            view.findViewById(R.id.website).setAlpha(0.5f);
        }

        view.findViewById(R.id.plan_route).setOnClickListener(v -> {
            // Passes the unparsed coordinate strings as the route destination.
            Intent navigation = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?f=d&daddr=" + dealer.getCoordinate().getLatitude() + "," + dealer.getCoordinate().getLongitude()));
            // Targets the Google Maps activity by name; startActivity throws
            // ActivityNotFoundException when it cannot be found.
            navigation.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
            startActivity(navigation);
        });

        // Uses the fixed colorPrimary resource; the top bar is not tinted in this variant.
        int theme = getResources().getColor(R.color.colorPrimary);

        if (!LayoutUtility.isTablet(MainActivity.activity)) {
            ColorUtility.tint(view.findViewById(R.id.save_contact).getBackground(), theme);
            ColorUtility.tint(view.findViewById(R.id.call_contact).getBackground(), theme);
            ColorUtility.tint(view.findViewById(R.id.website).getBackground(), theme);
            ColorUtility.tint(view.findViewById(R.id.plan_route).getBackground(), theme);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map resumes after the fragment.
        mapview.onResume();
    }

    @Override
    public void onPause() {
        // The map pauses before the fragment does.
        mapview.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Frees the map with the view; the next onCreateView calls mapview.onCreate again.
        mapview.onDestroy();
        super.onDestroyView();
    }
}
