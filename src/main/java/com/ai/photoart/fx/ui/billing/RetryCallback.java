/*
 * Connects the retry dialog to the retain dialog: cancel closes it, and confirm reloads products
 * so onProductsLoaded runs again.
 */
package com.ai.photoart.fx.ui.billing;

import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;

class RetryCallback implements CommonDialogFragment.Callback {

    final BillingRetainDialogFragment dialogFragment;

    RetryCallback(final BillingRetainDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onCancel() {
        dialogFragment.dismissAllowingStateLoss();
    }

    @Override
    public void onConfirm() {
        dialogFragment.userViewModel.loadOptionalProducts(dialogFragment.getContext());
    }
}
