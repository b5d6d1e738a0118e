/*
 * Shared setup for the app's activities. onCreate initializes the cache, locks the orientation,
 * goes full screen on older Android releases, restores the saved theme colour and initializes the
 * Facebook helper before subclasses build their layout. Fragments are swapped by class into a
 * container, and the new fragment is recorded both here and on MainActivity.activity. Theme
 * objects are built from the current colour and cached per colour value.
 */
package com.ixredex.suzuki_app.activites;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.ixredex.facebookhandler.FacebookHandler;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.SuzukiApp;
import com.ixredex.suzuki_app.fragments.BaseFragment;
import com.ixredex.suzuki_app.http.Cache;
import com.ixredex.suzuki_app.http.SharedPrefs;
import com.ixredex.suzuki_app.interfaces.ChangeFragmentInterface;
import com.ixredex.suzuki_app.model.Theme;
import com.ixredex.suzuki_app.theme.ColorSchemeProvider;
import com.ixredex.suzuki_app.utility.LayoutUtility;
import com.ixredex.suzuki_app.utility.appcenter.AppCenterAppCompatActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Base activity class -> implements ChangeFragmentInterface and ColorSchemeProvider
 */
public abstract class BaseActivity extends AppCenterAppCompatActivity implements ChangeFragmentInterface, ColorSchemeProvider {
    protected BaseFragment currentFragment;
    protected Package currentActivePackage;
    SharedPreferences prefs;
    private int currentThemeColor;
    private Map<Integer, Theme> themes = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Cache.init(getApplicationContext());
        super.onCreate(savedInstanceState);
        try {
            // Tablets are locked to sensor landscape and other devices to portrait; an
            // IllegalStateException from this request is swallowed, so creation goes on with the
            // default orientation.
            setRequestedOrientation(LayoutUtility.isTablet(this) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException e) {
        }
        // hide notification bar
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            // Applies only up to API 27 (O_MR1). requestWindowFeature must run before any
            // setContentView, which the subclasses call after super.onCreate returns.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        currentThemeColor = SharedPrefs.getInstance().getTheme(this);
        // A stored value of 0 is treated as no saved theme, so the colorPrimary resource is used.
        if (currentThemeColor == 0) currentThemeColor = getResources().getColor(R.color.colorPrimary);
        prefs = getSharedPreferences("auth_token", MODE_PRIVATE);
        FacebookHandler.initialize(getApplicationContext());
        printMemory();
        SuzukiApp.getInstance().logActivity(getClass().getSimpleName());
    }

    @Override
    public BaseFragment changeFragment(Class fragmentClass) {
        return changeFragment(fragmentClass, null, R.id.fragment_container);
    }

    @Override
    public BaseFragment changeFragment(Class fragmentClass, Bundle arguments) {
        return changeFragment(fragmentClass, arguments, R.id.fragment_container);
    }

    @Override
    public BaseFragment changeFragment(Class fragmentClass, Bundle arguments, int container) {
        try {
            // Reflection needs an accessible no-argument constructor. If instantiation fails, the
            // stack trace is printed and null is returned without any transaction.
            BaseFragment tempFragment = (BaseFragment) fragmentClass.newInstance();
            tempFragment.setArguments(arguments);
            currentFragment = tempFragment;

            // swap fragment
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(container, tempFragment)
                    .commit();

            // MainActivity.activity must be non-null at this point; it receives the same fragment
            // reference as this activity.
            MainActivity.activity.currentFragment = currentFragment;

            return tempFragment;
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public BaseFragment changeFragment(Class classToChangeTo, int container) {
        return changeFragment(classToChangeTo, null, container);
    }

    /**
     * The first call for a colour creates a Theme and stores it under that colour. Later calls
     * with the same colour return that same instance until setSelectedTheme changes the colour.
     */
    @Override
    public Theme getSelectedColorScheme() {
        if (themes.containsKey(currentThemeColor)) {
            return themes.get(currentThemeColor);
        }
        Theme theme = Theme.create(currentThemeColor);
        themes.put(currentThemeColor, theme);
        return theme;
    }

    /**
     * Takes effect for the next getSelectedColorScheme call and is persisted through SharedPrefs
     * for later onCreate calls; views already coloured are not updated here.
     */
    public void setSelectedTheme(int theme) {
        currentThemeColor = theme;
        SharedPrefs.getInstance().putTheme(this, currentThemeColor);
    }

    public int getCurrentTheme() {
        return currentThemeColor;
    }

    public void printMemory() {

    }

}
