/*
 * Shows a dialog while an ad loads, with an optional close button that reports cancellation to the
 * caller. Both launch methods go through launchWithCallback, which shows the fragment and returns
 * it so the caller can dismiss it later. onCreateView shows and wires the close button only when a
 * callback was supplied.
 */
package com.ai.photoart.fx.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.databinding.DialogAdLoadingBinding;
import com.ai.photoart.fx.ui.common.BaseDialogFragment;

public class AdLoadingDialogFragment extends BaseDialogFragment {

    public interface CancelListener {
        void onCancel();
    }

    private DialogAdLoadingBinding binding;

    /**
     * Null means no close button. onCreateView reads this field to decide, so it has to be set
     * before the view is inflated.
     */
    private CancelListener cancelCallback;

    public AdLoadingDialogFragment() {
    }

    /**
     * This handler is attached only when cancelCallback is non-null, so it needs no null check. It
     * does not dismiss the dialog; the listener or the caller holding the returned fragment has to
     * do that.
     */
    private void onCancelClicked(View view) {
        cancelCallback.onCancel();
    }

    public static AdLoadingDialogFragment launch(@Nullable FragmentManager fragmentManager) {
        return launchWithCallback(fragmentManager, null);
    }

    public static AdLoadingDialogFragment launchWithCallback(@Nullable FragmentManager fragmentManager, @Nullable CancelListener cancelCallback) {
        AdLoadingDialogFragment fragment = new AdLoadingDialogFragment();
        try {
            fragment.show(fragmentManager, StringDecoder.decode("", ""));
            fragment.cancelCallback = cancelCallback;
        } catch (Exception ignore) {
            // A failure to show is printed and swallowed, and the unshown fragment is still
            // returned.
            ignore.printStackTrace();
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogAdLoadingBinding.inflate(inflater, container, false);
        if (cancelCallback != null) {
            binding.btnClose.setVisibility(View.VISIBLE);
            binding.btnClose.setOnClickListener(this::onCancelClicked);
        } else {
            binding.btnClose.setVisibility(View.INVISIBLE);
        }
        return binding.getRoot();
    }

}
