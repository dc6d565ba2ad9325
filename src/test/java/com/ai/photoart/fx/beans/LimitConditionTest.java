/*
 * Checks the gate that LimitCondition.obtain builds from a limited flag and a price. An unlimited
 * item passes; a limited one asks for VIP when checkLimit gets 0; with 1, the price set against
 * the user's credits decides.
 */
package com.ai.photoart.fx.beans;

import static org.junit.Assert.assertEquals;

import com.ai.photoart.fx.users.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LimitConditionTest {

    @Test
    public void gateAsksForVipThenCredits() {
        assertEquals(LimitCondition.PASS, LimitCondition.obtain(false, 0).checkLimit(0));
        assertEquals(LimitCondition.NEED_VIP, LimitCondition.obtain(true, 5).checkLimit(0));
        // a price above the credits the user holds (an earlier test in the sandbox may have left a user)
        int price = (int) UserManager.getInstance().getCreditNum() + 1;
        assertEquals(LimitCondition.NEED_CREDIT, LimitCondition.obtain(true, price).checkLimit(1));
        // A zero price passes even when the user may hold no credits.
        assertEquals(LimitCondition.PASS, LimitCondition.obtain(true, 0).checkLimit(1));
    }
}
