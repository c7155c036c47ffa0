package com.evrevel.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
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

    /** Runs the steps while nothing answers on the portal's port, then starts the portal there again. */
    static void offline(Callable<?> steps) throws Exception {
        int port = server.port();
        server.stop();
        try {
            steps.call();
        } finally {
            server = PortalServer.start(port);
        }
    }

    /** Runs the steps while the portal is held up reading a request that is not yet whole, then lets it answer. */
    static void held(Callable<?> steps) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", server.port())) {
            socket.getOutputStream().write("GET /test.php HTTP/1.1\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread.sleep(200);
            steps.call();
        }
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
