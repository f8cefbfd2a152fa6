package com.netease.bugo.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.netease.bugo.sdk.lua.common.CommonAndroid;
import com.netease.bugo.sdk.open.BugoUnityAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** A game's start in a JVM of its own (surefire forks one a test class): no init yet. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    @Test
    public void beforeInitBindingAndRegistration() {
        CommonAndroid common = new CommonAndroid();
        assertArrayEquals(new Object[]{-101, "no context existed"},
                common.openApp("1", "com.example.game", "http://localhost/game.apk", "Game", "{}"));

        SdkHost.startGame(null);
        assertArrayEquals(new Object[]{-1, "远程调用失败"}, common.channelUpdate());
        SdkHost.idle();
        assertArrayEquals(new Object[]{0, null}, common.channelUpdate());

        BugoUnityAdapter.show();
        SdkHost.idle();
        assertEquals(Collections.emptyList(), SdkHost.unityMessages());
        BugoUnityAdapter.registerCallback("Game", "OnEvent");
        BugoUnityAdapter.show();
        SdkHost.idle();
        assertEquals(Collections.singletonList("Game.OnEvent: {\"code\":0,\"data\":{\"method\":\"show\"}}"),
                SdkHost.unityMessages());
    }
}
