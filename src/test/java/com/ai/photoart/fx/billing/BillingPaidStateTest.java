package com.ai.photoart.fx.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.users.UserManager;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A purchase the store reports is only passed on once its signature checks out; without that the user stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingPaidStateTest {

    @Test
    public void purchaseWithoutValidSignatureIsNotReported() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        List<List<Purchase>> reported = new ArrayList<>();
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
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.3300-0000\",\"packageName\":\"com.generator.art.ai\","
                + "\"productId\":\"pro_weekly\",\"purchaseTime\":1,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-1\",\"acknowledged\":true}", "c2lnbmF0dXJl");

        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(),
                Collections.singletonList(purchase));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, reported.size());
        assertTrue(reported.get(0).isEmpty());
        assertFalse(UserManager.getInstance().isPremium());
        assertFalse(AppSettings.hasVip(context));
    }
}
