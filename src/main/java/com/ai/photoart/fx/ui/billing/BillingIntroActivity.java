/*
 * Runs a subscription paywall screen that reads a BillingUtm and a starting page index from the
 * launching Intent or saved state, then builds an auto-playing preview carousel, a looping pulse
 * animation and a product list. Products arrive through the UserViewModel product LiveData.
 * applyProductList chooses which product stays selected, and updatePriceTexts turns that product
 * into price and credit text. The user LiveData reacts in three ways: a null user refetches user
 * info, a premium user posts an event and closes the screen, and any other user starts a product
 * load. The close button goes through onExitRequested, which may show a retention dialog before
 * finishing, and the system back press is ignored.
 */
package com.ai.photoart.fx.ui.billing;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.ai.photoart.fx.IntroCatalog;
import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.IntroStyleModel;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.BillingPeriod;
import com.ai.photoart.fx.billing.beans.BillingEventFactory;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.billing.beans.OfferRule;
import com.ai.photoart.fx.billing.beans.ProductBase;
import com.ai.photoart.fx.billing.beans.ProductInfo;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.ActivityBillingIntroBinding;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.billing.adapter.BillingSubsAdapter;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserInfoLoader;
import com.ai.photoart.fx.users.UserManager;
import com.ai.photoart.fx.users.UserViewModel;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

import eventbus.RxEventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * 订阅引导页
 */
public class BillingIntroActivity extends BaseActivity {
    /**
     * Key shared by start, readArguments and onSaveInstanceState, so the BillingUtm round-trips
     * through both the Intent and the saved Bundle.
     */
    private static final String EXTRA_BILLING_UTM = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_BILLING_UTM");
    private static final String EXTRA_INDEX = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_INDEX");

    private ActivityBillingIntroBinding binding;
    private BillingSubsAdapter subsAdapter;
    /**
     * Package-private so DialogActionListener can reload products from the retry dialog; assigned
     * in setupObservers.
     */
    UserViewModel userViewModel;
    /**
     * Created in startPulseAnimation, then paused, resumed and cancelled in step with the activity
     * lifecycle.
     */
    private ValueAnimator pulseAnimator;
    private BillingUtm billingUtm;
    /**
     * Carousel page to open on, 0 when neither the Intent nor the saved state holds one.
     */
    private int index;

    /**
     * Aligns the bottom of customContainer with the bottom of the scroll viewport, so it needs
     * both heights to be laid out, which is why it is only ever posted.
     */
    private void scrollToBottom() {
        binding.scrollView.scrollTo(0, binding.customContainer.getHeight() - binding.scrollView.getHeight());
    }

    /**
     * A null or empty list leaves the adapter untouched and offers a retry dialog. Otherwise
     * selection priority is: same SKU as before, else the first showDefault item, else the first
     * item. Example: "a" was selected and the new list is [b (default), c], so b becomes selected.
     */
    private void applyProductList(List<ProductInfo> list) {
        if (null == list || list.isEmpty()) {
            CommonDialogFragment.showThreeArgDialog(getSupportFragmentManager(), R.string.please_retry, R.string.product_query_failed_tips, R.string.retry,
                    new DialogActionListener(this));
            return;
        }
        ProductInfo updateSelectedItem = null;
        final ProductInfo info = subsAdapter.getSelectedItem();
        if (info != null) {
            for (ProductInfo item : list) {
                // Matches by SKU rather than by reference, so the selection survives a reload that
                // yields different ProductInfo instances.
                if (Objects.equals(item.getProductSku(), info.getProductSku())) {
                    updateSelectedItem = item;
                    break;
                }
            }
        }
        if (updateSelectedItem == null) {
            for (ProductInfo item : list) {
                if (item.isShowDefault()) {
                    updateSelectedItem = item;
                    break;
                }
            }
        }
        if (updateSelectedItem == null) {
            updateSelectedItem = list.get(0);
        }
        subsAdapter.setSelectedItem(updateSelectedItem);
        updatePriceTexts(updateSelectedItem);

        // Read before setItems: an empty adapter means this is the first non-empty list, so only
        // the first load jumps to the bottom and later reloads keep the user's scroll position.
        boolean needScrollToBottom = subsAdapter.getItemCount() == 0;
        subsAdapter.setItems(list);

        binding.imgToImgButton.setVisibility(View.GONE);

        if (needScrollToBottom) {
            // Posted so the scroll runs after the new rows have been measured.
            binding.scrollView.post(this::scrollToBottom);
        }
    }

    private void onLoadingChanged(Boolean loading) {
        if (loading) {
            showLoading();
        } else {
            dismissLoading();
        }
    }

    /**
     * Driven by the user LiveData. For a non-premium user this is what triggers the product load
     * whose result reaches applyProductList.
     */
    private void onUserInfoChanged(UserInfo userInfo) {
        if (userInfo == null) {
            AnalyticsUtils.logEventValue(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            UserInfoLoader.getUserInfo().subscribe();
        } else if (userInfo.isPremium()) {
            // Posts a billing event built from the same billingUtm on the event bus before
            // closing.
            RxEventBus.getDefault().post(BillingEventFactory.create(billingUtm));
            finish();
        } else {
            userViewModel.loadProducts(this, StringDecoder.decode("", ""));
        }
    }

    private void onCloseClicked(View view) {
        onExitRequested();
    }

    /**
     * Runs from a 2-second postDelayed, so it rechecks that the activity is still alive. It then
     * starts fully transparent and fades to opaque over 500 ms.
     */
    private void fadeInCloseButton() {
        if (!isDestroyed() && !isFinishing()) {
            binding.backButton.setAlpha(0f);
            binding.backButton.setVisibility(View.VISIBLE);
            ViewCompat.animate(binding.backButton).alpha(1f).setDuration(500L).start();
        }
    }

    private void selectProduct(ProductInfo info) {
        subsAdapter.setSelectedItem(info);
        updatePriceTexts(info);
    }

    /**
     * Does nothing until a product list has produced a selection.
     */
    private void onSubscribeClicked(View view) {
        if (subsAdapter.getSelectedItem() != null) {
            userViewModel.purchase(this, getSupportFragmentManager(), subsAdapter.getSelectedItem(), billingUtm);
        }
    }

    private void onPrivacyClicked(View view) {
        DisplayUtils.openLink(this, StringDecoder.decode("", ""));
    }

    private void onTermsClicked(View view) {
        DisplayUtils.openLink(this, StringDecoder.decode("", ""));
    }

    /**
     * Builds one carousel page: a frame tagged with the page's video URI under the banner's tag
     * id, holding a full-size, center-cropped cover image loaded by Glide.
     */
    private View createPageView(ArrayList<IntroStyleModel> modelDatas, Context context, int position) {
        final IntroStyleModel pageItem = modelDatas.get(position);

        final FrameLayout pageLayout = new FrameLayout(BillingIntroActivity.this);
        pageLayout.setTag(binding.makeVideoButton.getVideoUrlTagId(), pageItem.getVideoUri());

        final ImageView previewView = new ImageView(BillingIntroActivity.this);
        Glide.with(BillingIntroActivity.this).load(pageItem.getCoverUri()).into(previewView);
        previewView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        pageLayout.addView(previewView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // give the preview the banner's holder id
        previewView.setId(binding.makeVideoButton.getHolderViewId());
        return pageLayout;
    }

    /**
     * Only the BillingUtm is mandatory; without it readArguments fails and the activity finishes
     * right away.
     */
    public static void start(@NonNull Context context, @NonNull BillingUtm billingUtm, int index) {
        Intent starter = new Intent(context, BillingIntroActivity.class);
        starter.putExtra(EXTRA_BILLING_UTM, billingUtm);
        starter.putExtra(EXTRA_INDEX, index);
        context.startActivity(starter);
    }

    /**
     * Sizes the indicator (changeOriginButton) to the page count and keeps it and the title and
     * description labels in sync with page changes. It then starts the carousel autoplaying every
     * 5000 ms, beginning at index.
     */
    private void setupBanner(ArrayList<IntroStyleModel> modelDatas) {
        binding.changeOriginButton.setSliderColor(getResources().getColor(R.color.color_yellow30p, getTheme()), getResources().getColor(R.color.color_yellow, getTheme()))
                .setSliderWidth(DisplayUtils.dpToPx(this, 6), DisplayUtils.dpToPx(this, 16))
                .setSliderHeight(DisplayUtils.dpToPx(this, 6))
                .setSliderGap(DisplayUtils.dpToPx(this, 4))
                .setSlideMode(4)
                .setIndicatorStyle(4)
                .setPageSize(modelDatas.size()).notifyDataChanged();

        // Registers the holder id that createPageView reads back through getHolderViewId and
        // assigns to each cover image.
        binding.makeVideoButton.bindHolderViewId(R.id.iv_pic);

        binding.makeVideoButton.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Forwards drag progress so the indicator slider moves with the finger, not only
                // on page selection.
                binding.changeOriginButton.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                binding.changeOriginButton.onPageSelected(position);

                IntroStyleModel cardItem = modelDatas.get(position);
                binding.watermarkButton.setText(cardItem.getTitleText());
                binding.descLabel.setText(cardItem.getDescText());

                // Titles differ in length, so this ratchets the minimum height up and the block
                // below does not jump when a shorter text arrives.
                fixMinimumHeights(binding.imageEditorButton);
            }
        });

        binding.makeVideoButton.setViewCreator((context, position) -> createPageView(modelDatas, context, position))
                .setStartPosition(0)
                .setData(modelDatas)
                .setAutoPlay(true)
                .setInterval(5000)
                .setCurrentItem(index)
                .start();
    }

    /**
     * Without an original price, both texts use the plain per-period form. With one, the price
     * text uses "first … then" wording when both periods share a unit, and a shorter "price then
     * price per period" form otherwise. The credits text is plain only when both periods are equal
     * and earned credits equal cycle credits. Example: same period with earned 10 and cycle 10
     * gives "10 free credits per period"; earned 30 and cycle 10 gives the intro-then-cycle form.
     */
    private void updatePriceTexts(@NonNull ProductInfo productInfo) {
        final ProductBase productBase = productInfo.getProductBase();

        final BillingPeriod billingPeriod = BillingPeriod.parse(productInfo.getBillingPeriod());
        final String billingPeriodDesc = BillingManager.getPeriodDescription(getResources(), billingPeriod);
        final String billingPeriodUnit = BillingManager.getPeriodUnit(getResources(), billingPeriod);

        String priceTips;
        String creditsTips;

        if (productInfo.hasOriginalPrice()) {
            final BillingPeriod originalPeriod = BillingPeriod.parse(productInfo.getOriginalBillingPeriod());

            // Compares only the unit, so an intro and a renewal measured in the same unit but with
            // different lengths still take the "first … then" wording.
            if (billingPeriod.getUnit() == originalPeriod.getUnit()) {
                priceTips = getString(R.string.first_sth1period_sth2price_then_sth3price_per_sth4period_cancel_anytime,
                        billingPeriodDesc, productInfo.getPrice(), productInfo.getOriginalPrice(), BillingManager.getPeriodDescription(getResources(), originalPeriod));
            } else {
                priceTips = getString(R.string.sth1price_then_sth2price_per_sth3period,
                        productInfo.getPrice(), productInfo.getOriginalPrice(), BillingManager.getPeriodDescription(getResources(), originalPeriod));
            }

            // Needs the full periods equal as well as the credit counts, so a shorter intro with
            // the same credits still shows the two-part wording.
            if (billingPeriod.equals(originalPeriod) && productBase.getCreditsEarned() == productBase.getCreditsCycle()) {
                creditsTips = getString(R.string.sth1num_free_credits_per_sth2period, String.valueOf(productBase.getCreditsCycle()), billingPeriodUnit);
            } else {
                creditsTips = getString(R.string.first_sth1period_sth2num_free_credits_then_sth3num_per_sth4period,
                        billingPeriodDesc, String.valueOf(productBase.getCreditsEarned()), String.valueOf(productBase.getCreditsCycle()), BillingManager.getPeriodUnit(getResources(), originalPeriod));
            }
        } else {
            priceTips = getString(R.string.sth1price_per_sth2period_cancel_anytime, productInfo.getPrice(), billingPeriodDesc);
            creditsTips = getString(R.string.sth1num_free_credits_per_sth2period, String.valueOf(productBase.getCreditsCycle()), billingPeriodUnit);
        }

        binding.priceLabel.setText(priceTips);
        // Joins four parts in a fixed order (tip1, credits, tip2, price), the same order initViews
        // uses for its placeholder.
        binding.featureTipsLabel.setText(String.format(StringDecoder.decode("", ""),
                getString(R.string.pro_feature_tip1),
                creditsTips,
                getString(R.string.pro_feature_tip2),
                priceTips));

        // Prevents the labels from shrinking when the user picks a product with shorter text,
        // which would shift the list beneath them.
        fixMinimumHeights(binding.priceLabel, binding.featureTipsLabel);
    }

    /**
     * Posted so each view has been re-measured with its new content before applyMinimumHeight
     * reads its height.
     */
    private void fixMinimumHeights(@NonNull View... views) {
        for (View view : views) {
            view.post(() -> applyMinimumHeight(view));
        }
    }

    /**
     * Pads business and customContainer by the system bar insets. The insets are returned
     * unconsumed, so other listeners and children still receive them.
     */
    private void setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.contentLayout, new OnApplyWindowInsetsListener() {
            @Override
            public @NonNull WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat windowInsets) {
                Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                binding.business.setPadding(
                        systemBars.left,
                        systemBars.top,
                        systemBars.right,
                        systemBars.bottom);
                binding.customContainer.setPadding(
                        systemBars.left,
                        systemBars.top,
                        systemBars.right,
                        systemBars.bottom);

                return windowInsets;
            }
        });
    }

    /**
     * The observers are bound to this activity's lifecycle, and the ViewModel outlives
     * configuration changes. The user LiveData observer is what eventually starts the first
     * product load.
     */
    private void setupObservers() {
        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        userViewModel.getProductList().observe(this, this::applyProductList);
        userViewModel.getLoadingState().observe(this, this::onLoadingChanged);

        UserManager.getInstance().getUserInfoLiveData().observe(this, this::onUserInfoChanged);
    }

    private void startPulseAnimation() {
        // 位移距离4dp
        final int translationDistance = DisplayUtils.dpToPx(this, 4);
        // 目标缩放大小
        final float targetScaleX = (float) DisplayUtils.dpToPx(this, 32) / (DisplayUtils.getScreenWidth(this) - (float) DisplayUtils.dpToPx(this, 32));
        // Each scale adds a fixed size to a view assumed to be the screen width minus 32dp wide
        // and 60dp tall. On a 360dp-wide screen, X grows by 32/328 ≈ 0.098 and Y by 24/60 = 0.4.
        final float targetScaleY = (float) DisplayUtils.dpToPx(this, 24) / (float) (DisplayUtils.dpToPx(this, 60));

        // 创建减速插值器
        final Interpolator decelerator = new android.view.animation.DecelerateInterpolator();

        // 使用 CycleInterpolator 实现往返动画，循环2次（一次往返为1次循环）
        final Interpolator cycleInterpolator = new CycleInterpolator(2f);

        // 创建计时动画，总时长1.5秒
        pulseAnimator = ValueAnimator.ofFloat(0f, 1f);
        pulseAnimator.setDuration(1500);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // Linear, so progress is the plain time fraction of each 1.5 s loop; all shaping comes
        // from the two inner interpolators.
        pulseAnimator.setInterpolator(new android.view.animation.LinearInterpolator());

        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                if (binding != null) {
                    // 使用 cycleInterpolator 计算往返位移
                    float cycleProgress = cycleInterpolator.getInterpolation(progress);
                    // CycleInterpolator(2) swings customButton back and forth twice per loop, up
                    // to ±4dp.
                    float translation = translationDistance * cycleProgress;
                    binding.customButton.setTranslationX(translation);

                    // 脉冲效果
                    if (progress < 0.5f) {
                        // Only the first half of each loop animates the pulse, with progress*2
                        // mapped to 0..1. Example: progress 0.25 gives 0.5, which decelerates to
                        // 0.75, so alpha is 0.2·0.25 = 0.05. The second half holds the end state
                        // until the loop restarts at scale 1 and alpha 0.2.
                        float pulseProgress = decelerator.getInterpolation(progress * 2f);
                        binding.pulseView.setScaleX(1f + (targetScaleX * pulseProgress));
                        binding.pulseView.setScaleY(1f + (targetScaleY * pulseProgress));
                        binding.pulseView.setAlpha(0.2f * (1f - pulseProgress));
                    }
                }
            }
        });

        pulseAnimator.start();
    }

    /**
     * Fills the price and feature labels with per-month placeholder text so the layout has content
     * before real products load.
     */
    private void initViews() {
        binding.backButton.setOnClickListener(this::onCloseClicked);

        String billingText = getString(R.string.sth1price_per_sth2period_cancel_anytime,
                StringDecoder.decode("", ""),
                getString(R.string.month));
        String creditNumberText = getString(R.string.sth1num_free_credits_per_sth2period,
                StringDecoder.decode("", ""),
                getString(R.string.month));

        binding.priceLabel.setText(billingText);
        binding.featureTipsLabel.setText(String.format(StringDecoder.decode("", ""),
                getString(R.string.pro_feature_tip1),
                creditNumberText,
                getString(R.string.pro_feature_tip2),
                billingText));

        // When the remote group check fails, the price label and libraryButton are dimmed. The
        // close button is also hidden for 2 seconds; INVISIBLE keeps its space, so nothing shifts
        // when it fades in.
        if (!RemoteConfigManager.getInstance().isGroupAllowed()) {
            binding.priceLabel.setAlpha(0.4f);
            binding.libraryButton.setAlpha(0.4f);

            binding.backButton.setVisibility(View.INVISIBLE);
            binding.backButton.postDelayed(this::fadeInCloseButton, 2000L);
        }

        subsAdapter = new BillingSubsAdapter(this::selectProduct);
        binding.redoButton.setAdapter(subsAdapter);

        // Reserves two rows (row dimension plus 16dp spacing each) so the product list area does
        // not collapse while it is still empty.
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.w360dp_dp64) + DisplayUtils.dpToPx(this, 16);
        binding.redoButton.setMinimumHeight(itemHeight * 2);

        binding.boostButton.setOnClickListener(this::onSubscribeClicked);

        // Both links are underlined, with anti-aliasing kept on since setPaintFlags replaces the
        // whole flag set.
        binding.skipAdButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        binding.waitInBackgroundButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        binding.skipAdButton.setOnClickListener(this::onPrivacyClicked);
        binding.waitInBackgroundButton.setOnClickListener(this::onTermsClicked);

        startPulseAnimation();

        setupBanner(IntroCatalog.createVideoStylesUnfiltered(BillingIntroActivity.this));
    }

    /**
     * Only ever raises the minimum height. A height of 0 (not yet laid out) is ignored. Example:
     * min 100 and height 140 gives a min of 140; a later height of 120 leaves it at 140.
     */
    private static void applyMinimumHeight(View view) {
        int currentHeight = view.getHeight();
        if (currentHeight > 0 && currentHeight > view.getMinimumHeight()) {
            view.setMinimumHeight(currentHeight);
        }
    }

    /**
     * Saved state takes priority over the Intent. The result is false only when no BillingUtm was
     * found, which makes onCreate finish.
     */
    protected boolean readArguments(@Nullable Bundle savedInstanceState, @Nullable Intent intent) {
        if (savedInstanceState != null) {
            billingUtm = savedInstanceState.getParcelable(EXTRA_BILLING_UTM);
            index = savedInstanceState.getInt(EXTRA_INDEX, 0);
        } else if (intent != null) {
            billingUtm = intent.getParcelableExtra(EXTRA_BILLING_UTM);
            index = intent.getIntExtra(EXTRA_INDEX, 0);
        }
        return billingUtm != null;
    }

    @Override
    public void finish() {
        // The exit animation is applied right after super.finish, and only for business types
        // listed in the remote config.
        super.finish();

        if (billingUtm != null
                && RemoteConfigManager.getInstance().containsBusinessTypeB(billingUtm.getBusinessType())) {
            overridePendingTransition(0, R.anim.anim_down_out);
        }
    }

    /**
     * Back presses are swallowed, so the screen closes only through onExitRequested, premium
     * status or the retry dialog's cancel.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning here leaves binding null, which is why the lifecycle methods below null-check
        // it.
        if (!readArguments(savedInstanceState, getIntent())) {
            finish();
            return;
        }

        binding = ActivityBillingIntroBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupWindowInsets();
        // Must run before setupObservers, because LiveData may deliver immediately and
        // applyProductList needs subsAdapter.
        initViews();
        setupObservers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (binding != null) {
            binding.makeVideoButton.release();
        }

        if (pulseAnimator != null) {
            // Listeners are detached before cancel so it triggers no further callbacks on a
            // destroyed activity.
            pulseAnimator.removeAllListeners();
            pulseAnimator.removeAllUpdateListeners();
            pulseAnimator.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (binding != null) {
            binding.makeVideoButton.pause();
        }

        if (pulseAnimator != null) {
            pulseAnimator.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (binding != null) {
            binding.makeVideoButton.resume();
        }

        if (pulseAnimator != null) {
            pulseAnimator.resume();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_BILLING_UTM, billingUtm);
        outState.putInt(EXTRA_INDEX, index);
    }

    /**
     * Has two retention stages. Stage 1 runs on the first eligible exit: the static flag is set,
     * the user is non-VIP, the paywall state is 0, no show time is recorded, and a remote
     * OfferRule exists. Stage 2 runs when the paywall state is 1 and a stored rule exists. Each
     * stage shows the dialog, which finishes the activity on callback; otherwise the method falls
     * through to finish.
     */
    public void onExitRequested() {
        if (MainActivity.sDefaultEnabled
                && AppSettings.getCachedVipType(this) == 0
                && AppSettings.getPaywallState(this) == 0
                && AppSettings.BillingPrefs.getLastShownTime(this) == 0) {
            final OfferRule offerRule = RemoteConfigManager.getInstance().getBillingConfig();

            if (offerRule != null) {
                // The flag, time and rule are written before the countdown check, so stage 1
                // cannot repeat even when the countdown does not return 1.
                MainActivity.sDefaultEnabled = false;
                AppSettings.BillingPrefs.saveLastShownTime(this);
                AppSettings.BillingPrefs.saveBillingConfig(this, offerRule);

                if (AppSettings.getInstance().startCountdown(this) == 1) {
                    BillingRetainDialogFragment.showDialogWithCallback(
                            getSupportFragmentManager(),
                            billingUtm,
                            this::finish);
                    return;
                }
            }
        }

        if (AppSettings.getPaywallState(this) == 1) {
            final OfferRule offerRule = AppSettings.BillingPrefs.getBillingConfig(this);

            if (offerRule != null) {
                boolean outCount = offerRule.getMaxDailyFrequency() <= AppSettings.BillingPrefs.getDailyCount(this);
                // Both checks must be false to show the dialog. Example: with maxDaily 3 and a
                // count of 3, outCount is true. With a 30-minute interval and a last purchase 10
                // minutes ago, outTime is true. Either one skips the dialog.
                boolean outTime = TimeUnit.MINUTES.toMillis(offerRule.getMinIntervalMinutes()) > System.currentTimeMillis() - AppSettings.BillingPrefs.getLastPurchaseTime(this);
                if (!outCount && !outTime) {
                    BillingRetainDialogFragment.showDialogWithCallback(
                            getSupportFragmentManager(),
                            billingUtm,
                            this::finish);
                    return;
                }
            }
        }

        finish();
    }
}
