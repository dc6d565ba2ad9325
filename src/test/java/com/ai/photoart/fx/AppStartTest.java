/*
 * Drives the app's splash screen under Robolectric and checks where it routes. On a first run it
 * goes to home, intro or language settings. Once the first-run flag is cleared and the guide is
 * marked seen, it goes to MainActivity, whose bottom bar then holds two to four tabs. Both tests
 * share routeFromSplash: it builds SplashActivity, pumps the main looper until the splash finishes
 * or the loop runs out, and returns the next started intent.
 */
package com.ai.photoart.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.ai.photoart.fx.network.StandinAccess;
import com.ai.photoart.fx.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The splash waits for consent and its ads; none fill here, so it routes on once its waits run out.
     *  Its timers run on Rx threads by the real clock, so each step lets some real time pass too. */
    private static Intent routeFromSplash() throws Exception {
        StandinAccess.server(); // the app's Retrofit, built once per sandbox, reaches the stand-in whichever test runs first
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At most 30 rounds of 100 ms real sleep and one second of looper time each, so about 3 s
        // real and 30 s scheduled. If the splash never finishes, the result may be null, which the
        // callers' assertNotNull catches.
        for (int i = 0; i < 30 && !splash.isFinishing(); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return Shadows.shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunGoesThroughOnboardingOrHome() throws Exception {
        // Confirms Robolectric started the app's own App class, so the splash sees the app's real
        // startup.
        assertTrue(ApplicationProvider.getApplicationContext() instanceof App);
        Intent next = routeFromSplash();
        assertNotNull(next);
        String screen = next.getComponent().getClassName();
        assertTrue(screen, screen.equals(MainActivity.class.getName())
                || screen.equals(com.ai.photoart.fx.settings.IntroActivity.class.getName())
                || screen.equals(com.ai.photoart.fx.settings.LanguageSettingActivity.class.getName()));
    }

    @Test
    public void laterRunGoesHome() throws Exception {
        // Clearing first-run and marking the guide seen is what turns the splash's choice to
        // MainActivity alone.
        AppSettings.clearFirstRun(ApplicationProvider.getApplicationContext());
        AppSettings.markGuideSeen(ApplicationProvider.getApplicationContext());
        Intent next = routeFromSplash();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The splash's own intent is reused, so MainActivity starts as it would after the splash.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Home and the art gallery always; the Creation and Face swap tabs when the loaded config offers their businesses
        int tabs = ((android.view.ViewGroup) main.findViewById(com.generator.art.ai.R.id.bottom_container)).getChildCount();
        assertTrue(String.valueOf(tabs), tabs >= 2 && tabs <= 4);
    }
}
