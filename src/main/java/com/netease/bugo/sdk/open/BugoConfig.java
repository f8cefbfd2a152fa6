/*
 * Captures the host Activity and reads the channel from the manifest meta-data key BUGO_CHANNEL
 * when constructed. The channel stays null when there is no meta-data, no such key, or the package
 * lookup fails, and a failed lookup is only logged.
 */
package com.netease.bugo.sdk.open;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class BugoConfig {
    private final Activity mActivity;
    private String mChannel;

    public BugoConfig(Activity activity) {
        mActivity = activity;
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                mChannel = info.metaData.getString("BUGO_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("BugoSDK", "Application info not found", e);
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getChannel() {
        return mChannel;
    }
}
