/*
 * Chains crash handling: the constructor captures whatever default handler exists at that moment,
 * and uncaughtException records the crash, then delegates to that handler. An instance must
 * therefore be created before it is installed as the default.
 */
package library.core.base.crash;

import android.content.Context;

/**
 * An uncaught-exception handler that records the failure through {@link #record} and then hands
 * the exception on to the handler that was installed before it.
 */
public abstract class CrashHandlerBase implements Thread.UncaughtExceptionHandler {
    protected final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandlerBase(Context context) {
        this.context = context;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    protected abstract void record(Thread thread, Throwable ex);

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // Any failure while recording is swallowed, so the earlier handler still runs.
            record(thread, ex);
        } catch (Throwable ignored) {
        }
        // The self check stops endless recursion when this instance was already the default at
        // construction.
        if (previous != null && previous != this) {
            previous.uncaughtException(thread, ex);
        }
    }
}
