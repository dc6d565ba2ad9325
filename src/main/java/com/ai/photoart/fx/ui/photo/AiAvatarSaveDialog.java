/*
 * Shows a generated avatar in a bottom sheet and lets the user save it to the gallery or share it,
 * stamping a watermark on the image until the user unlocks a clean copy. The caller must create it
 * through showDialog, which hands over the result data before the sheet is shown. In onCreateView
 * it wires the buttons and share list, observes VIP status and ad-load results, and sizes the
 * preview. Both unlock paths set adUnlocked, and the save and share paths read it on a background
 * thread through getWatermarkedPath. That method caches one file path per unlock state, and the
 * work then returns to the UI thread for dialogs and share intents.
 */
package com.ai.photoart.fx.ui.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.IntroCatalog;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.AiAvatarParamsResult;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.ShareItemModel;
import com.ai.photoart.fx.common.utils.BitmapUtils;
import com.ai.photoart.fx.common.utils.ImageFileUtils;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.EventTracker;
import com.ai.photoart.fx.common.utils.ShareUtils;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.databinding.DialogAiAvatarSaveBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseBottomSheetDialogFragment;
import com.ai.photoart.fx.ui.dialog.AdLoadViewModel;
import com.ai.photoart.fx.ui.dialog.AdLoadingDialogFragment;
import com.ai.photoart.fx.ui.dialog.SaveSuccessDialogFragment;
import com.ai.photoart.fx.ui.dialog.UnlockAdDialogFragment;
import com.ai.photoart.fx.ui.photo.adapter.ShareAdapter;
import com.ai.photoart.fx.ui.photo.basic.PictureZoomActivity;
import com.ai.photoart.fx.ui.setting.FiveRateTipDialogFragment;
import com.ai.photoart.fx.utils.WatermarkUtils;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;
import com.google.android.material.snackbar.Snackbar;
import com.vellaria.ad.manager.AppOpenManager;
import com.vellaria.ad.manager.BannerAdManager;
import com.vellaria.ad.manager.InterstitialAdManager;
import com.vellaria.ad.manager.RewardedAdManager;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.quametix.common.utils.LogUtils;
import analytics.AnalyticsTracker;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class AiAvatarSaveDialog extends BaseBottomSheetDialogFragment {

    private static final String TAG = StringDecoder.decode("", "");

    public interface OnSaveListener {
        void onResult();
    }

    /**
     * Keys into cachedPaths: VALUE_ONE holds the path used once unlocked, VALUE_TWO the path used
     * while the watermark is still locked.
     */
    public @interface SaveTarget {
        int VALUE_ONE = 1;
        int VALUE_TWO = 2;
    }

    /**
     * Set only by showDialog, not through fragment arguments, so a fragment recreated by the
     * framework comes back with this field null.
     */
    private AiAvatarParamsResult params;

    private DialogAiAvatarSaveBinding binding;

    private AdLoadingDialogFragment loadingDialog;
    private AdLoadViewModel adViewModel;
    private UnlockAdDialogFragment unlockAdDialog;
    /**
     * Starts false and is only ever set to true, by a non-zero VIP type or by an ad-load state
     * other than -1. Once set, later saves and shares pick the VALUE_ONE entry.
     */
    private boolean adUnlocked = false;

    /**
     * Filled lazily by getWatermarkedPath, so repeated saves or shares in the same unlock state
     * reuse one file instead of rendering it again.
     */
    private final HashMap<Integer,String> cachedPaths = new HashMap<>();

    private OnSaveListener listener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated before the params check so a root view can still be returned while the sheet
        // dismisses itself.
        binding = DialogAiAvatarSaveBinding.inflate(inflater, container,false);

        if (null == params) {
            LogUtils.debug(TAG, StringDecoder.decode("", "") );
            dismissAllowingStateLoss();
            return binding.getRoot();
        }

        // setupViews runs first because it makes btnWatermark visible, and the observers
        // registered next may hide it again once the unlock state is known.
        setupViews();
        observeViewModels();
        setupImageLayout();

        return binding.getRoot();
    }

    private void setupViews() {
        binding.btnClose.setOnClickListener(this::onCloseClick);
        binding.lyResult.setOnClickListener(this::openPictureZoom);

        binding.btnWatermark.setVisibility(View.VISIBLE);
        binding.btnWatermark.setOnClickListener(this::onUnlockClick);

        binding.btnEdit.setVisibility(View.GONE);
        binding.btnEdit.setOnClickListener(this::onProClick);

        binding.btnSave.setOnClickListener(this::onSaveClick);

        // Each share item's type flows through shareByType to the switch in shareToTarget, where 0
        // to 4 select a share route.
        final ShareAdapter shareAdapter = new ShareAdapter();
        shareAdapter.setOnItemClickListener(this::onShareItemClick);
        shareAdapter.setData(IntroCatalog.createShareItems());
        shareAdapter.setShowTitle(true);
        binding.shareRecyclerview.setAdapter(shareAdapter);
    }

    private void observeViewModels() {
        // Any non-zero VIP type removes the watermark. The ad ViewModel is scoped to this
        // fragment, and preloading starts here before any unlock request.
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onUnlockStateChanged);
        adViewModel = new ViewModelProvider(this).get(AdLoadViewModel.class);
        adViewModel.getAdLoadState().observe(this, this::onAdLoadResult);
        adViewModel.preloadAd(getContext());
    }

    private void setupImageLayout() {
        if (isDetached() || isRemoving()) {
            return;
        }
        // The root height comes from the screen height: on a 2400 px tall screen, 2400 × 0.8 =
        // 1920 px.
        float itemWidth = DisplayUtils.getScreenHeight(getContext()) * 0.8f;
        FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams) binding.rootViewLayout.getLayoutParams();
        rootParams.height = (int) (itemWidth);
        binding.rootViewLayout.setLayoutParams(rootParams);

        ConstraintLayout.LayoutParams itemParams = (ConstraintLayout.LayoutParams) binding.lyResult.getLayoutParams();
        // Locale.US keeps the decimal point in 0.8 as a dot, so the ratio string formats the same
        // under locales that use a comma separator.
        itemParams.dimensionRatio = String.format(Locale.US, StringDecoder.decode("", ""), 0.8f);
        binding.lyResult.setLayoutParams(itemParams);

        // Glide.with(this) ties the load to this fragment's lifecycle, and the dark placeholder
        // fills the frame until the image decodes.
        String previewPath = params.getPhotoPath();
        Glide.with(this)
                .load(previewPath)
                .placeholder(R.color.color_black_900)
                .into(binding.ivResultImg);
    }

    /**
     * A zero type leaves the state unchanged, so nothing here reverts an earlier unlock. An unlock
     * dialog that is still open is closed because it is no longer needed.
     */
    private void onUnlockStateChanged(Integer unlockType) {
        if (unlockType.intValue() != 0) {
            binding.btnWatermark.setVisibility(View.GONE);
            adUnlocked = true;
            dismissUnlockAdDialog();
        }
    }

    // -1 means the ad failed to load; any other state unlocks the watermark-free save
    private void onAdLoadResult(Integer ret) {
        // The loading dialog opened in onUnlockAdClosed is closed for every result, success or
        // failure.
        dismissLoadingDialog();
        if (ret.intValue() != -1) {
            EventTracker.logEvent(StringDecoder.decode("", ""), new Pair(StringDecoder.decode("", ""), params.getAiAvatarParamsOrigin().getGender()), new Pair(StringDecoder.decode("", ""), params.getAiAvatarParamsOrigin().getSkinTone()), new Pair(StringDecoder.decode("", ""), params.getAiAvatarParamsOrigin().getStyle().getStyleType()));
            binding.btnWatermark.setVisibility(View.GONE);
            adUnlocked = true;
        } else {
            // On failure the unlock dialog is shown again, and closing it calls loadAd once more.
            showUnlockAdDialog();
            Toast.makeText(getContext(), R.string.ad_load_failure, Toast.LENGTH_SHORT).show();
        }

        // Separately from unlocking, states 1 to 4 ask the app-open, banner, interstitial or
        // rewarded manager to load its next ad. State 0 and any other value only log or do
        // nothing.
        switch (ret) {
            case -1:
                LogUtils.debug(TAG, StringDecoder.decode("", "")) ;
                break;
            case 0:
                LogUtils.debug(TAG, StringDecoder.decode("", "")) ;
                break;
            case 1:
                LogUtils.debug(TAG, StringDecoder.decode("", "")) ;
                AppOpenManager.getInstance().requestAd();
                break;
            case 2:
                LogUtils.debug(TAG, StringDecoder.decode("", "")) ;
                BannerAdManager.getInstance().preload(getActivity(), StringDecoder.decode("", ""));
                break;
            case 3:
                LogUtils.debug(TAG, StringDecoder.decode("", "")) ;
                InterstitialAdManager.getInstance().loadAd();
                break;
            case 4:
                LogUtils.debug(TAG, StringDecoder.decode("", "")) ;
                RewardedAdManager.getInstance().loadAd();
                break;
            default:
                break;
        }
    }

    /**
     * Save image
     */
    private void checkPermissionAndSave() {
        try {
            // The storage permission is checked only on API level 29 and below; newer versions go
            // straight to saveImage. Any exception is caught and printed, so the tap does not
            // crash the sheet.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && !new RxPermissions(getActivity()).isGranted(StringDecoder.decode("", ""))) {
                requestPermission();
            } else {
                saveImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestPermission() {
        // requestEach emits one Permission result for the single permission requested, and
        // onPermissionResult handles it.
        new RxPermissions(getActivity())
                .requestEach(StringDecoder.decode("", ""))
                .subscribe(this::onPermissionResult, AiAvatarSaveDialog::onPermissionError);
    }

    /**
     * Three outcomes: granted saves at once; denied with a rationale allowed offers a Snackbar
     * action that asks again; denied without a rationale sends the user to the app settings screen
     * instead.
     */
    private void onPermissionResult(Permission permission) throws Exception {
        if (permission.granted) {
            saveImage();
        } else if (permission.shouldShowRequestPermissionRationale) {
            Snackbar.make(binding.getRoot(), R.string.please_open_permission, Snackbar.LENGTH_SHORT)
                    .setAction(android.R.string.ok, this::onRetryPermissionClick)
                    .show();
        } else {
            Snackbar.make(binding.getRoot(), R.string.please_open_permission, Snackbar.LENGTH_SHORT)
                    .setAction(android.R.string.ok, this::openAppSettings)
                    .show();
        }
    }

    private static void onPermissionError(Throwable e) throws Exception {
    }

    private void onRetryPermissionClick(View v) {
        requestPermission();
    }

    private void onCloseClick(View v) {
        dismissAllowingStateLoss();
    }

    private void openPictureZoom(View v) {
        PictureZoomActivity.launch(getActivity(), binding.lyResult, params.getPhotoPath());
    }

    /**
     * Closing the unlock dialog opened here leads to onUnlockAdClosed, which starts the ad load.
     */
    private void onUnlockClick(View v) {
        EventTracker.logEvent(StringDecoder.decode("", ""), new Pair(StringDecoder.decode("", ""), params.getAiAvatarParamsOrigin().getGender()), new Pair(StringDecoder.decode("", ""), params.getAiAvatarParamsOrigin().getSkinTone()), new Pair(StringDecoder.decode("", ""), params.getAiAvatarParamsOrigin().getStyle().getStyleType()));
        showUnlockAdDialog();
    }

    private void onProClick(View v) {
        EventTracker.logEvent(StringDecoder.decode("", ""), new Pair(StringDecoder.decode("", ""), params.getAiAvatarParamsOrigin().getGender()), new Pair(StringDecoder.decode("", ""), params.getAiAvatarParamsOrigin().getSkinTone()), new Pair(StringDecoder.decode("", ""), params.getAiAvatarParamsOrigin().getStyle().getStyleType()));
        PhotoStyle photoStyle = new PhotoStyle();
        photoStyle.setBusinessType(StringDecoder.decode("", ""));
        AnalyticsTracker.getInstance().track(AnalyticsTracker.EventKey.EDIT_CLICK);
    }

    private void onSaveClick(View v) {
        checkPermissionAndSave();
    }

    private void onShareItemClick(ShareItemModel item) {
        shareByType(item.getType());
    }

    private void showUnlockAdDialog() {
        // The reference is kept so dismissUnlockAdDialog can close this dialog when a VIP unlock
        // arrives while it is open.
        unlockAdDialog = UnlockAdDialogFragment.show(getChildFragmentManager(), this::onUnlockAdClosed);
    }

    private void onUnlockAdClosed() {
        showLoadingDialog();
        // The result arrives later through getAdLoadState and is handled by onAdLoadResult, which
        // also closes the loading dialog shown just above.
        adViewModel.loadAd(getContext(), 1);
    }

    private void dismissUnlockAdDialog() {
        if (null != unlockAdDialog) {
            try {
                unlockAdDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showLoadingDialog() {
        // Closing any previous loading dialog first keeps two from stacking. The attachment check
        // matters because getChildFragmentManager throws when the fragment is not attached.
        dismissLoadingDialog();
        if (isAdded() && getActivity() != null) {
            loadingDialog = AdLoadingDialogFragment.launch(getChildFragmentManager());
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            // Cleared so a second call, such as from a repeated ad result, does nothing.
            loadingDialog = null;
        }
    }

    private void saveImage() {
        saveImageAsync();
    }

    private void saveImageAsync() {
        // onSaveComplete runs off the main thread because getWatermarkedPath may decode, draw and
        // write a bitmap.
        ThreadUtils.runInBackground(this::onSaveComplete);
    }

    private void onSaveComplete() {
        String watermarkPath = getWatermarkedPath();
        Uri uri = ImageFileUtils.saveToGallery(App.context(), watermarkPath);
        // A null Uri from saveToGallery means nothing further happens. Success UI is posted only
        // while an activity is still attached.
        if (null != uri) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(this::onSaveSuccess);
            }
        }
    }

    private void onSaveSuccess() {
        EventTracker.logEvent(StringDecoder.decode("", ""), new Pair(StringDecoder.decode("", ""), params.getAiAvatarParamsOrigin().getGender()), new Pair(StringDecoder.decode("", ""), params.getAiAvatarParamsOrigin().getSkinTone()), new Pair(StringDecoder.decode("", ""), params.getAiAvatarParamsOrigin().getStyle().getStyleType()));
        // The attachment check prevents child dialogs from being shown after the sheet was
        // dismissed during the background save.
        if (isAdded() && getActivity() != null) {
            SaveSuccessDialogFragment.showDialog(getChildFragmentManager());
            scheduleRateTip();
        }
    }

    private void scheduleRateTip() {
        if (!AppSettings.LuckyChancePrefs.isSecondFlagUsed(getContext())) {
            // The rating prompt follows the success dialog after 1.5 seconds, and only while the
            // flag is unused. showRateTip checks attachment again because the sheet may close
            // during that delay.
            ThreadUtils.postDelayed(this::showRateTip, 1500L);
        }
    }

    private void showRateTip() {
        if (isAdded() && getActivity() != null) {
            FiveRateTipDialogFragment.showRateDialog(getChildFragmentManager());
        }
    }

    private void shareByType(final int type) {
        runShareInBackground(type);
    }

    private void runShareInBackground(int type) {
        ThreadUtils.runInBackground(() -> shareOnUiThread(type));
    }

    /**
     * Runs on the background thread started by runShareInBackground: the path is computed here,
     * and only openShareTarget is posted back to the UI thread.
     */
    private void shareOnUiThread(int type) {
        String photoPath = getWatermarkedPath();
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> openShareTarget(photoPath, type));
        }
    }

    private void openShareTarget(String photoPath, int type) {
        final File file = new File(photoPath);
        final Uri uri = Uri.fromFile(file);
        shareToTarget(uri, type);
    }

    private void shareToTarget(Uri uri, int type) {
        if (uri != null) {
            EventTracker.logEvent(StringDecoder.decode("", ""), new Pair(StringDecoder.decode("", ""), params.getAiAvatarParamsOrigin().getGender()), new Pair(StringDecoder.decode("", ""), params.getAiAvatarParamsOrigin().getSkinTone()), new Pair(StringDecoder.decode("", ""), params.getAiAvatarParamsOrigin().getStyle().getStyleType()));
            // Type 0 opens a general file share and types 1 to 4 go to specific share targets. Any
            // other type still logs the event but opens nothing.
            switch (type) {
                case 0:
                    ShareUtils.shareFile(getActivity(), uri);
                    break;
                case 1:
                    ShareUtils.shareViaFirstTarget(getActivity(), uri, null, null);
                    break;
                case 2:
                    ShareUtils.shareViaSecondTarget(getActivity(), uri, null, null);
                    break;
                case 3:
                    ShareUtils.shareViaThirdTarget(getActivity(), uri, null, null);
                    break;
                case 4:
                    ShareUtils.shareViaFourthTarget(getActivity(), uri, null, null);
                    break;
            }
        }
    }

    // Returns the path to save or share, writing a watermarked copy once while the watermark is still locked
    private String getWatermarkedPath() {

        // Example: before unlock, adUnlocked is false, so the key is VALUE_TWO. The first call
        // draws img_photo_watermark onto the decoded photo, saves it under the photo's file name
        // and caches that path, and later calls return it directly. After unlock, the key becomes
        // VALUE_ONE and the original photoPath is returned.
        String photoPath = params.getPhotoPath();

        int showMark = adUnlocked ? SaveTarget.VALUE_ONE : SaveTarget.VALUE_TWO;
        if (null == cachedPaths.get(showMark)) {
            if (showMark != SaveTarget.VALUE_TWO) {
                cachedPaths.put(showMark, photoPath);
            } else {
                Bitmap rawBgBitmap = BitmapUtils.decodeFile(photoPath);
                if (null == rawBgBitmap) {
                    cachedPaths.put(showMark, photoPath);
                } else {
                    Bitmap watermarkBitmap = BitmapFactory.decodeResource(App.context().getResources(), R.drawable.img_photo_watermark);
                    Bitmap markedBitmap = WatermarkUtils.addWatermark(App.context(), rawBgBitmap, watermarkBitmap);
                    // The watermarked copy keeps the original file name, so the shared or saved
                    // file looks like the source image.
                    File cacheFile = ImageFileUtils.saveBitmap(markedBitmap, BitmapUtils.getFileName(photoPath));
                    cachedPaths.put(showMark, cacheFile.getPath());
                }
            }
        }
        return cachedPaths.get(showMark);
    }

    /**
     * The instance is given params and listener directly before show, so it has to be opened
     * through this method. Exceptions from show, such as a FragmentManager that has already saved
     * its state, are caught and printed.
     */
    public static void showDialog(FragmentManager fm, AiAvatarParamsResult params, OnSaveListener listener) {
        try {
            AiAvatarSaveDialog dialog = new AiAvatarSaveDialog();
            dialog.params = params;
            dialog.listener = listener;
            dialog.show(fm, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the Snackbar action used when the permission was denied without a rationale, since
     * asking again would not show the system prompt.
     */
    private void openAppSettings(View view) {
        DisplayUtils.openAppSettings(getContext());
    }
}
