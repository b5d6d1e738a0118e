/*
 * Checks the dialog that opens after login when the stored version number differs from the current
 * one, and the two alarms that follow it. The dialog loads HTML into a WebView, and the alarms
 * appear once it is closed or when no dialog is needed. Each test drives LoggedIn.main and reads
 * the dialog and alarms through Robolectric shadows, with location permissions granted before each
 * test.
 */
package com.ixredex.suzuki_app.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.webkit.WebView;

import com.ixredex.suzuki_app.LoggedIn;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.constants.User;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.dialogs.HtmlDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class WhatsNewDialogTest {

    /**
     * Shadow of the application's AlarmManager, taken in setup so each test can count the alarms
     * scheduled after login.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static String shownHtml() {
        // Waits until the latest dialog is an HtmlDialog, then returns the data string last passed
        // to its WebView through loadDataWithBaseURL, not the base URL.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof HtmlDialog);
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.html_webview);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void showsServerNotesOnceAndClosingStartsFences() {
        LoggedIn.main();
        assertTrue(shownHtml().contains("Neu in Version 1.0"));
        // While the dialog is still open no alarm is scheduled; closing it is what brings the
        // count to two.
        assertNull(alarms.getNextScheduledAlarm());

        ShadowDialog.getLatestDialog().cancel();
        Screens.waitFor(() -> alarms.getScheduledAlarms().size() == 2);
    }

    @Test
    public void sameVersionShowsNoDialogAndStartsFences() {
        // Stores version_number 1 in the myapp preferences before login, so no dialog shows and
        // both alarms are scheduled at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("myapp", Context.MODE_PRIVATE).edit().putInt("version_number", 1).commit();
        LoggedIn.main();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void showsBuiltInTextWhenServerFails() {
        User user = LoggedIn.login();
        // Logs in first, then runs main with the server unreachable, so the dialog falls back to
        // the update_popup string resource as its whole HTML.
        LoggedIn.serverDown(() -> {
            LoggedIn.main(user);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_popup), shownHtml());
        });
    }
}
