/*
 * Bottom sheet where the user paints a mask over a photo with a resizable brush or eraser, with
 * undo, redo and reset buttons tied to the doodle view's history. After layout, the photo box is
 * sized to the image's aspect ratio, and a composite mask from an earlier path, if one was given,
 * is added as an image layer. On confirm, the painted bitmap is read on the main thread and then
 * saved on an IO thread twice: as-is, and composited over white at the photo's pixel size. Both
 * cache paths go to the callback before the sheet closes. show() sets the fields before the
 * fragment is shown.
 */
package com.ai.photoart.fx.ui.magicfill;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.beans.ImageBaseInfo;
import com.ai.photoart.fx.beans.ImageMimeType;
import com.ai.photoart.fx.common.utils.BitmapUtils;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.MediaFileUtils;
import com.ai.photoart.fx.databinding.DialogMagicFillMaskBinding;
import com.ai.photoart.fx.doodle.BrushDoodleView;
import com.ai.photoart.fx.ui.common.BaseBottomSheetDialogFragment;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class MagicFillMaskDialog extends BaseBottomSheetDialogFragment {

    /**
     * Starting position of the seek bar. It is also mapped to the initial stroke width, so the bar
     * and the brush agree before any drag.
     */
    private static final int DEFAULT_BRUSH_PROGRESS = 50;

    private DialogMagicFillMaskBinding binding;

    private String imagePath;
    /**
     * Path of a previously produced composite mask. When non-empty, it is decoded into the doodle
     * view on creation.
     */
    private String tranMaskPath;
    private MaskSavedCallback callback;

    /**
     * Pending save job. It is disposed when the view is destroyed, so the callback and dismiss do
     * not run after the view is gone.
     */
    private Disposable disposable;

    private void onConfirmClick(View v) {
        // Confirming with nothing painted shows a hint instead of saving.
        if (!binding.doodleView.hasStrokes()) {
            CommonDialogFragment.showBrushHintDialog(
                    getChildFragmentManager(),
                    R.string.got_it,
                    null
            );
            return;
        }

        // The bitmap is taken from the view here, on the main thread, so the background callable
        // never touches the view. Any earlier save that is still running is disposed before the
        // new one starts.
        final Bitmap maskBitmap = binding.doodleView.getBitmap();
        disposeMask();
        disposable = Observable.fromCallable(() -> buildMaskFiles(maskBitmap))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        pair -> onMaskReady(pair),
                        error -> onMaskError(error)
                );
    }

    /**
     * Returns the pair (composite, raw mask). The composite is a white canvas at the source
     * image's own width and height, with the mask stretched to fill it, so it lines up with the
     * full-resolution photo whatever size the view drew at. For example, a 1080x1440 view mask
     * becomes a 3000x4000 composite for a 3000x4000 photo.
     */
    private Pair<File, File> buildMaskFiles(final Bitmap maskBitmap) throws Exception {
        File maskFile = MediaFileUtils.saveBitmapToCache(maskBitmap, ImageMimeType.PNG);

        ImageBaseInfo imageBaseInfo = BitmapUtils.readImageInfo(imagePath);
        Bitmap reverseMaskBitmap = Bitmap.createBitmap(
                imageBaseInfo.getWidth(), imageBaseInfo.getHeight(), Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(reverseMaskBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(
                maskBitmap, null, new RectF(0, 0, reverseMaskBitmap.getWidth(), reverseMaskBitmap.getHeight()),null
        );
        File transMaskFile = MediaFileUtils.saveBitmapToCache(reverseMaskBitmap, ImageMimeType.PNG);
        return new Pair<>(transMaskFile, maskFile);
    }

    private void onMaskReady(final Pair<File, File> maskPaths) throws Exception {
        // Only the composite file's existence is checked before reporting. The sheet closes on
        // every successful save, even when there is no callback.
        if (maskPaths.first.exists() && callback != null) {
            callback.onMaskSaved(maskPaths.first.getPath(), maskPaths.second.getPath());
        }
        dismissAllowingStateLoss();
    }

    private static void onMaskError(final Throwable error) throws Exception {

    }

    private void disposeMask() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    private void onCloseClick(View v) {
        dismissAllowingStateLoss();
    }

    private void onBrushClick(View v) {
        setBrush(0);
    }

    private void onEraserClick(View v) {
        setBrush(-1);
    }

    // Brush type 0 paints, -1 erases.
    private void updateBrushSelection(@BrushDoodleView.BrushType int brushType) {
        binding.btnDauber.setSelected(brushType == 0);
        binding.btnEraser.setSelected(brushType == -1);
    }

    /**
     * Keeps the doodle view's mode and the two buttons' selected state in step. setupViews calls
     * it with 0, so the sheet opens in paint mode.
     */
    private void setBrush(@BrushDoodleView.BrushType int brushType) {
        binding.doodleView.setBrushType(brushType);
        updateBrushSelection(brushType);
    }

    private void onUndoClick(View v) {
        binding.doodleView.redo();
    }

    private void onRedoClick(View v) {
        binding.doodleView.undo();
    }

    private void onClearClick(View v) {
        binding.doodleView.clearHistory();
    }

    /**
     * Runs from the doodle view's listener on each change. Previous and reset follow hasStrokes,
     * and next follows canUndo; all three start disabled in setupViews.
     */
    private void updateButtons() {
        boolean hasStrokes = binding.doodleView.hasStrokes();
        boolean hasRedoStrokes = binding.doodleView.canUndo();

        binding.btnPrevious.setEnabled(hasStrokes);
        binding.btnNext.setEnabled(hasRedoStrokes);
        binding.btnReset.setEnabled(hasStrokes);
    }

    private void adjustImageSize() {
        // This runs from a posted runnable, so by then the fragment may have been detached or
        // removed.
        if (isDetached() || isRemoving() || !isAdded()) {
            return;
        }

        // 0.8 is kept when the image size cannot be read, that is, when either dimension is not
        // positive.
        float ratio = 0.8f;
        ImageBaseInfo imageBaseInfo = BitmapUtils.readImageInfo(imagePath);
        if (imageBaseInfo.getWidth() > 0
                && imageBaseInfo.getHeight() > 0) {
            ratio = imageBaseInfo.getWidth() * 1.0f / imageBaseInfo.getHeight();
        }

        float width = binding.lyContainer.getWidth();
        float height = binding.lyContainer.getHeight();

        float containerWidth = width, containerHeight = height;
        // Fits the image inside the container: a container relatively wider than the image is
        // narrowed, otherwise it is shortened. For example, a 1080x1600 container with a 1.5 image
        // gives a height of 1080/1.5 = 720. With a 0.5 image it gives a width of 1600*0.5 = 800.
        if (width / height > ratio) {
            containerWidth = height * ratio;
        } else {
            containerHeight = width / ratio;
        }

        ViewGroup.LayoutParams params = binding.doodleContainer.getLayoutParams();
        params.width = (int) containerWidth;
        params.height = (int) containerHeight;
        binding.doodleContainer.setLayoutParams(params);

        // Glide decodes at the box size, so the displayed image matches the doodle area exactly.
        Glide.with(this)
                .load(imagePath)
                .priority(Priority.IMMEDIATE)
                .override(params.width, params.height)
                .into(binding.ivImage);
    }

    private void loadImageWhenLaidOut() {
        // Posting defers sizing until lyContainer has been measured; during onCreateView its width
        // and height are still 0.
        binding.lyContainer.post(() -> adjustImageSize());
    }

    private void setupViews() {
        binding.btnBack.setOnClickListener(this::onCloseClick);
        binding.btnContinue.setOnClickListener(this::onConfirmClick);

        binding.doodleView.setRealColor(Color.BLACK);
        binding.doodleView.setTintColor(getResources().getColor(R.color.color_dauber));
        binding.doodleView.setEnableTouch(true);

        binding.doodleView.setListener(() -> updateButtons());

        binding.sbRubber.setVisibility(View.VISIBLE);
        binding.sbRubber.setProgress(DEFAULT_BRUSH_PROGRESS);

        // Sizes for the preview circle, converted from 35 dp and 5 dp to pixels.
        final int radiusOuter = DisplayUtils.dpToPx(getContext(), 35);
        final int radiusInner = DisplayUtils.dpToPx(getContext(), 5);
        binding.rubberCircleView.setCircleSize(radiusOuter, radiusInner);

        final int brushDefault = binding.rubberCircleView.progressToRadius(DEFAULT_BRUSH_PROGRESS);
        // The doodle view takes a stroke width, so the preview's radius is doubled; the same rule
        // applies when the bar moves.
        binding.doodleView.setBrushStrokeWidth(brushDefault * 2);
        binding.sbRubber.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int brush = binding.rubberCircleView.progressToRadius(progress);
                binding.doodleView.setBrushStrokeWidth(brush * 2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The size preview is visible only while the bar is being dragged.
                binding.rubberCircleLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                binding.rubberCircleLayout.setVisibility(View.GONE);
            }
        });

        binding.btnPrevious.setEnabled(false);
        binding.btnPrevious.setOnClickListener(this::onUndoClick);

        binding.btnNext.setEnabled(false);
        binding.btnNext.setOnClickListener(this::onRedoClick);

        binding.btnReset.setEnabled(false);
        binding.btnReset.setOnClickListener(this::onClearClick);

        binding.btnDauber.setOnClickListener(this::onBrushClick);
        binding.btnEraser.setOnClickListener(this::onEraserClick);

        setBrush(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        disposeMask();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogMagicFillMaskBinding.inflate(inflater, container, false);
        setTopOffset(getResources().getDimensionPixelOffset(R.dimen.title_height_dp50) / 2);
        // Back presses and outside touches do not close the sheet; it closes through the back
        // button or a finished save.
        setCancelable(false);
        setupViews();

        loadImageWhenLaidOut();
        // When a composite path was passed in, that bitmap is added to the doodle view as an image
        // layer before the user paints.
        if (!TextUtils.isEmpty(tranMaskPath)) {
            final Bitmap tranMaskBitmap = BitmapUtils.decodeFileSafe(tranMaskPath);
            binding.doodleView.addImageLayer(tranMaskBitmap);
        }
        return binding.getRoot();
    }

    public static void show(FragmentManager fragmentManager,
                            String imagePath,
                            String tranMaskPath,
                            MaskSavedCallback callback) {
        try {
            MagicFillMaskDialog dialog = new MagicFillMaskDialog();
            dialog.imagePath = imagePath;
            dialog.tranMaskPath = tranMaskPath;
            dialog.callback = callback;
            // Exceptions from showing, such as the IllegalStateException FragmentManager throws
            // once its state is saved, are printed, and the sheet is not shown.
            dialog.show(fragmentManager, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the composite path first and the raw mask path second, matching the pair order from
     * buildMaskFiles.
     */
    public interface MaskSavedCallback {

        void onMaskSaved(String tranMaskPath, String maskPath);
    }
}
