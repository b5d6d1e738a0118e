// Stand-in for AsymmetricGridView's Utils: only the members this project calls.
package com.felipecsl.asymmetricgridview;

import android.content.Context;
import android.util.TypedValue;

public final class Utils {

    private Utils() {
    }

    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
