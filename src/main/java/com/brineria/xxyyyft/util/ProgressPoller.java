/*
 * Polls DownloadManager for the manager's current download and posts the percentage to the
 * listener on the main thread. It reschedules itself on the same Handler every 200 ms until the
 * download reaches 100 percent, ends in success or failure, or its record disappears. The
 * DownloadCompleteReceiver, not this class, does the install and the cleanup.
 */
package com.brineria.xxyyyft.util;

import android.app.DownloadManager;
import android.database.Cursor;
import android.os.Handler;

public class ProgressPoller implements Runnable {
    private final UpdateAppManager owner;
    private final Handler handler;

    public ProgressPoller(UpdateAppManager owner, Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }
    @Override
    public void run() {
        // 添加是否执行完毕的开关
        boolean isCompleted = false;
        // Needs the manager's downloadManager to be set, which startDownload does before posting
        // the first poll.
        Cursor cursor = owner.queryDownloadCursor();
        if (cursor.moveToFirst()) {
            do {
                int columnTotalSize = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int columnBytes = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                // The multiplication happens in long before the division. For example, 1,000,000
                // of 4,000,000 bytes gives 100000000/4000000 = 25. An unknown total of 0 or -1
                // gives 0 instead of dividing by zero.
                int progress = cursor.getLong(columnTotalSize) > 0 ?
                        (int) (100 * cursor.getLong(columnBytes) / cursor.getLong(columnTotalSize)) : 0;
                int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));

                if(UpdateAppManager.getListener(owner) != null){
                    UpdateAppManager.postOnMainThread(() ->
                            UpdateAppManager.getListener(owner).onProgress(progress));

                }

                // 主动检测完成
                if(progress == 100){
                    isCompleted = true;
                }
                // 主动检测完成
                if (status == DownloadManager.STATUS_SUCCESSFUL ||
                        status == DownloadManager.STATUS_FAILED) {
                    isCompleted = true;
                }

            } while (cursor.moveToNext());
        } else {
            // 下载记录已不存在（例如已被取消），停止轮询
            isCompleted = true;
        }
        cursor.close();
        // 主动检测完成
        if (!isCompleted) {
            // Reposts the same instance, so exactly one poll chain runs per startDownload.
            handler.postDelayed(this, 200);
        }

    }
}
