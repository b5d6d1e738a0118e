package com.ixredex.suzuki_app.utility;

import androidx.fragment.app.Fragment;

import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.fragments.HomeFragment;

/**
 * Back navigation of MainActivity. Its fragments are swapped without a back stack, and only the
 * screen shown before the current one is known (MainActivity.lastFragment).
 */
public final class MainActivityVariantHelper {
    private MainActivityVariantHelper() {}

    /**
     * On the home screen back is not handled, so the activity closes. Elsewhere back shows the
     * previous screen, or the home screen when there is none. Only one step is remembered, so
     * a second back from the previous screen goes home instead of returning to where it came from.
     *
     * @return true when the back press was handled here
     */
    public static boolean handleOnBackPressed(MainActivity activity, Fragment current, Fragment last) {
        if (current == null || current instanceof HomeFragment) {
            return false;
        }
        if (last != null && last != current) {
            activity.changeFragment(last);
        } else {
            activity.changeFragment(new HomeFragment());
        }
        activity.lastFragment = null;
        return true;
    }
}
