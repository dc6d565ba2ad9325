package com.ai.photoart.fx.ui.home;

import android.util.Pair;

import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;

import app.business.ModelDescriptor;

class MultiRefRetryDialogListener implements CommonDialogFragment.Callback {
    final HomeSeedanceMultiRefFragment outer;
    final Pair pair;

    MultiRefRetryDialogListener(final HomeSeedanceMultiRefFragment outer, final Pair pair) {
        this.outer = outer;
        this.pair = pair;
    }

    @Override
    public void onCancel() {
        outer.hideLoading();
    }

    @Override
    public void onConfirm() {
        outer.showLoading();
        outer.chatViewModel.generateWithUploads(outer.requireContext(), (ModelDescriptor) pair.first, outer.chatModel, outer.multiRefItems);
    }
}
