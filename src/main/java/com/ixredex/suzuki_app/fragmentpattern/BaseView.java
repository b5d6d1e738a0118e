/*
 * View contract that supplies a Context and receives its bound presenter type.
 */
package com.ixredex.suzuki_app.fragmentpattern;

import android.content.Context;

public interface BaseView<T extends BasePresenter> {

    Context getContext();

    void setPresenter(T presenter);

}
