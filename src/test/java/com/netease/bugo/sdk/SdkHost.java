package com.netease.bugo.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.netease.bugo.platform.PlatformService;
import com.netease.bugo.sdk.open.BugoUnityAdapter;

import org.keplerproject.luajava.LuaState;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The host's part, as a Unity game on a device with the platform app does it. */
public class SdkHost {
    /** Puts the platform stand-in on the device, starts the game's Activity and the SDK. */
    public static Activity startGame(String channel) {
        Application app = RuntimeEnvironment.getApplication();
        if (channel != null) {
            Bundle metaData = new Bundle();
            metaData.putString("BUGO_CHANNEL", channel);
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData = metaData;
        }
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(EventTracker.PLATFORM_PACKAGE, PlatformService.class.getName()),
                Robolectric.setupService(PlatformService.class).onBind(null));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BugoUnityAdapter.init(activity);
        return activity;
    }

    /** Runs what is due on the main thread, as Unity's main loop would. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the Lua global is set: the Lua callback comes back through an I/O thread. */
    public static String awaitLuaGlobal(LuaState lua, String name) throws InterruptedException {
        for (int i = 0; i < 500 && lua.getLuaObject(name).getString() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        return lua.getLuaObject(name).getString();
    }

    /** What reached Unity, as "object.method: message". */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static IntentFilter filter(String action, String category, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        return filter;
    }

    /** Installs an app with one activity that answers the filter. */
    public static void installApp(String packageName, IntentFilter filter) {
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, filter);
    }
}
