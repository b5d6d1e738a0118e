/*
 * Callback that receives either a successful value of type T or an Error.
 */
package com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories;

public interface Result<T> {

    void onSuccess(T result);

    void onFail(Error error);
}
