package com.evrevel.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Callable;

import portal.PortalServer;

/** Test helper: one portal stand-in per test JVM, and waiting for the app's answers. */
final class Portal {

    static PortalServer server;

    /** Points the app at the stand-in; call before any fragment class loads. */
    static synchronized PortalServer start() throws IOException {
        if (server == null) {
            server = PortalServer.start(0);
            LogInActivity.API_STRING = "http://127.0.0.1:" + server.port() + "/";
        }
        return server;
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting for the portal's answer", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
