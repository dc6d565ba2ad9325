/*
 * Drives the rewarded-ad flow view model under Robolectric, with a rewarded unit configured but no
 * ad service to serve it. Each test sets up the ad manager, starts a flow, and then pumps the main
 * looper between short sleeps so the asynchronous load failure can arrive. The first test expects
 * that failure to leave the flow UNAVAILABLE. The second aborts before the failure arrives and
 * expects no fail count and no toast.
 */
package com.ai.photoart.fx.ad.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.vellaria.ad.manager.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With no ad service, the rewarded load the flow starts fails, and the flow ends in its "unavailable" state; a flow the
 * user aborts while it loads takes no notice of that failure.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardAdFlowFailureTest {

    @Test
    public void failedRewardedLoadMakesTheFlowUnavailable() throws Exception {
        // Setting a rewarded unit makes startFlow attempt a load, and that load then fails.
        AdManager.init(ApplicationProvider.getApplicationContext()).setHighRewardedAd("reward-unit", "reward-slot");
        RewardAdFlowViewModel viewModel = new RewardAdFlowViewModel();

        viewModel.startFlow(RewardConfig.DEFAULT_CONFIG);
        assertEquals(FlowState.LOADING, viewModel.getStateLiveData().getValue().getState());

        // Waits up to 50 rounds of 20 ms, about one second in all, and stops as soon as the state
        // leaves LOADING.
        for (int i = 0; i < 50 && viewModel.getStateLiveData().getValue().getState() == FlowState.LOADING; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(FlowState.UNAVAILABLE, viewModel.getStateLiveData().getValue().getState());
    }

    @Test
    public void abortWhileLoadingIgnoresTheFailureThatComesAfter() throws Exception {
        AdManager.init(ApplicationProvider.getApplicationContext()).setHighRewardedAd("reward-unit", "reward-slot");
        RewardAdFlowViewModel viewModel = new RewardAdFlowViewModel();

        viewModel.startFlow(RewardConfig.FALLBACK_CONFIG);
        viewModel.abort();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // The abort leaves the flow UNAVAILABLE. The zero fail count and the missing toast show
        // that the late load failure was not recorded on top of it.
        assertEquals(FlowState.UNAVAILABLE, viewModel.getStateLiveData().getValue().getState());
        assertEquals(0, viewModel.getStateLiveData().getValue().getFailCount());
        assertNull(viewModel.getToastEvent().getValue());
    }
}
