/*
 * show() builds the dialog, writes the path, media kind and callback straight into fields, then
 * shows it. The view step hides either the image or the video player and loads the saved result.
 * It then fills a horizontal share list whose taps pass the share type to the callback. These
 * fields are not saved in arguments, so a copy re-created by the system after process death or a
 * configuration change starts with a null path and closes itself in onCreateView. onDestroyView
 * releases the video player.
 */
package com.ai.photoart.fx.ui.photo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ai.photoart.fx.IntroCatalog;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.ShareType;
import com.ai.photoart.fx.databinding.DialogCommonSavedBinding;
import com.ai.photoart.fx.ui.common.BaseBottomSheetDialogFragment;
import com.ai.photoart.fx.ui.photo.adapter.ShareAdapter;
import com.bumptech.glide.Glide;

/**
 * Shown when a result was saved to the gallery: the saved picture or video and the share targets.
 */
public class CommonSavedDialogFragment extends BaseBottomSheetDialogFragment {

    public interface ShareCallback {
        void onShare(@ShareType int type);
    }

    private DialogCommonSavedBinding binding;
    private String resultPath;
    private boolean isVideo;
    private ShareCallback callback;

    public static void show(FragmentManager fragmentManager, String resultPath, boolean isVideo, ShareCallback callback) {
        try {
            CommonSavedDialogFragment dialog = new CommonSavedDialogFragment();
            dialog.resultPath = resultPath;
            dialog.isVideo = isVideo;
            dialog.callback = callback;
            // show() can throw, for example once the host's state is saved. The catch prints the
            // trace and drops the dialog rather than crashing the caller.
            dialog.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null path means there is nothing to show, as in a system re-creation. Returning no
        // view also means onViewCreated is never called, so the binding stays null.
        if (resultPath == null) {
            dismissAllowingStateLoss();
            return null;
        }
        binding = DialogCommonSavedBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.btnClose.setOnClickListener(v -> dismissAllowingStateLoss());
        // Videos play inline. For images the player and the duration label are hidden and Glide
        // loads the path into the image view.
        if (isVideo) {
            binding.imageView.setVisibility(View.GONE);
            binding.videoView.setVisibility(View.VISIBLE);
            binding.videoView.setVideoUri(resultPath);
            binding.videoView.play();
        } else {
            binding.videoView.setVisibility(View.GONE);
            binding.tvDuration.setVisibility(View.GONE);
            Glide.with(binding.imageView).load(resultPath).into(binding.imageView);
        }

        ShareAdapter shareAdapter = new ShareAdapter();
        shareAdapter.setShowTitle(true);
        shareAdapter.setDataList(IntroCatalog.createShareItems());
        shareAdapter.setOnItemClickListener(item -> {
            // The callback is read at tap time and may be null; a tap then does nothing.
            if (callback != null) {
                callback.onShare(item.getType());
            }
        });
        binding.shareRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.shareRecyclerView.setAdapter(shareAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Checked because the binding is never created when onCreateView left early. Releasing
        // here frees the player whenever the view goes away, not only when the dialog is closed.
        if (binding != null) {
            binding.videoView.release();
        }
    }
}
