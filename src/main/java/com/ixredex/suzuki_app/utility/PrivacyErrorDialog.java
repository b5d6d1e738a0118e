package com.ixredex.suzuki_app.utility;

import android.content.Context;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.dialogs.ErrorDialogs;

/**
 * The dialog shown when the privacy terms were not agreed to: the message under the general error
 * title with one OK button.
 */
public final class PrivacyErrorDialog {
    private PrivacyErrorDialog() {}

    public static void showErrorDialog(Context context, String message) {
        if (context == null) return;
        ErrorDialogs.showAlertDialog(context, context.getString(R.string.ErrorHandling_Error), message);
    }
}
