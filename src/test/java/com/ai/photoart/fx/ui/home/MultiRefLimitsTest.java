/*
 * Checks the multi-reference limits against one fixed set of image, video and audio limits.
 * MultiRefLimitsController works out which media types may still be added to a reference list, and
 * MultiRefValidator judges one new reference appended to a list. Both tests share LIMITS and build
 * their reference items directly, with no Android runtime.
 */
package com.ai.photoart.fx.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.photoart.fx.material.limits.AudioLimits;
import com.ai.photoart.fx.material.limits.ImageLimits;
import com.ai.photoart.fx.material.limits.MediaDimensionLimits;
import com.ai.photoart.fx.material.limits.SeedanceMultiRefLimits;
import com.ai.photoart.fx.material.limits.VideoLimits;
import com.ai.photoart.fx.model.MediaType;
import com.ai.photoart.fx.model.MultiRefItem;
import com.ai.photoart.fx.ui.home.controller.MultiRefLimitsController;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import app.multiref.MultiRefValidator;

/**
 * The multi-reference page's limits: which kinds may still be added, and what a new reference breaks.
 */
public class MultiRefLimitsTest {

    private static final MediaDimensionLimits ANY_SIZE = new MediaDimensionLimits(0f, 0f, 0, 0, 0L, 0L);

    /**
     * Shared by both tests. What each number bounds is set by the limit classes. These tests only
     * show two things: two images plus a 14 000 ms video leave room for audio alone, and a lone 12
     * 000 ms video falls outside the video range.
     */
    private static final SeedanceMultiRefLimits LIMITS = new SeedanceMultiRefLimits(
            new ImageLimits(2, 0L, ANY_SIZE),
            new VideoLimits(2, 15_000L, 2_000L, 10_000L, 0L, 0, 0, ANY_SIZE),
            new AudioLimits(1, 15_000L, 2_000L, 15_000L, 0L));

    @Test
    public void fullImagesAndVideoTimeLeaveOnlyAudio() {
        List<MultiRefItem> items = Arrays.asList(
                new MultiRefItem(MediaType.IMAGE, "/a.jpg"),
                new MultiRefItem(MediaType.IMAGE, "/b.jpg"),
                new MultiRefItem(MediaType.VIDEO, "/c.mp4", 14_000L));

        assertEquals(EnumSet.of(MediaType.AUDIO), new MultiRefLimitsController().getAllowedAddTypes(items, LIMITS));
    }

    @Test
    public void tooLongVideoIsRejectedWithItsRange() {
        MultiRefValidator.ValidationResult result = MultiRefValidator.validateAppended(
                new MultiRefItem(MediaType.VIDEO, "/long.mp4", 12_000L), Collections.emptyList(), LIMITS);

        // validateAppended reports a failure as an Invalid result. Its violation, here a duration
        // one, carries the offending length and media type.
        assertTrue(result instanceof MultiRefValidator.ValidationResult.Invalid);
        MultiRefValidator.LimitViolation.DurationViolation duration = (MultiRefValidator.LimitViolation.DurationViolation)
                ((MultiRefValidator.ValidationResult.Invalid) result).getViolation();
        assertEquals(12_000L, duration.getActual());
        assertEquals(MediaType.VIDEO, duration.getType());
    }
}
