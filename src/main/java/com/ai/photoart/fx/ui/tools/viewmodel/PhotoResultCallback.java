/*
 * Adapts the base view model's business callback to PhotoToolViewModel: a successful output path
 * is wrapped in a PhotoToolParamsResult and posted under the stored business type, and a failure
 * is routed to the view model's error handling.
 */
package com.ai.photoart.fx.ui.tools.viewmodel;

import com.ai.photoart.fx.beans.PhotoToolParamsResult;
import com.ai.photoart.fx.ui.photo.basic.BasePhotoViewModel;

class PhotoResultCallback implements BasePhotoViewModel.BusinessCallback {

    final String businessType;
    final PhotoToolViewModel viewModel;

    PhotoResultCallback(PhotoToolViewModel viewModel, String businessType) {
        this.viewModel = viewModel;
        this.businessType = businessType;
    }

    @Override
    public void onSuccess(String outputPath) {
        PhotoToolParamsResult result = new PhotoToolParamsResult(businessType, outputPath);
        // This goes through PhotoToolViewModel.postResult, so the business's banner flag is marked
        // as well.
        viewModel.postResult(businessType, result);
    }

    @Override
    public void onFailure(Throwable throwable) {
        viewModel.handleError(businessType, throwable);
    }
}
