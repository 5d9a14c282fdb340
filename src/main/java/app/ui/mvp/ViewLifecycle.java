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
    void onCreate3(Bundle bundle);

    void onViewCreated2(View view);

    void onDestroy3();

    int getLayoutId();
}
