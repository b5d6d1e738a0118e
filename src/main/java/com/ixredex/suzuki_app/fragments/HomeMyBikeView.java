package com.ixredex.suzuki_app.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;

/**
 * Posts itself from the constructor so run works on child views that exist once layout inflation
 * has finished. It then sets typefaces and the signed-in user's name, and makes the bike button
 * open MyBikeFragment.
 */
public class HomeMyBikeView extends LinearLayout implements Runnable {
    public HomeMyBikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        post(this);
    }

    @Override
    public void run() {
        ((TextView)findViewById(R.id.text_welcome)).setTypeface(MainActivity.activity.headFace);
        ((TextView)findViewById(R.id.text_name)).setTypeface(MainActivity.activity.regularFace);
        ((TextView)findViewById(R.id.button_helm_text)).setTypeface(MainActivity.activity.headFace);
        // When there is no signed-in user the exception is caught and the name is left blank.
        try {
            ((TextView) findViewById(R.id.text_name)).setText(MainActivity.activity.user.getName());
        } catch (NullPointerException e) {
            ((TextView) findViewById(R.id.text_name)).setText("");
        }
        findViewById(R.id.my_bike_button).setOnClickListener(v -> MainActivity.activity.changeFragment(new MyBikeFragment()));
    }

}
