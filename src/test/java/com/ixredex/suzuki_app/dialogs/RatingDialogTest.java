/*
 * Checks on which activity resume the rating dialog appears and what its two buttons do.
 * openRating starts the test server, clears the static auth token, builds MainActivity and cycles
 * pause and resume until the dialog shows. Each test then clicks one button and inspects the last
 * analytics event and the intent of the activity that was started.
 */
package com.ixredex.suzuki_app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.activites.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class RatingDialogTest {

    private ActivityController<MainActivity> main;

    /**
     * Cycles pause and resume the given number of times, then reports whether any RatingDialog has
     * been shown so far; ShadowDialog keeps every shown dialog, so the answer stays true until
     * ShadowDialog.reset.
     */
    private boolean ratingShownAfter(int resumes) {
        for (int i = 0; i < resumes; i++) main.pause().resume();
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof RatingDialog);
    }

    private Dialog openRating() {
        Screens.startServer();
        MainActivity.authToken = null;
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Setup already resumes once, so five more cycles, six resumes in all, must not show the
        // dialog, and the next one, the seventh, must.
        assertFalse(ratingShownAfter(5));
        assertTrue(ratingShownAfter(1));
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RatingDialog).findFirst().get();
    }

    private static String lastRatingEvent() {
        // Takes the last logged analytics event, asserts it is a RatingDialog event and returns
        // its ITEM_NAME, which names the button that was pressed.
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents();
        Pair<String, Bundle> last = events.get(events.size() - 1);
        assertEquals("RatingDialog", last.first);
        return last.second.getString(FirebaseAnalytics.Param.ITEM_NAME);
    }

    @Test
    public void seventhResumeAsksAndThumbsUpOpensTheStoreOnce() {
        Dialog rating = openRating();
        rating.findViewById(R.id.rating_popup_positive).performClick();

        assertFalse(rating.isShowing());
        assertEquals("positive", lastRatingEvent());
        // The thumbs-up starts an activity whose data is the app's store listing for this package.
        Intent store = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("market://details?id=com.ixredex.suzuki_app", store.getDataString());
        // With the shown-dialog record cleared, fourteen more resumes must not bring the dialog
        // back, so a given answer is kept.
        ShadowDialog.reset();
        assertFalse(ratingShownAfter(14));
    }

    @Test
    public void thumbsDownOpensTheFeedbackMail() {
        openRating().findViewById(R.id.rating_popup_negative).performClick();

        assertEquals("negative", lastRatingEvent());
        Intent mail = shadowOf(main.get()).getNextStartedActivity();
        // The message argument prints the actual mail data if it does not start with mailto
        // followed by the rating_negative_mail address.
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:" + RuntimeEnvironment.getApplication().getString(R.string.rating_negative_mail)));
    }
}
