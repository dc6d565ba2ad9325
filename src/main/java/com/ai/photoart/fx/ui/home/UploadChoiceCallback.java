/*
 * Routes the two choices of the custom upload sheet. The primary choice opens PhotoPickerActivity
 * for a custom photo swap. The secondary choice starts the fragment's videoSwapLauncher, whose
 * select-then-trim chain ends in onVideoTrimmed.
 */
package com.ai.photoart.fx.ui.home;

import com.ai.photoart.fx.contract.PhotoPickerActivity;
import com.ai.photoart.fx.contract.media.step.VideoSelectStep;
import com.ai.photoart.fx.material.model.EntryType;
import com.ai.photoart.fx.ui.dialog.CustomUploadDialogFragment;

import app.business.BusinessTypes;

class UploadChoiceCallback implements CustomUploadDialogFragment.CustomUploadCallback {

    final HomeFaceSwapFragment fragment;

    UploadChoiceCallback(HomeFaceSwapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPrimary() {
        PhotoPickerActivity.start(fragment.getContext(),
                EntryType.CUSTOM_SWAP,
                BusinessTypes.CUSTOM_PHOTO_SWAP.getId(),
                2);
    }

    @Override
    public void onSecondary() {
        // The input passes the video swap business ID to the select step.
        fragment.videoSwapLauncher.launch(new VideoSelectStep.Input(BusinessTypes.CUSTOM_VIDEO_SWAP.getId()));

    }
}
