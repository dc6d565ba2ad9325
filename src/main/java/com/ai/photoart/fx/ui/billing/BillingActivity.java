/*
 * Shows the subscription paywall and drives a purchase, then closes once the user is premium.
 * onCreate restores the BillingUtm and builds the views with placeholder prices. The observers
 * then react to user info: a null user triggers a reload, a premium user posts a billing event and
 * finishes, and any other user loads the product list. The loaded products fill the adapter and
 * pick a selection that bindProduct turns into price and credit text. Leaving goes through
 * checkRetainAndFinish, which may first show a retain-offer dialog.
 */
package com.ai.photoart.fx.ui.billing;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import eventbus.RxEventBus;

import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.BillingPeriod;
import com.ai.photoart.fx.billing.beans.BillingEventFactory;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.billing.beans.OfferRule;
import com.ai.photoart.fx.billing.beans.ProductBase;
import com.ai.photoart.fx.billing.beans.ProductInfo;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.TextViewUtils;
import com.ai.photoart.fx.databinding.ActivityBillingBinding;
import com.ai.photoart.fx.IntroCatalog;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.billing.adapter.BillingSubsAdapter;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserInfoLoader;
import com.ai.photoart.fx.users.UserManager;
import com.ai.photoart.fx.users.UserViewModel;
import com.generator.art.ai.R;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class BillingActivity extends BaseActivity {

    /**
     * The same key serves the launch Intent extra and the saved-instance Bundle, so readBillingUtm
     * can read either source.
     */
    private static final String EXTRA_BILLING_UTM = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_BILLING_UTM");

    private BillingUtm billingUtm;

    private ActivityBillingBinding binding;

    private BillingSubsAdapter subsAdapter;

    /**
     * Package-private so RetryListener can ask for a product reload. It is assigned in
     * observeViewModel, which runs after initViews.
     */
    UserViewModel userViewModel;

    private ValueAnimator pulseAnimator;


    private void handleLoadingState(Boolean isLoading) {
        if (isLoading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    /**
     * A null user is logged and a fetch is fired with its result ignored; the LiveData observer
     * calls back again once the user info updates. A premium user ends the paywall, so it is not
     * left showing after a successful purchase.
     */
    private void onUserInfoChanged(UserInfo userInfo) {
        if (userInfo == null) {
            AnalyticsUtils.logEventValue(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
            UserInfoLoader.getUserInfo().subscribe();
        } else if (userInfo.isPremium()) {
            RxEventBus.getDefault()
                    .post(BillingEventFactory.create(billingUtm));
            finish();
        } else {
            userViewModel.loadProducts(BillingActivity.this, StringDecoder.decode("", ""));
        }
    }

    private void onBackClicked(View v) {
        checkRetainAndFinish();
    }


    /**
     * Runs from a delayed post, so by then the activity may already be closing; in that case it
     * returns without touching the views. The button starts fully transparent and fades in over
     * 500 ms.
     */
    private void showCloseButton() {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        binding.backButton.setAlpha(0);
        binding.backButton.setVisibility(View.VISIBLE);
        ViewCompat.animate(binding.backButton)
                .alpha(1)
                .setDuration(500)
                .start();
    }

    private void onProductSelected(ProductInfo productInfo) {
        subsAdapter.setSelectedItem(productInfo);
        bindProduct(productInfo);
    }

    /**
     * Does nothing until a product is selected. The guard relies on onProductsLoaded having set a
     * selection.
     */
    private void onSubscribeClicked(View v) {
        ProductInfo selectedItem = subsAdapter.getSelectedItem();
        if (selectedItem != null) {
            userViewModel.purchase(this,
                    getSupportFragmentManager(),
                    subsAdapter.getSelectedItem(),
                    billingUtm);
        }
    }

    private void onPrivacyClicked(View v) {
        DisplayUtils.openUrl(this, StringDecoder.decode("", ""));
    }

    private void onTermsClicked(View v) {
        DisplayUtils.openUrl(this, StringDecoder.decode("", ""));
    }

    public static void launch(@NonNull Context context, @NonNull BillingUtm billingUtm) {
        Intent intent = new Intent(context, BillingActivity.class);
        intent.putExtra(EXTRA_BILLING_UTM, billingUtm);
        context.startActivity(intent);
    }

    /**
     * Chooses the text by offer shape. An intro price whose period unit matches the regular period
     * gets "first X for P, then Q per Y"; otherwise it gets "P, then Q per Y". The intro credit
     * line is used unless the periods are equal and earned credits equal cycle credits. For
     * example, equal periods with 100 earned and 100 per cycle give the plain "100 free credits
     * per month". With no original price, the plain price and credit lines are used.
     */
    private void bindProduct(ProductInfo productInfo) {
        ProductBase productBase = productInfo.getProductBase();
        BillingPeriod billingPeriod = BillingPeriod.parse(productInfo.getBillingPeriod());
        String cycleDesc = BillingManager.getPeriodDescription(getResources(), billingPeriod);
        String cycleUnit = BillingManager.getPeriodUnit(getResources(), billingPeriod);
        String description, freeDesc;
        if (productInfo.hasOriginalPrice()) {
            BillingPeriod originalBillingPeriod = BillingPeriod.parse(productInfo.getOriginalBillingPeriod());
            if (billingPeriod.getUnit() == originalBillingPeriod.getUnit()) {
                description = getString(R.string.first_sth1period_sth2price_then_sth3price_per_sth4period_cancel_anytime,
                        cycleDesc,
                        productInfo.getPrice(),
                        productInfo.getOriginalPrice(),
                        BillingManager.getPeriodDescription(getResources(), originalBillingPeriod));
            } else {
                description = getString(R.string.sth1price_then_sth2price_per_sth3period,
                        productInfo.getPrice(),
                        productInfo.getOriginalPrice(),
                        BillingManager.getPeriodDescription(getResources(), originalBillingPeriod));
            }
            if (billingPeriod.equals(originalBillingPeriod) && productBase.getCreditsEarned() == productBase.getCreditsCycle()) {
                freeDesc = getString(R.string.sth1num_free_credits_per_sth2period,
                        String.valueOf(productBase.getCreditsCycle()), cycleUnit);
            } else {
                String originalUnit = BillingManager.getPeriodUnit(getResources(), originalBillingPeriod);
                freeDesc = getString(R.string.first_sth1period_sth2num_free_credits_then_sth3num_per_sth4period,
                        cycleDesc,
                        String.valueOf(productBase.getCreditsEarned()),
                        String.valueOf(productBase.getCreditsCycle()),
                        originalUnit);
            }
        } else {
            description = getString(R.string.sth1price_per_sth2period_cancel_anytime,
                    productInfo.getPrice(), cycleDesc);
            freeDesc = getString(R.string.sth1num_free_credits_per_sth2period,
                    String.valueOf(productBase.getCreditsCycle()), cycleUnit);
        }
        binding.descriptionText.setText(description);
        binding.freeCreditsText.setText(freeDesc);
        ensureMinHeights(binding.descriptionText, binding.infoContainer);
    }

    /**
     * Posting defers the measurement until after the new text has been laid out.
     */
    private void ensureMinHeights(@NonNull View... views) {
        for (View view : views) {
            view.post(() -> applyCurrentHeightAsMinimum(view));
        }
    }

    /**
     * Lets the minimum height only grow. Switching to a product with shorter text then keeps the
     * layout from shrinking and jumping. A height of 0, meaning not yet laid out, is ignored.
     */
    private static void applyCurrentHeightAsMinimum(View view) {
        final int height = view.getHeight();
        if (height > 0 && height > view.getMinimumHeight()) {
            view.setMinimumHeight(height);
        }
    }

    private void applyWindowInsets() {
        // Pads both views by the system bar insets and returns the insets unchanged rather than
        // consuming them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.rootLayout, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                binding.libraryButton.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                binding.customContainer.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                return insets;
            }
        });
    }

    /**
     * The observers are tied to this activity's lifecycle. User info is observed last, and its
     * first value can start loadProducts, whose results reach onProductsLoaded.
     */
    private void observeViewModel() {
        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        userViewModel.getProductList()
                .observe(this, this::onProductsLoaded);
        userViewModel.getLoadingState().observe(this, this::handleLoadingState);
        UserManager.getInstance().getUserInfoLiveData().observe(this, this::onUserInfoChanged);
    }


    /**
     * Runs one 1500 ms linear cycle that repeats forever. For the whole cycle,
     * CycleInterpolator(2) swings changeOriginButton through two sine periods of ±4 dp. During the
     * first half only, waitInBackgroundButton grows and fades; in the second half it holds its
     * last values until the next cycle. scaleYMax is 24/60 = 0.4, and on a 360 dp screen scaleXMax
     * is 32/328 ≈ 0.098. At process 0.25 the decelerate factor is 1 − 0.5² = 0.75, which gives
     * scaleY 1.3 and alpha 0.05.
     */
    private void startPulseAnimation() {

        final int translationX = DisplayUtils.dp2px(this, 4);
        final float expandedWidth = DisplayUtils.dp2px(this, 32);
        final float expandedHeight = DisplayUtils.dp2px(this, 24);
        final float collapsedWidth = DisplayUtils.getScreenWidth(this) - expandedWidth;
        final float collapsedHeight = DisplayUtils.dp2px(this, 60);
        final float scaleXMax = expandedWidth / collapsedWidth;
        final float scaleYMax = expandedHeight / collapsedHeight;
        final Interpolator fadeInterpolator = new DecelerateInterpolator();
        final Interpolator translationInterpolator = new CycleInterpolator(2f);


        pulseAnimator = ValueAnimator.ofFloat(0f, 1f);
        pulseAnimator.setDuration(1500);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setInterpolator(new LinearInterpolator());

        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float process = (float) animation.getAnimatedValue();

                // Guards against updates that arrive when no binding is set.
                if (binding == null) {
                    return;
                }

                float translationFactor = translationInterpolator.getInterpolation(process);
                binding.changeOriginButton.setTranslationX(translationX * translationFactor);

                if (process < 0.5f) {
                    float normalizedTime = process * 2f;
                    float factor = fadeInterpolator.getInterpolation(normalizedTime);
                    binding.waitInBackgroundButton.setScaleX(1f + (scaleXMax * factor));
                    binding.waitInBackgroundButton.setScaleY(1f + (scaleYMax * factor));
                    binding.waitInBackgroundButton.setAlpha(0.2f * (1f - factor));
                }
            }
        });

        pulseAnimator.start();
    }


    private void initViews() {
        binding.backButton.setOnClickListener(this::onBackClicked);
        TextViewUtils.applyText(binding.reportButton, getString(R.string.app_name));
        // Placeholder text shown until real products arrive and bindProduct replaces it.
        String description = getString(R.string.sth1price_per_sth2period_cancel_anytime,
                StringDecoder.decode("", ""),
                getString(R.string.month));
        String freeDesc = getString(R.string.sth1num_free_credits_per_sth2period,
                StringDecoder.decode("", ""),
                getString(R.string.month));
        binding.descriptionText.setText(description);
        binding.freeCreditsText.setText(freeDesc);
        // When the remote group check fails, the back button is hidden at first and revealed after
        // 2 seconds.
        if (!RemoteConfigManager.getInstance().isGroupAllowed()) {
            binding.descriptionText.setAlpha(0.4F);
            binding.imgToImgButton.setAlpha(0.4F);
            binding.backButton.setVisibility(View.INVISIBLE);
            binding.backButton.postDelayed(this::showCloseButton, 2000);
        }
        subsAdapter = new BillingSubsAdapter(this::onProductSelected);
        binding.business.setAdapter(subsAdapter);
        // Reserves room for two rows, each the dimension plus 16 dp, before the list has items.
        int minHeight = (getResources().getDimensionPixelSize(R.dimen.w360dp_dp64) + DisplayUtils.dp2px(this, 16));
        binding.business.setMinimumHeight(minHeight * 2);
        binding.boostButton.setOnClickListener(this::onSubscribeClicked);

        binding.privacyText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        binding.skipAdButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        binding.privacyText.setOnClickListener(this::onPrivacyClicked);
        binding.skipAdButton.setOnClickListener(this::onTermsClicked);
        IntroCatalog.createEmptyIntro(this)
                .setup(null, null, binding.introView);
        startPulseAnimation();

    }

    private void scrollToBottom() {
        binding.scrollView.scrollTo(0, binding.customContainer.getHeight() - binding.scrollView.getHeight());
    }

    private void onProductsLoaded(List<ProductInfo> products) {
        if (products == null || products.isEmpty()) {
            // 数据列表为空，弹出提示框
            CommonDialogFragment.showThreeArgDialog(getSupportFragmentManager(),
                    R.string.please_retry,
                    R.string.product_query_failed_tips,
                    R.string.retry,
                    new RetryListener(BillingActivity.this));
        } else {
            // Picks the selection in this order: the previously selected SKU if it is still
            // offered, then the first product flagged as default, then the first product. A reload
            // therefore keeps the user's choice.
            ProductInfo selectedProduct = subsAdapter.getSelectedItem();
            ProductInfo targetSelected = null;
            if (selectedProduct != null) {
                for (ProductInfo productInfo : products) {
                    if (Objects.equals(productInfo.getProductSku(), selectedProduct.getProductSku())) {
                        targetSelected = productInfo;
                        break;
                    }
                }
            }
            if (targetSelected == null) {
                for (ProductInfo productInfo : products) {
                    if (productInfo.isShowDefault()) {
                        targetSelected = productInfo;
                        break;
                    }
                }
            }
            if (targetSelected == null) {
                targetSelected = products.get(0);
            }
            subsAdapter.setSelectedItem(targetSelected);
            bindProduct(targetSelected);
            // Checked before setItems, so the scroll to the bottom happens only on the first fill
            // of the adapter.
            if (subsAdapter.getItemCount() == 0) {
                binding.scrollView.post(this::scrollToBottom);
            }
            subsAdapter.setItems(products);
            binding.imageEditorButton.setVisibility(View.GONE);
        }
    }

    /**
     * Saved state takes priority over the Intent. A false result means neither source held a
     * BillingUtm.
     */
    protected boolean readBillingUtm(@Nullable Bundle savedInstanceState, @Nullable Intent intent) {
        if (savedInstanceState != null) {
            billingUtm = savedInstanceState.getParcelable(EXTRA_BILLING_UTM);
        } else if (intent != null) {
            billingUtm = intent.getParcelableExtra(EXTRA_BILLING_UTM);
        }
        return billingUtm != null;
    }

    @Override
    public void finish() {
        super.finish();
        // billingUtm can be null here because onCreate calls finish when the UTM is missing. Only
        // the listed business types get the slide-down exit animation.
        if (billingUtm != null
                && RemoteConfigManager.getInstance().containsBusinessTypeB(billingUtm.getBusinessType())) {
            overridePendingTransition(0, R.anim.anim_down_out);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before the binding is inflated. Later code that touches binding or pulseAnimator
        // must tolerate them being unset.
        if (!readBillingUtm(savedInstanceState, getIntent())) {
            finish();
            return;
        }
        binding = ActivityBillingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        applyWindowInsets();

        initViews();
        observeViewModel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listeners before cancel keeps the update callback from touching the views
        // during teardown.
        if (pulseAnimator != null) {
            pulseAnimator.removeAllListeners();
            pulseAnimator.removeAllUpdateListeners();
            pulseAnimator.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pulseAnimator != null) {
            pulseAnimator.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pulseAnimator != null) {
            pulseAnimator.resume();
        }
    }

    /**
     * Ignores the system back press, so the back button, through checkRetainAndFinish, is the only
     * way out.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_BILLING_UTM, billingUtm);
    }

    /**
     * The first block fires at most once. It needs the static default flag set, cached VIP type 0,
     * paywall state 0 and no recorded show time. It then clears the flag and stores the show time
     * and the remote offer config. The dialog appears only if startCountdown returns 1; otherwise
     * it falls through to the later checks.
     */
    public void checkRetainAndFinish() {
        if (MainActivity.sDefaultEnabled
                && AppSettings.getCachedVipType(this) == 0
                && AppSettings.getPaywallState(this) == 0
                && AppSettings.BillingPrefs.getLastShownTime(this) == 0L) {
            OfferRule retainBillingConfig = RemoteConfigManager.getInstance().getBillingConfig();
            if (retainBillingConfig != null) {
                MainActivity.sDefaultEnabled = false;
                AppSettings.BillingPrefs.saveLastShownTime(this);
                AppSettings.BillingPrefs.saveBillingConfig(this, retainBillingConfig);
                if (AppSettings.getInstance().startCountdown(this) == 1) {
                    BillingRetainDialogFragment.showDialogWithCallback(getSupportFragmentManager(), billingUtm, this::finish);
                    return;
                }
            }
        }
        // Uses the stored config and shows the dialog only while the daily count is below the
        // maximum. It also needs enough time since the last purchase time: with a 30-minute
        // interval that is 1,800,000 ms. Either dialog closes the activity through its callback,
        // and every other path finishes at once.
        if (AppSettings.getPaywallState(this) == 1) {
            OfferRule offerRule = AppSettings.BillingPrefs.getBillingConfig(this);
            if (offerRule != null
                    && offerRule.getMaxDailyFrequency() > AppSettings.BillingPrefs.getDailyCount(this)
                    && TimeUnit.MINUTES.toMillis(offerRule.getMinIntervalMinutes())
                    <= (System.currentTimeMillis() - AppSettings.BillingPrefs.getLastPurchaseTime(this))) {
                BillingRetainDialogFragment.showDialogWithCallback(getSupportFragmentManager(), billingUtm, this::finish);
                return;
            }
        }
        finish();
    }

}
