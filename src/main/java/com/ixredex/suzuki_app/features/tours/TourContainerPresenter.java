/*
 * Drives the tour container with a fixed route and theme color. On a tab choice it builds a new
 * data or map child fragment, gives it its own presenter for the same route and hands it to the
 * view. Editing opens SaveTourActivity and sharing opens ShareRoutesActivity. Exporting goes
 * through FileOutputGPX, and deleting calls Endpoints.deleteRoute after a yes/no confirmation.
 * Apart from onFragmentStart, the lifecycle hooks do nothing.
 */
package com.ixredex.suzuki_app.features.tours;

import android.app.AlertDialog;
import android.content.Intent;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.activites.SaveTourActivity;
import com.ixredex.suzuki_app.activites.ShareRoutesActivity;
import com.ixredex.suzuki_app.constants.Route;
import com.ixredex.suzuki_app.dialogs.ErrorDialogs;
import com.ixredex.suzuki_app.features.tours.tourdetails.TourDataFragment;
import com.ixredex.suzuki_app.features.tours.tourdetails.TourDataPresenter;
import com.ixredex.suzuki_app.features.tours.tourmap.TourMapFragment;
import com.ixredex.suzuki_app.features.tours.tourmap.TourMapPresenter;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.utility.FileOutputGPX;
import com.ixredex.suzuki_app.http.Endpoints;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TourContainerPresenter implements TourContainerContract.Presenter {

    private TourContainerContract.View view;

    private Route route;
    /**
     * Applied to the view on start and passed on to every map child presenter.
     */
    private int themeColor;

    MainActivity mainActivity;

    public TourContainerPresenter(MainActivity mainActivity, TourContainerContract.View view, Route route, int themeColor) {
        this.mainActivity = mainActivity;
        this.view = view;
        this.route = route;
        this.themeColor = themeColor;
    }

    @Override
    public void onFragmentStart() {
        // Runs on every fragment start, so the tab bar color is applied again whenever the screen
        // comes back.
        view.setCurrentThemeColor(themeColor);
    }

    @Override
    public void onTourDataTabSelected() {
        TourDataFragment dataFragment = TourDataFragment.newInstance();
        dataFragment.setPresenter(new TourDataPresenter(dataFragment, route));
        view.displayChildFragment(dataFragment);
    }

    @Override
    public void onTourMapTabSelected() {
        TourMapFragment mapFragment = TourMapFragment.newInstance();
        mapFragment.setPresenter(new TourMapPresenter(mapFragment, route, themeColor));
        view.displayChildFragment(mapFragment);
    }

    @Override
    public void onEditTourClicked() {
        // The result is delivered to MainActivity under REQUESTCODE_EDITTOUR, not to this
        // presenter.
        mainActivity.startActivityForResult(SaveTourActivity.launcherIntent(mainActivity, route), MainActivity.REQUESTCODE_EDITTOUR);
    }

    @Override
    public void onShareTourClicked() {
        Intent openIntent = new Intent(mainActivity, ShareRoutesActivity.class);
        // Route must be Parcelable or Serializable to travel as this extra, stored under the key
        // "route".
        openIntent.putExtra("route", route);

        mainActivity.startActivity(openIntent);
    }

    @Override
    public void onExportTourClicked() {
        // Uses the static auth token together with the route's id and name.
        new FileOutputGPX().generateGPX(mainActivity, MainActivity.authToken, route.getRouteId(), route.getName());
    }

    @Override
    public void onDeleteTourClicked() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(R.string.attention);
        builder.setMessage(R.string.ask_delete_tour);

        builder.setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss());

        // The delete request runs only when the user chooses yes, and its result arrives
        // asynchronously in the callback.
        builder.setPositiveButton(R.string.yes, (dialog, which) ->
                Endpoints.deleteRoute(MainActivity.authToken, route.getRouteId(),
                        new Callback() {
                            @Override
                            public void success(Object o, Response response) {
                                dialog.dismiss();
                                // On success the app steps back from the detail screen through the
                                // static MainActivity.activity.
                                MainActivity.activity.onBackPressed();
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                dialog.dismiss();
                                // Any failure shows the same generic delete_failed alert, whatever
                                // the Retrofit error was.
                                ErrorDialogs.showAlertDialog(mainActivity, mainActivity.getString(R.string.ErrorHandling_Error), mainActivity.getString(R.string.delete_failed));
                            }
                        })
        );

        builder.show();
    }

    /**
     * Pause, resume and stop need no work for this screen.
     */
    @Override
    public void onFragmentPause() {

    }

    @Override
    public void onFragmentResume() {

    }

    @Override
    public void onFragmentStop() {

    }
}
