// Stand-in for the platform app's service (another app, which can't run here). It keeps the
// Messenger of a "register" call for SDK events, answers each call that has a replyTo with what 0
// and a "result" naming the method and argument it received, and reports show, show_market and
// rate, which have no callback, as events.
package com.netease.bugo.platform;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class PlatformService extends Service {
    private static final List<String> EVENT_METHODS = Arrays.asList("show", "show_market", "rate");
    private Messenger mEvents;
    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String method = msg.getData().getString("method");
            if ("register".equals(method)) {
                mEvents = msg.replyTo;
                return;
            }
            JSONObject result = new JSONObject();
            try {
                result.put("method", method);
                result.put("argument", msg.getData().getString("argument"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            send(msg.replyTo, result.toString());
            if (EVENT_METHODS.contains(method)) {
                send(mEvents, result.toString());
            }
        }
    });

    private static void send(Messenger to, String result) {
        if (to == null) {
            return;
        }
        Message message = Message.obtain(null, 0);
        Bundle data = new Bundle();
        data.putString("result", result);
        message.setData(data);
        try {
            to.send(message);
        } catch (RemoteException e) {
            Log.e("Platform", "Send failed", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }
}
