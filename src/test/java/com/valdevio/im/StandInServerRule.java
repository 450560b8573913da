package com.valdevio.im;

import org.junit.rules.ExternalResource;

import standin.StandInServer;

/**
 * Starts the stand-in server in-process on a free loopback port for one test, and points the
 * JVM's HTTP proxy at it, so the app's requests to its own addresses reach it.
 */
public class StandInServerRule extends ExternalResource {
    private StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = StandInServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    /** Ends the test's app first (FreshProcess), so that no work of it outlives its server. */
    @Override
    protected void after() {
        FreshProcess.reset();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    public StandInServer get() {
        return server;
    }
}
