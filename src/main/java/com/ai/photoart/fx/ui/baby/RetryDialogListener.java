/*
 * Handles the two outcomes of the retry dialog that BabyPredictionGenerateActivity shows after a
 * failed generation, working directly on that activity's gender and resultPaths.
 */
package com.ai.photoart.fx.ui.baby;

import android.text.TextUtils;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;

class RetryDialogListener implements CommonDialogFragment.Callback {

    final BabyPredictionGenerateActivity owner;

    RetryDialogListener(final BabyPredictionGenerateActivity owner) {
        this.owner = owner;
    }

    /**
     * containsKey keeps the screen open for any stored entry of the switched gender; otherwise the
     * activity closes.
     */
    @Override
    public void onDismiss() {
        // fall back to the other gender; leave the screen if it has no result yet
        owner.gender = StringDecoder.decode("", "").equals(owner.gender) ? StringDecoder.decode("", "") : StringDecoder.decode("", "");

        if (owner.resultPaths.containsKey(owner.gender)) {
            owner.updateUi();
        } else {
            owner.finish();
        }
    }

    @Override
    public void onConfirm() {
        if (TextUtils.isEmpty(owner.resultPaths.get(owner.gender))) {
            owner.generate();
        }
    }
}
