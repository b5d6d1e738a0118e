/*
 * A modal dialog for filtering tours. Its two checkbox rows and three number fields read and write
 * static filter state held on ToursFragment. onCreate fills the fields from ToursFragment.from, to
 * and max, tints both checkbox images with the theme color and shows the checked image for each
 * flag passed to the constructor. Tapping a row flips the dialog's flag and the matching
 * ToursFragment flag at once. The numbers are written back only when the close button is pressed,
 * which then re-runs filterSearch on a showing ToursFragment.
 */
package com.ixredex.suzuki_app.utility;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.fragments.ToursFragment;

public class RouteFilterDialog extends Dialog implements
        View.OnClickListener {

    /**
     * Read when the dialog is constructed, so MainActivity.activity must already be set by then.
     */
    final int themeColor = MainActivity.activity.getCurrentTheme();

    public Activity c;
    public Dialog d;
    TextView header;
    ImageView tourlaenge, distanzbis, closeButton;
    RelativeLayout langetRl, distanzRl;
    EditText from, to, max;
    /**
     * Boxed flags that are unboxed in if-tests, so the constructor must not receive null for
     * either.
     */
    Boolean laengeChecked, distanzdChecked;

    public RouteFilterDialog(Activity activity, Boolean laengeChecked, Boolean distanzdChecked) {
        super(activity);
        this.c = activity;
        this.distanzdChecked = distanzdChecked;
        this.laengeChecked = laengeChecked;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_filter);
        // Back presses and outside taps do not close the dialog, so close_button is the only path
        // here that saves the three numbers.
        setCancelable(false);

        header = findViewById(R.id.header);
        closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
        tourlaenge = findViewById(R.id.motorrad_check);
        distanzbis = findViewById(R.id.atv_check);
        from = findViewById(R.id.von);
        to = findViewById(R.id.bis);
        max = findViewById(R.id.maxtostart);

        findViewById(R.id.topbar).setBackgroundColor(themeColor);
        header.setTypeface(MainActivity.activity.headFace);
        from.setTypeface(MainActivity.activity.regularFace);
        to.setTypeface(MainActivity.activity.regularFace);
        max.setTypeface(MainActivity.activity.regularFace);
        from.setTextColor(themeColor);
        // Zero stands for "not set" and leaves the field empty. At close an empty field is read
        // back as 0, so an unset value survives a reopen unchanged.
        if(ToursFragment.from != 0)
            from.setText(ToursFragment.from+"");
        to.setTextColor(themeColor);
        if(ToursFragment.to != 0)
            to.setText(ToursFragment.to+"");
        max.setTextColor(themeColor);
        if(ToursFragment.max != 0)
            max.setText(ToursFragment.max+"");

        // to tint the bitmap
        ColorUtility.tint( ((ImageView) findViewById(R.id.motorrad_check)).getDrawable(), themeColor);
        ColorUtility.tint( ((ImageView) findViewById(R.id.atv_check)).getDrawable(), themeColor);

        langetRl = findViewById(R.id.motorrad_rl);
        distanzRl = findViewById(R.id.atv_rl);
        langetRl.setOnClickListener(this);
        distanzRl.setOnClickListener(this);

        // Only the checked image is set here; an unchecked flag keeps whatever image the layout
        // gives the view.
        if(laengeChecked)
            tourlaenge.setImageResource(R.drawable.checkbox_checked);
        if(distanzdChecked)
            distanzbis.setImageResource(R.drawable.checkbox_checked);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_button:
                // Empty text becomes "0", matching the prefill rule; text parseInt cannot read,
                // such as "3000000000", throws NumberFormatException. The values are stored before
                // filterSearch runs, so the re-filter sees them.
                ToursFragment.from = Integer.parseInt(from.getText().toString().equals("") ? "0" : from.getText().toString());
                ToursFragment.to = Integer.parseInt(to.getText().toString().equals("") ? "0" : to.getText().toString());
                ToursFragment.max = Integer.parseInt(max.getText().toString().equals("") ? "0" : max.getText().toString());
                dismiss();
                // Re-filters if a tours screen is showing; with no filter enabled it shows all tours again.
                if(MainActivity.activity.currentFragment instanceof ToursFragment)
                    ((ToursFragment)(MainActivity.activity.currentFragment)).filterSearch();
                break;
            case R.id.motorrad_rl:
                // The toggle reaches ToursFragment immediately, so the flag changes even though
                // the numbers wait for the close button.
                if(laengeChecked){
                    laengeChecked = false;
                    ToursFragment.tourlaengeChecked = false;
                }else{
                    laengeChecked = true;
                    ToursFragment.tourlaengeChecked = true;
                }
                // setImageResource installs a fresh, untinted drawable, so the tint is applied
                // again right below.
                tourlaenge.setImageResource(laengeChecked ? (R.drawable.checkbox_checked) : (R.drawable.checkbox_unchecked));
                // to tint the bitmap
                ColorUtility.tint( ((ImageView) findViewById(R.id.motorrad_check)).getDrawable(), themeColor);
                ColorUtility.tint( ((ImageView) findViewById(R.id.atv_check)).getDrawable(), themeColor);
                break;
            case R.id.atv_rl:
                if(distanzdChecked){
                    distanzdChecked = false;
                    ToursFragment.maxdistanceChecked = false;
                }else{
                    distanzdChecked = true;
                    ToursFragment.maxdistanceChecked = true;
                }
                // Only this row's image is swapped, so only its drawable needs tinting again.
                distanzbis.setImageResource(distanzdChecked ? (R.drawable.checkbox_checked) : (R.drawable.checkbox_unchecked));
                // to tint the bitmap
                ColorUtility.tint(distanzbis.getDrawable(), themeColor);
                break;
            default:
                break;
        }

    }
}
