package app.ui.mvp;

import android.os.Bundle;

/**
 * 提供生命周期接口
 */
public interface Lifecycle {

    /**
     * Creation hook receiving a Bundle.
     */
    default void onCreate2(Bundle bundle) {
    }

    default void bindListeners() {
    }

    int getLayoutId();

    /**
     * The screens name each setup step differently. Every name has an empty default here, and
     * runSetupHooks calls them all once, in order: status bar and views, then data, then
     * listeners.
     * The three status bar names hand on to each other, so a screen may override any one of
     * them and call super.
     */
    default void initView() {
        initImmersiveBar();
    }

    default void initImmersiveBar() {
        setupImmersiveBar();
    }

    default void setupImmersiveBar() {
    }

    default void initParams(Bundle bundle) {
    }

    default void initData(Bundle bundle) {
    }

    default void setupTodo(Bundle bundle) {
    }

    default void initData() {
    }

    default void setListeners() {
    }

    default void initListener() {
    }

    default void initListeners() {
    }

    default void addListeners() {
    }

    default void registerListeners() {
    }

    default void runSetupHooks(Bundle bundle) {
        initParams(bundle);
        initView();
        onCreate2(bundle);
        initData(bundle);
        setupTodo(bundle);
        initData();
        setListeners();
        initListener();
        initListeners();
        addListeners();
        bindListeners();
        registerListeners();
    }
}
