package app.ui.mvp;

/**
 * 基本必要接口
 */
public interface MvpView {

}
