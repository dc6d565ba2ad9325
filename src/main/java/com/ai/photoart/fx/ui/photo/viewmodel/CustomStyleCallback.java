/*
 * Turns the outcome of a custom-style business call into a view-model update: a failure goes to
 * the owner's handleError, and a success wraps the result path, the stored style and the gender
 * and skin-tone labels into a PhotoStyleParamsResult for postResult.
 */
package com.ai.photoart.fx.ui.photo.viewmodel;

import com.ai.photoart.fx.beans.CustomStyle;
import com.ai.photoart.fx.beans.PhotoStyleParamsResult;
import com.ai.photoart.fx.ui.photo.basic.BasePhotoViewModel;

class CustomStyleCallback implements BasePhotoViewModel.BusinessCallback {
    final PhotoStyleViewModel owner;
    final CustomStyle style;
    final String gender;
    final String skinTone;

    CustomStyleCallback(final PhotoStyleViewModel owner,
                        final CustomStyle customStyle, final String genderSimple,
                        final String skinToneSimple) {
        this.owner = owner;
        this.style = customStyle;
        this.gender = genderSimple;
        this.skinTone = skinToneSimple;
    }

    @Override
    public void onFailure(Throwable error) {
        owner.handleError(style, error);
    }

    @Override
    public void onSuccess(String resultPath) {
        // The gender and skin-tone labels were fixed when this callback was built, not read at
        // completion.
        PhotoStyleParamsResult styleParamsResult = new PhotoStyleParamsResult(style, resultPath, gender, skinTone);
        owner.postResult(style, styleParamsResult);
    }
}
