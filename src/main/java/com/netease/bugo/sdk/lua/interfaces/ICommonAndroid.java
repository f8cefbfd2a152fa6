/*
 * Declares the Android operations offered to the SDK's Lua scripts; as the tests show, each
 * returns an Object array that starts with a status code and a message, followed by any results.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

public interface ICommonAndroid {
    Object[] channelUpdate();

    Object[] downloadStatus(long downloadId);

    Object[] getinstalledPackagesAsync(LuaObject callback, Object ctx);

    Object[] isChannelLink(String json);

    Object[] isPackageInstalled(String packageName);

    Object[] openApp(String id, String packageName, String downloadUrl, String name, String json);

    Object[] viewDownloads();
}
