/*
 * Detail page for one dealer, which the caller must supply through setDealer before the view is
 * built. onCreateView inflates the layout, starts the embedded MapView with the saved state and
 * later places a pin and camera on the dealer's coordinates. initView then fills texts and fonts,
 * shows icons for the vehicle types offered and wires the favourite, contact, call, website and
 * route buttons. The fragment forwards its resume, pause and view-destroy lifecycle calls to the
 * MapView. The user, fonts and theme colour all come from the static MainActivity.activity.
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
import android.widget.RelativeLayout;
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
import com.ixredex.suzuki_app.utility.ColorUtility;
import com.ixredex.suzuki_app.utility.FavoriteDialog;
import com.ixredex.suzuki_app.utility.LayoutUtility;
import com.ixredex.suzuki_app.utility.Utility;

public class DealerDetailFragment extends BaseFragment {
    /**
     * Every view and map step dereferences this, so it must be set before onCreateView runs.
     */
    public Dealer dealer;
    public ImageView closeButton;
    public ImageView favButton;
    /**
     * True when this dealer is the user's saved favourite; it selects the star image and decides
     * what a tap on the favourite button does.
     */
    public Boolean favFull = false;

    MapView mapview;
    GoogleMap map;
    View view;
    /**
     * Saved instance state, kept from onCreateView so that initMap can hand it to
     * mapview.onCreate.
     */
    Bundle state;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        view = inflater.inflate(R.layout.fragment_dealer_detail, container, false);
        // view and state must be stored before initMap and initView run, because both methods read
        // these fields.
        this.state = state;
        initMap();
        initView();
        return view;
    }

    public void initMap() {
        mapview = view.findViewById(R.id.mapview);
        // MapView needs onCreate forwarded before use; the fragment forwards its other lifecycle
        // calls in onResume, onPause and onDestroyView.
        mapview.onCreate(state);
        // The callback runs only once the map is ready, so map stays null until then.
        mapview.getMapAsync((GoogleMap map) -> {
            this.map = map;
            // Any SecurityException is caught and printed, so the marker and camera steps below
            // still run.
            try {
                this.map.setMyLocationEnabled(false);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            MapsInitializer.initialize(MainActivity.activity);
            // Latitude and longitude are stored as strings and parsed here; a non-numeric value
            // throws NumberFormatException inside the callback.
            this.map.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(dealer.getCoordinate().getLatitude()), Double.parseDouble(dealer.getCoordinate().getLongitude())))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin))
                    .title(dealer.getName()));
            // Centres the camera at zoom 14 on the same point as the marker.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    new LatLng(Double.parseDouble(dealer.getCoordinate().getLatitude()), Double.parseDouble(dealer.getCoordinate().getLongitude())), 14);
            this.map.moveCamera(cameraUpdate);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map resumes after super, and onPause pauses it before super, so the map is active
        // only while the fragment is resumed.
        mapview.onResume();
    }

    @Override
    public void onPause() {
        mapview.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Destroys the map together with the view; a later onCreateView finds and creates the
        // MapView again.
        mapview.onDestroy();
        super.onDestroyView();
    }

    public void initView() {

        favButton = view.findViewById(R.id.favoriteButton);

        // Matching relies on Dealer.equals called on the saved dealer; only a match starts with
        // the full star.
        if (MainActivity.activity.user.getMyDealer() != null && MainActivity.activity.user.getMyDealer().equals(dealer)) {
            favFull = true;
            favButton.setImageResource(R.drawable.topbar_stern_voll);
        }

        ((TextView) view.findViewById(R.id.header)).setTypeface(MainActivity.activity.headFace);
        ((TextView) view.findViewById(R.id.entfernung)).setTypeface(MainActivity.activity.headFace);

        ((TextView) view.findViewById(R.id.name)).setTypeface(MainActivity.activity.regularFace);
        ((TextView) view.findViewById(R.id.button_contact_text)).setTypeface(MainActivity.activity.headFace);
        ((TextView) view.findViewById(R.id.button_call_text)).setTypeface(MainActivity.activity.headFace);
        ((TextView) view.findViewById(R.id.button_website_text)).setTypeface(MainActivity.activity.headFace);
        ((TextView) view.findViewById(R.id.button_plan_route_text)).setTypeface(MainActivity.activity.headFace);
        ((TextView) view.findViewById(R.id.name)).setText(dealer.getName());
        ((TextView) view.findViewById(R.id.entfernung)).setText(Double.toString(dealer.getEntfernung()));
        ((TextView) view.findViewById(R.id.adresse)).setText(dealer.getStreet() + ", " + dealer.getZipCode() + " " + dealer.getCity());

        // Kept for the tint applied at the end of initView.
        RelativeLayout topbar = view.findViewById(R.id.topbar);

        // Each known type string reveals its icon, and unknown strings are ignored; for example
        // ["bike", "atv"] makes the bike and quad icons visible and leaves the others as the
        // layout sets them.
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

        // findViewById returns null when the inflated layout has no close_button, which the null
        // check below allows for.
        closeButton = view.findViewById(R.id.close_button);

        // Tablet View
        if (LayoutUtility.isTablet(MainActivity.activity)) {
            // On tablets, the back button hands over to the activity's back handling instead of
            // calling dismiss.
            view.findViewById(R.id.backbtn_dealer_detail).setOnClickListener(v -> MainActivity.activity.onBackPressed());
        }

        if (closeButton != null) {
            closeButton.setOnClickListener((View v) -> dismiss());
        }

        // Tapping a full star clears the favourite at once. Tapping an empty star only opens
        // FavoriteDialog with this fragment and leaves favFull unchanged here.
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

        // Opens the system insert-contact screen, prefilled with the dealer's name, phone and
        // postal address.
        view.findViewById(R.id.save_contact).setOnClickListener(v -> {

            // Creates a new Intent to insert a contact
            Intent intent = new Intent(Intents.Insert.ACTION);
            // Sets the MIME type to match the Contacts Provider
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

            intent.putExtra(Intents.Insert.NAME, dealer.getName());
            intent.putExtra(Intents.Insert.PHONE, dealer.getPhone());
            // The postal address puts a comma after the zip code, unlike the address shown on
            // screen.
            intent.putExtra(Intents.Insert.POSTAL, dealer.getStreet() + ", " + dealer.getZipCode() + ", " + dealer.getCity());
            startActivity(intent);
        });

        // Without a phone number, the call button gets no listener and is dimmed to half opacity.
        if (dealer.getPhone() != null && !dealer.getPhone().isEmpty()) {
            view.findViewById(R.id.call_contact).setOnClickListener(v -> {
                // When Utility.permissions returns false for CALL_PHONE, nothing is dialled on
                // this tap.
                if (!Utility.permissions(this, 0, null, Manifest.permission.CALL_PHONE)) {
                    return;
                }
                String uri = "tel:" + dealer.getPhone();
                // ACTION_CALL places the call directly, which is why the CALL_PHONE check comes
                // first.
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
            // The destination uses the coordinate strings exactly as stored, joined by a comma.
            Intent navigation = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?f=d&daddr=" + dealer.getCoordinate().getLatitude() + "," + dealer.getCoordinate().getLongitude()));
            // Names the Google Maps component explicitly; if that component is not installed,
            // startActivity throws ActivityNotFoundException.
            navigation.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
            startActivity(navigation);
        });

        // The current theme colour tints the top bar on every device, but tints the four action
        // buttons only on phones.
        int theme = MainActivity.activity.getCurrentTheme();

        ColorUtility.tint(topbar.getBackground(), theme);

        if (!LayoutUtility.isTablet(MainActivity.activity)) {
            ColorUtility.tint(view.findViewById(R.id.save_contact).getBackground(), theme);
            ColorUtility.tint(view.findViewById(R.id.call_contact).getBackground(), theme);
            ColorUtility.tint(view.findViewById(R.id.website).getBackground(), theme);
            ColorUtility.tint(view.findViewById(R.id.plan_route).getBackground(), theme);
        }
    }

    /**
     * Must be called before the view is created.
     */
    public void setDealer(Dealer dealer) {
        this.dealer = dealer;
    }

}
