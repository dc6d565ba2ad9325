/*
 * Shows a dialog with a loading animation after a task has been handed off. Its only action, Got
 * it, closes the dialog. The task id given to showDialog is kept on the instance and can be read
 * through getTaskId. The animation starts together with the view and is cancelled before the view
 * is destroyed.
 */
package com.ai.photoart.fx.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.databinding.DialogTaskProcessBinding;
import com.ai.photoart.fx.ui.common.BaseDialogFragment;

/**
 * Tells the user that a task was created and is being processed; its result lands in the task history.
 */
public class TaskProcessDialogFragment extends BaseDialogFragment {

    private static final String TAG = StringDecoder.decode("", "");

    private DialogTaskProcessBinding binding;
    @Nullable
    private String taskId;

    public static void showDialog(@NonNull FragmentManager fragmentManager, @Nullable String taskId) {
        try {
            TaskProcessDialogFragment fragment = new TaskProcessDialogFragment();
            // Stored only in a field, so it reads as null again if the system recreates the
            // fragment.
            fragment.taskId = taskId;
            fragment.show(fragmentManager, TAG);
        } catch (Exception e) {
            // A failed show is printed and swallowed, so the dialog is just skipped.
            e.printStackTrace();
        }
    }

    @Nullable
    public String getTaskId() {
        return taskId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogTaskProcessBinding.inflate(inflater, container, false);
        binding.btnGotIt.setOnClickListener(this::onGotItClick);
        binding.ivLoading.playAnimation();
        return binding.getRoot();
    }

    private void onGotItClick(View view) {
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        if (binding != null) {
            // Stops the animation started in onCreateView so it does not keep running on a view
            // that is being torn down. binding is checked because it is only assigned once
            // onCreateView has run.
            binding.ivLoading.cancelAnimation();
        }
        super.onDestroyView();
    }
}
