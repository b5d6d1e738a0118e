// Stand-in for android-crop (com.soundcloud.android.crop): only the members this project calls,
// taking AndroidX fragments. The crop itself is done by CropImageActivity.
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

public class Crop {

    /**
     * Both request codes differ from the values android-crop itself defines, so results must be
     * matched against these constants.
     */
    public static final int REQUEST_PICK = 7301;
    public static final int REQUEST_CROP = 7302;

    static final String EXTRA_SQUARE = "crop_square";
    static final String EXTRA_MAX_WIDTH = "crop_max_width";
    static final String EXTRA_MAX_HEIGHT = "crop_max_height";

    private final Intent cropIntent;

    private Crop(Uri source, Uri destination) {
        cropIntent = new Intent().setData(source).putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    public Crop asSquare() {
        cropIntent.putExtra(EXTRA_SQUARE, true);
        return this;
    }

    public Crop withMaxSize(int width, int height) {
        cropIntent.putExtra(EXTRA_MAX_WIDTH, width).putExtra(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(getIntent(activity), REQUEST_CROP);
    }

    public void start(Context context, Fragment fragment) {
        fragment.startActivityForResult(getIntent(context), REQUEST_CROP);
    }

    private Intent getIntent(Context context) {
        return new Intent(cropIntent).setClass(context, CropImageActivity.class);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    /**
     * Unlike android-crop, which catches ActivityNotFoundException and shows an error when no
     * picker app exists, this stub lets that exception reach the caller.
     */
    public static void pickImage(Activity activity) {
        activity.startActivityForResult(getPickIntent(), REQUEST_PICK);
    }

    public static void pickImage(Context context, Fragment fragment) {
        fragment.startActivityForResult(getPickIntent(), REQUEST_PICK);
    }

    private static Intent getPickIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }
}
