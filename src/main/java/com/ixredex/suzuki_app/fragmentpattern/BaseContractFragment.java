package com.ixredex.suzuki_app.fragmentpattern;

import com.ixredex.suzuki_app.fragments.BaseFragment;

/**
 * A screen with a presenter. The presenter is set before the fragment is shown, and the fragment
 * forwards its start, resume, pause and stop to it.
 */
public abstract class BaseContractFragment<P extends BasePresenter> extends BaseFragment implements BaseView<P> {

    protected P presenter;

    @Override
    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    public P getPresenter() {
        return presenter;
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onFragmentStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onFragmentResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onFragmentPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onFragmentStop();
    }
}
