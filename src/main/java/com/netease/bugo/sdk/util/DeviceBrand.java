/*
 * Compares Build.MANUFACTURER, ignoring case, with fixed brand names; isLimitedBrand returns the
 * same as isEbbk.
 */
package com.netease.bugo.sdk.util;

import android.os.Build;

public class DeviceBrand {
    public static boolean isXiaomi() {
        return is("xiaomi");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    public static boolean isHuawei() {
        return is("huawei");
    }

    public static boolean isOppo() {
        return is("oppo");
    }

    public static boolean isEbbk() {
        return is("eebbk");
    }

    /**
     * 限制品牌：只能通过其应用市场（带上调用方）打开
     */
    public static boolean isLimitedBrand() {
        return isEbbk();
    }

    private static boolean is(String manufacturer) {
        // Calling equalsIgnoreCase on the literal means a null MANUFACTURER yields false instead
        // of throwing.
        return manufacturer.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
