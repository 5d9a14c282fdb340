package app.ui.mvp;

import android.os.Bundle;

/**
 * 提供生命周期接口
 */
public interface Lifecycle {

    /**
     * Creation hook receiving a Bundle, paired with onDestroy2 for teardown.
     */
    void onCreate2(Bundle bundle);

    void onDestroy2();

    int getLayoutId();
}
