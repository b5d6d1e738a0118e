/*
 * Shows a promotional banner only while the current device time lies strictly between two fixed
 * timestamps, and hides it otherwise. Inside that window the constructor posts the view itself, so
 * run() executes later on the UI thread, after the layout's children exist. There it tints the
 * background on phones, applies the activity's typefaces to the headline and detail texts, and
 * makes a tap open PromotionStartFragment.
 */
package com.ixredex.suzuki_app.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.promotion.fragments.PromotionStartFragment;
import com.ixredex.suzuki_app.utility.ColorUtility;
import com.ixredex.suzuki_app.utility.LayoutUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Contains logic for displaying information about an event
 */
public class EventBannerHomeView extends RelativeLayout implements Runnable {

    /**
     * The pattern carries no zone, so both bounds are read in the device's default time zone.
     */
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private static final String startDate = "2017-03-31T20:00:00";
    private static final String endDate = "2017-10-31T23:59:00";

    public EventBannerHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Date now = new Date();
        try {
            // Both comparisons are strict, so a time equal to either bound counts as outside and
            // hides the banner.
            if (now.before(sdf.parse(endDate)) && now.after(sdf.parse(startDate))) {
               post(this);
            } else {
                setVisibility(GONE);
            }
        } catch (ParseException e) {
            // An unparseable bound hides the banner instead of showing it.
            setVisibility(GONE);
            e.printStackTrace();
        }

    }

    @Override
    public void run() {
        if (!LayoutUtility.isTablet(MainActivity.activity)) {
            ColorUtility.tint(getBackground(), MainActivity.activity.getCurrentTheme());
        }
        ((TextView) findViewById(R.id.event_banner_home_headline)).setTypeface(MainActivity.activity.headFace);
        ((TextView) findViewById(R.id.event_banner_home_detail)).setTypeface(MainActivity.activity.midFace);
        setOnClickListener(view -> MainActivity.activity.changeFragment(new PromotionStartFragment()));
    }
}
