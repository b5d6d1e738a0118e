/*
 * A title-less dialog that offers to search for a dealer. onCreate inflates dialog_dealer, takes
 * its typefaces and theme colour from the static MainActivity.activity, and registers the dialog
 * itself as the click listener for both controls. The choose button dismisses the dialog and
 * switches MainActivity to a new DealerSearchFragment, while the close icon only dismisses.
 * MainActivity.activity must already be set when the dialog is shown.
 */
package com.ixredex.suzuki_app.utility;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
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
 * this class shows a dialog for finding a dealer and choosing for it.
 */
public class DealerDialog extends Dialog implements
        View.OnClickListener {

    public Activity c;
    public Dialog d;
    ImageView closeButton;
    Button dealerButton;

    public DealerDialog(Activity activity) {
        super(activity);
        c = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_dealer);
        TextView dialogHead = (TextView) findViewById(R.id.header);
        Typeface headThin = MainActivity.activity.headFace;
        dialogHead.setTypeface(headThin);

        // set the typeface information
        TextView dialogText = (TextView) findViewById(R.id.txt);
        Typeface regular = MainActivity.activity.regularFace;
        dialogText.setTypeface(regular);
        //button
        closeButton = (ImageView) findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
        dealerButton = (Button) findViewById(R.id.choose_btn);
        dealerButton.setTypeface(MainActivity.activity.headFace);
        dealerButton.setOnClickListener(this);
        // The top bar and the button tint both use the current theme colour, so the dialog matches
        // the rest of the screen.
        findViewById(R.id.topbar).setBackgroundColor(MainActivity.activity.getCurrentTheme());
        // ColorUtility.tint scales each channel of the button's background drawable by the theme
        // colour.
        ColorUtility.tint(dealerButton.getBackground(), MainActivity.activity.getCurrentTheme());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.choose_btn) {
            // start the DealerSearch Fragment
            dismiss();
            MainActivity.activity.changeFragment(new DealerSearchFragment());
        } else if (id == R.id.close_button) {
            dismiss();
        }
    }

}
