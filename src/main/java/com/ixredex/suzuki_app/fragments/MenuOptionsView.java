/*
 * Side menu whose rows switch MainActivity's content fragment and highlight the pressed row
 * through colorClickedButton. The constructor posts the view itself so run() can find the child
 * views after inflation. run() sets fonts, wires the extra tablet rows, hides the unread badges
 * and starts an unread-count request. The public button fields are null until run() has executed.
 */
package com.ixredex.suzuki_app.fragments;

import android.Manifest;
import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.Group;
import com.ixredex.suzuki_app.http.GroupResponse;
import com.ixredex.suzuki_app.http.Groups;
import com.ixredex.suzuki_app.utility.LayoutUtility;
import com.ixredex.suzuki_app.utility.Utility;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A view representing a left menu options.
 */
public class MenuOptionsView extends LinearLayout implements Runnable {
    public RelativeLayout suzukiserviceButton;
    public RelativeLayout suzukiCommunityButton;
    public RelativeLayout suzukiToursButton;
    public RelativeLayout suzukiinfoAndAccountButton;

    public RelativeLayout suzukiNewsButton;
    public RelativeLayout myBikeButton;
    public RelativeLayout homeButton;

    public MenuOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        post(this);
    }

    @Override
    public void run() {

        // The home, bike and news rows are only wired on tablets, so those fields stay null on
        // phones.
        if (LayoutUtility.isTablet(MainActivity.activity)) {
            initTabletLayout();
        }

        ((TextView)findViewById(R.id.button_service_text)).setTypeface(MainActivity.activity.headFace);
        ((TextView)findViewById(R.id.button_community_text)).setTypeface(MainActivity.activity.headFace);
        ((TextView)findViewById(R.id.button_tours_text)).setTypeface(MainActivity.activity.headFace);
        ((TextView)findViewById(R.id.button_info_account_text)).setTypeface(MainActivity.activity.headFace);


        suzukiserviceButton = (RelativeLayout) findViewById(R.id.service_button);
        suzukiCommunityButton = (RelativeLayout) findViewById(R.id.community_button);
        suzukiToursButton = (RelativeLayout) findViewById(R.id.tours_button);
        suzukiinfoAndAccountButton = (RelativeLayout) findViewById(R.id.info_account_button);


        // Both badges start invisible. refreshNewsState later updates only the community badge;
        // nothing in this class shows the tours badge.
        findViewById(R.id.button_community_news).setVisibility(View.INVISIBLE);
        findViewById(R.id.tours_button_news).setVisibility(View.INVISIBLE);

        refreshNewsState();

        //set click listeners
        suzukiserviceButton.setOnClickListener(v -> {
            // Tablets open the service screen directly. Phones go through a container fragment
            // created by newInstance.
            if (LayoutUtility.isTablet(MainActivity.activity)) {
                MainActivity.activity.changeFragment(new ServiceFragment());
            } else {
                MainActivity.activity.changeFragment(ServiceContainerFragment.newInstance());
            }
            MainActivity.activity.colorClickedButton(v);
        });

        suzukiCommunityButton.setOnClickListener(v -> {
            MainActivity.activity.changeFragment(new GroupListFragment());
            MainActivity.activity.colorClickedButton(v);
        });

        suzukiToursButton.setOnClickListener(v -> {
            // The tours row needs location access. When Utility.permissions returns false, this
            // click opens nothing and does not highlight the row.
            if(!Utility.permissions(MainActivity.activity,0,null,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION)){

                return;
            }
            MainActivity.activity.changeFragment(new ToursFragment());
            MainActivity.activity.colorClickedButton(v);
        });

        suzukiinfoAndAccountButton.setOnClickListener(v -> {
            // Tablets open InfoFragment directly; phones open InfoContainerFragment.
            if (LayoutUtility.isTablet(MainActivity.activity)) {
                MainActivity.activity.changeFragment(new InfoFragment());
            } else {
                MainActivity.activity.changeFragment(new InfoContainerFragment());
            }
            MainActivity.activity.colorClickedButton(v);
        });

    }

    private void initTabletLayout(){
        ((TextView)findViewById(R.id.button_home_text)).setTypeface(MainActivity.activity.headFace);
        ((TextView)findViewById(R.id.button_helm_text)).setTypeface(MainActivity.activity.headFace);
        ((TextView)findViewById(R.id.button_news_text)).setTypeface(MainActivity.activity.headFace);

        myBikeButton = (RelativeLayout) findViewById(R.id.my_bike_button);
        suzukiNewsButton = (RelativeLayout) findViewById(R.id.news_button);
        homeButton = (RelativeLayout) findViewById(R.id.my_home_button);

        homeButton.setOnClickListener((View v) -> {
            MainActivity.activity.changeFragment(new HomeFragment());
            MainActivity.activity.colorClickedButton(v);
        });
        myBikeButton.setOnClickListener((View v) -> {
            MainActivity.activity.changeFragment(new MyBikeFragment());
            MainActivity.activity.colorClickedButton(v);
        });
        suzukiNewsButton.setOnClickListener((View v) -> {
            MainActivity.activity.changeFragment(new FeedFragment());
            MainActivity.activity.colorClickedButton(v);
        });
    }

    /**
     * Fetches the groups with the static auth token and adds up their unread counts. For example,
     * groups with 2, 0 and 3 unread give 5 and show the badge, while a sum of 0 removes it with
     * GONE. Failures are ignored, so the badge keeps its current state.
     */
    public void refreshNewsState() {
        Groups.list(MainActivity.authToken, new Callback<GroupResponse>() {
            @Override
            public void success(GroupResponse groupResponse, Response response) {
                List<Group> groups = groupResponse.getGroups();
                int unreadSum = 0;
                for (int i = 0; i < groups.size(); i++) {
                    unreadSum += groups.get(i).getUnreadMessages();
                }

                Button newNewsImage = (Button) findViewById(R.id.button_community_news);

                if (unreadSum > 0) {
                    newNewsImage.setVisibility(VISIBLE);

                    //fix text when it's two lines
                    Layout l = newNewsImage.getLayout();
                    // getLayout() is null until the button has been laid out, and in that case the
                    // text is left unchanged.
                    if (l != null && l.getLineCount() > 1) {
                        newNewsImage.setText("  !");
                    }
                } else {
                    newNewsImage.setVisibility(View.GONE);
                }

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }
}
