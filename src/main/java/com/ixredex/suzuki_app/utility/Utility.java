/*
 * Static helpers for rounding, stream copying, bitmap loading and saving, runtime permission
 * checks, JSON text, long comparison and great-circle distance. For a big image, setHugeBitmap
 * waits until the view has a size, then loadHugeBitmap(File) reads the whole file through load and
 * copy. The byte overload decodes it with a power-of-two sample size matched to the view, and the
 * result is turned to match its EXIF orientation. Each permissions overload returns true only when
 * every listed permission is held, or when the platform is older than API 23.
 */
package com.ixredex.suzuki_app.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Collection of some useful miscellaneous functions.
 */
public final class Utility {
    /**
     * Private constructor, so the class is never instantiated.
     */
    private Utility() {}


    /**
     * Rounds a double to a determined number of decimal places.
     *
     * @throws IllegalArgumentException if {@code decimalPlaces} < 0
     */
    public static double round(double value, int decimalPlaces) {
        if (decimalPlaces < 0) {
            throw new IllegalArgumentException();
        }

        // round(3.14159, 2): factor 100, value 314.159, Math.round gives 314, result 3.14.
        long factor = (long) Math.pow(10, decimalPlaces);

        value *= factor;
        long tmp = Math.round(value);

        return (double) tmp / factor;
    }

    /**
     * Closes the input stream even on failure but leaves the output stream open for the caller.
     */
    public static void copy(InputStream is, OutputStream os) throws IOException {
        try {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) > 0) {
                os.write(buffer, 0, read);
            }
        }
        finally {
            is.close();
        }
    }

    /**
     * Holds the whole stream in memory; the input is closed by copy.
     */
    public static byte[] load(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();

        copy(in, data);

        return data.toByteArray();
    }

    public static void setHugeBitmap(final ImageView view, String file, int fallbackDrawable) {
        // A null path becomes a null File; the load then fails inside the caught block and the
        // fallback drawable is shown.
        setHugeBitmap(view, file == null ? null : new File(file), fallbackDrawable);
    }

    public static void setHugeBitmap(final ImageView view, final File file, final int fallbackDrawable) {
        final int width = view.getWidth();
        final int height = view.getHeight();

        // An unmeasured view reports 0 by 0, so the call is posted again and repeats until layout
        // has given the view a size.
        if (width == 0 || height == 0) {
            view.post(() -> setHugeBitmap(view, file, fallbackDrawable));
        }
        else {
            // The old image is cleared before the load, so a failed load never leaves it showing.
            view.setImageDrawable(null);

            Bitmap bitmap = loadHugeBitmap(file, width, height);

            if (bitmap == null) {
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.setImageResource(fallbackDrawable);
            }
            else {
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setImageBitmap(bitmap);
            }
        }
    }

    public static Bitmap loadHugeBitmap(File file, double refWidth, double refHeight) {
        try{
            // The stream opened here is closed by copy, through load.
            final byte[] imageData = load(new FileInputStream(file));
            Bitmap img = loadHugeBitmap(imageData, refWidth, refHeight);

            if (img != null) {
                try {
                    final ExifInterface exif = new ExifInterface(file.getPath());
                    // A missing tag makes parseInt throw; the catch below keeps the image
                    // unrotated. Orientations other than the three listed match no case and leave
                    // it unchanged.
                    final String rotation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                    int angle = 0;

                    // cases fall through, adding 90 degrees each
                    switch (Integer.parseInt(rotation)) {
                        // The cases fall through: ROTATE_270 collects 270 degrees, ROTATE_180
                        // collects 180 and ROTATE_90 collects 90.
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            angle += 90;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            angle += 90;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            angle += 90;

                            Matrix matrix = new Matrix();
                            matrix.postRotate(angle);

                            Bitmap rotated = Bitmap.createBitmap(img,
                                    0, 0, img.getWidth(), img.getHeight(), matrix, true);
                            // The unrotated source is recycled once the rotated copy exists, to
                            // free its pixels early.
                            img.recycle();

                            img = rotated;
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return img;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap bitmapFromUrl(String url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

        connection.connect();

        try {
            // decodeStream returns null when the body is not an image; disconnect runs in either
            // case.
            return BitmapFactory.decodeStream(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }


    public static Bitmap loadHugeBitmap(byte[] data, double refWidth, double refHeight) {
        if (data == null)
            return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        double widthRatio = refWidth <= 0 ? 1 : options.outWidth / refWidth;
        double heightRatio = refHeight <= 0 ? 1 : options.outHeight / refHeight;

        // A 4000x3000 image for a 1000x1000 view gives ratios 4 and 3. log2 of 3 is about 1.58,
        // floored to 1, so the sample size is 2 and the result is 2000x1500. Using the smaller
        // ratio keeps both sides at least as large as the view. A smaller image or a reference
        // size of 0 or less gives a sample size of 1.
        options.inSampleSize = (int) Math.max(1, Math.pow(2, Math.floor(Math.log(Math.min(widthRatio, heightRatio))/Math.log(2))));
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static File saveBitmapToFile (Context ctx, String filename,
                                         Bitmap bitmap) {
        Log.d("TEST", "saveBitmapToFile\n\tfilename=" + filename
            + "\n\tbitmap=" + bitmap
        );

        // Goes to the app's private files directory and overwrites any file of the same name.
        File result = new File(ctx.getFilesDir(), filename);

        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The whole PNG is built in memory first; an IO failure while writing it makes the
            // method return null.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/,
                stream
            );

            byte[] imageInByte = stream.toByteArray();

            try (FileOutputStream out = new FileOutputStream(result)) {
                out.write(imageInByte);
                out.flush();
            }
        }catch (IOException e){
            e.printStackTrace();
            return null;
        }

        Log.d("TEST", "saveBitmapToFile - success\n\tfile=" + result.getAbsolutePath());

        return result;
    }

    /**
     * Check and request permission(s).
     *
     * @param context      the calling fragment
     * @param requestCode  permission request code
     * @param rationale    message explaining the need for the permission, nullable
     * @param permissions  permissions to check
     *
     * @return true if all permissions are granted
     */
    public static boolean permissions(Fragment context, final int requestCode, String rationale,
            String... permissions) {
        // Below API 23 permissions are granted at install, so the loop is skipped and true is
        // returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context ownerContext = context.getContext();

            for (String permission: permissions) {
                if (ownerContext.checkSelfPermission(permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    // With a rationale and a negative requestCode, false is returned silently when
                    // the system wants a rationale shown. Otherwise the rationale dialog is shown,
                    // and this fragment variant requests nothing. Without a rationale, all listed
                    // permissions are requested when requestCode is non-negative.
                    if (rationale != null) {
                        if (requestCode < 0 &&
                                context.shouldShowRequestPermissionRationale(permission)) {
                            return false;
                        }

                        new AlertDialog.Builder(ownerContext)
                            .setMessage(rationale)
                            .show();
                    }
                    else if (requestCode >= 0) {
                        // The whole array is requested, not just the first missing permission;
                        // false is returned at that first missing one.
                        context.requestPermissions(permissions, requestCode);
                    }

                    return false;
                }
            }
        }

        return true;
    }

    public static String jsonAsString(JsonElement jsonElement) {
        // JsonNull gives the text "null"; a Java null argument throws NullPointerException on
        // getAsString.
        if (jsonElement instanceof JsonNull) {
            return "null";
        } else {
            return jsonElement.getAsString();
        }
    }

    /**
     * Check and request permission(s). Permission request is delayed until the rationale dialog is dismissed.
     *
     * @param activity     the calling activity
     * @param requestCode  permission request code
     * @param rationale    message explaining the need for the permission, nullable
     * @param permissions  permissions to check
     *
     * @return true if all permissions are granted
     */
    public static boolean permissions(Activity activity, final int requestCode, String rationale,
            final String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission: permissions) {
                if (activity.checkSelfPermission(permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (rationale != null) {
                        if (requestCode < 0 &&
                                activity.shouldShowRequestPermissionRationale(permission)) {
                            return false;
                        }

                        // Unlike the fragment variant, the request is made when the rationale
                        // dialog is dismissed, provided requestCode is non-negative.
                        new AlertDialog.Builder(activity)
                        .setMessage(rationale)
                        .show()
                        .setOnDismissListener(dialog -> {
                            if (requestCode >= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                activity.requestPermissions(permissions, requestCode);
                            }
                        });
                    }
                    else if (requestCode >= 0) {
                        activity.requestPermissions(permissions, requestCode);
                    }

                    return false;
                }
            }
        }

        return true;
    }

    public static int compareLong(long o1, long o2) {
        // Gives the same result as Long.compare: 1, 0 or -1.
        return o1 > o2 ? 1 : o1 == o2 ? 0 : -1;
    }

    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        // Haversine formula, result in kilometres
        double R = 6371;
        // Uses 6371 km as the Earth's mean radius: distance(0, 0, 0, 1) gives about 111.19 km.
        // RoutePoint.distanceTo gives metres instead.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.sin(dLng / 2) * Math.sin(dLng / 2) * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double d = R * c;
        return d;
    }
}
