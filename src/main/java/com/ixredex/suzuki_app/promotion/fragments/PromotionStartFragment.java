/*
 * Shows the promotion entry screen, whose start button opens FormularFragment for a logged-in user
 * and the login/register popup for anyone else.
 */
package com.ixredex.suzuki_app.promotion.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.fragments.BaseFragment;
import com.ixredex.suzuki_app.utility.ColorUtility;
import com.ixredex.suzuki_app.utility.LayoutUtility;

public class PromotionStartFragment extends BaseFragment implements View.OnClickListener {

    public PromotionStartFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_promotion_start, container, false);

        rootView.findViewById(R.id.btn_promotion_start).setOnClickListener(this);
        // The start button gets the same red tint that FormularFragment gives an enabled Next
        // button.
        ColorUtility.tint(rootView.findViewById(R.id.btn_promotion_start).getBackground(), getResources().getColor(R.color.promotion_red));
        ((TextView) rootView.findViewById(R.id.tv_promotion_start)).setTypeface(MainActivity.activity.headFace);

        // The toolbar title and back button are set only when LayoutUtility.isTablet reports a
        // phone.
        if (!LayoutUtility.isTablet(getActivity())) {
            MainActivity.activity.setToolbarTitle(getString(R.string.promotion_toolbar));
            MainActivity.activity.setToolbarBackEnabled(true);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_promotion_start:
                onPromotionStartClick();
                break;
        }
    }

    /**
     * The form opens only for a logged-in user; otherwise only the popup is shown and no
     * FormularFragment is created.
     */
    private void onPromotionStartClick() {
        if (MainActivity.activity.user.getLoggedIn()) {
            MainActivity.activity.changeFragment(new FormularFragment());
        } else {
            MainActivity.activity.user.showLoginRegisterPopup(getActivity(), getContext());
        }
    }
}
