/*
 * Checks that a redemption the server refuses surfaces from BillingRepository.redeemCode as an
 * ErrorCodeBusinessException carrying UNKNOWN_RESPONSE_CODE.
 */
package com.ai.photoart.fx.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.exception.business.ErrorCodeBusinessException;
import com.ai.photoart.fx.repository.BillingRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A refusal from the server reaches the caller as the app's own exception, mapped by ExceptionConverter.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiErrorTest {

    @Test
    public void refusedRedemptionCodeIsABusinessError() throws Exception {
        // Getting the shared server first sets the app's server address before Retrofit is built.
        // The subscription fetch is the same warm-up the other network tests run before their own
        // calls.
        StandinBackend.get();
        BillingRepository.getInstance().fetchSubscriptionStatus().blockingFirst();

        // test() subscribes a TestObserver and awaitDone waits up to 20 s for the end.
        // errors().get(0) throws if the call succeeded instead of failing.
        Throwable error = BillingRepository.getInstance().redeemCode("FREE-CREDITS").test()
                .awaitDone(20, java.util.concurrent.TimeUnit.SECONDS)
                .errors().get(0);

        assertTrue(error instanceof ErrorCodeBusinessException);
        assertEquals(ErrorCode.UNKNOWN_RESPONSE_CODE, ((ErrorCodeBusinessException) error).getErrorCode());
    }
}
