package com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.utility;

/**
 * Callback that receives the result of sending tracking points to the server.
 */
public interface LocationUpdateHandlerResult {

    /**
     * onSuccess receives the server's route id (-1 when an empty track could not be started), and
     * onFailure a readable message.
     */
    void onSuccess(int routeId);

    void onFailure(String errorMessage);
}
