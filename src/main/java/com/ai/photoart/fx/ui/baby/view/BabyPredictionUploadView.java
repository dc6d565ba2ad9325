/*
 * Upload panel with two parent photo slots and a generate button. Slot clicks and the generate
 * click are forwarded to the listener set by setCallback, and clicks before a listener exists are
 * ignored. setMotherImage and setFatherImage store the path, load a preview with Glide, reveal a
 * companion view and re-check the generate state, so generate is enabled only once both paths are
 * non-empty. The limit condition and vip type are passed straight through to the generate button.
 */
package com.ai.photoart.fx.ui.baby.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.databinding.ViewBabyPredictionUploadBinding;
import com.ai.photoart.fx.settings.VipType;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;

public class BabyPredictionUploadView extends FrameLayout {

    private ViewBabyPredictionUploadBinding binding;

    /**
     * Implemented by the host screen. requestGender receives the two paths this view stored.
     */
    public interface OnUploadListener {
        void requestGender(String motherPath, String fatherPath);
        void pickMother();
        void pickFather();
    }

    private OnUploadListener listener;

    private final String tag = StringDecoder.decode("", "");

    private String motherPath;
    private String fatherPath;

    public BabyPredictionUploadView(@NonNull Context context) {
        super(context);

        initViews(context);
    }

    public BabyPredictionUploadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public BabyPredictionUploadView(@NonNull Context context, @Nullable AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    /**
     * All three constructors funnel here. Inflating with attachToRoot true makes the layout a
     * child of this FrameLayout.
     */
    private void initViews(Context context) {
        binding = ViewBabyPredictionUploadBinding.inflate(LayoutInflater.from(context),
                this,
                true);
        bindClicks();
    }

    private void bindClicks() {
        // libraryButton picks the mother, imgToImgButton picks the father, and changeOriginButton
        // generates.
        binding.libraryButton.setOnClickListener(this::onMotherClick);
        binding.imgToImgButton.setOnClickListener(this::onFatherClick);
        binding.changeOriginButton.setOnClickListener(this::onGenerateClick);

        // Both paths are still null at this point, so generate starts disabled.
        updateGenerateState();
    }

    private void onMotherClick(View view) {
        if (listener != null) {
            listener.pickMother();
        }
    }

    private void onFatherClick(View view) {
        if (listener != null) {
            listener.pickFather();
        }
    }

    private void onGenerateClick(View view) {
        if (listener != null) {
            // Because the button is disabled until both paths are set, the paths passed here are
            // normally non-empty.
            listener.requestGender(motherPath, fatherPath);
        }
    }

    // Generating is only possible once both parent photos are chosen
    private void updateGenerateState() {
        // For example, with the mother set and the father still null, enabled is false.
        boolean enabled = !TextUtils.isEmpty(motherPath)
                && !TextUtils.isEmpty(fatherPath);
        binding.changeOriginButton.setEnabled(enabled);
    }

    public void setFatherImage(String path) {
        this.fatherPath = path;

        // The father preview loads at IMMEDIATE priority with a dark placeholder while loading.
        Glide.with(binding.gridPhotoButton)
                .load(path)
                .priority(Priority.IMMEDIATE)
                .placeholder(R.color.color_black_800)
                .into(binding.gridPhotoButton);
        // Revealed after the first father pick; nothing here hides it again.
        binding.backButton.setVisibility(View.VISIBLE);

        updateGenerateState();
    }

    public void setMotherImage(String path) {
        this.motherPath = path;

        Glide.with(binding.imageEditorButton)
                .load(path)
                .priority(Priority.IMMEDIATE)
                .placeholder(R.color.color_black_800)
                .into(binding.imageEditorButton);
        // Mirrors the father slot: revealed after the first mother pick and never hidden here.
        binding.boostButton.setVisibility(View.VISIBLE);

        updateGenerateState();
    }

    public void setPhotoStyle(PhotoStyle photoStyle) {
        // Uses the same style-based limit condition that the activity checks before generating.
        binding.changeOriginButton.setLimitCondition(
                LimitCondition.obtainStyle(photoStyle));
    }

    public void setVipType(@VipType int vipType) {
        binding.changeOriginButton.setVipType(vipType);
    }

    public void setCallback(OnUploadListener listener) {
        this.listener = listener;
    }
}
