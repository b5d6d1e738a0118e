package com.ixredex.suzuki_app.utility.appcenter;

import androidx.appcompat.app.AppCompatActivity;

// App Center (analytics and crash reporting) is not part of this build, so this is a plain AppCompatActivity.
public abstract class AppCenterAppCompatActivity extends AppCompatActivity {
}
