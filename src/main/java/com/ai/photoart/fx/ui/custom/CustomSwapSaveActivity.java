/*
 * Shows a finished face-swap result, either a still image or a video, and lets the user save it to
 * the gallery, share it, open it zoomed, or start another swap from a bottom sheet. Its state is
 * the result path, the face path, the body path and an optional CustomGenerateRecord. That state
 * arrives through the static start methods' extras or the saved bundle, restoreState copies it
 * into fields, and onCreate or onNewIntent then render it. In the bottom sheet the user picks a
 * face from recent photo thumbnails. Generating then takes one of two routes: with a record it
 * spends credits and writes a new record; with only a body image it passes the free-use check and
 * opens the style generation screen. Saving runs on a background thread and reports back on the UI
 * thread.
 */
package com.ai.photoart.fx.ui.custom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.beans.CustomGenerateRecord;
import com.ai.photoart.fx.beans.CustomStyle;
import com.ai.photoart.fx.beans.CustomTemplateRecord;
import com.ai.photoart.fx.beans.FacialFeature;
import com.ai.photoart.fx.beans.NavigationType;
import com.ai.photoart.fx.beans.PhotoStyleParamsOrigin;
import com.ai.photoart.fx.beans.ShareItemModel;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.EventTracker;
import com.ai.photoart.fx.common.utils.ActivityLauncher;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.common.utils.ImageAspectUtils;
import com.ai.photoart.fx.common.utils.ImageFileUtils;
import com.ai.photoart.fx.common.utils.ShareUtils;
import com.ai.photoart.fx.databinding.ActivityCustomSwapSaveBinding;
import com.ai.photoart.fx.AppConstants;
import com.ai.photoart.fx.IntroCatalog;
import com.ai.photoart.fx.material.model.EntryType;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.repository.CustomRecordRepository;
import com.ai.photoart.fx.repository.CustomTemplateRepository;
import com.ai.photoart.fx.repository.AppConfigManager;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.LimitCustomSwapDialogFragment;
import com.ai.photoart.fx.ui.dialog.SaveSuccessDialogFragment;
import com.ai.photoart.fx.ui.photo.PhotoStyleGenerateActivity;
import com.ai.photoart.fx.ui.photo.adapter.ShareAdapter;
import com.ai.photoart.fx.ui.photo.basic.PhotoSelectActivity;
import com.ai.photoart.fx.ui.photo.basic.PictureZoomActivity;
import com.ai.photoart.fx.ui.photo.basic.VideoZoomActivity;
import com.ai.photoart.fx.ui.setting.FiveRateTipDialogFragment;
import com.ai.photoart.fx.users.UserManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.quametix.common.utils.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CustomSwapSaveActivity extends BaseActivity {

    private static final String EXTRA_TAG = StringDecoder.decode("", "");
    /**
     * These keys serve both as intent extra names and as saved-state bundle keys, so restoreState
     * can read either source with the same names.
     */
    public static final String EXTRA_RESULT_PATH = AppSettings.key(StringDecoder.decode("", ""), "result_path");
    public static final String EXTRA_FACE_PATH = AppSettings.key(StringDecoder.decode("", ""), "face_path");
    public static final String EXTRA_BODY_PATH = AppSettings.key(StringDecoder.decode("", ""), "body_path");
    public static final String EXTRA_RECORD = AppSettings.key(StringDecoder.decode("", ""), "record");
    public static final String EXTRA_NAVIGATION_TYPE = AppSettings.key(StringDecoder.decode("", ""), "navigation_type");

    private ActivityCustomSwapSaveBinding binding;
    /**
     * Left package-private because SharePathCallback reads it when the share dialog is confirmed.
     */
    String resultPath;
    private String bodyImagePath;
    private String faceImagePath;
    /**
     * Present only when the page was opened through startWithRecord or restored from such a state;
     * its presence switches generation to the credit-spending route.
     */
    private CustomGenerateRecord generateRecord;
    /**
     * Remaining free count recorded when the limit dialog was last shown; it starts at -1, before
     * any dialog has recorded a count.
     */
    private int lastLimitCount = -1;

    public static void startWithRecord(Context context, @NonNull CustomGenerateRecord generateRecord) {
        Intent intent = new Intent(context, CustomSwapSaveActivity.class);
        intent.putExtra(EXTRA_RESULT_PATH, generateRecord.getResultFilePath());
        intent.putExtra(EXTRA_FACE_PATH, generateRecord.getFaceImagePath());
        intent.putExtra(EXTRA_RECORD, generateRecord);
        // SINGLE_TOP together with CLEAR_TOP makes an existing instance on the stack receive
        // onNewIntent instead of a second copy being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void start(Context context, String resultPath, String faceImagePath, String bodyImagePath) {
        Intent intent = new Intent(context, CustomSwapSaveActivity.class);
        intent.putExtra(EXTRA_RESULT_PATH, resultPath);
        intent.putExtra(EXTRA_FACE_PATH, faceImagePath);
        intent.putExtra(EXTRA_BODY_PATH, bodyImagePath);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Carries only a face path and a navigation type, with no result path; onNewIntent tells the
     * two uses apart by the navigation type.
     */
    public static void startWithFaceImage(Context context, String imagePath, @NavigationType int navigationType) {
        Intent intent = new Intent(context, CustomSwapSaveActivity.class);
        intent.putExtra(EXTRA_FACE_PATH, imagePath);
        intent.putExtra(EXTRA_NAVIGATION_TYPE, navigationType);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        exitPage(false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCustomSwapSaveBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupWindowInsets();
        // The saved bundle wins over the launch intent, so after recreation the fields come from
        // onSaveInstanceState rather than the original extras.
        restoreState(savedInstanceState, getIntent());
        setupListeners();
        observeViewModels();
        loadResultImage();
        showResultPreview();
        refreshButtons();
        // Runs on every creation, with the same call that openAppPage makes after a save.
        ActivityLauncher.openStorePage(this, StringDecoder.decode("", ""));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int navigationType = intent.getIntExtra(EXTRA_NAVIGATION_TYPE, 0);
        // 905: returning from the face photo selection
        if (navigationType == 905) {
            String facePath = intent.getStringExtra(EXTRA_FACE_PATH);
            if (!TextUtils.isEmpty(facePath)) {
                // Only the chosen face is replaced; the shown result, the body path and the record
                // stay as they were.
                faceImagePath = facePath;
                // Rebuilds the thumbnails from the stored photo list so the newly picked face is
                // prepended and selected.
                updateFaceThumbnails(AppSettings.getPhotoPaths(this));
            }
        } else {
            // Any other navigation type means a fresh result, so every field is replaced from the
            // new intent, including nulls for extras it lacks.
            restoreState(null, intent);
            // Resets the save button from its saved-to-album look, because the new result has not
            // been saved yet.
            binding.ivSave.setImageResource(R.drawable.ic_base_save_to_album_fill);
            binding.tvSave.setText(R.string.action_save);
            loadResultImage();
            showResultPreview();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_RESULT_PATH, resultPath);
        outState.putString(EXTRA_FACE_PATH, faceImagePath);
        outState.putString(EXTRA_BODY_PATH, bodyImagePath);
        outState.putParcelable(EXTRA_RECORD, generateRecord);
    }

    private void setupWindowInsets() {
        // Insets are applied as margins and padding so the title sits below the status bar and the
        // bottom controls and mask sit above the navigation bar.
        binding.layoutRoot.setOnApplyWindowInsetsListener((view, insets) -> {
            ViewGroup.MarginLayoutParams topLayoutParams = (ConstraintLayout.LayoutParams) binding.layoutTitle.getLayoutParams();
            topLayoutParams.topMargin = insets.getSystemWindowInsetTop();
            binding.layoutTitle.setLayoutParams(topLayoutParams);

            ViewGroup.MarginLayoutParams bottomLayoutParams = (ConstraintLayout.LayoutParams) binding.viewSheetMask.getLayoutParams();
            bottomLayoutParams.bottomMargin = insets.getSystemWindowInsetBottom();
            binding.viewSheetMask.setLayoutParams(bottomLayoutParams);
            binding.layoutBottom.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
            return insets;
        });
    }

    private void restoreState(@Nullable Bundle savedInstanceState, @Nullable Intent newIntent) {
        // With neither a bundle nor an intent the fields keep their current values.
        if (savedInstanceState != null) {
            resultPath = savedInstanceState.getString(EXTRA_RESULT_PATH);
            faceImagePath = savedInstanceState.getString(EXTRA_FACE_PATH);
            bodyImagePath = savedInstanceState.getString(EXTRA_BODY_PATH);
            generateRecord = savedInstanceState.getParcelable(EXTRA_RECORD);
        } else if (newIntent != null) {
            resultPath = newIntent.getStringExtra(EXTRA_RESULT_PATH);
            faceImagePath = newIntent.getStringExtra(EXTRA_FACE_PATH);
            bodyImagePath = newIntent.getStringExtra(EXTRA_BODY_PATH);
            generateRecord = newIntent.getParcelableExtra(EXTRA_RECORD);
        }
    }

    private void observeViewModels() {
        // When the observed value is 0 the credit counter is hidden; either way the generate
        // button is refreshed, because its styling depends on VIP and paywall state.
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, freeCount -> {
            binding.viewCredits.setVisibility(freeCount == 0 ? View.GONE : View.VISIBLE);
            refreshButtons();
        });
        UserManager.getInstance().getUserInfoLiveData().observe(this, userInfo -> {
            if (userInfo != null) {
                // A missing user shows 0 credits rather than the previous value.
                binding.viewCredits.setCreditNum(userInfo.getCreditNum());
            } else {
                binding.viewCredits.setCreditNum(0);
            }
        });
        AppSettings.getInstance().liveData.getPhotoPathsLiveData().observe(this, this::updateFaceThumbnails);
    }

    private void updateFaceThumbnails(ArrayList<String> list) {
        // Works on a copy so that prepending the current face does not change the list held by the
        // live data.
        ArrayList<String> tempList = new ArrayList<>(list);
        if (!TextUtils.isEmpty(faceImagePath) && !tempList.contains(faceImagePath)) {
            // Puts the current face first when it is not among the stored photos. For example,
            // with stored paths [a, b] and current face c the list becomes [c, a, b]; if the
            // current face is b, nothing is added and the first entry a becomes the selection.
            tempList.add(0, faceImagePath);
        }
        int totalCount = tempList.size();
        // Only the first three entries get a thumbnail; any further paths are ignored.
        for (int i = 0; i < totalCount; i++) {
            String path = tempList.get(i);
            switch (i) {
                case 0:
                    // Selecting slot one also overwrites the chosen face, so each rebuild resets
                    // the selection to the list's first entry.
                    faceImagePath = path;
                    binding.ivFace1.setStrokeWidth(DisplayUtils.dpToPx(this, 3f));
                    binding.ivFace2.setStrokeWidth(DisplayUtils.dpToPx(this, 0));
                    binding.ivFace3.setStrokeWidth(DisplayUtils.dpToPx(this, 0));
                    Glide.with(this).load(path).error(R.color.color_black_800).into(binding.ivFace1);
                    // Each slot's listener captures its own path; tapping it makes that path the
                    // face and moves the 3dp highlight stroke onto that slot alone.
                    binding.ivFace1.setOnClickListener(v -> {
                        this.faceImagePath = path;
                        binding.ivFace1.setStrokeWidth(DisplayUtils.dpToPx(this, 3f));
                        binding.ivFace2.setStrokeWidth(DisplayUtils.dpToPx(this, 0));
                        binding.ivFace3.setStrokeWidth(DisplayUtils.dpToPx(this, 0));
                    });
                    break;
                case 1:
                    Glide.with(this).load(path).error(R.color.color_black_800).into(binding.ivFace2);
                    binding.ivFace2.setOnClickListener(v -> {
                        this.faceImagePath = path;
                        binding.ivFace1.setStrokeWidth(DisplayUtils.dpToPx(this, 0));
                        binding.ivFace2.setStrokeWidth(DisplayUtils.dpToPx(this, 3f));
                        binding.ivFace3.setStrokeWidth(DisplayUtils.dpToPx(this, 0));
                    });
                    break;
                case 2:
                    Glide.with(this).load(path).error(R.color.color_black_800).into(binding.ivFace3);
                    binding.ivFace3.setOnClickListener(v -> {
                        this.faceImagePath = path;
                        binding.ivFace1.setStrokeWidth(DisplayUtils.dpToPx(this, 0));
                        binding.ivFace2.setStrokeWidth(DisplayUtils.dpToPx(this, 0));
                        binding.ivFace3.setStrokeWidth(DisplayUtils.dpToPx(this, 3f));
                    });
                    break;
            }
        }
        binding.ivFace1.setVisibility(totalCount >= 1 ? View.VISIBLE : View.GONE);
        binding.ivFace2.setVisibility(totalCount >= 2 ? View.VISIBLE : View.GONE);
        binding.ivFace3.setVisibility(totalCount >= 3 ? View.VISIBLE : View.GONE);
        // With no photos at all the three slots are hidden and the floating bubble animates to
        // point the user at adding a face.
        if (totalCount >= 1) {
            binding.viewAddFaceBubble.clearAnimation();
            binding.viewAddFaceBubble.setVisibility(View.GONE);
        } else {
            Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.bubble_float);
            binding.viewAddFaceBubble.setAnimation(zoomIn);
            binding.viewAddFaceBubble.setVisibility(View.VISIBLE);
        }
        // Refreshed last because faceImagePath may have been changed by the loop above.
        refreshButtons();
    }

    private void loadResultImage() {
        // Glide cannot load into a destroyed activity, so loading stops once the page is
        // finishing.
        if (isDestroyed() || isFinishing()){
            return;
        }
        // Loads the currently chosen face image, not the swap result.
        Glide.with(this)
                .load(faceImagePath)
                .into(binding.ivFace);
    }

    private void showResultPreview() {
        if (isDestroyed() || isFinishing()){
            return;
        }
        // A page opened through startWithFaceImage has no result path, so there is nothing to
        // preview.
        if (TextUtils.isEmpty(resultPath)) {
            return;
        }
        float ratio;
        // A path containing the decoded marker is treated as a video and played in the video view;
        // any other path is loaded as a still image.
        if (resultPath.contains(StringDecoder.decode("", ""))) {
            binding.ivResult.setVisibility(View.GONE);
            binding.videoView.setVisibility(View.VISIBLE);
            binding.videoControlView.setVisibility(View.VISIBLE);
            binding.videoControlView.setupVideoView(binding.videoView);
            binding.videoControlView.setOnClickListener(this::toggleVideo);
            binding.videoView.setVideoUri(resultPath);
            binding.videoView.play();
            ratio = ImageAspectUtils.getVideoRatio(resultPath);
        } else {
            binding.ivResult.setVisibility(View.VISIBLE);
            binding.videoView.setVisibility(View.GONE);
            binding.videoControlView.setVisibility(View.GONE);
            Glide.with(this)
                    .load(resultPath)
                    .priority(Priority.IMMEDIATE)
                    .error(R.color.color_black_800)
                    .into(binding.ivResult);
            ratio = ImageAspectUtils.getImageRatio(resultPath);
        }
        // The card's aspect ratio follows the media. It is formatted with Locale.US so the decimal
        // separator is always a dot, which the ConstraintLayout ratio string needs even on devices
        // whose locale uses a comma.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.cardResult.getLayoutParams();
        layoutParams.dimensionRatio = String.format(Locale.US, StringDecoder.decode("", ""), ratio);
        binding.cardResult.setLayoutParams(layoutParams);
    }

    private void refreshButtons() {
        // Generation needs a face plus either a record to reuse or a body image to swap onto.
        boolean isSelectedImage = !TextUtils.isEmpty(faceImagePath) && (generateRecord != null || !TextUtils.isEmpty(bodyImagePath));
        binding.btnGenerate.setEnabled(isSelectedImage);
        binding.tvGenerate.setEnabled(isSelectedImage);
        binding.tvGenerateTip.setEnabled(isSelectedImage);
        if (generateRecord != null) {
            float duration = generateRecord.getTemplateDuration() / 1000f;
            // Cost is 5 credits per started 15-second block. For a 20000 ms template: 20.0 s / 15
            // = 1.33, ceil gives 2, so the cost is 10 credits; exactly 15000 ms costs 5.
            int cost = (int) Math.ceil(duration / 15f) * 5;
            binding.tvGenerateTip.setText(getString(R.string.sth_s_cost_sth_credits, String.format(Locale.getDefault(), AppSettings.key(StringDecoder.decode("", ""), "%.1f"), duration), String.valueOf(cost)));
            binding.layoutCost.setVisibility(View.VISIBLE);
            // Paywall state 0 gives the gradient background; any other state gives the yellow one.
            if (AppSettings.getPaywallState(this) == 0) {
                binding.btnGenerate.setBackgroundResource(R.drawable.bg_btn_gradient_round30);
            } else {
                binding.btnGenerate.setBackgroundResource(R.drawable.bg_btn_yellow_round30);
            }
        } else {
            int freeCount = AppSettings.getRemainingFreeGen(this);
            binding.tvGenerateTip.setText(getString(R.string.free_images_left_for_today_sth, String.valueOf(freeCount)));
            // VIP users see no cost row on the free route.
            binding.layoutCost.setVisibility(AppSettings.hasVip(this) ? View.GONE : View.VISIBLE);
            // On the free route the gradient appears only when the paywall state is 0 and no free
            // generations remain.
            if (AppSettings.getPaywallState(this) == 0 && freeCount <= 0) {
                binding.btnGenerate.setBackgroundResource(R.drawable.bg_btn_gradient_round30);
            } else {
                binding.btnGenerate.setBackgroundResource(R.drawable.bg_btn_yellow_round30);
            }
        }
    }

    private void saveToAlbum() {
        try {
            // Storage permission is checked only up to Android 10; on later versions the save
            // proceeds without it.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                RxPermissions rxPermissions = new RxPermissions(this);
                if (!rxPermissions.isGranted(StringDecoder.decode("", ""))) {
                    // Handle permission not granted
                    requestStoragePermission();
                    return;
                }
            }
            saveResult();
        } catch (Exception e) {
            // Any failure here is printed and swallowed, so the user gets no message.
            e.printStackTrace();
        }
    }

    private void requestStoragePermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(StringDecoder.decode("", ""))
                .subscribe(this::onPermissionResult, throwable -> {
                });
    }

    /**
     * Denied with the rationale flag set, the snackbar action asks again. Denied without it, as
     * after the user has chosen not to be asked again, the action opens the app's system settings
     * instead.
     */
    private void onPermissionResult(Permission permission) throws Exception {
        if (permission.granted) {
            saveResult();
        } else if (permission.shouldShowRequestPermissionRationale) {
            Snackbar.make(binding.getRoot(), R.string.please_open_permission, Snackbar.LENGTH_SHORT)
                    .setAction(android.R.string.ok, this::retryPermission)
                    .show();
        } else {
            Snackbar.make(binding.getRoot(), R.string.please_open_permission, Snackbar.LENGTH_SHORT)
                    .setAction(android.R.string.ok, this::openAppSettings)
                    .show();
        }
    }

    private void retryPermission(View view) {
        requestStoragePermission();
    }

    private void openAppSettings(View view) {
        DisplayUtils.openAppSettings(this);
    }

    private void saveResult() {
        if (TextUtils.isEmpty(resultPath)) {
            return;
        }
        // Uses the same video marker as showResultPreview, so the saved file type matches what is
        // shown.
        if (resultPath.contains(StringDecoder.decode("", ""))) {
            saveVideoFile(resultPath);
        } else {
            saveImageFile(resultPath);
        }
    }

    /**
     * Save to photo album
     */
    private void saveImageFile(@NonNull String imagePath) {
        // The loading indicator is shown on the UI thread before the copy moves to a background
        // thread.
        showLoading();
        ThreadUtils.runInBackground(() -> saveImageInBackground(imagePath));
    }

    private void saveImageInBackground(String imagePath) {
        // A null return from the gallery save counts as failure.
        boolean succeed = ImageFileUtils.saveImageToGallery(this, imagePath) != null;
        // UI changes must return to the main thread after the background save.
        runOnUiThread(() -> onSaveResult(succeed));
    }

    private void onSaveResult(boolean succeed) {
        // The activity may have closed while the background save ran, so nothing is touched in
        // that case.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        hideLoading();
        if (succeed) {
            SaveSuccessDialogFragment.show(getSupportFragmentManager());
            scheduleRating();
            // The save button switches to a saved look; onNewIntent switches it back when a new
            // result arrives.
            binding.ivSave.setImageResource(R.drawable.ic_share_complete);
            binding.tvSave.setText(R.string.saved_to_album_);
        } else {
            Toast.makeText(this, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
        }
    }

    private void saveVideoFile(@NonNull String videoPath) {
        showLoading();
        ThreadUtils.runInBackground(() -> saveVideoInBackground(videoPath));
    }

    private void saveVideoInBackground(String videoPath) {
        // Unlike the image route, the video helper reports success directly as a boolean.
        boolean succeed = ImageFileUtils.saveVideoToGallery(this, new File(videoPath));
        runOnUiThread(() -> onVideoSaveResult(succeed));
    }

    private void onVideoSaveResult(boolean succeed) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        hideLoading();
        if (succeed) {
            SaveSuccessDialogFragment.show(getSupportFragmentManager());
            scheduleRating();
            binding.ivSave.setImageResource(R.drawable.ic_share_complete);
            binding.tvSave.setText(R.string.saved_to_album_);
        } else {
            Toast.makeText(this, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
        }
    }

    private void shareFile(int shareType) {
        if (TextUtils.isEmpty(resultPath)) {
            return;
        }
        // Shares a file Uri built from the local result path.
        shareToApp(Uri.fromFile(new File(resultPath)), shareType);
    }

    private void shareToApp(Uri shareUri, int shareType) {
        if (shareUri == null) {
            return;
        }
        // Types 10 to 15 each pick a share route; any other type does nothing.
        switch (shareType) {
            case 10:
                ShareUtils.shareFile(this, shareUri);
                break;
            case 11:
                ShareUtils.shareViaFirstTarget(this, shareUri, null, null);
                break;
            case 12:
                ShareUtils.shareViaSecondTarget(this, shareUri, null, null);
                break;
            case 13:
                ShareUtils.shareViaThirdTarget(this, shareUri, null, null);
                break;
            case 14:
                ShareUtils.shareViaFourthTarget(this, shareUri, null, null);
                break;
            case 15:
                ShareUtils.shareViaFifthTarget(this, shareUri, null, null);
                break;
        }
    }

    private void toggleVideo(View view) {
        if (binding.videoView.isPlaying()) {
            binding.videoView.pause();
        } else {
            binding.videoView.play();
        }
    }

    private void exitPage(boolean backToHome) {
        // Going home starts the main activity without finishing this one here; the back arrow and
        // the system back key only finish the page.
        if (backToHome) {
            MainActivity.startFromSource(this);
        } else {
            finish();
        }
    }

    private void scheduleRating() {
        // If neither stored flag has been used, the rating tip appears after 1500 ms; otherwise
        // the store page opens after 200 ms.
        if (!(AppSettings.LuckyChancePrefs.isFirstFlagUsed(this) || AppSettings.LuckyChancePrefs.isSecondFlagUsed(this))) {
            ThreadUtils.runOnMainDelayed(this::showFiveRateTip, 1500);
        } else {
            ThreadUtils.runOnMainDelayed(this::openAppPage, 200);
        }
    }

    private void showFiveRateTip() {
        FiveRateTipDialogFragment.showRateDialog(getSupportFragmentManager());
    }

    private void openAppPage() {
        ActivityLauncher.openStorePage(this, StringDecoder.decode("", ""));
    }

    private void setupListeners() {
        binding.btnBack.setOnClickListener(this::onCloseClick);
        binding.btnHome.setOnClickListener(this::onHomeClick);
        binding.viewCredits.setOnClickListener(this::onBuyCreditsClick);
        binding.cardResult.setOnClickListener(this::onPreviewClick);
        binding.btnMore.setOnClickListener(this::onMoreClick);
        binding.btnSave.setOnClickListener(this::onSaveClick);
        ShareAdapter shareAdapter = new ShareAdapter();
        shareAdapter.setOnItemClickListener(this::onShareItemClick);
        shareAdapter.setItems(IntroCatalog.createShareItems());
        shareAdapter.setCompact(true);
        binding.rvShare.setAdapter(shareAdapter);
        // The sheet can be hidden and starts hidden; the generate button lives inside it and is
        // reached through the custom swap button.
        BottomSheetBehavior<View> sheetBehavior = BottomSheetBehavior.from(binding.layoutSheet);
        sheetBehavior.setHideable(true);
        BottomSheetBehavior.BottomSheetCallback sheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                // The dimming mask is cleared only once the sheet is fully hidden, which also
                // covers swipe-downs that never tap the mask.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    binding.viewSheetMask.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        };
        sheetBehavior.addBottomSheetCallback(sheetBehaviorCallback);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        binding.viewSheetMask.setOnClickListener(v -> hideSheet(sheetBehavior, v));
        binding.btnCustomSwap.setOnClickListener(v -> expandSheet(sheetBehavior, v));
        binding.btnAddFace.setOnClickListener(this::pickPhoto);
        binding.btnGenerate.setOnClickListener(v -> onGenerateClick(sheetBehavior, v));
    }

    private static void hideSheet(BottomSheetBehavior<View> sheetBehavior, View v) {
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void expandSheet(BottomSheetBehavior<View> sheetBehavior, View v) {
        // The mask is made visible before the sheet expands, so taps outside the sheet hit the
        // mask and close it.
        binding.viewSheetMask.setVisibility(View.VISIBLE);
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void onShareItemClick(ShareItemModel item) {
        shareFile(item.getType());
    }

    private void onSaveClick(View view) {
        saveToAlbum();
    }

    private void onMoreClick(View view) {
        // The confirm action shares the current result through SharePathCallback; cancel does
        // nothing further.
        CommonDialogFragment.showTwoButtonDialog(getSupportFragmentManager(), R.string.more, 0, R.string.action_share, R.string.cancel, new SharePathCallback(this));
    }

    private void onPreviewClick(View view) {
        if (TextUtils.isEmpty(resultPath)) {
            return;
        }
        if (resultPath.contains(StringDecoder.decode("", ""))) {
            VideoZoomActivity.start(this, binding.cardResult, resultPath);
        } else {
            PictureZoomActivity.launch(this, binding.cardResult, resultPath);
        }
    }

    private void onBuyCreditsClick(View view) {
        BillingManager.openIntroActivity(this, BillingUtm.obtain(this, StringDecoder.decode("", "")));
    }

    private void onCloseClick(View view) {
        exitPage(false);
    }

    private void onHomeClick(View view) {
        exitPage(true);
    }

    private void onGenerateClick(BottomSheetBehavior<View> sheetBehavior, View view) {
        // Without a result path, as on a page opened with only a face image, the click only hides
        // the sheet.
        if (!TextUtils.isEmpty(resultPath)) {
            if (generateRecord != null) {
                generateWithCredits();
            } else {
                checkFrequencyLimit();
            }
        }
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void pickPhoto(View v) {
        // The 905 navigation type passed here is what onNewIntent checks when the picked face
        // comes back.
        PhotoSelectActivity.launchWithStyle(this, EntryType.PICK_PHOTO, StringDecoder.decode("", ""), null, 905);
    }

    private void checkFrequencyLimit() {
        // The same action runs when no limit applies and when the limit dialog reports VIP
        // activation or a watched ad.
        Runnable runnable = this::openStyleGenerate;
        int todayFreeCount = AppSettings.getRemainingFreeGen(this);
        if (AppSettings.hasVip(this)) {
            if (AppSettings.isPremiumGenExhausted(this)) {
                // VIP users who have used up their premium generations get an explanatory dialog
                // and no generation.
                CommonDialogFragment.showSimpleDialog(getSupportFragmentManager(), getString(R.string.frequency_limit_title), getString(R.string.frequency_limit_sth_desc, getString(R.string.custom_face_swap)));
            } else {
                runnable.run();
            }
        } else {
            int maxFreeTimes = AppConfigManager.getInstance().getDailyFreeLimit();
            // Non-VIP users see the limit dialog when they are under the daily limit and either
            // have none left or have a count different from the last one shown. For example, with
            // a limit of 3 and 2 remaining, the first tap shows the dialog and records 2; a second
            // tap with 2 still remaining goes straight to generation.
            if (todayFreeCount < maxFreeTimes && (todayFreeCount < 1 || todayFreeCount != lastLimitCount)) {
                lastLimitCount = todayFreeCount;
                LimitCustomSwapDialogFragment.showCustomSwapDialog(getSupportFragmentManager(), new LimitCustomSwapDialogFragment.CustomSwapCallback() {
                    @Override
                    public void onVipActivated() {
                        runnable.run();
                    }

                    @Override
                    public void onWatchAd() {
                        runnable.run();
                    }

                    // Closing the dialog leaves the page as it is, with no generation.
                    @Override
                    public void onClose() {

                    }
                });
            } else {
                runnable.run();
            }
        }
    }

    private void generateWithCredits() {
        // In paywall state 0 the credits purchase page opens instead of spending credits.
        if (AppSettings.getPaywallState(this) == 0) {
            BillingManager.openCreditsActivity(this, BillingUtm.obtain(this, StringDecoder.decode("", "")));
            return;
        }
        if (generateRecord == null) {
            return;
        }
        showLoading();
        // Disabled until the deduction callback returns, so repeated taps cannot trigger several
        // deductions at once.
        binding.btnGenerate.setEnabled(false);
        float rawSeconds = generateRecord.getResultDuration() / 1000f;
        // Same 5-credits-per-15-seconds rule as refreshButtons, but based on the record's result
        // duration rather than its template duration.
        int creditNum = (int) Math.ceil(rawSeconds / 15) * 5;
        // The user manager receives the amount as a negative change; the positive value is kept as
        // the new record's cost.
        int deductCredits = -creditNum;
        Runnable action = () -> deductInBackground(creditNum);
        UserManager.getInstance().deductCredits(deductCredits, StringDecoder.decode("", ""), new UserManager.CreditCallback() {
            @Override
            public void onFailure() {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                hideLoading();
                binding.btnGenerate.setEnabled(true);
                // A failed deduction sends the user to the credits purchase page.
                BillingManager.openCreditsActivity(CustomSwapSaveActivity.this, BillingUtm.obtain(CustomSwapSaveActivity.this, StringDecoder.decode("", "")));
            }

            @Override
            public void onSuccess() {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                hideLoading();
                binding.btnGenerate.setEnabled(true);
                action.run();
            }
        });
    }

    private void deductInBackground(int creditNum) {
        ThreadUtils.runInBackground(() -> createRecordAndDeduct(creditNum));
    }

    private void createRecordAndDeduct(int cost) {
        // The same timestamp serves as both the record's id and its creation time.
        long timestamp = System.currentTimeMillis();
        String id = String.valueOf(timestamp);
        String templateFormat = null;
        String templateFilePath = null;
        int templateDuration = 0;
        String templateDetectTaskId = null;
        // Template details are copied from the existing record so the new generation reuses its
        // template; without a record they stay null or 0.
        if (generateRecord != null) {
            templateFormat = generateRecord.getTemplateFormat();
            templateFilePath = generateRecord.getTemplateFilePath();
            templateDuration = generateRecord.getTemplateDuration();
            templateDetectTaskId = generateRecord.getTemplateDetectTaskId();
        }
        CustomGenerateRecord record = new CustomGenerateRecord(
                id,
                timestamp,
                templateFormat,
                templateFilePath,
                templateDuration,
                templateDetectTaskId,
                faceImagePath,
                null,
                null,
                null,
                0L,
                null,
                0,
                cost
        );
        // Runs on a background thread, so repository writes stay off the UI thread.
        CustomRecordRepository.getInstance().saveRecords(record);
        CustomTemplateRepository templateRepository = CustomTemplateRepository.getInstance();
        // Every template record sharing the detect task id has its usage count raised by one, and
        // all of them are written back in a single update.
        List<CustomTemplateRecord> templateRecords = templateRepository.getByDetectTaskId(templateDetectTaskId);
        for (CustomTemplateRecord templateRecord : templateRecords) {
            templateRecord.setUsedCount(templateRecord.getUsedCount() + 1);
        }
        templateRepository.updateAll(templateRecords);
        // The next screen must be opened from the main thread.
        ThreadUtils.runOnMain(() -> openGenerateResult(record));
    }
    private void openGenerateResult(CustomGenerateRecord record) {
        // On the record route the facial feature stored for the chosen face is looked up and saved
        // again before the generate screen opens.
        if (generateRecord != null) {
            FacialFeature facialFeature = AppSettings.findFacialFeature(this, faceImagePath);
            AppSettings.getInstance().saveFacialFeature(this, facialFeature);
        }
        CustomSwapGenerateActivity.start(this, record);
        // Tracks the generation start together with the device id.
        EventTracker.track(StringDecoder.decode("", ""), StringDecoder.decode("", ""), DeviceInfo.getDeviceId(this));
    }

    private void openStyleGenerate() {
        // The body image becomes the custom style and the chosen face is the input for the style
        // generation screen.
        PhotoStyleParamsOrigin origin = new PhotoStyleParamsOrigin(new CustomStyle(bodyImagePath), faceImagePath);
        PhotoStyleGenerateActivity.start(this, origin);
    }

}
