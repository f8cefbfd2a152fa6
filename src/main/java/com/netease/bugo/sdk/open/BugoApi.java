/*
 * Gives the host app static entry points. init stores the config in BugoSDK and binds the platform
 * service through EventTracker. The other methods send named calls through the shared
 * RemoteService. A RemoteException, such as one from calling before the service connects, is
 * logged rather than thrown.
 */
package com.netease.bugo.sdk.open;

import android.os.RemoteException;
import android.util.Log;

import com.netease.bugo.sdk.EventTracker;
import com.netease.bugo.sdk.core.BugoSDK;

public class BugoApi {
    public static void init(BugoConfig config, BugoEventHandler handler) {
        BugoSDK.getInstance().init(config);
        EventTracker.getInstance().init(config.getActivity(), handler);
    }

    public static void login(BugoCallback callback) {
        call("login", null, callback);
    }

    public static void auth(int type, BugoCallback callback) {
        // The auth type travels as its decimal string; for example, 3 becomes "3".
        call("auth", String.valueOf(type), callback);
    }

    public static void show() {
        call("show", null, null);
    }

    public static void showMarket() {
        call("show_market", null, null);
    }

    public static void rate() {
        call("rate", null, null);
    }

    public static void call(String method, String argument, BugoCallback callback) {
        try {
            EventTracker.getInstance().getRemoteService().call(method, argument, callback);
        } catch (RemoteException e) {
            Log.e("BugoSDK", "Remote call failed: " + method, e);
        }
    }
}
