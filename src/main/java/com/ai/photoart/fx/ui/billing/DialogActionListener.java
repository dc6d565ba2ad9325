/*
 * Handles the product-query-failure dialog: confirm reloads products through the activity's
 * UserViewModel, and cancel closes the activity.
 */
package com.ai.photoart.fx.ui.billing;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;

class DialogActionListener implements CommonDialogFragment.Callback {

    final @NonNull BillingIntroActivity activity;

    DialogActionListener(final @NonNull BillingIntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        // A successful reload reaches applyProductList through the product LiveData.
        activity.userViewModel.loadProducts(activity, StringDecoder.decode("", ""));
    }

    @Override
    public void onCancel() {
        activity.finish();
    }
}
