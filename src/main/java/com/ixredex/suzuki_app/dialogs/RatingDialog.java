/*
 * Presents a thumbs-up or thumbs-down rating prompt, with its layout and listeners set up in
 * onCreate on first show. A click on either thumb passes the stored activity to RatingHelper.like
 * or dislike. It then logs a "RatingDialog" analytics event with item name "positive" or
 * "negative" and dismisses. Cancelling by back press or outside touch logs the same event with
 * "cancel" instead.
 */
package com.ixredex.suzuki_app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.SuzukiApp;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.utility.ColorUtility;
import com.ixredex.suzuki_app.utility.RatingHelper;

public class RatingDialog extends Dialog implements View.OnClickListener {

    /**
     * Activity used for the rating actions and color lookups, kept apart from the context passed
     * to super.
     */
    private Activity activity;

    public RatingDialog(Activity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, which would otherwise make Android throw. Here it
        // removes the window's title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_rate);

        // Fires for back press or outside touch, but not for dismiss(), so thumb clicks are never
        // also logged as "cancel".
        setOnCancelListener(dialogInterface -> {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "cancel");
            SuzukiApp.getInstance().logEvent("RatingDialog", bundle);
        });

        TextView popUp = (TextView) findViewById(R.id.rating_popup);
        // Needs MainActivity.activity to be set, since its headFace typeface is read here.
        popUp.setTypeface(MainActivity.activity.headFace);

        ImageView thumbUp = (ImageView) findViewById(R.id.rating_popup_positive);
        ImageView thumbDown = (ImageView) findViewById(R.id.rating_popup_negative);

        thumbUp.setOnClickListener(this);
        thumbDown.setOnClickListener(this);

        // The thumbs' own drawables are tinted in place, green for up and orange for down.
        Drawable drawableUp = thumbUp.getDrawable();
        Drawable drawableDown = thumbDown.getDrawable();

        ColorUtility.tint(drawableUp, ContextCompat.getColor(activity, R.color.green));
        ColorUtility.tint(drawableDown, ContextCompat.getColor(activity, R.color.orange));
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        // Any view id other than the two thumbs does nothing and leaves the dialog open.
        switch (view.getId()) {
            case R.id.rating_popup_negative:
                RatingHelper.dislike(activity);
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "negative");
                SuzukiApp.getInstance().logEvent("RatingDialog", bundle);
                dismiss();
                break;
            case R.id.rating_popup_positive:
                RatingHelper.like(activity);
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "positive");
                SuzukiApp.getInstance().logEvent("RatingDialog", bundle);
                dismiss();
                break;
        }

    }
}
