package com.ai.photoart.fx.beans;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LimitConditionTest {

    @Test
    public void gateAsksForVipThenCredits() {
        assertEquals(LimitCondition.PASS, LimitCondition.obtain(false, 0).checkLimit(0));
        assertEquals(LimitCondition.NEED_VIP, LimitCondition.obtain(true, 5).checkLimit(0));
        // nobody is signed in, so there are no credits to spend
        assertEquals(LimitCondition.NEED_CREDIT, LimitCondition.obtain(true, 5).checkLimit(1));
        assertEquals(LimitCondition.PASS, LimitCondition.obtain(true, 0).checkLimit(1));
    }
}
