/*
 * Builds a progress dialog that neither back press nor outside touch can cancel. It is returned
 * unshown, so the caller must show and later dismiss it.
 */
package com.ixredex.suzuki_app.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.http.RequestHelper;

public class ProgressDialogs {
    public static ProgressDialog createProgressDialog(Context context, RequestHelper.RequestOptions options) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Only the please_wait message depends on the context.
        if(context != null) {
            progressDialog.setMessage(context.getString(R.string.please_wait));
        }

        return progressDialog;
    }
}
