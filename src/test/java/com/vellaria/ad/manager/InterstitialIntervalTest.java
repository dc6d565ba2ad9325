/*
 * Checks InterstitialAdManager's availability under Robolectric, moving time forward by idling the
 * main looper: one show slot against a 60-second setting, then a 10 000 ms block. clearBlock()
 * runs first so the opening assertion starts from an unblocked manager.
 */
package com.vellaria.ad.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * After a full-screen ad shows, the next may show only once the configured interval has passed;
 * a failed show holds the next one back for ten seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialIntervalTest {

    @Test
    public void nextAdWaitsForTheInterval() {
        AdManager.setRewardCacheTimeout(60, TimeUnit.SECONDS);
        InterstitialAdManager manager = InterstitialAdManager.getInstance();
        manager.clearBlock();
        assertTrue(manager.isAvailable());

        manager.consumeShowSlot();
        assertFalse(manager.isAvailable());
        // Idling 59 s stays one second inside the 60 s window; 2 s more brings the total to 61 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(manager.isAvailable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(manager.isAvailable());

        manager.blockShowing(10_000L);
        assertFalse(manager.isAvailable());
        // An 11 s idle passes the 10 000 ms block.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(manager.isAvailable());
    }
}
