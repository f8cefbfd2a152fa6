/*
 * Keeps one process-wide connection to the platform app's SDK service. init binds the service
 * through a fresh RemoteService that carries the host's event handler. track packs an event name
 * and its arguments into a JSON array and sends it as the "track" call. invokeCallback hands a
 * result back to a Lua function on the main thread.
 */
package com.netease.bugo.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.netease.bugo.sdk.open.BugoEventHandler;
import com.netease.bugo.sdk.ui.BugoUi;

import org.json.JSONArray;
import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaObject;

public class EventTracker {
    public static final String PLATFORM_PACKAGE = "com.netease.bugo.platform";
    public static final String PLATFORM_ACTION = "com.netease.bugo.platform.action.SDK_SERVICE";
    private static final String TAG = "BugoSDK-Tracker";
    private static EventTracker sInstance;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final BugoUi mUi = new BugoUi();
    /**
     * Starts with no event handler so getRemoteService never returns null before init; each init
     * replaces it.
     */
    private RemoteService mRemoteService = new RemoteService(null);

    public static synchronized EventTracker getInstance() {
        if (sInstance == null) {
            sInstance = new EventTracker();
        }
        return sInstance;
    }

    public void init(Context context, BugoEventHandler handler) {
        mRemoteService = new RemoteService(handler);
        Intent intent = new Intent(PLATFORM_ACTION);
        intent.setPackage(PLATFORM_PACKAGE);
        // Binding through the application context keeps the connection independent of the passed
        // Activity; a false return means nothing answered the intent, and that is only logged.
        if (!context.getApplicationContext().bindService(intent, mRemoteService, Context.BIND_AUTO_CREATE)) {
            Log.e(TAG, "Platform service not found");
        }
    }

    public RemoteService getRemoteService() {
        return mRemoteService;
    }

    public BugoUi getUi() {
        return mUi;
    }

    public void track(String event, Object... args) {
        // Example: track("open", 7, true) sends the argument string ["open",7,true] with no reply
        // callback.
        JSONArray array = new JSONArray();
        array.put(event);
        for (Object arg : args) {
            array.put(arg);
        }
        try {
            // Before the service connects this throws a DeadObjectException, which the catch below
            // only logs.
            mRemoteService.call("track", array.toString(), null);
        } catch (RemoteException e) {
            Log.e(TAG, "Track failed: " + event, e);
        }
    }

    public void invokeCallback(final LuaObject callback, final Object ctx, final Object result) {
        // Posting to the main looper makes the Lua function run on the main thread with (ctx,
        // result), whatever thread called this.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.call(new Object[]{ctx, result});
                } catch (LuaException e) {
                    Log.e(TAG, "Lua callback failed", e);
                }
            }
        });
    }
}
