/*
 * A confirm tap fires the activity's mask button through callOnClick, reusing whatever click
 * handling that button already has. Cancel is left to the Callback's own onCancel.
 */
package com.ai.photoart.fx.ui.magicfill;

import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;

/**
 * A mask is needed before generating: confirming opens the mask editor.
 */
class MaskRequiredDialogListener implements CommonDialogFragment.Callback {

    final MagicFillUploadActivity activity;

    MaskRequiredDialogListener(final MagicFillUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.binding.btnMask.callOnClick();
    }
}
