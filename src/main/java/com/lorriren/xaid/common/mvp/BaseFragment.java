package com.lorriren.xaid.common.mvp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorriren.xaid.common.listener.PerfectClickFragmentListener;

import app.ui.mvp.ViewLifecycle;

/**
 * Base for fragments (BaseMvpFragment adds a presenter): filters clicks, inflates getLayoutId,
 * runs the view hooks once the view exists and the data and listener hooks when the host activity
 * is ready.
 */
public abstract class BaseFragment extends PerfectClickFragmentListener implements ViewLifecycle {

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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        runDataHooks(savedInstanceState);
    }
}
