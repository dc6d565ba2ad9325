package com.ai.photoart.fx.network;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ai.photoart.fx.repository.BillingRepository;
import com.ai.photoart.fx.users.LoginParams;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserInfoLoader;
import com.ai.photoart.standin.BackendServer;

import java.io.IOException;

import io.reactivex.observers.TestObserver;

/**
 * The one backend stand-in of the test run, for tests outside this package; logs a user in and gives them
 * the credits a try needs.
 */
public final class StandinAccess {

    private StandinAccess() {
    }

    public static BackendServer loggedInWithCredits(float credits) throws IOException {
        BackendServer server = StandinBackend.get();
        BillingRepository.getInstance().fetchSubscriptionStatus().blockingFirst();
        server.setCredits(server.currentUid(), credits);
        return server;
    }

    /**
     * The app's own login (UserInfoLoader; the store's empty LoginParams are sent at once instead of after its
     * 30 s wait), then the test's call on the stand-in sets paid and credits on the user it made; the app reloads it.
     */
    public static BackendServer appLoginThenSet(boolean paid, float credits) throws Exception {
        BackendServer server = StandinBackend.get();
        TestObserver<UserInfo> login = UserInfoLoader.fetchUserInfo(false).test();
        for (int i = 0; i < 1000 && login.valueCount() == 0; i++) {
            eventbus.RxEventBus.getDefault().post(new LoginParams());
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        login.assertValueCount(1);
        server.setPaid(server.currentUid(), paid);
        server.setCredits(server.currentUid(), credits);
        BillingRepository.getInstance().fetchUserInfo().blockingFirst();
        shadowOf(Looper.getMainLooper()).idle();
        return server;
    }
}
