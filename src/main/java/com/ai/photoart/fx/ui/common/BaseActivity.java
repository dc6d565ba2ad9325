package com.ai.photoart.fx.ui.common;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.ErrorConfig;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.contract.basic.ContractResultLauncher;
import com.ai.photoart.fx.contract.basic.NonNullResultCallback;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.CommonLoadingDialogFragment;

/**
 * Base of the app's screens: a loading dialog, the error dialogs of {@link ErrorConfig},
 * the VIP / credit gate of {@link LimitCondition}, and result contracts registered at creation.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** Set by a screen that wants the home screen to show its interstitial when it comes back. */
    public static boolean showHomeAdOnResume;

    @Nullable
    private CommonLoadingDialogFragment loadingDialog;

    public void showLoading() {
        if (loadingDialog == null && !isFinishing()) {
            loadingDialog = CommonLoadingDialogFragment.showLoading(getSupportFragmentManager());
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    public void dismissLoading() {
        hideLoading();
    }

    public void closePage() {
        finish();
    }

    @NonNull
    public ErrorConfig.ErrorDisplay getErrorDisplay(@Nullable ErrorCode errorCode) {
        return ErrorConfig.getDisplay(errorCode);
    }

    @NonNull
    public ErrorConfig.ErrorDisplay getErrorTip(@Nullable ErrorCode errorCode) {
        return getErrorDisplay(errorCode);
    }

    @NonNull
    public ErrorConfig.ErrorDisplay getErrorInfo(@Nullable ErrorCode errorCode) {
        return getErrorDisplay(errorCode);
    }

    /** Whether the error has a display of its own rather than the generic one. */
    public boolean hasErrorDisplay(@Nullable ErrorCode errorCode) {
        return errorCode != null && getErrorDisplay(errorCode) != getErrorDisplay(null);
    }

    public void handleError(@Nullable ErrorCode errorCode) {
        handleError(errorCode, BillingUtm.obtain(this, errorCode == null ? ErrorCode.UNKNOWN.name() : errorCode.name()));
    }

    /** A shortage of credits opens the credits screen; any other error shows its dialog. */
    public void handleError(@Nullable ErrorCode errorCode, @NonNull BillingUtm utm) {
        if (isFinishing() || isDestroyed()) return;
        if (errorCode == ErrorCode.INSUFFICIENT_CREDIT) {
            BillingManager.openCreditsActivity(this, utm);
            return;
        }
        ErrorConfig.ErrorDisplay display = getErrorDisplay(errorCode);
        CommonDialogFragment.showErrorDialog(getSupportFragmentManager(), display.desc, null);
    }

    /** Runs the action when the gate lets the user through, else opens the paywall or the credits screen. */
    public void checkLimit(@NonNull LimitCondition condition, @NonNull BillingUtm utm, @NonNull Runnable action) {
        int limit = condition.checkLimit(AppSettings.getVipType(this));
        if (limit == 0) {
            action.run();
        } else if (limit == 1) {
            BillingManager.openIntroActivity(this, utm);
        } else {
            BillingManager.openCreditsActivity(this, utm);
        }
    }

    public void checkLimitAndRun(@NonNull LimitCondition condition, @NonNull BillingUtm utm, @NonNull Runnable action) {
        checkLimit(condition, utm, action);
    }

    @NonNull
    public <C extends ActivityResultContract<I, O>, I, O> ContractResultLauncher<C, I, O> registerContract(
            @NonNull C contract, @NonNull NonNullResultCallback<O> callback) {
        return ContractResultLauncher.register(this, contract, callback);
    }

    @NonNull
    public <C extends ActivityResultContract<I, O>, I, O> ContractResultLauncher<C, I, O> registerLauncher(
            @NonNull C contract, @NonNull NonNullResultCallback<O> callback) {
        return registerContract(contract, callback);
    }

    @NonNull
    public <C extends ActivityResultContract<I, O>, I, O> ContractResultLauncher<C, I, O> registerContractLauncher(
            @NonNull C contract, @NonNull NonNullResultCallback<O> callback) {
        return registerContract(contract, callback);
    }
}
