/*
 * Shows the progress of a rewarded-ad flow and reports completion through a callback. The flow's
 * state comes from a view model scoped to the host activity. show() creates the fragment and keeps
 * the callback in a plain field. onCreateView inflates the layout, observes the flow state and
 * wires the retry, close and skip buttons. Each state update either switches between the countdown
 * and retry layouts or dismisses the dialog.
 */
package com.ai.photoart.fx.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.ad.reward.RewardAdFlowViewModel;
import com.ai.photoart.fx.ad.reward.RewardAdUiState;
import com.ai.photoart.fx.ad.reward.RewardConfig;
import com.ai.photoart.fx.databinding.DialogRewardAdBinding;
import com.ai.photoart.fx.ui.common.BaseDialogFragment;

import java.util.Locale;
import com.ai.photoart.fx.settings.AppSettings;

public class RewardAdDialogFragment extends BaseDialogFragment {

    public interface RewardAdCallback {
        void onComplete();
    }

    /**
     * Set only by show(), never restored from arguments, so a fragment the system recreates has no
     * callback and skipping does nothing.
     */
    private RewardAdCallback callback;

    private DialogRewardAdBinding binding;

    public static void show(FragmentManager fragmentManager, RewardAdCallback callback) {
        try {
            RewardAdDialogFragment fragment = new RewardAdDialogFragment();
            fragment.callback = callback;
            // Any exception thrown while showing is caught and printed, so the caller gets no
            // signal and the dialog simply does not appear.
            fragment.show(fragmentManager, AppSettings.key(StringDecoder.decode("", ""), "RewardAdDialogFragment"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogRewardAdBinding.inflate(inflater, container, false);

        // Because the view model is scoped to the activity, the flow state is shared with the host
        // and outlives this dialog.
        RewardAdFlowViewModel rewardAdFlowViewModel =
                new ViewModelProvider(requireActivity()).get(RewardAdFlowViewModel.class);
        // Observing with the view lifecycle stops updates once the view is destroyed, so the
        // binding is not touched after that.
        rewardAdFlowViewModel.getStateLiveData().observe(getViewLifecycleOwner(), this::onUiStateChanged);

        // Retry restarts the whole flow with the fallback configuration rather than resuming it.
        binding.btnRetry.setOnClickListener(v -> onStartAdClick(rewardAdFlowViewModel, v));
        binding.btnClose.setOnClickListener(v -> onCloseAdClick(rewardAdFlowViewModel, v));
        // Skip only reports completion; it does not dismiss the dialog itself.
        binding.btnSkipAd.setOnClickListener(v -> notifyCallback(v));
        return binding.getRoot();
    }

    private void notifyCallback(View v) {
        if (null != callback) {
            callback.onComplete();
        }
    }

    private static void onStartAdClick(RewardAdFlowViewModel rewardAdFlowViewModel, View v) {
        rewardAdFlowViewModel.startFlow(RewardConfig.FALLBACK_CONFIG);
    }

    /**
     * Aborts the flow before dismissing, so closing the dialog also ends the ad flow instead of
     * leaving it running.
     */
    private void onCloseAdClick(RewardAdFlowViewModel rewardAdFlowViewModel, View v) {
        rewardAdFlowViewModel.abort();
        dismissAllowingStateLoss();
    }

    /**
     * CLOSED and SHOWING both remove the dialog. Any other state leaves the current layout as it
     * is.
     */
    private void onUiStateChanged(@NonNull RewardAdUiState uiState) {
        switch (uiState.getState()) {
            case COUNTDOWN:
                showCountdown(uiState);
                break;
            case CLOSED:
            case SHOWING:
                dismissAllowingStateLoss();
                break;
            case UNAVAILABLE:
                showRetry(uiState);
                break;
            default:
                break;
        }
    }

    private void showCountdown(@NonNull RewardAdUiState uiState) {
        binding.btnRetry.setVisibility(View.GONE);
        binding.lyCountdown.setVisibility(View.VISIBLE);
        // The countdown number is formatted with the device's default locale.
        binding.tvCountdown.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""), uiState.getCountdown()));
    }

    private void showRetry(@NonNull RewardAdUiState uiState) {
        binding.btnRetry.setVisibility(View.VISIBLE);
        binding.lyCountdown.setVisibility(View.GONE);
    }
}
