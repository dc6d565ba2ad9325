/*
 * Process-wide holder, created lazily through the Holder class, that decides at random whether
 * each style shows a preview. It remembers each choice, so asking again for the same item gives
 * the same answer.
 */
package com.ai.photoart.fx.ui.photo.basic;

import com.ai.photoart.fx.beans.DisplayableStyle;

import java.util.HashMap;
import java.util.Random;

/**
 * <p>描述：控制风格的预览动作
 */
public class PreviewConfig {

    private final Random random = new Random();

    // 询问时是否保持上次一致。
    private final HashMap<DisplayableStyle, Boolean> cycle = new HashMap<>();

    public static PreviewConfig getInstance() {
        return Holder.INSTANCE;
    }

    public long randomValue() {
        // Range is 0 to 999 inclusive, widened to long.
        return random.nextInt(1000);
    }

    /**
     * 列表预览风格
     *
     * @param item 风格数据
     */
    public boolean shouldShow(DisplayableStyle item) {
        Boolean value = cycle.get(item);
        if (value != null) {
            return value;
        }

        // True with about a 60% chance: nextFloat is uniform in [0, 1), and values above 0.4 cover
        // six tenths of that range.
        boolean cycled = random.nextFloat() > 0.4f;
        cycle.put(item, cycled);
        return cycled;
    }

    private static class Holder {
        private static final PreviewConfig INSTANCE = new PreviewConfig();
    }
}
