/*
 * Sets up the process when it starts: it records the screen size, initializes xUtils, loads the
 * user and sets the video cache path. It also keeps a static instance, a stack of activities that
 * can all be closed at once, and one lazily built HttpProxyCacheServer. getProxy depends on
 * onCreate having run first, because it reads videoCacheDir and names cache files with
 * userInfo.userId.
 */
package com.brineria.xxyyyft.application;

import android.app.Activity;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.util.Stack;

import org.xutils.x;

import library.core.base.crash.CrashHandler;
import library.core.base.crash.CrashHandlerBase;
import library.core.base.util.StorageUtil;
import library.core.base.util.DeviceUtil;
import library.core.base.user.UserInfo;

public class MyApplication extends BaseApplication {
    public int screenWidth = 0;
    public int screenHeight = 0;

    /**
     * Created on the first addActivity call; finishAllActivities and exitApp use this stack.
     */
    public static Stack<Activity> activityStack;

    @Override
    public CrashHandlerBase createExceptionHandler() {
        return new CrashHandler(appContext);
    }

    public static MyApplication instance = null;

    public static MyApplication getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.add(activity);
    }

    /**
     * 关闭所有的页面
     */
    public void finishAllActivities() {
        // Activities are finished in the order they were added, null entries are skipped, and
        // clear then drops every reference.
        int size = activityStack.size();
        for (int i = 0; i < size; i++) {
            if (activityStack.get(i) != null) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear(); // 关闭所有Activity
    }

    /**
     * 关闭所有页面,并退出进程
     */
    public void exitApp() {
        // Any exception thrown while finishing is ignored, so System.exit still runs.
        try {
            finishAllActivities();
        } catch (Exception e) {

        }
        System.exit(0);
    }

    public static UserInfo userInfo;

    //视频缓存目录
    public static String videoCacheDir;
    //视频缓存代理
    public HttpProxyCacheServer proxyCacheServer;
    public String extraInfo;

    public static String appKey;

    /**
     * 这个类用来生成 HttpProxyCacheServer 的 FileName
     */
    public static class VideoCacheFileNameGenerator implements FileNameGenerator {

        @Override
        public String generate(String url) {
            Uri uri = Uri.parse(url);
            String key = uri.getQueryParameter("filename");
            // For example, a URL ending in "?filename=a.mp4" with a userId of 7 gives "7_a.mp4",
            // so each user gets separate cache files. If the parameter is missing, the name ends
            // in "_null".
            return userInfo.userId + "_" + key;
        }
    }

    public static HttpProxyCacheServer getProxy() {
        MyApplication application = getInstance();
        if (application.proxyCacheServer == null) {
            File cacheDir = new File(videoCacheDir);
            // If the directory can neither be found nor created, the proxy is built without
            // cacheDirectory and uses the library's default location.
            boolean hasFile = cacheDir.exists() || cacheDir.mkdirs();
            application.proxyCacheServer = hasFile ?
                    new HttpProxyCacheServer.Builder(application)
                            .fileNameGenerator(new VideoCacheFileNameGenerator())
                            .cacheDirectory(cacheDir).build() :
                    new HttpProxyCacheServer.Builder(application)
                            .fileNameGenerator(new VideoCacheFileNameGenerator()).build();
        }
        return application.proxyCacheServer;
    }

    /** A stable id for this install, made once and kept in the preferences. */
    public static String deviceId() {
        android.content.SharedPreferences sp = getInstance().getSharedPreferences("local_kuy", MODE_PRIVATE);
        // The empty default marks the first call, which creates and saves the id.
        String id = sp.getString("device_id", "");
        if (id.isEmpty()) {
            // Removing the hyphens leaves a 32-character hex string.
            id = java.util.UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DeviceUtil.debug = Boolean.FALSE;
        File folder = new File(StorageUtil.getRootPath(this) + "/log");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // This is set only after super.onCreate, so getInstance returns this application from then
        // on.
        instance = this;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        x.Ext.init(this);
        x.Ext.setDebug(false);

        appKey = DeviceUtil.encode("79f4d8fe0d5b331f6c11cd04e110477a");
        userInfo = UserInfo.load();
        // The path ends with a slash, and getProxy turns it into the cache directory.
        videoCacheDir = getFilesDir() + "/" + "videocache" + "/";
    }
}
