/*
 * Lazily creates the single BackendServer for the run and publishes its address under
 * RetrofitProvider.SERVER_SETTING, which must be set before Retrofit is built.
 */
package com.ai.photoart.fx.network;

import com.ai.photoart.standin.BackendServer;

import java.io.IOException;

/**
 * Starts the backend stand-in once (on a free loopback port) and points the app's server setting at it,
 * before anything builds the app's Retrofit.
 */
final class StandinBackend {
    private static BackendServer server;

    private StandinBackend() {
    }

    /**
     * Synchronized so that first calls made at the same time start only one server. start(0) takes
     * any free port and returns it.
     */
    static synchronized BackendServer get() throws IOException {
        if (server == null) {
            server = new BackendServer();
            int port = server.start(0);
            // Retrofit requires a base URL that ends in a slash.
            System.setProperty(RetrofitProvider.SERVER_SETTING, "http://127.0.0.1:" + port + "/");
        }
        return server;
    }
}
