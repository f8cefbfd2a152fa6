/*
 * Reads the installed-package list and opens an app-store detail page for a given package.
 * getNonSystemPackageNames and isPackageInstalled query the PackageManager, and openMarket uses
 * isPackageInstalled on one brand branch to pick between two store packages. Both store-opening
 * methods record a "market_log" event with the caller's position only after startActivity returns
 * without throwing. All methods are static and share no state.
 */
package com.netease.bugo.sdk.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.netease.bugo.sdk.EventTracker;

import java.util.ArrayList;
import java.util.List;

public class PackageUtils {

    public static ArrayList<String> getNonSystemPackageNames(Context context) {
        PackageManager pm = context.getPackageManager();
        ArrayList<String> list = new ArrayList<String>();
        try {
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            if (packages != null) {
                for (PackageInfo info : packages) {
                    // A package is kept only when neither the system flag nor the updated-system
                    // flag is set, so preinstalled apps are dropped even after they are updated.
                    // Any exception returns whatever was collected so far, which may be an empty
                    // list.
                    if ((info.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0) {
                        list.add(info.packageName);
                    }
                }
            }
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * 判断应用是否已经安装
     *
     * @param context     上下文
     * @param packageName 包名
     * @return true：已安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        // Only NameNotFoundException is caught. A found package yields non-null info, so the
        // result is true.
        return packageInfo != null;
    }

    /**
     * 跳转到 cn.dream 应用市场的应用详情页
     *
     * @param context     上下文
     * @param position    上报的位置信息
     * @param packageName 需要跳转的包名
     * @return 方法是否成功
     */
    public static boolean gotoDreamAppStore(Context context, String position, String packageName) {
        Log.v("update", "gotoReadBoyMarket");
        boolean started;
        Intent boyIntent = new Intent();
        boyIntent.setComponent(new ComponentName("cn.dream.android.appstore",
                "cn.dream.android.appstore.ui.activity.AppDetailActivity_"));
        // CLEAR_TASK together with NEW_TASK starts the store activity in a fresh task. This also
        // lets a non-Activity context launch it.
        boyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        boyIntent.putExtra("pkg", packageName);
        try {
            context.startActivity(boyIntent);
            started = true;
            // Tracking runs only after startActivity returns, so a failed launch is never logged
            // and returns false.
            EventTracker.getInstance().track("market_log", position);
        } catch (Exception e) {
            Log.e("openGame", e.getMessage());
            started = false;
        }
        return started;
    }

    /**
     * 检查对应应用市场是否可用，若市场可用跳转市场
     *
     * @param context     上下文
     * @param position    上报的位置信息
     * @param packageName 需要跳转的包名
     * @return 方法是否成功
     */
    public static boolean openMarket(Context context, String position, String packageName, boolean isShowCaller) {
        Log.v("update", "gotoMarket");
        boolean marketChosen = false;
        String url = "market://details?id=" + packageName;
        if (isShowCaller) {
            url = url + "&caller=" + context.getPackageName();
        }
        Uri marketUri = Uri.parse(url);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        // The first matching brand check wins, and each branch binds the intent to one store
        // package. For any other brand the method returns false without trying a generic market.
        if (DeviceBrand.isXiaomi()) {
            marketIntent.setPackage("com.xiaomi.market");
            marketChosen = true;
        } else if (DeviceBrand.isVivo()) {
            marketIntent.setPackage("com.bbk.appstore");
            marketChosen = true;
        } else if (DeviceBrand.isHuawei()) {
            marketIntent.setPackage("com.huawei.appmarket");
            marketChosen = true;
        } else if (DeviceBrand.isEbbk()) {
            marketIntent.setPackage("com.eebbk.bbkmiddlemarket");
            marketChosen = true;
        } else if (DeviceBrand.isOppo()) {
            String oppoPackage;
            // Uses the first store package when it is installed and falls back to the second
            // otherwise.
            if (isPackageInstalled(context, "com.heytap.market")) {
                oppoPackage = "com.heytap.market";
            } else {
                oppoPackage = "com.oppo.market";
            }
            marketIntent.setPackage(oppoPackage);
            marketChosen = true;
        }
        if (!marketChosen) {
            return false;
        }
        // Resolving with MATCH_DEFAULT_ONLY confirms that the bound store has an activity that
        // handles this view intent before launching. A null result makes the method return false.
        ActivityInfo activityInfo = marketIntent
                .resolveActivityInfo(context.getPackageManager(),
                        PackageManager.MATCH_DEFAULT_ONLY);
        if (activityInfo != null) {
            // NEW_TASK is required when an activity is started from a non-Activity context.
            if (!(context instanceof Activity)) {
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(marketIntent);
                EventTracker.getInstance().track("market_log", position);
                return true;
            } catch (Exception e) {
                Log.e("openGame", e.getMessage());
                return false;
            }
        }
        return false;
    }

}
