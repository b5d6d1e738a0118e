package com.ixredex.suzuki_app.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ixredex.suzuki_app.Accounts;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class GuestTest {

    private static ActivityController<MainActivity> guest() {
        LoginActivity login = Accounts.login();
        login.findViewById(R.id.skip_login_button).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Accounts.shown(main.get(), HomeFragment.class);
        return main;
    }

    @Test
    public void guestProfileIsKeptOnStop() {
        ActivityController<MainActivity> first = guest();
        EditText name = Accounts.settings(first.get()).getView().findViewById(R.id.edit_name);
        Accounts.touch(name);
        name.setText("Gastfahrer");
        first.get().onBackPressed();
        first.pause().stop();

        MainActivity next = guest().get();
        assertFalse(next.user.getLoggedIn());
        assertEquals("Gastfahrer", next.user.getName());
    }
}
