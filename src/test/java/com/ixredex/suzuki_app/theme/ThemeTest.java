/*
 * Checks that a chosen colour reaches the bottom navigation of MainActivity and the screens opened
 * after the choice. The screens checked are the forgot-password screen started from LoginActivity
 * and the privacy screen. The colour is set as the settings grid does and painted with Painter.
 * Later screens are checked through a MULTIPLY colour filter on a view's background.
 */
package com.ixredex.suzuki_app.theme;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.activites.LoginActivity;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.promotion.activity.ShowPrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ThemeTest {

    /**
     * Opaque green in ARGB; the alpha byte FF keeps it fully opaque.
     */
    private static final int GREEN = 0xFF2E8B57;

    @Test
    public void chosenColourPaintsTheNavigationAndTheScreensOpenedLater() {
        Screens.startServer();
        // Starts MainActivity without a session.
        MainActivity.authToken = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // What the colour grid of the settings screen does.
        main.setSelectedTheme(GREEN);
        Painter.getInstance().paintLayout(main);

        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // Reads the text colour for a checked item; 0 is only the fallback when no state matches.
        assertEquals(GREEN, navigation.getItemTextColor().getColorForState(new int[]{android.R.attr.state_checked}, 0));

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot).performClick();
        Activity forgot = Screens.next(login);
        assertPainted(forgot.findViewById(R.id.button_send_forgot_pw));
        Activity privacy = Robolectric.buildActivity(ShowPrivacyActivity.class, ShowPrivacyActivity.startAsPrivacy(main)).setup().get();
        // On the privacy screen, the header's parent is the view whose background is painted.
        assertPainted((View) privacy.findViewById(R.id.header).getParent());
    }

    private static void assertPainted(View view) {
        // Passes only if the filter equals GREEN with MULTIPLY; a view without a background throws
        // a NullPointerException.
        assertEquals(new PorterDuffColorFilter(GREEN, PorterDuff.Mode.MULTIPLY), view.getBackground().getColorFilter());
    }
}
