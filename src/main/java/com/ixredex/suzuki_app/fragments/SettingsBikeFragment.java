/*
 * Shows one bike of the user held by MainActivity and lets it be edited: its model, model year,
 * registration date, last HU date, ID and picture. onCreateView picks the bike from the arguments,
 * then initView and initBikeValues fill the views, and initButtons wires the pickers and dialogs.
 * Edits live only in the views until onStop reads them into changeBike, which sends them to the
 * server for a logged-in user or writes them into the first stored bike otherwise. A picture flows
 * from a tap through the permission check, Crop.pickImage, onActivityResult and uploadBikeImage.
 * Deleting the bike clears saveWork, so onStop then skips saving.
 */
package com.ixredex.suzuki_app.fragments;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.Bike;
import com.ixredex.suzuki_app.constants.User;
import com.ixredex.suzuki_app.dialogs.ErrorDialogs;
import com.ixredex.suzuki_app.http.Auth;
import com.ixredex.suzuki_app.http.RequestHelper;
import com.ixredex.suzuki_app.utility.CSVFile;
import com.ixredex.suzuki_app.utility.LayoutUtility;
import com.ixredex.suzuki_app.utility.Utility;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class SettingsBikeFragment extends BaseFragment {

    /**
     * Inflated root; onStop and changeBike look up fields through it, so both rely on onCreateView
     * having run.
     */
    View view;

    ImageView bikerDelete;

    ImageView bikerChange;

    ImageView bikeImage;

    RelativeLayout modellButton;
    RelativeLayout dateButton;
    RelativeLayout HU_Button;

    EditText editId;
    EditText editDate;

    TextView deleteBike;

    /**
     * Points into the user's bike list and is edited in place; stays null when no bike matches and
     * no fallback applies, in which case initBikeValues shows nothing and a logged-in changeBike
     * does nothing.
     */
    private Bike bike;

    /**
     * When true, onStop writes the fields back; the delete callbacks set it false so the back
     * navigation that follows a delete sends no edit.
     */
    Boolean saveWork = true;

    /**
     * Shared by the date listener and onStop's fallback; month is zero-based, as Calendar and
     * DatePickerDialog use it.
     */
    private int yearr, month, day;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        try{
            // Only a null arguments bundle throws here and reaches the fallback; a bundle without
            // the key gives id 0 without throwing, and then bike stays null unless some bike has
            // id 0.
            findBikeForThisView(getArguments().getInt("EDIT_BIKE_ID"));
        }catch (Exception e){//if bike target could not be found, just take default bike
            if (MainActivity.activity.user.getBikes() != null && MainActivity.activity.user.getBikes().size() > 0) {
                bike = MainActivity.activity.user.getBikes().get(0);
            }
        }

        view = inflater.inflate(R.layout.fragment_setting_bike, container,
                false);
        // A missing key makes getString return null; initBikeValues then throws on type.equals and
        // swallows it, so the stored type is kept.
        String type ="";

        try{
            type = getArguments().getString("EDIT_BIKE_TYPE");
        }catch (Exception e){//if bike type could not be found, just use bikes type

        }
        initView(type);
        initButtons();

        if (LayoutUtility.isTablet(MainActivity.activity)) {
            MainActivity.activity.initBackbutton(view, R.id.backbtn);
        }

        // Reset on every view creation so a rebuilt view saves again, even after an earlier delete
        // cleared the flag.
        saveWork = true;
        return view;
    }

    /**
     * search in the array of bike, if an element can be found with the given id
     *
     */
    private void findBikeForThisView(int targetId) {
        // Scans the whole list, so with duplicate ids the last match wins; a null user or list is
        // printed and leaves bike unchanged.
        try {
            for (Bike bik : MainActivity.activity.user.getBikes()) {
                if (bik.getBikeId() == targetId) {
                    bike = bik;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(String type) {

        MainActivity.activity.setToolbarTitle(getString(R.string.settings));
        // Phones use the toolbar back arrow; tablets use the in-layout backbtn wired in
        // initButtons.
        if(!LayoutUtility.isTablet(getActivity())){
            MainActivity.activity.setToolbarBackEnabled(true);
        }
        bikeImage = (ImageView) view.findViewById(R.id.bike_image);
        bikerDelete = (ImageView) view.findViewById(R.id.bike_image_delete);
        bikerChange = (ImageView) view.findViewById(R.id.bike_image_change);

        modellButton = (RelativeLayout) view.findViewById(R.id.modellButton);
        dateButton = (RelativeLayout) view.findViewById(R.id.dateButton);
        HU_Button = (RelativeLayout) view.findViewById(R.id.HU_Button);

        editId = (EditText) view.findViewById(R.id.edit_id);
        editDate = (EditText) view.findViewById(R.id.edit_year);

        deleteBike = (TextView) view.findViewById(R.id.bike_delete);

        if(bike != null) {
            bike.loadBikePic(MainActivity.activity, bikeImage);
        }

        editId.setTypeface(MainActivity.activity.regularFace);
        editDate.setTypeface(MainActivity.activity.regularFace);
        deleteBike.setTypeface(MainActivity.activity.headFace);

        ((TextView) view.findViewById(R.id.ihrbiketf)).setTypeface(MainActivity.activity.regularFace);
        ((TextView) view.findViewById(R.id.modelljahrtf)).setTypeface(MainActivity.activity.regularFace);
        ((TextView) view.findViewById(R.id.datumtf)).setTypeface(MainActivity.activity.regularFace);
        ((TextView) view.findViewById(R.id.datumHU)).setTypeface(MainActivity.activity.regularFace);
        ((TextView) view.findViewById(R.id.idtf)).setTypeface(MainActivity.activity.regularFace);
        ((TextView) view.findViewById(R.id.bike_txt)).setTypeface(MainActivity.activity.regularFace);
        ((TextView) view.findViewById(R.id.date_txt)).setTypeface(MainActivity.activity.regularFace);
        ((TextView) view.findViewById((R.id.HU_txt))).setTypeface(MainActivity.activity.regularFace);

        // Must run after the views above are found, since it writes into them.
        initBikeValues(type);

    }

    private void initBikeValues(String type) {
        if (bike != null) {
            try {
                // A non-empty type overrides the stored model before display and changes the bike
                // object at once, even if the edit is never sent.
                if (!type.equals("")) {
                    bike.setBikeType(type);
                }
            } catch (Exception ignore) {
                String msg = ignore.getMessage();
            }


            if (bike.getBikeType() != null) {
                ((TextView) modellButton.findViewById(R.id.bike_txt)).setText(bike.getBikeType());
            }
            if(bike.getBikeRegistration() != null){
                ((TextView) dateButton.findViewById(R.id.date_txt)).setText(bike.getBikeRegistrationHuReadable());
            }
            if(bike.getBikeLastHu() != null){
                ((TextView) HU_Button.findViewById(R.id.HU_txt)).setText(bike.getBikeLastHuReadable());
            }
            if(bike.getUniqueId() != null){
                editId.setText(bike.getUniqueId());
            }
            // A year of 0 or less leaves the field empty; onStop then fails to parse it, and
            // changeBike skips the year because the field is empty.
            if(bike.getBikeYear() > 0) {
                editDate.setText(Integer.toString(bike.getBikeYear()));
            }

            // Phone and tablet layouts use different ids for the picture heading.
            if(!LayoutUtility.isTablet(getActivity())) {
                TextView textBike = (TextView) view.findViewById(R.id.profilbildbike);
                textBike.setTypeface(MainActivity.activity.headFace);
            }else{
                TextView textBike = (TextView) view.findViewById(R.id.profilbild);
                textBike.setTypeface(MainActivity.activity.headFace);
            }
        }
    }

    private void initButtons() {
        // Routes a tap through the permission callback with code -1, so a tap and a system
        // callback share one path.
        bikeImage.setOnClickListener(view -> onRequestPermissionsResult(-1, null, null));

        // The change icon reuses the image tap.
        bikerChange.setOnClickListener(view -> bikeImage.callOnClick());

        bikerDelete.setOnClickListener(view -> {

            AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
            builder1.setMessage(R.string.ask_delete_image);

            builder1.setNegativeButton(R.string.no, (dialog, id) -> dialog.dismiss());

            builder1.setPositiveButton(R.string.yes, (dialog, id) -> {
                // delete the bike pic
                dialog.dismiss();

                // A logged-in user resets the picture only after the server confirms; otherwise it
                // is reset locally at once.
                if(MainActivity.activity.user.getLoggedIn()) {
                    Auth.deleteBikeImage(
                            MainActivity.activity.user.getToken(),
                            Integer.toString(bike.getBikeId()),
                            new Callback<Object>() {
                                @Override
                                public void success(Object o, Response response) {

                                    Log.d("DELETE_BIKE_IMAGE", "SUCCESS");

                                    Utility.setHugeBitmap(bikeImage, (File) null, R.drawable.platzhalter_bike_padded);

                                    MainActivity.activity.user.setBikePicPath("");
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    Log.d("DELETE_BIKE_IMAGE", "FAILURE! Error: " + error);

                                    ErrorDialogs.showAlertDialog(getActivity(), R.string.ErrorHandling_Error, R.string.ErrorHandling_UnknownError);
                                }
                            }
                    );
                }else{
                    Utility.setHugeBitmap(bikeImage, (File) null, R.drawable.platzhalter_bike_padded);

                    MainActivity.activity.user.setBikePicPath("");
                }
            });

            AlertDialog alert11 = builder1.create();
            alert11.show();
        });

        // Reads the bundled CSV each time the buttons are set up; the first column of every row
        // becomes a model name.
        InputStream in_s = getResources().openRawResource(R.raw.suzukiab1973);

        CSVFile csvFile = new CSVFile(in_s);
        List<String[]> scoreList = csvFile.read();
        ArrayList<String> biketypes = new ArrayList<>();
        for (String[] row : scoreList) {
            biketypes.add(row[0]);
        }

        modellButton.setOnClickListener(view -> {
            // The list is handed over through a static field, and this fragment's arguments are
            // forwarded so the selection screen gets the same EDIT_BIKE_ID.
            SelectBikeFragment.bikeList = biketypes;
            MainActivity.activity.changeFragment(new SelectBikeFragment(), getArguments());
        });

        // One listener serves both date rows; it reads the row's first child as a TextView and
        // opens the picker on its date, or on today's date if the text cannot be parsed.
        final View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View button) {
                ViewGroup group = (ViewGroup) button;
                if (group.getChildCount() > 0) {
                    final TextView tv = (TextView) group.getChildAt(0);

                    Calendar calendar = Calendar.getInstance();
                    yearr = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                    // Example: "07.03.2015" gives year 2015, month 3 - 1 = 2, day 7; an empty text
                    // throws on the first substring and keeps today, while a failure part-way
                    // keeps the parts already parsed.
                    try {
                        // text is expected as dd.MM.yyyy
                        yearr = Integer.parseInt(tv.getText().toString().substring(6));
                        month = Integer.parseInt(tv.getText().toString().substring(3, 5)) - 1;
                        day = Integer.parseInt(tv.getText().toString().substring(0, 2));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    DatePickerDialog dp = new DatePickerDialog(getActivity(), R.style.MyDatePickerStyle, (view1, year, monthOfYear, dayOfMonth) -> {
                        yearr = year;
                        month = monthOfYear;
                        day = dayOfMonth;

                        // Example: picking 5 January 2020 (monthOfYear 0) writes "05.01.2020", the
                        // same format the parser above expects.
                        if (tv != null)
                            tv.setText(String.format("%02d", day) + "." + String.format("%02d", month + 1) + "." + String.format("%04d", yearr));
                    }, yearr, month, day);

                    // Future dates cannot be picked.
                    dp.getDatePicker().setMaxDate(System.currentTimeMillis());

                    dp.show();
                }
            }
        };
        dateButton.setOnClickListener(buttonClickListener);
        HU_Button.setOnClickListener(buttonClickListener);

        if (LayoutUtility.isTablet(getActivity()))
            view.findViewById(R.id.backbtn).setOnClickListener(view -> MainActivity.activity.onBackPressed());

        // Both success and failure clear saveWork and go back, so the screen is left unsaved even
        // when the delete fails.
        deleteBike.setOnClickListener(view -> {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
            builder1.setMessage(getResources().getString(R.string.dialog_delete_bike));
            builder1.setNegativeButton(R.string.no, (dialog, id) -> dialog.dismiss());
            builder1.setPositiveButton(R.string.yes, (dialog, id) -> {
                Auth.deleteBike(MainActivity.authToken, Integer.toString(bike.getBikeId()), new Callback<Object>() {
                    @Override
                    public void success(Object o, Response response) {
                        saveWork = false;
                        MainActivity.activity.onBackPressed();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        saveWork = false;
                        MainActivity.activity.onBackPressed();
                    }
                });

                // Dismisses right after the request starts; the screen closes later, in the
                // callback.
                dialog.dismiss();
            });

            AlertDialog alert11 = builder1.create();
            alert11.show();
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // The tap's -1 becomes code 1 with no message; a system callback with code 1 becomes -1
        // and carries the permission-needed message. When Utility.permissions returns true, the
        // image picker starts with this fragment as the result target.
        if (Utility.permissions(this, -requestCode, 0 > requestCode
                ? null : getString(R.string.Error_Permission_Picture_needed),
                permission.READ_EXTERNAL_STORAGE))
            Crop.pickImage(MainActivity.activity, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Cancelled or failed results are ignored; bike.png in the app's external files directory
        // is both the crop output and the upload source.
        if (Activity.RESULT_OK == resultCode) {

            File file = new File(MainActivity.activity.getExternalFilesDir(null),
                    "bike.png");
            switch (requestCode) {
                case Crop.REQUEST_CROP:
                    // The crop step is done, so the cropped file is shown and then uploaded.
                    Utility.setHugeBitmap(bikeImage, file, 0);

                    uploadBikeImage(file.getPath());

                    String path = file.getPath();

                   break;
                case Crop.REQUEST_PICK:
                    try {
                        // Opening in append mode and closing at once tests that the file can be
                        // written without truncating it; on failure the path is rewritten by
                        // replacing that substring.
                        FileOutputStream out = new FileOutputStream(file, true);
                        out.close();
                    } catch (IOException ignore) {
                        file = new File(file.getPath().replace("mulated/0", "xternal_SD"));
                    }
                    // Crops the picked image into the file as a square, capped at 600 by 375; the
                    // result comes back here as REQUEST_CROP.
                    Crop.of(result.getData(), Uri.fromFile(file)).asSquare().withMaxSize(600, 375).start(MainActivity.activity, this);


                    break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (saveWork) {

            // A year text that fails to parse falls back to the current year; since changeBike
            // skips the year only for an empty field, a text such as "abc" saves the current year.
            try {
                changeBike(
                        ((TextView) view.findViewById(R.id.bike_txt)).getText().toString(),

                        Integer.parseInt(((EditText) view.findViewById(R.id.edit_year)).getText().toString()),

                        ((TextView) view.findViewById(R.id.date_txt)).getText().toString(),
                        ((TextView) view.findViewById(R.id.HU_txt)).getText().toString(),

                        ((EditText) view.findViewById(R.id.edit_id)).getText().toString()
                );

            } catch (Exception ignore) {
                Calendar calendar = Calendar.getInstance();
                yearr = calendar.get(Calendar.YEAR);

                changeBike(
                        ((TextView) view.findViewById(R.id.bike_txt)).getText().toString(),

                        yearr,

                        ((TextView) view.findViewById(R.id.date_txt)).getText().toString(),
                        ((TextView) view.findViewById(R.id.HU_txt)).getText().toString(),

                        ((EditText) view.findViewById(R.id.edit_id)).getText().toString()
                );
            }

        }
        // The drawer is refreshed whether or not anything was saved.
        LeftDrawerView.refreshFirst();
    }

    /**
     * Each value overwrites the bike only when its view is non-empty; the checks read the views
     * directly, not the parameters. A logged-in user's bike is updated and sent; otherwise only
     * the first stored bike is changed in memory, with no request.
     */
    public void changeBike(String type, int bikeYear, String bikeDate, String HU_Date, String id) {
        if(MainActivity.activity.user.getLoggedIn()) {
            if (bike != null) {
                if (!((TextView) modellButton.findViewById(R.id.bike_txt)).getText().toString().equals("")) {
                    bike.setBikeType(type);
                }
                if (!((EditText) view.findViewById(R.id.edit_year)).getText().toString().equals("")) {
                    bike.setBikeYear(bikeYear);
                }
                if (!((TextView) dateButton.findViewById(R.id.date_txt)).getText().toString().equals("")) {
                    bike.setBikeRegistrationReadable(bikeDate);
                }
                if (!((TextView) HU_Button.findViewById(R.id.HU_txt)).getText().toString().equals("")) {
                    bike.setBikeLastHuReadable(HU_Date);
                }
                if (!editId.getText().toString().equals("")) {
                    bike.setUniqueId(id);
                }

                // Sends the whole current state of the bike, not only the changed fields; success
                // needs no handling because the bike object was already updated above.
                RequestHelper.makeRequest(MainActivity.activity, new RequestHelper.Request() {
                    @Override
                    public void action(Callback cb) {
                        Auth.editBike(MainActivity.activity.user.getToken(), Integer.toString(bike.getBikeId()), bike.getBikeRegistration(), bike.getBikeType(), bike.getBikeLastHu(), bike.getBikeYear(), bike.getUniqueId(), cb);
                    }

                    @Override
                    public void onFailure(RetrofitError retrofitError) {
                        Log.d("EDIT_BIKE", "FAILURE! Error: " + retrofitError);

                        ErrorDialogs.showAlertDialog(getActivity(), R.string.ErrorHandling_Error, R.string.ErrorHandling_UnknownError);
                    }

                    @Override
                    public void onSuccess(Object o) {
                    }
                }, null);
            }
        }
        else{
            List<Bike> bikes = MainActivity.activity.user.getBikes();

            Log.d("CHANGE_BIKE", "Offline User");
            Bike bik = null;
            bik = bikes.get(0);
            if (!((TextView) modellButton.findViewById(R.id.bike_txt)).getText().toString().equals("")) {
                bik.setBikeType(type);
            }
            if (!((EditText) view.findViewById(R.id.edit_year)).getText().toString().equals("")) {
                bik.setBikeYear(bikeYear);
            }
            if (!((TextView) dateButton.findViewById(R.id.date_txt)).getText().toString().equals("")) {
                bik.setBikeRegistrationReadable(bikeDate);
            }
            if (!((TextView) HU_Button.findViewById(R.id.HU_txt)).getText().toString().equals("")) {
                bik.setBikeLastHuReadable(HU_Date);
            }
            if (!editId.getText().toString().equals("")) {
                bik.setUniqueId(id);
            }
        }

    }

    /**
     * Upload the Bike picture after the user selects and crops it.
     *
     * @param path The local path of the picture.
     */
    public void uploadBikeImage(String path) {
        // Without a login or a bike, only the local path is stored.
        if(MainActivity.activity.user.getLoggedIn() && bike != null) {
            final File file = new File(path);

            // create a new TypedFile to pass to uploadBikeImage
            TypedFile typedFile = new TypedFile("application/octet-stream", file);

            // upload the file
            Auth.uploadBikeImage(
                    MainActivity.activity.user.getToken(),
                    Integer.toString(bike.getBikeId()),
                    typedFile,
                    new Callback<Object>() {
                        @Override
                        public void success(Object o, Response response) {
                            // reload the user after the upload
                            Auth.auth(
                                    MainActivity.activity.user.getToken(),
                                    new Callback<User>() {
                                        @Override
                                        public void success(User out, Response response) {
                                            // Replacing the user replaces its bike list, so bike
                                            // is looked up again by id to point at the new object.
                                            MainActivity.activity.user = out;
                                            findBikeForThisView(bike.getBikeId());
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                        }
                                    });
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.d("UPLOAD_BIKE_IMAGE", "FAILURE! Error: " + error.getBody());

                            ErrorDialogs.showAlertDialog(getActivity(), R.string.ErrorHandling_Error, R.string.ErrorHandling_Upload_Failure);
                        }
                    }
            );

            // Stored at once, before the upload finishes, and kept even if the upload fails.
            MainActivity.activity.user.setBikePicPath(path);
        }
        else{
            MainActivity.activity.user.setBikePicPath(path);
        }
    }
}
