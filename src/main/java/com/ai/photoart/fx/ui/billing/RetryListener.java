/*
 * Connects the product-query failure dialog back to BillingActivity: cancelling closes the
 * paywall, and confirming asks the activity's UserViewModel to load products again.
 */
package com.ai.photoart.fx.ui.billing;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;

class RetryListener implements CommonDialogFragment.Callback {

    final BillingActivity activity;

    RetryListener(BillingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        activity.finish();
    }

    @Override
    public void onConfirm() {
        // Reads the package-private userViewModel. The dialog is shown from the product observer,
        // so the field is already set by then.
        activity.userViewModel.loadProducts(activity, StringDecoder.decode("", ""));
    }
}
