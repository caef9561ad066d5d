/*
 * Shares one local HTTP server among the Robolectric test classes of a sandbox. Tests call start()
 * in @BeforeClass, and start() skips a second launch once AppServer has a root. stop() and
 * restart() simulate losing the network. waitFor lets background replies reach their handlers by
 * pumping the main looper between checks.
 */
package com.brineria.xxyyyft;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import server.AppServer;

/**
 * Runs the server stand-in on a free loopback port and points api.root at it, once per Robolectric
 * sandbox: each sandbox has its own copy of the server's classes and of AsyncHttpPost.
 */
public final class TestServer {
    /**
     * Set only by start() or restart(), so stop() and restart() need a start in the same sandbox
     * first.
     */
    private static HttpServer server;

    private TestServer() {
    }

    public static void start() throws Exception {
        if (AppServer.root().isEmpty()) {
            // Port 0 lets the system pick a free port.
            server = AppServer.start(0);
            System.setProperty("api.root", AppServer.root());
        }
    }

    /** Stops the server, as when there is no network, until restart() starts it on the same port. */
    public static void stop() {
        server.stop(0);
    }

    public static void restart() throws Exception {
        // The same port keeps the api.root already published valid.
        server = AppServer.start(server.getAddress().getPort());
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs queued main-looper work first, so replies posted to handlers are delivered
            // before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The sleep gives server and client threads time between polls.
            Thread.sleep(20);
        }
    }
}
