/*
 * Implements the Android side of the ICommonAndroid calls used from Lua. Each method returns an
 * Object[] whose first element is a status code (0 on success, -1 or -101 on error) and whose
 * second is an error message or null, followed by any payload. openApp launches an installed
 * package, or else picks between a deep link, a store, a direct APK download or a tip. That choice
 * depends on network state, the JSON channel_status, the SDK channel and DeviceBrand checks.
 * downloadStatus polls the id that downloadApk returns, and isChannelLink reports a flag using
 * similar channel and brand checks.
 */
package com.netease.bugo.sdk.lua.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.netease.bugo.sdk.EventTracker;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.download.DownloadManager;
import com.netease.bugo.sdk.lua.interfaces.ICommonAndroid;
import com.netease.bugo.sdk.util.DeviceBrand;
import com.netease.bugo.sdk.util.LuaConverter;
import com.netease.bugo.sdk.util.NetworkUtils;
import com.netease.bugo.sdk.util.PackageUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONObject;
import org.keplerproject.luajava.LuaObject;

public class CommonAndroid implements ICommonAndroid {
    private static final int SIZE = 4096;
    private static final String ROOT_FILE_PATH = "bugoData";
    private static final String GAME_CONTAINER = "gameContainer";
    private static final String DEVICE_CONTAINER = "deviceContainer";

    /**
     * Returns the DownloadManager id for downloadUrl, and openApp passes it to Lua as the third
     * result so it can be polled with downloadStatus. A nonzero id from findDownloadId means the
     * URL is already known, so no second enqueue happens and no second "download_log" event is
     * tracked.
     */
    private long downloadApk(Context context,
                             String id,
                             String packageName,
                             String downloadUrl,
                             String name) {
        Log.v("openGame", "downloadApk");
        long downloadId = DownloadManager.getInstance().findDownloadId(downloadUrl);

        // 避免多次下载的问题
        if (downloadId != 0L) {
            return downloadId;
        }

        downloadId = DownloadManager.getInstance().enqueue(context, downloadUrl, name);
        EventTracker.getInstance().track("download_log", id, packageName, name, downloadUrl);
        Log.v("openGame", "download_id=" + downloadId);
        return downloadId;
    }

    /**
     * Resolves the deep link against the SDK context's PackageManager and opens it if some
     * activity handles it, otherwise opens the wap link without resolving it first. It returns
     * true in both branches, so in openApp the market and download fallbacks after a call to it
     * are skipped.
     */
    private boolean openDeepLink(Context context,
                                 String gameId,
                                 String deepLink,
                                 String wapLink) {
        Log.v("openGame", "openDeepLink");

        //尝试通过远程应用商店拉起
        Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW);
        deepLinkIntent.setData(Uri.parse(deepLink));

        PackageManager pm = BugoSDK.getInstance().getContext().getPackageManager();
        if (deepLinkIntent.resolveActivity(pm) != null) {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, while
            // an Activity context can start it in its own task.
            if (!(context instanceof Activity)) {
                deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(deepLinkIntent);
            EventTracker.getInstance().track("market_log", gameId);
        } else {
            //降级使用H5跳转
            Intent wapLinkIntent = new Intent(Intent.ACTION_VIEW);
            wapLinkIntent.setData(Uri.parse(wapLink));
            if (!(context instanceof Activity)) {
                wapLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(wapLinkIntent);
            EventTracker.getInstance().track("market_log", gameId);
        }

        return true;
    }
    /**
     * Forwards "checkUpdate" to the remote service held by EventTracker, with null argument and
     * callback. It returns {0, null} as soon as the call returns, and {-1, message} when it throws
     * RemoteException.
     */
    @Override
    public Object[] channelUpdate() {
            try {
                EventTracker.getInstance().getRemoteService().call("checkUpdate", null, null);
            } catch (RemoteException e) {
                e.printStackTrace();
                return new Object[]{
                        -1,
                        "远程调用失败"
                };
            }
            return new Object[]{
                    0,
                    null,
            };
        }

        /**
         * The third element says whether DownloadManager knows the id. When it is true, status,
         * downloaded bytes, total bytes, file path and file name follow in that order, and Lua
         * reads them by position. An unknown id still has status code 0.
         */
        @Override
        public Object[] downloadStatus(long downloadId) {
            DownloadManager.DownloadInfo downloadInfo=
                    DownloadManager.getInstance().getDownloadInfo(downloadId);
             if(downloadInfo!=null){
                 return new Object[]{
                         0,
                         null,
                         true,
                         downloadInfo.status,
                         downloadInfo.downloadedBytes,
                         downloadInfo.totalBytes,
                         downloadInfo.filePath,
                         downloadInfo.fileName
                 };
             }else{
                 return new Object[]{
                         0,
                         null,
                         false
                 };
             }
        }

    /**
     * Returns {0, null} at once, and the package list arrives later through the Lua callback, with
     * ctx passed through unchanged.
     */
    @Override
    public Object[] getinstalledPackagesAsync(final LuaObject callback, final Object ctx) {
        // The non-system package query runs on the IO scheduler, and observeOn moves delivery to
        // the Android main thread before the callback runs.
        Observable.create(new ObservableOnSubscribe<ArrayList<String>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<String>> emitter) throws Exception {
                ArrayList<String> packageList = PackageUtils.getNonSystemPackageNames(BugoSDK.getInstance().getContext());
                emitter.onNext(packageList);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<String>>() {
                    @Override
                    public void accept(ArrayList<String> packageList) throws Exception {
                        // The list is converted into a Lua table on the callback's own LuaState
                        // before it is handed to invokeCallback.
                        EventTracker.getInstance().invokeCallback(callback, ctx, LuaConverter.toLuaTable(callback.getLuaState(), packageList));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the error is only logged and the Lua callback is never
                        // invoked.
                        Log.e("lua", "getinstalledPackagesAsync failed", throwable);
                    }
                });
        return new Object[]{
                0,
                null
        };
    }

    /**
     * Only channel_status affects the result. A missing key, invalid JSON or a null json leaves it
     * at 0, because every parse error is caught here.
     */
    @Override
    public Object[] isChannelLink(String json) {
        boolean isOnline  = false;
        int channel_status = 0;
        try {
                JSONObject jsonObject =new JSONObject(json);
                String deepLink = "";
                String wapLink ="";

                if(jsonObject.has("deep_link")){
                    deepLink = jsonObject.getString("deep_link");
                }
                if(jsonObject.has("wap_link")){
                    wapLink = jsonObject.getString("wap_link");
                }
                if(jsonObject.has("channel_status")){
                    channel_status = jsonObject.getInt("channel_status");
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // With status 1, the "readboy" channel and the last three brand checks return true
            // only when the matching store package has a launch intent. The first two brand checks
            // return true unconditionally. A device matching none of them gets false.
            if (channel_status == 1) {
                Context context = BugoSDK.getInstance().getContext();
                if (context != null) {
                    PackageManager packageManager = context.getPackageManager();
                    if ("readboy".equals(BugoSDK.getInstance().getChannel())) {
                        Intent intent = packageManager.getLaunchIntentForPackage("cn.dream.android.appstore");
                        isOnline = (intent != null);
                    } else if (DeviceBrand.isHuawei()) {
                        isOnline = true;
                    } else if (DeviceBrand.isLimitedBrand()) {//限制品牌处理
                            isOnline = true;
                    } else if (DeviceBrand.isXiaomi()) {
                        Intent intent = packageManager.getLaunchIntentForPackage("com.xiaomi.market");
                        isOnline = (intent != null);
                    } else if (DeviceBrand.isVivo()) {
                        Intent intent = packageManager.getLaunchIntentForPackage("com.bbk.appstore");
                        isOnline = (intent != null);
                    } else if (DeviceBrand.isOppo()) {
                        Intent intent = packageManager.getLaunchIntentForPackage("com.oppo.market");
                        isOnline = (intent != null);
                    }
                } else {
                    // The -101 result arises only on the status-1 path, because the other path
                    // needs no PackageManager.
                    return new Object[]{
                            -101,
                            "no context existed",
                            isOnline
                    };
                }
            } else {
                // With any status other than 1, the flag is true only for the "readboy" channel or
                // the first two brand checks. For example, status 0 on a device matching no brand
                // gives {0, null, false}.
                isOnline = false;
                if ("readboy".equals(BugoSDK.getInstance().getChannel())) {
                        isOnline = true;
                    } else if (DeviceBrand.isHuawei()) {
                        isOnline = true;
                    } else if (DeviceBrand.isLimitedBrand()) {//限制品牌处理
                        isOnline = true;
                    }
            }
        return new Object[]{
                0,
                null,
                isOnline
        };
    }

    /**
     * A null or empty name is rejected with -1 before any context lookup, and otherwise the third
     * element is PackageUtils' answer.
     */
    @Override
    public Object[] isPackageInstalled(String packageName){
            if (TextUtils.isEmpty(packageName)){
                return new Object[] {
                        -1,
                        "empty package name"
                };
            }
            Context context=BugoSDK.getInstance().getContext();
            return new Object[] {
                    0,
                    null,
                    PackageUtils.isPackageInstalled(context,packageName)
            };
        }

    /**
     * The third element is downloadApk's id only when a download is started. Every other outcome
     * (launching, opening a store or link, or showing a tip) returns a third element of 0.
     */
    @Override
    public Object[] openApp(String id,
                                 String packageName,
                                 String downloadUrl,
                                 String name,
                                 String json) {
        Log.e("lua","openGame for android");
        boolean opened = false;
        Context context=BugoSDK.getInstance().getContext();
        if (context == null) {
            return new Object[]{
                    -101,
                    "no context existed"
            };
        }
        // An installed package is launched directly, and the network, the JSON and the channel are
        // not consulted.
        Intent intent=context.getPackageManager().getLaunchIntentForPackage(packageName);
        if(intent!=null){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else{
            // A network type of 0 is treated as offline: only a tip is shown and nothing is opened
            // or downloaded.
            if(NetworkUtils.getNetworkType(context)==0){
                      EventTracker.getInstance().getUi().showTip(null, "当前网络异常，请检查后重试", 2);
            }else{
                    String deepLink = null;
                    String wapLink = null;
                    int channel_status = 0;
                    // Invalid JSON leaves both links null and the status at 0, which sends control
                    // to the branch for statuses other than 1.
                    try {
                        JSONObject jsonObject =new JSONObject(json);
                        if(jsonObject.has("deep_link")){
                            deepLink = jsonObject.getString("deep_link");
                        }
                        if(jsonObject.has("wap_link")){
                            wapLink = jsonObject.getString("wap_link");
                        }
                        if(jsonObject.has("channel_status")){
                            channel_status = jsonObject.getInt("channel_status");
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    Log.v("openGame","deeplink:"+deepLink);
                    Log.v("openGame","waplink:"+wapLink);
                    Log.v("openGame","channel_status:"+channel_status);

                    if(channel_status==1){
                        if (!"readboy".equals(BugoSDK.getInstance().getChannel())) {
                            if (DeviceBrand.isHuawei()) {
                                // The deep link is tried only when both links are non-empty.
                                // Because openDeepLink returns true, openMarket is then skipped.
                                if (!TextUtils.isEmpty(deepLink) && !TextUtils.isEmpty(wapLink)) {
                                    opened = openDeepLink(context, id, deepLink, wapLink);
                                }

                                if (!opened) {
                                    // The store is tried first, then a direct download if a URL
                                    // exists, and otherwise a review tip is shown.
                                    if (!PackageUtils.openMarket(context, id, packageName, false)) {
                                        //拉起应用商店优先，失败时直接下载apk
                                        if (!TextUtils.isEmpty(downloadUrl)) {
                                            return new Object[]{0, null, downloadApk(context, id, packageName, downloadUrl, name)};
                                        }else {
                                            EventTracker.getInstance().getUi().showTip(null, "华为市场审核中，敬请期待", 2);
                                        }
                                    }
                                }
                            } else if (DeviceBrand.isLimitedBrand()) {//限制品牌逻辑
                                    // Limited brands call openMarket with true and never download,
                                    // showing a tip when the store fails to open.
                                    opened = PackageUtils.openMarket(context, id, packageName, true);
                                if (!opened) {
                                    EventTracker.getInstance().getUi().showTip(null, "敬请期待", 2);
                                }
                            } else {
                                // Other devices try the store, then the APK download, then the
                                // tip.
                                opened = PackageUtils.openMarket(context, id, packageName, false);
                                if (!opened) {
                                    if (!TextUtils.isEmpty(downloadUrl)) {
                                        return new Object[]{0, null, downloadApk(context, id, packageName, downloadUrl, name)};
                                    }else{
                                        EventTracker.getInstance().getUi().showTip(null, "敬请期待", 2);
                                    }
                                }
                            }

                        } else {
                            // The "readboy" channel only tries gotoDreamAppStore and shows a tip
                            // if it fails.
                            if (!PackageUtils.gotoDreamAppStore(context, id, packageName)) {
                                EventTracker.getInstance().getUi().showTip(null, "敬请期待", 2);
                            }
                        }
                    }else{
                        // Without status 1, only a device outside the channel and first-two-brand
                        // checks, with a non-empty downloadUrl, downloads. For example, status 0
                        // on such a device with a URL returns {0, null, id}.
                        if ("readboy".equals(BugoSDK.getInstance().getChannel())) {
                            EventTracker.getInstance().getUi().showTip(null, "敬请期待", 2);
                        } else if (DeviceBrand.isHuawei()) {
                            EventTracker.getInstance().getUi().showTip(null, "华为市场审核中，敬请期待", 2);
                        } else if (DeviceBrand.isLimitedBrand() || TextUtils.isEmpty(downloadUrl)) {
                            EventTracker.getInstance().getUi().showTip(null, "敬请期待", 2);
                        }else{
                            return new Object[]{0, null, downloadApk(context, id, packageName, downloadUrl, name)};
                        }
                }
            }
        }
        return new Object[]{
                0,
                null,
                0,
        };
    }


    /**
     * Opens the system downloads screen through the VIEW_DOWNLOADS action. When nothing resolves
     * it, a tip is shown but the result is still {0, null}, and -101 is returned only when there
     * is no context.
     */
    @Override
    public Object[] viewDownloads(){
        Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            Intent intent = new Intent("android.intent.action.VIEW_DOWNLOADS");
            PackageManager pm = BugoSDK.getInstance().getContext().getPackageManager();
            if (intent.resolveActivity(pm) != null) {
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }else{
                EventTracker.getInstance().getUi().showTip(null, "呀，跳转失败了！", 2);
            }
        }else {
            return new Object[]{
                    -101,
                    "no context existed"
            };
        }
        return new Object[]{
                0,
                null
        };
    }


}
