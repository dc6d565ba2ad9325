/*
 * Shows a limit dialog that the user can only close, or lift by purchasing. onCreateView connects
 * the purchase and close buttons and observes the VIP status. A non-zero status reports onUnlocked
 * and dismisses, while close reports onClose and dismisses. The purchase button only opens the
 * billing intro, so unlocking arrives through the observer and not from the click.
 */
package com.ai.photoart.fx.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.databinding.DialogLimitRewardAdBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseDialogFragment;

public class LimitRewardAdDialogFragment extends BaseDialogFragment {

    private DialogLimitRewardAdBinding binding;

    private RewardAdCallback callback;

    public interface RewardAdCallback {

        void onClose();

        void onUnlocked();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogLimitRewardAdBinding.inflate(inflater, container, false);

        binding.btnPro.setOnClickListener(this::onPurchaseClick);
        binding.btnClose.setOnClickListener(this::onCloseClick);

        // LiveData replays its current value when the fragment becomes active, so a user who is
        // already VIP sees the dialog close at once with onUnlocked.
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onVipStatusChanged);
        return binding.getRoot();
    }

    private void onPurchaseClick(View view) {
        // Unlike the custom swap limit dialog, the UTM object here carries no business type.
        BillingManager.openIntroActivity(getContext(), BillingUtm.obtain(getContext(), StringDecoder.decode("", "")));
    }

    private void onCloseClick(View view) {
        if (callback != null) {
            callback.onClose();
        }
        dismissAllowingStateLoss();
    }

    private void onVipStatusChanged(Integer vipStatus) {
        if (vipStatus.intValue() != 0) {
            if (callback != null) {
                callback.onUnlocked();
            }
            dismissAllowingStateLoss();
        }
    }

    public static void showRewardAdDialog(FragmentManager fragmentManager, RewardAdCallback callback) {
        try {
            LimitRewardAdDialogFragment dialogFragment = new LimitRewardAdDialogFragment();
            // The callback may be null, and each handler checks it before calling. A failure while
            // showing is only printed.
            dialogFragment.callback = callback;
            dialogFragment.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
