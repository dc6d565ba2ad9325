/*
 * Lets the user paint over the photo whose path sits in the shared view model, then saves the
 * resulting mask as a JPEG in the cache and hands its path to the edit callback. onCreateView
 * inflates the layout, fetches the view model, wires the buttons and builds the GL painting view,
 * which joins the layout only once its bitmap setup calls back. The painting view reports back
 * through OperateDelegate: updateNavigation toggles the undo, redo and apply buttons, and
 * processMask receives a mask bitmap to save. A single disposable tracks the save job, so a new
 * mask or the view's teardown cancels the earlier one.
 */
package com.ai.photoart.fx.ui.photo.editor.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.ImageMimeType;
import com.ai.photoart.fx.beans.RemoveObjectConfig;
import com.ai.photoart.fx.common.utils.BitmapUtils;
import com.ai.photoart.fx.common.utils.MediaFileUtils;
import com.ai.photoart.fx.databinding.FragmentEditorConfigRemoveObjectBinding;
import com.ai.photoart.fx.smudge.MosaicGLSurfaceView;
import com.ai.photoart.fx.smudge.OperateDelegate;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.photo.PhotoResultEditorActivity;
import com.ai.photoart.fx.ui.tools.viewmodel.ToolConfigViewModel;
import com.ai.photoart.fx.utils.FileUtils;
import com.generator.art.ai.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * Acts as the OperateDelegate of its own painting view, so the view's navigation state and mask
 * bitmaps come back to this fragment.
 */
public class EditorConfigRemoveObjectFragment extends BaseFragment implements OperateDelegate {

    private FragmentEditorConfigRemoveObjectBinding binding;

    private static final String resourcePath = StringDecoder.decode("", "");

    private MosaicGLSurfaceView mosaicView;

    private PhotoResultEditorActivity.EditCallback callback;

    //默认进度值
    private static final int defaultProgress = 75;

    /**
     * Holds only the latest mask-save job, so it can be disposed before a new one starts or when
     * the view is torn down.
     */
    private Disposable disposable;

    /**
     * Scoped to the activity, so the photo path is shared with the activity and its other
     * fragments.
     */
    private ToolConfigViewModel toolConfigViewModel;

    /**
     * If the photo fails to decode, the fragment hides itself and mosaicView stays null, so the
     * undo, redo, clear, apply, pause and resume handlers all do nothing through their null
     * checks.
     */
    private void setupMosaicView() {
        Bitmap bitmap = BitmapUtils.decodeFileSafe(toolConfigViewModel.getPhotoPath());
        if (null == bitmap) {
            getActivity().getSupportFragmentManager().beginTransaction().hide(this)
                    .commitAllowingStateLoss();
            return;
        }
        mosaicView = new MosaicGLSurfaceView(getContext());
        mosaicView.setPenColor(getResources().getColor(R.color.color_dauber));
        mosaicView.setOperateDelegate(this);
        // The view joins the layout only from this callback, after its bitmap is set up;
        // attachMosaicView rechecks binding in case the callback arrives after onDestroyView.
        mosaicView.initBitmap(bitmap, true, () -> {
            attachMosaicView();
        });
        binding.sbRubber.setVisibility(View.VISIBLE);
        binding.sbRubber.setProgress(defaultProgress);
        // The brush diameter is twice the radius that the preview circle maps from the progress,
        // so at the default of 75 the brush size is 2 × progressToRadius(75); onProgressChanged
        // uses the same mapping, keeping brush and preview in step.
        int mValue = binding.rubberCircleView.progressToRadius(defaultProgress);
        mosaicView.setMinPenSize(1);
        mosaicView.setBrushSize(mValue * 2);
        binding.sbRubber.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int mValue = binding.rubberCircleView.progressToRadius(progress);
                mosaicView.setBrushSize(mValue * 2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The size preview circle shows only while the slider is being dragged.
                binding.rubberCircleLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                binding.rubberCircleLayout.setVisibility(View.GONE);
            }
        });
        // Undo and redo start disabled until the view reports history through updateNavigation.
        binding.btnRemoveBack.setEnabled(false);
        binding.btnRemoveBack.setOnClickListener(this::handleUndo);
        binding.btnRemoveResume.setEnabled(false);
        binding.btnRemoveResume.setOnClickListener(this::handleRedo);
        binding.btnClearAll.setOnClickListener(this::handleClear);
    }

    private void bindClickListeners() {
        binding.btnBack.setOnClickListener(this::hideFragment);
        binding.btnContinue.setEnabled(false);
        binding.btnContinue.setOnClickListener(this::handleApply);
        // Runs last, so the back and apply buttons are already wired even when the decode fails
        // and setup returns early.
        setupMosaicView();
    }

    private void attachMosaicView() {
        if (null == binding) {
            return;
        }
        mosaicView.prepare();
        mosaicView.setBrushImagePath(StringDecoder.decode("", ""));
        binding.doodleContainer.addView(mosaicView,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                ));
    }

    private void handleUndo(View view) {
        if (null != mosaicView) {
            mosaicView.undo();
        }
    }

    private void handleRedo(View view) {
        if (null != mosaicView) {
            mosaicView.redo();
        }
    }

    private void handleClear(View view) {
        if (null != mosaicView) {
            mosaicView.clear();
        }
    }

    private void hideFragment(View view) {
        getActivity().getSupportFragmentManager().beginTransaction().hide(this)
                .commitAllowingStateLoss();
    }

    /**
     * Only asks the view to export; the saved mask reaches the callback later, through processMask
     * and onMaskSaved.
     */
    private void handleApply(View view) {
        if (null != mosaicView) {
            mosaicView.export(2);
            notifyApplied();
        }
    }

    public void notifyApplied() {

    }

    // Saves the mask bitmap off the main thread and delivers the file on the main thread
    @Override
    public void processMask(Bitmap bitmap) {
        // Cancels an unfinished save so that only the newest mask is delivered.
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // The file is written on the io scheduler, while the result and any error are handled on
        // the main thread, because onMaskSaved works with the fragment manager.
        disposable = Observable.fromCallable(() -> saveMaskFile(bitmap))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMaskSaved, this::onMaskError);
    }

    /**
     * Apply is enabled by the same flag as undo, so it is available only while the view reports a
     * step that can be undone.
     */
    @Override
    public void updateNavigation(boolean canPre, boolean canNext) {
        //更新导航功能
        binding.btnContinue.setEnabled(canPre);
        binding.btnRemoveBack.setEnabled(canPre);
        binding.btnRemoveResume.setEnabled(canNext);
    }

    /**
     * Any exception thrown while saving goes to onMaskError through the Observable.
     */
    private static File saveMaskFile(Bitmap bitmap) throws Exception {
        return MediaFileUtils.saveBitmapToCache(bitmap, ImageMimeType.JPEG);
    }

    private void onMaskSaved(File file) throws Exception {
        onDismissed();
        // If the file is invalid or there is no callback, nothing is delivered and the fragment
        // stays visible.
        if (FileUtils.isValidFile(file) && null != callback) {
            RemoveObjectConfig removeObjectConfig = new RemoveObjectConfig();
            removeObjectConfig.setMaskPath(file.getPath());
            callback.onConfigReady(removeObjectConfig);
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .hide(this)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * The error is dropped and the fragment stays open, so the user can press apply again.
     */
    private void onMaskError(Throwable throwable) throws Exception {
        onDismissed();
    }

    public void onDismissed() {

    }

    /**
     * The callback is kept in a field and not in the arguments bundle, so a fragment that the
     * system recreates has no callback and onMaskSaved skips delivery.
     */
    public static EditorConfigRemoveObjectFragment newInstance(
            PhotoResultEditorActivity.EditCallback callback) {
        EditorConfigRemoveObjectFragment fragment = new EditorConfigRemoveObjectFragment();
        fragment.callback = callback;
        return fragment;
    }

    private void initViewModel() {
        toolConfigViewModel = new ViewModelProvider(getActivity()).get(ToolConfigViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        binding = FragmentEditorConfigRemoveObjectBinding.inflate(inflater, container, false);
        initViewModel();
        bindClickListeners();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pending save is disposed before binding is cleared, so a late result cannot run
        // against a destroyed view.
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }
        binding = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The GL view pauses and resumes with the fragment; it is null when the decode failed.
        if (null != mosaicView) {
            mosaicView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mosaicView) {
            mosaicView.onResume();
        }
    }
}
