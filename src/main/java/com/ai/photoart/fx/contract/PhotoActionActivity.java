/*
 * Base activity for screens that perform one step of a photo workflow, carrying the current
 * action, the remaining pending actions and a business type. These come from the launching Intent
 * on first creation, or from saved state after recreation, and are written back in
 * onSaveInstanceState. When a subclass has a result it calls deliverResult. That runs the pending
 * chain on the single contract held by the launcher, launching the first step that cannot finish
 * at once. With no pending list, it finishes with RESULT_OK and the result string in an Intent.
 */
package com.ai.photoart.fx.contract;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.contract.basic.ContractResultLauncher;
import com.ai.photoart.fx.contract.basic.NonNullResultCallback;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.ui.common.BaseActivity;

import java.util.ArrayList;
import com.ai.photoart.fx.settings.AppSettings;

public abstract class PhotoActionActivity extends BaseActivity {
    public static final String EXTRA_ACTION = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_ACTION");
    public static final String EXTRA_PENDING_ACTIONS = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_PENDING_ACTIONS");
    public static final String EXTRA_BUSINESS_TYPE = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_BUSINESS_TYPE");

    @Nullable
    private PhotoAction action;
    @Nullable
    private ArrayList<PhotoAction> pendingActions;
    @Nullable
    private String businessType;

    @NonNull
    private final ContractResultLauncher<PhotoActionContract, String, String> launcher;
    @NonNull
    public final NonNullResultCallback<String> resultCallback = this::finishWithResult;

    public PhotoActionActivity() {
        // The contract created here is only a starting template; launchPendingActions overwrites
        // its action, pending list and business type before each use.
        launcher = registerContractLauncher(PhotoActionContract.fromAction(StringDecoder.decode("", "")), resultCallback);
    }

    @NonNull
    public abstract String getSceneType();

    // Runs pending actions that complete synchronously and launches the first one that does not.
    private boolean launchPendingActions(String input) {
        // Returns false only when no pending list was supplied. An empty list returns true and
        // hands the input unchanged to resultCallback.
        if (pendingActions == null) {
            return false;
        }
        PhotoAction actionLaunch = null;
        PhotoActionContract actionContract = launcher.getContract();
        // Example: pending [A, B, C], where A completes synchronously with r1 and B does not. The
        // contract is then left set to B with pending [C], and launcher.launch(r1) starts B. If
        // every step completes, each output feeds the next step and the last value goes to
        // resultCallback.
        for (int i = 0; i < pendingActions.size(); i++) {
            actionLaunch = pendingActions.get(i);
            actionContract.setAction(actionLaunch);
            // Copied into a new ArrayList because subList returns a view backed by pendingActions,
            // while the setter takes an ArrayList that later goes into the Intent.
            actionContract.setPendingActions(new ArrayList<>(pendingActions.subList(i + 1, pendingActions.size())));
            actionContract.setBusinessType(businessType);
            ActivityResultContract.SynchronousResult<String> synchronousResult = actionContract.getSynchronousResult(this, input);
            if (synchronousResult == null) {
                break;
            }
            input = synchronousResult.getValue();
            // Clearing the step marks it done, so that a loop ending without a break launches
            // nothing.
            actionLaunch = null;
        }
        // launch uses the contract exactly as the loop left it, so createIntent builds the Intent
        // for the step that broke the loop.
        if (actionLaunch != null) {
            launcher.launch(input);
        } else {
            resultCallback.onActivityResult(input);
        }

        return true;
    }


    /**
     * The extra key is built by the same expression as PhotoActionContract.EXTRA_RESULT, which
     * parseResult reads on the caller's side.
     */
    private void finishWithResult(String result) {
        Intent intent = new Intent();
        intent.putExtra(AppSettings.key(StringDecoder.decode("", ""), "EXTRA_RESULT"), result);
        setResult(RESULT_OK, intent);
        finish();
    }

    public boolean tryLaunchPending(String input) {
        return launchPendingActions(input);
    }

    /**
     * Entry point for subclasses: it runs the pending chain when one was supplied, and otherwise
     * finishes directly with the input as the result.
     */
    public void deliverResult(String input) {
        if (!tryLaunchPending(input)) {
            resultCallback.onActivityResult(input);
        }
    }

    @Nullable
    protected PhotoAction getAction() {
        return action;
    }

    @Nullable
    protected String getActionType() {
        // Null when no action was supplied in the Intent or saved state.
        return action != null ? action.getActionType() : null;
    }

    @Nullable
    protected String getBusinessType() {
        return businessType;
    }

    @Nullable
    protected ArrayList<PhotoAction> getPendingActions() {
        return pendingActions;
    }

    /**
     * Saved state takes precedence over the Intent. When both are null, the fields keep their
     * current values.
     */
    protected void restoreState(@Nullable Bundle savedInstanceState, @Nullable Intent intent) {
        if (savedInstanceState != null) {
            action = savedInstanceState.getParcelable(EXTRA_ACTION);
            pendingActions = savedInstanceState.getParcelableArrayList(EXTRA_PENDING_ACTIONS);
            businessType = savedInstanceState.getString(EXTRA_BUSINESS_TYPE);
        } else if (intent != null) {
            action = intent.getParcelableExtra(EXTRA_ACTION);
            pendingActions = intent.getParcelableArrayListExtra(EXTRA_PENDING_ACTIONS);
            businessType = intent.getStringExtra(EXTRA_BUSINESS_TYPE);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Intent is always passed, but restoreState ignores it whenever saved state exists.
        restoreState(savedInstanceState, getIntent());
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_ACTION, action);
        outState.putSerializable(EXTRA_PENDING_ACTIONS, pendingActions);
        outState.putString(EXTRA_BUSINESS_TYPE, businessType);
    }
}
