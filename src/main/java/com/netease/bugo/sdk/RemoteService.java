/*
 * Implements the messenger protocol with the platform service. call wraps an optional BugoCallback
 * in a reply Messenger on the main looper, and send packs method and argument into a Message. On
 * connect, the service's Messenger is stored and "register" is sent right away with a second reply
 * Messenger that passes each later message to the BugoEventHandler. mService is the shared state:
 * set on connect, cleared on disconnect and checked before every send.
 */
package com.netease.bugo.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.netease.bugo.sdk.open.BugoCallback;
import com.netease.bugo.sdk.open.BugoEventHandler;

/**
 * The connection to the platform app's service. Each call is a Message whose data holds "method"
 * and "argument"; replies and SDK events come back with the data "result".
 */
public class RemoteService implements ServiceConnection {
    private final BugoEventHandler mEventHandler;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected.
     */
    private Messenger mService;

    RemoteService(BugoEventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    public void call(String method, String argument, final BugoCallback callback) throws RemoteException {
        Messenger replyTo = null;
        // Without a callback replyTo stays null, so no reply Messenger goes with the call.
        if (callback != null) {
            // The reply handler runs on the main looper, so the callback runs on the main thread
            // and gets only the "result" string.
            replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    callback.onGetMessage(msg.getData().getString("result"));
                }
            });
        }
        send(method, argument, replyTo);
    }

    private void send(String method, String argument, Messenger replyTo) throws RemoteException {
        if (mService == null) {
            // DeadObjectException is a RemoteException, so callers that catch RemoteException also
            // handle the not-connected case.
            throw new DeadObjectException("Platform service not connected");
        }
        Bundle data = new Bundle();
        data.putString("method", method);
        data.putString("argument", argument);
        Message message = Message.obtain();
        message.setData(data);
        message.replyTo = replyTo;
        mService.send(message);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = new Messenger(service);
        try {
            // Must follow the assignment above, since send throws while mService is null.
            send("register", null, new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Each message arriving here becomes an event, with msg.what as its code.
                    mEventHandler.onEvent(msg.what, msg.getData().getString("result"));
                }
            }));
        } catch (RemoteException e) {
            Log.e("BugoSDK-Remote", "Register failed", e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // From here, calls fail with DeadObjectException until the service connects again.
        mService = null;
    }
}
