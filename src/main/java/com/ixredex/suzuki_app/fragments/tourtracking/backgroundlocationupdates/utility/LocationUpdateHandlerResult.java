package com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.utility;

/**
 * Callback that receives the result of a location update request.
 */
public interface LocationUpdateHandlerResult {

    /**
     * onSuccess receives the type of the completed request, and onFailure a readable message.
     */
    void onSuccess(int requestType);

    void onFailure(String errorMessage);
}
