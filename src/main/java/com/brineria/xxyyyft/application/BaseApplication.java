/*
 * Installs a process-wide uncaught exception handler when the application starts, taking it from
 * the subclass and falling back to a CrashHandler when the subclass returns null, and keeps the
 * application context in a static field.
 */
package com.brineria.xxyyyft.application;

import android.app.Application;
import android.content.Context;

import library.core.base.crash.CrashHandler;
import library.core.base.crash.CrashHandlerBase;

public abstract class BaseApplication extends Application {

    public static Context appContext = null;

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        // The subclass hook is called twice here, so a hook that returns null gets a CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(createExceptionHandler() == null
                ? new CrashHandler(appContext)
                : createExceptionHandler());
        preInit();
    }

    private void preInit() {
        getSharedPreferences("local_kuy", Context.MODE_PRIVATE);
    }

    public abstract CrashHandlerBase createExceptionHandler();

}
