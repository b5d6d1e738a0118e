package com.ixredex.suzuki_app.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixredex.suzuki_app.Adapters.BikeListAdapter;
import com.ixredex.suzuki_app.Adapters.ColorgridAdapter;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.Bike;
import com.ixredex.suzuki_app.constants.User;
import com.ixredex.suzuki_app.http.Auth;
import com.ixredex.suzuki_app.http.RequestHelper;
import com.ixredex.suzuki_app.theme.Painter;
import com.ixredex.suzuki_app.utility.LayoutUtility;
import com.ixredex.suzuki_app.utility.Utility;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import static com.ixredex.suzuki_app.activites.MainActivity.activity;
import static com.ixredex.suzuki_app.activites.MainActivity.authToken;
import static com.ixredex.suzuki_app.dialogs.ErrorDialogs.showAlertDialog;
import static com.ixredex.suzuki_app.utility.Utility.permissions;

/**
 * This class is used to load Settings view.
 * The view contains image of user, integrated datepicker for bikersince field and list of bikes.
 * onTouchListener is implemented here to mark the profile as changed, the changes are saved when the fragment stops.
 * The avatar is uploaded for logged in users, otherwise it is stored locally.
 */

public class SettingsFragment extends BaseFragment {
    // The Context of this Activity
    private static Context                     context;
    // The View
    private               View                 view;
    // The saved colors
    private               ArrayList<Integer>   colors = new ArrayList<>();
    // The layout to choose the theme of the app
    private               ColorgridAdapter     colorgridAdapter;
    // Input for the users name
    private               EditText             editName;
    // Input for the users firstname
    private               EditText             editFirstName;
    // Input for the users lastname
    private               EditText             editLastName;
    // Input for the users street
    private               EditText             editStreet;
    // Input for the used housenumber
    private               EditText             editHouseNo;
    // Input for the users zip
    private               EditText             editZip;
    // Input for the users city
    private               EditText             editCity;
    // Input for the users phone number
    private               EditText             editPhoneNo;
    // Input for the users insurance
    private               EditText             editInsurance;
    // Input for the users insurance number
    private               EditText             editInsuranceNumber;
    // Input for the users insurance phone number
    private               EditText             editInsurancePhonenNo;
    // The souce of the users avatar
    ImageView            userImage;
    // Date currently selected in the date picker
    private               int     yearr, month, day;
    private ImageView checkboxConsentEmail;
    private ImageView checkboxConsentPhonecall;
    private ImageView checkboxConsentSMS;
    private ImageView checkboxConsentSurvey;
    private ImageView checkboxConsentUse;
    private TextView bikerSinceTextView;

    private boolean updateProfileNecessary = false;

    /**
     * Function to open a Fragment to create a new bike in the Settings or to edit one of the saved bikes with the corresponding id
     *
     * @param id [int] The id of the bike to edit; negative for creating new ones;
     */
    public static void changeToSettingBikeFragment(int id) {
        // Non-negative ids open the editor directly. A negative id first creates a bike on the
        // server, reloads the list and then calls this method again with the returned id.
        if (id >= 0) {
            Bundle bundle = new Bundle();
            bundle.putString("EDIT_BIKE_TYPE", "");
            bundle.putInt("EDIT_BIKE_ID", id);
            activity.changeFragment(SettingsBikeFragment.class, bundle);
        } else {
            // Check if user is valid
            if (activity.user.getLoggedIn() && activity.user.getLoggedIn() != null) {
                Auth.createBike(activity.user.getToken(), "", "", "", 0, "", new Callback() {
                    @Override
                    public void success(Object returned, Response response) {
                        // The bike is created with empty values. Bikes whose isEmpty() is true are
                        // deleted the next time this fragment loads the bike list.
                        updateBikeList(((Bike) returned).getBikeId());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showAlertDialog(activity, R.string.ErrorHandling_Error, R.string.ErrorHandling_UnknownError);
                    }
                });
            } else {
                // Uses the static context, because this static method has no fragment instance of
                // its own.
                MainActivity.activity.user.showLoginRegisterPopupWithoutBackPressed(MainActivity.activity, context);
            }
        }
    }

    /**
     * Updates the bikelist from the server and call changeToSettingsBikeFragment to edit the corresponding bike
     *
     * @param id [int] The {@link Bike} Id to pass to change to Settings BikeFragment
     */
    private static void updateBikeList(final int id) {
        //Make a request to update the bikelist
        RequestHelper.makeRequest(activity, new RequestHelper.Request() {
            @Override
            public void action(Callback callback) {
                Auth.getBikes(authToken, callback);
            }

            @Override
            public void onSuccess(Object returnedData) {
                // The whole list is replaced before the editor opens, so the new bike is present
                // in user data when the editor looks it up.
                activity.user.setBikes((List<Bike>) returnedData);
                changeToSettingBikeFragment(id); //Change to new Fragment
            }

            @Override
            public void onFailure(RetrofitError error) {
                Log.e("BIKELIST_REFRESH", "FAILURE: " + error.toString());
            }
        }, null);
    }


    // Creating if the fragment is getting created
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Setting the ID of the View
        view = inflater.inflate(R.layout.fragments_settings, container, false);

        // Stored statically so the static bike method can pass a context to the login popup.
        context = getContext();
        // The list request is asynchronous. The adapter set up below shows the cached bikes first
        // and is replaced when the request succeeds.
        updateBikeList();
        initView();
        initBikesListAdapter();
        if (LayoutUtility.isTablet(activity)) activity.initBackbutton(view, R.id.backbtn);

        return view;
    }

    // Initialising the view
    public void initView() {
        // Set the name of the toolbar
        activity.setToolbarTitle(getString(R.string.settings));
        // Phones use the toolbar back arrow, while tablets get the back button set up in
        // onCreateView.
        if (!LayoutUtility.isTablet(getActivity()))
            activity.setToolbarBackEnabled(true);

        // Saving the imageview for the avatar in the View
        userImage = (ImageView) view.findViewById(R.id.profile_image);
        ImageView userImageDelete = (ImageView) view.findViewById(R.id.profile_image_delete);
        ImageView userImageChange = (ImageView) view.findViewById(R.id.profile_image_change);
        RelativeLayout bikerSinceButton = (RelativeLayout) view.findViewById(R.id.bikersinceButton);

        // Load the avatar from the disc
        activity.user.loadAvatar(activity, userImage);

        // Initializing the possible colors
        colors.add(getResources().getColor(R.color.bright_green));
        colors.add(getResources().getColor(R.color.green));
        colors.add(getResources().getColor(R.color.turquise));
        colors.add(getResources().getColor(R.color.bright_blue));
        colors.add(getResources().getColor(R.color.blue));
        colors.add(getResources().getColor(R.color.purple));
        colors.add(getResources().getColor(R.color.red));
        colors.add(getResources().getColor(R.color.orange));
        colors.add(getResources().getColor(R.color.beige));
        colors.add(getResources().getColor(R.color.olive));
        colors.add(getResources().getColor(R.color.gelb));

        // Putting the colors in the gridvieew
        GridView gridView = (GridView) view.findViewById(R.id.colorgrid);

        // Create the adapter to convert the array to views
        colorgridAdapter = new ColorgridAdapter(getActivity(), colors);

        // Attach the adapter to a GridView
        gridView.setAdapter(colorgridAdapter);

        // OnItemClickListener
        gridView.setOnItemClickListener((parent, view, pos, id) -> {
            // The color is selected
            activity.setSelectedTheme((Integer) parent.getItemAtPosition(pos));

            // Set the theme for this view
            Painter painter = Painter.getInstance();
            // Repaints the activity with the newly selected theme before the toolbar color is set
            // by hand.
            painter.paintLayout(getActivity());

            // Setting the color of the toolbar manually
            activity.setToolbarBackgroundColor((Integer) parent.getItemAtPosition(pos));
            // Makes the grid redraw its cells after the theme has changed.
            colorgridAdapter.notifyDataSetChanged();
        });

        // Setting the fonts
        ((TextView) view.findViewById(R.id.app_faerben)).setTypeface(activity.regularFace);
        ((TextView) view.findViewById(R.id.bikersince)).setTypeface(activity.regularFace);
        ((TextView) view.findViewById(R.id.profilbild)).setTypeface(activity.headFace);
        ((TextView) view.findViewById(R.id.nutzerdaten)).setTypeface(activity.headFace);
        ((TextView) view.findViewById(R.id.bike)).setTypeface(activity.headFace);
        ((TextView) view.findViewById(R.id.ihrnametf)).setTypeface(activity.regularFace);
        ((TextView) view.findViewById(R.id.title_your_first_name)).setTypeface(activity.regularFace);
        ((TextView) view.findViewById(R.id.title_your_last_name)).setTypeface(activity.regularFace);
        ((TextView) view.findViewById(R.id.title_your_street)).setTypeface(activity.regularFace);
        ((TextView) view.findViewById(R.id.title_your_houseno)).setTypeface(activity.regularFace);
        ((TextView) view.findViewById(R.id.title_your_zip)).setTypeface(activity.regularFace);
        ((TextView) view.findViewById(R.id.title_your_city)).setTypeface(activity.regularFace);
        ((TextView) view.findViewById(R.id.title_your_phoneno)).setTypeface(activity.regularFace);
        ((TextView) view.findViewById(R.id.title_your_insurance)).setTypeface(activity.regularFace);
        ((TextView) view.findViewById(R.id.title_your_insurance_number)).setTypeface(activity.regularFace);
        ((TextView) view.findViewById(R.id.title_your_insurance_phoneno)).setTypeface(activity.regularFace);

        //EditText initializing
        editName = (EditText) view.findViewById(R.id.edit_name);
        editFirstName = (EditText) view.findViewById(R.id.edit_your_first_name);
        editLastName = (EditText) view.findViewById(R.id.edit_your_last_name);
        editStreet = (EditText) view.findViewById(R.id.edit_your_street);
        editHouseNo = (EditText) view.findViewById(R.id.edit_your_houseno);
        editZip = (EditText) view.findViewById(R.id.edit_your_zip);
        editCity = (EditText) view.findViewById(R.id.edit_your_city);
        editPhoneNo = (EditText) view.findViewById(R.id.edit_your_phoneno);
        editInsurance = (EditText) view.findViewById(R.id.edit_your_insurance);
        editInsuranceNumber = (EditText) view.findViewById(R.id.edit_your_insurance_number);
        editInsurancePhonenNo = (EditText) view.findViewById(R.id.edit_your_insurance_phoneno);
        checkboxConsentEmail = (ImageView) view.findViewById(R.id.checkbox_your_consent_email);
        checkboxConsentPhonecall = (ImageView) view.findViewById(R.id.checkbox_your_consent_phonecall);
        checkboxConsentSMS = (ImageView) view.findViewById(R.id.checkbox_your_consent_sms);
        checkboxConsentSurvey = (ImageView) view.findViewById(R.id.checkbox_your_consent_survey);
        checkboxConsentUse = (ImageView) view.findViewById(R.id.checkbox_your_consent_use);
        bikerSinceTextView = (TextView) view.findViewById(R.id.bikersince_txt);

        editName.setTypeface(activity.regularFace);
        editFirstName.setTypeface(activity.regularFace);
        editLastName.setTypeface(activity.regularFace);
        editStreet.setTypeface(activity.regularFace);
        editHouseNo.setTypeface(activity.regularFace);
        editZip.setTypeface(activity.regularFace);
        editCity.setTypeface(activity.regularFace);
        editPhoneNo.setTypeface(activity.regularFace);
        editInsurance.setTypeface(activity.regularFace);
        editInsuranceNumber.setTypeface(activity.regularFace);
        editInsurancePhonenNo.setTypeface(activity.regularFace);
        bikerSinceTextView.setTypeface(activity.regularFace);

        // Load user data from the saved preferences
        editName.setText(activity.user.getName());
        editFirstName.setText(activity.user.getFirstName());
        editLastName.setText(activity.user.getLastName());
        editStreet.setText(activity.user.getStreet());
        editHouseNo.setText(activity.user.getHouseNumber());
        // A zip of 0 means unset and is shown as an empty field rather than "0".
        if (activity.user.getZip() != 0) {
            editZip.setText(Integer.toString(activity.user.getZip()));
        }
        editCity.setText(activity.user.getCity());
        editPhoneNo.setText(activity.user.getPhoneNumber());
        editInsurance.setText(activity.user.getInsurance());
        editInsuranceNumber.setText(activity.user.getInsuranceNumber());
        editInsurancePhonenNo.setText(activity.user.getInsurancePhoneNumber());
        bikerSinceTextView.setText(activity.user.getDriverSinceReadable());

        View.OnTouchListener onTouchListener = (view, motionEvent) -> {
            // Returning false lets the touch still reach the EditText, so focus and the cursor
            // work as usual. Only touching a field marks the profile dirty; text set from code
            // does not.
            updateProfileNecessary = true;
            return false;
        };

        editFirstName.setOnTouchListener(onTouchListener);
        editLastName.setOnTouchListener(onTouchListener);
        editStreet.setOnTouchListener(onTouchListener);
        editHouseNo.setOnTouchListener(onTouchListener);
        editZip.setOnTouchListener(onTouchListener);
        editCity.setOnTouchListener(onTouchListener);
        editPhoneNo.setOnTouchListener(onTouchListener);
        editInsurance.setOnTouchListener(onTouchListener);
        editInsuranceNumber.setOnTouchListener(onTouchListener);
        editInsurancePhonenNo.setOnTouchListener(onTouchListener);

        //Checkboxes initial states from user preferences...
        setCheckboxState(checkboxConsentEmail, activity.user.isConsentEmail());
        setCheckboxState(checkboxConsentPhonecall, activity.user.isConsentPhonecall());
        setCheckboxState(checkboxConsentSMS, activity.user.isConsentSmsMms());
        setCheckboxState(checkboxConsentSurvey, activity.user.isConsentSurvey());
        setCheckboxState(checkboxConsentUse, activity.user.isConsentUse());

        //...and listener to change checkbox states
        View.OnClickListener onImageClick = view -> {
            if(view instanceof ImageView){
                ImageView imageView = ((ImageView) view);
                // Toggles by reading the current tag state and writing the opposite.
                setCheckboxState(imageView, !getCheckboxState(imageView));

                updateProfileNecessary = true;
            }
        };

        checkboxConsentEmail.setOnClickListener(onImageClick);
        checkboxConsentPhonecall.setOnClickListener(onImageClick);
        checkboxConsentSMS.setOnClickListener(onImageClick);
        checkboxConsentSurvey.setOnClickListener(onImageClick);
        checkboxConsentUse.setOnClickListener(onImageClick);

        // Load high resultion profile image:
        Utility.setHugeBitmap(userImage, activity.user.getAvatarFile(), R.drawable.platzhalter_user);

        // Add a ClickListener to let the user chose another image; a negative code marks a direct call
        userImage.setOnClickListener(v -> onRequestPermissionsResult(-2, null, null));
        userImageChange.setOnClickListener(v -> userImage.callOnClick());
        userImageDelete.setOnClickListener(v -> {
            // After touching the deletebutton an alertdialog is opened
            // After touching yes the image is deleted
            AlertDialog.Builder db = new AlertDialog.Builder(getActivity());
            db.setMessage(getString(R.string.ask_delete_image));

            db.setNegativeButton(R.string.no, (dialog, which) -> {
                // after pressing no
                dialog.dismiss();
            });

            db.setPositiveButton(R.string.yes, (dialog, which) -> {
                // after pressing yes
                dialog.dismiss();

                // If logged in delete the avatar on the server
                if(activity.user.getLoggedIn()){
                    Auth.deleteAvatar(activity.user.getToken(), new Callback() {
                        @Override
                        public void success(Object o, Response response) {
                            Log.d("DELETE_AVATAR", "SUCCESS");
                            // The avatar is cleared locally only after the server confirms the
                            // delete. On failure the current image stays.
                            Utility.setHugeBitmap(userImage, (File) null, R.drawable.platzhalter_user);
                            activity.user.setAvatarFile("");
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            Log.d("DELETE_AVATAR", "FAILURE! Error: " + retrofitError);
                            showAlertDialog(getActivity(), R.string.ErrorHandling_Error, R.string.ErrorHandling_UnknownError);
                        }
                    });
                } else { // If not only reset the local avatar
                    Utility.setHugeBitmap(userImage, (File) null, R.drawable.platzhalter_user);
                    activity.user.setAvatarFile("");
                }
            });
            db.show();
        });

        // Clear the placeholder name when touched
        editName.setOnTouchListener((view, motionEvent) -> {
            // Only the exact placeholder text is cleared, so a real name is never erased by
            // touching the field.
            if (editName.getText().toString().equals("Max Mustermann")) {
                editName.setText("");
            }

            updateProfileNecessary = true;
            return false;
        });

        //Define onClick... Showing DatePicker-Dialog
        bikerSinceButton.setOnClickListener(view -> {
            final TextView textView = bikerSinceTextView;

            // Calendar is defined now
            Calendar now = Calendar.getInstance();

            // Default to today
            yearr = now.get(Calendar.YEAR);
            month = now.get(Calendar.MONTH);
            day = now.get(Calendar.DAY_OF_MONTH);

            try {
                String dateString = textView.getText().toString();
                // The text is parsed as dd.MM.yyyy, the same layout written by the picker
                // callback. For example, "07.03.1998" gives year 1998, month 2 and day 7. Month is
                // 0-based, as Calendar expects, hence the minus one. Empty or differently shaped
                // text throws, and today's date is kept.
                yearr = Integer.parseInt(dateString.substring(6));
                month = Integer.parseInt(dateString.substring(3, 5)) - 1;
                day = Integer.parseInt(dateString.substring(0, 2));
            } catch (Exception e) {
                e.printStackTrace();
            }

            DatePickerDialog dpd = new DatePickerDialog(getActivity(), R.style.MyDatePickerStyle, (view1, year, monthOfYear, dayOfMonth) -> {
                // After setting the date it is set in the textbox and the variables for the act date
                yearr = year;
                month = monthOfYear;
                day = dayOfMonth;
                if (textView != null)
                    textView.setText((String.format("%02d", day) + "." + String.format("%02d", month + 1) + "." + String.format("%04d", year)));
                updateProfileNecessary = true;
            }, yearr, month, day);

            // Set the range to the past
            dpd.getDatePicker().setMaxDate(System.currentTimeMillis());

            // Show the datepicker
            dpd.show();
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Create the message that explains why the permission is needed
        final String toastText;
        // A negative code comes from the avatar click rather than from the system, so no
        // explanation text is passed on that first attempt.
        if (requestCode < 0)
            toastText = null;
        else
            toastText = getString(R.string.Error_Permission_Picture_needed);

        // A direct call passes -2, so the helper receives 2 and no explanation text. A later
        // system callback arrives with that non-negative code, so the explanation is passed along.
        // The picker opens only when the helper returns true.
        if (permissions(this, -requestCode, toastText, Manifest.permission.READ_EXTERNAL_STORAGE))
            Crop.pickImage(activity, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // A cancelled pick or crop is ignored, and the current avatar stays.
        if (resultCode == Activity.RESULT_OK) {
            // Target file for the cropped image
            File target = new File(activity.getExternalFilesDir(null), "profile.png");

            if (requestCode == Crop.REQUEST_CROP) { // ...Set the new Image
                // Show the cropped picture
                Utility.setHugeBitmap(userImage, target, 0);

                // Upload, or store locally if the user is not logged in
                uploadAvatar(target.getPath());
            }

            else if (requestCode == Crop.REQUEST_PICK) {
                try {
                    // Check if the file can be written
                    new FileOutputStream(target, true).close();
                } catch (IOException e) {
                    // String.replace leaves the path unchanged when the segment does not occur, so
                    // the crop then targets the same file.
                    target = new File(target.getPath().replace("mulated/0", "xternal_SD"));
                }

                // Crop the picked image to a square with a maximum size
                Crop.of(result.getData(), Uri.fromFile(target)).asSquare().withMaxSize(600, 600).start(activity, this);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dirty flag is cleared on every start, so onStop saves only edits made while this
        // fragment was visible.
        updateProfileNecessary = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            // Any exception from saving is swallowed, so onStop still completes and the drawer
            // refresh below still runs.
            updateProfile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Refresh DrawerMenu
        LeftDrawerView.refreshFirst();
        LeftDrawerView.refreshFirst();
    }

    private void updateProfile() {
        // Nothing is written locally or sent to the server unless a touch, checkbox click or date
        // pick set the flag.
        if (!updateProfileNecessary) {
            return;
        }

        // An empty zip field stands for no zip
        String zipText = getTextFromEditText(editZip);
        // An empty field becomes 0, which is the value the loader treats as no zip. Non-numeric or
        // too-large text throws here, before any setter runs, so nothing is stored and onStop
        // catches the exception.
        Integer zip = zipText.isEmpty() ? 0 : Integer.valueOf(zipText);

        //Update user preferences...
        activity.user.setName(editName.getText().toString());
        // The date is stored as the text shown, in dd.MM.yyyy form or whatever the loader put
        // there.
        activity.user.setDriverSinceReadable(bikerSinceTextView.getText().toString());
        activity.user.setFirstName(getTextFromEditText(editFirstName));
        activity.user.setLastName(getTextFromEditText(editLastName));
        activity.user.setStreet(getTextFromEditText(editStreet));
        activity.user.setHouseNumber(getTextFromEditText(editHouseNo));
        activity.user.setZip(zip);
        activity.user.setCity(getTextFromEditText(editCity));
        activity.user.setPhoneNumber(getTextFromEditText(editPhoneNo));
        activity.user.setInsurance(getTextFromEditText(editInsurance));
        activity.user.setInsuranceNumber(getTextFromEditText(editInsuranceNumber));
        activity.user.setInsurancePhoneNumber(getTextFromEditText(editInsurancePhonenNo));

        activity.user.setConsentEmail(getCheckboxState(checkboxConsentEmail));
        activity.user.setConsentPhonecall(getCheckboxState(checkboxConsentPhonecall));
        activity.user.setConsentSmsMms(getCheckboxState(checkboxConsentSMS));
        activity.user.setConsentSurvey(getCheckboxState(checkboxConsentSurvey));
        activity.user.setConsentUse(getCheckboxState(checkboxConsentUse));

        //...if the user is not logged in stop here, otherwise send the data to the server
        if (!activity.user.getLoggedIn()) {
            // A logged-out user keeps the values locally only. A server failure below does not
            // undo the values already stored locally.
            return;
        }

        // The values sent here are read from the same fields that were just stored, so local and
        // server data match when the call succeeds.
        Auth.updateProfile(activity.user.getToken(), editName.getText().toString(), bikerSinceTextView.getText().toString(), getTextFromEditText(editFirstName), getTextFromEditText(editLastName),
                getTextFromEditText(editStreet), getTextFromEditText(editHouseNo), zip,
                getTextFromEditText(editCity), getTextFromEditText(editPhoneNo),
                getCheckboxState(checkboxConsentUse), getCheckboxState(checkboxConsentPhonecall), getCheckboxState(checkboxConsentEmail), getCheckboxState(checkboxConsentSMS), getCheckboxState(checkboxConsentSurvey),
                getTextFromEditText(editInsurance), getTextFromEditText(editInsuranceNumber), getTextFromEditText(editInsurancePhonenNo), new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showAlertDialog(getActivity(), R.string.ErrorHandling_Error, R.string.ErrorHandling_UnknownError);
                    }
                });
    }

    /**
     * Returns the text as typed, without trimming.
     */
    private String getTextFromEditText(EditText editText) {
        return editText.getText().toString();
    }

    public void uploadAvatar(final String path) {
        //If we have a logged in account we upload to the server
        if (activity.user.getLoggedIn()) {
            //Convert the file to an upload understandable file
            File image = new File(path);
            // The avatar is sent as generic binary data.
            TypedFile typedFileImage = new TypedFile("application/octet-stream", image);

            //Start the upload
            Auth.uploadAvatar(activity.user.getToken(), typedFileImage, new Callback() {

                //Check if the upload is success
                @Override
                public void success(Object returned, Response response) {
                    //Refresh Userdata to get new Image from Server
                    Auth.auth(activity.user.getToken(), new Callback() {

                        @Override
                        public void success(Object returned, Response response) {
                            // The user object is replaced with the server response. Fields still
                            // open in this form are written again from the inputs on the next
                            // save.
                            activity.user = (User) returned;
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
                }

                @Override
                public void failure(RetrofitError error) {
                    showAlertDialog(getActivity(), R.string.ErrorHandling_Error, R.string.ErrorHandling_Upload_Failure);
                }
            });
        } else {
            // When logged out, only the path is stored. It always points at the fixed crop file,
            // so a later crop replaces it.
            activity.user.setAvatarFile(path);
        }
    }

    /**
     * Initialize the bikesListAdapter to display the {@link Bike}s the User has
     */
    public void initBikesListAdapter() {
        //Find the View from the fragment
        ListView bikesListView = (ListView) view.findViewById(R.id.settings_bikes);
        //Get the bikes from the user's preferences
        List<Bike> bikes = activity.user.getBikes();

        //Create a new BikeListAdapter and pass the refernece to the current fragment! And the Arguments...
        BikeListAdapter bikeListAdapter = new BikeListAdapter(getActivity(), getArguments(), bikes);

        bikesListView.setAdapter(bikeListAdapter);

        LayoutUtility.setListViewHeightBasedOnChildren(bikesListView);

    }

    private void updateBikeList() {
        //Make a request to update the bikelist
        RequestHelper.makeRequest(activity, new RequestHelper.Request() {
            @Override
            public void action(Callback callback) {
                Auth.getBikes(authToken, callback);
            }

            @Override
            public void onSuccess(Object returnedData) {
                List<Bike> bikes = (List<Bike>) returnedData;
                List<Bike> bikesWithData = new ArrayList<>();
                for (Bike bike : bikes) {
                    // Empty bikes are deleted on the server without waiting for the result, and
                    // failures are ignored. They are left out of the local list either way.
                    if(bike.isEmpty()){
                        Auth.deleteBike(activity.user.getToken(), Integer.toString(bike.getBikeId()), new Callback<Object>() {
                            @Override
                            public void success(Object o, Response response) {}

                            @Override
                            public void failure(RetrofitError retrofitError) {}
                        });
                    }
                    else {
                        bikesWithData.add(bike);
                    }
                }
                // The filtered list is stored before the adapter is built from user data, so the
                // screen shows only bikes that hold data.
                activity.user.setBikes(bikesWithData);

                //Create a new BikeListAdapter and pass the refernece to the current fragment! And the Arguments...
                BikeListAdapter bikeListAdapter = new BikeListAdapter(getActivity(), getArguments(), activity.user.getBikes());
                ListView bikesListView = (ListView) view.findViewById(R.id.settings_bikes);
                bikesListView.setAdapter(bikeListAdapter);

                LayoutUtility.setListViewHeightBasedOnChildren(bikesListView);
            }

            @Override
            public void onFailure(RetrofitError error) {
                Log.e("BIKELIST_REFRESH", "FAILURE: " + error.toString());
            }
        }, null);
    }

    /**
     * Checkbox state is kept in the ImageView tag as "T" or "F". Matching ignores case, and a null
     * or unknown tag maps to FALSE.
     */
    private enum Checked {
        TRUE("T", true), FALSE("F", false);
        private String  tag;
        boolean state;

        Checked(String tag, boolean state) {
            this.tag = tag;
            this.state = state;
        }

        static Checked from(boolean state){
            return state ? TRUE : FALSE;
        }

        static Checked from(String string){
            for (Checked current : values()) {
                if (current.tag.equalsIgnoreCase(string)) {
                    return current;
                }
            }
            return FALSE;
        }
    }

    private void setCheckboxState(ImageView imageView, boolean state) {
        // The tag is what getCheckboxState reads, and the image only mirrors it. Both must be set
        // together.
        imageView.setTag(Checked.from(state).tag);
        imageView.setImageResource(state ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
    }

    private boolean getCheckboxState(ImageView imageView) {
        try {
            // A tag that is not a String throws ClassCastException, which is caught and reported
            // as unchecked.
            return Checked.from((String) imageView.getTag()).state;
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
