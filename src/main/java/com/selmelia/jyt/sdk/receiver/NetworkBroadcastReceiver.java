package com.selmelia.jyt.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvotro.landing.utils.ContextUtils;

/**
 * 网络变化（android.net.conn.CONNECTIVITY_CHANGE）的接收器，每次都回调当前是否有网络
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

    public interface NetworkCallback {
        void callback(boolean isConnected);
    }

    private final NetworkCallback callback;

    public NetworkBroadcastReceiver(NetworkCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback != null) {
            callback.callback(ContextUtils.isNetworkAvailable(context));
        }
    }
}
