/*
 * Compound view that wraps a clip frame strip together with its play progress bar and left and
 * right frame handles. Each constructor inflates the layout into itself and hands those child
 * views to the inner clipContainer, so the handles and progress bar are driven by it. The public
 * setters only pass values through to clipContainer or the progress layout, so they all rely on
 * initViews having run.
 */
package com.ai.photoart.fx.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.databinding.ViewClipContainerBinding;

public class ClipContainerView extends FrameLayout {

    private ViewClipContainerBinding binding;

    public ClipContainerView(@NonNull Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Attached straight to this layout; every constructor calls this, so binding is never null
        // afterwards.
        binding = ViewClipContainerBinding.inflate(LayoutInflater.from(getContext()), this, true);
        binding.clipContainer.bindPlayProgress(binding.lyClipPlayProgress, binding.clipPlayProgressBar);
        binding.clipContainer.bindFrameLeft(binding.frameLeft, binding.frameLeftIv);
        binding.clipContainer.bindFrameRight(binding.frameRight, binding.frameRightIv);
    }

    public void setFrameBitmap(int checkCurrentIndex, Bitmap bitmapPath) {
        binding.clipContainer.addFrameBitmap(checkCurrentIndex, bitmapPath);
    }

    public void setFrameCount(int frameCount) {
        binding.clipContainer.setFrameCount(frameCount);
    }

    public void setMediaInfo(long durationMs, int frameCount, int frameCountInView) {
        binding.clipContainer.setMediaInfo(durationMs, frameCount, frameCountInView);
    }

    public void setClipPlayProgressVisibility(int visibility) {
        binding.lyClipPlayProgress.setVisibility(visibility);
    }

    public void setListener(ClipFrameContainerView.ClipFrameListener listener) {
        // Assigned to the inner view's field directly rather than through a setter.
        binding.clipContainer.listener = listener;
    }

    public void setProgress(long currentProgress) {
        binding.clipContainer.setProgress(currentProgress);
    }

    public ClipContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ClipContainerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


}
