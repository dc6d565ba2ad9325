/*
 * Shows a non-cancelable retention offer for a subscription product. It sets placeholder text
 * first and then fills in price, trial, credit and period text from the first product the
 * UserViewModel delivers. The static show methods put the BillingUtm and an optional dismiss
 * callback straight onto the new instance, and onCreateView closes the dialog at once when no
 * BillingUtm is set. Product loading is driven by the user info observer: a null user starts a
 * user info fetch, a premium user posts a billing event and closes the dialog, and any other user
 * starts loadOptionalProducts, whose list arrives in onProductsLoaded.
 */
package com.ai.photoart.fx.ui.billing;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.billing.BillingPeriod;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingEventFactory;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.billing.beans.ProductInfo;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.TextViewUtils;
import com.ai.photoart.fx.databinding.DialogBillingRetainBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseDialogFragment;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserInfoLoader;
import com.ai.photoart.fx.users.UserManager;
import com.ai.photoart.fx.users.UserViewModel;
import com.ai.photoart.fx.utils.CommonUtils;
import com.generator.art.ai.R;

import eventbus.RxEventBus;

import java.util.List;
import java.util.Locale;

public class BillingRetainDialogFragment extends BaseDialogFragment {

    private static final String TAG = StringDecoder.decode("", "");

    private DialogBillingRetainBinding binding;

    /**
     * Package-visible so RetryCallback can reload products; it stays null until observeViewModels
     * runs.
     */
    UserViewModel userViewModel;

    /**
     * Set only by showDialogWithCallback and kept neither in arguments nor in saved state, so an
     * instance the framework recreates has it null and closes itself in onCreateView.
     */
    private BillingUtm billingUtm;

    /**
     * Optional, and invoked from onDismiss after the superclass has handled the dismissal.
     */
    private DismissListener dismissListener;

    public interface DismissListener {
        void onDismiss();
    }

    private void openTermsLink(View view) {
        DisplayUtils.openLink(getContext(), StringDecoder.decode("", ""));
    }

    private void openPrivacyLink(View view) {
        DisplayUtils.openLink(getContext(), StringDecoder.decode("", ""));
    }

    private void startPurchase(ProductInfo productInfo, View view) {
        userViewModel.purchase(requireActivity(), getChildFragmentManager(), productInfo, billingUtm);
    }

    /**
     * Both parameters are ignored; the result depends only on whether the static factory set the
     * billingUtm field.
     */
    private boolean hasUtm(@Nullable Bundle arguments, @Nullable Bundle savedInstanceState) {
        return billingUtm != null;
    }

    public static void showDialog(@NonNull FragmentManager fragmentManager,
                                  @NonNull BillingUtm utm) {
        showDialogWithCallback(fragmentManager, utm, null);
    }

    /**
     * An exception from show is printed and swallowed, and the utm analytics event is logged
     * afterwards whether or not showing succeeded.
     */
    public static void showDialogWithCallback(@NonNull FragmentManager fragmentManager,
                                             @NonNull BillingUtm utm,
                                             @Nullable DismissListener callback) {
        try {
            BillingRetainDialogFragment dialog = new BillingRetainDialogFragment();
            dialog.billingUtm = utm;
            dialog.dismissListener = callback;
            // Back presses and outside taps do nothing. The dialog closes through the close icon,
            // a premium user, a non-zero VIP type value or the retry dialog's cancel.
            dialog.setCancelable(false);
            dialog.show(fragmentManager, TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AnalyticsUtils.logUtmEvent(StringDecoder.decode("", ""),
                utm,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""));
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning null means no view is created, so onViewCreated does not run, binding stays
        // null and no observers are registered.
        if (!hasUtm(getArguments(), savedInstanceState)) {
            dismissAllowingStateLoss();
            return null;
        }
        binding = DialogBillingRetainBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These preference updates happen each time the view is created, before any product has
        // loaded.
        AppSettings.BillingPrefs.incrementDailyCount(getContext());
        AppSettings.BillingPrefs.saveLastPurchaseTime(getContext());
        // setupViews must run first, because observers may fire immediately with their current
        // LiveData values and write into the same views the placeholders use.
        setupViews();
        observeViewModels();
    }

    /**
     * Two layouts exist. With an original price, the price line shows the offer price followed by
     * the original price per original period, and the dialog shows trial text, bonus credits and a
     * title-cased start-trial button. Without one, it shows the price per period, uses the period
     * label as the trial text, and shows unlock-all text and Continue.
     */
    private void bindProduct(@NonNull ProductInfo item) {
        BillingPeriod billingPeriod = BillingPeriod.parse(item.getBillingPeriod());
        String multiPeriodStr = BillingManager.getPeriodDescription(getResources(), billingPeriod);
        String unitDesc = BillingManager.getPeriodUnit(getResources(), billingPeriod);
        binding.tvCredits.setText(getString(R.string.enjoy_sth1num_credits_every_sth2period,
                String.valueOf(item.getProductBase().getCreditsCycle()), unitDesc));
        if (item.hasOriginalPrice()) {
            BillingPeriod originalBillingPeriod = BillingPeriod.parse(item.getOriginalBillingPeriod());
            binding.tvWaitTry.setText(getString(R.string.wait_try_sth1period_instead,
                    BillingManager.getPeriodLabel(getResources(), originalBillingPeriod)));
            binding.tvPrice.setText(getString(R.string.sth1price_then_sth2price_per_sth3period,
                    item.getPrice(),
                    item.getOriginalPrice(),
                    BillingManager.getPeriodDescription(getResources(), originalBillingPeriod)));
            String trialPeriod = BillingManager.getTrialText(getResources(), billingPeriod);
            TextViewUtils.setText(binding.tvTrial, trialPeriod);
            binding.tvBonus.setText(getString(R.string.bonus_sth1num_credits,
                    String.valueOf(item.getProductBase().getCreditsEarned())));
            binding.btnContinue.setText(CommonUtils.toTitleCase(getString(R.string.start_my_trial)));
        } else {
            String unit = BillingManager.getPeriodLabel(getResources(), billingPeriod);
            binding.tvWaitTry.setText(getString(R.string.wait_try_sth1period_instead, unit));
            binding.tvPrice.setText(getString(R.string.sth1price_per_sth2period,
                    item.getPrice(),
                    multiPeriodStr));

            TextViewUtils.setText(binding.tvTrial, CommonUtils.toTitleCase(unit));
            binding.tvBonus.setText(getString(R.string.unlock_all_features));
            binding.btnContinue.setText(getString(R.string.action_continue));
        }

        // Each bind replaces the listener, so Continue always purchases the product that was bound
        // last.
        binding.btnContinue.setOnClickListener(v -> startPurchase(item, v));
    }

    private void observeViewModels() {
        // Observe app settings
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onCloseSignal);
        AppSettings.getInstance().liveData.getCountdownLiveData().observe(this, this::updateCountdown);

        // Observe user view model
        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        userViewModel.getProductList().observe(this, this::onProductsLoaded);
        // The loading flag toggles the loading layout during purchase or query work.
        userViewModel.getLoadingState().observe(this, this::onSubscriptionChanged);

        // Observe user info
        UserManager.getInstance().getUserInfoLiveData().observe(this, this::onUserInfoChanged);
    }

    private void setupViews() {
        binding.ivClose.setOnClickListener(this::onCloseClick);
        binding.tvWaitTry.setText(getString(R.string.wait_try_sth1period_instead,
                StringDecoder.decode("", "")));
        binding.tvCredits.setText(getString(R.string.enjoy_sth1num_credits_every_sth2period,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")));
        binding.tvPrice.setText(getString(R.string.sth1price_then_sth2price_per_sth3period,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")));
        binding.tvTrial.setText(getString(R.string.sth_day_trial,
                StringDecoder.decode("", "")));
        binding.tvBonus.setText(getString(R.string.bonus_sth1num_credits,
                StringDecoder.decode("", "")));
        binding.btnContinue.setText(getString(R.string.action_continue));
        binding.tvTerms.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        binding.tvPrivacy.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        binding.tvTerms.setOnClickListener(this::openTermsLink);
        binding.tvPrivacy.setOnClickListener(this::openPrivacyLink);
    }

    private void onCloseSignal(Integer count) {
        if (count != 0) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * The second component is read as seconds. For example, 3725 gives hour 1, minute 2, second 5.
     * Hours are not wrapped, so 90000 shows 25 hours, and any value of zero or less shows all
     * zeros.
     */
    private void updateCountdown(Pair timePair) {
        long leftTime = (Long) timePair.second;
        if (leftTime > 0) {
            long second = leftTime % 60;
            long minute = leftTime % 3600 / 60;
            long hour = leftTime / 3600;
            binding.tvCountdown.setText(String.format(Locale.getDefault(),
                    StringDecoder.decode("", ""),
                    hour, minute, second));
        } else {
            binding.tvCountdown.setText(String.format(Locale.getDefault(),
                    StringDecoder.decode("", ""),
                    0, 0, 0));
        }
    }

    /**
     * Only the first product is used. A null or empty list opens a retry dialog, whose buttons go
     * to RetryCallback.
     */
    private void onProductsLoaded(List<ProductInfo> productInfoList) {
        if (null != productInfoList && !productInfoList.isEmpty()) {
            bindProduct(productInfoList.get(0));

            // The content layout becomes visible only after a product has been bound, which
            // replaces the placeholders.
            binding.layoutContent.setVisibility(View.VISIBLE);
            binding.layoutLoading.setVisibility(View.GONE);
        } else {
            CommonDialogFragment.showThreeArgDialog(getChildFragmentManager(),
                    R.string.please_retry,
                    R.string.product_query_failed_tips,
                    R.string.retry,
                    new RetryCallback(this));
        }
    }

    private void onSubscriptionChanged(Boolean result) {
        if (result) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    private void onUserInfoChanged(UserInfo userInfo) {
        if (null == userInfo) {
            AnalyticsUtils.logEventValue(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
            // The returned stream is subscribed with no handlers here.
            UserInfoLoader.getUserInfo().subscribe();
        } else if (userInfo.isPremium()) {
            // The event carries this dialog's utm and is posted before the dialog closes.
            RxEventBus.getInstance().post(BillingEventFactory.create(billingUtm));
            dismissAllowingStateLoss();
        } else {
            userViewModel.loadOptionalProducts(getContext());
        }
    }

    private void onCloseClick(View view) {
        dismissAllowingStateLoss();
    }
}
