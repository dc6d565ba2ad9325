/*
 * Turns the outcome of a photo-style business call into a view-model update: a failure goes to the
 * owner's handleError, and a success wraps the result path, the stored style and the gender and
 * skin-tone labels into a PhotoStyleParamsResult for postResult.
 */
package com.ai.photoart.fx.ui.photo.viewmodel;

import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleParamsResult;
import com.ai.photoart.fx.ui.photo.basic.BasePhotoViewModel;

class PhotoStyleCallback implements BasePhotoViewModel.BusinessCallback {
    final PhotoStyleViewModel owner;
    final PhotoStyle style;
    final String gender;
    final String skinTone;

    PhotoStyleCallback(final PhotoStyleViewModel owner,
                       final PhotoStyle photoStyle, final String genderSimple,
                       final String skinToneSimple) {
        this.owner = owner;
        this.style = photoStyle;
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
