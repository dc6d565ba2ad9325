/*
 * Extends the intro page model with the business it presents and reads that business's data from
 * the stored descriptor on every call. getBusinessType returns the descriptor's name and
 * getCategoryId its model, so both follow whatever the descriptor holds.
 */
package com.ai.photoart.fx.beans;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.ai.photoart.fx.material.model.MaterialCategory;

import app.business.ModelDescriptor;

/**
 * An intro page (title, text, cover, video) that shows off one business.
 */
public class IntroStyleModel extends IntroItemModel {
    @NonNull
    private final ModelDescriptor business;

    public IntroStyleModel(@Nullable CharSequence titleText, @Nullable CharSequence descText,
                           @DrawableRes int coverRes, @RawRes int videoRawId,
                           @NonNull ModelDescriptor business) {
        // The page content goes to IntroItemModel; only the descriptor is kept here.
        super(titleText, descText, coverRes, videoRawId);
        this.business = business;
    }

    @NonNull
    public String getBusinessType() {
        return business.getName();
    }

    @NonNull
    public MaterialCategory getCategoryId() {
        return business.getModel();
    }

    /** An intro shows a business, not one of its styles. */
    @Nullable
    public String getStyleId() {
        return null;
    }
}
