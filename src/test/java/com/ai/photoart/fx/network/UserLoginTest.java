/*
 * Checks that the app's user loading logs a user in against the BackendServer returned by
 * StandinBackend.get(), and that a later load carrying a billing receipt keeps that same user. The
 * helper load subscribes a TestObserver to UserInfoLoader.fetchUserInfo. It keeps posting the
 * given LoginParams on RxEventBus while driving the main looper, then returns the single UserInfo
 * emitted. The test then reads what each load leaves behind: UserManager's user and credits, the
 * stored token string and the server's request log.
 */
package com.ai.photoart.fx.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.users.LoginParams;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserInfoLoader;
import com.ai.photoart.fx.users.UserManager;
import com.ai.photoart.standin.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.observers.TestObserver;

/**
 * Login and token refresh through the app's own user loading (UserInfoLoader → UserManager) against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {

    @Test
    public void loginThenRefreshKeepsTheUserUnpaid() throws Exception {
        BackendServer server = StandinBackend.get();

        UserInfo first = load(new LoginParams());
        assertNotNull(first.getUid());
        assertEquals(server.currentUid(), first.getUid());
        assertEquals(first.getUid(), UserManager.getInstance().getUserInfo().getUid());
        assertEquals(0, UserManager.getInstance().getCreditNum());
        // Kept so the second load can be shown to replace it.
        String firstToken = AppSettings.getStoredString(App.context());

        // a subscription found by billing sends its receipt: the token is refreshed, the receipt is not taken as paid
        UserInfo refreshed = load(new LoginParams("order-1", "purchase-token-1", "pro_weekly"));
        assertEquals(first.getUid(), refreshed.getUid());
        assertTrue(server.requestLog().contains("POST /user/refresh_token"));
        assertNotEquals(firstToken, AppSettings.getStoredString(App.context()));
        assertFalse(UserManager.getInstance().isPremium());
    }

    /** Runs the app's user loading; billing's finding is posted on the bus as the app's billing would. */
    private static UserInfo load(LoginParams billingFinding) throws InterruptedException {
        TestObserver<UserInfo> observer = UserInfoLoader.fetchUserInfo(false).test();
        long end = System.currentTimeMillis() + 20_000;
        // Polls every 50 ms for up to 20 s, posting the finding on every round rather than once,
        // so a loader that starts listening to the bus after the first post still receives one.
        while (observer.valueCount() == 0 && observer.errorCount() == 0 && System.currentTimeMillis() < end) {
            eventbus.RxEventBus.getDefault().post(billingFinding);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        observer.assertNoErrors().assertValueCount(1);
        // Runs the main-looper work queued by the emission before callers read UserManager.
        shadowOf(Looper.getMainLooper()).idle();
        return observer.values().get(0);
    }
}
