/*
 * Exercises CommonAndroid, the Lua-facing Android helpers, on a Robolectric device. Each check
 * compares the returned Object array, whose first two entries are a status code and a message. It
 * then looks at what the call left behind: the next started Activity, the latest toast, or the
 * download service's request count. setUp starts the game with no channel and idles so the
 * platform connection is in place. Tests change the manufacturer, installed apps and network state
 * to steer the paths openApp and isChannelLink take.
 */
package com.netease.bugo.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.common.CommonAndroid;
import com.netease.bugo.sdk.open.BugoConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class CommonAndroidTest {
    private static final String GAME = "com.example.game";
    private static final String CHANNEL_JSON = "{\"channel_status\":1}";
    /**
     * A launcher filter makes an installed package look like a launchable app.
     */
    private static final IntentFilter LAUNCHER = SdkHost.filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
    /**
     * It takes no Context; the tests set the Activity it works on through startGame or
     * BugoSDK.init.
     */
    private final CommonAndroid common = new CommonAndroid();
    private Activity activity;

    @Before
    public void setUp() {
        activity = SdkHost.startGame(null);
        SdkHost.idle();
    }

    /**
     * The same system service that DownloadManager.enqueue queues into, so request counts and
     * request shadows reflect openApp's downloads.
     */
    private DownloadManager downloads() {
        return (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Toasts are posted to the main thread, so the looper is idled before the latest one is read.
     */
    private static String latestTip() {
        SdkHost.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void isPackageInstalled() {
        SdkHost.installApp(GAME, LAUNCHER);
        // Results are {status, message, installed}; an empty package name gives status -1 with a
        // message and no third entry.
        assertArrayEquals(new Object[]{0, null, true}, common.isPackageInstalled(GAME));
        assertArrayEquals(new Object[]{0, null, false}, common.isPackageInstalled("com.example.absent"));
        assertArrayEquals(new Object[]{-1, "empty package name"}, common.isPackageInstalled(""));
    }

    /** Notes the last thread that asked for the package manager. */
    public static class GameActivity extends Activity {
        /**
         * Volatile because the listing writes it on another thread and the test reads it
         * afterwards.
         */
        volatile Thread packageManagerThread;

        @Override
        public PackageManager getPackageManager() {
            // Overwritten on each call, so it holds the thread of the latest package-manager
            // access.
            packageManagerThread = Thread.currentThread();
            return super.getPackageManager();
        }
    }

    @Test
    public void getinstalledPackagesAsyncHandsLuaTheNonSystemPackages() throws Exception {
        // The config uses this subclass rather than the setUp Activity, so its getPackageManager
        // override records which thread did the listing.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        BugoSDK.getInstance().init(new BugoConfig(game));
        SdkHost.installApp(GAME, LAUNCHER);
        PackageInfo system = new PackageInfo();
        system.packageName = "com.example.system";
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = system.packageName;
        // FLAG_SYSTEM marks this package as a system app, which the expected list below leaves
        // out.
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(activity.getPackageManager()).installPackage(system);
        LuaState lua = LuaStateFactory.newLuaState();
        // The Lua callback stores ctx and the comma-joined package names in the global "received",
        // which awaitLuaGlobal polls.
        lua.LdoString("function onPackages(ctx, packages) received = ctx .. ':' .. table.concat(packages, ',') end");

        // The direct result is only {0, null}; the package list arrives later through the
        // callback.
        assertArrayEquals(new Object[]{0, null},
                common.getinstalledPackagesAsync(lua.getLuaObject("onPackages"), "ctx"));
        // Expected order: the game's own package, then the installed one, with the system package
        // absent.
        assertEquals("ctx:" + activity.getPackageName() + "," + GAME, SdkHost.awaitLuaGlobal(lua, "received"));
        // The packages are listed off the main thread.
        assertNotSame(Looper.getMainLooper().getThread(), game.packageManagerThread);
    }

    @Test
    public void isChannelLinkOnXiaomiNeedsItsMarket() {
        // With this manufacturer, a channel link needs that brand's market app: false before it is
        // installed, true after, and false for input that is not JSON.
        ShadowBuild.setManufacturer("Xiaomi");
        assertArrayEquals(new Object[]{0, null, false}, common.isChannelLink(CHANNEL_JSON));
        SdkHost.installApp("com.xiaomi.market", LAUNCHER);
        assertArrayEquals(new Object[]{0, null, true}, common.isChannelLink(CHANNEL_JSON));
        assertArrayEquals(new Object[]{0, null, false}, common.isChannelLink("not json"));
    }

    @Test
    public void readboyChannelUsesTheDreamAppStore() {
        // A channel read from the manifest is not the interned literal.
        Activity readboy = SdkHost.startGame(new String("readboy"));
        // With this channel, even "{}" counts as a channel link.
        assertArrayEquals(new Object[]{0, null, true}, common.isChannelLink("{}"));
        // openApp returns {0, null, 0} and, instead of downloading, starts the store's detail
        // Activity with the game package in the "pkg" extra.
        assertArrayEquals(new Object[]{0, null, 0},
                common.openApp("7", GAME, "http://localhost/readboy.apk", "Game", CHANNEL_JSON));
        Intent store = shadowOf(readboy).getNextStartedActivity();
        assertEquals("cn.dream.android.appstore.ui.activity.AppDetailActivity_", store.getComponent().getClassName());
        assertEquals(GAME, store.getStringExtra("pkg"));
    }

    @Test
    public void openAppStartsAnInstalledGame() {
        SdkHost.installApp(GAME, LAUNCHER);
        // With the package installed and no URL, openApp returns 0 and launches the game.
        assertArrayEquals(new Object[]{0, null, 0}, common.openApp("7", GAME, null, "Game", "{}"));
        assertEquals(GAME, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void openAppOfflineOnlyShowsTheNetworkTip() {
        // A null active network makes the device look offline; openApp then only shows the network
        // tip and queues no download.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertArrayEquals(new Object[]{0, null, 0},
                common.openApp("7", GAME, "http://localhost/offline.apk", "Game", "{}"));
        assertEquals("当前网络异常，请检查后重试", latestTip());
        assertEquals(0, shadowOf(downloads()).getRequestCount());
    }

    @Test
    public void openAppOnXiaomiOpensItsMarket() {
        ShadowBuild.setManufacturer("Xiaomi");
        // This market answers VIEW intents with the market scheme, so openApp can send the game's
        // details URI to it.
        SdkHost.installApp("com.xiaomi.market", SdkHost.filter(Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "market"));
        assertArrayEquals(new Object[]{0, null, 0},
                common.openApp("7", GAME, "http://localhost/market.apk", "Game", CHANNEL_JSON));
        // The intent is pinned to the market package and carries the details URI for the game
        // package.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.xiaomi.market", market.getPackage());
        assertEquals("market://details?id=" + GAME, market.getDataString());
    }

    @Test
    public void openAppWithoutMarketDownloadsOnceOrShowsTip() {
        ShadowBuild.setManufacturer("Xiaomi");
        // A device's download ids start above 0; Robolectric's first is 0.
        downloads().enqueue(new DownloadManager.Request(Uri.parse("http://localhost/other.apk")));
        // The earlier request took id 0, so the game download gets id 1 in the third slot.
        Object[] first = common.openApp("7", GAME, "http://localhost/game.apk", "Game", CHANNEL_JSON);
        assertArrayEquals(new Object[]{0, null, 1L}, first);
        // A second call with the same URL returns the same id without queueing again; the count of
        // 2 is the earlier request plus one game download.
        assertArrayEquals(first, common.openApp("7", GAME, "http://localhost/game.apk", "Game", CHANNEL_JSON));
        assertEquals(2, shadowOf(downloads()).getRequestCount());

        // With no URL and no market, openApp queues nothing and only shows a tip.
        assertArrayEquals(new Object[]{0, null, 0}, common.openApp("7", GAME, null, "Game", CHANNEL_JSON));
        assertEquals("敬请期待", latestTip());
    }

    @Test
    public void downloadStatus() {
        // openApp's third slot holds the download id, boxed as a Long.
        long id = (Long) common.openApp("7", GAME, "http://localhost/status.apk", "Game", "{}")[2];
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads()).getRequest(id));
        // The shadow request is given a running status with 512 of 2048 bytes, so downloadStatus
        // has progress to report.
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setBytesSoFar(512);
        request.setTotalSize(2048);

        Object[] status = common.downloadStatus(id);
        // Layout: status, message, found, system status, bytes so far, total bytes, the path under
        // the app's external Download folder, and file name Game.apk derived from the name "Game".
        assertArrayEquals(new Object[]{0, null, true, DownloadManager.STATUS_RUNNING, 512L, 2048L,
                activity.getExternalFilesDir("Download") + "/Game.apk", "Game.apk"}, status);
        // An id with no download gives just {0, null, false}.
        assertArrayEquals(new Object[]{0, null, false}, common.downloadStatus(id + 1));
    }

    @Test
    public void viewDownloadsStartsTheDownloadsUiOrShowsTip() {
        // With nothing answering ACTION_VIEW_DOWNLOADS, the call still returns status 0 but shows
        // a tip and starts nothing.
        assertArrayEquals(new Object[]{0, null}, common.viewDownloads());
        assertEquals("呀，跳转失败了！", latestTip());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once an app answers the action, the same call starts it.
        SdkHost.installApp("com.example.downloads",
                SdkHost.filter(DownloadManager.ACTION_VIEW_DOWNLOADS, Intent.CATEGORY_DEFAULT, null));
        assertArrayEquals(new Object[]{0, null}, common.viewDownloads());
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
