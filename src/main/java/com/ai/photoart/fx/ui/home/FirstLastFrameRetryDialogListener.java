/*
 * Answers a confirm dialog for the first/last-frame fragment. Cancel hides the fragment's loading
 * state. Confirm shows it again and asks the fragment's chatViewModel to generate with the model
 * descriptor held in the pair and the fragment's chatModel.
 */
package com.ai.photoart.fx.ui.home;

import android.util.Pair;

import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;

import app.business.ModelDescriptor;

class FirstLastFrameRetryDialogListener implements CommonDialogFragment.Callback {
    final HomeSeedanceFirstLastFrameFragment fragment;
    /**
     * A raw Pair: first must be a ModelDescriptor, or onConfirm throws ClassCastException. second
     * is not read here.
     */
    final Pair pair;

    FirstLastFrameRetryDialogListener(final HomeSeedanceFirstLastFrameFragment fragment, final Pair pair) {
        this.fragment = fragment;
        this.pair = pair;
    }

    @Override
    public void onCancel() {
        this.fragment.hideLoading();
    }

    @Override
    public void onConfirm() {
        this.fragment.showLoading();
        // requireContext throws IllegalStateException if the fragment is no longer attached when
        // the user confirms.
        this.fragment.chatViewModel.generate(this.fragment.requireContext(),
                (ModelDescriptor) this.pair.first, this.fragment.chatModel);
    }
}
