package com.lorrarex.doraemon;

import com.lorrarex.doraemon.stub.BackendServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.nio.file.Paths;

/**
 * Surefire starts this once per test JVM, outside Robolectric's sandboxes: it runs the backend
 * stand-in on a free local port and points the app at it (doraemon.api.host) before any app class
 * is loaded, so every sandbox talks to the same server.
 */
public class BackendRunListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        if (System.getProperty("doraemon.api.host") == null) {
            BackendServer server = BackendServer.start(Paths.get("stubs/server/seed.json"));
            System.setProperty("doraemon.api.host", server.url());
        }
    }
}
