/*
 * Wraps the system download service. enqueue starts an APK download into the app's external
 * Downloads folder and records its id by URL. findDownloadId looks that id up again.
 * getDownloadInfo reads one download's status, byte counts and local file into a DownloadInfo. The
 * URL map is held only in memory by the singleton, and getDownloadInfo takes its Context from
 * BugoSDK, so BugoSDK must be initialised first.
 */
package com.netease.bugo.sdk.download;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.netease.bugo.sdk.core.BugoSDK;

import java.util.HashMap;
import java.util.Map;

public class DownloadManager {
    private static DownloadManager sInstance;
    private final Map<String, Long> mDownloadIds = new HashMap<String, Long>();

    public static class DownloadInfo {
        public int status;
        public long downloadedBytes;
        public long totalBytes;
        public String filePath;
        public String fileName;
    }

    public static synchronized DownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }
        return sInstance;
    }

    public long enqueue(Context context, String url, String name) {
        android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(Uri.parse(url));
        request.setTitle(name);
        // The file is the name plus ".apk"; for example, name "Game" gives Download/Game.apk under
        // the app's external files directory.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name + ".apk");
        long downloadId = systemManager(context).enqueue(request);
        // A repeated URL overwrites the earlier id, so the map keeps the latest download per URL.
        mDownloadIds.put(url, downloadId);
        return downloadId;
    }

    public long findDownloadId(String url) {
        Long downloadId = mDownloadIds.get(url);
        // 0 means no download was recorded for this URL.
        return downloadId == null ? 0L : downloadId;
    }

    public DownloadInfo getDownloadInfo(long downloadId) {
        Cursor cursor = systemManager(BugoSDK.getInstance().getContext())
                .query(new android.app.DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return null;
        }
        try {
            // An id with no matching row yields null, as does a null cursor.
            if (!cursor.moveToFirst()) {
                return null;
            }
            DownloadInfo info = new DownloadInfo();
            info.status = cursor.getInt(cursor.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_STATUS));
            info.downloadedBytes = cursor.getLong(cursor.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            info.totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            String localUri = cursor.getString(cursor.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_LOCAL_URI));
            // When the local URI is null, filePath and fileName stay null.
            if (localUri != null) {
                Uri uri = Uri.parse(localUri);
                // For a URI ending in /Download/Game.apk, filePath is the whole path and fileName
                // is Game.apk.
                info.filePath = uri.getPath();
                info.fileName = uri.getLastPathSegment();
            }
            return info;
        } finally {
            // Runs on every path once the cursor exists, including the early null return.
            cursor.close();
        }
    }

    private static android.app.DownloadManager systemManager(Context context) {
        return (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }
}
