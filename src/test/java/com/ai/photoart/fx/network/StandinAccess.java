/*
 * Helpers that let tests in other packages reach the shared server and bring the app into a known
 * login state. loggedInWithCredits and appLoginThenSet get a user in and then set paid and credits
 * on the server. appLoginThenSet also makes the app reload the user. paidUserFromTheStart starts
 * the app from the splash twice so that the second start reads a paid user.
 * stopWhatTheAppLeftRunning is for teardown. They all share the one server from StandinBackend, so
 * a user state that one test sets is still there for the next unless it is reset.
 */
package com.ai.photoart.fx.network;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.SplashActivity;
import com.ai.photoart.fx.repository.BillingRepository;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.task.TaskResultSyncer;
import com.ai.photoart.fx.users.LoginParams;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserInfoLoader;
import com.ai.photoart.fx.users.UserManager;
import com.ai.photoart.standin.BackendServer;
import com.kongzue.dialogx.interfaces.BaseDialog;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.time.Duration;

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
        // Runs before currentUid is read, as every test here does. The credits go to whichever
        // user the server then reports as current.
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
        // test() subscribes now, so the login is already waiting when the LoginParams posts below
        // arrive.
        TestObserver<UserInfo> login = UserInfoLoader.fetchUserInfo(false).test();
        // Posts LoginParams every 20 ms, up to 1000 times, until the login emits. Repeating the
        // post covers a post made before the loader starts listening.
        for (int i = 0; i < 1000 && login.valueCount() == 0; i++) {
            eventbus.RxEventBus.getDefault().post(new LoginParams());
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here if the login never emitted within those rounds.
        login.assertValueCount(1);
        server.setPaid(server.currentUid(), paid);
        server.setCredits(server.currentUid(), credits);
        // The user's values changed on the server behind the app's back, so they are fetched again
        // and the idle delivers the update on the main thread.
        BillingRepository.getInstance().fetchUserInfo().blockingFirst();
        shadowOf(Looper.getMainLooper()).idle();
        return server;
    }

    /** Stops what a test leaves running: the result syncer's polling, and a pop-up still showing, which would lay
     * itself out while the next test's app is being set up. */
    public static void stopWhatTheAppLeftRunning() {
        // Dismisses every DialogX pop-up still open.
        BaseDialog.cleanAll();
        // Both syncer loops are stopped, since either may still be repeating from a test's task.
        TaskResultSyncer.getInstance().stopWaitingPolling();
        TaskResultSyncer.getInstance().stopPolling();
    }

    public static BackendServer server() throws IOException {
        return StandinBackend.get();
    }

    /**
     * A later run of the app from its start: the splash routes home, and the app's own login goes out when
     * UserInfoLoader stops waiting (about 30 s) for the store's LoginParams. The test's call on the stand-in then
     * makes the user that login made paid with these credits, and the user opens the app again, which reads them.
     * The stand-in keeps to that user until the test calls {@code pinSession(null)}.
     */
    public static MainActivity paidUserFromTheStart(float credits) throws Exception {
        BackendServer server = StandinBackend.get();
        UserManager users = UserManager.getInstance();
        // a new install: the app holds no user and no token from an earlier test
        users.setUserInfo(new UserInfo());
        // The empty token and the fresh UserInfo make the app start with no session, so it has to
        // log in on its own.
        AppSettings.setToken(ApplicationProvider.getApplicationContext(), "");
        AppSettings.clearFirstRun(ApplicationProvider.getApplicationContext());
        // The guide is marked seen so that the splash routes home, which startFromSplash waits
        // for.
        AppSettings.markGuideSeen(ApplicationProvider.getApplicationContext());
        MainActivity main = startFromSplash();
        // Up to 600 rounds of 100 ms, about 60 s, which covers the loader's wait of about 30 s
        // before its login goes out.
        for (int i = 0; i < 600 && !users.isLoggedIn(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String uid = users.getUserInfo().getUid();
        server.setPaid(uid, true);
        server.setCredits(uid, credits);
        // a login left waiting by an earlier start may still go out: calls stay with this user until the test unpins
        server.pinSession(uid);
        // The first MainActivity is finished and the app is started again from the splash, so this
        // start reads the paid flag and credits just set.
        main.finish();
        return startFromSplash();
    }

    /**
     * Sets up SplashActivity and advances the main looper one second at a time, up to 300 rounds,
     * until the splash finishes. It then builds MainActivity from the intent the splash started,
     * so the activity gets that intent's extras.
     */
    private static MainActivity startFromSplash() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 300 && !splash.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Skips any other intents the splash started. The splash must have started MainActivity,
        // otherwise next becomes null.
        while (next.getComponent() == null
                || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(splash).getNextStartedActivity();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // One more second of looper time lets MainActivity's own startup posts run before it is
        // returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }
}
