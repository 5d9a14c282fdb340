package password.mask;

import com.lorriren.xaid.password.XaidGridPasswordView;

/**
 * 用于登记{@link XaidGridPasswordView.PasswordChangedListener}的接口。
 */
public interface PasswordChangeSource {

    /**
     * Sets the password changed listener.
     *
     * @param listener the listener
     */
    void setOnPasswordChangedListener(XaidGridPasswordView.PasswordChangedListener listener);
}
