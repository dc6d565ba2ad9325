/*
 * Shared base for the app's activities. onCreate sets window features from overridable flags. A
 * single loading dialog is tracked, so it is shown at most once. Errors are logged, then sent
 * either to the credits screen or to an error dialog. checkLimit maps the gate's result for the
 * user's VIP type to running the action, opening the intro paywall or opening the credits screen.
 * Several methods are aliases that only forward to another one.
 */
package com.ai.photoart.fx.ui.common;

import android.os.Bundle;
import android.view.Window;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.ErrorConfig;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.contract.basic.ContractResultLauncher;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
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

    /**
     * One pool per activity, so item views are reused only among lists of the same screen.
     */
    private final RecyclerView.RecycledViewPool sharedViewPool = new RecyclerView.RecycledViewPool();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is added, which is why this runs
        // ahead of super.onCreate.
        if (shouldUseTransition()) {
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        }
        super.onCreate(savedInstanceState);
        // Full-screen implies edge-to-edge: content is laid out under the bars that the next step
        // hides.
        if (shouldUseEdgeToEdge() || isFullScreen()) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        }
        if (isFullScreen()) {
            WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).hide(WindowInsetsCompat.Type.systemBars());
        }
    }

    /** Whether the screen takes part in shared-element transitions. */
    public boolean shouldUseTransition() {
        return false;
    }

    /** One pool for the nested lists of this screen, so their item views are shared. */
    @NonNull
    public RecyclerView.RecycledViewPool getSharedRecycledViewPool() {
        return sharedViewPool;
    }

    /** Whether the screen draws under the system bars. */
    public boolean shouldUseEdgeToEdge() {
        return false;
    }

    /** Whether the screen hides the system bars. */
    public boolean isFullScreen() {
        return false;
    }

    public void showLoading() {
        // The null check stops a second dialog while one is showing, and a finishing screen gets
        // none.
        if (loadingDialog == null && !isFinishing()) {
            loadingDialog = CommonLoadingDialogFragment.showLoading(getSupportFragmentManager());
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            // Allowing state loss lets the dialog close even after the activity's state was saved,
            // when a plain dismiss would throw.
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    public void dismissLoading() {
        hideLoading();
    }

    public boolean isLoadingShown() {
        return loadingDialog != null;
    }

    /** Reports an error a job ended in, with where the user came from. */
    public void logErrorEvent(@Nullable ErrorCode errorCode, @NonNull BillingUtm utm) {
        // A null code is sent with a null error_code value.
        AnalyticsUtils.logUtmEvent("error", utm, "error_code", errorCode == null ? null : errorCode.name());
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
        // Compares by identity with the display returned for null, so a code that maps to that
        // same generic object counts as having no display of its own.
        return errorCode != null && getErrorDisplay(errorCode) != getErrorDisplay(null);
    }

    public void handleError(@Nullable ErrorCode errorCode) {
        // With no code, the utm is named after ErrorCode.UNKNOWN, while the null code itself is
        // still passed on.
        handleError(errorCode, BillingUtm.obtain(this, errorCode == null ? ErrorCode.UNKNOWN.name() : errorCode.name()));
    }

    /** A shortage of credits opens the credits screen; any other error shows its dialog. */
    public void handleError(@Nullable ErrorCode errorCode, @NonNull BillingUtm utm) {
        // A closing screen neither logs the error nor shows anything.
        if (isFinishing() || isDestroyed()) return;
        handleErrorCode(errorCode, utm);
        // For short credits, handleErrorCode has already called openCreditsActivity, so no dialog
        // is shown on top.
        if (errorCode != ErrorCode.INSUFFICIENT_CREDIT) {
            CommonDialogFragment.showErrorDialog(getSupportFragmentManager(), getErrorDisplay(errorCode).desc, null);
        }
    }

    /** For a screen that shows its own error dialog: reports the error, and opens the credits screen when credits are short. */
    public void handleErrorCode(@Nullable ErrorCode errorCode, @NonNull BillingUtm utm) {
        logErrorEvent(errorCode, utm);
        // Logging comes first, so the event is recorded even when the credits screen opens.
        if (errorCode == ErrorCode.INSUFFICIENT_CREDIT) {
            BillingManager.openCreditsActivity(this, utm);
        }
    }

    /** Runs the action when the gate lets the user through, else opens the paywall or the credits screen. */
    public void checkLimit(@NonNull LimitCondition condition, @NonNull BillingUtm utm, @NonNull Runnable action) {
        // A result of 0 runs the action, 1 opens the intro paywall, and any other value opens the
        // credits screen.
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
        // The aliases registerLauncher and registerContractLauncher both end here.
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
