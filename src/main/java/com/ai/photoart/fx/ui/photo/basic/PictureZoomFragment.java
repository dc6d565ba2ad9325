/*
 * Shows one image full-size from a path and closes on any tap. newInstance sets the path directly
 * on the field, onSaveInstanceState writes it to the bundle, and onViewCreated reads it back
 * through restoreState before handing it to Glide. This lets the path survive the system
 * recreating the fragment, when the field set by newInstance would otherwise be empty. Both the
 * background and the image call the host activity's back handling.
 */
package com.ai.photoart.fx.ui.photo.basic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.databinding.FragmentPictureZoomBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.ai.photoart.fx.settings.AppSettings;

/**
 * <p>描述：图片放大显示
 */
public class PictureZoomFragment extends BaseFragment {

    /**
     * Bundle key for the image path, built once when the class loads.
     */
    public static final String STATE_IMAGE_PATH = AppSettings.key(StringDecoder.decode("", ""), "STATE_IMAGE_PATH");

    private FragmentPictureZoomBinding binding;

    private String imagePath;

    private void onBackButtonClick(View v) {
        getActivity().onBackPressed();
    }

    private void onCloseButtonClick(View v) {
        getActivity().onBackPressed();
    }

    private void loadImage(String path) {
        // Glide ties the request to this fragment's lifecycle, so a load still running when the
        // fragment is destroyed is dropped; IMMEDIATE asks Glide to put it ahead of other queued
        // loads.
        Glide.with(this).load(path)
                .priority(Priority.IMMEDIATE)
                .into(binding.resultImage);
    }

    public static PictureZoomFragment newInstance(String imagePath) {
        PictureZoomFragment fragment = new PictureZoomFragment();
        // Stored on the field rather than in arguments, so it lives only until the instance is
        // recreated; onSaveInstanceState carries it across that.
        fragment.imagePath = imagePath;
        return fragment;
    }

    private void restoreState(@Nullable Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            imagePath = savedInstanceState.getString(STATE_IMAGE_PATH);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentPictureZoomBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_IMAGE_PATH, imagePath);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.container.setOnClickListener(this::onBackButtonClick);
        binding.resultImage.setOnClickListener(this::onCloseButtonClick);
        // Must run before loadImage: after recreation the field is null until the saved bundle
        // refills it.
        restoreState(savedInstanceState);
        loadImage(imagePath);
    }
}
