package app.ui.mvp;

/**
 * presenter接口
 *
 * @param <V> 视图类型
 */
public interface Presenter<V extends MvpView> {
}
