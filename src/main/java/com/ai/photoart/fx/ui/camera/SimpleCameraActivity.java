/*
 * Runs a camera screen on top of CameraXActivity. It shows either the preview or a permission
 * panel, captures a photo, opens the album or a material page, and turns a captured photo into a
 * resized, rotated, mirrored JPEG in the cache. Permission state moves through onCreate,
 * requestCameraPermission and onRequestPermissionsResult, which switch between showPreviewState
 * and showPermissionDenied and start the camera once it is allowed. A capture reaches
 * onImageCaptured, which stops the camera and runs processImage on a background executor.
 * processImage posts onImageReady back to the UI thread, which logs an analytics event and hands
 * the file to handleImageFile.
 */
package com.ai.photoart.fx.ui.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.ImageMimeType;
import com.ai.photoart.fx.common.utils.AdHelper;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.BitmapUtils;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.MediaFileUtils;
import com.ai.photoart.fx.common.utils.PermissionUtils;
import com.ai.photoart.fx.contract.chain.ChainBuilderNode;
import com.ai.photoart.fx.contract.media.config.AnalyzeConfig;
import com.ai.photoart.fx.contract.media.config.DetectionMode;
import com.ai.photoart.fx.contract.media.step.AnalyzeStep;
import com.ai.photoart.fx.databinding.ActivitySimpleCameraBinding;
import com.ai.photoart.fx.material.model.EntryType;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.dialog.CamTipsDialogFragment;
import com.generator.art.ai.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 自定义相机页面
 */
public class SimpleCameraActivity extends CameraXActivity {
    /**
     * When a denial comes back under this code and shouldShowCameraRationale is then false, app
     * settings are opened.
     */
    public static final int REQUEST_CODE_CAMERA = 2001;
    /**
     * Used when a rationale is due at request time; a denial under this code never opens app
     * settings.
     */
    public static final int REQUEST_CODE_CAMERA_RATIONALE = 2002;
    /**
     * Key passed to AdHelper.showRewardedAd in onResume.
     */
    private static final String tipKey = StringDecoder.decode("", "");
    /**
     * Holds one entry; every permission check, rationale test and request in this class uses this
     * array.
     */
    public static final String[] cameraPermissions = new String[]{StringDecoder.decode("", "")};

    private ActivitySimpleCameraBinding binding;
    /**
     * Set only in onCreate from the permission state at creation. onRequestPermissionsResult
     * leaves it alone, so a permission granted later lets onResume restart the camera but skips
     * the rewarded ad.
     */
    private boolean permissionGranted = true;
    /**
     * Decided once in setupButtons; it gates both the help button's visibility and
     * showCamTipsIfNeeded.
     */
    private boolean showCamTips = false;
    ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * 图片最大尺寸
     */
    private final float maxImageSize = 1080;

    /**
     * mirrorFront, set true here, is the flag processImage checks before flipping the saved photo
     * horizontally. btnCamSwitch opens the album through onAlbumClick.
     */
    @Override
    protected void bindClickListeners() {
        mirrorFront = true;
        binding.btnCamCapture.setOnClickListener(this::onTakePictureClick);
        binding.btnCamSwitch.setOnClickListener(this::onAlbumClick);
    }

    private void setupWindowInsets() {
        binding.rootView1.setOnApplyWindowInsetsListener(this::applyInsets);
    }

    /**
     * Top inset pads the title bar and bottom inset pads the ad container; the insets are returned
     * as received.
     */
    private WindowInsets applyInsets(View v, WindowInsets insets) {
        binding.lyTitle.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
        binding.adContainer.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
        return insets;
    }

    /**
     * Called on the UI thread from processImage; handleImageFile gets both the absolute path and a
     * file Uri of the same processed JPEG.
     */
    private void onImageReady(File file) {
        // 上报统计
        AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""), new Pair<>(StringDecoder.decode("", ""), launchParams.getBusinessType()), new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        handleImageFile(file.getAbsolutePath(), Uri.fromFile(new File(file.getAbsolutePath())));
    }

    /**
     * Maps EXIF orientation to degrees for Matrix.postRotate. An unreadable file, a missing tag
     * (read as -1) and the flip or transpose orientations all give 0, leaving such images
     * unrotated.
     */
    private int readExifRotation(String path) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif == null) {
            return 0;
        }
        int orientation = exif.getAttributeInt(StringDecoder.decode("", ""), -1);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    private boolean hasCameraPermission() {
        return PermissionUtils.hasPermissions(this, cameraPermissions);
    }

    @Override
    protected PreviewView getPreviewView() {
        return binding.previewView;
    }

    private void takePicture() {
        capturePhoto();
    }

    private void pickFromAlbum() {
        openAlbum();
    }

    private boolean shouldShowCameraRationale() {
        return PermissionUtils.shouldShowRationale(this, cameraPermissions);
    }

    private void showPreviewState() {
        binding.lyTips.setVisibility(View.GONE);
        binding.lyCameraPanel.setVisibility(View.VISIBLE);
        binding.btnCamCapture.setEnabled(true);
        binding.btnCamSwitch.setEnabled(true);
    }

    /**
     * When chain nodes exist they alone decide showCamTips; mode 1, 2 or 5 is consulted only for
     * an empty chain.
     */
    private void setupButtons() {
        // 检查是否需要人脸检测
        if (!chainNodes.isEmpty()) {
            showCamTips = chainNodes.stream().anyMatch(SimpleCameraActivity::needsDetection);
        } else {
            showCamTips = mode == 1 || mode == 2 || mode == 5;
        }
        binding.btnBack.setOnClickListener(this::onBackClick);
        binding.btnHelp.setVisibility(showCamTips ? View.VISIBLE : View.GONE);
        binding.btnHelp.setOnClickListener(this::onTipsClick);

        binding.viewPermission.permissionTitle.setText(R.string.dialog_permission_camera);
        binding.viewPermission.permissionDesc.setText(R.string.dialog_permission_camera_tip);
        binding.viewPermission.permissionButton.setOnClickListener(this::onPermissionButtonClick);

        // btnCamAlbum opens the material page with the camera entry type.
        binding.btnCamAlbum.setOnClickListener(this::onMaterialClick);
    }

    /**
     * A node without an analyze config never counts as needing detection.
     */
    private static boolean needsDetection(ChainBuilderNode node) {
        AnalyzeConfig cfg = AnalyzeStep.extractConfig(node);
        return cfg != null && !(cfg.getDetectionMode() instanceof DetectionMode.PlaceholderCenter);
    }

    /**
     * Runs on the executor thread. On a null decode, any exception or OutOfMemoryError it only
     * prints the stack trace, so onImageReady is never called for that capture.
     */
    private void processImage(Uri uri) {
        try {
            Bitmap bitmap = BitmapUtils.decodeFileSafe(uri.getPath());
            if (bitmap == null) {
                return;
            }

            //缩放
            float scale = 1f;
            // Scales only when a side exceeds maxImageSize, making the longer side equal to it. A
            // 4000x3000 photo gets 1080/4000 = 0.27 and becomes 1080x810; a 1000x800 photo keeps
            // scale 1.
            if (bitmap.getWidth() > maxImageSize || bitmap.getHeight() > maxImageSize) {
                scale = maxImageSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
            }

            // The matrix applies rotation, then scaling, then the horizontal flip, so the mirror
            // acts on the already rotated image. createBitmap fits the result to its transformed
            // bounds, so the 4000x3000 photo tagged 90 comes out 810x1080.
            float rotate = readExifRotation(uri.getPath());
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            matrix.postScale(scale, scale);
            if (mirrorFront) {
                matrix.postScale(-1, 1);
            }
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            // The JPEG is written on this background thread; only the callback is posted to the UI
            // thread.
            File file = MediaFileUtils.saveBitmapToCache(bitmap, ImageMimeType.JPEG);
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            runOnUiThread(() -> onImageReady(file));
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private void onTakePictureClick(View v) {
        takePicture();
    }

    private void onAlbumClick(View v) {
        pickFromAlbum();
    }

    private void onBackClick(View v) {
        this.onBackPressed();
    }

    private void onTipsClick(View v) {
        showCamTipsIfNeeded(true);
    }

    private void onPermissionButtonClick(View v) {
        requestCameraPermission();
    }

    private void onMaterialClick(View v) {
        openMaterialPage(EntryType.CAMERA);
    }

    /**
     * The request code records whether a rationale was due before asking, and
     * onRequestPermissionsResult uses that to decide whether a denial may open app settings.
     */
    private void requestCameraPermission() {
        PermissionUtils.requestPermissions(this, shouldShowCameraRationale() ? REQUEST_CODE_CAMERA_RATIONALE : REQUEST_CODE_CAMERA, cameraPermissions);
    }

    private void restartCamera() {
        startCamera();
    }

    /**
     * The help button passes true and shows the dialog whenever showCamTips is set. Automatic
     * calls pass false and depend on AppSettings.isSecondCountZero. Each display increments that
     * counter.
     */
    private void showCamTipsIfNeeded(boolean ignoreTimes) {
        if (showCamTips && (ignoreTimes || AppSettings.isSecondCountZero(this))) {
            AppSettings.incrementSecondCount(this);
            CamTipsDialogFragment.launch(getSupportFragmentManager());
        }
    }

    /**
     * Disabling both buttons keeps any capture or album pick from starting without the camera
     * permission.
     */
    private void showPermissionDenied() {
        binding.lyTips.setVisibility(View.VISIBLE);
        binding.lyCameraPanel.setVisibility(View.GONE);
        binding.btnCamCapture.setEnabled(false);
        binding.btnCamSwitch.setEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySimpleCameraBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // No listener, inset or camera setup happens without launch parameters.
        if (launchParams == null) {
            //没有有效参数
            finish();
            return;
        }
        setupWindowInsets();
        bindClickListeners();
        setupButtons();

        if (hasCameraPermission()) {
            permissionGranted = true;
            showPreviewState();
            startCamera();
            showCamTipsIfNeeded(false);
        } else {
            permissionGranted = false;
            showPermissionDenied();
            //首次直接申请权限
            if (AppSettings.isActionCountZero(this)) {
                AppSettings.incrementActionCount(this);
                requestCameraPermission();
                // lyTips is hidden again while the first system request is pending;
                // onRequestPermissionsResult shows it if the answer is a denial.
                binding.lyTips.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CAMERA || requestCode == REQUEST_CODE_CAMERA_RATIONALE) {
            //刷新状态
            if (hasCameraPermission()) {
                showPreviewState();
                startCamera();
                showCamTipsIfNeeded(false);
            } else {
                showPermissionDenied();
                // 权限被拒且不再提示时跳转到设置页
                if (requestCode != REQUEST_CODE_CAMERA_RATIONALE && !shouldShowCameraRationale()) {
                    DisplayUtils.openAppSettings(this);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Also runs right after onCreate, so with permission at start the camera is started there
        // and restarted here.
        super.onResume();
        if (hasCameraPermission()) {
            if (permissionGranted) {
                //激励视频
                AdHelper.showRewardedAd(this, tipKey);
            }
            //重启相机
            restartCamera();
            showPreviewState();
        }
    }

    @Override
    protected void onStop() {
        // The camera stops whenever the activity leaves the screen; onResume starts it again.
        super.onStop();
        stopCamera();
    }

    @Override
    protected void onImageCaptured(@NonNull Uri uri) {
        // Stopping first means no further capture starts while the photo is processed; the camera
        // comes back only through onResume or a permission grant.
        stopCamera();
        executor.execute(() -> processImage(uri));
    }

    @Override
    @NonNull
    protected String createImageFilePath() {
        // The current millisecond time sits between two decoded pieces, so captures at different
        // milliseconds get different files in the cache directory.
        return MediaFileUtils.getCacheDir().getAbsolutePath() + StringDecoder.decode("", "") + System.currentTimeMillis() + StringDecoder.decode("", "");
    }
}
