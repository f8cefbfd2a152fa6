/*
 * Checks that each BugoUnityAdapter call reaches the platform service and comes back as an
 * "object.method: message" line read through SdkHost.unityMessages. setUp starts the game and
 * registers Game.OnEvent. Calls that name their own receiver reply there, while show, showMarket
 * and rate, which name none, come back through the event receiver with code 0.
 */
package com.netease.bugo.sdk;

import static org.junit.Assert.assertEquals;

import com.netease.bugo.sdk.open.BugoUnityAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BugoUnityAdapterTest {
    @Before
    public void setUp() {
        SdkHost.startGame(null);
        BugoUnityAdapter.registerCallback("Game", "OnEvent");
        // Runs the pending main-looper work from binding and registration before each test.
        SdkHost.idle();
    }

    private static void assertUnityGot(String... messages) {
        // Replies arrive through main-looper handlers, so pending messages are run before the log
        // is read.
        SdkHost.idle();
        assertEquals(Arrays.asList(messages), SdkHost.unityMessages());
    }

    @Test
    public void login() {
        BugoUnityAdapter.login("Game", "OnLogin");
        assertUnityGot("Game.OnLogin: {\"method\":\"login\"}");
    }

    @Test
    public void auth() {
        BugoUnityAdapter.auth(3, "Game", "OnAuth");
        assertUnityGot("Game.OnAuth: {\"method\":\"auth\",\"argument\":\"3\"}");
    }

    @Test
    public void showArrivesAsEvent() {
        BugoUnityAdapter.show();
        assertUnityGot("Game.OnEvent: {\"code\":0,\"data\":{\"method\":\"show\"}}");
    }

    @Test
    public void showMarketArrivesAsEvent() {
        BugoUnityAdapter.showMarket();
        assertUnityGot("Game.OnEvent: {\"code\":0,\"data\":{\"method\":\"show_market\"}}");
    }

    @Test
    public void rateArrivesAsEvent() {
        BugoUnityAdapter.rate();
        assertUnityGot("Game.OnEvent: {\"code\":0,\"data\":{\"method\":\"rate\"}}");
    }

    @Test
    public void parentalLock() {
        BugoUnityAdapter.parentalLock("Game", "OnLock");
        assertUnityGot("Game.OnLock: {\"method\":\"parent_verify\"}");
    }

    @Test
    public void callRepliesOnlyWhenBothNamesAreGiven() {
        BugoUnityAdapter.call("user_info", "{\"id\":7}", "Game", "OnCall");
        // A null method name means no reply is expected, so only the first call appears.
        BugoUnityAdapter.call("sync", null, "Game", null);
        assertUnityGot("Game.OnCall: {\"method\":\"user_info\",\"argument\":\"{\\\"id\\\":7}\"}");
    }
}
