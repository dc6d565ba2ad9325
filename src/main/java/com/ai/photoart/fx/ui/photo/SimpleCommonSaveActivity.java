/*
 * Shows a finished image or video result and lets the user preview it full screen, save it to the
 * device gallery, share it, or leave through back, close or discard. The file path arrives as an
 * intent extra through start, is written back in onSaveInstanceState, and onCreate restores it
 * before building views and loading the preview. A path containing one decoded marker string is
 * treated as video, and preview, zoom and save all branch on that same test. Saving runs on a
 * background thread and reports back on the UI thread, where success updates the save-state views
 * and starts a rating prompt or a review request.
 */
package com.ai.photoart.fx.ui.photo;

import com.ai.photoart.fx.IntroCatalog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ai.photoart.fx.AppConstants;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.ShareItemModel;
import com.ai.photoart.fx.common.utils.ActivityLauncher;
import com.ai.photoart.fx.common.utils.ImageFileUtils;
import com.ai.photoart.fx.common.utils.ImageAspectUtils;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.ShareUtils;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.databinding.ActivitySimpleCommonSaveBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.SaveSuccessDialogFragment;
import com.ai.photoart.fx.ui.photo.adapter.ShareAdapter;
import com.ai.photoart.fx.ui.photo.basic.PictureZoomActivity;
import com.ai.photoart.fx.ui.photo.basic.VideoZoomActivity;
import com.ai.photoart.fx.ui.setting.FiveRateTipDialogFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;
import com.google.android.material.snackbar.Snackbar;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.Locale;

public class SimpleCommonSaveActivity extends BaseActivity {
    private static final String TAG = StringDecoder.decode("", "");
    /**
     * One key serves both the launch intent extra and the saved-state bundle, so restoreFilePath
     * can read either source with the same name.
     */
    public static final String EXTRA_FILE_PATH = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_FILE_PATH");
    private ActivitySimpleCommonSaveBinding binding;
    /**
     * Stays null when neither source supplies a path; preview, zoom, save and share each check it
     * with TextUtils.isEmpty and do nothing when it is null or empty.
     */
    String filePath;

    public static void start(Context context, String resultPath) {
        Intent intent = new Intent(context, SimpleCommonSaveActivity.class);
        intent.putExtra(EXTRA_FILE_PATH, resultPath);
        context.startActivity(intent);
    }

    /**
     * Saved state wins over the intent: once a bundle exists the intent is not read, so a bundle
     * without the key leaves filePath null.
     */
    private void restoreFilePath(@Nullable Bundle savedInstanceState,
                                 @Nullable Intent initIntent) {
        if (savedInstanceState != null) {
            filePath = savedInstanceState.getString(EXTRA_FILE_PATH);
        } else {
            if (initIntent != null) {
                filePath = initIntent.getStringExtra(EXTRA_FILE_PATH);
            }
        }
    }

    private void initPlaceholder() {
    }

    /**
     * Wires every button to its handler and fills the share row from IntroCatalog's items in
     * compact mode, with each tap routed to onShareItemClicked.
     */
    private void setupViews() {
        binding.btnBack.setOnClickListener(this::onBackClicked);
        binding.btnClose.setOnClickListener(this::onCloseClicked);
        binding.layoutPreview.setOnClickListener(this::onPreviewClicked);
        binding.btnDiscard.setOnClickListener(this::onDiscardClicked);
        binding.btnSave.setOnClickListener(this::onSaveButtonClicked);

        ShareAdapter shareAdapter = new ShareAdapter();
        shareAdapter.setOnShareItemClickListener(this::onShareItemClicked);
        shareAdapter.setDataList(IntroCatalog.createShareItems());
        shareAdapter.setCompact(true);
        binding.rvShare.setAdapter(shareAdapter);
    }

    /**
     * Any exception from the permission check or the save start is caught and printed, so a
     * failure here ends the click instead of the activity.
     */
    private void checkPermissionAndSave() {
        try {
            // Up to Android 10 saving needs the storage permission first
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                RxPermissions rxPermissions = new RxPermissions(this);
                if (rxPermissions.isGranted(StringDecoder.decode("", ""))) {
                    saveToAlbum();
                } else {
                    requestStoragePermission();
                }
            } else {
                // From Android 11 on, the save starts directly with no runtime permission check.
                saveToAlbum();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * requestEach emits one Permission result per requested name, here a single one, to
     * onPermissionResult; errors go to onPermissionError.
     */
    private void requestStoragePermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(StringDecoder.decode("", ""))
                .subscribe(this::onPermissionResult, SimpleCommonSaveActivity::onPermissionError);
    }

    /**
     * Three outcomes: granted starts the save; denied while a rationale may still be shown offers
     * OK to ask again; denied with no rationale offers OK to open the app's system settings page
     * instead of asking again.
     */
    private void onPermissionResult(Permission permission) throws Exception {
        if (permission.granted) {
            saveToAlbum();
        } else if (permission.shouldShowRequestPermissionRationale) {
            Snackbar.make(binding.getRoot(), R.string.please_open_permission, Snackbar.LENGTH_SHORT)
                    .setAction(android.R.string.ok, this::onRetryPermissionClicked)
                    .show();
        } else {
            Snackbar.make(binding.getRoot(), R.string.please_open_permission, Snackbar.LENGTH_SHORT)
                    .setAction(android.R.string.ok, this::onOpenSettingsClicked)
                    .show();
        }
    }

    private void onRetryPermissionClicked(View v) {
        requestStoragePermission();
    }

    private void onOpenSettingsClicked(View v) {
        DisplayUtils.openAppSettings(this);
    }

    private static void onPermissionError(Throwable t) throws Exception {

    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onCloseClicked(View v) {
        // The dialog reports back through CloseDialogCallback, which ends the screen only on
        // confirm.
        CommonDialogFragment.showImageCloseDialog(getSupportFragmentManager(), new CloseDialogCallback());
    }

    /**
     * Confirm finishes the activity; cancel leaves the screen as it is.
     */
    private class CloseDialogCallback implements CommonDialogFragment.Callback {

        @Override
        public void onConfirm() {
            finish();
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Opens the full-screen viewer with layoutPreview as the starting view, choosing video or
     * picture by the same marker test that loadPreview uses.
     */
    private void onPreviewClicked(View v) {
        if (!TextUtils.isEmpty(filePath)) {
            if (filePath.contains(StringDecoder.decode("", ""))) {
                VideoZoomActivity.start(this, binding.layoutPreview, filePath);
            } else {
                PictureZoomActivity.launch(this, binding.layoutPreview, filePath);
            }
        }
    }

    private void onDiscardClicked(View v) {
        CommonDialogFragment.showDiscardPhotoDialog(getSupportFragmentManager(), new DiscardDialogCallback());
    }

    /**
     * Confirm only finishes the activity; nothing here deletes the file at filePath.
     */
    private class DiscardDialogCallback implements CommonDialogFragment.Callback {

        @Override
        public void onConfirm() {
            finish();
        }

        @Override
        public void onCancel() {

        }
    }

    private void onSaveButtonClicked(View v) {
        checkPermissionAndSave();
    }

    /**
     * The item's type code is passed on unchanged and decides the share target in shareToPlatform.
     */
    private void onShareItemClicked(ShareItemModel item) {
        shareFileByType(item.getType());
    }

    /**
     * Tapping the controller toggles playback from the view's current state.
     */
    private void onVideoToggleClicked(View v) {
        if (binding.videoView.isPlaying()) {
            binding.videoView.pause();
        } else {
            binding.videoView.play();
        }
    }

    /**
     * Chooses the video or image save path with the same marker test as the preview.
     */
    private void saveToAlbum() {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (filePath.contains(StringDecoder.decode("", ""))) {
            saveVideoToAlbum(filePath);
        } else {
            saveImageToAlbum(filePath);
        }
    }

    /**
     * The loading indicator is shown first; the gallery insert runs off the main thread, and a
     * null Uri from it counts as failure.
     */
    private void saveImageToAlbum(@NonNull String filePath) {
        showLoading();
        ThreadUtils.runOnBackground(() -> {
            Uri uri = ImageFileUtils.saveImageToGallery(SimpleCommonSaveActivity.this, filePath);
            runOnUiThread(() -> onInsertResult(uri != null));
        });
    }

    /**
     * The background save can finish after the user has left; returning early then avoids touching
     * views or adding dialogs to a finishing activity.
     */
    private void onInsertResult(boolean result) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        hideLoading();
        // On success the confirmation dialog, the rating flow and the save-state icon and text all
        // update together.
        if (result) {
            SaveSuccessDialogFragment.showDialog(getSupportFragmentManager());
            showSaveSuccess();
            binding.ivSaveState.setImageResource(R.drawable.ic_svg_checked);
            binding.tvSaveState.setText(R.string.saved_to_album_);
        } else {
            Toast.makeText(this, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as the image save, except the helper takes a File and returns a boolean.
     */
    private void saveVideoToAlbum(@NonNull String filePath) {
        showLoading();
        ThreadUtils.runOnBackground(() -> {
            boolean success = ImageFileUtils.saveVideoToGallery(SimpleCommonSaveActivity.this, new File(filePath));
            runOnUiThread(() -> onVideoCopyResult(success));
        });
    }

    /**
     * Mirrors onInsertResult, including the early return once the activity is finishing or
     * destroyed.
     */
    private void onVideoCopyResult(boolean result) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        hideLoading();
        if (result) {
            SaveSuccessDialogFragment.showDialog(getSupportFragmentManager());
            showSaveSuccess();
            binding.ivSaveState.setImageResource(R.drawable.ic_svg_checked);
            binding.tvSaveState.setText(R.string.saved_to_album_);
        } else {
            Toast.makeText(this, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
        }
    }

    private void shareFileByType(int shareType) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // Shares a file-scheme Uri built straight from the path rather than the gallery Uri
        // returned by a save.
        Uri uri = Uri.fromFile(new File(filePath));
        shareToPlatform(uri, shareType);
    }

    private void shareToPlatform(Uri uri, int type) {
        if (uri == null) {
            return;
        }
        // Codes 10 to 15 pick the generic share call or one of five ShareUtils targets; any other
        // code is ignored.
        switch (type) {
            case 10:
                ShareUtils.shareFile(SimpleCommonSaveActivity.this, uri);
                break;
            case 11:
                ShareUtils.shareViaFirstTarget(SimpleCommonSaveActivity.this, uri, null, null);
                break;
            case 12:
                ShareUtils.shareViaSecondTarget(SimpleCommonSaveActivity.this, uri, null, null);
                break;
            case 13:
                ShareUtils.shareViaThirdTarget(SimpleCommonSaveActivity.this, uri, null, null);
                break;
            case 14:
                ShareUtils.shareViaFourthTarget(SimpleCommonSaveActivity.this, uri, null, null);
                break;
            case 15:
                ShareUtils.shareViaFifthTarget(SimpleCommonSaveActivity.this, uri, null, null);
                break;
            default:
                break;
        }
    }

    /**
     * While the LuckyChancePrefs second flag is unused the rate tip dialog appears 1500 ms later;
     * after that a review launch runs 200 ms later instead.
     */
    private void showSaveSuccess() {
        if (!AppSettings.LuckyChancePrefs.isSecondFlagUsed(this)) {
            ThreadUtils.runOnUiDelayed(this::showRateTip, 1500);
        } else {
            ThreadUtils.runOnUiDelayed(this::requestAppReview, 200);
        }
    }

    private void showRateTip() {
        FiveRateTipDialogFragment.showRateDialog(getSupportFragmentManager());
    }

    private void requestAppReview() {
        ActivityLauncher.launch(this, StringDecoder.decode("", ""));
    }

    /**
     * Skips work on a finishing or destroyed activity or a missing path, then shows either the
     * video view with its controller or the image view, never both.
     */
    private void loadPreview() {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        float ratio;
        if (filePath.contains(StringDecoder.decode("", ""))) {
            binding.ivPreview.setVisibility(View.GONE);
            binding.videoView.setVisibility(View.VISIBLE);
            binding.videoController.setVisibility(View.VISIBLE);
            binding.videoController.setupVideoView(binding.videoView);
            binding.videoController.setOnClickListener(this::onVideoToggleClicked);

            binding.videoView.setVideoUri(filePath);
            // Playback starts as soon as the preview loads, and the ratio is read from the video
            // file itself.
            binding.videoView.play();
            ratio = ImageAspectUtils.getVideoRatio(filePath);
        } else {
            binding.ivPreview.setVisibility(View.VISIBLE);
            binding.videoView.setVisibility(View.GONE);
            binding.videoController.setVisibility(View.GONE);
            // Glide loads at immediate priority with a dark color placeholder while the file
            // decodes.
            Glide.with(this)
                    .load(filePath)
                    .priority(Priority.IMMEDIATE)
                    .placeholder(R.color.color_black_800)
                    .into(binding.ivPreview);
            ratio = ImageAspectUtils.getImageRatio(filePath);
        }
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) binding.layoutPreview.getLayoutParams();
        // Locale.US keeps a dot as the decimal separator, which a comma locale would otherwise put
        // into the dimensionRatio string the layout parses.
        lp.dimensionRatio = String.format(Locale.US, StringDecoder.decode("", ""), ratio);
        binding.layoutPreview.setLayoutParams(lp);
    }

    private void setupInsetsListener() {
        binding.rootLayout.setOnApplyWindowInsetsListener(this::applyWindowInsets);
    }

    /**
     * The top bar gets the top system inset as its margin and the bottom panel the bottom inset as
     * padding; returning the insets unconsumed still lets children see them.
     */
    private WindowInsets applyWindowInsets(View v, WindowInsets insets) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.layoutTopBar.getLayoutParams();
        layoutParams.topMargin = insets.getSystemWindowInsetTop();
        binding.layoutTopBar.setLayoutParams(layoutParams);
        binding.layoutBottom.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
        return insets;
    }


    /**
     * Order matters: the binding must exist before the insets listener and views are set up, and
     * filePath must be restored before loadPreview reads it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySimpleCommonSaveBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupInsetsListener();
        restoreFilePath(savedInstanceState, getIntent());
        setupViews();
        initPlaceholder();
        loadPreview();
        ActivityLauncher.launch(this, StringDecoder.decode("", ""));
    }

    /**
     * Stores the current path so restoreFilePath can read it back after the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_FILE_PATH, filePath);
    }

}
