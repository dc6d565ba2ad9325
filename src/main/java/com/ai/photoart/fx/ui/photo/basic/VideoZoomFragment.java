/*
 * Full-size view of a recommended style's preview video. The recommend object is set by
 * newInstance, saved as a Parcelable in onSaveInstanceState and read back in restoreState.
 * bindRecommend then sizes the frame to the recommend's width and height, shows its cover picture
 * and plays its preview video. Taps on the root layout or the video call the host activity's back
 * handling.
 */
package com.ai.photoart.fx.ui.photo.basic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.databinding.FragmentVideoZoomBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.ui.common.BaseFragment;

import java.util.Locale;
import com.ai.photoart.fx.settings.AppSettings;

/**
 * <p>描述：视频大图查看
 */
public class VideoZoomFragment extends BaseFragment {

    /**
     * Bundle key under which the recommend is saved as a Parcelable.
     */
    public static final String STATE_RECOMMEND = AppSettings.key(StringDecoder.decode("", ""), "STATE_RECOMMEND");

    private FragmentVideoZoomBinding binding;

    private PhotoStyleRecommend recommend;

    private void onBackButtonClick(View v) {
        getActivity().onBackPressed();
    }

    private void onCloseButtonClick(View v) {
        getActivity().onBackPressed();
    }

    private void bindRecommend(PhotoStyleRecommend recommend) {

        // Both sides must be positive, which keeps the division below from dividing by zero and
        // leaves the layout's own ratio for unknown sizes; 1080 by 1920 gives 1.0f*1080/1920 =
        // 0.5625.
        if (recommend.getWidth() > 0 && recommend.getHeight() > 0) {
            ConstraintLayout.LayoutParams layoutParams
                    = (ConstraintLayout.LayoutParams) binding.videoLayout.getLayoutParams();
            layoutParams.dimensionRatio = String.format(Locale.US,
                    StringDecoder.decode("", ""), 1.0f*recommend.getWidth() / recommend.getHeight());
            binding.videoLayout.setLayoutParams(layoutParams);
        }

        // Called before the cover and source are set, so each bind starts the player from a
        // released state.
        binding.videoView.release();
        binding.videoView.loadCover(recommend.getPreviewListPic());
        binding.videoView.setVideoUri(recommend.getPreviewVideo());
        binding.videoView.play();
    }

    public static VideoZoomFragment newInstance(PhotoStyleRecommend recommend) {
        VideoZoomFragment fragment = new VideoZoomFragment();
        // Kept only in the field, so after the system recreates the fragment it is null until
        // restoreState reads the saved copy.
        fragment.recommend = recommend;
        return fragment;
    }

    private void restoreState(@Nullable Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            recommend = savedInstanceState.getParcelable(STATE_RECOMMEND);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentVideoZoomBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_RECOMMEND, recommend);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.rootLayout.setOnClickListener(this::onBackButtonClick);
        binding.videoView.setOnClickListener(this::onCloseButtonClick);
        // Must come before bindRecommend, which reads the recommend's fields straight away.
        restoreState(savedInstanceState);
        bindRecommend(recommend);
    }
}
