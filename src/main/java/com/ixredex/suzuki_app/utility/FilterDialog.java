/*
 * Shows four tickable rows, one per vehicle type, starting from the values passed in. Each row tap
 * flips its own boolean and redraws that row's image with setCheck. Confirm copies all four
 * booleans into DealerSearchFragment, dismisses, and re-filters only when the current screen is a
 * DealerSearchFragment. Every color comes from the theme color read once at construction.
 */
package com.ixredex.suzuki_app.utility;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.fragments.DealerSearchFragment;

/**
 * Vehicle type filter for the dealer search. The ticks are kept here until confirm writes them
 * into DealerSearchFragment's static flags and re-filters; close leaves the flags as they were.
 */
public class FilterDialog extends Dialog implements
        View.OnClickListener {

    /**
     * MainActivity.activity must already be set when this dialog is constructed.
     */
    final int themeColor = MainActivity.activity.getCurrentTheme();

    ImageView radCheck, crossCheck, scooterCheck, atvCheck, closeButton;
    Button confirmButton;
    boolean rad, cross, scooter, atv;

    /**
     * The Boolean arguments are unboxed into primitives here, so a null argument throws a
     * NullPointerException at construction.
     */
    public FilterDialog(Activity activity, Boolean rad, Boolean cross, Boolean scooter, Boolean atv) {
        super(activity);
        this.rad = rad;
        this.cross = cross;
        this.scooter = scooter;
        this.atv = atv;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_dealer_filter);

        ((TextView) findViewById(R.id.header)).setTypeface(MainActivity.activity.headFace);
        // themeColor was read at construction, so a theme change after that does not reach this
        // dialog.
        findViewById(R.id.topbar).setBackgroundColor(themeColor);
        closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
        confirmButton = findViewById(R.id.confirm_btn);
        confirmButton.setTypeface(MainActivity.activity.headFace);
        confirmButton.setOnClickListener(this);
        ColorUtility.tint(confirmButton.getBackground(), themeColor);

        radCheck = findViewById(R.id.motorrad_check);
        crossCheck = findViewById(R.id.cross_check);
        scooterCheck = findViewById(R.id.scooter_check);
        atvCheck = findViewById(R.id.atv_check);
        // The listener sits on the whole row layout, not only the check image, so a tap anywhere
        // on a row toggles it; onClick tells the rows apart by id.
        findViewById(R.id.motorrad_rl).setOnClickListener(this);
        findViewById(R.id.cross_rl).setOnClickListener(this);
        findViewById(R.id.scooter_rl).setOnClickListener(this);
        findViewById(R.id.atv_rl).setOnClickListener(this);

        // Until the first tap, the images show the values passed to the constructor.
        setCheck(radCheck, rad);
        setCheck(crossCheck, cross);
        setCheck(scooterCheck, scooter);
        setCheck(atvCheck, atv);
    }

    /**
     * setImageResource gives a fresh drawable, so the theme tint is applied each time.
     */
    private void setCheck(ImageView check, boolean checked) {
        check.setImageResource(checked ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
        ColorUtility.tint(check.getDrawable(), themeColor);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.motorrad_rl:
                // Example: with rad true at the start, one tap on the motorcycle row makes it
                // false and shows the unchecked box; a second tap restores both.
                rad = !rad;
                setCheck(radCheck, rad);
                break;
            case R.id.cross_rl:
                cross = !cross;
                setCheck(crossCheck, cross);
                break;
            case R.id.scooter_rl:
                scooter = !scooter;
                setCheck(scooterCheck, scooter);
                break;
            case R.id.atv_rl:
                atv = !atv;
                setCheck(atvCheck, atv);
                break;
            case R.id.confirm_btn:
                // Autoboxing gives the cached Boolean instances, which DealerSearchFragment
                // compares with ==.
                DealerSearchFragment.rad = rad;
                DealerSearchFragment.cross = cross;
                DealerSearchFragment.sctooter = scooter;
                DealerSearchFragment.atv = atv;
                dismiss();
                // If another screen is current, the flags are still stored but no filtering runs
                // now.
                if (MainActivity.activity.currentFragment instanceof DealerSearchFragment)
                    ((DealerSearchFragment) MainActivity.activity.currentFragment).filterSearch();
                break;
            // Close drops the working copy; the next dialog starts again from the values its
            // caller passes in.
            case R.id.close_button:
                dismiss();
                break;
            default:
                break;
        }
    }
}
