/*
 * Drawer header that shows the current user's avatar, name and bike name. The constructor posts
 * the view itself, so run() executes after inflation has added the children. run() looks the
 * children up, applies fonts and calls refresh(). refreshFirst lets other code update the drawer
 * found under R.id.left_drawer in MainActivity.
 */
package com.ixredex.suzuki_app.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.User;
import com.ixredex.suzuki_app.utility.LayoutUtility;

/**
 * A view representing a left menu drawer.
 */
public class LeftDrawerView extends FrameLayout implements Runnable {

    private TextView nameView;
    private TextView modelView;
    private ImageView  avatarView;

    public LeftDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        post(this);
    }

    /**
     * Does nothing when no view has that id or the view is of another type.
     */
    public static void refreshFirst() {
        View v = MainActivity.activity.findViewById(R.id.left_drawer);
        if (v instanceof LeftDrawerView) {
            ((LeftDrawerView) v).refresh();
        }
    }

    @Override
    public void run() {
        avatarView = (ImageView) findViewById(R.id.userPic);
        nameView = (TextView) findViewById(R.id.name);
        modelView = (TextView) findViewById(R.id.bike_name);

        ((TextView)findViewById(R.id.welcome)).setTypeface(MainActivity.activity.headFace);
        nameView.setTypeface(MainActivity.activity.regularFace);
        modelView.setTypeface(MainActivity.activity.regularFace);


        if (LayoutUtility.isTablet(MainActivity.activity)) {
            User user = MainActivity.activity.user;
            if(user != null){
                user.loadAvatar(MainActivity.activity,avatarView);
            }
        }

        refresh();
    }

    /**
     * Must not run before run() has looked up the child views, or the fields are still null. The
     * bike name is only set when the user has at least one bike, so an empty list keeps whatever
     * text the view already shows.
     */
    public void refresh() {
        User user = MainActivity.activity.user;
        if(user != null){

            user.loadAvatar(MainActivity.activity,avatarView);

            nameView.setText(user.getName());
            if (user.getBikes().size() > 0) {
                modelView.setText(user.getBikeName());
            }
        }
    }
}
