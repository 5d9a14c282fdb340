package app.ui.mvp;

import android.os.Bundle;
import android.view.View;

/**
 * 提供生命周期接口
 */
public interface ViewLifecycle {

    /**
     * Like Lifecycle, plus a hook that receives the created View.
     */
    default void onCreate3(Bundle bundle) {
    }

    default void onViewCreated2(View view) {
    }

    default void bindListeners() {
    }

    int getLayoutId();

    /**
     * The fragments name each setup step differently; every name has an empty default here.
     * runViewHooks runs the view step once the layout exists, runDataHooks the data step and then
     * the listener step.
     */
    default void initView(View view) {
    }

    default void initViews(View view) {
    }

    default void initData(Bundle bundle) {
    }

    default void initListener() {
    }

    default void setListeners() {
    }

    default void runViewHooks(View view) {
        onViewCreated2(view);
        initView(view);
        initViews(view);
    }

    default void runDataHooks(Bundle bundle) {
        onCreate3(bundle);
        initData(bundle);
        initListener();
        setListeners();
        bindListeners();
    }
}
