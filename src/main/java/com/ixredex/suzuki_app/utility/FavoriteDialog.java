/*
 * Two public constructors adapt either dealer detail screen to one private constructor, which
 * keeps the dealer and a callback that fills that screen's star. onCreate builds the dialog on the
 * dealer layout with MainActivity's fonts and theme color. In onClick the choose button saves the
 * dealer, runs the callback and dismisses; the close button only dismisses.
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
import com.ixredex.suzuki_app.constants.Dealer;
import com.ixredex.suzuki_app.fragments.DealerDetailFragment;
import com.ixredex.suzuki_app.fragments.DealerDetailNoDialogFragment;

/**
 * Asks whether the shown dealer becomes the user's dealer. On yes it is saved through
 * MainActivity.saveFavouriteDealer and the detail screen's star is filled. Clearing the favourite
 * is done by the detail screens without this dialog.
 */
public class FavoriteDialog extends Dialog implements
        View.OnClickListener {

    private final Dealer dealer;
    private final Runnable fillStar;
    ImageView closeButton;
    Button saveButton;

    public FavoriteDialog(Activity activity, DealerDetailFragment fragment) {
        // The lambda captures this fragment and writes its favFull flag and star image only when
        // yes is tapped.
        this(activity, fragment.dealer, () -> {
            fragment.favFull = true;
            fragment.favButton.setImageResource(R.drawable.topbar_stern_voll);
        });
    }

    public FavoriteDialog(Activity activity, DealerDetailNoDialogFragment fragment) {
        // DealerDetailNoDialogFragment.dealer is static, so the dialog takes whatever dealer that
        // field holds at construction, not a value of the fragment instance.
        this(activity, DealerDetailNoDialogFragment.dealer, () -> {
            fragment.favFull = true;
            fragment.favButton.setImageResource(R.drawable.topbar_stern_voll);
        });
    }

    private FavoriteDialog(Activity activity, Dealer dealer, Runnable fillStar) {
        super(activity);
        this.dealer = dealer;
        this.fillStar = fillStar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; once content is added Android
        // throws instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Same layout as DealerDialog, with its text and button set here.
        setContentView(R.layout.dialog_dealer);
        ((TextView) findViewById(R.id.header)).setTypeface(MainActivity.activity.headFace);

        TextView dialogText = (TextView) findViewById(R.id.txt);
        dialogText.setTypeface(MainActivity.activity.regularFace);
        // favorite_dialog_text has a format argument, which is filled with the dealer's name.
        dialogText.setText(getContext().getString(R.string.favorite_dialog_text, dealer.getName()));

        closeButton = (ImageView) findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.choose_btn);
        saveButton.setText(R.string.favorite_dialog_button);
        saveButton.setTypeface(MainActivity.activity.headFace);
        saveButton.setOnClickListener(this);
        findViewById(R.id.topbar).setBackgroundColor(MainActivity.activity.getCurrentTheme());
        ColorUtility.tint(saveButton.getBackground(), MainActivity.activity.getCurrentTheme());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.choose_btn) {
            // Saving goes through the static MainActivity.activity, so it must still be set when
            // the button is tapped.
            MainActivity.activity.saveFavouriteDealer(dealer);
            fillStar.run();
            dismiss();
        } else if (id == R.id.close_button) {
            dismiss();
        }
    }

}
