/*
 * Exposes BugoApi to Unity through static methods that log each call and forward it to the SDK.
 * Callback strings come back through UnitySendMessage to a named GameObject and method. Events
 * from the handler installed by init are wrapped as JSON with code and data and sent to the target
 * stored by registerCallback. login, auth, parentalLock and call instead carry their own target
 * names.
 */
package com.netease.bugo.sdk.open;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class BugoUnityAdapter {
    /**
     * These statics are read each time an event fires, not when init runs, so calling
     * registerCallback again redirects later events.
     */
    private static String mCallbackObj;
    private static String mCallbackMethod;
    public static void init(Activity activity){
        Log.e("magic", "UnityAdapter magic 20200106");
        Log.i("BugoSDK-Adapter", "Call SDK API: init");
        BugoConfig config = new BugoConfig(activity);
        BugoEventHandler handler = new BugoEventHandler() {
            @Override
            public void onEvent(int code, String msg) {
                // 能解析为JSON时作为对象嵌入，否则作为字符串
                Object data = msg;
                // A msg that parses as a JSON object is nested as an object, and any other text is
                // kept as a string. For example, msg "ok" with code 0 is sent as the object {code:
                // 0, data: "ok"}.
                try {
                    data = new JSONObject(msg);
                } catch (JSONException e) {
                    // ignore
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", code);
                    jsonObject.put("data", data);
                    msg = jsonObject.toString();
                    // Events raised before registerCallback are dropped, because unitySendMessage
                    // requires non-empty names.
                    unitySendMessage(mCallbackObj, mCallbackMethod, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        BugoApi.init(config, handler);
    }

    public static void registerCallback(String obj, String method) {
        Log.i("BugoSDK-Adapter", "Call SDK API: register callback");
        mCallbackObj = obj;
        mCallbackMethod = method;
    }

    public static void login(final String objName, final String methodName) {
        Log.i("BugoSDK-Adapter", "Call SDK API: login");
        BugoApi.login(new BugoCallback() {
            @Override
            public void onGetMessage(String msg) {
                unitySendMessage(objName, methodName, msg);
            }
        });
    }

    public static void auth(int type, final String objName, final String methodName) {
        Log.i("BugoSDK-Adapter", "Call SDK API: auth");
        BugoApi.auth(type, new BugoCallback() {
            @Override
            public void onGetMessage(String msg) {
                unitySendMessage(objName, methodName, msg);
            }
        });
    }

    public static void show() {
        Log.i("BugoSDK-Adapter", "Call SDK API: show");
        BugoApi.show();
    }

    public static void showMarket() {
        Log.i("BugoSDK-Adapter", "Call SDK API: show market");
        BugoApi.showMarket();
    }

    public static void rate() {
        Log.i("BugoSDK-Adapter", "Call SDK API: rate");
        BugoApi.rate();
    }

    public static void parentalLock(final String objName, final String methodName) {
        Log.i("BugoSDK-Adapter", "Call SDK API: parental lock");
        // Parental lock is the generic call "parent_verify" with a null argument.
        BugoApi.call("parent_verify", null, new BugoCallback() {
            @Override
            public void onGetMessage(String msg) {
                unitySendMessage(objName, methodName, msg);
            }
        });
    }

    public static void call(String method, String argument, final String objName, final String methodName) {
        Log.i("BugoSDK-Adapter", "Call SDK API: call " + method);
        // If either name is null, BugoApi.call receives a null callback. Empty names still build a
        // callback, but unitySendMessage then drops its messages.
        BugoCallback callback = null;
        if (objName != null && methodName != null) {
            callback = new BugoCallback() {
                @Override
                public void onGetMessage(String msg) {
                    unitySendMessage(objName, methodName, msg);
                }
            };
        }
        BugoApi.call(method, argument, callback);
    }

    /**
     * Messages go to the objName and methodName passed in, and nothing is sent unless both are
     * non-empty. A null msg is dropped, and exceptions from
     * UnitySendMessage are logged rather than thrown.
     */
    private static void unitySendMessage(String objName, String methodName, String msg) {
        if (msg == null) {
            Log.e("BugoSDK-Adapter", "Callback message is empty");
            return;
        }
        if (TextUtils.isEmpty(objName) || TextUtils.isEmpty(methodName)) {
            Log.e("BugoSDK-Adapter", "Callback object is empty!");
            return;
        }

        try {
            Log.i("BugoSDK-Adapter", "Send Message to APP: " + msg);
            // UnitySendMessage is given the caller's target names and the raw message string
            // unchanged.
            UnityPlayer.UnitySendMessage(objName, methodName, msg);
        } catch (Exception e) {
            Log.e("BugoSDK-Adapter", "Caught a exception", e);
        }
    }
}
