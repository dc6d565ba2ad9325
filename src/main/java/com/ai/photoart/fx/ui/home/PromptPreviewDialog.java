/*
 * Bottom sheet that shows a prompt text with a button that copies it to the clipboard. showDialog
 * sets the prompt directly on a new fragment and shows it. onCreateView dismisses the sheet when
 * prompt is null, which also happens to an instance rebuilt by the system, because the field is
 * not saved.
 */
package com.ai.photoart.fx.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.databinding.DialogPromptPreviewBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.ui.common.BaseBottomSheetDialogFragment;
import com.quametix.common.utils.StringUtils;

/**
 * 提示词预览弹窗
 */
public class PromptPreviewDialog extends BaseBottomSheetDialogFragment {

    /**
     * Fragment tag used when showing the sheet.
     */
    private static final String TAG = StringDecoder.decode("",
            "");

    private DialogPromptPreviewBinding binding;

    private String prompt;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (!hasValidArguments(getArguments(), savedInstanceState)) {
            dismissAllowingStateLoss();
            return null;
        }
        binding = DialogPromptPreviewBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        onSetupComplete();
    }

    private void onSetupComplete() {

    }

    private void setupViews() {
        // prompt is non-null here, since onCreateView returns no view otherwise.
        binding.tvPrompt.setText(prompt);
        binding.btnCopy.setOnClickListener(this::onCopyClicked);
    }

    private void onCopyClicked(View v) {
        // Clicks only arrive while the view exists, so the fragment is attached and requireContext
        // does not throw.
        StringUtils.copyToClipboard(requireContext(), prompt);
    }

    private boolean hasValidArguments(@Nullable Bundle args, @Nullable Bundle savedInstanceState) {
        // Only the prompt field matters; the bundle parameters are not read.
        return prompt != null;
    }

    // ==================== 跳转方法 ====================

    public static void showDialog(@NonNull FragmentManager fragmentManager,
                                  @NonNull String prompt) {
        // If show throws, for example after the FragmentManager saved its state, the exception is
        // printed and no dialog appears.
        try {
            PromptPreviewDialog previewDialog = new PromptPreviewDialog();
            previewDialog.prompt = prompt;
            previewDialog.show(fragmentManager, TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
