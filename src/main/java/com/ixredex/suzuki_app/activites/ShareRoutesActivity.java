/*
 * Lets the user choose groups to share one route with. The route arrives as the "route" extra. The
 * group list loads asynchronously, and once it arrives it builds the adapter that holds the
 * checked set, which row taps toggle. The share button sends one share request per checked group
 * and closes the screen, so later results and errors are shown on MainActivity's instance. The
 * static activity field exposes the current instance as a context to the adapter and the error
 * dialogs.
 */
package com.ixredex.suzuki_app.activites;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.ixredex.suzuki_app.Adapters.ShareRoutesAdapter;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.constants.Group;
import com.ixredex.suzuki_app.constants.Route;
import com.ixredex.suzuki_app.dialogs.ErrorDialogs;
import com.ixredex.suzuki_app.http.GroupResponse;
import com.ixredex.suzuki_app.http.Groups;
import com.ixredex.suzuki_app.http.RequestHelper;
import com.ixredex.suzuki_app.utility.LayoutUtility;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShareRoutesActivity extends BaseActivity {

    /**
     * Static, so it holds the toolbar of the most recently created instance.
     */
    public static Toolbar listToolbar;
    Button shareButton;
    /**
     * Set in onCreate and used as the context for the adapter and error dialogs inside callbacks.
     */
    public static ShareRoutesActivity activity = null;
    Typeface headFace;
    Typeface regularFace;
    Typeface boldFace;
    Route route;
    ShareRoutesAdapter adapter;
    /**
     * Starts empty and is replaced by the server's list; the share button walks this list.
     */
    ArrayList<Group> groups = new ArrayList<>();
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!LayoutUtility.isTablet(this)) {
            this.setTheme(R.style.AppTheme);
        }
        // Must be set before initView, because its callbacks read it.
        activity = this;
        headFace = Typeface.createFromAsset(getAssets(), "fonts/SuzukiPROHeadline.otf");
        regularFace = Typeface.createFromAsset(getAssets(), "fonts/SuzukiPRORegular.otf");
        boldFace = Typeface.createFromAsset(getAssets(), "fonts/SuzukiPROBold.otf");

        setContentView(R.layout.activity_share_routes);
        initView();
        initToolbar();
    }

    public void initView() {
        // Throws if the intent carries no extras; the route is needed by the adapter and by each
        // share call.
        route = (Route) getIntent().getExtras().getSerializable("route");
        ((TextView) findViewById(R.id.sharebutton)).setTypeface(headFace);

        listView = findViewById(R.id.groups);

        shareButton = findViewById(R.id.sharebutton);
        // The groups and the adapter exist only after this response arrives; row clicks are wired
        // up only then, and until then the share button finds no group.
        Groups.list(MainActivity.authToken, new Callback<GroupResponse>() {
            @Override
            public void success(GroupResponse groupResponse, Response response) {
                groups = new ArrayList<>(groupResponse.getGroups());
                adapter = new ShareRoutesAdapter(ShareRoutesActivity.activity, groups, route);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    Group item = (Group) parent.getItemAtPosition(position);
                    // A tap toggles the group in the adapter's checked set, checking an unchecked
                    // group or unchecking a checked one, then redraws the rows.
                    if (adapter.getCheckedGroups().contains(item)) {
                        adapter.getCheckedGroups().remove(item);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.getCheckedGroups().add(item);
                        adapter.notifyDataSetChanged();
                    }

                });
            }

            @Override
            public void failure(RetrofitError error) {
                // Logs the raw body, then tries the {message:{code,description}} form to show a
                // dialog; a body that does not fit is only logged.
                Log.d("ERROR", "" + error.getBody());
                JsonObject jsonObject = (JsonObject) error.getBodyAs(JsonObject.class);
                try {
                    Integer code = jsonObject.getAsJsonObject("message").get("code").getAsInt();
                    String description = jsonObject.getAsJsonObject("message").get("description").getAsString();
                    ErrorDialogs.showErrorDialog(ShareRoutesActivity.activity, new RequestHelper.ApiException(code, description));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Walks every loaded group and sends one share request for each checked group; unchecked
        // groups send nothing.
        shareButton.setOnClickListener((view) -> {
                    for (Group group : groups) {
                        if (adapter.getCheckedGroups().contains(group))
                            Groups.shareGroup(MainActivity.authToken, route.getRouteId(), group.getGroupId(), new Callback() {
                                @Override
                                public void success(Object o, Response response) {
                                    // A successful share is only logged and shows nothing to the
                                    // user.
                                    Log.e("ROUTETEILEN", response.getReason() + "____" + response.getUrl() + "____" + response.getBody() + "____" + response.getStatus() + "____" + response.getHeaders().size());
                                }

                                @Override
                                public void failure(RetrofitError error) {

                                    // A failed share shows the "tour of another user" alert first,
                                    // then the server's own error if the body can be parsed. Both
                                    // go to the main screen, as this one has closed by then.
                                    ErrorDialogs.showAlertDialog(MainActivity.activity, getString(R.string.ErrorHandling_Error), getString(R.string.cant_share_tour_of_other));

                                    JsonObject jsonObject = (JsonObject) error.getBody();
                                    try {
                                        Integer code = jsonObject.getAsJsonObject("message").get("code").getAsInt();
                                        String description = jsonObject.getAsJsonObject("message").get("description").getAsString();
                                        ErrorDialogs.showErrorDialog(MainActivity.activity, new RequestHelper.ApiException(code, description));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        // Runs for each loaded group, checked or not, so with an empty group list
                        // the button leaves the screen open.
                        finish();
                    }

                }
        );
        // The button colour comes from MainActivity's static instance, which must exist when this
        // screen opens.
        shareButton.setBackgroundColor(MainActivity.activity.getCurrentTheme());
    }

    /**
     * Uses the same navigation layout as other screens, but its button goes straight back without
     * a dialog; the title font comes from LoginActivity's static instance, so that activity must
     * already have been created.
     */
    public void initToolbar() {
        listToolbar = findViewById(R.id.list_toolbar_share_route);
        View v = getLayoutInflater().inflate(R.layout.menu_navigation, listToolbar, false);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listToolbar.addView(v);
        ImageView menuButton = listToolbar.findViewById(R.id.home_menu_button_pic);
        menuButton.setImageResource(R.drawable.topbar_back);
        listToolbar.findViewById(R.id.home_menu_button).setClickable(true);
        listToolbar.findViewById(R.id.home_menu_button).setOnClickListener((v1) -> {
            onBackPressed();
        });
        ((TextView) listToolbar.findViewById(R.id.home_title)).setTypeface(LoginActivity.activity.headFace);
        ((TextView) listToolbar.findViewById(R.id.home_title)).setText(getText(R.string.choose_group));
        // The toolbar is coloured with the current theme.
        listToolbar.setBackgroundColor(super.getCurrentTheme());
    }
}
