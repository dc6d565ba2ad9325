/*
 * Holds the photo for a photo-to-video template and lets the user choose how to supply it.
 * setUploadTypeItems builds one tab per offered source and keeps uploadType on one of them. A tap
 * on the upload button calls the callback picker that matches uploadType. The host hands the
 * chosen photo back through one of the set...Image methods, which all end in showImage. showImage
 * stores imagePath and enables the generate button, and generate clicks reach the callback only
 * while a path is set; while the callback is null, every callback call is skipped.
 */
package com.ai.photoart.fx.ui.photo2video.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.ViewPhotoToVideoUploadBinding;
import com.ai.photoart.fx.material.model.MaterialUploadType;
import com.ai.photoart.fx.settings.VipType;
import com.ai.photoart.fx.widget.CustomTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The photo slot of the photo-to-video screen: the upload sources a template offers (camera, video, style
 * lists), the photo picked for the chosen source, and the generate button.
 */
public class PhotoToVideoUploadView extends FrameLayout {

    public interface UploadCallback {
        void onPickCenterImage(boolean any);

        void onPickBodyImage(boolean any);

        void onPickCoupleImage(boolean isCouple);

        void updateTipsVisibility();

        void onPickSingleBodyImage(boolean any);

        void onGenerateClick();
    }

    /** Photos picked as a couple or group frame: more than one person in one picture. */
    private static final Set<String> collagePaths = new HashSet<>();

    private ViewPhotoToVideoUploadBinding binding;
    private UploadCallback callback;
    private final List<MaterialUploadType> uploadTypes = new ArrayList<>();
    /**
     * Starts as VIDEO; setUploadTypeItems replaces it with the first offered source when VIDEO is
     * not among them.
     */
    private MaterialUploadType uploadType = MaterialUploadType.VIDEO;
    /**
     * Set by setUploadTypeItems and passed on to the pick callbacks that take an any flag.
     */
    private boolean anyFace;
    private String imagePath;

    public PhotoToVideoUploadView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public PhotoToVideoUploadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PhotoToVideoUploadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /** Whether the photo was picked as one picture of several people. */
    public static boolean getImageInfo(String path) {
        return path != null && collagePaths.contains(path);
    }

    private void initView(Context context) {
        binding = ViewPhotoToVideoUploadBinding.inflate(LayoutInflater.from(context), this, true);
        binding.uploadButton.setOnClickListener(this::onUploadClick);
        binding.generateButton.setOnClickListener(this::onGenerateClick);
        // Builds a single VIDEO tab at once so the view is usable before a template is set; the
        // callback is still null here, so no tips update runs.
        setUploadTypeItems(null, false);
    }

    private void onUploadClick(View view) {
        if (callback == null) {
            return;
        }
        // CAMERA and STYLE_LIST pass anyFace. The pair and group lists both pick a couple image,
        // with true for a pair and false for a group. VIDEO, or any other source, falls through to
        // the single-body picker.
        switch (uploadType) {
            case CAMERA:
                callback.onPickCenterImage(anyFace);
                break;
            case STYLE_LIST:
                callback.onPickBodyImage(anyFace);
                break;
            case STYLE_LIST_PAIR:
                callback.onPickCoupleImage(true);
                break;
            case STYLE_LIST_GROUP:
                callback.onPickCoupleImage(false);
                break;
            default:
                callback.onPickSingleBodyImage(anyFace);
                break;
        }
    }

    private void onGenerateClick(View view) {
        // The tap is ignored when there is no callback or no photo yet.
        if (callback != null && !TextUtils.isEmpty(imagePath)) {
            callback.onGenerateClick();
        }
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public void setPhotoStyle(PhotoStyle photoStyle) {
        binding.generateButton.setLimitCondition(LimitCondition.obtainStyle(photoStyle));
    }

    public void updateCount(@VipType int vipType) {
        binding.generateButton.setVipType(vipType);
    }

    /** The sources the template offers; none means the photo is animated as it is. */
    public void setUploadTypeItems(@Nullable List<MaterialUploadType> items, boolean any) {
        anyFace = any;
        uploadTypes.clear();
        if (items != null) {
            uploadTypes.addAll(items);
        }
        // An empty or null list falls back to VIDEO alone. For example, with items [CAMERA,
        // STYLE_LIST] while uploadType is VIDEO: VIDEO is not offered, so uploadType becomes
        // CAMERA, two tabs are added and the tab bar is shown.
        if (uploadTypes.isEmpty()) {
            uploadTypes.add(MaterialUploadType.VIDEO);
        }
        if (!uploadTypes.contains(uploadType)) {
            uploadType = uploadTypes.get(0);
        }
        // Tabs are added in the order of uploadTypes, so child i stands for uploadTypes.get(i);
        // selectUploadType relies on this.
        binding.typeContainer.removeAllViews();
        for (MaterialUploadType type : uploadTypes) {
            CustomTextView tab = new CustomTextView(getContext());
            tab.setText(getTypeTitle(type));
            // 12 dp left and right, and half that above and below.
            int padding = DisplayUtils.dp2px(getContext(), 12f);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            tab.setOnClickListener(v -> selectUploadType(type));
            binding.typeContainer.addView(tab);
        }
        // A single source needs no choice, so the bar is hidden, but that source is still selected
        // below.
        binding.typeContainer.setVisibility(uploadTypes.size() > 1 ? VISIBLE : GONE);
        selectUploadType(uploadType);
    }

    private int getTypeTitle(MaterialUploadType type) {
        // All style list sources share the template title.
        switch (type) {
            case CAMERA:
                return R.string.camera;
            case VIDEO:
                return R.string.video;
            default:
                return R.string.template;
        }
    }

    private void selectUploadType(MaterialUploadType type) {
        uploadType = type;
        for (int i = 0; i < binding.typeContainer.getChildCount(); i++) {
            binding.typeContainer.getChildAt(i).setSelected(uploadTypes.get(i) == type);
        }
        // Lets the host recompute its tips for the newly selected source.
        if (callback != null) {
            callback.updateTipsVisibility();
        }
    }

    public MaterialUploadType getUploadType() {
        return uploadType;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setBodyImage(String path, boolean any) {
        showImage(path);
    }

    public void setCenterImage(String path, boolean any) {
        showImage(path);
    }

    public void setCoupleImage(String path, boolean isCouple) {
        // Marks the path as a photo of several people for getImageInfo, for pairs and groups
        // alike.
        collagePaths.add(path);
        showImage(path);
    }

    public void setSingleBodyImage(String path) {
        showImage(path);
    }

    public void setCropImage(String path) {
        showImage(path);
    }

    private void showImage(String path) {
        imagePath = path;
        // IMMEDIATE asks Glide to run this load ahead of lower-priority requests; the dark
        // placeholder shows until the image arrives.
        Glide.with(this)
                .load(path)
                .priority(Priority.IMMEDIATE)
                .placeholder(R.color.color_black_800)
                .into(binding.imageView);
        // An empty path brings the hint back and disables generate.
        binding.hintText.setVisibility(TextUtils.isEmpty(path) ? VISIBLE : GONE);
        binding.generateButton.setEnabled(!TextUtils.isEmpty(path));
    }
}
