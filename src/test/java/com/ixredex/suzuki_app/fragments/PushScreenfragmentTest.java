/*
 * Tests the push settings screen reached from the account tab. A new user starts with all
 * notifications on. The first test turns everything off, turns news and chat back on, leaves the
 * screen and reads the settings back from the server. The second test holds the server lock so the
 * settings arrive only after the screen is closed. It checks that this late reply neither breaks
 * navigation nor changes the stored settings.
 */
package com.ixredex.suzuki_app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.ixredex.suzuki_app.Accounts;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.activites.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PushScreenfragmentTest {

    /**
     * A box counts as checked only when its image was made from the checked drawable resource; any
     * other drawable counts as unchecked.
     */
    private static boolean checked(View v, int id) {
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.checkbox_checked;
    }

    @Test
    public void loadsTogglesAndSavesPushSettings() {
        String token = Accounts.newUser("Push");
        MainActivity main = InfoFragmentTest.account(token);
        main.findViewById(R.id.pushsButton).performClick();
        View v = Accounts.shown(main, PushScreenfragment.class).getView();
        // The settings load over the network, and for a new user the all on box becomes ticked
        // once they arrive.
        Screens.waitFor(() -> checked(v, R.id.all_on_check));

        v.findViewById(R.id.all_off_rl).performClick();
        // Choosing all off also unticks the single topics.
        assertTrue(checked(v, R.id.all_off_check));
        assertFalse(checked(v, R.id.news_check));
        v.findViewById(R.id.news_rl).performClick();
        v.findViewById(R.id.chat_rl).performClick();
        // Ticking single topics clears the all off box again.
        assertFalse(checked(v, R.id.all_off_check));
        // The settings are sent after leaving the screen, so the request is awaited below instead
        // of after each tap.
        main.onBackPressed();

        // Waiting on the chat value, not merely on any request, ensures the recorded request
        // carries the final state.
        Screens.waitFor(() -> Screens.server.received("/push/update_settings") != null
                && "1".equals(Screens.server.received("/push/update_settings").get("chat")));
        JsonObject saved = Accounts.call("/push/settings", token);
        assertTrue(saved.get("news").getAsBoolean());
        assertTrue(saved.get("chat").getAsBoolean());
        assertFalse(saved.get("events").getAsBoolean());
        assertFalse(saved.get("social").getAsBoolean());
        assertEquals(false, saved.get("personal").getAsBoolean());
    }

    @Test
    public void leavingBeforeTheSettingsComeKeepsThem() {
        String token = Accounts.newUser("Eilig");
        MainActivity main = InfoFragmentTest.account(token);
        // The stand-in server answers under its own lock: held here, the settings come after the screen is left.
        synchronized (Screens.server) {
            main.findViewById(R.id.pushsButton).performClick();
            Accounts.shown(main, PushScreenfragment.class);
            main.onBackPressed();
            // Runs the back navigation on the main looper while the settings reply is still
            // blocked.
            shadowOf(Looper.getMainLooper()).idle();
        }
        Screens.settle();
        assertTrue(main.currentFragment instanceof InfoContainerFragment);
        // News is still on afterwards, so closing the screen before the load did not send the
        // settings turned off.
        assertTrue(Accounts.call("/push/settings", token).get("news").getAsBoolean());
    }
}
