/*
 * Holds the shared test helpers: one lazily started StandInServer per JVM whose URL goes into the
 * api.host system property, loops that pump the main looper until a condition holds or until no
 * request is open, and ways to follow started activities, read visible texts, check that a view
 * lies wholly inside its window and save a screenshot. The app's HTTP answers are delivered on the
 * main looper, so waitFor or settle has to run between an action and the assertions on its result;
 * both fail after about 15 seconds. next builds the started activity from the recorded intent,
 * which lets follow walk a chain of screens.
 */
package com.ixredex.suzuki_app;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixredex.suzuki_app.server.StandInServer;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: the stand-in server, waiting for the app's requests, following screens. */
public final class Screens {

    /**
     * Static so the same server serves every test in the JVM; startServer creates it only on the
     * first call.
     */
    public static StandInServer server;

    public static StandInServer startServer() {
        if (server == null) {
            server = StandInServer.start();
        }
        // Set on each call, not only the first, because LoggedIn swaps this property during an
        // action and tests may run in any order.
        System.setProperty("api.host", server.url());
        return server;
    }

    /** Runs the main looper until the condition holds (the app's HTTP answers come on it). */
    public static void waitFor(BooleanSupplier condition) {
        // The condition is checked before the deadline, so a condition that becomes true on the
        // last run still passes.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // The short pause gives HTTP worker threads time to post their answers before the
                // next looper run.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Runs the main looper until the app's requests have answered: no Retrofit worker is busy, the
     * stand-in server has none open and the looper is idle, three times in a row.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 15000;
        // The counter drops back to 0 whenever anything is open, so checks that go open, quiet,
        // quiet, open, quiet, quiet, quiet end only after the last three.
        for (int quiet = 0; quiet < 3; quiet = requestsOpen() ? 0 : quiet + 1) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("requests still open");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static boolean requestsOpen() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // An idle Retrofit worker is named Retrofit-Idle and waits for its next call.
            if (t.getName().startsWith("Retrofit-") && (!t.getName().equals("Retrofit-Idle") || t.getState() == Thread.State.RUNNABLE)) {
                return true;
            }
        }
        // && binds tighter than ||, so this is true when the server has an open request or the
        // main looper still has work.
        return server != null && server.open() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** Starts the activity that the given one started, if any. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // An intent without a component, such as one that views a store page, cannot be built, so
        // it ends a chain like no intent at all.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            // asSubclass throws ClassCastException when the named class is not an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Follows started activities until one starts no other. */
    public static Activity follow(Activity from) {
        Activity shown = from;
        // Each activity is fully set up before its started intents are read, so only screens
        // started during setup are followed; one that starts another later, after a request, ends
        // the chain.
        for (Activity a = next(from); a != null; a = next(a)) {
            shown = a;
        }
        return shown;
    }

    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE adds nothing, and its children are skipped even if they are
        // visible themselves.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        // Depth first: a parent's text comes before its children's, and children in their index
        // order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** Fails unless the view, laid out in its window, shows whole inside it. */
    public static void assertInWindow(View v) {
        // Running pending looper tasks first lets posted changes land before the window is
        // measured.
        shadowOf(Looper.getMainLooper()).idle();
        v.requestLayout();
        View window = v.getRootView();
        // Measures and lays out the whole window at its current size so the view's position is
        // current; a view cut off by the window edge has a visible rect smaller than its size and
        // fails.
        window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
        window.layout(0, 0, window.getWidth(), window.getHeight());
        Rect shown = new Rect();
        boolean visible = v.getGlobalVisibleRect(shown);
        assertTrue(v + " shows " + shown + " in " + window.getHeight(),
                visible && shown.width() == v.getWidth() && shown.height() == v.getHeight());
    }

    public static File savePng(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window not laid out yet has zero size, which createBitmap rejects, so each side is at
        // least one pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run, and mkdirs creates the
        // folder when missing.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
