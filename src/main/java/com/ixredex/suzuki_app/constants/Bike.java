/*
 * Holds one of the user's motorcycles as a Serializable record that Gson fills from the keys in
 * @SerializedName. It converts the two date strings between the stored form, such as
 * "2019-03-15T00:00:00", and the dotted day.month.year form, such as "15.03.2019". Both the
 * readable getters and the readable setters split dates through getDataExtracted. The full
 * constructor and loadBikePic read the user on the shared MainActivity.activity. loadBikePic then
 * chooses between a network image, a picture path kept on the user and a placeholder.
 */
package com.ixredex.suzuki_app.constants;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.annotations.SerializedName;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.http.RequestHelper;
import com.ixredex.suzuki_app.http.Url;
import com.ixredex.suzuki_app.utility.Utility;

import java.io.File;
import java.io.Serializable;

public class Bike implements Serializable {

    @SerializedName("bike_id")
    private int bikeId;

    @SerializedName("bike_year")
    private int bikeYear;

    @SerializedName("bike_registration")
    private String bikeRegistration;

    @SerializedName("bike_unique_id")
    private String uniqueId;

    @SerializedName("bike_type")
    private String bikeType;

    @SerializedName("bike_last_hu")
    private String bikeLastHu;

    @SerializedName("order")
    private int order;

    @SerializedName("default_bike")
    private boolean defaultBike;

    /**
     * Relative path that loadBikePic appends to Url.host() to fetch the picture; an empty string
     * counts as no picture.
     */
    @SerializedName("bike_file")
    private String bikePicPath;

    public Bike(int bikeId, int bikeYear, String bikeRegistration, String bikeLastHu, String uniqueId, String bikeType, int order, String bikePicPath, boolean favBike) {
        this.bikeId = bikeId;
        this.bikeYear = bikeYear;
        this.bikeRegistration = bikeRegistration;
        this.uniqueId = uniqueId;
        this.bikeType = bikeType;
        this.bikeLastHu = bikeLastHu;
        this.bikePicPath = bikePicPath;
        this.order = order;
        // A true favBike is not stored in defaultBike; it only marks this bikeId as the current
        // user's favourite, and nothing happens when no MainActivity instance is set.
        if (favBike && MainActivity.activity != null) {
            MainActivity.activity.user.setMyFavBike(bikeId);
        }
    }

    /**
     * Leaves bikePicPath null and defaultBike false, and never touches the user's favourite.
     */
    public Bike(int bikeId, int bikeYear, String bikeRegistration, String bikeLastHu, String uniqueId, String bikeType, int order) {
        this.bikeId = bikeId;
        this.bikeYear = bikeYear;
        this.bikeRegistration = bikeRegistration;
        this.uniqueId = uniqueId;
        this.bikeType = bikeType;
        this.bikeLastHu = bikeLastHu;
        this.order = order;
    }

    /**
     * Leaves every field at its default with all strings null, so isEmpty throws on such an object
     * while defaultBike is false and bikeYear is 0.
     */
    public Bike() {
    }

    public String getBikeType() {
        return bikeType;
    }

    public void setBikeType(String bikeType) {
        this.bikeType = bikeType;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getBikeId() {
        return bikeId;
    }

    public void setBikeId(int bikeId) {
        this.bikeId = bikeId;
    }

    public int getBikeYear() {
        return bikeYear;
    }

    public void setBikeYear(int bikeYear) {
        this.bikeYear = bikeYear;
    }

    public String getBikeRegistration() {
        return bikeRegistration;
    }

    public void setBikeRegistration(String bikeRegistration) {
        this.bikeRegistration = bikeRegistration;
    }

    public String getBikeRegistrationHuReadable() {
        // Cuts "2019-03-15T00:00:00" at the T, splits it on '-' into [2019, 03, 15] and joins the
        // parts in reverse as "15.03.2019". A value with fewer than three parts throws inside the
        // try, and the raw string is returned unchanged; null is returned as null.
        try {
            if (bikeRegistration != null)
                return getDataExtracted(bikeRegistration, 0)[2]  + "." + getDataExtracted(bikeRegistration, 0)[1] + "." + getDataExtracted(bikeRegistration, 0)[0];
            else
                return bikeRegistration;

        } catch (Exception e) {
            return bikeRegistration;
        }
    }

    public void setBikeRegistrationReadable(String bikeRegistration) {
        // Reverses the readable form: "15.03.2019" splits into [15, 03, 2019] and is stored as
        // "2019-03-15T00:00:00". A null argument throws from split, and fewer than three parts
        // throw an index error, because nothing here catches them.
        if (getDataExtracted(bikeRegistration, 1) != null)
            this.bikeRegistration = getDataExtracted(bikeRegistration, 1)[2] + "-" + getDataExtracted(bikeRegistration, 1)[1] + "-" + getDataExtracted(bikeRegistration, 1)[0] + "T00:00:00";
    }

    public String getBikeLastHu() {
        return bikeLastHu;
    }

    public void setBikeLastHu(String bikeLastHu) {
        this.bikeLastHu = bikeLastHu;
    }

    public String getBikeLastHuReadable() {
        // Same conversion and same fallback to the raw value as getBikeRegistrationHuReadable,
        // applied to bikeLastHu.
        try {
            if (bikeLastHu != null)
                return getDataExtracted(bikeLastHu, 0)[2]  + "." + getDataExtracted(bikeLastHu, 0)[1] + "." + getDataExtracted(bikeLastHu, 0)[0];
            else
                return bikeLastHu;


        } catch (Exception e) {
            return bikeLastHu;
        }
    }

    public void setBikeLastHuReadable(String bikeLastHu) {
        // Mirror of setBikeRegistrationReadable for bikeLastHu; the time part is always written as
        // T00:00:00.
        if (getDataExtracted(bikeLastHu, 1) != null)
            this.bikeLastHu = getDataExtracted(bikeLastHu, 1)[2] + "-" + getDataExtracted(bikeLastHu, 1)[1] + "-" + getDataExtracted(bikeLastHu, 1)[0] + "T00:00:00";
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Mode 0 keeps the text before the first T and splits it on '-'; mode 1 splits on '.'; any
     * other mode returns null. The brackets make each regex match a literal character, which
     * matters for '.' because a bare dot matches any character.
     */
    public String[] getDataExtracted(String date, int reverse) {
        switch (reverse) {
            case 0:
                String dateStr = date.split("[T]")[0];
                return dateStr.split("[-]");
            case 1:
                return date.split("[.]");
        }
        return null;
    }

    public String getBikePicPath() {
        return bikePicPath;
    }

    public void loadBikePic(final Activity activity, final ImageView imageView) {
        try {
            // The network path is taken only for a logged-in user with a non-empty bikePicPath.
            if (MainActivity.activity.user.getLoggedIn() && bikePicPath != null && !bikePicPath.equals("")) {
                RequestHelper.getImage(activity, Url.host() + getBikePicPath(), new RequestHelper.ImageRequest() {
                    @Override
                    public void onSuccess(Drawable s, String callback) {
                        imageView.setImageDrawable(s);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }

                    @Override
                    public void onFail() {
                        Log.d("PICTURE", "FAIL - online Filepath " + Url.host() + getBikePicPath());
                        // Casting null to File picks that overload of setHugeBitmap.
                        Utility.setHugeBitmap(imageView, (File) null, R.drawable.platzhalter_bike_padded);
                    }
                });
            } else {
                // A logged-out user gets the picture path kept on the user object. A logged-in
                // user who reaches this branch has a null or empty bikePicPath, and that value is
                // passed on as it is.
                if (!MainActivity.activity.user.getLoggedIn()) {
                    Utility.setHugeBitmap(imageView, MainActivity.activity.user.getBikePicPath(), R.drawable.platzhalter_bike_padded);
                } else {
                    Utility.setHugeBitmap(imageView, bikePicPath, R.drawable.platzhalter_bike_padded);
                }
            }
        } catch (Exception e) {
            // Any exception, including one from a missing MainActivity instance, falls back to the
            // placeholder resource.
            e.printStackTrace();
            Utility.setHugeBitmap(imageView, (File) null, R.drawable.platzhalter_bike_padded);
        }
    }

    public boolean isEmpty() {

        // True only for a non-default bike with year 0 and all five strings empty. The && chain
        // stops at the first false, so a null string throws only when every check before it has
        // held.
        return !defaultBike && bikeYear == 0 && bikeRegistration.isEmpty() && uniqueId.isEmpty() && bikeType.isEmpty() && bikeLastHu.isEmpty() && bikePicPath.isEmpty();
    }
}
