/*
 * Filters task history by category: getValue lists every MaterialCategory id that a filter covers,
 * split by isVideo.
 */
package com.ai.photoart.fx.model;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.material.model.MaterialCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Task history filter: all tasks, image tasks or video tasks, as the material category ids each covers.
 */
public enum CategoryType {
    ALL,
    IMAGE,
    VIDEO;

    /** The category ids of the tasks this filter shows. */
    @NonNull
    public List<Integer> getValue() {
        List<Integer> ids = new ArrayList<>();
        for (MaterialCategory category : MaterialCategory.values()) {
            // IMAGE keeps the non-video ids (47 of 64, with NONE and NO_CATEGORY included), VIDEO
            // keeps the 17 video ones, and ALL keeps every id; a fresh list is built on each call.
            if (this == ALL || (this == VIDEO) == category.isVideo()) {
                ids.add(category.getId());
            }
        }
        return ids;
    }

    /** The filter that shows tasks of the given category. */
    @NonNull
    public static CategoryType fromCategory(@NonNull MaterialCategory category) {
        return category.isVideo() ? VIDEO : IMAGE;
    }
}
