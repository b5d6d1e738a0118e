package com.ixredex.suzuki_app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixredex.suzuki_app.activites.LoginActivity;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.fragments.HomeFragment;
import com.ixredex.suzuki_app.fragments.MyBikeFragment;
import com.ixredex.suzuki_app.fragments.SettingsFragment;
import com.soundcloud.android.crop.CropImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Test helpers for account tests: fresh users on the stand-in server and a logged-in app. */
public final class Accounts {

    /** Calls the stand-in server directly (form fields as name, value pairs); returns the JSON answer. */
    public static JsonObject call(String path, String token, String... fields) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Screens.startServer().url() + "/api" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            if (token != null) c.setRequestProperty("X-Auth-Token", token);
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Registers a new user (password geheim123) and returns its token. */
    public static String newUser(String nickname) {
        String mail = UUID.randomUUID() + "@example.de";
        return call("/register", null, "email", mail, "password", "geheim123", "name", nickname + UUID.randomUUID().toString().substring(0, 6))
                .get("auth_token").getAsString();
    }

    /** Starts the app with a stored token, as on a next start, and returns the main screen. */
    public static MainActivity start(String token) {
        Screens.startServer();
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("auth_token", token).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = (MainActivity) Screens.next(login);
        shown(main, HomeFragment.class);
        return main;
    }

    /** Waits until the main screen shows a fragment of the class and returns it. */
    public static <T extends Fragment> T shown(MainActivity main, Class<T> cls) {
        Screens.waitFor(() -> cls.isInstance(main.currentFragment) && main.currentFragment.isAdded());
        return cls.cast(main.currentFragment);
    }

    /** A fresh login screen, as at the app's start without a stored token. */
    public static LoginActivity login() {
        Screens.startServer();
        MainActivity.authToken = null;
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** The message of the alert dialog shown last. */
    public static String lastMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Taps the positive button of the alert dialog shown last. */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Activity started(Activity from) {
        Screens.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Screens.next(from);
    }

    /** Opens the profile settings as on a phone: home, my bike, settings. */
    public static SettingsFragment settings(MainActivity main) {
        main.currentFragment.getView().findViewById(R.id.my_bike_button).performClick();
        shown(main, MyBikeFragment.class).getView().findViewById(R.id.my_settings).performClick();
        return shown(main, SettingsFragment.class);
    }

    /** A touch on a field, as the user's finger gives it. */
    public static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** Taps a date button and sets the date in the picker it opens (month from 1). */
    public static void pickDate(View button, int year, int month, int day) {
        button.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps a picture, picks an 800x500 image in the picker and lets the Crop stand-in crop it. */
    public static void pickAndCrop(MainActivity main, View picture) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File image = new File(main.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        picture.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        Activity cropped = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropped).getResultCode(), shadowOf(cropped).getResultIntent());
    }
}
