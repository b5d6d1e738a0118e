/*
 * Drives the promotion form fragment inside MainActivity through its eight slides as a user would.
 * It then checks what reaches the test server at /promotion/submit and which dialogs and toasts
 * the send outcomes show. openForm logs in through LoggedIn, closes the dialog then showing and
 * swaps the form in. The helpers find rows of the current slide by their text, type into them and
 * press Next, reading the step indicator back. fillForm is shared by both tests and leaves the
 * form on slide 8 with a drawn signature, ready to send.
 */
package com.ixredex.suzuki_app.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixredex.suzuki_app.LoggedIn;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.google.gson.JsonElement;
import com.ixredex.suzuki_app.promotion.data.PromotionFormular;
import com.ixredex.suzuki_app.promotion.fragments.FormularFragment;
import com.ixredex.suzuki_app.promotion.http.PromotionEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class FormularFragmentTest {

    private MainActivity main;
    private FormularFragment form;

    @Before
    public void openForm() {
        main = LoggedIn.main();
        // getLatestDialog must find a dialog here, or the test stops with a NullPointerException
        // before the form opens.
        ShadowDialog.getLatestDialog().dismiss();
        form = new FormularFragment();
        main.changeFragment(form);
        // Waits until the fragment is attached, so getChildFragmentManager and the pager are
        // usable by the helpers.
        Screens.waitFor(() -> form.isAdded());
    }

    private ListView slide() {
        Screens.waitFor(() -> true);
        // Throws a NullPointerException if no fragment sits in the pager yet or its view is not
        // created.
        return form.getChildFragmentManager().findFragmentById(R.id.pager).getView().findViewById(R.id.lv_slide_content);
    }

    /** The row (or footer) of the current slide that shows the text. */
    private View row(String text) {
        ListView list = slide();
        ListAdapter adapter = list.getAdapter();
        // Builds a fresh view for each position from the adapter instead of reading the list's
        // children, so rows scrolled off screen are found too. When footers exist, ListView wraps
        // its adapter, so footers count as positions here.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (Screens.texts(row).contains(text)) return row;
        }
        throw new AssertionError("no row " + text);
    }

    private void tap(String text) {
        row(text).performClick();
    }

    private void type(String label, String text) {
        ((EditText) row(label).findViewById(R.id.et_text)).setText(text);
    }

    private String next() {
        // An unchanged step after the click shows that the slide refused to advance. For example,
        // slide 1 with two models tapped goes from "Schritt 1 von 8" to "Schritt 2 von 8".
        main.findViewById(R.id.formular_next).performClick();
        Screens.waitFor(() -> true);
        return ((TextView) main.findViewById(R.id.formular_indicator)).getText().toString();
    }

    /** A tap as a finger gives it: a disabled view takes no click. */
    private void touch(View v) {
        // performClick runs the listener even on a disabled view. A DOWN and then an UP at (1,1)
        // goes through View.onTouchEvent instead, so this is used where Next may be disabled while
        // a send runs.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static String message(AlertDialog dialog) {
        // A dialog without a message makes this throw a NullPointerException.
        return shadowOf(dialog).getMessage().toString();
    }

    /** Goes through the eight slides, checking that Next holds each slide until its input is valid. */
    private void fillForm(String email) {
        assertEquals("Schritt 1 von 8", ((TextView) main.findViewById(R.id.formular_indicator)).getText().toString());
        tap("GSX-S1000");
        tap("V-Strom 650");
        assertEquals("Schritt 2 von 8", next());
        // Still slide 2, because the consent row has not been tapped yet.
        assertEquals("Schritt 2 von 8", next());
        row(main.getString(R.string.formular_slide_2_body_1)).findViewById(R.id.tv_privacy).performClick();
        // The privacy link starts another activity; its window must contain the privacy body text.
        Activity privacy = Screens.next(main);
        assertTrue(Screens.texts(privacy.getWindow().getDecorView()).contains(main.getString(R.string.promotion_privacy_body)));
        tap(main.getString(R.string.formular_slide_2_body_1));
        assertEquals("Schritt 3 von 8", next());
        tap(main.getString(R.string.formular_slide_3_body_1));
        assertEquals("Schritt 4 von 8", next());
        // Slide 4 holds until one of its options is tapped; slide 5 then passes with no input.
        assertEquals("Schritt 4 von 8", next());
        tap(main.getString(R.string.formular_slide_4_body_2));
        assertEquals("Schritt 5 von 8", next());
        assertEquals("Schritt 6 von 8", next());
        tap(main.getString(R.string.formular_slide_6_body_1));
        assertEquals("Schritt 7 von 8", next());
        row("Herr").findViewById(R.id.ll_male).performClick();
        type("Vorname", "Erika");
        type("Nachname", "Muster");
        type("Straße", "Hafenstraße");
        type("Hausnummer", "7a");
        type("PLZ", "20095");
        type("Ort", "Hamburg");
        type("Telefon", "040 123456");
        // Name and address alone are not enough. The empty E-Mail keeps slide 7, and so does the
        // missing date below.
        assertEquals("Schritt 7 von 8", next());
        type("E-Mail", email);
        assertEquals("Schritt 7 von 8", next());
        tap(main.getString(R.string.formular_slide_7_body_12));
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May: 17 May 1990.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> !picker.isShowing());
        // A zip code cleared while editing is not sent as the one typed before.
        type("PLZ", "");
        assertEquals("Schritt 7 von 8", next());
        // Refilling the zip code is what finally lets slide 7 advance to 8.
        type("PLZ", "20095");
        assertEquals("Schritt 8 von 8", next());

        View signature = row("Hier unterschreiben").findViewById(R.id.customer_sig);
        // A touch on the signature image opens the pad dialog. Confirming it while empty must show
        // please_sign instead of closing it.
        signature.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog pad = (AlertDialog) ShadowDialog.getLatestDialog();
        pad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(main.getString(R.string.please_sign), message(ShadowAlertDialog.getLatestAlertDialog()));
        // Assumes the drawing surface is the second child of the pad's custom view. The stroke
        // goes from (20,20) to (120,60), and confirming then puts a bitmap into the signature
        // image.
        View drawing = ((android.view.ViewGroup) shadowOf(pad).getView()).getChildAt(1);
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 60, 0));
        pad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(((android.widget.ImageView) signature).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }

    @Test
    public void fillsAllSlidesSignsAndSends() {
        // A keyboard's suggestion ends with a space.
        fillForm("erika@example.de ");
        // The first click starts the send. touch then taps Next as a finger would, and the check
        // below that no already-exists dialog was ever shown proves the second tap sent nothing.
        main.findViewById(R.id.formular_next).performClick();
        // A second tap while the form is sent sends nothing.
        touch(main.findViewById(R.id.formular_next));
        Screens.waitFor(() -> Screens.server.received("/promotion/submit") != null);
        Screens.waitFor(() -> main.currentFragment != form);
        Screens.settle();
        assertEquals(main.getString(R.string.promotion_success_message), message(ShadowAlertDialog.getLatestAlertDialog()));
        String sentTwice = main.getString(R.string.ErrorHandling_PROMOTION_ENTRY_ALREADY_EXISTS);
        // Scans every dialog shown during the test, not only the latest, for the already-exists
        // message.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof AlertDialog && sentTwice.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));

        Map<String, String> sent = Screens.server.received("/promotion/submit");
        // Models arrive joined by a comma in tap order. The email arrives without the trailing
        // space typed in fillForm, and zip is the value typed again after clearing.
        assertEquals("GSX-S1000,V-Strom 650", sent.get("bike_models"));
        assertEquals("m", sent.get("gender"));
        assertEquals("Erika", sent.get("first_name"));
        assertEquals("20095", sent.get("zip"));
        assertEquals("erika@example.de", sent.get("email"));
        assertEquals("1", sent.get("consent_use"));
        assertEquals("1", sent.get("consent_test_drive"));
        assertEquals("0", sent.get("consent_catalog"));
    }

    @Test
    public void sendFailuresShowTheirMessagesAndNextTriesAgain() throws Exception {
        fillForm("lena@example.de");
        // The same entry was sent before.
        AtomicBoolean sent = new AtomicBoolean();
        // Submits the same form directly first, so the tapped send below meets an existing entry.
        // failure is empty, so if this send fails, sent stays false and the wait does not end by
        // success.
        PromotionEndpoints.submitPromotionFormular(main, MainActivity.authToken, PromotionFormular.getInstance(), new Callback<JsonElement>() {
            @Override
            public void success(JsonElement o, Response response) {
                sent.set(true);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        Screens.waitFor(sent::get);

        View next = main.findViewById(R.id.formular_next);
        // Each later touch must start a new send, which shows that Next takes taps again after
        // each failure.
        touch(next);
        Screens.waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals(main.getString(R.string.ErrorHandling_PROMOTION_ENTRY_ALREADY_EXISTS)));

        // The block runs while the server cannot be reached; the send must end in the
        // connection-error dialog.
        LoggedIn.serverDown(() -> {
            touch(next);
            Screens.waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals(main.getString(R.string.ErrorHandling_Connection_Error_Message)));
        });

        // A gateway before the server answers with no body.
        LoggedIn.serverAnswering(502, null, () -> {
            touch(next);
            // With no error body to read, the dialog shows the status code and its reason phrase.
            Screens.waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals("502 Bad Gateway"));
        });

        // The signature cannot be written.
        File signature = new File(main.getFilesDir(), "Sig.png");
        // delete succeeds only if fillForm saved the signature as Sig.png. A directory in its
        // place makes writing the file fail.
        assertTrue(signature.delete() && signature.mkdir());
        touch(next);
        // This failure shows a toast rather than a dialog, and the form stays the current
        // fragment.
        Screens.waitFor(() -> main.getString(R.string.error_data_missing).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.currentFragment == form);
    }
}
