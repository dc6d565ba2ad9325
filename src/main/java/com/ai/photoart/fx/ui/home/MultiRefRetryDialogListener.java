/*
 * Retry dialog callback for the multi-reference generation fragment. Cancelling only hides the
 * fragment's loading state. Confirming shows loading again and reruns generateWithUploads with the
 * pair's first element as the model, plus the fragment's current chat model and reference items.
 */
package com.ai.photoart.fx.ui.home;

import android.util.Pair;

import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;

import app.business.ModelDescriptor;

class MultiRefRetryDialogListener implements CommonDialogFragment.Callback {
    final HomeSeedanceMultiRefFragment fragment;
    final Pair pair;

    MultiRefRetryDialogListener(final HomeSeedanceMultiRefFragment fragment, final Pair pair) {
        this.fragment = fragment;
        this.pair = pair;
    }

    @Override
    public void onCancel() {
        fragment.hideLoading();
    }

    @Override
    public void onConfirm() {
        fragment.showLoading();
        // The raw pair's first element is cast, so whoever builds this listener must put a
        // ModelDescriptor there.
        fragment.chatViewModel.generateWithUploads(fragment.requireContext(), (ModelDescriptor) pair.first, fragment.chatModel, fragment.multiRefItems);
    }
}
