/*
 * Retry dialog callback for the text-to-video fragment. Cancel hides the fragment's loading state.
 * Confirm shows loading and calls generate again with the model descriptor carried in the pair,
 * together with the fragment's generateModel as it is at the moment of the tap.
 */
package com.ai.photoart.fx.ui.home;

import android.content.Context;
import android.util.Pair;

import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.text2video.viewmodel.ChatToGenerateViewModel;

import app.business.ModelDescriptor;

class Text2VideoRetryDialogListener implements CommonDialogFragment.Callback {
    final HomeSeedanceText2VideoFragment fragment;
    final Pair pair;

    Text2VideoRetryDialogListener(final HomeSeedanceText2VideoFragment homeSeedanceText2VideoFragment, final Pair pair) {
        this.fragment = homeSeedanceText2VideoFragment;
        this.pair = pair;
    }

    @Override
    public void onCancel() {
        this.fragment.hideLoading();
    }

    @Override
    public void onConfirm() {
        this.fragment.showLoading();
        ChatToGenerateViewModel viewModel = this.fragment.chatViewModel;
        Context context = this.fragment.requireContext();
        // The raw Pair field is read as Pair<ModelDescriptor, ErrorCode> by an unchecked
        // assignment. Only the first element feeds the retry; the error code is not used here.
        Pair<ModelDescriptor, ErrorCode> retryPair = this.pair;
        viewModel.generate(context, retryPair.first, this.fragment.generateModel);
    }
}
