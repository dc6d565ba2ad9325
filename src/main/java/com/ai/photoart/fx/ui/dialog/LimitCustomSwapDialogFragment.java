/*
 * Shows the custom swap limit dialog, which offers a rewarded ad while free generations remain, a
 * purchase screen, or closing. onCreateView reads the remaining free count from AppSettings, shows
 * or hides the hint and the watch-ad button based on it, and then observes the VIP status so that
 * a purchase closes the dialog with onVipActivated. Watch-ad and close report to the callback and
 * dismiss. The purchase button only opens the billing intro and leaves the dialog open.
 */
package com.ai.photoart.fx.ui.dialog;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.databinding.DialogLimitCustomSwapBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseDialogFragment;
import com.generator.art.ai.R;

import java.util.Locale;

import app.business.BusinessTypes;

public class LimitCustomSwapDialogFragment extends BaseDialogFragment {

    private DialogLimitCustomSwapBinding binding;

    private CustomSwapCallback callback;

    public interface CustomSwapCallback {

        void onWatchAd();

        void onVipActivated();

        void onClose();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogLimitCustomSwapBinding.inflate(inflater, container, false);

        // This count decides which of two states is shown. Above zero, for example 2, the
        // free-images text shows "2", the limit hint is hidden and the watch-ad button is visible.
        // At 0 the hint appears and the ad button is hidden.
        int freeGenCount = AppSettings.getRemainingFreeGen(getContext());
        // the color is passed without its alpha part
        binding.limitHint.setText(Html.fromHtml(getString(R.string.generate_sth_times_per_day, String.format(Locale.getDefault(), StringDecoder.decode("", ""), getResources().getColor(R.color.color_yellow) & 0x00ffffff, RemoteConfigManager.getInstance().getSettingsValue()))));
        binding.limitHint.setVisibility(freeGenCount>0? View.GONE : View.VISIBLE);
        binding.freeImagesText.setText(getString(R.string.free_images_left_for_today_sth, String.valueOf(freeGenCount)));
        binding.btnWatchAd.setVisibility(freeGenCount>0? View.VISIBLE : View.GONE);

        binding.btnPro.setOnClickListener(this::onPurchaseClick);
        binding.btnWatchAd.setOnClickListener(this::onWatchAdClick);
        binding.btnClose.setOnClickListener(this::onCloseClick);
        
        // LiveData delivers its current value once the fragment is active. If the VIP status is
        // already non-zero when the dialog opens, it reports onVipActivated and closes right away.
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onVipStatusChanged);
        return binding.getRoot();
    }

    private void onPurchaseClick(View view) {
        // Opens the billing intro with a UTM object built from a string and the CUSTOM_SWAP
        // business type. The dialog stays open here and is closed by the VIP observer if the
        // status turns non-zero.
        BillingManager.openIntroActivity(getContext(), BillingUtm.obtain(getContext(), StringDecoder.decode("", ""), BusinessTypes.CUSTOM_SWAP));
    }

    private void onWatchAdClick(View view) {
        if (callback != null) {
            callback.onWatchAd();
        }
        dismissAllowingStateLoss();
    }

    private void onCloseClick(View view) {
        if (callback != null) {
            callback.onClose();
        }
        dismissAllowingStateLoss();
    }

    private void onVipStatusChanged(Integer vipStatus) {
        // Zero counts as not VIP, and any other value counts as activated.
        if (vipStatus.intValue() != 0) {
            if (callback != null) {
                callback.onVipActivated();
            }
            dismissAllowingStateLoss();
        }
    }

    public static void showCustomSwapDialog(FragmentManager fragmentManager, CustomSwapCallback callback) {
        try {
            LimitCustomSwapDialogFragment dialogFragment = new LimitCustomSwapDialogFragment();
            dialogFragment.callback = callback;
            dialogFragment.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
