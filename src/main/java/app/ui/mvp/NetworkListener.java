/*
 * Callbacks for network changes: a new network type, or a lost connection.
 */
package app.ui.mvp;

import com.lorriren.xaid.common.utils.xaid.NetworkUtils;

/**
 * 用于网络状态监听
 */
public interface NetworkListener {

    void onNetworkChanged(NetworkUtils.NetworkType networkType);

    void onNetworkLost();
}
