/*
 * Handles the two buttons of the generation error dialog: confirm shows loading again and reruns
 * generation with the fragment's current model and the descriptor taken from the failed result,
 * while cancel only hides loading.
 */
package com.ai.photoart.fx.ui.home;

import android.util.Pair;

import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;

import app.business.ModelDescriptor;

class ErrorDialogListener implements CommonDialogFragment.Callback {

    final Pair pair;

    final HomeCreationImg2VideoFragment fragment;

    ErrorDialogListener(final HomeCreationImg2VideoFragment fragment, final Pair pair) {
        this.fragment = fragment;
        this.pair = pair;
    }


    @Override
    public void onConfirm() {
        fragment.showLoading();
        fragment.chatViewModel.generate(fragment.requireContext(), (ModelDescriptor) pair.first, fragment.generateModel);
    }

    @Override
    public void onCancel() {
        fragment.hideLoading();
    }
}
