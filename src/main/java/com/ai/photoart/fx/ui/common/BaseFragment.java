/*
 * Gives fragments one loading dialog held in the child fragment manager, ways to leave the page
 * through the host activity, and wrappers that register activity-result contracts. goBack pops the
 * parent back stack when it has entries and otherwise finishes the activity. All three register
 * methods end in ContractResultLauncher.register with this fragment as the owner.
 */
package com.ai.photoart.fx.ui.common;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ai.photoart.fx.contract.basic.ContractResultLauncher;
import com.ai.photoart.fx.contract.basic.NonNullResultCallback;
import com.ai.photoart.fx.ui.dialog.CommonLoadingDialogFragment;

/**
 * Base of the app's fragments: a loading dialog, closing the page, and result contracts registered at creation.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Non-null only while a dialog shown by showLoading is up, so repeated showLoading calls show
     * one dialog.
     */
    @Nullable
    private CommonLoadingDialogFragment loadingDialog;

    public void showLoading() {
        if (loadingDialog == null && isAdded()) {
            // Guarded by isAdded, because getChildFragmentManager throws when the fragment is not
            // attached.
            loadingDialog = CommonLoadingDialogFragment.showLoading(getChildFragmentManager());
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            // Dismissing with state loss allowed keeps a hide after onSaveInstanceState from
            // throwing; resetting the field lets the next showLoading create a new dialog.
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    /** Finishes the screen that hosts this fragment. */
    public void closePage() {
        FragmentActivity activity = getActivity();
        if (activity != null) activity.finish();
    }

    /** Leaves this fragment: pops it off the back stack, or closes the page when it is the last one. */
    public void goBack() {
        // isAdded is checked first because getParentFragmentManager throws when the fragment has
        // no manager.
        if (isAdded() && getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        } else {
            closePage();
        }
    }

    public void closeFragment() {
        goBack();
    }

    @NonNull
    public <C extends ActivityResultContract<I, O>, I, O> ContractResultLauncher<C, I, O> registerContract(
            @NonNull C contract, @NonNull NonNullResultCallback<O> callback) {
        // registerLauncher and registerContractLauncher both delegate here, so they behave the
        // same.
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
