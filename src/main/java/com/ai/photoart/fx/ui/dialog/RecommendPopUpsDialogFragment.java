/*
 * Pop-up dialog that promotes one recommended style with a preview video or image and its title,
 * intro and button texts, and reports a tap through Callback. Building the view marks the guide
 * for that business type as shown. StyleConfig.isStyle(context, 3) chooses between a plain text
 * layout and an ad-frame layout. Close only dismisses, while the main area and the button call
 * onRecommendClick and then dismiss.
 */
package com.ai.photoart.fx.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.databinding.DialogRecommendPopUpsBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseDialogFragment;
import com.ai.photoart.fx.widget.ExoPlayerVideoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import config.StyleConfig;

public class RecommendPopUpsDialogFragment extends BaseDialogFragment {

    private Callback callback;

    private PhotoStyleRecommend recommend;

    private DialogRecommendPopUpsBinding binding;

    /**
     * Any exception from showing is printed and swallowed, so the caller does not learn whether
     * the dialog appeared.
     */
    public static void show(FragmentManager fm, PhotoStyleRecommend recommend, Callback callback) {
        try {
            RecommendPopUpsDialogFragment fragment = new RecommendPopUpsDialogFragment();
            fragment.recommend = recommend;
            fragment.callback = callback;
            fragment.show(fm, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogRecommendPopUpsBinding.inflate(inflater, container, false);
        // Without a recommendation, the inflated root is still returned so the lifecycle goes on
        // while the dismissal runs.
        if (recommend == null) {
            dismissAllowingStateLoss();
            return binding.getRoot();
        }

        // The guide is marked shown as soon as the view is built, so it counts even if the user
        // closes it right away.
        AppSettings.BusinessFlagPrefs.markGuideShown(getContext(), recommend.getBusinessType());

        // A non-empty preview video takes priority: it plays muted, with its cover loaded first.
        // Otherwise an image is center-cropped and loaded at immediate priority.
        if (!TextUtils.isEmpty(recommend.getPreviewVideo())) {
            ExoPlayerVideoView videoPlayer = new ExoPlayerVideoView(getContext());
            binding.content.addView(videoPlayer);
            videoPlayer.mute();
            videoPlayer.loadCover(recommend.getPreviewVideoCover());
            videoPlayer.setVideoUri(recommend.getPreviewVideo());
            videoPlayer.play();
        } else {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            binding.content.addView(image);
            Glide.with(this)
                    .load(recommend.getPromoteRes())
                    .priority(Priority.IMMEDIATE)
                    .into(image);
        }

        // When true, the ad-frame views are shown and the plain title, intro and button are
        // hidden; when false, the reverse. Only one set is visible.
        boolean isThreeItem = StyleConfig.isStyle(getContext(), 3);

        binding.tvTitle.setText(recommend.getTitleText());
        binding.tvIntro.setText(recommend.getIntroText());
        binding.tvButton.setText(recommend.getButtonText());
        binding.tvTitle.setVisibility(isThreeItem ? View.GONE : View.VISIBLE);
        binding.tvIntro.setVisibility(isThreeItem ? View.GONE : View.VISIBLE);
        binding.tvButton.setVisibility(isThreeItem ? View.GONE : View.VISIBLE);

        // The ad frame gets the title and intro text, but no button text is set for it here.
        binding.tvTitleAdFrame.setText(recommend.getTitleText());
        binding.tvDescAdFrame.setText(recommend.getIntroText());
        binding.lyAdFrame.setVisibility(isThreeItem ? View.VISIBLE : View.GONE);
        binding.lyBtnAdFrame.setVisibility(isThreeItem ? View.VISIBLE : View.GONE);

        binding.btnClose.setOnClickListener(this::onCloseClick);

        View.OnClickListener actionListener = this::onActionClick;
        // The whole main area and the button share one listener, so either one starts the action.
        binding.lyMain.setOnClickListener(actionListener);
        binding.tvButton.setOnClickListener(actionListener);

        return binding.getRoot();
    }

    private void onCloseClick(View view) {
        dismissAllowingStateLoss();
    }

    private void onActionClick(View view) {
        if (callback != null && recommend != null) {
            callback.onRecommendClick(recommend);
        }
        dismissAllowingStateLoss();
    }

    public interface Callback {

        void onRecommendClick(PhotoStyleRecommend recommend);
    }
}
