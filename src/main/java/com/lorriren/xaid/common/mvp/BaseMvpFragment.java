package com.lorriren.xaid.common.mvp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorriren.xaid.common.listener.PerfectClickFragmentListener;

import app.logging.ToastUtils;
import app.ui.mvp.BasePresenter;
import app.ui.mvp.MvpView;
import app.ui.mvp.ViewLifecycle;

/**
 * Base for the tab fragments: inflates getLayoutId, runs the view hooks once the view exists and,
 * when the host activity is ready (subclasses set their host field before calling super), attaches
 * the presenter and runs the data and listener hooks.
 */
public abstract class BaseMvpFragment<V extends MvpView, P extends BasePresenter<V>> extends PerfectClickFragmentListener implements MvpView, ViewLifecycle {

    public P presenter;

    /**
     * createPresenter 创建该View的Presenter; may return null.
     */
    public abstract P createPresenter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        runViewHooks(view);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (presenter == null) {
            presenter = createPresenter();
        }
        if (presenter != null) {
            presenter.attachView(getContext(), (V) this);
        }
        runDataHooks(savedInstanceState);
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

    /**
     * Callers pass (code, msg) or (msg, code): the one that is not a number is shown.
     */
    public void showErrorToast(String code, String msg) {
        String text = TextUtils.isEmpty(msg) || TextUtils.isDigitsOnly(msg) ? code : msg;
        if (TextUtils.isEmpty(text) || TextUtils.isDigitsOnly(text)) {
            text = "服务器接口异常";
        }
        ToastUtils.showText(text);
    }
}
