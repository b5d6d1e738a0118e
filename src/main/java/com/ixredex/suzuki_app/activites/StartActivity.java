package com.ixredex.suzuki_app.activites;

import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher and target of notification taps. It shows nothing and hands over to LoginActivity,
 * which passes the extras (message, type, id) on to MainActivity after logging in.
 */
public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }
}
