/*
 * Runs the face-check step of a photo flow: the chosen photo is loaded into a crop view, faces are
 * found on the device with ML Kit (or, if that fails, by uploading the photo and querying a remote
 * result), and the largest face that lies fully inside the image becomes the initial crop focus.
 * Each time the user moves the crop window, onCropChanged re-checks which face it covers and
 * enables or disables the confirm button. Confirming crops and saves a JPEG, which either
 * completes the step at once or is uploaded to build a FacialFeature that may need the user's
 * gender and skin-tone choice before completing. Progress timers, the upload and the analysis
 * request are held as Rx subscriptions and are disposed in onDestroy.
 */
package com.ai.photoart.fx.ui.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import app.rx.SchedulerTransformers;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.FaceBean;
import com.ai.photoart.fx.beans.FacialFeature;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.BitmapUtils;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.contract.chain.ChainHostActivity;
import com.ai.photoart.fx.contract.media.config.AutoCompleteTrigger;
import com.ai.photoart.fx.contract.media.config.DetectionMode;
import com.ai.photoart.fx.contract.media.config.FaceCountRule;
import com.ai.photoart.fx.contract.media.step.AnalyzeStep;
import com.ai.photoart.fx.databinding.ActivityFaceAnalysisBinding;
import com.ai.photoart.fx.model.UploadFileType;
import com.ai.photoart.fx.repository.PhotoGenerateApi;
import com.ai.photoart.fx.repository.FileUploadRepository;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.dialog.CheckFacialFeatureDialog;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.photo.basic.StyleBusinessHelper;
import com.airbnb.lottie.LottieDrawable;
import com.generator.art.ai.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.yalantis.ucrop.callback.BitmapCropCallback;

import app.api.model.FaceDetectResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Chain step host that takes an AnalyzeStep.Input (photo path, business type, config) and
 * completes with an AnalyzeStep.Output holding the path to use next; it also listens to
 * FaceImageUCropView events so crop changes can be validated against the detected faces.
 */
public class AnalysisFaceActivity extends ChainHostActivity<AnalyzeStep.Input, AnalyzeStep.Output> implements FaceImageUCropView.Listener {
    private static final String FACE_ANALYSIS_TAG = StringDecoder.decode("", "");
    private ActivityFaceAnalysisBinding binding;
    private Disposable progressSubscription;
    /**
     * Faces that passed the in-bounds filter, sorted by area with the largest first; this stays
     * null until a detection succeeds, and the crop callbacks do nothing while it is null.
     */
    private ArrayList<FaceBean> detectedFaces;
    /**
     * The face currently shown or validated in the crop window; onCropChanged compares it by
     * reference to decide whether to flash a new outline.
     */
    private FaceBean selectedFace;
    /**
     * Set in onCropChanged when precision analysis is on and the face fills at least the remote
     * avatar ratio of the crop; later carried into the FacialFeature.
     */
    private boolean avatarMode;
    Disposable analysisSubscription;
    Disposable uploadSubscription;
    /**
     * Guards cropAndSaveImage against a second crop starting while one is running, for example
     * after a double tap on confirm.
     */
    private boolean cropping = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The binding is created before the input check, so onDestroy can still touch views even
        // when the activity finishes at once.
        super.onCreate(savedInstanceState);
        binding = ActivityFaceAnalysisBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // A missing input or an empty photo path leaves nothing to analyse, so the page closes
        // before any views or timers are set up.
        if (null == input || TextUtils.isEmpty(input.getPhotoPath())) {
            finish();
            return;
        }
        setupViews();
        loadPhoto();
    }

    @Override
    protected void onDestroy() {
        // Every subscription and animation is stopped here, so no Rx callback or view animation
        // runs against this page after it is destroyed.
        super.onDestroy();
        disposeProgressTimer();
        disposeUploadRequest();
        disposeAnalysisRequest();
        stopAnimations();
        ViewCompat.animate(binding.ivFaceRect).cancel();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through exitPage so the crop listener is removed and the animations stop
        // before finishing.
        exitPage();
    }

    private void disposeProgressTimer() {
        if (null != progressSubscription && !progressSubscription.isDisposed()) {
            progressSubscription.dispose();
        }
    }

    private void stopAnimations() {
        binding.lottieScanning.cancelAnimation();
        binding.lottieDetecting.cancelAnimation();
    }

    private void disposeAnalysisRequest() {
        if (null != analysisSubscription && !analysisSubscription.isDisposed()) {
            analysisSubscription.dispose();
        }
    }

    private void disposeUploadRequest() {
        if (null != uploadSubscription && !uploadSubscription.isDisposed()) {
            uploadSubscription.dispose();
        }
    }

    private void exitPage() {
        if (null == binding) {
            return;
        }
        // Clearing the listener first keeps crop callbacks from running validation while the
        // activity is closing.
        binding.cropView.setListener(null);
        stopAnimations();
        finish();
    }

    /**
     * Hides the save overlay, then either completes at once when both gender and skin tone are
     * non-empty, or opens a dialog whose answer is written into the same FacialFeature before
     * completing.
     */
    private void checkFacialFeature(FacialFeature facialFeature) {
        if (null != binding) {
            binding.loadingLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(facialFeature.getGender()) && !TextUtils.isEmpty(facialFeature.getSkinTone())) {
            finishWithFeature(facialFeature);
            return;
        }

        CheckFacialFeatureDialog.launch(getSupportFragmentManager(),
                facialFeature.getGender(), facialFeature.getSkinTone(),
                (gender, skinTone) -> onFeatureConfirmed(facialFeature, gender, skinTone));
    }

    /**
     * The feature is stored in app settings before complete is called, so later steps can read it;
     * the step output uses the feature's photo path, which is the cropped image.
     */
    private void finishWithFeature(FacialFeature facialFeature) {
        //save to app settings
        AppSettings.getInstance().saveFacialFeature(this, facialFeature);
        complete(new AnalyzeStep.Output(facialFeature.getPhotoPath(), input.getBusinessType()));
    }

    /**
     * Speeds the progress bar from wherever the slow timer left it up to 199, one step every 2 ms,
     * then shows the confirm button. For example, from 50 it emits the 150 values 50 to 199 in
     * about 300 ms. The slow timer is disposed first so two timers never write the bar at the same
     * time.
     */
    private void startProgressAnimation() {
        try {
            disposeProgressTimer();
            final int startProgress = binding.progressBar.getProgress();
            progressSubscription = Observable.intervalRange(startProgress, 200 - startProgress,
                            0, 2, TimeUnit.MILLISECONDS)
                    .compose(SchedulerTransformers.computationToMainTransformer())
                    .doOnComplete(() -> {
                        showActionButton();
                    })
                    .subscribe(v -> updateProgress(v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupViews() {
        // The title falls back to the generic upload text when the business type has no title of
        // its own.
        final String businessType = input.getBusinessType();
        String title = StyleBusinessHelper.getTitleText(this, businessType);
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.action_upload);
        }
        binding.tvAction.setText(title);
        binding.btnClose.setOnClickListener(this::onCloseClick);
        binding.btnConfirm.setOnClickListener(this::onConfirmClick);


        // 显示进度，隐藏确认按钮
        binding.progressLayout.setVisibility(View.VISIBLE);
        binding.btnConfirm.setVisibility(View.INVISIBLE);
    }

    /**
     * Called when the fast progress run completes, swapping the progress area for the confirm
     * button.
     */
    private void showActionButton() throws Exception {
        // 显示确认按钮，隐藏进度
        binding.progressLayout.setVisibility(View.INVISIBLE);
        binding.btnConfirm.setVisibility(View.VISIBLE);
    }

    /**
     * Math.toIntExact would throw on a value above the int range; the catch keeps such a tick from
     * reaching the Rx error path.
     */
    private void updateProgress(Long v) throws Exception {
        try {
            if (null != binding) {
                binding.progressBar.setProgress(Math.toIntExact(v));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a face-count tag from checkFaceCount to one of three error messages; a tag outside
     * these three throws IllegalStateException, so a new tag in checkFaceCount needs a matching
     * branch here.
     */
    private static @StringRes int errorTypeToStringRes(@NonNull String type) {
        if (type.equals(StringDecoder.decode("", ""))) {
            return R.string.face_oops_tip_not_group_photo;
        } else if (type.equals(StringDecoder.decode("", ""))) {
            return R.string.face_oops_tip_not_couple_photo;
        } else if (type.equals(StringDecoder.decode("", ""))) {
            return R.string.face_oops_tip_not_single_photo;
        }
        throw new IllegalStateException(StringDecoder.decode("", "") + type);
    }

    /**
     * Returns a tag when the face count breaks the rule and null when it passes. AtLeast fails
     * below its minimum; Exact fails on any other count and picks one tag when the expected count
     * is 2 and another tag otherwise. A rule of any other kind always passes.
     */
    private static @Nullable String checkFaceCount(@NonNull FaceCountRule faceCountRule, int count) {
        if (faceCountRule instanceof FaceCountRule.AtLeast) {
            if (count < ((FaceCountRule.AtLeast) faceCountRule).getMin()) {
                return StringDecoder.decode("", "");
            }
        } else if (faceCountRule instanceof FaceCountRule.Exact) {
            int exactCount = ((FaceCountRule.Exact) faceCountRule).getCount();
            if (count != exactCount) {
                return exactCount == 2 ? StringDecoder.decode("", "") :
                        StringDecoder.decode("", "");
            }
        }
        return null;
    }

    private void layoutCropView(Bitmap bitmap) {
        // This runs from a posted callback, so the page may already be finishing by the time it
        // fires.
        if (null == binding || isDestroyed() || isFinishing()) {
            return;
        }

        // Resizes the crop view so that its inner area, the size minus padding on both sides, has
        // the configured width-to-height ratio while fitting inside the measured size. Example:
        // measured 1080x1600, padding 40 on each side, ratio 0.75: (1600-80)*0.75 = 1140 > 1000,
        // so width stays 1080 and height becomes 80 + 1000/0.75 ≈ 1413.
        final float ratio = this.input.getConfig().getCropRatio();
        // actual width and height
        int width = binding.cropView.getMeasuredWidth();
        int height = binding.cropView.getMeasuredHeight();
        // expected overlay padding
        int hPadding = binding.cropView.getOverlayPaddingH();
        int vPadding = binding.cropView.getOverlayPaddingV();
        // layout crop view
        final ViewGroup.LayoutParams layoutParams = binding.cropView.getLayoutParams();
        if ((height - 2 * vPadding) * ratio > (width - 2 * hPadding)) {
            // width is the limit, keep width = measured width
            layoutParams.width = width;
            layoutParams.height = (int) (2 * vPadding + (width - 2 * hPadding) / ratio);
        } else {
            // height is the limit, keep height = measured height
            layoutParams.width = (int) (2 * hPadding + (height - 2 * vPadding) * ratio);
            layoutParams.height = height;
        }
        new StringBuilder()
                .append(StringDecoder.decode("", "")).append(width)
                .append(StringDecoder.decode("", "")).append(height)
                .append(StringDecoder.decode("", ""))
                .append(layoutParams.width).append(StringDecoder.decode("", ""))
                .append(layoutParams.height);
        binding.cropView.setLayoutParams(layoutParams);

        // The image is set up only after the new size has been applied, so it is fitted to the
        // resized overlay.
        binding.cropView.setupImage(bitmap, ratio, 0.333333333f);
        // adjust face frame layout
        int frameStrokeW = binding.cropView.getOverlayFrameStrokeW();
        ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) binding.faceErrorLayout.getLayoutParams();
        params.setMargins(hPadding + frameStrokeW / 2, vPadding + frameStrokeW / 2,
                hPadding + frameStrokeW / 2, vPadding + frameStrokeW / 2);
        binding.faceErrorLayout.setLayoutParams(params);
    }

    /**
     * Fallback path when on-device detection fails: uploads the original photo, queries the remote
     * result for its URL, and hands the face list with image size to showDetectedFaces on the main
     * thread; any error along the way shows the no-face dialog.
     */
    private void requestFaceAnalysis(String photoPath) {
        disposeAnalysisRequest();
        analysisSubscription = FileUploadRepository.getInstance()
                .uploadFile(photoPath, UploadFileType.PHOTO_TYPE)
                .flatMap(url -> requestAnalysis(url))
                .compose(SchedulerTransformers.computationToMainTransformer())
                .subscribe(faceRect -> {
                    onAnalysisSuccess(faceRect);
                }, throwable -> {
                    onAnalysisError(throwable);
                });
    }

    private static ObservableSource<FaceDetectResult> requestAnalysis(String url) throws Exception {
        return PhotoGenerateApi.getInstance().queryTaskResult(url);
    }

    /**
     * Runs ML Kit detection on the bitmap with rotation 0, so the face boxes come back in the
     * bitmap's own pixel coordinates, the same space used by the bounds filters and onCropChanged.
     * Accurate mode is used, and a new detector client is built on every call.
     */
    private void detectFaces(Bitmap bitmap,
                             @FaceDetectorOptions.ContourMode int contourMode,
                             OnSuccessListener<List<Face>> onSuccessListener,
                             OnFailureListener onFailureListener) {
        InputImage image = InputImage.fromBitmap(bitmap, 0);
        FaceDetectorOptions options =
                new FaceDetectorOptions.Builder()
                        .setContourMode(contourMode)
                        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                        .build();
        FaceDetector detector = FaceDetection.getClient(options);
        detector.process(image)
                .addOnSuccessListener(onSuccessListener)
                .addOnFailureListener(onFailureListener)
                .addOnCompleteListener(AnalysisFaceActivity::onDetectionComplete);
    }

    /**
     * Draws the face box onto a transparent bitmap the size of the crop view and shows it in the
     * overlay image. Setting the image matrix on the canvas lets a box in bitmap coordinates land
     * where the face appears on screen. The fill uses about 10% alpha (256 * 0.1 = 25.6, stored as
     * 25), and the outline is opaque.
     */
    private void drawFaceRect(Rect rect, Matrix matrix, @ColorRes int colorResId) {
        try {
            // draw face bounds
            Bitmap bitmap = Bitmap.createBitmap(binding.cropView.getWidth(),
                    binding.cropView.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            paint.setColor(getColor(colorResId));
            Canvas canvas = new Canvas(bitmap);
            canvas.setMatrix(matrix);
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha((int) (256 * 0.1f));
            canvas.drawRect(rect, paint);
            paint.setStyle(Paint.Style.STROKE);
            float scale = binding.cropView.getCropImageView().getCurrentScale();
            // The stroke is divided by the current image scale because the canvas matrix scales it
            // back up; this keeps the outline at about 2 dp whatever the zoom.
            paint.setStrokeWidth(DisplayUtils.dpToPx(AnalysisFaceActivity.this, 2.0F) / scale);
            paint.setAlpha(0xFF);
            canvas.drawRect(rect, paint);
            binding.ivFaceRect.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Comparator that orders faces from largest to smallest box area. Example: areas 5000 and 8000
     * give 8000 - 5000 = 3000, a positive result, so the larger face sorts first.
     */
    private static int compareFaceAreaDesc(FaceBean item1, FaceBean item2) {
        Rect rect1 = item1.getFaceRect();
        Rect rect2 = item2.getFaceRect();
        final int area1 = rect1.width() * rect1.height();
        final int area2 = rect2.width() * rect2.height();
        return area2 - area1;
    }

    /**
     * Same largest-first ordering by box area as compareFaceAreaDesc, used for the on-device
     * detection result.
     */
    private static int compareFaceArea(FaceBean f1, FaceBean f2) {
        Rect f1Rect = f1.getFaceRect();
        Rect f2Rect = f2.getFaceRect();
        int f1Area = f1Rect.width() * f1Rect.height();
        int f2Area = f2Rect.width() * f2Rect.height();
        return f2Area - f1Area;
    }

    private static void onDetectionComplete(Task<List<Face>> task) {
    }

    private void onCloseClick(View v) {
        exitPage();
    }

    private void onConfirmClick(View v) {
        AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));
        // Crops from the current crop state; all face checks were already applied by onCropChanged
        // through the state of the confirm button.
        cropAndSaveImage();
    }

    /**
     * Placeholder focus box when detection is skipped: the middle third of the width and the band
     * from one quarter to one half of the height. Example: 1200x1600 gives left 400, top 400,
     * right 800, bottom 800.
     */
    private void showDefaultCropRect(int width, int height) {
        float left = width / 3.0F;
        float top = height / 4.0F;
        binding.cropView.setFocusRect(new RectF(left, top, left * 2.0F, 2.0F * top));
    }

    private void startLoadingAnimation() {
        binding.lottieDetecting.setAnimation(R.raw.lottie_detecting);
        binding.lottieDetecting.setRepeatMode(LottieDrawable.RESTART);
        binding.lottieDetecting.setRepeatCount(LottieDrawable.INFINITE);
        binding.lottieDetecting.playAnimation();
        binding.lottieScanning.setAnimation(R.raw.lottie_scanning);
        binding.lottieScanning.setRepeatMode(LottieDrawable.RESTART);
        // The scanning animation plays three times in total (first run plus two repeats), while
        // the detecting animation loops until stopAnimations is called.
        binding.lottieScanning.setRepeatCount(2);
        binding.lottieScanning.playAnimation();
        binding.detectingLayout.setVisibility(View.VISIBLE);
    }

    private void resetProgress() {
        if (null != binding) {
            binding.progressBar.setProgress(0);
        }
    }

    /**
     * Hides the save overlay on the UI thread, then shows a dialog whose confirm leaves the page,
     * so each detection error ends the step.
     */
    private void showErrorDialog(int errorTips) {
        runOnUiThread(this::hideSaveProgress);
        CommonDialogFragment.showErrorDialog(getSupportFragmentManager(), errorTips, new CommonDialogFragment.Callback() {
            @Override
            public void onConfirm() {
                exitPage();
            }
        });
    }

    private void cropAndSaveImage() {
        // A crop already in progress makes later taps do nothing until its callback clears the
        // flag.
        if (cropping) {
            return;
        }
        cropping = true;
        binding.loadingLayout.setVisibility(View.VISIBLE);
        // Saves the crop as a JPEG at quality 100; the result arrives through the callback below,
        // and the loading overlay stays up until a later step hides it or the page ends.
        binding.cropView.getCropImageView().cropAndSaveImage(
                Bitmap.CompressFormat.JPEG,
                100,
                new BitmapCropCallback() {

                    @Override
                    public void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                        cropping = false;
                        processCroppedImage(resultUri.getPath());
                    }

                    @Override
                    public void onCropFailure(@NonNull Throwable t) {
                        // On failure the flag is reset and the page closes with a toast, so the
                        // user has to restart the flow.
                        cropping = false;
                        hideSaveProgress();
                        finish();
                        Toast.makeText(AnalysisFaceActivity.this, R.string.image_not_found, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Without precision analysis the cropped file completes the step directly; with it, the file
     * is uploaded and turned into a FacialFeature first.
     */
    private void processCroppedImage(String imagePath) {
        if (!this.input.getConfig().getRequiresFacePrecisionAnalysis()) {
            complete(new AnalyzeStep.Output(imagePath, this.input.getBusinessType()));
        } else {
            uploadAndAnalyze(imagePath, this.avatarMode);
        }
    }

    /**
     * Uploads the cropped image and measures the elapsed time for the analytics events. Any
     * earlier upload is disposed first, so a retry replaces the old request rather than running
     * next to it.
     */
    private void uploadAndAnalyze(String imagePath, boolean avatarMode) {
        disposeUploadRequest();

        final long startTime = System.currentTimeMillis();
        uploadSubscription = FileUploadRepository.getInstance()
                .uploadFile(imagePath, UploadFileType.PHOTO_TYPE)
                .compose(SchedulerTransformers.computationToMainTransformer())
                .subscribe(url -> {
                    onUploadSuccess(startTime, imagePath, avatarMode, url);
                }, throwable -> {
                    onUploadFailure(startTime, imagePath, avatarMode, throwable);
                });
    }

    private void hideSaveProgress() {
        binding.loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Decodes the photo, starts the scanning animation and the slow progress timer, and loads the
     * image into the crop view. The crop view sizing is posted, so it runs after layout. With
     * PlaceholderCenter detection is skipped and a default box is shown after 100 ms; otherwise
     * detection starts after one second.
     */
    private void loadPhoto() {
        final String path = this.input.getPhotoPath();
        Bitmap bitmap = BitmapUtils.decodeFileSafe(path);
        // A photo that cannot be decoded ends the page with a toast, since nothing below can run
        // without the bitmap.
        if (null == bitmap) {
            finish();
            Toast.makeText(this, R.string.image_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        binding.loadingLayout.setVisibility(View.INVISIBLE);
        startLoadingAnimation();
        startProgressTimer();
        // Width and height are captured here because the bounds filter and the default box need
        // the bitmap size in the delayed callbacks.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        scheduleLayout(bitmap);
        binding.cropView.setTranslationY(0);
        binding.cropView.reset();
        binding.cropView.setImageData(path);
        binding.cropView.setBackgroundColor(Color.TRANSPARENT);
        binding.cropView.setShowCropGrid(this.input.getConfig().getShowCropGrid());
        binding.cropView.setListener(AnalysisFaceActivity.this);

        //config detection mode
        DetectionMode detectionMode = this.input.getConfig().getDetectionMode();
        if (detectionMode instanceof DetectionMode.PlaceholderCenter) {
            binding.detectingLayout.setVisibility(View.INVISIBLE);
            stopAnimations();

            binding.progressLayout.setVisibility(View.INVISIBLE);
            binding.cropView.postDelayed(() -> showDefaultCropRect(width, height), 100);
        } else {
            // start face detection after a delay
            new Handler().postDelayed(() -> {
                detectFacesInImage(bitmap, path, width, height);
            }, 1000);
        }
    }

    private void scheduleLayout(Bitmap bitmap) {
        // schedule layout for crop view
        binding.cropContainer.post(() -> {
            layoutCropView(bitmap);
        });
    }

    /**
     * Slow progress run: values 0 to 179, one every 36 ms, about 6.4 seconds, until onImageLoaded
     * switches to the fast run.
     */
    private void startProgressTimer() {
        binding.progressBar.setEnabled(false);
        progressSubscription = Observable.intervalRange(0,
                        180, 0, 36, TimeUnit.MILLISECONDS)
                .compose(SchedulerTransformers.computationToMainTransformer())
                .subscribe(this::onProgressTick);
    }

    /**
     * Handles an on-device detection result in this order: no faces, face-count rule, an optional
     * early finish, the in-bounds filter, a second optional early finish, and finally picking the
     * largest face as crop focus. Each failure shows an error dialog, stops and resets the
     * progress bar, and logs an event.
     */
    private void onFacesDetected(String photoPath, int bitmapWidth, int bitmapHeight, List<Face> faces) {
        binding.detectingLayout.setVisibility(View.INVISIBLE);
        stopAnimations();

        if (null == faces || faces.isEmpty()) {
            showErrorDialog(R.string.face_oops_tip_no_face);
            disposeProgressTimer();
            resetProgress();
            AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                    new Pair<>(StringDecoder.decode("", ""), this.input.getBusinessType()),
                    new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
            return;
        }

        FaceCountRule faceCountRule = this.input.getConfig().getFaceCountRule();
        String type = checkFaceCount(faceCountRule, faces.size());
        if (null != type) {
            showErrorDialog(errorTypeToStringRes(type));
            disposeProgressTimer();
            resetProgress();
            AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                    new Pair<>(StringDecoder.decode("", ""), this.input.getBusinessType()),
                    new Pair<>(StringDecoder.decode("", ""), type));
        } else {
            // BeforeBoundsFilter completes as soon as the count rule passes, even if every face
            // touches the image edge.
            if (this.input.getConfig().getAutoCompleteTrigger() instanceof AutoCompleteTrigger.BeforeBoundsFilter) {
                complete(new AnalyzeStep.Output(photoPath, this.input.getBusinessType()));
                return;
            }

            //过滤出完全位于图片范围内的脸部
            List<FaceBean> inBoundFaces = new ArrayList<>();
            // Only faces whose box lies fully inside the bitmap are kept. Example: in a 1000x800
            // image, a box with right = 1010 is dropped.
            for (Face face : faces) {
                Rect faceRect = face.getBoundingBox();
                if (faceRect.left < 0 || faceRect.right > bitmapWidth || faceRect.top < 0 || faceRect.bottom > bitmapHeight) {
                    continue;
                }
                FaceBean faceBean = new FaceBean();
                faceBean.setFaceRect(face.getBoundingBox());
                inBoundFaces.add(faceBean);
            }
            if (inBoundFaces.isEmpty()) {
                showErrorDialog(R.string.face_oops_tip_exceeded_face);
                disposeProgressTimer();
                resetProgress();
                AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                        new Pair<>(StringDecoder.decode("", ""), this.input.getBusinessType()),
                        new Pair<>(StringDecoder.decode("", ""),
                                StringDecoder.decode("", "")));
            } else {
                AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""), new Pair<>(StringDecoder.decode("", ""), this.input.getBusinessType()));

                // AfterBoundsFilter completes once at least one face lies fully inside the image,
                // without letting the user adjust the crop.
                if (this.input.getConfig().getAutoCompleteTrigger() instanceof AutoCompleteTrigger.AfterBoundsFilter) {
                    complete(new AnalyzeStep.Output(photoPath, this.input.getBusinessType()));
                    return;
                }

                // Stores the sorted list, which also enables onCropChanged, and puts the largest
                // face in focus; the crop view is expected to report the change back through the
                // listener.
                detectedFaces = new ArrayList<>(inBoundFaces);
                detectedFaces.sort(AnalysisFaceActivity::compareFaceArea);
                selectedFace = detectedFaces.get(0);

                binding.cropView.setFocusRect(new RectF(selectedFace.getFaceRect()));
            }
        }
    }

    private void onAnalysisSuccess(FaceDetectResult faceRect) throws Exception {
        // The result's components are passed as face list, width and height, in the order
        // showDetectedFaces expects.
        showDetectedFaces(faceRect.component3(), faceRect.component2(), faceRect.component1());
    }

    /**
     * Any upload or query failure is reported as no face found.
     */
    private void onAnalysisError(Throwable throwable) throws Exception {
        showNoFaceError();
    }

    private void showNoFaceError() {
        int errorTips = R.string.face_oops_tip_no_face;
        showErrorDialog(errorTips);
        disposeProgressTimer();
        resetProgress();
    }

    /**
     * Same selection as the on-device path but for the remote result: faces must lie fully inside
     * the reported image size, the largest one becomes the focus, and no face-count rule or early
     * finish is applied here.
     */
    private void showDetectedFaces(List<FaceBean> faceBeans, int img_w, int img_h) {
        binding.detectingLayout.setVisibility(View.INVISIBLE);
        stopAnimations();
        // select the largest face
        if (null == faceBeans || faceBeans.isEmpty()) {
            showErrorDialog(R.string.face_oops_tip_no_face);
            disposeProgressTimer();
            resetProgress();
        } else {
            List<FaceBean> validFaces = new ArrayList<>();
            for (FaceBean faceBean : faceBeans) {
                final Rect faceRect = faceBean.getFaceRect();
                if (faceRect.left < 0 || faceRect.right > img_w
                        || faceRect.top < 0 || faceRect.bottom > img_h) {
                    continue;
                }
                validFaces.add(faceBean);
            }
            if (validFaces.isEmpty()) {
                int errorTips = R.string.face_oops_tip_exceeded_face;
                showErrorDialog(errorTips);
                disposeProgressTimer();
                resetProgress();
            } else {
                detectedFaces = new ArrayList<>(validFaces);
                detectedFaces.sort(AnalysisFaceActivity::compareFaceAreaDesc);

                selectedFace = detectedFaces.get(0);
                binding.cropView.setFocusRect(new RectF(selectedFace.getFaceRect()));
            }
        }
    }

    /**
     * Elapsed time is rounded to whole seconds, e.g. 2600 ms gives 2.6, rounded to 3.
     */
    private void onUploadSuccess(long start, String imagePath, boolean avatarMode, String url) throws Exception {
        final String costTime = Math.round((System.currentTimeMillis() - start) / 1000f) + StringDecoder.decode("", "");
        AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
                new Pair<>(StringDecoder.decode("", ""), costTime));
        // A new FacialFeature built from the cropped path and the avatar mode chosen during crop
        // validation; checkFacialFeature then decides whether the user must fill in gender and
        // skin tone.
        FacialFeature facialFeature = new FacialFeature(imagePath, StringDecoder.decode("", ""), StringDecoder.decode("", ""), avatarMode);
        checkFacialFeature(facialFeature);
    }

    private void onUploadFailure(long start, String imagePath, boolean avatarMode, Throwable throwable) throws Exception {
        final String costTime = Math.round((System.currentTimeMillis() - start) / 1000f) + StringDecoder.decode("", "");
        AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
                new Pair<>(StringDecoder.decode("", ""), costTime));
        // An upload failure does not end the page; the user chooses whether to retry.
        showRetryDialog(imagePath, avatarMode);
    }

    private void showRetryDialog(String imagePath, boolean avatarMode) {
        CommonDialogFragment.showThreeArgDialog(getSupportFragmentManager(), R.string.please_retry,
                R.string.image_generate_retry_dialog, R.string.retry, new CommonDialogFragment.Callback() {
                    @Override
                    public void onConfirm() {
                        // Retries with the same cropped file and avatar mode, so the user does not
                        // have to crop again.
                        uploadAndAnalyze(imagePath, avatarMode);
                    }

                    @Override
                    public void onCancel() {
                        // On cancel only the loading overlay is hidden, so the user can adjust the
                        // crop and confirm again.
                        if (null != binding) {
                            binding.loadingLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * The dialog's answers overwrite the feature's fields before it is saved and the step
     * completes.
     */
    private void onFeatureConfirmed(FacialFeature facialFeature, String gender, String skinTone) {
        facialFeature.setGender(gender);
        facialFeature.setSkinTone(skinTone);
        finishWithFeature(facialFeature);
    }

    private void onProgressTick(Long v) throws Exception {
        try {
            if (null != binding) {
                binding.progressBar.setProgress(Math.toIntExact(v));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the ML Kit error, then falls back to the remote analysis of the original photo rather
     * than showing an error.
     */
    private void onDetectionFailed(String photoPath, Exception e) {
        e.printStackTrace();
        AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""), this.input.getBusinessType()),
                new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
                new Pair<>(StringDecoder.decode("", ""), e.getMessage()));
        requestFaceAnalysis(photoPath);
    }

    private void detectFacesInImage(Bitmap bitmap, String photoPath, int width, int height) {
        // Contours are turned off because only bounding boxes are needed.
        detectFaces(bitmap, FaceDetectorOptions.CONTOUR_MODE_NONE,
                (List<Face> faces) -> {
                    onFacesDetected(photoPath, width, height, faces);
                },
                (Exception e) -> {
                    onDetectionFailed(photoPath, e);
                });
    }

    @Override
    public void onCropChanged() {
        // Nothing is checked until detection has filled detectedFaces, and nothing runs once the
        // page is going away.
        if (null == binding || null == detectedFaces || isDestroyed() || isFinishing()) {
            return;
        }
        binding.cropView.getCropImageView().cancelAllAnimations();
        // Running animations are cancelled and wrap-to-bounds is turned off, so the crop stays
        // where the user left it while the checks below run.
        binding.cropView.getCropImageView().setImageToWrapCropBounds(false);
        //intersect
        RectF cropViewRect = binding.cropView.getOverlayView().getCropViewRect();
        final Matrix currentImageMatrix = binding.cropView.getCropImageView().getImageMatrix();
        RectF cropRect = new RectF();
        Matrix revertMatrix = new Matrix();
        // The inverse of the image matrix maps the on-screen crop window into bitmap coordinates,
        // the same space as the face boxes, so they can be compared directly.
        currentImageMatrix.invert(revertMatrix);
        revertMatrix.mapRect(cropRect, cropViewRect);
        FaceBean picked = null;
        FaceBean maxIntersectFace = null;
        // Walks the faces from largest to smallest and takes the first whose box overlaps the crop
        // window by more than a third. Example: a 100x100 face overlapped by a 40x100 area gives
        // 0.4, so it is taken. If none passes that test, the first face that overlaps at all is
        // used.
        for (FaceBean intersectFace : detectedFaces) {
            Rect rect = intersectFace.getFaceRect();
            if (rect.left > cropRect.right || rect.right < cropRect.left
                    || rect.top > cropRect.bottom || rect.bottom < cropRect.top) {
                continue;
            }
            RectF intersectRect = new RectF();
            intersectRect.left = Math.max(rect.left, cropRect.left);
            intersectRect.top = Math.max(rect.top, cropRect.top);
            intersectRect.right = Math.min(rect.right, cropRect.right);
            intersectRect.bottom = Math.min(rect.bottom, cropRect.bottom);

            final float proportion = intersectRect.width() * intersectRect.height()
                    / rect.width() / rect.height();
            if (proportion > 0.333333333f) {
                picked = intersectFace;
                break;
            }
            // Keeps only the first overlapping face as the fallback; later faces with a larger
            // overlap do not replace it.
            if (maxIntersectFace == null) {
                maxIntersectFace = intersectFace;
            }
        }
        if (null != picked) {
            maxIntersectFace = picked;
        }
        if (maxIntersectFace != null) {
            Rect faceRect = maxIntersectFace.getFaceRect();
            // A 1 px margin so rounding from the matrix mapping does not mark a face as cut off
            // when its edge meets the crop edge.
            int tolerant = 1;
            if (faceRect.left < cropRect.left - tolerant
                    || faceRect.right > cropRect.right + tolerant
                    || faceRect.top < cropRect.top - tolerant
                    || faceRect.bottom > cropRect.bottom + tolerant) {
                // A face that sticks out of the crop window is drawn in red and shown at full
                // opacity, and confirm is disabled until the crop covers it.
                selectedFace = maxIntersectFace;
                drawFaceRect(selectedFace.getFaceRect(), currentImageMatrix, R.color.color_red);
                binding.tvFaceError.setText(R.string.face_error_tip_exceeded_face);
                ViewCompat.animate(binding.ivFaceRect).cancel();
                binding.ivFaceRect.setAlpha(1);
                binding.ivFaceRect.setVisibility(View.VISIBLE);
                binding.faceErrorLayout.setVisibility(View.VISIBLE);
                binding.btnConfirm.setEnabled(false);
                return;
            }

            if (this.input.getConfig().getRequiresFacePrecisionAnalysis()) {
                // Compares the face area with the crop area in bitmap pixels. Example: a 200x200
                // face in an 800x1000 crop gives 40000 / 800000 = 0.05, which is checked against
                // the remote minimum ratio.
                final float areaProportion = faceRect.width() * faceRect.height()
                        / cropRect.width() / cropRect.height();
                if (areaProportion < RemoteConfigManager.getInstance().getMinFaceAreaRatio()) {
                    selectedFace = maxIntersectFace;
                    drawFaceRect(selectedFace.getFaceRect(), currentImageMatrix, R.color.color_red);
                    binding.tvFaceError.setText(R.string.face_error_tip_small_face);
                    ViewCompat.animate(binding.ivFaceRect).cancel();
                    binding.ivFaceRect.setAlpha(1);
                    binding.ivFaceRect.setVisibility(View.VISIBLE);
                    binding.faceErrorLayout.setVisibility(View.VISIBLE);
                    binding.btnConfirm.setEnabled(false);
                    return;
                }
                // At or above the remote avatar ratio the photo is treated as a close-up, and this
                // flag travels with the upload.
                avatarMode = areaProportion >= RemoteConfigManager.getInstance().getAvatarFaceAreaRatio();
            }
            binding.btnConfirm.setEnabled(true);

            ViewCompat.animate(binding.ivFaceRect).cancel();
            binding.ivFaceRect.setAlpha(1);
            // A newly chosen face is outlined in yellow and faded out over one second; when the
            // face has not changed, the outline and the error layer are simply hidden.
            if (selectedFace != maxIntersectFace) {
                selectedFace = maxIntersectFace;
                drawFaceRect(selectedFace.getFaceRect(), currentImageMatrix, R.color.color_yellow);
                binding.ivFaceRect.setVisibility(View.VISIBLE);
                ViewCompat.animate(binding.ivFaceRect).alpha(0).setDuration(1_000).start();
            } else {
                binding.ivFaceRect.setVisibility(View.GONE);
                binding.faceErrorLayout.setVisibility(View.GONE);
            }
        } else {
            // No face overlaps the crop window at all, so confirm stays disabled until one does.
            binding.tvFaceError.setText(R.string.face_error_tip_no_face);
            binding.faceErrorLayout.setVisibility(View.VISIBLE);
            binding.btnConfirm.setEnabled(false);
        }
    }

    @Override
    public void onImageNotFound() {
        // Raised by the crop view when it cannot open the image; the page closes with a toast.
        finish();
        Toast.makeText(this, R.string.image_not_found, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onImageLoaded() {
        // Once the image is shown, the bar runs quickly to its end and the initial crop is
        // validated straight away.
        startProgressAnimation();
        onCropChanged();
    }

    @Override
    public void onCropViewReady() {
        // Resets the face outline and the error layer to hidden once the crop view is ready, but
        // only after detection has produced faces.
        if (null == binding || null == detectedFaces || isDestroyed() || isFinishing()) {
            return;
        }
        ViewCompat.animate(binding.ivFaceRect).cancel();
        binding.ivFaceRect.setAlpha(1);
        binding.ivFaceRect.setVisibility(View.GONE);
        binding.faceErrorLayout.setVisibility(View.GONE);
    }
}
