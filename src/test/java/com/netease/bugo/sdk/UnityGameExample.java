/*
 * Runs the whole flow once and prints logs and results to standard output. It starts the game,
 * registers an event receiver, and sends each adapter call with the main looper idled after it so
 * replies are delivered in order. It then calls CommonAndroid the way the Lua scripts would,
 * including the asynchronous package listing, whose callback result is awaited.
 */
package com.netease.bugo.sdk;

import android.content.Intent;

import com.netease.bugo.sdk.lua.common.CommonAndroid;
import com.netease.bugo.sdk.open.BugoUnityAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * The start: a Unity game's calls into the SDK, then the SDK's Lua scripts' calls into
 * CommonAndroid. Run with: mvn -B test -Dtest=UnityGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
    @Test
    public void play() throws Exception {
        // Sending ShadowLog to System.out prints the logged traffic, including each message that
        // reached the game.
        ShadowLog.stream = System.out;
        SdkHost.startGame(null);
        // Runs the main-looper work left by startGame before the first call.
        SdkHost.idle();
        BugoUnityAdapter.registerCallback("BugoManager", "OnSdkEvent");
        BugoUnityAdapter.login("BugoManager", "OnLogin");
        SdkHost.idle();
        BugoUnityAdapter.auth(1, "BugoManager", "OnAuth");
        SdkHost.idle();
        BugoUnityAdapter.show();
        SdkHost.idle();
        BugoUnityAdapter.showMarket();
        SdkHost.idle();
        BugoUnityAdapter.rate();
        SdkHost.idle();
        BugoUnityAdapter.parentalLock("BugoManager", "OnParentalLock");
        SdkHost.idle();
        BugoUnityAdapter.call("user_info", "{\"fields\":\"nickname\"}", "BugoManager", "OnCall");
        SdkHost.idle();

        SdkHost.installApp("com.example.game", SdkHost.filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null));
        CommonAndroid common = new CommonAndroid();
        System.out.println("Lua <- isPackageInstalled: "
                + Arrays.toString(common.isPackageInstalled("com.example.game")));
        System.out.println("Lua <- openApp: "
                + Arrays.toString(common.openApp("42", "com.example.game", null, "Example Game", "{}")));
        LuaState lua = LuaStateFactory.newLuaState();
        lua.LdoString("function onPackages(ctx, packages) received = ctx .. ': ' .. table.concat(packages, ', ') end");
        System.out.println("Lua <- getinstalledPackagesAsync: "
                + Arrays.toString(common.getinstalledPackagesAsync(lua.getLuaObject("onPackages"), "packages")));
        // The callback runs later on the main thread, so the global is polled until it is set.
        System.out.println("Lua callback got " + SdkHost.awaitLuaGlobal(lua, "received"));
    }
}
