/*
 * Shows a credits purchase screen with two plan buttons. Prices for each plan come from
 * BillingManager, and pressing purchase starts a monthly or yearly subscription through it.
 * onViewCreated wires the click listeners, styles the title and the struck-through prices, picks a
 * starting product id from a stored purchase count, and starts a repeating shake-and-shine
 * animation. The chosen id lives in selectedSku: updateSkuUi writes it and onPurchaseClick reads
 * it. A LiveData observer on the user info closes the page with a success toast when the credit
 * count changes after the first non-null value.
 */
package com.ai.photoart.fx.ui.billing;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.FragmentBillingCreditsBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserInfoLoader;
import com.ai.photoart.fx.users.UserManager;
import com.ai.photoart.fx.widget.GradientBackground;
import com.generator.art.ai.R;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Locale;

/**
 * Credits purchase page
 */
public class BillingCreditsFragment extends BaseFragment {
    /**
     * View binding created in onCreateView; the animation update listener checks it for null
     * before touching any view.
     */
    private FragmentBillingCreditsBinding binding;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set only through newInstance and passed unchanged to the BillingManager subscribe calls.
     */
    private String utmSource;

    /**
     * Product id of the highlighted plan, written only by updateSkuUi and compared against decoded
     * ids in onPurchaseClick to choose monthly or yearly checkout.
     */
    private String selectedSku;
    /**
     * Endless animator from startShineAnimation; paused and resumed with the fragment, and
     * cancelled in onDestroy.
     */
    private ValueAnimator animator;
    /**
     * Baseline user info: the first non-null value seen, replaced when the credit count changes,
     * which is how a finished purchase is detected.
     */
    private UserInfo userInfo;

    /**
     * Stores the source tag directly on the new instance rather than in fragment arguments.
     */
    public static BillingCreditsFragment newInstance(String utmSource) {
        BillingCreditsFragment fragment = new BillingCreditsFragment();
        fragment.utmSource = utmSource;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentBillingCreditsBinding.inflate(inflater, container, false);
        // The inset listener is registered before the root is returned, so margins are set when
        // insets are first dispatched to it.
        setupWindowInsets();
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
        if (animator != null) {
            // Listeners are removed before cancel so that neither the end callbacks fired by
            // cancel nor further frame updates reach this fragment after destruction.
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (animator != null) {
            // Pausing stops the infinite loop from running frames while the page is not in the
            // foreground.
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

        // The observer is bound to this fragment's lifecycle, so updates arrive only while it is
        // started and stop once it is destroyed.
        observeUserInfo();

        // Backgrounds are installed before updateSkuUi sets the selected flags, so the
        // selected-state drawable shows at once.
        applyButtonBackgrounds();

        binding.btnClose.setOnClickListener(this::onCloseClick);
        binding.btnHistory.setOnClickListener(this::onHistoryClick);
        Paint paint = binding.tvTitle.getPaint();
        String topText = getString(R.string.purchase_credits);
        Rect bounds = new Rect();
        paint.getTextBounds(topText, 0, topText.length(), bounds);
        // The gradient spans only the measured bounds of the title text, not the whole view, so
        // the colours run across the glyphs; CLAMP holds the end colour beyond them. For text
        // measuring 300 by 40 px it runs diagonally from (0,0) to (300,40).
        Shader shader = new LinearGradient(0, 0,
                bounds.width(), bounds.height(),
                new int[]{
                        getResources().getColor(R.color.gradient_position0),
                        getResources().getColor(R.color.gradient_position100)
                }, null, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        binding.tvTitle.setText(topText);
        // Forces a redraw so the newly set shader is used.
        binding.tvTitle.invalidate();
        // setPaintFlags replaces the whole flag set, so anti-aliasing is set again together with
        // strike-through.
        binding.tvMonthlyOriginalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        binding.tvYearlyOriginalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        binding.btnMonthly.setOnClickListener(this::onMonthlyPlanClick);
        binding.btnYearly.setOnClickListener(this::onYearlyPlanClick);
        binding.btnPurchase.setOnClickListener(this::onPurchaseClick);

        // The starting plan depends on whether the stored purchase count for a product is below 1,
        // meaning no recorded purchase yet.
        if (AppSettings.BillingPrefs.getProductPurchaseCount(getContext(), StringDecoder.decode("", "")) < 1) {
            updateSkuUi(StringDecoder.decode("", ""));
        } else {
            updateSkuUi(StringDecoder.decode("", ""));
        }

        binding.tvTips.setText(getString(R.string.credits_tips1_sth, getString(R.string.app_name)));
        startShineAnimation();
    }

    /**
     * Records the chosen id and redraws both plan cards. When the id equals a card's offer id, the
     * offer price is shown with the formatted regular price struck through beside it. Otherwise
     * only one price shows: the offer price while the stored purchase count is below 1, else the
     * regular price. The tags and selected flags follow the same id comparisons, and the selected
     * flag switches the StateListDrawable built in applyButtonBackgrounds.
     */
    private void updateSkuUi(String selectedSku) {
        this.selectedSku = selectedSku;
        if (StringDecoder.decode("", "").equals(this.selectedSku)) {
            binding.tvMonthlyPrice.setText(BillingManager.getInstance().getMonthlyOfferPrice());
            // The regular price is put into a decoded format pattern using the device locale.
            binding.tvMonthlyOriginalPrice.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""), BillingManager.getInstance().getMonthlyPrice()));
            binding.tvMonthlyPrice.setVisibility(View.VISIBLE);
            binding.tvMonthlyOriginalPrice.setVisibility(View.VISIBLE);
        } else {
            if (AppSettings.BillingPrefs.getProductPurchaseCount(getContext(), StringDecoder.decode("", "")) < 1) {
                binding.tvMonthlyPrice.setText(BillingManager.getInstance().getMonthlyOfferPrice());
            } else {
                binding.tvMonthlyPrice.setText(BillingManager.getInstance().getMonthlyPrice());
            }
            binding.tvMonthlyPrice.setVisibility(View.VISIBLE);
            binding.tvMonthlyOriginalPrice.setVisibility(View.GONE);
        }
        if (StringDecoder.decode("", "").equals(this.selectedSku)) {
            binding.tvYearlyPrice.setText(BillingManager.getInstance().getYearlyOfferPrice());
            binding.tvYearlyOriginalPrice.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""), BillingManager.getInstance().getYearlyPrice()));
            binding.tvYearlyPrice.setVisibility(View.VISIBLE);
            binding.tvYearlyOriginalPrice.setVisibility(View.VISIBLE);
        } else {
            if (AppSettings.BillingPrefs.getProductPurchaseCount(getContext(), StringDecoder.decode("", "")) < 1) {
                binding.tvYearlyPrice.setText(BillingManager.getInstance().getYearlyOfferPrice());
            } else {
                binding.tvYearlyPrice.setText(BillingManager.getInstance().getYearlyPrice());
            }
            binding.tvYearlyPrice.setVisibility(View.VISIBLE);
            binding.tvYearlyOriginalPrice.setVisibility(View.GONE);
        }
        // Each tag is visible only when the selected id equals that card's id.
        binding.viewMonthlyTag.setVisibility(StringDecoder.decode("", "").equals(this.selectedSku) ? View.VISIBLE : View.GONE);
        binding.viewYearlyTag.setVisibility(StringDecoder.decode("", "").equals(this.selectedSku) ? View.VISIBLE : View.GONE);
        // A card is highlighted when the id matches either of its two compared ids.
        binding.btnMonthly.setSelected(StringDecoder.decode("", "").equals(this.selectedSku) || StringDecoder.decode("", "").equals(this.selectedSku));
        binding.btnYearly.setSelected(StringDecoder.decode("", "").equals(this.selectedSku) || StringDecoder.decode("", "").equals(this.selectedSku));
    }

    private void setupWindowInsets() {
        // applyInsetMargins runs each time the system dispatches insets to the root view.
        binding.viewRoot.setOnApplyWindowInsetsListener(this::applyInsetMargins);
    }

    /**
     * Observe user data changes to update the page
     */
    private void observeUserInfo() {
        UserManager.getInstance().getUserInfoLiveData().observe(this, this::onUserInfoChanged);
    }

    /**
     * Endless shake and shine effect around the purchase button
     */
    private void startShineAnimation() {
        // sx and sy are the extra scale that grows the shine by zoomW by zoomH pixels over a
        // button taken as screen width minus 32dp wide and 54dp tall. On a 360dp screen at density
        // 1, parentWidth is 328, so sx is about 0.098 and sy about 0.444, a peak scale near 1.098
        // by 1.444.
        final int moveWidth = DisplayUtils.dp2px(getContext(), 4);
        final float zoomW = DisplayUtils.dp2px(getContext(), 32);
        final float zoomH = DisplayUtils.dp2px(getContext(), 24);
        final float parentWidth = DisplayUtils.getScreenWidth(getContext()) - zoomW;
        final float parentHeight = DisplayUtils.dp2px(getContext(), 54);
        final float sx = zoomW / parentWidth;
        final float sy = zoomH / parentHeight;
        final Interpolator decelerateInterpolator = new DecelerateInterpolator();
        // Two full sine swings per pass of the animator.
        final CycleInterpolator cycleInterpolator = new CycleInterpolator(2);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // Linear timing makes the animated value the plain elapsed fraction; each effect shapes it
        // with its own interpolator below.
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (float) animation.getAnimatedValue();
                // Frames can still arrive after the view is gone, so a missing binding skips the
                // update.
                if (binding == null) {
                    return;
                }

                float cycleFactor = cycleInterpolator.getInterpolation(value);
                // The button area swings between about -4dp and +4dp twice in each 1.5 second
                // pass.
                binding.viewMove.setTranslationX(moveWidth * cycleFactor);
                // Only the first half of each pass moves the shine: scale rises with a
                // decelerating curve while alpha falls from 0.2 toward 0. In the second half the
                // view keeps its last values, nearly transparent, until the value restarts at 0.
                if (value < 0.5f) {
                    float scaleFactor = decelerateInterpolator.getInterpolation(value * 2f);
                    binding.viewShine.setScaleX(1f + sx * scaleFactor);
                    binding.viewShine.setScaleY(1f + sy * scaleFactor);
                    binding.viewShine.setAlpha(0.2f * (1f - scaleFactor));
                }
            }
        });
        animator.start();
    }

    /**
     * 套餐选项背景
     */
    private void applyButtonBackgrounds() {
        // One selected and one default GradientBackground are built and shared by the
        // StateListDrawables of both plan buttons.
        int[] normalColors = new int[]{
                getResources().getColor(R.color.gradient_position0_10p),
                getResources().getColor(R.color.gradient_position100_10p)};
        int[] normalStrokeColors = new int[]{
                getResources().getColor(R.color.gradient_position0),
                getResources().getColor(R.color.gradient_position100)
        };
        // 选中状态 渐变背景+渐变边框
        GradientBackground selectedBuilder = new GradientBackground(DisplayUtils.dp2px(getContext(), 2));
        selectedBuilder.setBackgroundColors(normalColors);
        selectedBuilder.setStrokeColors(normalStrokeColors);
        selectedBuilder.setCornerRadius(DisplayUtils.dp2px(getContext(), 12));

        // 正常背景 透明背景+默认边框
        GradientBackground defaultBuilder = new GradientBackground(DisplayUtils.dp2px(getContext(), 2));
        defaultBuilder.setBackgroundColors(new int[]{
                getResources().getColor(R.color.transparent_black_10p),
                getResources().getColor(R.color.transparent_black_10p)});
        defaultBuilder.setStrokeColors(new int[]{
                getResources().getColor(R.color.color_yellow20p),
                getResources().getColor(R.color.color_yellow20p)
        });
        defaultBuilder.setCornerRadius(DisplayUtils.dp2px(getContext(), 12));

        StateListDrawable periodDrawable = new StateListDrawable();
        periodDrawable.addState(new int[]{android.R.attr.state_selected}, selectedBuilder);
        // The empty state set goes last because StateListDrawable uses the first matching entry,
        // and an empty set matches every state.
        periodDrawable.addState(new int[]{}, defaultBuilder);
        binding.btnMonthly.setBackground(periodDrawable);

        StateListDrawable creditDrawable = new StateListDrawable();
        creditDrawable.addState(new int[]{android.R.attr.state_selected}, selectedBuilder);
        creditDrawable.addState(new int[]{}, defaultBuilder);
        binding.btnYearly.setBackground(creditDrawable);
    }

    /**
     * Copies the system window insets into margins, putting the top bar below the status bar and
     * the bottom bar above the navigation bar. The insets are returned as received.
     */
    private WindowInsets applyInsetMargins(View v, WindowInsets insets) {
        ConstraintLayout.LayoutParams candyLp = (ConstraintLayout.LayoutParams) binding.layoutTop.getLayoutParams();
        candyLp.topMargin = insets.getSystemWindowInsetTop();
        binding.layoutTop.setLayoutParams(candyLp);
        ConstraintLayout.LayoutParams purchaseLp = (ConstraintLayout.LayoutParams) binding.layoutBottom.getLayoutParams();
        purchaseLp.bottomMargin = insets.getSystemWindowInsetBottom();
        binding.layoutBottom.setLayoutParams(purchaseLp);
        return insets;
    }

    /**
     * A null value shows the loading view and starts a user info load with no result handlers. The
     * first non-null value becomes the baseline. A later, different object with another credit
     * count counts as a completed purchase, so a toast is shown and the page closes. With a
     * baseline of 10 credits, an update to 60 closes the page, while an update still at 10 leaves
     * the baseline untouched.
     */
    private void onUserInfoChanged(UserInfo userInfo) {
        binding.viewLoading.setVisibility(userInfo == null ? View.VISIBLE : View.GONE);
        if (userInfo == null) {
            UserInfoLoader.getUserInfo().subscribe();
            return;
        }

        if (this.userInfo == null) {
            this.userInfo = userInfo;
        } else if (this.userInfo != userInfo && this.userInfo.getCreditNum() != userInfo.getCreditNum()) {
            this.userInfo = userInfo;

            Activity activity = getActivity();
            // No toast or close is attempted once the host activity is missing, finishing or
            // destroyed.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            Toast.makeText(activity, R.string.purchase_success, Toast.LENGTH_LONG).show();
            closePage();
        }
    }

    private void onCloseClick(View v) {
        closePage();
    }

    private void onHistoryClick(View v) {
        CreditHistoryActivity.start(getContext());
    }

    private void onMonthlyPlanClick(View v) {
        // Picks one of two decoded ids for the monthly card depending on whether the stored
        // purchase count is below 1.
        if (AppSettings.BillingPrefs.getProductPurchaseCount(getContext(), StringDecoder.decode("", "")) < 1) {
            updateSkuUi(StringDecoder.decode("", ""));
        } else {
            updateSkuUi(StringDecoder.decode("", ""));
        }
    }

    private void onYearlyPlanClick(View v) {
        // Same choice as the monthly handler, for the yearly card's pair of ids.
        if (AppSettings.BillingPrefs.getProductPurchaseCount(getContext(), StringDecoder.decode("", "")) < 1) {
            updateSkuUi(StringDecoder.decode("", ""));
        } else {
            updateSkuUi(StringDecoder.decode("", ""));
        }
    }

    /**
     * Maps the selected id to a checkout: the first two compared ids start the monthly
     * subscription and the last two the yearly one. An id matching none of them starts nothing.
     */
    private void onPurchaseClick(View v) {
        if (StringDecoder.decode("", "").equals(this.selectedSku)) {
            BillingManager.getInstance().subscribeMonthly(getActivity(), utmSource);
        } else if (StringDecoder.decode("", "").equals(this.selectedSku)) {
            BillingManager.getInstance().subscribeMonthly(getActivity(), utmSource);
        } else if (StringDecoder.decode("", "").equals(this.selectedSku)) {
            BillingManager.getInstance().subscribeYearly(getActivity(), utmSource);
        } else if (StringDecoder.decode("", "").equals(this.selectedSku)) {
            BillingManager.getInstance().subscribeYearly(getActivity(), utmSource);
        }
    }
}
