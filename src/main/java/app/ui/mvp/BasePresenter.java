/*
 * Base presenter that holds its view through a WeakReference and also through a strong field
 * copied from it. attachView ignores a null view and keeps any earlier one. detachView clears both
 * references and must follow an attach, because it dereferences viewRef.
 */
package app.ui.mvp;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * P层实现类基类
 *
 * @param <V> 视图类型
 */
public class BasePresenter<V extends MvpView> implements Presenter<V> {

    public WeakReference<V> viewRef;

    public V view;

    public BasePresenter() {
    }

    public void attachView(Context context, V v) {
        if (v != null) {
            this.viewRef = new WeakReference<>(v);
            this.view = this.viewRef.get();
        }
    }

    /**
     * 返回当前绑定的视图
     */
    public V getView() {
        return view;
    }

    /**
     * 解除对视图的引用
     */
    public void detachView() {
        this.viewRef.clear();
        this.viewRef = null;
        this.view = null;
    }
}
