/*
 * Shows the result of a photo tool next to its input and lets the user save, share, unlock by ad,
 * or feed the result into another tool. Two parcelable params arrive through the launch intent,
 * and onCreate drops out early when either is missing. It then wires views, observes VIP state and
 * ad-load results, sizes and loads both previews, and picks a compare button or an image info
 * panel by business type. The showAd flag is shared by these paths: setupViews sets it, and VIP or
 * a finished ad load clears it before it reaches each save or share call. Tool cards reuse the
 * result path as the next tool's input, and back or home go through a confirm dialog.
 */
package com.ai.photoart.fx.ui.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.IntroCatalog;
import com.ai.photoart.fx.beans.ConvertCompressConfig;
import com.ai.photoart.fx.beans.HdUpscaleConfig;
import com.ai.photoart.fx.beans.ImageBaseInfo;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoToolParamsOrigin;
import com.ai.photoart.fx.beans.PhotoToolParamsResult;
import com.ai.photoart.fx.beans.ShareItemModel;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.AdHelper;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.BitmapUtils;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.ActivityPhotoToolSaveBinding;
import com.ai.photoart.fx.ui.common.BaseResultActivity;
import com.ai.photoart.fx.ui.dialog.AdLoadViewModel;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.ToolPreviewDialogFragment;
import com.ai.photoart.fx.ui.photo.adapter.ShareAdapter;
import com.ai.photoart.fx.utils.FileUtils;
import com.ai.photoart.fx.settings.AppSettings;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;
import com.vellaria.ad.manager.AdInterstitialManager;
import com.vellaria.ad.manager.InterstitialAdManager;
import com.vellaria.ad.manager.RewardedAdLoader;
import com.vellaria.ad.manager.RewardedAdManager;
import com.quametix.common.utils.LogUtils;

import analytics.AnalyticsManager;

import java.io.File;
import java.util.Locale;

import app.business.BusinessTypes;

/**
 * Result screen that relies on BaseResultActivity for the save, share, limit-check and ad dialog
 * helpers it calls.
 */
public class PhotoToolSaveActivity extends BaseResultActivity {

    /**
     * Used as the log tag, the UTM prefix returned by getUtmTagPrefix, the billing UTM source and
     * the tag for the rewarded ad shown in onResume.
     */
    private static final String logTag = StringDecoder.decode("", "");

    /**
     * Intent extra keys; startWithParams writes and onCreate reads under the same two keys, so
     * both must stay in step.
     */
    public static final String EXTRA_PARAMS_ORIGIN = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_PARAMS_ORIGIN");
    public static final String EXTRA_PARAMS_RESULT = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_PARAMS_RESULT");

    private ActivityPhotoToolSaveBinding binding;

    private PhotoToolParamsOrigin paramsOrigin;
    private PhotoToolParamsResult paramsResult;

    private AdLoadViewModel adLoadViewModel;

    /**
     * True while the result is still ad-gated: set to false for CONVERT_COMPRESS in setupViews,
     * and cleared once VIP access appears or an ad load succeeds.
     */
    private boolean showAd;

    /**
     * Both params go into the intent as parcelables; passing null for either makes onCreate finish
     * the page right away.
     */
    public static void startWithParams(Context context, PhotoToolParamsOrigin originParams, PhotoToolParamsResult resultParams) {
        Intent intent = new Intent(context, PhotoToolSaveActivity.class);
        intent.putExtra(EXTRA_PARAMS_ORIGIN, originParams);
        intent.putExtra(EXTRA_PARAMS_RESULT, resultParams);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        showExitDialog(false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPhotoToolSaveBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        paramsOrigin = getIntent().getParcelableExtra(EXTRA_PARAMS_ORIGIN);
        paramsResult = getIntent().getParcelableExtra(EXTRA_PARAMS_RESULT);

        // Every later step dereferences both params, so the page closes here instead of crashing
        // partway through setup.
        if (paramsOrigin == null || paramsResult == null) {
            LogUtils.debug(logTag, StringDecoder.decode("", ""));
            finish();
            return;
        }

        // setupViews must run before observeViewModels, because the observers hide and reset the
        // unlock button and showAd that setupViews first sets.
        setupViews();

        observeViewModels();

        loadOriginalPreview();
        loadResultPreview();

        // Upscale and convert/compress results show resolution, size and format instead of a
        // hold-to-compare button; every other type gets the compare button.
        switch (BusinessTypes.fromType(paramsResult.getBusinessType())) {
            case UPSCALE:
            case CONVERT_COMPRESS:
                binding.btnCompare.setVisibility(View.GONE);

                binding.layoutImageInfo.setVisibility(View.VISIBLE);

                showImageInfo();
                break;
            default:
                binding.btnCompare.setVisibility(View.VISIBLE);

                binding.layoutImageInfo.setVisibility(View.GONE);
                break;
        }

        // The banner receives a check that is true only while this activity is in the RESUMED
        // state.
        binding.bannerAdView.setPredicate(this::isPageResumed);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The rewarded ad call comes before the binding check, so it runs on every resume.
        AdHelper.showRewardedAd(this, logTag);

        if (binding == null) {
            return;
        }

        // The banner loads only for non-VIP users, and loading is retried on each resume.
        if (!AppSettings.hasVip(this)) {
            binding.bannerAdView.loadAd();
        }
    }

    @NonNull
    @Override
    protected String getUtmTagPrefix() {
        return logTag;
    }

    private void setupViews() {
        binding.btnBack.setOnClickListener(this::onBackClick);
        binding.btnHome.setOnClickListener(this::onHomeClick);

        // The result starts visible and the original hidden; onCompareTouch swaps the two while
        // the button is pressed.
        binding.ivOrigin.setVisibility(View.INVISIBLE);
        binding.ivResult.setVisibility(View.VISIBLE);

        binding.btnCompare.setOnTouchListener(this::onCompareTouch);

        // Convert/compress results never show the unlock button, and showAd starts false for them.
        showAd = (BusinessTypes.fromType(paramsResult.getBusinessType()) != BusinessTypes.CONVERT_COMPRESS);
        binding.btnUnlock.setVisibility(showAd ? View.VISIBLE : View.GONE);
        binding.btnUnlock.setOnClickListener(this::onUnlockClick);

        binding.layoutResult.setOnClickListener(this::onSaveImageClick);
        // The share-more button saves the image to the gallery, while the share list below sends
        // it to a chosen target.
        binding.btnShareMore.setOnClickListener(this::onShareMoreClick);

        ShareAdapter shareAdapter = new ShareAdapter();
        shareAdapter.setOnItemClickListener(this::onShareItemSelected);
        shareAdapter.setDataList(IntroCatalog.createShareItems());
        shareAdapter.setShowTitle(true);
        binding.rvShare.setAdapter(shareAdapter);

        bindToolCards();
    }

    // =========================================================================
    // ViewModel wiring
    // =========================================================================

    private void observeViewModels() {
        // Any nonzero VIP type emitted here removes ad UI for the rest of the page's life.
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onProAccessChanged);

        adLoadViewModel = new ViewModelProvider(this).get(AdLoadViewModel.class);
        adLoadViewModel.getResultLiveData().observe(this, this::onAdLoadResult);
        // preloadAll starts ad loading as the page opens, so a later retry may find an ad ready.
        adLoadViewModel.preloadAll(this);
    }

    private void onProAccessChanged(Integer proAccess) {
        // Nonzero means the user has pro access, so the ad container and unlock button are hidden
        // and any open ad loading dialog is closed.
        if (proAccess != 0) {
            binding.adContainer.setVisibility(View.GONE);
            binding.btnUnlock.setVisibility(View.GONE);
            showAd = false;
            dismissAdLoadingDialog();
        }
    }

    private void onAdLoadResult(Integer ret) {
        // The loading dialog is closed first on every result, success or failure.
        dismissAdLoadingDialog();

        // Any code other than -1 counts as a successful load: it is logged with the business type
        // and the ad gate is lifted by clearing showAd.
        if (ret != -1) {
            AnalyticsUtils.logEventValue(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), paramsResult.getBusinessType());

            binding.btnUnlock.setVisibility(View.GONE);
            showAd = false;
        } else {
            // On failure the unlock dialog is shown again with retryAdLoad as its action, so the
            // user can try loading once more.
            showUnlockAdDialog(this::retryAdLoad);
            Toast.makeText(this, R.string.ad_load_failure, Toast.LENGTH_SHORT).show();
        }

        // Codes 1 to 4 each pick a different ad manager to show the loaded ad, 0 only logs, and -1
        // only logs after the failure handling above.
        switch (ret) {
            case -1:
                LogUtils.info(logTag, StringDecoder.decode("", ""));
                break;
            case 0:
                LogUtils.info(logTag, StringDecoder.decode("", ""));
                break;
            case 1:
                LogUtils.info(logTag, StringDecoder.decode("", ""));
                AdInterstitialManager.getInstance().showAd(this, StringDecoder.decode("", ""));
                break;
            case 2:
                LogUtils.info(logTag, StringDecoder.decode("", ""));
                InterstitialAdManager.getInstance().showAd(this, StringDecoder.decode("", ""));
                break;
            case 3:
                LogUtils.info(logTag, StringDecoder.decode("", ""));
                RewardedAdManager.getInstance().showAd(this, StringDecoder.decode("", ""), null);
                break;
            case 4:
                LogUtils.info(logTag, StringDecoder.decode("", ""));
                RewardedAdLoader.getInstance().show(this, StringDecoder.decode("", ""), null);
                break;
        }
    }

    private void retryAdLoad() {
        showAdLoadingDialog();
        // Requests a load with argument 1; the result comes back through onAdLoadResult via the
        // LiveData observed in observeViewModels.
        adLoadViewModel.load(this, 1);
    }

    // =========================
    // Event handlers
    // =========================

    private void onBackClick(View view) {
        showExitDialog(false);
    }

    private void onHomeClick(View view) {
        // Home uses the same dialog but opens MainActivity on confirm instead of just finishing.
        showExitDialog(true);
    }

    private void onUnlockClick(View view) {
        // The unlock click is logged with the business type before the unlock dialog opens.
        AnalyticsUtils.logEventValue(StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                paramsResult.getBusinessType());
        showUnlockAdDialog(this::retryAdLoadFromClick);
    }

    private void onSaveImageClick(View view) {
        // Tapping the result box opens a zoom preview of the result file.
        openZoomPreview(paramsResult.getPhotoPath(), view);
    }

    private void onShareMoreClick(View view) {
        // showAd is read at tap time, so an unlock or pro upgrade earlier in the session changes
        // what is passed along with the path.
        loadPathForCallback(paramsResult.getPhotoPath(), showAd, path -> saveToGallery(path));
    }

    private void onShareItemSelected(ShareItemModel shareItem) {
        // The chosen share item's type is passed to shareResult after the path is resolved.
        loadPathForCallback(paramsResult.getPhotoPath(), showAd, path -> shareResult(path, shareItem.getType()));
    }

    // =========================================================================
    // Tool card
    // =========================================================================

    private void bindToolCards() {
        // Each business type offers the other tools as follow-ups: upscale offers enhance and
        // remove background, enhance offers upscale and remove background, remove background
        // offers enhance and upscale, and any other type shows all three cards.
        switch (BusinessTypes.fromType(paramsResult.getBusinessType())) {
            case UPSCALE:
                binding.ivTool1Icon.setImageResource(2131165865);
                binding.tvTool1Title.setText(R.string.tools_enhance_title);
                binding.layoutTool1.setOnClickListener(this::onEnhanceSlotClick);

                binding.ivTool2Icon.setImageResource(2131165873);
                binding.tvTool2Title.setText(R.string.tools_remove_bg_title);
                binding.layoutTool2.setOnClickListener(this::onRemoveBgSlotClick);

                // With only two follow-up tools, the third card is hidden in these cases.
                binding.layoutTool3.setVisibility(View.GONE);
                break;
            case ENHANCE:
                binding.ivTool1Icon.setImageResource(2131165876);
                binding.tvTool1Title.setText(R.string.tools_hd_upscale_title);
                binding.layoutTool1.setOnClickListener(this::onUpscaleSlotClick);

                binding.ivTool2Icon.setImageResource(2131165873);
                binding.tvTool2Title.setText(R.string.tools_remove_bg_title);
                binding.layoutTool2.setOnClickListener(this::onRemoveBgAltClick);

                binding.layoutTool3.setVisibility(View.GONE);
                break;
            case REMOVE_BACKGROUND:
                binding.ivTool1Icon.setImageResource(2131165865);
                binding.tvTool1Title.setText(R.string.tools_enhance_title);
                binding.layoutTool1.setOnClickListener(this::onEnhanceAltClick);

                binding.ivTool2Icon.setImageResource(2131165876);
                binding.tvTool2Title.setText(R.string.tools_hd_upscale_title);
                binding.layoutTool2.setOnClickListener(this::onUpscaleAltClick);

                binding.layoutTool3.setVisibility(View.GONE);
                break;
            default:
                binding.ivTool1Icon.setImageResource(2131165865);
                binding.tvTool1Title.setText(R.string.tools_enhance_title);
                binding.layoutTool1.setOnClickListener(this::onEnhanceDefaultClick);

                binding.ivTool2Icon.setImageResource(2131165876);
                binding.tvTool2Title.setText(R.string.tools_hd_upscale_title);
                binding.layoutTool2.setOnClickListener(this::onUpscaleDefaultClick);

                binding.ivTool3Icon.setImageResource(2131165873);
                binding.tvTool3Title.setText(R.string.tools_remove_bg_title);
                binding.layoutTool3.setOnClickListener(this::onRemoveBgDefaultClick);
                break;
        }
    }

    private void onEnhanceSlotClick(View v) {
        showToolPreview(BusinessTypes.ENHANCE.getType());
    }

    private void onUpscaleSlotClick(View v) {
        showToolPreview(BusinessTypes.UPSCALE.getType());
    }

    private void onRemoveBgSlotClick(View v) {
        showToolPreview(BusinessTypes.REMOVE_BACKGROUND.getType());
    }

    private void onUpscaleAltClick(View v) {
        showToolPreview(BusinessTypes.UPSCALE.getType());
    }

    private void onRemoveBgAltClick(View v) {
        showToolPreview(BusinessTypes.REMOVE_BACKGROUND.getType());
    }

    private void onEnhanceAltClick(View v) {
        showToolPreview(BusinessTypes.ENHANCE.getType());
    }

    private void onUpscaleDefaultClick(View v) {
        showToolPreview(BusinessTypes.UPSCALE.getType());
    }

    private void onRemoveBgDefaultClick(View v) {
        showToolPreview(BusinessTypes.REMOVE_BACKGROUND.getType());
    }

    private void onEnhanceDefaultClick(View v) {
        showToolPreview(BusinessTypes.ENHANCE.getType());
    }

    /**
     * Builds fresh origin params whose input photo is this page's result, so the user can chain
     * one tool's output into the next.
     */
    private void showToolPreview(String businessType) {
        PhotoToolParamsOrigin toolParamsOrigin = new PhotoToolParamsOrigin(businessType,
                paramsResult.getPhotoPath(), null);
        // Only upscale gets a tool config, holding a file URI built from the result path;
        // showImageInfo on the next result page reads the original's details from it.
        if (BusinessTypes.fromType(businessType) == BusinessTypes.UPSCALE) {
            HdUpscaleConfig config = new HdUpscaleConfig();
            config.setOriginPhotoUri(Uri.fromFile(new File(paramsResult.getPhotoPath())));
            toolParamsOrigin.setToolConfig(config);
        }

        AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""), businessType),
                new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        AnalyticsManager.getInstance().track(AnalyticsManager.ActionType.TOOL_CLICK);

        // Confirming the preview dialog starts the limit check, which then opens generation.
        ToolPreviewDialogFragment.OnConfirmListener callback = () -> checkLimitAndGenerate(businessType, toolParamsOrigin);
        // Upscale and remove background previews are shown with the photo path; other tools show
        // the plain preview.
        switch (BusinessTypes.fromType(businessType)) {
            case UPSCALE:
            case REMOVE_BACKGROUND:
                ToolPreviewDialogFragment.showToolPreviewWithPhoto(getSupportFragmentManager(), businessType,
                        toolParamsOrigin.getPhotoPath(), callback);
                break;
            default:
                ToolPreviewDialogFragment.showToolPreview(getSupportFragmentManager(), businessType, callback);
                break;
        }
    }

    // =========================================================================
    // Generate
    // =========================================================================

    private void checkLimitAndGenerate(String businessType, PhotoToolParamsOrigin originParams) {
        // The generate activity opens only through the callback passed to checkLimit, after the
        // tool's limit condition passes.
        checkLimit(LimitCondition.obtainTool(businessType),
                BillingUtm.obtain(this, logTag, businessType),
                () -> openGenerate(originParams));
    }

    private void openGenerate(PhotoToolParamsOrigin originParams) {
        // Starts generation with the params built in showToolPreview.
        PhotoToolGenerateActivity.launch(this, originParams);
    }

    // =========================
    // Retry ad load from unlock button
    // =========================

    private void retryAdLoadFromClick() {
        showAdLoadingDialog();
        adLoadViewModel.load(this, 1);
    }

    // =========================
    // Image comparison
    // =========================

    private boolean onCompareTouch(View view, MotionEvent event) {
        // Press shows the original and hides the result, release swaps back; only DOWN and UP
        // change visibility.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                binding.ivOrigin.setVisibility(View.VISIBLE);
                binding.ivResult.setVisibility(View.INVISIBLE);

                // Stops the parent from taking over the gesture while held, so the release still
                // reaches this listener and restores the result.
                binding.btnCompare.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                binding.ivOrigin.setVisibility(View.INVISIBLE);
                binding.ivResult.setVisibility(View.VISIBLE);

                binding.btnCompare.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Returning true consumes the touch stream, which is needed to receive the later UP event.
        return true;
    }

    // =========================
    // Lifecycle utils
    // =========================

    private boolean isPageResumed() {
        return getLifecycle().getCurrentState() == Lifecycle.State.RESUMED;
    }

    // =========================
    // Preview loading
    // =========================

    private void loadOriginalPreview() {
        // Loading is skipped when the activity is already going away, since Glide and views would
        // then be invalid.
        if (isDestroyed() || isFinishing()) return;

        Bitmap bitmap = BitmapUtils.decodeFileSafe(paramsOrigin.getPhotoPath());
        // An unreadable original closes the page, since neither compare nor preview can work
        // without it.
        if (bitmap == null) {
            LogUtils.debug(logTag, StringDecoder.decode("", ""));
            finish();
            return;
        }

        // ===== 1. 原图比例 =====
        float ratio = bitmap.getWidth() * 1.0f / bitmap.getHeight();

        // ===== 2. 有效显示空间 =====
        float marginHor = DisplayUtils.dp2px(this, 32f);
        float maxWidth = DisplayUtils.getScreenWidth(this) - marginHor;

        float maxHeight = maxWidth / 0.8f; // 防止过高

        float finalWidth;
        float finalHeight;

        // Worked example on a 1080 px wide screen where 32 dp is 96 px: maxWidth is 984 and
        // maxHeight is 1230. A 4:3 image (ratio 1.333) gets 984×738; a 9:16 image (ratio 0.5625)
        // gets 1230 high and 691 wide after the int cast.
        if (ratio >= 0.8f) {
            // 图比较宽 → 以宽为准
            finalWidth = maxWidth;
            finalHeight = finalWidth / ratio;
        } else {
            // 图很高 → 以高为准
            finalHeight = maxHeight;
            finalWidth = finalHeight * ratio;
        }

        // The decoded bitmap is passed in directly and downscaled to the computed box, with a
        // black placeholder shown until it loads.
        Glide.with(this)
                .load(bitmap)
                .priority(Priority.IMMEDIATE)
                .placeholder(R.color.color_black_900)
                .override((int) finalWidth, (int) finalHeight)
                .into(binding.ivOrigin);
    }

    private void showImageInfo() {
        // Original details come from the tool config's original URI when one of the two known
        // configs is attached; otherwise from the origin file path.
        if (paramsOrigin.getToolConfig() instanceof ConvertCompressConfig) {
            ImageBaseInfo imageBaseInfo = BitmapUtils.readImageInfoFromUri(((ConvertCompressConfig) paramsOrigin.getToolConfig()).getOriginPhotoUri());
            // Resolution is formatted as width×height, for example 1024×768.
            binding.tvOriginResolution.setText(String.format(Locale.getDefault(), AppSettings.key(StringDecoder.decode("", ""), "%d×%d"),
                    imageBaseInfo.getWidth(), imageBaseInfo.getHeight()));
            binding.tvOriginSize.setText(FileUtils.formatFileSize(imageBaseInfo.getSize()));
            binding.tvOriginFormat.setText(BitmapUtils.parseMimeType(imageBaseInfo.getMimeType()).getMineType());
        } else if (paramsOrigin.getToolConfig() instanceof HdUpscaleConfig) {
            ImageBaseInfo imageBaseInfo = BitmapUtils.readImageInfoFromUri(((HdUpscaleConfig) paramsOrigin.getToolConfig()).getOriginPhotoUri());
            binding.tvOriginResolution.setText(String.format(Locale.getDefault(), AppSettings.key(StringDecoder.decode("", ""), "%d×%d"),
                    imageBaseInfo.getWidth(), imageBaseInfo.getHeight()));
            binding.tvOriginSize.setText(FileUtils.formatFileSize(imageBaseInfo.getSize()));
            binding.tvOriginFormat.setText(BitmapUtils.parseMimeType(imageBaseInfo.getMimeType()).getMineType());
        } else {
            ImageBaseInfo imageBaseInfo = BitmapUtils.readImageInfo(paramsOrigin.getPhotoPath());
            binding.tvOriginResolution.setText(String.format(Locale.getDefault(), AppSettings.key(StringDecoder.decode("", ""), "%d×%d"), imageBaseInfo.getWidth(), imageBaseInfo.getHeight()));
            binding.tvOriginSize.setText(FileUtils.formatFileSize(imageBaseInfo.getSize()));
            binding.tvOriginFormat.setText(BitmapUtils.parseMimeType(imageBaseInfo.getMimeType()).getMineType());
        }

        // Result details always come from the result file on disk, so both columns can be compared
        // side by side.
        ImageBaseInfo imageBaseInfo = BitmapUtils.readImageInfo(paramsResult.getPhotoPath());
        binding.tvResultResolution.setText(String.format(Locale.getDefault(), AppSettings.key(StringDecoder.decode("", ""), "%d×%d"), imageBaseInfo.getWidth(), imageBaseInfo.getHeight()));
        binding.tvResultSize.setText(FileUtils.formatFileSize(imageBaseInfo.getSize()));
        binding.tvResultFormat.setText(BitmapUtils.parseMimeType(imageBaseInfo.getMimeType()).getMineType());
    }

    private void loadResultPreview() {
        if (isDestroyed() || isFinishing()) return;

        final String photoPath = paramsResult.getPhotoPath();

        // Only the image header info is read here, unlike the full decode of the original.
        ImageBaseInfo info = BitmapUtils.readImageInfo(photoPath);
        float ratio = 0.8f;
        // If width or height is not positive, the 0.8 ratio is kept, so the box becomes maxWidth
        // by maxHeight, 984×1230 in the example above.
        if (info.getWidth() > 0 && info.getHeight() > 0) {
            ratio = info.getWidth() * 1.0f / info.getHeight();
        }

        // ===== 2. 有效显示空间 =====
        float marginHor = DisplayUtils.dp2px(this, 32f);
        float maxWidth = DisplayUtils.getScreenWidth(this) - marginHor;

        float maxHeight = maxWidth / 0.8f; // 防止过高
        float finalWidth;
        float finalHeight;
        // Same sizing rule as the original preview, so both images fill the same box size when
        // their ratios match.
        if (ratio >= 0.8f) {
            // 图比较宽 → 以宽为准
            finalWidth = maxWidth;
            finalHeight = finalWidth / ratio;
        } else {
            // 图很高 → 以高为准
            finalHeight = maxHeight;
            finalWidth = finalHeight * ratio;
        }

        // The result container is resized to the computed box before loading; this is the tap
        // target for the zoom preview.
        ViewGroup.LayoutParams params = binding.layoutResult.getLayoutParams();
        params.width = (int) finalWidth;
        params.height = (int) finalHeight;
        binding.layoutResult.setLayoutParams(params);

        Glide.with(this)
                .load(photoPath)
                .priority(Priority.IMMEDIATE)
                .placeholder(R.color.color_black_900)
                .override((int) finalWidth, (int) finalHeight)
                .into(binding.ivResult);
    }

    // =========================
    // Exit dialog
    // =========================

    private void showExitDialog(boolean backHome) {
        // The action runs only when the user confirms; dismissing the dialog keeps the page open.
        CommonDialogFragment.showImageCloseDialog(getSupportFragmentManager(), new CommonDialogFragment.Callback() {
            @Override
            public void onConfirm() {
                // backHome true opens the main screen from here, and false only finishes this
                // activity.
                if (backHome) {
                    MainActivity.startFromSource(PhotoToolSaveActivity.this);
                } else {
                    PhotoToolSaveActivity.this.finish();
                }
            }
        });
    }
}
