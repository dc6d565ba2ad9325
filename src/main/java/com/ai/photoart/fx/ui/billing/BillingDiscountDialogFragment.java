/*
 * Shows a dialog with a countdown text and a close button, driven by two AppSettings LiveData
 * streams that are observed in onCreateView. The VIP-type stream dismisses the dialog when its
 * value becomes non-zero. The countdown stream supplies Pair values whose second element is the
 * remaining time in seconds, which updateCountdown formats digit by digit into customContainer.
 */
package com.ai.photoart.fx.ui.billing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.common.utils.TextViewUtils;
import com.ai.photoart.fx.databinding.DialogBillingDiscountBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseDialogFragment;

import java.util.Locale;

@Deprecated
public class BillingDiscountDialogFragment extends BaseDialogFragment {

    private DialogBillingDiscountBinding binding;

    public static void show(FragmentManager fragmentManager) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogBillingDiscountBinding.inflate(inflater, container, false);
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onFinishedChanged);
        AppSettings.getInstance().liveData.getCountdownLiveData().observe(this, this::updateCountdown);
        TextViewUtils.applyStyledText(binding.imageEditorButton, StringDecoder.decode("", ""));
        binding.backButton.setOnClickListener(this::onCloseClicked);
        return binding.getRoot();
    }

    private void onFinishedChanged(Integer finished) {
        // Any non-zero value closes the dialog; dismissAllowingStateLoss lets this happen even
        // after the state has been saved.
        if (finished != 0) {
            // Close dialog
            dismissAllowingStateLoss();
        }
    }

    /**
     * Splits the remaining seconds into tens and ones digits. Example: 3725 gives hours 1 (0,1),
     * minutes 2 (0,2) and seconds 5 (0,5). Six digits are formatted when hours > 0 and four
     * otherwise; a value of zero or below shows all zeros. hoursTen is hours / 10, so past 99
     * hours it holds more than one digit.
     */
    private void updateCountdown(Pair pair) {
        // pair.second must hold a Long, or the cast fails.
        long remainTime = (Long) pair.second;
        if (remainTime > 0) {
            long seconds = remainTime % 60;
            long secondTen = seconds / 10;
            long secondOne = seconds % 10;
            long minutes = (remainTime % 3600) / 60;
            long minutesTen = minutes / 10;
            long minutesOne = minutes % 10;
            long hours = remainTime / 3600;
            long hoursTen = hours / 10;
            long hoursOne = hours % 10;
            if (hours > 0) {
                binding.customContainer.setText(String.format(Locale.ENGLISH,
                        StringDecoder.decode("", ""),
                        hoursTen, hoursOne, minutesTen, minutesOne, secondTen, secondOne));
            } else {
                binding.customContainer.setText(String.format(Locale.ENGLISH,
                        StringDecoder.decode("", ""),
                        minutesTen, minutesOne, secondTen, secondOne));
            }
        } else {
            binding.customContainer.setText(String.format(Locale.getDefault(),
                    StringDecoder.decode("", ""),
                    0, 0, 0, 0, 0, 0));
        }
    }

    private void onCloseClicked(View view) {
        dismissAllowingStateLoss();
    }

}
