/*
 * Runs the settings screen, where each row opens another screen, a URL, the store, a share sheet
 * or a dialog. Redemption starts in onRedeemClick, which shows the code dialog with a
 * CodeRedeemListener. That listener calls redeemCode, whose BillingRepository result ends in
 * onRedeemSuccess or onRedeemError. The subscription is kept in redeemDisposable so that a new
 * request or onDestroy can cancel it. A privacy options row appears only when ConsentManager
 * reports it is required, and a multi-click trigger can re-read UserPrefs to show test tooling.
 */
package com.ai.photoart.fx.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.rx.SchedulerTransformers;

import com.ai.photoart.fx.TestInspectorDialog;
import com.ai.photoart.fx.common.utils.AdHelper;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.ShareUtils;
import com.ai.photoart.fx.databinding.ActivitySettingBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.UserPrefs;
import com.ai.photoart.fx.repository.BillingRepository;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.settings.LanguageSettingActivity;
import com.ai.photoart.fx.ui.billing.CreditHistoryActivity;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.dialog.RedemptionCodeDialogFragment;
import com.generator.art.ai.R;
import com.vellaria.ad.manager.ConsentManager;

import io.reactivex.disposables.Disposable;

import java.util.Arrays;

public class SettingActivity extends BaseActivity {


    /**
     * Screen name passed with the rewarded ad request made on each resume.
     */
    private static final String screenName = StringDecoder.decode("", "");

    private ActivitySettingBinding binding;

    /**
     * Subscription of the redeem request in flight, or null when none exists.
     */
    private Disposable redeemDisposable = null;

    private void onBackClick(View view) {
        finish();
    }

    private void onCreditHistoryClick(View view) {
        CreditHistoryActivity.start(this);
    }

    private void onLanguageClick(View view) {
        LanguageSettingActivity.start(this);
    }

    private void onShareClick(View view) {
        // The format comes from AppSettings.key with "%s %s" as its second argument; the share
        // text and the remote CDN URL fill the two placeholders in that order.
        ShareUtils.shareText(this, String.format(AppSettings.key(StringDecoder.decode("", ""), "%s %s"),
                getString(R.string.share_app_text),
                RemoteConfigManager.getInstance().getCdnUrl()));
    }

    private void onRateClick(View view) {
        // Sets the first LuckyChancePrefs flag as soon as the dialog opens, whatever rating
        // follows; the dialog sets the second or third flag itself.
        AppSettings.LuckyChancePrefs.markFirstFlagUsed(this);
        FiveRateTipDialogFragment.showRateDialog(getSupportFragmentManager());
    }

    private void onFeedbackClick(View view) {
        FeedbackActivity.start(this);
    }

    private void onPrivacyClick(View view) {
        DisplayUtils.openUrl(this, StringDecoder.decode("", ""));
    }

    private void onTermsClick(View view) {
        DisplayUtils.openUrl(this, StringDecoder.decode("", ""));
    }

    private void onRedeemClick(View view) {
        AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));
        RedemptionCodeDialogFragment.show(getSupportFragmentManager(), new CodeRedeemListener(this));
    }

    private void onContactClick(View view) {
        DisplayUtils.openAppStore(this, StringDecoder.decode("", ""));
    }

    /**
     * Loading is hidden first in either case, then the toast and the analytics event both follow
     * the returned flag.
     */
    private void onRedeemSuccess(Boolean result) throws Exception{
        hideLoading();
        Toast.makeText(this, result ?R.string.successful_ : R.string.failed_, Toast.LENGTH_SHORT).show();
        if (result) {
            AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));
        } else {
            AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));
        }
    }

    /**
     * A failed request shows the same toast as a false result but logs its own event.
     */
    private void onRedeemError(Throwable error) throws Exception{
        hideLoading();
        Toast.makeText(this, R.string.failed_, Toast.LENGTH_SHORT).show();
        AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    /**
     * Called by CodeRedeemListener. Any earlier request is disposed first so its late result
     * cannot toast or hide the loading meant for this one.
     */
    final void redeemCode(String code) {
        showLoading();
        // reset
        disposeRedeem();
        AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));
        // The returned Disposable is kept so disposeRedeem can stop callbacks from arriving later.
        redeemDisposable = BillingRepository.getInstance().redeemCode(code)
                .compose(SchedulerTransformers.computationToMainTransformer())
                .subscribe(t-> onRedeemSuccess(t), e-> onRedeemError(e));
    }

    private void disposeRedeem() {
        // Works whether or not a request exists or has finished, and always leaves the field null.
        if (redeemDisposable != null && !redeemDisposable.isDisposed()) {
            redeemDisposable.dispose();
        }
        redeemDisposable = null;
    }

    private void setupDebugTrigger() {
        // INVISIBLE keeps the label's space, so the layout does not shift when it appears.
        binding.tvTest.setVisibility(UserPrefs.isWhitelisted() ? View.VISIBLE : View.INVISIBLE);
        binding.btnTest.setOnClickListener(new View.OnClickListener() {
            // Times of the last five clicks, oldest first; zeros stand for clicks not yet made.
            private final long[] clickTimes = new long[5];
            private final int maxClicks = 5;
            private final long windowMs = 3000;

            @Override
            public void onClick(View v) {
                // Once whitelisted, every click opens the inspector and the click counter is
                // skipped.
                if (UserPrefs.isWhitelisted()) {
                    TestInspectorDialog.show(getSupportFragmentManager());
                    return;
                }
                // Shifts the window left by one, dropping the oldest time, and appends the current
                // time.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = System.currentTimeMillis();

                // Fires when five clicks fall within three seconds: clicks at 1000, 1500, 2000,
                // 2500 and 3200 ms give 3200 - 1000 = 2200, which is under 3000. Until five clicks
                // exist, the oldest slot is 0, so the gap equals the current epoch time and never
                // passes.
                if (clickTimes[clickTimes.length - 1] - clickTimes[0] < windowMs) {
                    // Clearing the times means five more fast clicks are needed before the next
                    // re-read.
                    Arrays.fill(clickTimes, 0L);
                    UserPrefs.init(SettingActivity.this);
                    if (UserPrefs.isWhitelisted()) {
                        binding.tvTest.setVisibility(View.VISIBLE);
                    }
                }
            }

        });
    }

    private void setupAd() {
        // Stays hidden until the consent update calls refreshAdVisibility, so the row does not
        // appear before the requirement is known.
        binding.lyPrivacyUmp.setVisibility(View.GONE);
        ConsentManager.getInstance().requestDebugConsentUpdate(this, this::refreshAdVisibility);
        binding.lyPrivacyUmp.setOnClickListener(this::onAdButtonClick);
    }

    private void setupListeners() {
        binding.btnBack.setOnClickListener(this::onBackClick);
        binding.lyCreditHistory.setOnClickListener(this::onCreditHistoryClick);
        binding.lyLanguage.setOnClickListener(this::onLanguageClick);
        binding.lyShareApp.setOnClickListener(this::onShareClick);
        binding.lyRateUs.setOnClickListener(this::onRateClick);
        binding.lyFeedback.setOnClickListener(this::onFeedbackClick);
        binding.lyPrivacy.setOnClickListener(this::onPrivacyClick);
        binding.lyCancelRefund.setOnClickListener(this::onTermsClick);
        binding.lyRedemptionCode.setOnClickListener(this::onRedeemClick);
        // Formatted through AppSettings.key with "%s" as its second argument and the version name
        // as the only value.
        binding.tvVersion.setText(String.format(AppSettings.key(StringDecoder.decode("", ""), "%s"), DisplayUtils.getVersionName(this)));
        binding.lyVersion.setOnClickListener(this::onContactClick);

        setupAd();

        setupDebugTrigger();
    }

    private void refreshAdVisibility() {
        boolean isPrivacyOptionsRequired = ConsentManager.getInstance()
                .isPrivacyOptionsRequired(this);
        binding.lyPrivacyUmp.setVisibility(isPrivacyOptionsRequired ? View.VISIBLE : View.GONE);
    }

    private void onAdButtonClick(View view) {
        ConsentManager.getInstance().showPrivacyOptionsForm(this);
        AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySettingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here stops a pending redeem result from updating this activity after it is
        // destroyed.
        disposeRedeem();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the screens this one opens.
        AdHelper.showRewardedAd(this, screenName);
    }
}
