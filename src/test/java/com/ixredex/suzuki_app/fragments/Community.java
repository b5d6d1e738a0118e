/*
 * Helpers shared by the community tests. They register fresh users and build groups against the
 * server that Screens runs, turn a Retrofit callback into a return value, and start a logged-in
 * MainActivity on the community tab. Other helpers wait for a list row with a given text and click
 * it, read the text handed to a share chooser, feed a GPS fix and collect a fragment's texts. The
 * controller of the activity started last stays in last, so a test can pause it.
 */
package com.ixredex.suzuki_app.fragments;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.User;
import com.ixredex.suzuki_app.http.Auth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Helpers for the community tests: users, the server's group calls, a logged-in MainActivity. */
final class Community {

    /**
     * Counts register calls; together with nanoTime it keeps each user's name and e-mail apart
     * within one run.
     */
    private static int n;
    /**
     * Set by every start call, so it always holds the controller of the most recent MainActivity.
     */
    static ActivityController<MainActivity> last;

    /** Waits for one callback; the answer is the result or the RetrofitError. */
    static Object call(Consumer<Callback> request) {
        // Stays null until one of the two callbacks runs; waitFor polls it.
        AtomicReference<Object> answer = new AtomicReference<>();
        request.accept(new Callback() {
            @Override
            public void success(Object o, Response response) {
                // A success with a null body is stored as "" so the wait still ends; an answer of
                // "" means success without content.
                answer.set(o == null ? "" : o);
            }

            @Override
            public void failure(RetrofitError error) {
                answer.set(error);
            }
        });
        Screens.waitFor(() -> answer.get() != null);
        return answer.get();
    }

    static User register(String name) {
        Screens.startServer();
        // For example, the first call with "Max" gives "Max1" followed by the nanoTime digits, and
        // the e-mail adds "@example.de".
        String unique = name + (++n) + System.nanoTime();
        // If registration fails, call returns a RetrofitError and the cast throws, so the test
        // stops here.
        return (User) call(c -> Auth.register(unique + "@example.de", "geheim123", unique, c));
    }

    /** A form POST to the stand-in server as the given user; the answer as JSON. */
    static JsonObject post(User u, String path, String form) {
        try {
            // The path gets "/api" in front, so "/groups/create" goes to the server's URL plus
            // "/api/groups/create".
            HttpURLConnection c = (HttpURLConnection) new URL(Screens.server.url() + "/api" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("X-Auth-Token", u.getToken());
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                // The form is sent as given, not URL-encoded; callers encode it themselves, such
                // as "+" for a space in "text=Nachricht+1".
                out.write(form.getBytes("UTF-8"));
            }
            // The whole body is read and must be a JSON object; an error status makes
            // getInputStream throw, and that is wrapped below.
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), "UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A group of the admin with the other users as members; its JSON. */
    static JsonObject group(User admin, String name, User... members) {
        // The name goes in unencoded, so it must not hold "&" or "=".
        StringBuilder form = new StringBuilder("name=" + name);
        for (User m : members)
            form.append("&user_ids[]=").append(m.getUserID());
        return post(admin, "/groups/create", form.toString()).getAsJsonObject("group");
    }

    static int id(JsonObject group) {
        // The group's ID as the server returned it in group_id.
        return group.get("group_id").getAsInt();
    }

    static ActivityController<MainActivity> start(User u, Bundle extras) {
        // Both location permissions are granted before the activity is built, so none of its
        // screens has to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The static token is set before the activity is built and replaces any left by an earlier
        // start.
        MainActivity.authToken = u.getToken();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (extras != null)
            intent.putExtras(extras);
        // AuthUser is put after the extras, so it overrides a value of the same key in them.
        intent.putExtra("AuthUser", u);
        // setup() takes the activity through create, start and resume; its controller is also kept
        // in last.
        return last = Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Logged in, on the community tab. */
    static MainActivity community(User u) {
        MainActivity main = start(u, null).get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.button_community);
        // Selecting the tab must end with a resumed GroupListFragment before the activity is
        // handed back.
        shown(main, GroupListFragment.class);
        return main;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(MainActivity main, Class<T> cls) {
        // Waits until currentFragment is of the class and resumed; the cast after it matches the
        // isInstance check.
        Screens.waitFor(() -> cls.isInstance(main.currentFragment) && main.currentFragment.isResumed());
        return (T) main.currentFragment;
    }

    /** Waits for the fragment's ListView to show a row with the text, then returns that row. */
    static View row(Fragment f, int listId, String text) {
        AtomicReference<View> found = new AtomicReference<>();
        Screens.waitFor(() -> {
            // A listId of 0 means the fragment's root view is itself the ListView.
            ListView list = listId == 0 ? (ListView) f.getView() : f.getView().findViewById(listId);
            // Measured 1080 wide and at most 4000 high and laid out, because a ListView makes
            // child rows only in layout; rows below 4000 pixels are not searched.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, 4000);
            // When several rows hold the text, the last of them is kept.
            for (int i = 0; i < list.getChildCount(); i++)
                if (Screens.texts(list.getChildAt(i)).contains(text))
                    found.set(list.getChildAt(i));
            return found.get() != null;
        });
        return found.get();
    }

    static void click(View row) {
        ListView list = (ListView) row.getParent();
        // The position comes from the adapter, since a child's index differs from its position
        // once the list has scrolled.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The text of the last ACTION_SEND chooser that the activity started. */
    static String shared(MainActivity main) {
        // Takes the started intent off the activity's queue, so a second call sees the next one;
        // it fails the test when none was started.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertNotNull(chooser);
        // The chooser carries the original ACTION_SEND intent under EXTRA_INTENT, whose EXTRA_TEXT
        // is the shared text.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    static void location(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // The GPS provider is switched on before the fix is fed in.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
    }

    static List<String> all(Fragment f) {
        return Screens.texts(f.getView());
    }
}
