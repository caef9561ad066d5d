/*
 * Stand-in for the video-cache library's HttpProxyCacheServer (no registry serves that library).
 * getProxyUrl hands back the cached copy of a URL once it is there; until then it hands back the
 * URL itself and fetches a copy into the cache folder, under the generated name, in the background.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private final File cacheDir;
    private final FileNameGenerator nameGenerator;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Set<String> pending = Collections.synchronizedSet(new HashSet<String>());

    private HttpProxyCacheServer(File cacheDir, FileNameGenerator nameGenerator) {
        this.cacheDir = cacheDir;
        this.nameGenerator = nameGenerator;
    }

    public String getProxyUrl(String url) {
        final File cached = new File(cacheDir, nameGenerator.generate(url));
        if (cached.exists()) {
            return Uri.fromFile(cached).toString();
        }
        if (pending.add(cached.getName())) {
            final String source = url;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    fetch(source, cached);
                    pending.remove(cached.getName());
                }
            });
        }
        return url;
    }

    private static void fetch(String url, File target) {
        File part = new File(target.getPath() + ".download");
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            part.delete();
            return;
        }
        part.renameTo(target);
    }

    public static class Builder {
        private File cacheDir;
        private FileNameGenerator nameGenerator;

        public Builder(Context context) {
            cacheDir = new File(context.getCacheDir(), "video-cache");
            nameGenerator = new FileNameGenerator() {
                @Override
                public String generate(String url) {
                    return Integer.toHexString(url.hashCode());
                }
            };
        }

        public Builder cacheDirectory(File dir) {
            cacheDir = dir;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            nameGenerator = generator;
            return this;
        }

        public HttpProxyCacheServer build() {
            cacheDir.mkdirs();
            return new HttpProxyCacheServer(cacheDir, nameGenerator);
        }
    }
}
