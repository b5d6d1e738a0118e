/*
 * Lets the user name and describe a tour, save those edits to the server, and manage the tour's
 * pictures. The route id comes from the launch intent, either directly or from a passed Route. The
 * edit, picture upload and picture delete calls all use that id with MainActivity's auth token.
 * Tapping an empty slot in the horizontal picture list leads through the permission path to the
 * image picker, then a square crop, and the cropped file is uploaded and appended to the adapter.
 * Saving requires a non-blank name; on success the tour is added to ToursFragment if that is
 * showing, and the activity returns RESULT_OK with the route id.
 */
package com.ixredex.suzuki_app.activites;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ixredex.suzuki_app.Adapters.PictureAdapter;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.constants.Picture;
import com.ixredex.suzuki_app.constants.PictureDump;
import com.ixredex.suzuki_app.constants.Route;
import com.ixredex.suzuki_app.constants.RouteDetail;
import com.ixredex.suzuki_app.dialogs.ErrorDialogs;
import com.ixredex.suzuki_app.fragments.ToursFragment;
import com.ixredex.suzuki_app.http.Endpoints;
import com.ixredex.suzuki_app.http.RequestHelper;
import com.ixredex.suzuki_app.utility.LayoutUtility;
import com.ixredex.suzuki_app.utility.Utility;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class SaveTourActivity extends BaseActivity {
    /**
     * Extra key for a serialized Route; when present it fills the fields and the picture list, and
     * its id replaces the id extra.
     */
    private static final String ARG_Route = "ARG_Route";
    EditText editName;
    EditText editDescription;
    /**
     * Id of the tour sent with every server call; it stays 0 when neither extra is set.
     */
    int routeId = 0;
    private Typeface headFace = null;
    private Typeface regularFace = null;
    private Button saveButton;
    public static final String ARG_RouteId = "ARG_RouteId";
    PictureAdapter pictureAdapter;
    /**
     * Null when the screen is launched with only an id; then the fields start empty and the
     * picture list starts from an empty list.
     */
    private Route route = null;

    /**
     * Builds a launch intent carrying only the route id, so the screen opens with empty fields and
     * no pictures.
     */
    public static Intent launcherIntent(Context target, int routeId) {
        Intent created = new Intent(target, SaveTourActivity.class);
        Bundle extras = new Bundle();
        extras.putInt(ARG_RouteId, routeId);
        created.putExtras(extras);
        return created;
    }

    /**
     * Builds a launch intent carrying the whole Route; onCreate reads its id, and initView reads
     * its name, description and pictures.
     */
    public static Intent launcherIntent(Context target, Route route) {
        Intent created = new Intent(target, SaveTourActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable(ARG_Route, route);
        created.putExtras(extras);
        return created;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On phones the theme is switched to AppTheme before the content view is inflated, so the
        // layout picks it up; tablets keep the theme they start with.
        if (!LayoutUtility.isTablet(this)) {
            this.setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_save_tour);

        // The id extra is read first and a passed Route then replaces it, so a Route extra wins
        // when both are set.
        routeId = getIntent().getIntExtra(ARG_RouteId, 0);
        route = (Route) getIntent().getSerializableExtra(ARG_Route);
        if (route != null)
            routeId = route.getRouteId();
        // Fonts are loaded before initToolbar and initView, which apply them; calling those first
        // would pass null typefaces.
        headFace = Typeface.createFromAsset(getAssets(), "fonts/SuzukiPROHeadline.otf");
        regularFace = Typeface.createFromAsset(getAssets(), "fonts/SuzukiPRORegular.otf");
        initToolbar();
        initView();
        initOnClickListener();

    }

    /**
     * Adds the shared navigation layout to the toolbar, turns its menu icon into a back arrow,
     * sets the title and colours the bar with the current theme.
     */
    private void initToolbar() {
        Toolbar listToolbar = findViewById(R.id.list_toolbar_save_tour);
        View v = getLayoutInflater().inflate(R.layout.menu_navigation, listToolbar, false);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listToolbar.addView(v);
        ImageView menuButton = listToolbar.findViewById(R.id.home_menu_button_pic);
        menuButton.setImageResource(R.drawable.topbar_back);
        listToolbar.findViewById(R.id.home_menu_button).setClickable(true);
        // Back does not leave at once: only Yes in the dialog calls onBackPressed, and No just
        // closes the dialog.
        listToolbar.findViewById(R.id.home_menu_button).setOnClickListener((v1) -> {
            AlertDialog.Builder ad = new AlertDialog.Builder(SaveTourActivity.this);
            ad.setTitle(R.string.attention);
            ad.setMessage(getResources().getString(R.string.popup_text_cancle_tourtracking));
            ad.setNegativeButton(getString(R.string.btn_no), (dialog, arg1) -> {
                dialog.dismiss();
            });
            ad.setPositiveButton(getString(R.string.btn_yes), (dialog, arg1) -> {
                onBackPressed();
            });
            ad.show();
        });
        ((TextView) listToolbar.findViewById(R.id.home_title)).setTypeface(headFace);
        ((TextView) listToolbar.findViewById(R.id.home_title)).setText(R.string.insert_tour_data);
        listToolbar.setBackgroundColor(super.getCurrentTheme());
    }

    /**
     * Binds the fields, fills them from the Route if one was passed, and sets up the horizontal
     * picture list, where a click either starts a pick or offers to delete.
     */
    private void initView() {
        saveButton = findViewById(R.id.save_button);
        editName = findViewById(R.id.editname);
        editDescription = findViewById(R.id.editdescription);
        RecyclerView picList = findViewById(R.id.pictureview);
        initTypefaces();
        // The top bar takes its colour from MainActivity's static instance, so that instance must
        // exist when this screen opens.
        findViewById(R.id.topbar).setBackgroundColor(MainActivity.activity.getCurrentTheme());

        if (route != null) {
            editName.setText(route.getName());
            editDescription.setText(route.getDescription());
        }

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        picList.setLayoutManager(llm);
        // The adapter starts with the Route's pictures or an empty list; later uploads and deletes
        // change it through addItem and removeItem.
        pictureAdapter = new PictureAdapter(this, route != null ? route.getPictures() : new ArrayList<>());
        picList.setAdapter(pictureAdapter);
        pictureAdapter.setOnItemClickListener((view, position) -> {
            Picture pic = (Picture) pictureAdapter.getItem(position);
            if (pic == null) {
                // No picture at this position: pick a new one (negative code = no rationale message)
                onRequestPermissionsResult(-1, null, null);
            } else {
                AlertDialog.Builder ad = new AlertDialog.Builder(SaveTourActivity.this);
                ad.setTitle(R.string.attention);
                ad.setMessage(R.string.ask_delete_image);
                // Declining only closes the dialog; the fields and pictures stay as they are.
                ad.setNegativeButton(R.string.no, (dialog, arg1) -> {
                    dialog.dismiss();
                });
                // Yes asks the server to delete first; the picture leaves the list only in
                // success, so a failed call keeps it visible.
                ad.setPositiveButton(R.string.yes, (dialog, arg1) -> {
                    try {
                        Endpoints.removeRoutePicture(MainActivity.authToken, routeId, pic.getPictureId(),
                                new retrofit.Callback() {
                                    @Override
                                    public void success(Object o, Response response) {
                                        pictureAdapter.removeItem(pic);
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        // A generic delete-failed alert is shown first; then, if
                                        // the body has the form {message:{code,description}}, a
                                        // second dialog shows the server's error, and a body that
                                        // does not fit is only logged.
                                        ErrorDialogs.showAlertDialog(SaveTourActivity.this, getString(R.string.ErrorHandling_Error), getString(R.string.delete_failed));
                                        JsonObject jsonObject = (JsonObject) error.getBody();
                                        try {
                                            Integer code = jsonObject.getAsJsonObject("message").get("code").getAsInt();
                                            String description = jsonObject.getAsJsonObject("message").get("description").getAsString();
                                            ErrorDialogs.showErrorDialog(SaveTourActivity.this, new RequestHelper.ApiException(code, description));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        // If building or sending the request throws, the picture is removed from
                        // the list locally without any server answer.
                        e.printStackTrace();
                        pictureAdapter.removeItem(pic);
                    }
                });
                ad.show();
            }
        });
    }

    /**
     * Uses saveButton, so it must run after initView has bound that field.
     */
    private void initTypefaces() {
        saveButton.setTypeface(headFace);
        ((TextView) findViewById(R.id.namehead)).setTypeface(regularFace);
        ((TextView) findViewById(R.id.descriptionhead)).setTypeface(regularFace);
        ((TextView) findViewById(R.id.pichead)).setTypeface(regularFace);
    }

    private void initOnClickListener() {
        saveButton.setOnClickListener((view) -> {
            // A name of only spaces counts as empty: "   " trims to "" and stops here with an
            // alert. The description may be empty.
            if (editName.getText().toString().trim().isEmpty()) {
                ErrorDialogs.showAlertDialog(this, getString(R.string.ErrorHandling_Error), getString(R.string.ErrorHandling_Save_Tour));
                return;
            }
            RequestHelper.makeRequest(this, new RequestHelper.Request() {
                @Override
                public void action(retrofit.Callback callback) {
                    // The name and description are sent untrimmed, exactly as typed.
                    Endpoints.editRoute(MainActivity.authToken, routeId, editName.getText().toString(), editDescription.getText().toString(), callback);
                }

                @Override
                public void onSuccess(Object data) {
                    // The returned data is cast to RouteDetail; its route is pushed into the tour
                    // list only when ToursFragment is the fragment MainActivity currently shows.
                    if (MainActivity.activity.currentFragment instanceof ToursFragment) {
                        ((ToursFragment) MainActivity.activity.currentFragment).add(((RouteDetail) data).getRoute());
                    }
                    finishWithSuccess();
                }

                @Override
                public void onFailure(RetrofitError error) {
                    // The error body is read as {message:{code,description}}; a null body or any
                    // missing part throws inside the try and is only logged, so no dialog appears.
                    JsonObject jsonObject = (JsonObject) error.getBodyAs(JsonObject.class);
                    try {
                        Integer code = jsonObject.getAsJsonObject("message").get("code").getAsInt();
                        String description = jsonObject.getAsJsonObject("message").get("description").getAsString();
                        ErrorDialogs.showErrorDialog(SaveTourActivity.this, new RequestHelper.ApiException(code, description));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        });
    }

    /**
     * Serves both as the system permission callback and as a direct call with -1 from the picture
     * list. The code is negated for Utility.permissions: -1 becomes 1 with no message, while a
     * system code n >= 0 becomes -n with the picture-permission message. When that call returns
     * true, the picker opens and its result comes back in onActivityResult.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Utility.permissions(this, -requestCode, requestCode >= 0 ? getString(R.string.Error_Permission_Picture_needed) : null, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Crop.pickImage(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Cancelled results are ignored, so neither the crop nor the upload runs.
        if (resultCode == RESULT_OK) {
            // The crop writes to this one file, or its fallback path, so each new picture
            // overwrites the previous one.
            File file = new File(MainActivity.activity.getExternalFilesDir(null), "tour.png");
            // First step: the picked image is cropped to a square of at most 600 by 600 pixels
            // into the target file; the crop's own result comes back here under a different
            // request code.
            if (requestCode == Crop.REQUEST_PICK) {
                try {
                    // Opening in append mode and closing at once checks that the file can be
                    // written, creating it if missing, without truncating an existing one.
                    FileOutputStream fileOutputStream = new FileOutputStream(file, true);
                    fileOutputStream.close();
                } catch (IOException e) {
                    // Target not writable: fall back to the external SD card path
                    file = new File(file.getPath().replace("mulated/0", "xternal_SD"));
                }
                Crop.of(result.getData(), Uri.fromFile(file)).asSquare().withMaxSize(600, 600).start(this);
            } else {

                // Any other request code with RESULT_OK is taken as the finished crop, and its
                // output file is uploaded.
                try {
                    // The crop result names the file it was written to.
                    file = new File(Crop.getOutput(result).getPath());
                    // The file is sent as a generic binary part, not under an image type.
                    TypedFile body = new TypedFile("application/octet-stream", file);

                    RequestHelper.makeRequest(this, new RequestHelper.Request() {
                        @Override
                        public void action(Callback callback) {
                            Endpoints.uploadRoutePicture(MainActivity.authToken, routeId, body, callback);
                        }

                        @Override
                        public void onSuccess(Object data) {
                            // The server answers with a PictureDump; its Picture is appended to
                            // the list, so it appears without a reload.
                            Picture picture = ((PictureDump) data).getPicture();
                            pictureAdapter.addItem(picture);
                        }

                        @Override
                        public void onFailure(RetrofitError error) {
                            JsonObject jsonObject = (JsonObject) error.getBodyAs(JsonObject.class);
                            try {
                                Integer code = jsonObject.getAsJsonObject("message").get("code").getAsInt();
                                String description = jsonObject.getAsJsonObject("message").get("description").getAsString();
                                // Errors from the upload are shown on MainActivity's instance, not
                                // on this screen.
                                ErrorDialogs.showErrorDialog(MainActivity.activity, new RequestHelper.ApiException(code, description));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, null);
                } catch (Exception e) {
                    // A null crop output, or a failure while setting up the request, ends here and
                    // is only logged.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns RESULT_OK with the route id under ARG_RouteId, so the caller can tell which tour was
     * saved, then closes the screen.
     */
    final void finishWithSuccess() {
        Intent result = new Intent();

        Bundle extras = new Bundle();
        extras.putInt(ARG_RouteId, routeId);
        result.putExtras(extras);

        setResult(RESULT_OK, result);
        finish();
    }
}
