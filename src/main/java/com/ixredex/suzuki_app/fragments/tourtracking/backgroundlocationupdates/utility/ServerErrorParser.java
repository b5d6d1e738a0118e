/*
 * Maps a Retrofit error to a string resource id for display. convertFromJson reads the server's
 * JSON body and knows four message codes; any other code throws IllegalStateException, which each
 * public method catches and maps to its own fallback.
 */
package com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.utility;

import com.ixredex.suzuki_app.R;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

public class ServerErrorParser {

    private static int convertFromJson(RetrofitError e) throws JSONException, IllegalStateException {
        JSONObject cause = new JSONObject(new String(((TypedByteArray) e.getResponse().getBody()).getBytes()));
        // Expects a body shaped like {"message": {"code": 4009}}; other shapes throw
        // JSONException.
        int messageCode = Integer.valueOf(cause.getJSONObject("message").getInt("code"));
        final int messageRef;

        switch (messageCode) {
            case 4010:
                messageRef = R.string.please_enter_access_code;
                break;
            case 4009:
                messageRef = R.string.entered_group_code_not_found;
                break;
            case 4011:
                messageRef = R.string.entered_group_code_already_yours;
                break;
            case 5004:
                messageRef = R.string.error_route_has_no_distance;
                break;
            default:
                throw new IllegalStateException();
        }
        return messageRef;
    }

    public static int convertWhenSavingTour(RetrofitError e) {
        try {
            // Network failures have no body to parse and map to the offline message; calling
            // equals on the constant tolerates a null kind.
            if (RetrofitError.Kind.NETWORK.equals(e.getKind()))
                return R.string.error_route_saving_when_offline;
            else return convertFromJson(e);
        } catch (IllegalStateException ise) {
            // Unknown codes also give the offline message here, while parse errors or a missing
            // response give the unknown-error text.
            return R.string.error_route_saving_when_offline;
        } catch (Exception ex) {
            return R.string.ErrorHandling_UnknownError;
        }
    }

    /**
     * Same parsing, but every failure, unknown codes included, gives the unknown-error text.
     */
    public static int convert(RetrofitError e) {
        try {
            return convertFromJson(e);
        } catch (Exception ex) {
            return R.string.ErrorHandling_UnknownError;
        }
    }
}
