/*
 * Shows a dialog with three exits: close, watch an ad, or open the Pro purchase screen. Watch ad
 * only dismisses the dialog and calls the caller's Callback, which does the ad work itself. Unlock
 * Pro dismisses the dialog and opens the billing intro screen, passing a BillingUtm built from
 * this dialog's TAG. show returns the instance so the caller can hold it, or null when showing
 * failed.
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
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.databinding.DialogUnlockAdBinding;
import com.ai.photoart.fx.ui.common.BaseDialogFragment;

/**
 * Offers to unlock a result by watching an ad (the caller loads and shows it) or by going Pro.
 */
public class UnlockAdDialogFragment extends BaseDialogFragment {

    public interface Callback {
        void onWatchAd();
    }

    private static final String TAG = StringDecoder.decode("", "");

    private DialogUnlockAdBinding binding;
    private Callback callback;

    /**
     * Returns null when show throws, so callers must check for null before using the result.
     */
    @Nullable
    public static UnlockAdDialogFragment show(FragmentManager fragmentManager, Callback callback) {
        try {
            UnlockAdDialogFragment dialog = new UnlockAdDialogFragment();
            // Kept only in a field, so a recreated instance has no callback and Watch ad then only
            // closes the dialog.
            dialog.callback = callback;
            dialog.show(fragmentManager, TAG);
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogUnlockAdBinding.inflate(inflater, container, false);
        binding.btnClose.setOnClickListener(v -> dismissAllowingStateLoss());
        binding.btnWatchAd.setOnClickListener(this::onWatchAdClick);
        binding.btnUnlockPro.setOnClickListener(this::onUnlockProClick);
        return binding.getRoot();
    }

    private void onWatchAdClick(View view) {
        dismissAllowingStateLoss();
        if (callback != null) {
            callback.onWatchAd();
        }
    }

    private void onUnlockProClick(View view) {
        dismissAllowingStateLoss();
        // Once the fragment is detached, getContext returns null and the Pro screen is skipped,
        // while the dismiss still happens.
        if (getContext() != null) {
            // The same TAG used for the fragment transaction is passed to BillingUtm.obtain as the
            // entry point.
            BillingManager.openIntroActivity(getContext(), BillingUtm.obtain(getContext(), TAG));
        }
    }
}
