/*
 * Bottom sheet that shows an image next to a grid of template styles, lets the user select one,
 * and reports it to a listener on confirm. show() hands in the image path, templates, span count
 * and listener as plain fields, not as arguments. onCreateView dismisses the sheet when these are
 * missing or invalid, which includes a recreated instance whose fields were never set.
 * selectedStyle drives the continue button's limit condition and enabled state.
 */
package com.ai.photoart.fx.ui.photo2video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.databinding.DialogStyleTemplateListBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseBottomSheetDialogFragment;
import com.ai.photoart.fx.ui.photo2video.adapter.StyleTemplateAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;

import java.util.ArrayList;

import app.business.BusinessTypes;

public class StyleTemplateListDialogFragment extends BaseBottomSheetDialogFragment {
    private static final String FRAGMENT_TAG = StringDecoder.decode("", "");
    private DialogStyleTemplateListBinding binding;
    private String imagePath;
    private ArrayList<PhotoStyle> templateList;
    private int spanCount;
    /**
     * The listener is held only in this field, so it exists only on the instance that show()
     * created.
     */
    private OnStyleSelectedListener callback;

    private StyleTemplateAdapter adapter;
    private PhotoStyle selectedStyle;

    private void observeCount() {
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onCountChanged);
    }

    private void setupContent() {
        // The first template's business type picks the title; checkArguments ensures the list is
        // not empty.
        BusinessTypes businessType = BusinessTypes.fromValue(templateList.get(0).getBusinessType());
        if (businessType == BusinessTypes.IMAGE_EDITOR) {
            binding.tvTitle.setText(R.string.image_editor);
        } else {
            binding.tvTitle.setText(R.string.ai_filter);
        }

        binding.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount, GridLayoutManager.VERTICAL, false));
        adapter = new StyleTemplateAdapter(spanCount, R.color.color_black_800, new StyleTemplateAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(PhotoStyle photoStyle) {
                // Each click replaces the selection, marks it in the adapter and updates the
                // continue button.
                selectedStyle = photoStyle;
                adapter.setSelected(selectedStyle);
                binding.btnContinue.setLimitCondition(LimitCondition.obtainStyle(selectedStyle));
                binding.btnContinue.setEnabled(selectedStyle != null);
            }
        });
        adapter.setData(templateList);
        binding.recyclerView.setAdapter(adapter);

        Glide
                .with(binding.ivOrigin)
                .load(imagePath)
                .priority(Priority.IMMEDIATE)
                .into(binding.ivOrigin);

        // Before any click selectedStyle is null, so the continue button starts disabled.
        binding.btnContinue.setLimitCondition(LimitCondition.obtainStyle(selectedStyle));
        binding.btnContinue.setEnabled(selectedStyle != null);
        binding.btnContinue.setOnClickListener(this::onConfirmClick);
    }

    private void onCountChanged(Integer adCount) {
        // The vip value is passed straight to the continue button.
        binding.btnContinue.setVipType(adCount);
    }

    private void onConfirmClick(View view) {
        // The listener fires only when both it and a selection exist, but the sheet is dismissed
        // either way.
        if (callback != null && selectedStyle != null) {
            callback.onStyleSelected(selectedStyle);
        }
        dismissAllowingStateLoss();
    }

    private boolean checkArguments(@Nullable Bundle arguments, @Nullable Bundle savedInstanceState) {
        // Both parameters are ignored; only the fields set by show() are checked, and the span
        // count must be at least 1 for the grid.
        return imagePath != null && templateList != null && !templateList.isEmpty() && spanCount >= 1;
    }

    public static void show(FragmentManager fragmentManager, String imagePath, ArrayList<PhotoStyle> templateStyles, int spanCount, OnStyleSelectedListener callback) {
        // Any exception from creating or showing the sheet is printed and swallowed, so callers
        // get no error.
        try {
            StyleTemplateListDialogFragment dialogFragment = new StyleTemplateListDialogFragment();
            dialogFragment.imagePath = imagePath;
            dialogFragment.templateList = templateStyles;
            dialogFragment.spanCount = spanCount;
            dialogFragment.callback = callback;
            dialogFragment.show(fragmentManager, FRAGMENT_TAG);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning null skips onViewCreated, so setupContent never runs with invalid input.
        if (!checkArguments(getArguments(), savedInstanceState)) {
            dismissAllowingStateLoss();
            return null;
        }

        binding = DialogStyleTemplateListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupContent();
        observeCount();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The adapter stays null when onCreateView dismissed early, so it is released only if it
        // was built.
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public interface OnStyleSelectedListener {
        void onStyleSelected(PhotoStyle photoStyle);
    }
}
