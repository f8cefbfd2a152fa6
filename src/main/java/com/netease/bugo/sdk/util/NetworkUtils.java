/*
 * Reports the active connection as 0 when there is none or it is not connected, 1 for Wi-Fi, and 2
 * for any other type.
 */
package com.netease.bugo.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /**
     * @return 0 无网络，1 Wi-Fi，2 其他网络
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The service cast above assumes the Context provides CONNECTIVITY_SERVICE.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
