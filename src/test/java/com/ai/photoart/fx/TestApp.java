package com.ai.photoart.fx;

import com.ai.photoart.fx.network.RetrofitProvider;
import com.ai.photoart.fx.network.StandinAccess;

import java.io.IOException;

/**
 * App as the tests run it (Robolectric takes "Test" + the application's name): the backend stand-in is up before the
 * app starts, so whichever test comes first, the app's requests reach it. A server given by the setting is kept.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        if (RetrofitProvider.serverSetting() == null) {
            try {
                StandinAccess.server();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        super.onCreate();
    }
}
