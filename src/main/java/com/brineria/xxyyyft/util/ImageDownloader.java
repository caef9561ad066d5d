/*
 * A singleton keeps, for each target file path, the list of callbacks waiting for that file.
 * download either joins an existing list, or creates one and starts an xUtils GET that saves to
 * that path on a single-thread executor. On success the file is decoded once and every waiting
 * callback gets the same Bitmap. The entry is dropped in onFinished, whether the download worked
 * or not.
 */
package com.brineria.xxyyyft.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Downloads pictures into files, one after another, and hands each back as a Bitmap. A second
 * request for a file still downloading waits for that download instead of starting another.
 */
public class ImageDownloader {
    private static ImageDownloader instance;
    /**
     * Replaced by reset; downloads already handed to the old executor keep running on it.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /** The callbacks waiting for each file being downloaded (all calls come on the main thread). */
    private final Map<String, List<ImageCallback>> pending = new HashMap<>();

    public interface ImageCallback {
        /** On the main thread; size is the file's length in bytes. */
        void onImageLoaded(Bitmap bitmap, int size);
    }

    public static synchronized ImageDownloader getInstance() {
        if (instance == null) {
            instance = new ImageDownloader();
        }
        return instance;
    }

    /** Starts a new queue: downloads already queued still run, later ones no longer wait for them. */
    public synchronized void reset() {
        executor.shutdown();
        executor = Executors.newSingleThreadExecutor();
    }

    public void download(String url, String directory, String fileName) {
        // With no callback, the file is only saved.
        download(url, directory, fileName, null);
    }

    public synchronized void download(String url, String directory, String fileName, ImageCallback callback) {
        // The key is the file path, not the URL, so two URLs saved to the same file share one
        // download.
        final String path = new File(directory, fileName).getPath();
        List<ImageCallback> waiting = pending.get(path);
        if (waiting != null) {
            // A null callback is stored too, and skipped when the result comes.
            waiting.add(callback);
            return;
        }
        waiting = new ArrayList<>();
        waiting.add(callback);
        pending.put(path, waiting);
        RequestParams params = new RequestParams(url);
        params.setExecutor(executor);
        params.setSaveFilePath(path);
        // Every download starts from the beginning rather than continuing a partial file.
        params.setAutoResume(false);
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File file) {
                // decodeFile returns null for a file that is not a picture, and that null is
                // passed to every waiter.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                for (ImageCallback waiter : pending.get(path)) {
                    if (waiter != null) {
                        waiter.onImageLoaded(bitmap, (int) file.length());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure no callback is called; the waiters never hear back.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                synchronized (ImageDownloader.this) {
                    // Runs after success and failure alike, so the next request for this path
                    // starts a new download.
                    pending.remove(path);
                }
            }
        });
    }
}
