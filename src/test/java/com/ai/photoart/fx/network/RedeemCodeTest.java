/*
 * Opens SettingActivity, taps the redemption entry to show RedemptionCodeDialogFragment and
 * presses OK twice, first with the field empty and then with a code typed. The empty press must
 * shake the input, keep the dialog and send no verify_code request. The typed press must reach
 * verify_code and end in the failed_ toast. Only requests logged after the dialog opened are
 * inspected.
 */
package com.ai.photoart.fx.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.ai.photoart.fx.repository.BillingRepository;
import com.ai.photoart.fx.ui.dialog.RedemptionCodeDialogFragment;
import com.ai.photoart.fx.ui.setting.SettingActivity;
import com.ai.photoart.standin.BackendServer;
import com.generator.art.ai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings → redeem code: an empty code is refused before any call (the field shakes), a typed one is refused by the
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class RedeemCodeTest {

    @Test
    public void emptyCodeStaysLocalAndAnyCodeIsRefused() throws Exception {
        BackendServer server = StandinBackend.get();
        BillingRepository.getInstance().fetchSubscriptionStatus().blockingFirst();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        activity.findViewById(R.id.ly_redemption_code).performClick();
        // Idling runs the fragment transaction the click posted, so the dialog is attached before
        // findDialog looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        RedemptionCodeDialogFragment dialog = findDialog(activity);
        assertNotNull(dialog);
        View dialogView = dialog.requireView();
        EditText input = dialogView.findViewById(R.id.et_input);
        int seen = server.requestLog().size(); // the stand-in is shared by earlier tests; look only at this test's calls

        dialogView.findViewById(R.id.btn_ok).performClick();
        float shift = 0;
        for (int frame = 0; frame < 50 && shift == 0; frame++) { // the refusal's shake, frame by frame
            // Running one task at a time catches the field while it is displaced. The loop stops
            // at the first nonzero shift or after 50 tasks.
            shadowOf(Looper.getMainLooper()).runOneTask();
            shift = input.getTranslationX();
        }
        assertTrue("the field shakes", shift != 0);
        // Runs whatever the refusal posted before checking that no request went out.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(requestsSince(server, seen).contains("POST /v1/api/common/verify_code"));
        // The dialog stays added after the refusal, so the same view takes the second press.
        assertTrue(dialog.isAdded());

        input.setText("GIFT-2024");
        dialogView.findViewById(R.id.btn_ok).performClick();
        long end = System.currentTimeMillis() + 20_000;
        // Waits up to 20 s for a toast, idling the main looper so the server's answer reaches the
        // UI.
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(requestsSince(server, seen).contains("POST /v1/api/common/verify_code"));
        // The refusal must show the failed_ string.
        assertEquals(activity.getString(R.string.failed_), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the log entries from seen on, read at the time of the call.
     */
    private static java.util.List<String> requestsSince(BackendServer server, int seen) {
        java.util.List<String> log = server.requestLog();
        return log.subList(seen, log.size());
    }

    /**
     * Returns the first RedemptionCodeDialogFragment among the activity's fragments, or null if
     * none is attached; the caller asserts against null.
     */
    private static RedemptionCodeDialogFragment findDialog(SettingActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RedemptionCodeDialogFragment) {
                return (RedemptionCodeDialogFragment) fragment;
            }
        }
        return null;
    }
}
