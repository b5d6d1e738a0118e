/*
 * Supplies the shared setup for the tour tests. login registers a fresh account over plain HTTP,
 * clears the process-wide Room singletons, then walks the real LoginActivity into MainActivity and
 * leaves the session token in the static token field. post is the raw form client that register
 * and tour build on. tour creates a finished route on the server for the logged-in user, and await
 * turns one of the app's Retrofit callback requests into a blocking call. device, fix and deliver
 * fake the location side: granted permissions, an enabled GPS provider, and fixes pushed through
 * the app's own PendingIntent.
 */
package com.ixredex.suzuki_app.fragments.tourtracking;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.google.android.gms.location.LocationResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.activites.LoginActivity;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.fragments.HomeFragment;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.LocationUpdatesBroadcastReceiver;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.DataPersistenceClient;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.room.ApplicationRoomDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import static java.nio.charset.StandardCharsets.UTF_8;

/** Steps the tour tests share: a fresh user logged in through the login screen, the device's part, direct server calls. */
public final class TourSteps {

    /**
     * Counts registrations in this JVM; with System.nanoTime it makes every registered address
     * distinct, so repeated logins never clash on the server.
     */
    private static int users;

    /**
     * First holds the token from the register answer, then is overwritten with the one the app
     * kept after logging in; tour and other direct calls send it as X-Auth-Token, so login has to
     * run before them.
     */
    public static String token;

    /** Registers a new user on the stand-in server and logs in with it through LoginActivity. */
    public static MainActivity login() {
        Screens.startServer();
        // The store is reset before any activity starts, so the app opens new Room instances bound
        // to this test's application.
        freshStore();
        String mail = "tour" + (++users) + "_" + System.nanoTime() + "@example.de";
        // A null token sends no auth header, and the name is sent empty.
        token = post("/register", null, "email", mail, "password", "geheim123", "name", "").get("auth_token").getAsString();
        // Cleared so that the value read back after the login can only come from this login and
        // not from an earlier test in the same process.
        MainActivity.authToken = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_email)).setText(mail);
        ((EditText) login.findViewById(R.id.edit_password)).setText("geheim123");
        // The click starts the login request; the wait below holds until LoginActivity has started
        // its next activity.
        login.findViewById(R.id.mail_button).performClick();
        Screens.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = (MainActivity) Screens.next(login);
        // login returns only once the home screen is attached, so callers can navigate straight
        // away.
        Screens.waitFor(() -> main.currentFragment instanceof HomeFragment && main.currentFragment.isAdded());
        token = MainActivity.authToken;
        return main;
    }

    /** The Room database and its client are process-wide; each test's application gets its own. */
    public static void freshStore() {
        try {
            // Both singletons are set to null by reflection, so the next get builds new ones; if
            // either field is renamed, getDeclaredField throws and the test fails with a
            // RuntimeException.
            for (Field f : new Field[]{DataPersistenceClient.class.getDeclaredField("instance"),
                    ApplicationRoomDatabase.class.getDeclaredField("INSTANCE")}) {
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** A form POST to /api{path} as another client of the server would send it. */
    public static JsonObject post(String path, String token, String... fields) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Screens.server.url() + "/api" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (token != null) {
                c.setRequestProperty("X-Auth-Token", token);
            }
            StringBuilder body = new StringBuilder();
            // fields alternate name and value, e.g. ("a","1","b","x y") gives a=1&b=x+y; an odd
            // count throws when fields[i + 1] runs past the end, and no fields send an empty body.
            for (int i = 0; i < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8"))
                        .append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(UTF_8));
            }
            // Status codes of 400 and above are read from the error stream so that error answers
            // are still parsed; a body that is not a JSON object makes getAsJsonObject throw.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A finished tour of the logged-in user with points "lng,lat" each, altitudes and speeds, one
     * point a minute from 10:00; returns its id.
     */
    public static int tour(String name, String[] points, String altitudes, String speeds) {
        StringBuilder times = new StringBuilder();
        for (int i = 0; i < points.length; i++) {
            // Each point gets minute i, zero-padded, and every entry ends with a comma.
            times.append(String.format("2026-05-01T10:%02d:00+0000,", i));
        }
        // The fixed lists are cut to one value per point: three points give substring(0, 5), which
        // is "5,5,5". This allows at most eight points; more points, or none, make substring
        // throw.
        int id = post("/routes/start", token, "waypoints", String.join(",", points), "altitudes", altitudes,
                "dispersions", "5,5,5,5,5,5,5,5".substring(0, points.length * 2 - 1),
                "alignments", "0,0,0,0,0,0,0,0".substring(0, points.length * 2 - 1),
                "satellites_available", "7,7,7,7,7,7,7,7".substring(0, points.length * 2 - 1),
                "timestamps", times.toString(), "speed", speeds)
                .getAsJsonObject("route").get("route_id").getAsInt();
        // An empty append with finalize 1 closes the route, and the edit then names and describes
        // it, so the returned id is a finished, named tour.
        post("/routes/append", token, "route_id", "" + id, "waypoints", "", "finalize", "1");
        post("/routes/edit", token, "route_id", "" + id, "name", name, "description", "Beschreibung von " + name);
        return id;
    }

    /** Runs one request of the app's http code and gives its answer. */
    public static Object await(java.util.function.Consumer<retrofit.Callback> request) {
        java.util.concurrent.atomic.AtomicReference<Object> answer = new java.util.concurrent.atomic.AtomicReference<>();
        request.accept(new retrofit.Callback() {
            @Override
            public void success(Object o, retrofit.client.Response response) {
                // A null success value looks the same as no answer yet, so the wait ends only on a
                // non-null result.
                answer.set(o);
            }

            @Override
            public void failure(retrofit.RetrofitError error) {
                // A failed request rethrows the RetrofitError from the callback.
                throw error;
            }
        });
        Screens.waitFor(() -> answer.get() != null);
        return answer.get();
    }

    /** The device grants the location permissions and knows where it is. */
    public static void device(double lat, double lng) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The last known location uses fix with 5 m accuracy and time 0.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(lat, lng, 5, 0));
    }

    public static Location fix(double lat, double lng, float accuracy, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        // Altitude follows the latitude, so fixes can be told apart (53.55 gives 153.55 m); speed
        // is always 10.
        l.setAltitude(100 + lat);
        l.setSpeed(10);
        l.setTime(time);
        return l;
    }

    /** What the fused provider sends to the PendingIntent that TrackingApplication requested updates with. */
    public static void deliver(Location... fixes) {
        Context app = RuntimeEnvironment.getApplication();
        try {
            // The LocationResult goes under the extra key the fused provider uses, so the receiver
            // reads it as a real update.
            LocationUpdatesBroadcastReceiver.getProcessUpdatesPendingIntent(app, 0).send(app, 0, new Intent()
                    .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Arrays.asList(fixes))));
            // Idling the main looper runs the broadcast receiver before deliver returns, so
            // callers can check the store right after.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
