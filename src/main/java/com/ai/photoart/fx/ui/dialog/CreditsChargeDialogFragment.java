/*
 * Bottom sheet that explains the credit cost of uploads by length. It reads a (credits, seconds)
 * pair from StyleBusinessHelper.getCreditRange and fills a summary line and two tier rows; its
 * only button closes it.
 */
package com.ai.photoart.fx.ui.dialog;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.databinding.DialogCreditsChargeBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseBottomSheetDialogFragment;
import com.ai.photoart.fx.ui.photo.basic.StyleBusinessHelper;
import com.generator.art.ai.R;

import java.util.Locale;

public class CreditsChargeDialogFragment extends BaseBottomSheetDialogFragment {

    private DialogCreditsChargeBinding binding;

    public static void showCreditsCharge(FragmentManager fragmentManager) {
        try {
            CreditsChargeDialogFragment creditsChargeDialogFragment = new CreditsChargeDialogFragment();
            creditsChargeDialogFragment.show(fragmentManager, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        binding = DialogCreditsChargeBinding.inflate(inflater, container, false);
        // first is the credit cost of one tier and second is the tier length in seconds.
        Pair<Integer, Integer> creditRange = StyleBusinessHelper.getCreditRange();
        int credits = creditRange.first;
        int duration = creditRange.second;
        // The summary is formatted with the device locale because it mixes in localized strings.
        binding.tvCredits0.setText(String.format(Locale.getDefault(), AppSettings.key(StringDecoder.decode("", ""), "%s / %ds, %s"),
                getString(R.string.sth_credits, String.valueOf(credits)),
                duration, getString(R.string.upload_videos_not_consume_credits)));

        // Locale.ENGLISH keeps the range digits in Western form whatever the device language.
        // Example: for a pair of (10, 5), tier one gets the arguments 1 and 5, and tier two gets 6
        // and 10.
        binding.tvDuration1.setText(String.format(Locale.ENGLISH, AppSettings.key(StringDecoder.decode("", ""), "%d-%ds"), 1, creditRange.second));
        binding.tvDuration2.setText(String.format(Locale.ENGLISH, AppSettings.key(StringDecoder.decode("", ""), "%d-%ds"), creditRange.second + 1, creditRange.second * 2));
        binding.tvCredits1.setText(getString(R.string.sth_credits, String.valueOf(credits)));
        // The second tier costs twice the base credits, so the same (10, 5) example shows 10 and
        // 20.
        binding.tvCredits2.setText(getString(R.string.sth_credits, String.valueOf(credits * 2)));

        binding.btnOk.setOnClickListener(this::onCloseClicked);
        return binding.getRoot();
    }

    /**
     * Only dismisses, and does it without a state-loss exception.
     */
    private void onCloseClicked(View view) {
        dismissAllowingStateLoss();
    }
}
