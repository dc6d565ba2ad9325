/*
 * Bridges the redemption code dialog to SettingActivity: each entered code goes to redeemCode and
 * is reported as accepted, while cancelling does nothing.
 */
package com.ai.photoart.fx.ui.setting;

import com.ai.photoart.fx.ui.dialog.RedemptionCodeDialogFragment;

class CodeRedeemListener implements RedemptionCodeDialogFragment.Callback {

    final SettingActivity activity;

    CodeRedeemListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCodeEntered(String code) {
        activity.redeemCode(code);
        return true;
    }

    @Override
    public void onCancel() {

    }
}
