/*
 * Runs DimensionChecker.check on four sizes against one set of limits and checks which kind of
 * mismatch each returns.
 */
package com.ai.photoart.fx.material.limits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DimensionCheckerTest {

    @Test
    public void firstBrokenLimitIsReported() {
        // Against these numbers: 1000×1000 has ratio 1 and area 1,000,000 and fits. 3000×1000 has
        // ratio 3, above 2. 200×200 has sides below 300. 3000×3000 has area 9,000,000, above
        // 4,000,000, while its sides stay within 4000 and its ratio is 1.
        MediaDimensionLimits limits = new MediaDimensionLimits(0.5f, 2f, 300, 4000, 0L, 4_000_000L);

        assertTrue(DimensionChecker.check(1000, 1000, limits) instanceof DimensionChecker.DimensionCheckResult.Match);
        DimensionChecker.DimensionCheckResult.DimensionMismatch wide =
                (DimensionChecker.DimensionCheckResult.DimensionMismatch) DimensionChecker.check(3000, 1000, limits);
        assertEquals(DimensionChecker.DimensionKind.ASPECT_RATIO, wide.getKind());
        DimensionChecker.DimensionCheckResult.DimensionMismatch small =
                (DimensionChecker.DimensionCheckResult.DimensionMismatch) DimensionChecker.check(200, 200, limits);
        assertEquals(DimensionChecker.DimensionKind.PIXEL_LENGTH, small.getKind());
        DimensionChecker.DimensionCheckResult.DimensionMismatch big =
                (DimensionChecker.DimensionCheckResult.DimensionMismatch) DimensionChecker.check(3000, 3000, limits);
        assertEquals(DimensionChecker.DimensionKind.PIXEL_AREA, big.getKind());
    }
}
