/*
 * Drives the FacebookHandler facades from a started LoginActivity under Robolectric and checks
 * what each one hands to the Facebook SDK: which activity or store page it starts, and which
 * message reaches a FacebookLogin.ResultListener when a login is cancelled or the profile request
 * fails. Each test first starts the shared test server and grants INTERNET, then builds
 * LoginActivity, after which the handler must report itself initialised. Login outcomes arrive by
 * feeding a result for the started FacebookActivity back into LoginActivity and pumping the main
 * looper with Screens.waitFor until the listener has stored a message.
 */
package com.ixredex.facebookhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.ixredex.facebookhandler.interfaces.FacebookLogin;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.activites.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Fixes a phone-sized screen of 411 by 891 dp, below the 600dp smallest width that
 * LayoutUtility.isTablet counts as a tablet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class FacebookHandlerTest {

    @Test
    public void handlerCallsReachTheSdkFromTheLoginScreen() {
        // The server is started only once per JVM, but every call sets api.host again, so a value
        // changed by another test does not leak in.
        Screens.startServer();
        // Install-time permission of the manifest; Robolectric grants none by itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // setup() runs create, start and resume, so the handler's initialisation is expected to be
        // done when the assertion below runs.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(FacebookHandler.isInitialized());

        // getNextStartedActivity removes the intent it returns, so the Messenger check below sees
        // only the intent started by the Messenger call.
        assertTrue(FacebookHandler.getShareHandler().share(login, "Elbtour", "120 km an der Elbe", "https://www.example.de/touren/1", "https://www.example.de/t.png"));
        assertEquals("com.facebook.FacebookActivity", shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        FacebookHandler.getMessengerHandler().shareViaMessenger(login, "Elbtour", "120 km", "https://www.example.de/touren/1", "https://www.example.de/t.png");
        // Messenger is not installed: its store page opens.
        assertEquals("market://details?id=com.facebook.orca", shadowOf(login).getNextStartedActivity().getDataString());

        // The SDK no longer shows app invites.
        assertFalse(FacebookHandler.getAppInvitesHandler().showAppInviteDialog(login, "https://www.example.de/app"));

        // The AtomicReference lets the anonymous listener pass its message back to the test; it
        // stays null until onError runs, which waitFor polls for.
        AtomicReference<String> error = new AtomicReference<>();
        FacebookHandler.getLoginHandler().beginLogin(login, new FacebookLogin.ResultListener() {
            @Override
            public void onSuccess(FacebookLogin.Result result) {
            }

            @Override
            public void onError(FacebookLogin.Error e) {
                error.set(e.getMessage());
            }
        }, List.of("email"));
        // peekNextStartedActivityForResult leaves the intent in place, so the get call on the next
        // line still returns it.
        Screens.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());
        // The user closes the Facebook login; LoginActivity hands the result on.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        Screens.waitFor(() -> error.get() != null);
        // A cancelled login reports the message canceled, and afterwards no user counts as logged
        // in.
        assertEquals("canceled", error.get());
        assertFalse(FacebookHandler.getLoginHandler().isLoggedIn());
    }

    /**
     * Reuses one listener for two failures in turn: a cancelled permission request, then a failed
     * profile request for a token set directly in the SDK.
     */
    @Test
    public void publishPermissionsAndAFailedProfileRequestEndInErrors() {
        Screens.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AtomicReference<String> error = new AtomicReference<>();
        FacebookLogin.ResultListener listener = new FacebookLogin.ResultListener() {
            @Override
            public void onSuccess(FacebookLogin.Result result) {
            }

            @Override
            public void onError(FacebookLogin.Error e) {
                error.set(e.getMessage());
            }
        };

        // No user yet: the permission is missing, and the user closes the Facebook login that asks for it.
        assertFalse(FacebookHandler.getLoginHandler().hasPermission("publish_actions"));
        FacebookHandler.getLoginHandler().getPublishPermissions(login, listener, List.of("publish_actions"));
        // The intent is read without waiting, so getPublishPermissions must start the login
        // activity synchronously.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        Screens.waitFor(() -> error.get() != null);
        assertEquals("canceled", error.get());

        // A user known from before, while Facebook cannot be reached: the profile request fails.
        error.set(null);
        // Names under the reserved .invalid domain never resolve, so requests the SDK sends from
        // here on cannot reach a server.
        FacebookSdk.setFacebookDomain("offline.invalid");
        // With a current token set, the error is awaited without feeding any activity result, so
        // no login screen is expected to be involved.
        AccessToken.setCurrentAccessToken(new AccessToken("token-4711", FacebookSdk.getApplicationId(), "4711",
                null, null, null, null, null, null, null));
        try {
            FacebookHandler.getLoginHandler().beginLogin(login, listener, List.of("email"));
            Screens.waitFor(() -> error.get() != null);
        } finally {
            // The token and domain are static SDK state; restoring them in finally keeps later
            // tests from seeing a logged-in user or an unreachable domain even when waitFor fails.
            AccessToken.setCurrentAccessToken(null);
            FacebookSdk.setFacebookDomain("facebook.com");
        }
        // A failed profile request reports the message error, distinct from the canceled of a
        // closed login.
        assertEquals("error", error.get());
    }
}
