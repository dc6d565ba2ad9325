/*
 * Shows a subscription paywall with a monthly and a yearly plan, a gradient app title, a preview
 * video and a pulsing purchase button, and finishes the host activity once the observed VIP type
 * becomes non-zero. newInstance stores the utm source before attachment; onCreateView inflates the
 * binding and installs the insets listener, and onViewCreated wires the views, makes the initial
 * selection through updatePlans and starts the pulse animation. updatePlans records selectedSku,
 * which onPurchaseClick later reads to choose the monthly or yearly subscribe call. Closing goes
 * through maybeShowRetainDialog, which either shows a one-time retain dialog or closes the page
 * directly.
 */
package com.ai.photoart.fx.ui.billing;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ai.photoart.fx.IntroCatalog;
import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.beans.IntroItemModel;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingEventFactory;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.FragmentBillingBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.repository.AppConfigManager;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.dialog.CommonLoadingDialogFragment;
import com.ai.photoart.fx.widget.GradientBackground;
import com.generator.art.ai.R;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import eventbus.RxEventBus;

public class BillingFragment extends BaseFragment {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private FragmentBillingBinding binding;
    /**
     * Created by startPulseAnimation during onViewCreated and null before that, which is why each
     * lifecycle callback checks it first.
     */
    private ValueAnimator animator;

    /**
     * Set by newInstance and kept in a plain field, not the arguments bundle; it is passed to the
     * subscribe calls and BillingUtm.obtain, and decides in onViewCreated whether purchase starts
     * disabled.
     */
    private String utmSource;
    /**
     * Last SKU given to updatePlans; onPurchaseClick compares it against decoded SKU identifiers
     * and does nothing when none matches.
     */
    private String selectedSku;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentBillingBinding.inflate(inflater, container, false);
        setupInsetsListener();
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }

        if (animator != null) {
            // Listeners are removed before cancel so that cancelling triggers no further callbacks
            // into the views.
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (animator != null) {
            // Pausing keeps the current fraction, so onResume continues the pulse from the same
            // point instead of restarting it.
            animator.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (animator != null) {
            animator.resume();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Observed with the fragment as lifecycle owner; LiveData delivers its current value once
        // the fragment is started, so a user whose VIP type is already non-zero has the page
        // finished right away.
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onPurchaseResult);

        Paint paint = binding.tvAppName.getPaint();
        String appName = getString(R.string.app_name);
        Rect bounds = new Rect();
        // The text bounds are measured before the shader is built so the gradient spans exactly
        // the rendered app name; CLAMP extends the edge colours beyond those bounds.
        paint.getTextBounds(appName, 0, appName.length(), bounds);
        paint.setShader(new LinearGradient(
                0f, 0f,
                bounds.width(), bounds.height(),
                new int[]{
                        getResources().getColor(R.color.gradient_position0),
                        getResources().getColor(R.color.gradient_position100),
                }, null, Shader.TileMode.CLAMP
        ));
        binding.tvAppName.setText(appName);
        // Forces a redraw so the shader just set on the paint is used.
        binding.tvAppName.invalidate();

        setupPlanBackgrounds();

        // The credit count comes from app config, while the plan durations are fixed at 1 and 12
        // months.
        binding.tvProCredits.setText(getString(R.string.pro_feature_sth_credits, String.valueOf(AppConfigManager.getInstance().getProCredits())));
        binding.tvMonthlyDuration.setText(getString(R.string.billing_sth_month, String.valueOf(1)));
        binding.tvYearlyDuration.setText(getString(R.string.billing_sth_months, String.valueOf(12)));

        // Original prices are drawn struck through because they appear beside the price actually
        // charged.
        binding.tvMonthlyOriginalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        binding.tvYearlyOriginalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        binding.layoutMonthly.setOnClickListener(this::selectMonthly);
        binding.layoutYearly.setOnClickListener(this::selectYearly);
        binding.btnPurchase.setOnClickListener(this::onPurchaseClick);
        // Initial selection; the same call also fills both price rows and the tips line.
        updatePlans(StringDecoder.decode("", ""));

        binding.tvTerms.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        binding.tvPrivacy.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        binding.tvTerms.setOnClickListener(this::onTermsClick);
        binding.tvPrivacy.setOnClickListener(this::onPrivacyClick);

        IntroItemModel feature = IntroCatalog.createEmptyIntro(getContext());
        // The preview video view is linked to the placeholder image by id before the empty intro
        // model sets it up with no other data.
        binding.videoPreview.setHolderViewId(binding.ivPreview.getId());
        feature.setup(null, null, binding.videoPreview);

        startPulseAnimation();
        bindCloseClick();

        // When utmSource equals the decoded source string, purchase and glow stay disabled behind
        // a loading dialog for 1500 ms, and enableButtons runs from its timeout callback.
        boolean isFirstStart = StringDecoder.decode("", "").equals(utmSource);
        if (isFirstStart) {
            binding.btnPurchase.setEnabled(false);
            binding.viewPurchaseGlow.setEnabled(false);
            CommonLoadingDialogFragment.showLoadingWithTimeout(getChildFragmentManager(), 1500L, this::enableButtons);
        }
        // Posted so the measurement runs after layout, when the scroll view and content heights
        // are known.
        binding.layoutPlans.post(() -> adjustBottomPadding(isFirstStart));
    }

    /**
     * Builds two state-list backgrounds that share one selected and one normal GradientBackground,
     * each with a 2 dp stroke and 12 dp corners: a gradient fill and stroke when selected, a
     * transparent fill with a color_black_600 stroke otherwise. Each row gets its own
     * StateListDrawable because a drawable's state follows only one view at a time.
     */
    private void setupPlanBackgrounds() {
        int[] selectedColors = new int[]{
                getResources().getColor(R.color.gradient_position0_10p),
                getResources().getColor(R.color.gradient_position100_10p),
        };
        int[] strokeColors = new int[]{
                getResources().getColor(R.color.gradient_position0),
                getResources().getColor(R.color.gradient_position100),
        };
        GradientBackground selectedBackgroundDrawableBuilder = new GradientBackground(DisplayUtils.dp2px(getContext(), 2));
        selectedBackgroundDrawableBuilder.setBackgroundColors(selectedColors);
        selectedBackgroundDrawableBuilder.setStrokeColors(strokeColors);
        selectedBackgroundDrawableBuilder.setCornerRadius(DisplayUtils.dp2px(getContext(), 12));

        GradientBackground normalBackgroundDrawableBuilder = new GradientBackground(DisplayUtils.dp2px(getContext(), 2));
        normalBackgroundDrawableBuilder.setBackgroundColors(new int[]{
                getResources().getColor(R.color.transparent),
                getResources().getColor(R.color.transparent),
        });
        normalBackgroundDrawableBuilder.setStrokeColors(new int[]{
                getResources().getColor(R.color.color_black_600),
                getResources().getColor(R.color.color_black_600),
        });
        normalBackgroundDrawableBuilder.setCornerRadius(DisplayUtils.dp2px(getContext(), 12));

        StateListDrawable selectButtonBackgroundDrawable = new StateListDrawable();
        selectButtonBackgroundDrawable.addState(new int[]{android.R.attr.state_selected}, selectedBackgroundDrawableBuilder);
        // The empty state set matches every state, so it must be added after the selected entry or
        // it would always be chosen.
        selectButtonBackgroundDrawable.addState(new int[]{}, normalBackgroundDrawableBuilder);

        binding.layoutMonthly.setBackground(selectButtonBackgroundDrawable);
        StateListDrawable selectButtonBackgroundDrawable2 = new StateListDrawable();
        selectButtonBackgroundDrawable2.addState(new int[]{android.R.attr.state_selected}, selectedBackgroundDrawableBuilder);
        selectButtonBackgroundDrawable2.addState(new int[]{}, normalBackgroundDrawableBuilder);

        binding.layoutYearly.setBackground(selectButtonBackgroundDrawable2);
    }
    

    // Pushes the content down when it is shorter than the scroll view, otherwise scrolls to it
    private void adjustBottomPadding(boolean isFirstStart) {
        // The runnable is posted, so it may run after the view or fragment is gone; these checks
        // skip it then.
        if (binding != null && getContext() != null && !isDetached() && !isRemoving()) {
            int paddingBottom = 0;
            int scrollHeight;
            // On first start only the content down to the plans block is measured and 102 dp is
            // held back below it; otherwise everything down to the bottom layout is measured.
            if (isFirstStart) {
                scrollHeight = binding.scrollView.getHeight() - binding.layoutPlans.getBottom();
                paddingBottom = DisplayUtils.dp2px(getContext(), 102);
            } else {
                scrollHeight = binding.scrollView.getHeight() - binding.layoutBottom.getBottom();
            }
            // Example on first start at density 3: a 2000 px scroll view with plans ending at 1500
            // px gives 500 - 306 = 194 px of top padding; if the plans ended at 1900 px, temp is
            // 100 - 306 = -206 and the view scrolls 206 px down instead.
            int temp = scrollHeight - paddingBottom;
            if (temp > 0) {
                binding.scrollView.setPadding(0, temp, 0, 0);
            } else {
                binding.scrollView.scrollTo(0, -temp);
            }
        }
    }

    /**
     * The retain dialog is shown at most once per stored time: only while the static
     * sDefaultEnabled flag is set, VIP type and paywall state are both 0, no last-shown time is
     * saved, and more than one monthly price exists. Showing it clears the flag, saves the time
     * and starts the settings countdown, and the dialog's callback closes the page; any other case
     * closes the page at once.
     */
    public void maybeShowRetainDialog() {
        Context context = getContext();
        if (MainActivity.sDefaultEnabled
                && AppSettings.getVipType(context) == 0
                && AppSettings.getPaywallState(context) == 0
                && AppSettings.BillingPrefs.getLastShownTime(context) == 0
                && BillingManager.getInstance().getMonthlyPrices().size() > 1) {
            // Cleared before showing, so another close tap in the same process skips the dialog
            // without reading the saved time.
            MainActivity.sDefaultEnabled = false;
            AppSettings.BillingPrefs.saveLastShownTime(context);
            AppSettings.getInstance().startCountdown(context);
            BillingRetainDialogFragment.showDialogWithCallback(getChildFragmentManager(), BillingUtm.obtain(context, utmSource), () -> onRetainDismissed(this));
        } else {
            closePage();
        }
    }

    private void onCloseClick(View v) {
        maybeShowRetainDialog();
    }

    public static BillingFragment newInstance(String utmSource) {
        BillingFragment fragment = new BillingFragment();
        fragment.utmSource = utmSource;
        return fragment;
    }

    private void bindCloseClick() {
        binding.btnClose.setOnClickListener(this::onCloseClick);
    }

    /**
     * Runs from the loading dialog's timeout callback to undo the first-start disabling.
     */
    private void enableButtons() {
        binding.btnPurchase.setEnabled(true);
        binding.viewPurchaseGlow.setEnabled(true);
    }

    /**
     * Stores the selection, then redraws both rows: each shows price index 0, and index 1 appears
     * struck through with a discount badge only when the list holds more than one entry and the
     * selection matches that row's decoded SKU. Example: monthly prices [a, b] with the monthly
     * row matched show a as the price, b struck through, and the tips format receives (a, b).
     * Index 0 is read unconditionally, so each list must hold at least one price.
     */
    private void updatePlans(String selectedSku) {
        this.selectedSku = selectedSku;

        List<String> monthlyPrices = BillingManager.getInstance().getMonthlyPrices();
        binding.tvMonthlyPrice.setText(monthlyPrices.get(0));
        if (monthlyPrices.size() > 1 && StringDecoder.decode("", "").equals(this.selectedSku)) {
            binding.tvMonthlyOriginalPrice.setText(monthlyPrices.get(1));
            binding.layoutMonthlyOriginal.setVisibility(View.VISIBLE);
            binding.viewMonthlyDiscountBadge.setVisibility(View.VISIBLE);
        } else {
            binding.layoutMonthlyOriginal.setVisibility(View.GONE);
            binding.viewMonthlyDiscountBadge.setVisibility(View.GONE);
        }

        List<String> yearPrices = BillingManager.getInstance().getYearlyPrices();
        binding.tvYearlyPrice.setText(yearPrices.get(0));
        if (yearPrices.size() > 1 && StringDecoder.decode("", "").equals(this.selectedSku)) {
            binding.tvYearlyOriginalPrice.setText(yearPrices.get(1));
            binding.layoutYearlyOriginal.setVisibility(View.VISIBLE);
            binding.viewYearlyDiscountBadge.setVisibility(View.VISIBLE);
        } else {
            binding.layoutYearlyOriginal.setVisibility(View.GONE);
            binding.viewYearlyDiscountBadge.setVisibility(View.GONE);
        }

        // setSelected drives the state-list backgrounds built in setupPlanBackgrounds.
        binding.layoutMonthly.setSelected(StringDecoder.decode("", "").equals(this.selectedSku));
        binding.layoutYearly.setSelected(StringDecoder.decode("", "").equals(this.selectedSku));

        if (StringDecoder.decode("", "").equals(this.selectedSku)) {
            if (monthlyPrices.size() > 1) {
                String tips = getString(R.string.subs_tips_first_month_sth,
                        monthlyPrices.get(0), monthlyPrices.get(1));
                binding.tvSubsTips.setText(tips);
            } else {
                binding.tvSubsTips.setText(R.string.subs_tips_monthly);
            }
        } else if (StringDecoder.decode("", "").equals(this.selectedSku)) {
            if (yearPrices.size() > 1) {
                String tips = getString(R.string.subs_tips_first_year_sth,
                        yearPrices.get(0), yearPrices.get(1));
                binding.tvSubsTips.setText(tips);
            } else {
                binding.tvSubsTips.setText(R.string.subs_tips_yearly);
            }
        } else {
            // Shown when selectedSku matches neither plan branch.
            binding.tvSubsTips.setText(R.string.subscription_tips_cancel);
        }
    }

    private void selectMonthly(View v) {
        updatePlans(StringDecoder.decode("", ""));
    }

    private void selectYearly(View v) {
        updatePlans(StringDecoder.decode("", ""));
    }

    /**
     * Starts the billing flow for the matching plan; the outcome arrives later through the VIP
     * type observer, not here.
     */
    private void onPurchaseClick(View v) {
        if (StringDecoder.decode("", "").equals(selectedSku)) {
            BillingManager.getInstance().subscribeMonthly(getActivity(), utmSource);
        } else if (StringDecoder.decode("", "").equals(selectedSku)) {
            BillingManager.getInstance().subscribeYearly(getActivity(), utmSource);
        }
    }

    private void onTermsClick(View v) {
        DisplayUtils.openUrl(getContext(), StringDecoder.decode("", ""));
    }

    private void onPrivacyClick(View v) {
        DisplayUtils.openUrl(getContext(), StringDecoder.decode("", ""));
    }

    private void startPulseAnimation() {
        final float translateDistance = DisplayUtils.dp2px(getContext(), 4);
        float scaleX = DisplayUtils.dp2px(getContext(), 32);
        final float scaleY = DisplayUtils.dp2px(getContext(), 24);
        // scaleEndX and scaleEndY are the extra scale fractions that widen the glow by 32 dp and
        // heighten it by 24 dp, treating it as screen width minus 32 dp wide and 60 dp tall.
        // Example at density 3 on a 1080 px screen: 96 / (1080 - 96) ≈ 0.098 and 72 / 180 = 0.4.
        final float scaleEndX = scaleX / (DisplayUtils.getScreenWidth(getContext()) - scaleX);
        final float scaleEndY = scaleY / DisplayUtils.dp2px(getContext(), 60);

        final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
        // CycleInterpolator(2f) yields two sine cycles per 1500 ms pass, so the arrow swings back
        // and forth by up to 4 dp twice each repetition.
        final CycleInterpolator cycleInterpolator = new CycleInterpolator(2f);

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float input = (Float) animation.getAnimatedValue();
                if (binding != null) {
                    float factor = cycleInterpolator.getInterpolation(input);
                    binding.ivArrow.setTranslationX(translateDistance * factor);

                    // The glow animates only in the first half of each pass: input is rescaled
                    // from 0..0.5 to 0..1, scale grows with deceleration and alpha fades from 0.2
                    // towards 0. In the second half nothing is updated, so the nearly transparent
                    // glow rests until the next pass restarts it.
                    if (input < 0.5) {
                        input *= 2f;
                        factor = decelerateInterpolator.getInterpolation(input);
                        binding.viewPurchaseGlow.setScaleX(1f + scaleEndX * factor);
                        binding.viewPurchaseGlow.setScaleY(1f + scaleEndY * factor);
                        binding.viewPurchaseGlow.setAlpha(0.2f * (1f - factor));
                    }
                }
            }
        });
        animator.start();
    }

    private void setupInsetsListener() {
        binding.rootLayout.setOnApplyWindowInsetsListener(this::applyWindowInsets);
    }

    /**
     * Any non-zero VIP type posts a billing event carrying the utm data and finishes the host
     * activity; 0 is ignored.
     */
    private void onPurchaseResult(Integer result) {
        if (result.intValue() != 0) {
            RxEventBus.getInstance().post(BillingEventFactory.create(BillingUtm.obtain(getContext(), utmSource)));
            getActivity().finish();
        }
    }

    /**
     * Uses the system insets as margins, pushing the title bar below the status bar and the scroll
     * view above the navigation bar, and returns the insets unconsumed.
     */
    private WindowInsets applyWindowInsets(View v, WindowInsets insets) {
        ConstraintLayout.LayoutParams headerLayoutParams = (ConstraintLayout.LayoutParams) binding.layoutTitleBar.getLayoutParams();
        headerLayoutParams.topMargin = insets.getSystemWindowInsetTop();
        binding.layoutTitleBar.setLayoutParams(headerLayoutParams);

        ConstraintLayout.LayoutParams bottomLayoutParams = (ConstraintLayout.LayoutParams) binding.scrollView.getLayoutParams();
        bottomLayoutParams.bottomMargin = insets.getSystemWindowInsetBottom();
        binding.scrollView.setLayoutParams(bottomLayoutParams);
        return insets;
    }

    /**
     * Called from the retain dialog's dismiss callback to close the page.
     */
    private static void onRetainDismissed(BillingFragment fragment) {
        fragment.closePage();
    }
}
