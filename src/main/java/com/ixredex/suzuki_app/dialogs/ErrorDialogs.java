/*
 * Turns failures into alert dialogs that have a single OK button. showErrorDialog picks a title
 * and message and hands them to showAlertDialog. Known cases get texts from string resources, and
 * any other case gets the exception's own text. Every public entry point returns at once on a null
 * context. A BadTokenException thrown while showing is printed to the log rather than passed on to
 * the caller.
 */
package com.ixredex.suzuki_app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.http.RequestHelper;

public class ErrorDialogs {

    /**
     * Private, so the class is used only through its static methods.
     */
    private ErrorDialogs() {
    }

    /**
     * The message is matched by substring, so any message containing the ConnectFailure text gets
     * the localized connection-error title and message. Every other message, null included, is
     * passed on as is under the general error title.
     */
    public static void showErrorDialog(Context context, Exception e) {
        if(context == null) return;
        String message = e.getMessage();
        if(message != null && message.contains("Error: ConnectFailure (Network is unreachable)")) {

            showAlertDialog(context, R.string.ErrorHandling_Connection_Error, R.string.ErrorHandling_Connection_Error_Message);

        } else {

            showAlertDialog(context, context.getString(R.string.ErrorHandling_General_Error), message);
        }
    }

    /**
     * Java selects this overload when the argument's static type is RequestHelper.ApiException.
     * Codes 1001 and 1002 get their own titles and every other mapped code shares
     * ErrorHandling_Error. Codes 1005 and 1006 show the same message. Case order does not matter:
     * 2005 is listed before 2002 without effect.
     */
    public static void showErrorDialog(Context context, RequestHelper.ApiException e) {
        if(context == null) return;

        switch (e.getErrorCode()) {
            case 1001:
                showAlertDialog(context, R.string.ErrorHandling_Error_User_Not_Found, R.string.ErrorHandling_AUTH_USER_NOT_FOUND);
                break;
            case 1002:
                showAlertDialog(context, R.string.ErrorHandling_Error_Invalid_Token, R.string.ErrorHandling_AUTH_INVALID_TOKEN);
                break;
            case 1003:
                showAlertDialog(context, R.string.ErrorHandling_Error, R.string.ErrorHandling_AUTH_WRONG_PASSWORD);
                break;
            case 1004:
                showAlertDialog(context, R.string.ErrorHandling_Error, R.string.ErrorHandling_AUTH_RECOVERY_MAIL_NEEDED);
                break;
            case 1005:
                showAlertDialog(context, R.string.ErrorHandling_Error, R.string.ErrorHandling_FBERROR);
                break;
            case 1006:
                showAlertDialog(context, R.string.ErrorHandling_Error, R.string.ErrorHandling_FBERROR);
                break;
            case 1007:
                showAlertDialog(context, R.string.ErrorHandling_Error, R.string.ErrorHandling_AUTH_CANT_RESET);
                break;
            case 2001:
                showAlertDialog(context, R.string.ErrorHandling_Error, R.string.ErrorHandling_VALIDATION_NICKNAME_EXISTS);
                break;
            case 2005:
                showAlertDialog(context, R.string.ErrorHandling_Error, R.string.ErrorHandling_VALIDATION_EMAIL_EXISTS);
                break;
            case 2002:
                showAlertDialog(context, R.string.ErrorHandling_Error, R.string.ErrorHandling_VALIDATION_EMAIL_MISSING);
                break;
            case 2004:
                showAlertDialog(context, R.string.ErrorHandling_Error, R.string.ErrorHandling_VALIDATION_PW_MISSING);
                break;
            case 2008:
                showAlertDialog(context, R.string.ErrorHandling_Error, R.string.ErrorHandling_VALIDATION_PW_TOO_SHORT);
                break;
            case 2009:
                showAlertDialog(context, R.string.ErrorHandling_Error, R.string.ErrorHandling_VALIDATION_NO_IMAGE_FOUND);
                break;
            case 3001:
                showAlertDialog(context, R.string.ErrorHandling_Error, R.string.ErrorHandling_USER_BIKE_NO_UNIQUE_ID);
                break;
            case 3002:
                showAlertDialog(context, R.string.ErrorHandling_Error, R.string.ErrorHandling_USER_BIKE_NOT_FOUND);
                break;
            case 3003:
                showAlertDialog(context, R.string.ErrorHandling_Error, R.string.ErrorHandling_USER_BIKE_NOT_YOUR_BIKE);
                break;
            case 13001:
                showAlertDialog(context, R.string.ErrorHandling_Error, R.string.ErrorHandling_PROMOTION_FORM_INCOMPLETE);
                break;
            case 13002:
                showAlertDialog(context, R.string.ErrorHandling_Error, R.string.ErrorHandling_PROMOTION_SIGNATURE_MISSING);
                break;
            case 13003:
                showAlertDialog(context, R.string.ErrorHandling_Error, R.string.ErrorHandling_PROMOTION_ENTRY_ALREADY_EXISTS);
                break;
            default:
                // An unmapped code shows the exception's error message followed by a space and the
                // code. For example, message "Bad input" with code 4242 gives "Bad input 4242".
                showAlertDialog(context, context.getString(R.string.ErrorHandling_UnknownError), e.getErrorMessage() + " " + e.getErrorCode());
                break;
        }

    }

    // Show an Alert Dialog with one Button
    public static void showAlertDialog(Context context, int titleId, int messageID) {
        // The check must come before the lookups, because getString is called on the context to
        // resolve both resource ids before delegating.
        if(context == null) return;
        showAlertDialog(context,
                context.getString(titleId),
                context.getString(messageID));
    }

    public static void showAlertDialog(Context context, String title, String message) {
        if(context == null) return;
        // The OK button only dismisses, and no dismiss listener is attached, so the caller is not
        // told when the dialog closes.
        try {
            new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
        } catch (WindowManager.BadTokenException ex){
            // BadTokenException arises when the context's window can no longer host a dialog, as
            // with a finished activity. The dialog is then simply not shown.
            ex.printStackTrace();
        }

    }

    /**
     * The listener runs on every dismissal, whether from the OK button or from a cancel by back
     * press or outside touch, since a cancel also dismisses.
     */
    public static void showAlertDialog(Context context, String title, String message, DialogInterface.OnDismissListener listener) {
        if(context == null) return;
        try {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setNeutralButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                    .setOnDismissListener(listener)
                    .show();
        } catch (WindowManager.BadTokenException ex){
            ex.printStackTrace();
        }

    }
}
