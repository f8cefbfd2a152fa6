/*
 * Keeps the BugoConfig passed to init in a process-wide instance so other classes can reach the
 * host Activity and channel; both getters return null until init has run.
 */
package com.netease.bugo.sdk.core;

import android.content.Context;

import com.netease.bugo.sdk.open.BugoConfig;

public class BugoSDK {
    private static BugoSDK sInstance;
    private BugoConfig mConfig;

    public static synchronized BugoSDK getInstance() {
        if (sInstance == null) {
            sInstance = new BugoSDK();
        }
        return sInstance;
    }

    public void init(BugoConfig config) {
        mConfig = config;
    }

    public Context getContext() {
        return mConfig == null ? null : mConfig.getActivity();
    }

    public String getChannel() {
        return mConfig == null ? null : mConfig.getChannel();
    }
}
