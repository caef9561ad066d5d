/*
 * Handles the system download-complete broadcast for the one download its UpdateAppManager
 * started, and reads that download's final status from DownloadManager. On success it clears the
 * downloading flag, posts 100 percent progress and a success callback, then hands the downloaded
 * file's URI to the manager for install. On failure it clears the flag and posts a failure
 * callback. In both final cases it unregisters itself and nulls the manager's receiver field, so
 * the next startDownload registers a fresh one.
 */
package com.brineria.xxyyyft.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

class DownloadCompleteReceiver extends BroadcastReceiver {
    private final UpdateAppManager owner;

    public DownloadCompleteReceiver(UpdateAppManager owner) {
        this.owner = owner;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // Ignores broadcasts for other apps' downloads or older ids, and a missing extra, which
        // defaults to -1.
        if (completedId == -1 || completedId != UpdateAppManager.getDownloadId(owner)) {
            return;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(UpdateAppManager.getDownloadId(owner));
        Cursor cursor = UpdateAppManager.getDownloadManager(owner).query(query);

        // An empty cursor (for example, a record already removed by cancel) falls through to close
        // with no callback. Any status other than success or failure leaves the receiver
        // registered.
        if(cursor.moveToFirst()){
            int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    UpdateAppManager.setDownloading(owner, false);
                    if(UpdateAppManager.getListener(owner) != null){
                        // The listener is fetched again inside each runnable, so a listener
                        // replaced before the post runs is the one called.
                        UpdateAppManager.postOnMainThread(() ->
                                UpdateAppManager.getListener(owner).onProgress(100));

                        UpdateAppManager.postOnMainThread(() ->
                                UpdateAppManager.getListener(owner).onSuccess());
                    }
                    // 返回一个文件的uri
                    Uri fileUri = UpdateAppManager.getDownloadManager(owner).getUriForDownloadedFile(UpdateAppManager.getDownloadId(owner));
                    UpdateAppManager.installFromUri(owner, fileUri);

                    // 返回时清理
                    context.unregisterReceiver(UpdateAppManager.getDownloadReceiver(owner));
                    // Nulling the field makes the registration state visible to cancel and
                    // startDownload.
                    UpdateAppManager.setDownloadReceiver(owner, null);
                    break;
                case DownloadManager.STATUS_FAILED:
                    UpdateAppManager.setDownloading(owner, false);
                    if(UpdateAppManager.getListener(owner) != null){
                        UpdateAppManager.postOnMainThread(() ->
                                UpdateAppManager.getListener(owner).onFailure(new Exception("下载失败")));
                    }
                    context.unregisterReceiver(UpdateAppManager.getDownloadReceiver(owner));
                    UpdateAppManager.setDownloadReceiver(owner, null);
                    break;
            }
        }
        // Closed on every path that reaches the query, including an empty result.
        cursor.close();
    }
}
