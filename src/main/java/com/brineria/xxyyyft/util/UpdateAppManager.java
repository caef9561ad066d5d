/*
 * Downloads an update APK through the system DownloadManager and opens the installer when it
 * finishes. startDownload enqueues the request into the app's external Downloads folder, registers
 * a DownloadCompleteReceiver and starts a ProgressPoller on the calling thread's Handler. Both
 * reach back into this object through the static accessors to read downloadId, downloadManager and
 * listener, and to clear downloading and downloadReceiver. On success, installApk copies the file
 * into the cache directory and launches the installer through a FileProvider URI. Listener
 * callbacks are always posted to the main thread.
 */
package com.brineria.xxyyyft.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UpdateAppManager {
    public final Context context;
    public final String url;
    public final String fileName;
    /**
     * Set only when enqueue succeeds. It identifies the download for the receiver, the poller and
     * cancel.
     */
    public long downloadId;
    public DownloadManager downloadManager;
    /**
     * Guards against starting a second download. Only the receiver's success and failure branches
     * set it back to false.
     */
    public boolean downloading = false;
    public BroadcastReceiver downloadReceiver = new DownloadCompleteReceiver(this);
    public DownloadCallback listener;

    // 创建线程安全的回调执行环境
    public static void runOnMainThread(Runnable action) {
        // Uses post rather than a direct call, so the action runs later even when the caller is
        // already on the main thread.
        new Handler(Looper.getMainLooper()).post(action);
    }

    // 供下载广播接收器与进度轮询使用的访问方法
    public static DownloadManager getDownloadManager(UpdateAppManager manager) {
        return manager.downloadManager;
    }

    public static void setDownloadReceiver(UpdateAppManager manager, BroadcastReceiver receiver) {
        manager.downloadReceiver = receiver;
    }

    public static void setDownloading(UpdateAppManager manager, boolean downloading) {
        manager.downloading = downloading;
    }

    public static BroadcastReceiver getDownloadReceiver(UpdateAppManager manager) {
        return manager.downloadReceiver;
    }

    public static DownloadCallback getListener(UpdateAppManager manager) {
        return manager.listener;
    }

    public static long getDownloadId(UpdateAppManager manager) {
        return manager.downloadId;
    }

    public static void postOnMainThread(Runnable action) {
        runOnMainThread(action);
    }

    public static void installFromUri(UpdateAppManager manager, Uri uri) {
        manager.installApk(uri);
    }

    // 删除旧的apk
    public final void deleteOldApk() {
        // 删除旧的APK文件
        File oldFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        // Clears a leftover file with the same name before a new download writes there. A failed
        // delete is only logged.
        if (oldFile.exists()) {
            if (!oldFile.delete()) {
                Log.e("UpdateAppManager", "旧文件删除失败: " + oldFile.getAbsolutePath());
            }
        }
    }
    public final void installApk(Uri uri) {
        // FileProvider.getUriForFile throws when no provider with this authority covers the cache
        // directory. That exception lands in the catch below.
        String authority = context.getPackageName() + ".fileprovider";
        try {
            // 复制文件到缓存目录
            File cacheFile = copyUriToCache(context, uri);

            // 转换为安全URI
            Uri contentUri = FileProvider.getUriForFile(context, authority, cacheFile);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 添加读取权限标记

            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("installApk", "安装失败", e);
            // Failures in copying or in starting the installer are reported to the listener, not
            // rethrown.
            runOnMainThread(() -> listener.onFailure(e));
        }
    }
    /**
     * Always writes to the same name in the cache directory, overwriting any earlier copy. It
     * streams in 1 KB chunks until read returns -1.
     */
    public final File copyUriToCache(Context context, Uri sourceUri) throws IOException {
        // 创建缓存文件
        File cacheFile = new File(context.getCacheDir(), fileName);

        // 读取原始文件并写入缓存
        try (InputStream is = context.getContentResolver().openInputStream(sourceUri)) {
            if (is == null) throw new IOException("无法打开文件流");

            try (FileOutputStream fos = new FileOutputStream(cacheFile)) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            }
        }
        return cacheFile;
    }
    // 手动取消方法
    public void cancel() {
        // unregisterReceiver throws if the receiver is not registered. The error is logged, and
        // the field then stays non-null.
        if (downloadReceiver != null) {
            try {
                context.unregisterReceiver(downloadReceiver);
                downloadReceiver = null;
            } catch (Exception e) {
                Log.e("UpdateAppManager", "unregisterReceiver error", e);
            }
        }
        // 清理缓存的APK文件
        File cacheFile = new File(context.getCacheDir(), fileName);
        if (cacheFile.exists()) {
            if (!cacheFile.delete()) {
                Log.e("UpdateAppManager", "缓存APK删除失败: " + cacheFile.getAbsolutePath());
            }
        }
        // DownloadManager.remove stops the download and deletes its file and record. The poller
        // then sees an empty cursor and stops.
        if (downloadId != -1 && downloadManager != null) {
            downloadManager.remove(downloadId);
        }
    }

    public interface DownloadCallback {
        void onProgress(int percent);

        void onSuccess();

        void onFailure(Throwable e);
    }

    public UpdateAppManager(Context context, String url, String fileName) {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
    }

    public void startDownload(boolean showNotification) {
        // An empty or null URL fails at once and leaves the downloading flag untouched.
        if (url == null || url.isEmpty()) {
            if (listener != null) {
                runOnMainThread(() ->
                        listener.onFailure(new Exception("无效的下载地址")));
            }
            return;
        }
        if (downloading) return;
        downloading = true;
        // 在下载前删除旧的apk
        deleteOldApk();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        request.setAllowedOverRoaming(true);
        // 通知栏配置
        if (showNotification) {
            request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        } else {
            request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_HIDDEN);
        }
        // 兼容性配置
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            request.setVisibleInDownloadsUi(false);
        }
        request.setTitle("应用更新");
        request.setDescription("正在下载新版本...");

        // 存储路径为应用专属目录
        request.setDestinationInExternalFilesDir(
                context,
                Environment.DIRECTORY_DOWNLOADS, // 对应 /Download的子目录
                fileName
        );

        // Obtained lazily on the first download and reused afterwards.
        if (downloadManager == null) {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        if(downloadManager != null){
            downloadId = downloadManager.enqueue(request);
        }

        // A finished or cancelled download dropped its receiver; a new download needs one.
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadCompleteReceiver(this);
        }
        // On API 33 and above, registerReceiver takes an export flag. EXPORTED lets the broadcast
        // from the system download service reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // TIRAMISU=33
            context.registerReceiver(downloadReceiver,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                    Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(downloadReceiver,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }

        // 进度轮询
        Handler handler = new Handler();
        // new Handler() binds to the calling thread's Looper, so startDownload must run on a
        // Looper thread such as the main thread. The first poll comes after 100 ms.
        handler.postDelayed(new ProgressPoller(this,handler), 100);
    }

    public Cursor queryDownloadCursor() {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        // Returns a cursor that the caller must close. It throws if called before startDownload
        // has obtained downloadManager.
        return downloadManager.query(query);
    }

    public void setListener(DownloadCallback listener) {
        // Callbacks read this field when they run, so it can be set before or during a download.
        this.listener = listener;
    }

}
