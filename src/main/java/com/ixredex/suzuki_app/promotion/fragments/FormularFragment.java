/*
 * Runs an eight-step promotion form. Each step is a BaseSlideFragment placed in R.id.pager through
 * the child fragment manager, and changeFragment moves through the steps in a fixed order from
 * slide 1 to slide 8, choosing the next slide from the class of the current one. A slide reports
 * whether its input is valid by calling inputCompleted, which stores a flag and tints the Next
 * button, and onClick advances only while that flag is set. Before a slide is left, its saveData
 * passes its input to setters on the shared PromotionFormular instance, and after slide 8 submit
 * sends that instance.
 */
package com.ixredex.suzuki_app.promotion.fragments;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.dialogs.ErrorDialogs;
import com.ixredex.suzuki_app.fragments.BaseFragment;
import com.ixredex.suzuki_app.http.RequestHelper;
import com.ixredex.suzuki_app.promotion.data.PromotionFormular;
import com.ixredex.suzuki_app.promotion.fragments.formular_fragment_slides.BaseSlideFragment;
import com.ixredex.suzuki_app.promotion.fragments.formular_fragment_slides.FormularSlide1Fragment;
import com.ixredex.suzuki_app.promotion.fragments.formular_fragment_slides.FormularSlide2Fragment;
import com.ixredex.suzuki_app.promotion.fragments.formular_fragment_slides.FormularSlide3Fragment;
import com.ixredex.suzuki_app.promotion.fragments.formular_fragment_slides.FormularSlide4Fragment;
import com.ixredex.suzuki_app.promotion.fragments.formular_fragment_slides.FormularSlide5Fragment;
import com.ixredex.suzuki_app.promotion.fragments.formular_fragment_slides.FormularSlide6Fragment;
import com.ixredex.suzuki_app.promotion.fragments.formular_fragment_slides.FormularSlide7Fragment;
import com.ixredex.suzuki_app.promotion.fragments.formular_fragment_slides.FormularSlide8Fragment;
import com.ixredex.suzuki_app.promotion.http.PromotionEndpoints;
import com.ixredex.suzuki_app.utility.ColorUtility;
import com.ixredex.suzuki_app.utility.Utility;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FormularFragment extends BaseFragment implements View.OnClickListener {
    TextView indicatorCounter;
    LinearLayout indicatorHolder;
    /**
     * 1-based index of the slide on screen; updateViewPageIndicator marks this many indicator
     * images as checked.
     */
    int position = 1;
    /**
     * Number of slides and of indicator images; it matches the eight slide classes chained in
     * changeFragment.
     */
    int count = 8;
    /**
     * Set only by inputCompleted; while it is false, Next re-runs the slide's check instead of
     * advancing.
     */
    private boolean isInputCompleted = false;
    Button nextButton;

    /**
     * Slide currently on screen; it is null until the first changeFragment call, and its class
     * decides which slide comes next.
     */
    BaseSlideFragment childFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promotion_formular, container, false);
        // initViews must run before changeFragment, which updates the indicator text and images
        // that initViews looks up.
        initViews(view);
        // With no slide yet, this first call shows slide 1 and sets position to 1.
        changeFragment();
        return view;
    }

    /**
     * To make sure that we got the permission to read from external storage
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view exists and hands the main activity, a request code and both storage
        // permissions to Utility.permissions.
        Utility.permissions(MainActivity.activity, 123124, null, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Wires the Next button to onClick and fills the indicator holder with one inactive image per
     * slide.
     */
    private void initViews(View view) {
        indicatorCounter = (TextView) view.findViewById(R.id.formular_indicator);
        indicatorHolder = (LinearLayout) view.findViewById(R.id.formular_radio_group);
        nextButton = (Button) view.findViewById(R.id.formular_next);
        nextButton.setTypeface(MainActivity.activity.headFace);
        nextButton.setOnClickListener(this);
        initViewPageIndicator();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.formular_next:
                if (isInputCompleted) {
                    changeFragment();
                } else if (childFragment != null) {
                    childFragment.checkForCompletion();
                }
                break;
        }
    }

    /**
     * Same as the two-argument form with no message.
     */
    public void inputCompleted(boolean isCompleted) {
        inputCompleted(isCompleted, null);
    }

    /**
     * A valid result sets the flag and tints Next red; an invalid one clears the flag, tints Next
     * gray and shows the message as a toast when it is non-null and non-empty.
     */
    public void inputCompleted(boolean isCompleted, String message) {
        // Does nothing while the button has not been looked up yet, so a call before initViews has
        // no effect.
        if (nextButton != null) {
            if (isCompleted) {
                isInputCompleted = true;
                ColorUtility.tint(nextButton.getBackground(), getResources().getColor(R.color.promotion_red));
            } else {
                isInputCompleted = false;
                ColorUtility.tint(nextButton.getBackground(), getResources().getColor(R.color.promotion_gray));
                if (message != null && !message.isEmpty()) {
                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Advances one slide, or submits the form once slide 8 is left.
     */
    public void changeFragment() {
        // The current slide must accept its data first; if saveData returns false the user sees a
        // toast and stays on the same slide, with position unchanged.
        if (childFragment != null && !childFragment.saveData()) {
            Toast.makeText(getContext(), getString(R.string.data_needed_to_confirm), Toast.LENGTH_LONG).show();
            return;
        }

        Log.d("PromotionFormular", PromotionFormular.getInstance().toString());
        // Each branch sets the 1-based position and builds the slide that follows the current one;
        // e.g. leaving slide 3 sets position to 4 and creates slide 4.
        if (childFragment == null) {
            position = 1;
            childFragment = new FormularSlide1Fragment();
        } else if (childFragment instanceof FormularSlide1Fragment) {
            position = 2;
            childFragment = new FormularSlide2Fragment();
        } else if (childFragment instanceof FormularSlide2Fragment) {
            position = 3;
            childFragment = new FormularSlide3Fragment();
        } else if (childFragment instanceof FormularSlide3Fragment) {
            position = 4;
            childFragment = new FormularSlide4Fragment();
        } else if (childFragment instanceof FormularSlide4Fragment) {
            position = 5;
            childFragment = new FormularSlide5Fragment();
        } else if (childFragment instanceof FormularSlide5Fragment) {
            position = 6;
            childFragment = new FormularSlide6Fragment();
        } else if (childFragment instanceof FormularSlide6Fragment) {
            position = 7;
            childFragment = new FormularSlide7Fragment();
        } else if (childFragment instanceof FormularSlide7Fragment) {
            position = 8;
            childFragment = new FormularSlide8Fragment();
        } else if (childFragment instanceof FormularSlide8Fragment) {
            // Next stays disabled while the form is sent; a failure enables it again.
            nextButton.setEnabled(false);
            // No new slide follows slide 8; submit sends the filled PromotionFormular and the
            // method returns before the transaction below.
            submit();
            return;
        }
        // The transaction runs only while this fragment is attached; otherwise childFragment and
        // position are already updated but nothing new is shown.
        if (isAdded()) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // set animations
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            fragmentTransaction
                    .replace(R.id.pager, childFragment)
                    .commit();
            // commit is asynchronous, so this gray reset runs before the new slide's
            // onViewCreated, whose checkForCompletion then sets the real state.
            inputCompleted(false);
            updateViewPageIndicator();
        }
    }

    /**
     * Adds count inactive images to the holder; updateViewPageIndicator reads them back by index 0
     * to count-1.
     */
    private void initViewPageIndicator() {
        for (int i = 0; i < count; i++) {
            ImageView image = new ImageView(getContext());
            image.setImageDrawable(getResources().getDrawable(R.drawable.radio_button_inactive));
            indicatorHolder.addView(image, i);
        }
    }

    private void updateViewPageIndicator() {
        // The step text is filled with position and count, e.g. 3 and 8.
        indicatorCounter.setText(String.format(getString(R.string.formulat_step_indicator), position, count));
        for (int i = 0; i < count; i++) {
            // Every index below position is checked and the rest are inactive; e.g. position 3
            // with count 8 checks images 0, 1 and 2 and leaves 3 to 7 inactive.
            if (i < position) {
                ((ImageView) indicatorHolder.getChildAt(i)).setImageDrawable(getResources().getDrawable(R.drawable.radio_button_checked));
            } else {
                ((ImageView) indicatorHolder.getChildAt(i)).setImageDrawable(getResources().getDrawable(R.drawable.radio_button_inactive));
            }
        }
    }

    /**
     * Sends the PromotionFormular instance together with the stored auth token and turns the
     * response into dialogs.
     */
    private void submit() {
        try {
            PromotionEndpoints.submitPromotionFormular(getContext(), MainActivity.authToken, PromotionFormular.getInstance(), new Callback<JsonElement>() {
                @Override
                public void success(JsonElement jsonElement, Response response) {
                    // Show a success dialog
                    ErrorDialogs.showAlertDialog(getContext(), R.string.promotion_success_title, R.string.promotion_success_message);
                    // After the success dialog is requested, the back press leaves the form.
                    MainActivity.activity.onBackPressed();
                }

                @Override
                public void failure(RetrofitError error) {
                    nextButton.setEnabled(true);
                    Log.d("PROMO_SUBMIT", "FAIL " + error.getBody());
                    try {
                        // The body is cast before the kind is checked, so a body that is not a
                        // JsonObject ends in the catch below even for network errors.
                        JsonObject message = (JsonObject) error.getBody();
                        if (RetrofitError.Kind.NETWORK.equals(error.getKind())) {
                            ErrorDialogs.showAlertDialog(MainActivity.activity, R.string.ErrorHandling_Connection_Error, R.string.ErrorHandling_Connection_Error_Message);
                        } else {
                            // Other errors are read as message.code (int) and message.description
                            // (string) and passed on as an ApiException to the error dialog.
                            int errorCode = message.getAsJsonObject("message").get("code").getAsInt();
                            String errorDescription = message.getAsJsonObject("message").get("description").getAsString();
                            ErrorDialogs.showErrorDialog(MainActivity.activity, new RequestHelper.ApiException(errorCode, errorDescription));
                        }
                    } catch (JsonIOException | NullPointerException | ClassCastException e) {
                        // The body is missing or has no message object.
                        e.printStackTrace();
                        // Falls back to a dialog built from the raw RetrofitError.
                        ErrorDialogs.showErrorDialog(MainActivity.activity, error);
                    }
                }
            });
        } catch (NullPointerException e) {
            // If a NPE occurs, catch it and inform the user.
            nextButton.setEnabled(true);
            // This catch covers only exceptions thrown while the request is being started, not
            // those raised inside the callbacks.
            Toast.makeText(getContext(), getString(R.string.error_data_missing), Toast.LENGTH_LONG).show();
        }
    }
}
