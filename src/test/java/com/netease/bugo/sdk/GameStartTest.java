package com.netease.bugo.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.bugo.sdk.lua.common.CommonAndroid;
import com.netease.bugo.sdk.open.BugoUnityAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

/** A game's start in a JVM of its own (surefire forks one a test class): no init yet. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    @Test
    public void beforeInitBindingAndRegistration() throws Exception {
        CommonAndroid common = new CommonAndroid();
        assertArrayEquals(new Object[]{-101, "no context existed"},
                common.openApp("1", "com.example.game", "http://localhost/game.apk", "Game", "{}"));
        // Without a context the listing fails; the failure is logged, not thrown at the app.
        LuaState lua = LuaStateFactory.newLuaState();
        lua.LdoString("function onPackages(ctx, packages) end");
        common.getinstalledPackagesAsync(lua.getLuaObject("onPackages"), null);
        String failure = "getinstalledPackagesAsync failed";
        for (int i = 0; i < 500 && !ShadowLog.getLogsForTag("lua").toString().contains(failure); i++) {
            SdkHost.idle();
            Thread.sleep(10);
        }
        assertTrue(ShadowLog.getLogsForTag("lua").toString().contains(failure));

        SdkHost.startGame(null);
        assertArrayEquals(new Object[]{-1, "远程调用失败"}, common.channelUpdate());
        SdkHost.idle();
        assertArrayEquals(new Object[]{0, null}, common.channelUpdate());

        // Before registerCallback events are dropped; replies still go to the names given.
        BugoUnityAdapter.show();
        BugoUnityAdapter.login("Game", "OnLogin");
        SdkHost.idle();
        String login = "Game.OnLogin: {\"method\":\"login\"}";
        assertEquals(Collections.singletonList(login), SdkHost.unityMessages());
        BugoUnityAdapter.registerCallback("Game", "OnEvent");
        BugoUnityAdapter.show();
        SdkHost.idle();
        assertEquals(Arrays.asList(login, "Game.OnEvent: {\"code\":0,\"data\":{\"method\":\"show\"}}"),
                SdkHost.unityMessages());
    }
}
