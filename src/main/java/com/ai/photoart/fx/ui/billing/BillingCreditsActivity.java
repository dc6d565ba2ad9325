/*
 * Runs the screen for buying credit products. The activity needs a BillingUtm, passed through
 * start() or restored from saved state, and it finishes at once without one. After inflating the
 * layout it wires the click handlers, an auto-playing banner and a looping pulse animation. It
 * then observes product and loading LiveData from UserViewModel and user-info LiveData from
 * UserManager. A premium user update triggers loadProducts, whose result reaches onProductsLoaded,
 * which picks a selection and fills the grid adapter; the purchase button passes the adapter's
 * selected item and the UTM to UserViewModel.purchase.
 */
package com.ai.photoart.fx.ui.billing;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.IntroCatalog;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.IntroStyleModel;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.billing.beans.ProductInfo;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.TextViewUtils;
import com.ai.photoart.fx.databinding.ActivityBillingCreditsBinding;
import com.ai.photoart.fx.ui.billing.adapter.BillingInappAdapter;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserInfoLoader;
import com.ai.photoart.fx.users.UserManager;
import com.ai.photoart.fx.users.UserViewModel;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import com.ai.photoart.fx.settings.AppSettings;

public class BillingCreditsActivity extends BaseActivity {

    /**
     * Key under which the UTM is stored both as an Intent extra and in the saved-instance Bundle,
     * so start(), loadUtm and onSaveInstanceState must all use this same key.
     */
    private static final String extraUtmKey = AppSettings.key(StringDecoder.decode("", ""), "extraUtmKey");

    private ActivityBillingCreditsBinding binding;
    private BillingInappAdapter adapter;
    /**
     * Package-private so RetryDialogCallback can reach it; it is assigned only in
     * observeViewModel, so it is null until onCreate reaches that step.
     */
    UserViewModel userViewModel;
    /**
     * Created in startPulseAnimation; the lifecycle methods null-check it because onCreate can
     * finish before setupViews runs.
     */
    private ValueAnimator pulseAnimator;
    private BillingUtm utm;

    /**
     * The back press is consumed without calling super, so the system back action never closes
     * this screen; it closes through the back button handler, the retry dialog's cancel, or a
     * non-premium user update.
     */
    @Override
    public void onBackPressed() {
        // Disable back
    }

    public static void start(@NonNull Context context, @NonNull BillingUtm utm) {
        Intent intent = new Intent(context, BillingCreditsActivity.class);
        intent.putExtra(extraUtmKey, utm);
        context.startActivity(intent);
    }

    /**
     * Saved state wins over the Intent, so a recreated activity uses the UTM written by
     * onSaveInstanceState instead of re-reading the launch extra. Returns false when the chosen
     * source holds no UTM, which onCreate treats as fatal.
     */
    protected boolean loadUtm(@Nullable Bundle savedInstanceState, @Nullable Intent intent) {
        if (savedInstanceState != null) {
            utm = savedInstanceState.getParcelable(extraUtmKey);
        } else if (intent != null) {
            utm = intent.getParcelableExtra(extraUtmKey);
        }
        return utm != null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing before inflation leaves binding and pulseAnimator null; the null checks in
        // onResume, onPause and onDestroy rely on that.
        if (!loadUtm(savedInstanceState, getIntent())) {
            finish();
            return;
        }

        binding = ActivityBillingCreditsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupWindowInsets();
        setupViews();
        // Observing comes last because the observers use adapter and binding, which setupViews has
        // just created.
        observeViewModel();
    }

    private void setupWindowInsets() {
        // The system-bar insets become padding on both views and are returned unconsumed, so
        // children still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.rootLayout, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Apply the insets to the views
                binding.imgToImgButton.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                // customContainer's padded height later feeds scrollToBottom.
                binding.customContainer.setPadding(systemBars.left, systemBars.top,
                        systemBars.right, systemBars.bottom);
                return insets;
            }
        });
    }

    private void setupViews() {
        binding.imageEditorButton.setOnClickListener(this::onBackClicked);
        binding.faceCartoonifyButton.setOnClickListener(this::onHistoryClicked);
        TextViewUtils.applyStyledText(binding.titleText, getString(R.string.purchase_credits));
        String tips = getString(R.string.credits_tips1_sth, getString(R.string.app_name));
        binding.tipsText.setText(tips);
        // Tapping a product only marks it selected in the adapter; nothing is bought until the
        // purchase button is pressed.
        adapter = new BillingInappAdapter(this::onProductChosen);
        binding.business.setAdapter(adapter);

        // Keeps the product list at least this tall (the dimension plus 16dp) while it is still
        // empty.
        int giftViewHeight = getResources().getDimensionPixelSize(R.dimen.w360dp_dp160)
                + DisplayUtils.dp2px(this, 16.0F);
        binding.business.setMinimumHeight(giftViewHeight);

        binding.boostButton.setOnClickListener(this::onPurchaseClicked);

        startPulseAnimation();

        setupBanner(IntroCatalog.createVideoStyles(this));
    }

    /**
     * Pages start at position 0 and advance automatically every 5000 ms; the view creator and data
     * are configured before start().
     */
    private void setupBanner(ArrayList<IntroStyleModel> data) {
        binding.libraryButton.bindHolderViewId(R.id.iv_pic);
        binding.libraryButton.setViewCreator(((context, position) -> createBannerView(data, context, position)))
                .setStartPosition(0)
                .setData(data)
                .setAutoPlay(true)
                .setInterval(5000)
                .start();
    }

    /**
     * Each page is a FrameLayout tagged with the model's video URI under the banner's video tag
     * id, holding a center-cropped cover loaded by Glide. The cover gets the id registered through
     * bindHolderViewId in setupBanner. position indexes data directly, so it must lie within
     * data's range.
     */
    private View createBannerView(ArrayList<IntroStyleModel> data, Context context, int position) {
        IntroStyleModel styleModel = data.get(position);
        FrameLayout container = new FrameLayout(this);
        container.setTag(binding.libraryButton.getVideoUrlTagId(), styleModel.getVideoUri());

        ImageView coverView = new ImageView(this);
        Glide.with(this)
                .load(styleModel.getCoverUri())
                .into(coverView);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(coverView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        coverView.setId(binding.libraryButton.getHolderViewId());
        return container;
    }

    private void observeViewModel() {
        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        // Product list
        userViewModel.getProductList().observe(this, this::onProductsLoaded);
        // Loading
        userViewModel.getLoadingState().observe(this, this::onLoadingChanged);
        // Listen for user info changes
        UserManager.getInstance().getUserInfoLiveData().observe(this, this::onUserInfoChanged);
    }

    /**
     * One animator runs from 0 to 1 every 1500 ms, forever, at linear speed, and the listener
     * derives two effects from that value. customButton's X offset follows CycleInterpolator(2), a
     * sine completing two cycles per loop, so it swings up to ±4dp twice. waitInBackgroundButton
     * grows and fades only in the first half: at value 0.25 the decelerate input is 0.5, giving
     * 0.75, so scale X is 1 + 0.75·manageScaleX and alpha is 0.2·0.25 = 0.05. Through the second
     * half it keeps its last values, then restarts at scale 1 and alpha 0.2.
     */
    private void startPulseAnimation() {
        int pulseDistance = DisplayUtils.dp2px(this, 4.0F);
        // Ratio 32dp / (screen width − 32dp); on a 360dp-wide screen that is 32/328 ≈ 0.098. The Y
        // ratio below is 24/60 = 0.4.
        float manageScaleX = DisplayUtils.dp2px(this, 32.0F) * 1.0F
                / (DisplayUtils.getScreenWidth(this) - DisplayUtils.dp2px(this, 32.0F));
        float manageScaleY = DisplayUtils.dp2px(this, 24.0F) * 1.0F / DisplayUtils.dp2px(this, 60.0F);

        long duration = 1500;
        Interpolator enterInterpolator  = new DecelerateInterpolator();
        Interpolator pulseInterpolator = new CycleInterpolator(2);
        pulseAnimator = ValueAnimator.ofFloat(0f, 1f);
        pulseAnimator.setDuration(duration);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setInterpolator(new LinearInterpolator());
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Skips frames that arrive while binding is not set.
                if (binding == null) {
                    return;
                }

                // pulse
                float animatedPulse = pulseInterpolator.getInterpolation(value);
                binding.customButton.setTranslationX(pulseDistance * animatedPulse);

                // At value 0.5 the decelerate input reaches 1, so the full scale and zero alpha
                // are reached at mid-loop.
                if (value < 0.5f) {
                    float bottomXY = enterInterpolator.getInterpolation(value * 2);
                    binding.waitInBackgroundButton.setScaleX(1.0f + manageScaleX * bottomXY);
                    binding.waitInBackgroundButton.setScaleY(1.0f + manageScaleY * bottomXY);
                    binding.waitInBackgroundButton.setAlpha(0.2f * (1f - bottomXY));
                }

            }
        });
        pulseAnimator.start();
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onHistoryClicked(View view) {
        CreditHistoryActivity.start(this);
    }

    private void onProductChosen(ProductInfo productInfo) {
        adapter.setSelectedItem(productInfo);
    }

    private void onProductSelected(ProductInfo productInfo) {
    }

    private void onPurchaseClicked(View view) {
        // Does nothing while no item is selected, for example before any products have loaded.
        if (adapter.getSelectedItem() != null) {
            userViewModel.purchase(this, getSupportFragmentManager(), adapter.getSelectedItem(), utm);
        }
    }

    private void onLoadingChanged(Boolean isLoading) {
        if (isLoading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    /**
     * A null or empty list opens a retry dialog: confirm reloads and cancel finishes. Otherwise
     * the selection is chosen in this order: the item whose SKU matches the current selection,
     * then the first item flagged isShowDefault, then the first item.
     */
    private void onProductsLoaded(List<ProductInfo> products) {
        if (products == null || products.isEmpty()) {
            CommonDialogFragment.showThreeArgDialog(getSupportFragmentManager(), R.string.please_retry,
                    R.string.product_query_failed_tips, R.string.retry, new RetryDialogCallback(this));
            return;
        }

        // Select default
        ProductInfo selectedItem = adapter.getSelectedItem();
        // Example: for items A, B, C where only C is flagged as default, a previous selection with
        // B's SKU picks B; with no previous selection C is picked; with no flagged item A is
        // picked. Matching is by SKU because a reloaded list holds new ProductInfo objects.
        ProductInfo selectItem = null;
        if (selectedItem != null) {
            for (ProductInfo item : products) {
                if (Objects.equals(item.getProductSku(), selectedItem.getProductSku())) {
                    selectItem = item;
                    break;
                }
            }
        }
        if (selectItem == null) {
            for (ProductInfo item : products) {
                if (item.isShowDefault()) {
                    selectItem = item;
                    break;
                }
            }
        }
        if (selectItem == null) {
            selectItem = products.get(0);
        }
        adapter.setSelectedItem(selectItem);
        // Checked before setItems, so this is true only on the first non-empty load; posting
        // defers the scroll until queued layout work has run and heights are known.
        if (adapter.getItemCount() == 0) {
            // Init
            binding.scrollView.post(this::scrollToBottom);
        }
        adapter.setItems(products);
        // Update span count
        RecyclerView.LayoutManager layoutManager = binding.business.getLayoutManager();
        // The span count is set to the product count, so all products sit in one row of the grid.
        if (layoutManager instanceof GridLayoutManager) {
            if (products.size() != ((GridLayoutManager) layoutManager).getSpanCount()) {
                ((GridLayoutManager) layoutManager).setSpanCount(products.size());
            }
        }

        // Always hide loading
        binding.loadingView.setVisibility(View.GONE);
    }

    private void scrollToBottom() {
        // Aligns the bottom of customContainer with the bottom of the scroll view; for a container
        // 2000px tall in a 1600px view, the scroll target is 400.
        binding.scrollView.scrollTo(0, binding.customContainer.getHeight() - binding.scrollView.getHeight());
    }

    /**
     * A null user info logs an analytics event, starts a user-info fetch whose result is not
     * handled here, and waits for the next update. A non-premium user closes the screen. Every
     * non-null premium update reloads the products.
     */
    private void onUserInfoChanged(UserInfo userInfo) {
        if (userInfo == null) {
            AnalyticsUtils.logEventValue(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            UserInfoLoader.getUserInfo().subscribe();
            return;
        }
        if (!userInfo.isPremium()) {
            finish();
            return;
        }
        userViewModel.loadProducts(this, StringDecoder.decode("", ""));
    }

    /**
     * Static nested class holding the activity explicitly. Confirm retries loading through the
     * activity's view model, and cancel closes the screen.
     */
    static class RetryDialogCallback implements CommonDialogFragment.Callback {

        final BillingCreditsActivity activity;

        RetryDialogCallback(BillingCreditsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onConfirm() {
            activity.userViewModel.loadProducts(activity, StringDecoder.decode("", ""));
        }

        @Override
        public void onCancel() {
            activity.finish();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written so loadUtm can restore the UTM when the activity is recreated.
        outState.putParcelable(extraUtmKey, utm);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null when onCreate finished early because no UTM was found.
        if (binding != null) {
            binding.libraryButton.resume();
        }
        if (pulseAnimator != null) {
            pulseAnimator.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (binding != null) {
            binding.libraryButton.release();
        }
        if (pulseAnimator != null) {
            // Listeners are removed before cancel, so cancel's end callbacks reach nobody and the
            // update listener stops touching binding.
            pulseAnimator.removeAllListeners();
            pulseAnimator.removeAllUpdateListeners();
            pulseAnimator.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (binding != null) {
            binding.libraryButton.pause();
        }
        if (pulseAnimator != null) {
            pulseAnimator.pause();
        }
    }
}
