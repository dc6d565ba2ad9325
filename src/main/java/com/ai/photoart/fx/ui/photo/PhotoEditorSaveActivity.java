/*
 * Shows an edited image with download, share and ad-removal actions. onCreate reads the image path
 * from the intent and finishes when it is absent. It then wires the buttons and share list,
 * subscribes to VIP state and ad-load results, and sizes and loads the preview. Download and share
 * both pass the current adEnabled flag to loadPathForCallback, so a VIP change or a successful ad
 * load alters what later saves and shares receive. Back, close and exit all go through a confirm
 * dialog before leaving.
 */
package com.ai.photoart.fx.ui.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.beans.ShareItemModel;
import com.ai.photoart.fx.common.utils.AdHelper;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.BitmapUtils;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.ActivityPhotoEditorSaveBinding;
import com.ai.photoart.fx.IntroCatalog;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.ui.common.BaseResultActivity;
import com.ai.photoart.fx.ui.dialog.AdLoadViewModel;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.photo.adapter.ShareAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;
import com.vellaria.ad.manager.RewardedAdManager;
import com.vellaria.ad.manager.AdInterstitialManager;
import com.vellaria.ad.manager.InterstitialAdManager;
import com.vellaria.ad.manager.RewardedAdLoader;
import com.quametix.common.utils.LogUtils;
import com.ai.photoart.fx.settings.AppSettings;

public class PhotoEditorSaveActivity extends BaseResultActivity {
    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Intent extra key for the edited image path
     */
    public static final String EXTRA_IMAGE_PATH = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_IMAGE_PATH");

    private ActivityPhotoEditorSaveBinding binding;

    private String imagePath;
    /**
     * True while the user is not VIP and no ad load has succeeded; cleared by
     * onRemoveAdStateChanged or onAdLoadResult, and handed to every save and share.
     */
    private boolean adEnabled;
    private AdLoadViewModel adLoadViewModel;

    @Override
    @NonNull
    protected String getUtmTagPrefix() {
        return TAG;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPhotoEditorSaveBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Intent intent = getIntent();
        imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH);
        // Only a null path ends the activity; an empty string passes this check.
        if (null == imagePath) {
            LogUtils.debug(TAG, StringDecoder.decode("", ""));
            finish();
            return;
        }

        initViews();
        initViewModel();

        loadPreview();

        // Lets the credit image ask whether this page is currently in the RESUMED state.
        binding.customCreditImage.setPredicate(this::isPageResumed);
    }

    @Override
    public void onResume() {
        super.onResume();
        AdHelper.showRewardedAd(this, TAG);
        // The credit image ad is refreshed on every resume, but only for users without VIP.
        if (binding != null && !AppSettings.hasVip(this)) {
            binding.customCreditImage.refreshAd();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; the activity closes only when the user confirms the
        // dialog.
        showCloseDialog(false);
    }

    private boolean isPageResumed() {
        return getLifecycle().getCurrentState() == Lifecycle.State.RESUMED;
    }

    private void loadPreview() {
        // Guards against sizing and loading views once the activity is going away.
        if (isDestroyed() || isFinishing()) {
            return;
        }

        // The file is decoded only to read its dimensions; a null result leaves the preview box at
        // its layout size and skips the Glide load.
        Bitmap bitmap = BitmapUtils.decodeFileQuietly(imagePath);
        if (null == bitmap) {
            return;
        }
        // Example with maxWidth 984px: a 4:3 image (ratio 1.333) gets 984 x 738; a 9:16 image
        // (ratio 0.5625) gets height 984 / 0.8 = 1230 and width 1230 * 0.5625 = 691.875, truncated
        // to 691.
        float ratio = bitmap.getWidth() * 1f / bitmap.getHeight();
        float maxWidth = DisplayUtils.getScreenWidth(this) - DisplayUtils.dp2px(this, 32.0F);
        float targetWidth;
        float targetHeight;
        // Fit the screen width, but never let the height exceed width / 0.8
        if (ratio >= 0.8F) {
            targetWidth = maxWidth;
            targetHeight = targetWidth / ratio;
        } else {
            targetHeight = maxWidth / 0.8F;
            targetWidth = targetHeight * ratio;
        }
        // libraryButton is the sized frame, while imgToImgButton receives the picture.
        ViewGroup.LayoutParams lp = binding.libraryButton.getLayoutParams();
        lp.width = (int) targetWidth;
        lp.height = (int) targetHeight;
        binding.libraryButton.setLayoutParams(lp);

        // override makes Glide decode at the computed box size, and the black placeholder fills
        // the frame until the image arrives.
        Glide
                .with(this)
                .load(imagePath)
                .priority(Priority.IMMEDIATE)
                .placeholder(R.color.color_black_900)
                .override((int) targetWidth, (int) targetHeight)
                .into(binding.imgToImgButton);
    }

    /**
     * Only confirmation is handled here: true opens MainActivity, false finishes this page.
     */
    private void showCloseDialog(boolean toMainPage) {
        CommonDialogFragment.showImageCloseDialog(getSupportFragmentManager(), new CommonDialogFragment.Callback() {
            @Override
            public void onConfirm() {
                if (toMainPage) {
                    MainActivity.startFromSource(PhotoEditorSaveActivity.this);
                } else {
                    finish();
                }
            }
        });
    }

    public static void start(Context context, String editedImagePath) {
        Intent intent = new Intent(context, PhotoEditorSaveActivity.class);
        intent.putExtra(EXTRA_IMAGE_PATH, editedImagePath);
        context.startActivity(intent);
    }

    /**
     * VIP and ad-load observers are tied to this activity's lifecycle; preloadAll starts loading
     * ads before the user asks for one.
     */
    private void initViewModel() {
        AppSettings.getInstance().liveData
                .getVipTypeLiveData()
                .observe(this, this::onRemoveAdStateChanged);

        adLoadViewModel = new ViewModelProvider(this).get(AdLoadViewModel.class);
        adLoadViewModel.getResultLiveData().observe(this, this::onAdLoadResult);
        adLoadViewModel.preloadAll(this);
    }

    private void initViews() {
        binding.closeButton.setOnClickListener(this::onCloseClick);
        binding.customContainer.setOnClickListener(this::onExitClick);
        // The remove entry is only offered to non-VIP users
        adEnabled = !AppSettings.hasVip(this);
        // Visibility is set once here; later changes come only from the VIP and ad-load observers.
        binding.imageEditorButton.setVisibility(adEnabled ? View.VISIBLE : View.GONE);
        binding.imageEditorButton.setOnClickListener(this::onRemoveAdClick);

        // Preview image
        binding.libraryButton.setOnClickListener(this::onImageClick);

        // Download button
        binding.gridPhotoButton.setOnClickListener(this::onDownloadClick);

        ShareAdapter adapter = new ShareAdapter();
        adapter.setOnItemClickListener(this::onShareItemClick);
        // The share targets come from IntroCatalog, with titles shown under each item.
        adapter.setDataList(IntroCatalog.createShareItems());
        adapter.setShowTitle(true);
        binding.redoButton.setAdapter(adapter);
    }

    /**
     * Any non-zero VIP state hides the back button and the remove entry, turns ads off and closes
     * an open unlock dialog; a zero state changes nothing, so ads are never turned back on here.
     */
    private void onRemoveAdStateChanged(Integer vipState) {
        if (vipState.intValue() != 0) {
            binding.backButton.setVisibility(View.GONE);
            binding.imageEditorButton.setVisibility(View.GONE);
            adEnabled = false;
            dismissUnlockAdDialog();
        }
    }

    private void retryRemoveAd() {
        // The loading indicator stays up until onAdLoadResult hides it.
        showLoading();
        adLoadViewModel.load(this, 1);
    }

    /**
     * Every load result first hides loading. Any value other than -1 hides the remove entry and
     * turns adEnabled off.
     */
    private void onAdLoadResult(Integer loadResult) {
        hideLoading();
        // -1 reopens the unlock dialog with retryRemoveAd as its action and shows a failure toast.
        if (loadResult.intValue() != -1) {
            AnalyticsUtils.logEventValue(StringDecoder.decode("", ""), StringDecoder.decode("", ""), null);
            binding.imageEditorButton.setVisibility(View.GONE);
            adEnabled = false;
        } else {
            showUnlockAdDialog(this::retryRemoveAd);
            Toast.makeText(this, R.string.ad_load_failure, Toast.LENGTH_SHORT).show();
        }
        // The same value then picks which ad to show: 1 to 4 each use a different manager, 0 and
        // -1 only log, and any other value does nothing.
        switch (loadResult) {
            case -1 -> {
                LogUtils.info(TAG, StringDecoder.decode("", ""));
            }
            case 0 -> {
                LogUtils.info(TAG, StringDecoder.decode("", ""));
            }
            case 1 -> {
                LogUtils.info(TAG, StringDecoder.decode("", ""));
                AdInterstitialManager.getInstance().showAd(this, StringDecoder.decode("", ""));
            }
            case 2 -> {
                LogUtils.info(TAG, StringDecoder.decode("", ""));
                InterstitialAdManager.getInstance().showAd(this, StringDecoder.decode("", ""));
            }
            case 3 -> {
                LogUtils.info(TAG, StringDecoder.decode("", ""));
                RewardedAdManager.getInstance().showAd(this, StringDecoder.decode("", ""), null);
            }
            case 4 -> {
                LogUtils.info(TAG, StringDecoder.decode("", ""));
                RewardedAdLoader.getInstance().show(this, StringDecoder.decode("", ""), null);
            }
            default -> {
            }
        }
    }

    private void onShareItemClick(ShareItemModel item) {
        // The path is resolved with the current adEnabled flag and then passed, with the item's
        // type, to shareResult.
        loadPathForCallback(imagePath, adEnabled, shareImagePath -> shareTo(item, shareImagePath));
    }

    private void onCloseClick(View view) {
        onBackPressed();
    }

    private void onExitClick(View view) {
        showCloseDialog(true);
    }

    /**
     * Issues the same load request as retryRemoveAd; the outcome arrives through onAdLoadResult.
     */
    private void retryShare() {
        showLoading();
        adLoadViewModel.load(this, 1);
    }

    private void onRemoveAdClick(View view) {
        AnalyticsUtils.logEventValue(StringDecoder.decode("", ""), StringDecoder.decode("", ""), null);
        // The tap is logged, then the unlock dialog opens with retryShare as its action.
        showUnlockAdDialog(this::retryShare);
    }

    private void onImageClick(View view) {
        // The zoom preview opens from the sized preview frame.
        openZoomPreview(imagePath, binding.libraryButton);
    }

    private void onDownloadClick(View view) {
        // Saving follows the same path resolution as sharing, with the current adEnabled flag.
        loadPathForCallback(imagePath, adEnabled, this::saveToGallery);
    }

    private void shareTo(ShareItemModel item, String shareImagePath) {
        shareResult(shareImagePath, item.getType());
    }

}
