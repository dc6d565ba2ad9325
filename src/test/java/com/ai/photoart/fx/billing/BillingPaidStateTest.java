/*
 * Exercises the paid state in a Robolectric sandbox with native graphics. One test starts a paid
 * user with 50 credits through StandinAccess and checks the credits shown on the last bottom tab.
 * It then zeroes those credits on the BackendServer just before a photo-to-video generation, so
 * the server's refusal must route the app to BillingCreditsActivity. The other test feeds
 * BillingManager2 a purchase whose signature does not check out. The @After step resets the state
 * both tests share.
 */
package com.ai.photoart.fx.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.beans.FacialFeature;
import com.ai.photoart.fx.network.StandinAccess;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.billing.BillingCreditsActivity;
import com.ai.photoart.fx.ui.photo2video.PhotoToVideoUploadActivity;
import com.ai.photoart.fx.ui.task.TemplateJobUiTest;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserManager;
import com.ai.photoart.standin.BackendServer;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.generator.art.ai.R;
import com.kongzue.dialogx.interfaces.BaseDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A purchase the store reports is only passed on once its signature checks out; without that the user stays unpaid.
 * A user the app's own login made and a test's call made paid with credits sees them, and a generation the stand-in
 * refuses for want of credits leads to the credits screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BillingPaidStateTest {

    @After
    public void forgetTheUser() throws Exception {
        BaseDialog.cleanAll(); // a pop-up left showing would lay itself out while the next test starts
        // Unpins the session the paid-user setup pinned, so the next test's requests are not made
        // as this user.
        StandinAccess.server().pinSession(null);
        UserManager.getInstance().setUserInfo(new UserInfo()); // the user manager outlives a test in the sandbox
    }

    @Test
    public void paidUserSeesTheirCredits_andARefusedGenerationOpensTheCreditsScreen() throws Exception {
        BackendServer server = StandinAccess.server();
        MainActivity main = StandinAccess.paidUserFromTheStart(50);
        ViewGroup tabs = main.findViewById(R.id.bottom_container);
        // The last child of the bottom container is the tab whose screen holds tv_credit_num; the
        // click only queues the switch, so the looper is idled next.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView galleryCredits = main.findViewById(R.id.tv_credit_num);
        // The count arrives asynchronously; waitFor polls until it reads 50, and the assert after
        // it reports the failure if the 40 s budget runs out.
        waitFor(() -> "50".contentEquals(galleryCredits.getText()));
        assertEquals("50", galleryCredits.getText().toString());
        assertTrue(UserManager.getInstance().isPremium());

        tabs.getChildAt(0).performClick();
        // Saving a recent face photo gives the upload screen's picker something for pickPhoto to
        // choose.
        AppSettings.getInstance().saveFacialFeature(main, new FacialFeature(
                TemplateJobUiTest.writeFacePhoto().getAbsolutePath(), "", "", false));
        PhotoToVideoUploadActivity upload =
                TemplateJobUiTest.openFromHome(main, "Gentle Zoom", PhotoToVideoUploadActivity.class);
        TemplateJobUiTest.pickPhoto(upload, R.id.upload_button);
        // Credits drop to zero on the server only, after the client last saw 50, so the refusal
        // must come back from the generate request itself.
        server.setCredits(UserManager.getInstance().getUserInfo().getUid(), 0); // spent elsewhere meanwhile
        upload.findViewById(R.id.generate_button).performClick();
        // The loading indicator must be up right after the click; the last assert checks that the
        // refusal took it down again.
        assertTrue(upload.isLoadingShown());

        ShadowApplication app = shadowOf((Application) ApplicationProvider.getApplicationContext());
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // reads the same one.
        waitFor(() -> app.peekNextStartedActivity() != null);
        assertEquals(BillingCreditsActivity.class.getName(),
                app.getNextStartedActivity().getComponent().getClassName());
        // Proves the request really reached the server rather than being stopped before sending.
        assertTrue(server.requestLog().contains("POST /v1/api/generate/photo_to_video"));
        assertFalse(upload.isLoadingShown());
    }

    @Test
    public void purchaseWithoutValidSignatureIsNotReported() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        List<List<Purchase>> reported = new ArrayList<>();
        // Only onPurchasesUpdated is recorded; the other callbacks stay empty because this test
        // drives no setup, consume or restore.
        BillingManager2 billing = new BillingManager2(context, new BillingManager2.BillingCallback() {
            @Override
            public void onPurchaseError(int responseCode, String debugMessage, List<Purchase> list) {
            }

            @Override
            public void onBillingClientSetupFinished() {
            }

            @Override
            public void onConsumeFinished(String sku, String orderId, int responseCode) {
            }

            @Override
            public void onPurchasesRestored(String type, List<Purchase> list) {
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> list) {
                reported.add(list);
            }
        });
        // The JSON describes a completed, acknowledged purchase, so only the signature in the
        // second argument can make it fail the check.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.3300-0000\",\"packageName\":\"com.generator.art.ai\","
                + "\"productId\":\"pro_weekly\",\"purchaseTime\":1,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-1\",\"acknowledged\":true}", "c2lnbmF0dXJl");

        // Calls the billing listener directly with an OK result, as the store client would,
        // without any store connection.
        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        // Runs anything the update posted to the main looper before the assertions look.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one report, and it is empty: the callback still fires, but the purchase is
        // dropped, and neither the user nor the saved VIP flag turns paid.
        assertEquals(1, reported.size());
        assertTrue(reported.get(0).isEmpty());
        assertFalse(UserManager.getInstance().isPremium());
        assertFalse(AppSettings.hasVip(context));
    }

    /**
     * Polls done in rounds of 100 ms real sleep plus 100 ms of looper time, so background work and
     * posted UI updates both progress. It gives up after 40 000 ms and returns without throwing,
     * leaving the caller's assertion to fail. For example, a value set after 3 s ends the loop
     * after about 30 rounds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 40_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
