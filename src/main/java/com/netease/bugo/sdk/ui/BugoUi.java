/*
 * Posts a toast to the main thread from any caller, using the application context of BugoSDK's
 * Activity; a non-empty title goes on its own line above the message.
 */
package com.netease.bugo.sdk.ui;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.bugo.sdk.core.BugoSDK;

public class BugoUi {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public void showTip(final String title, final String message, final int duration) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                String text = TextUtils.isEmpty(title) ? message : title + "\n" + message;
                Toast.makeText(BugoSDK.getInstance().getContext().getApplicationContext(), text, duration).show();
            }
        });
    }
}
