package com.lorriren.xaid.common.mvp;

import android.os.Bundle;

import app.ui.mvp.BasePresenter;
import app.ui.mvp.MvpView;

/**
 * Base for the tab fragments: BaseFragment plus a presenter attached when the host activity is
 * ready (subclasses set their host field before calling super), before the data and listener hooks.
 */
public abstract class BaseMvpFragment<V extends MvpView, P extends BasePresenter<V>> extends BaseFragment implements MvpView {

    public P presenter;

    /**
     * createPresenter 创建该View的Presenter; may return null.
     */
    public abstract P createPresenter();

    @Override
    @SuppressWarnings("unchecked")
    public void runDataHooks(Bundle savedInstanceState) {
        if (presenter == null) {
            presenter = createPresenter();
        }
        if (presenter != null) {
            presenter.attachView(getContext(), (V) this);
        }
        super.runDataHooks(savedInstanceState);
    }

    /**
     * Detached only when the fragment goes, since some tabs call onDestroyView themselves while
     * hidden.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }
}
