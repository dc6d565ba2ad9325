/*
 * Shows one generated result on a pager page, either as a video with playback controls or as an
 * image loaded through Glide. The record is stored in the arguments by newInstance and read back
 * in onCreateView. loadResult then chooses the viewer by a marker in the result path and sizes the
 * container to the media's aspect ratio. Visibility hints from the pager play or pause the video,
 * and the last hint is kept so a page that is already visible starts playing once its view is
 * ready.
 */
package com.ai.photoart.fx.ui.photo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ai.photoart.fx.beans.CustomGenerateRecord;
import com.ai.photoart.fx.common.utils.ImageAspectUtils;
import com.ai.photoart.fx.databinding.FragmentGenerateRecordItemBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;

import java.util.Locale;

public class GenerateRecordItemFragment extends BaseFragment {
    private static final String TAG = StringDecoder.decode("", "");
    private static final String ARG_RECORD = "record";
    private CustomGenerateRecord record;
    private FragmentGenerateRecordItemBinding binding;
    /**
     * Last value passed to setUserVisibleHint. It can arrive before the view exists, so loadResult
     * reads it to decide whether to start playback.
     */
    private boolean isVisibleToUser = false;

    private void initViews() {
    }

    private void togglePlayback(View view) {
        // A tap on the control overlay switches between paused and playing.
        if (binding.videoView.isPlaying()) {
            binding.videoView.pause();
        } else {
            binding.videoView.play();
        }
    }

    private void loadResult() {
        // Returns early when the fragment is detached or being removed, or when the record has no
        // result file; both viewers then keep their layout state.
        if (isDetached() || isRemoving() || null == record || TextUtils.isEmpty(record.getResultFilePath())) {
            return;
        }
        float ratio;
        // The result path is matched against a marker string to choose the video branch; any other
        // path is shown as an image.
        if (record.getResultFilePath().contains(StringDecoder.decode("", ""))) {
            binding.photoView.setVisibility(View.GONE);
            binding.videoView.setVisibility(View.VISIBLE);
            binding.videoControlView.setVisibility(View.VISIBLE);
            binding.videoControlView.setupVideoView(binding.videoView);
            binding.videoControlView.setOnClickListener(this::togglePlayback);
            binding.videoView.setVideoUri(record.getResultFilePath());
            ratio = ImageAspectUtils.getVideoRatio(record.getResultFilePath());
        } else {
            binding.photoView.setVisibility(View.VISIBLE);
            binding.videoView.setVisibility(View.GONE);
            binding.videoControlView.setVisibility(View.GONE);
            // Loads at immediate priority and shows the color_black_800 resource if loading fails.
            Glide.with(this)
                    .load(record.getResultFilePath())
                    .priority(Priority.IMMEDIATE)
                    .error(R.color.color_black_800)
                    .into(binding.photoView);
            ratio = ImageAspectUtils.getImageRatio(record.getResultFilePath());
        }
        if (isVisibleToUser) {
            // This also runs on the image branch, where videoView is hidden.
            binding.videoView.play();
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.lyResult.getLayoutParams();
        // Formatting with Locale.US keeps a dot as the decimal separator whatever the device
        // locale, which the numeric dimensionRatio string needs.
        layoutParams.dimensionRatio = String.format(Locale.US, StringDecoder.decode("", ""), ratio);
        binding.lyResult.setLayoutParams(layoutParams);
    }

    public static GenerateRecordItemFragment newInstance(CustomGenerateRecord record) {
        GenerateRecordItemFragment fragment = new GenerateRecordItemFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_RECORD, record);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentGenerateRecordItemBinding.inflate(inflater, container, false);
        // The record is read here, so it is set before onViewCreated calls loadResult.
        record = requireArguments().getParcelable(ARG_RECORD);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        loadResult();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Hints that arrive before onCreateView only store the flag. Once the view exists,
        // becoming visible plays the video and leaving pauses it.
        if (null != binding) {
            if (!isVisibleToUser) {
                binding.videoView.pause();
            } else {
                binding.videoView.play();
            }
        }

    }
}
