package com.lorrarex.doraemon.stub;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;

/**
 * One backend stand-in per test JVM. Surefire starts it as a run listener, before any app class is
 * loaded, and points the app at it (doraemon.api.host). This package is not acquired by the
 * Robolectric sandboxes (AppTestRunner), so tests see the same server object.
 */
public class Backend extends RunListener {

    private static BackendServer server;

    public static synchronized BackendServer server() {
        if (server == null) {
            try {
                server = BackendServer.start(Paths.get("stubs/server/seed.json"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("doraemon.api.host", server.url());
        }
        return server;
    }

    @Override
    public void testRunStarted(Description description) {
        server();
    }
}
