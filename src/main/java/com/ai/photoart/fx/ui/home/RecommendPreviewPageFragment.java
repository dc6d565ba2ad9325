/*
 * Shows one recommended style as a full page: a preview video or picture sized to the style's
 * aspect ratio, a business label and title, a strip of original pictures, a prompt with an
 * optional expand button, and an action button. The PhotoStyleRecommend arrives as a Parcelable
 * argument read in onCreate. onViewCreated then decides whether there is a preview video and runs
 * the bind steps in order, each reading the shared recommend and binding fields. Video playback
 * follows the fragment lifecycle: onResume re-registers the playback listener and plays, and
 * onPause pauses. onDestroyView drops the binding, so later callbacks that check it for null do
 * nothing.
 */
package com.ai.photoart.fx.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.business.BusinessTypes;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.StyleClickHandler;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.common.utils.MediaRefUtils;
import com.ai.photoart.fx.databinding.FragmentRecommendPreviewPageBinding;
import com.ai.photoart.fx.databinding.ItemRecommendOriginPicBinding;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.ui.common.DataBoundListAdapter;
import com.ai.photoart.fx.ui.photo.basic.PictureZoomActivity;
import com.ai.photoart.fx.ui.photo.basic.StyleBusinessHelper;
import com.ai.photoart.fx.widget.ExoPlayerVideoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.List;
import java.util.Locale;
import com.ai.photoart.fx.settings.AppSettings;

public class RecommendPreviewPageFragment extends Fragment {

    /**
     * Bundle key that newInstance writes the recommend under and onCreate reads it back from; both
     * sides must use this same constant.
     */
    private static final String ARG_RECOMMEND = AppSettings.key(StringDecoder.decode("", ""), "ARG_RECOMMEND");

    /**
     * Read from the arguments in onCreate; it stays null when no arguments were set, and then
     * onViewCreated binds nothing.
     */
    private PhotoStyleRecommend recommend;
    /**
     * Set in onViewCreated from whether the preview video URI is non-empty; every video-related
     * method returns early while it is false.
     */
    private boolean hasPreviewVideo;
    /**
     * Non-null only between onCreateView and onDestroyView; callbacks that can run later, such as
     * posted runnables and playback events, check it first.
     */
    private FragmentRecommendPreviewPageBinding binding;

    /**
     * Created lazily once per view and reused, so repeated setupVideoPlayer calls re-add the same
     * instance rather than a new one each time.
     */
    @Nullable
    private ExoPlayerVideoView.PlaybackListener playbackListener;

    /**
     * Called from setupPreviewMedia, whenever the video view attaches to a window, and from
     * onResume, so it clears existing listeners before adding its own to avoid piling up
     * registrations. It ends with updatePlayIcons because the player may already be ready or
     * buffering before the listener was attached, and that state change would not be reported
     * again.
     */
    private void setupVideoPlayer() {
        if (binding == null || !hasPreviewVideo) {
            return;
        }
        binding.videoControlView.setupVideoView(binding.videoView);
        binding.videoView.clearPlaybackListeners();
        if (playbackListener == null) {
            playbackListener = new ExoPlayerVideoView.PlaybackListener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {

                }

                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    // Playback events can still arrive after onDestroyView has nulled the binding.
                    if (binding == null) {
                        return;
                    }
                    // 只有读取到第一帧才显示控制按钮
                    binding.videoControlView.setVisibility(playbackState == 3 ? View.VISIBLE : View.INVISIBLE);
                    // In state 3 the control shows and the loading view hides, in state 2 the
                    // reverse; any other state hides both.
                    binding.loadingView.setVisibility(playbackState == 2 ? View.VISIBLE : View.INVISIBLE);
                }
            };
        }
        binding.videoView.addPlaybackListener(playbackListener);
        updatePlayIcons();
    }

    private void setupPreviewMedia() {

        // ratio
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) binding.content.getLayoutParams();
        // Example: width 1080 and height 1920 give 0.5625, which is formatted into the ratio
        // string with the US locale so the decimal separator is always a dot. If either side is
        // zero, the fallback string is used, so the float division never yields an infinite or NaN
        // ratio.
        if (recommend.getWidth() != 0 && recommend.getHeight() != 0) {
            lp.dimensionRatio = String.format(Locale.US, StringDecoder.decode("", ""), ((float) recommend.getWidth()) / recommend.getHeight());
        } else {
            lp.dimensionRatio = StringDecoder.decode("", "");
        }
        binding.content.setLayoutParams(lp);

        // The control starts invisible and the loading view visible; the playback listener or
        // updatePlayIcons switches them once the player reports a state.
        if (hasPreviewVideo) {
            binding.imageView.setVisibility(View.GONE);
            binding.videoView.setVisibility(View.VISIBLE);

            binding.videoControlView.setVisibility(View.INVISIBLE);
            binding.videoControlView.setOnClickListener(this::onPlayButtonClick);

            binding.loadingView.setVisibility(View.VISIBLE);

            setupVideoPlayer();
            binding.videoView.loadCover(recommend.getPreviewVideoCover());
            binding.videoView.setVideoUri(recommend.getPreviewVideo());
            // Each attach to a window re-registers the listener and resyncs the icons; detaching
            // does nothing.
            binding.videoView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(@NonNull View v) {
                    setupVideoPlayer();
                }

                @Override
                public void onViewDetachedFromWindow(@NonNull View v) {

                }
            });
        } else {
            // Picture branch: all video widgets, including the control and loading views, are GONE
            // so they take no space.
            binding.imageView.setVisibility(View.VISIBLE);
            binding.videoView.setVisibility(View.GONE);

            binding.videoControlView.setVisibility(View.GONE);
            binding.loadingView.setVisibility(View.GONE);
            Glide.with(this)
                    .load(recommend.getPreviewPic())
                    .into(binding.imageView);
        }
    }

    private void bindTitle() {
        // The business label is derived from the business type through StyleBusinessHelper, while
        // the title is taken as stored.
        binding.tvBusiness.setText(StyleBusinessHelper.getTitleText(requireContext(), recommend.getBusinessType()));
        binding.tvTitle.setText(recommend.getTitleText());
    }

    /**
     * Hides the strip for a null or empty list. Otherwise it builds a fresh adapter on each call,
     * and a tap on a picture goes to onOriginPicClick.
     */
    private void bindOriginPics() {
        List<String> pics = recommend.getOriginPicList();

        if (pics == null || pics.isEmpty()) {
            binding.rvOriginPic.setVisibility(View.GONE);
            return;
        }
        binding.rvOriginPic.setVisibility(View.VISIBLE);

        OriginPicAdapter adapter = new OriginPicAdapter();
        adapter.setOnPicClickListener(this::onOriginPicClick);
        binding.rvOriginPic.setAdapter(adapter);
        adapter.setItems(pics);
    }

    /**
     * Hides the whole prompt block for a null or empty prompt. For business types in the reference
     * category, references are resolved through MediaRefUtils first, and that resolved text is
     * what both the text view and the expand dialog receive.
     */
    private void bindPrompt() {
        String prompt = recommend.getPrompt();
        if (TextUtils.isEmpty(prompt)) {
            binding.lyPrompt.setVisibility(View.GONE);
            return;
        }
        if (BusinessTypes.categoryOf(recommend.getBusinessType()) == BusinessTypes.PROMPT_REF_CATEGORY) {
            prompt = MediaRefUtils.resolveRefs(requireContext(), prompt);
        }
        binding.lyPrompt.setVisibility(View.VISIBLE);
        // Hidden until updatePromptEllipsis has measured the laid-out text.
        binding.btnExtend.setVisibility(View.GONE);

        // The lambda needs an effectively final copy because prompt may be reassigned above.
        String finalPrompt = prompt;
        binding.btnExtend.setOnClickListener(v -> onPromptClick(finalPrompt, v));

        binding.tvPrompt.setText(prompt);
        // Posted so the check runs after the TextView has laid out the new text; before that
        // getLayout can return null.
        binding.tvPrompt.post(this::updatePromptEllipsis);
    }

    private void bindButton() {

        // An empty button text keeps the label the layout already has.
        if (!TextUtils.isEmpty(recommend.getButtonText())) {
            binding.btnTryIt.setText(recommend.getButtonText());
        }

        binding.btnTryIt.setOnClickListener(this::onActionClick);
    }

    /**
     * Toggles between pause and play from the player's current state.
     */
    private void onPlayButtonClick(View view) {
        if (binding.videoView.isPlaying()) {
            binding.videoView.pause();
        } else {
            binding.videoView.play();
        }
    }

    private void onOriginPicClick(View view, String url) {
        // Empty or null URLs are ignored so the zoom screen never opens without a picture.
        if (!TextUtils.isEmpty(url)) {
            PictureZoomActivity.launch(requireActivity(), view, url);
        }
    }

    private void onPromptClick(String prompt, View view) {
        PromptPreviewDialog.showDialog(getParentFragmentManager(), prompt);
    }

    /**
     * Example: a prompt laid out in two lines whose second line has ellipsized characters shows
     * the button; a one-line prompt, or two full lines with nothing cut, hides it. INVISIBLE,
     * unlike the GONE set in bindPrompt, keeps the button's space reserved.
     */
    private void updatePromptEllipsis() {
        if (binding == null) {
            return;
        }
        Layout layout = binding.tvPrompt.getLayout();
        // 第 2 行被省略时显示展开按钮
        if (layout != null
                && layout.getLineCount() >= 2
                && layout.getEllipsisCount(1) > 0) {
            binding.btnExtend.setVisibility(View.VISIBLE);
        } else {
            binding.btnExtend.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Passes the recommend to StyleClickHandler with the RECOMMEND tab category, then finishes the
     * host activity so the preview closes.
     */
    private void onActionClick(View view) {
        StyleClickHandler.handleStyleClick(requireActivity(),
                getParentFragmentManager(),
                recommend,
                TabCategory.RECOMMEND);
        requireActivity().finish();
    }

    /**
     * The recommend goes into the fragment arguments as a Parcelable, so it is restored when the
     * system recreates the fragment.
     */
    public static RecommendPreviewPageFragment newInstance(@NonNull PhotoStyleRecommend recommend) {
        RecommendPreviewPageFragment fragment = new RecommendPreviewPageFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_RECOMMEND, recommend);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Acts only while the player is ready or buffering and otherwise leaves visibility as it was;
     * if both are true, ready wins and the control is shown.
     */
    private void updatePlayIcons() {
        if (binding == null || !hasPreviewVideo) {
            return;
        }
        boolean isReady = binding.videoView.isReady();
        boolean isBuffering = binding.videoView.isBuffering();
        if (!isReady && !isBuffering) {
            return;
        }
        if (isReady) {
            binding.videoControlView.setVisibility(View.VISIBLE);
            binding.loadingView.setVisibility(View.INVISIBLE);
        } else {
            binding.videoControlView.setVisibility(View.INVISIBLE);
            binding.loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Missing arguments leave recommend null, and onViewCreated then skips all binding.
        if (arguments == null) {
            return;
        }
        recommend = arguments.getParcelable(ARG_RECOMMEND);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentRecommendPreviewPageBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the listener makes the next view get a new instance from setupVideoPlayer
        // instead of one holding callbacks for the old view.
        playbackListener = null;
        binding = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops video playback whenever the fragment leaves the foreground.
        if (binding != null && hasPreviewVideo) {
            binding.videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (binding != null && hasPreviewVideo) {
            // The listener is re-registered before playback resumes, so state changes caused by
            // play are reported to this view.
            setupVideoPlayer();
            binding.videoView.play();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (recommend == null) {
            return;
        }
        // Must be computed before setupPreviewMedia, which branches on it, and before any video
        // lifecycle method relies on it.
        hasPreviewVideo = !TextUtils.isEmpty(recommend.getPreviewVideo());
        setupPreviewMedia();
        bindTitle();
        bindOriginPics();
        bindPrompt();
        bindButton();
    }


    /**
     * Lists original picture URLs. Each row stores its URL in the binding, so a tap reads the URL
     * the row currently shows and forwards the image view and URL to the registered listener.
     */
    public static class OriginPicAdapter extends DataBoundListAdapter<String, ItemRecommendOriginPicBinding> {

        @Nullable
        private OnPicClickListener clickListener;

        /**
         * Does nothing when no listener is set or the row has not been bound to a URL yet.
         */
        private void onItemClick(ItemRecommendOriginPicBinding binding, View view) {
            if (clickListener != null && binding.getPicUrl() != null) {
                clickListener.onPicClick(binding.ivPic, binding.getPicUrl());
            }
        }

        @Override
        protected boolean areItemsTheSame(String oldItem, String newItem) {
            return false;
        }

        @Override
        protected boolean areContentsTheSame(String oldItem, String newItem) {
            return false;
        }

        /**
         * A null item returns early, so a recycled row keeps its previous URL and picture.
         * Otherwise the URL is stored for clicks, and Glide loads the picture while skipping the
         * memory cache.
         */
        @Override
        protected void bind(ItemRecommendOriginPicBinding binding, String item) {
            Context context = binding.getRoot().getContext();
            if (item == null || context == null) {
                return;
            }
            binding.setPicUrl(item);

            ((RequestBuilder) Glide.with(context)
                    .load(item)
                    .skipMemoryCache(true))
                    .into(binding.ivPic);
        }

        /**
         * The click listener is attached once per binding at creation and reads the URL at click
         * time, so it stays correct after rebinding.
         */
        @NonNull
        @Override
        protected ItemRecommendOriginPicBinding createBinding(ViewGroup viewGroup) {
            ItemRecommendOriginPicBinding binding = ItemRecommendOriginPicBinding.inflate(
                    LayoutInflater.from(viewGroup.getContext()),
                    viewGroup,
                    false
            );
            binding.ivPic.setOnClickListener(v -> onItemClick(binding, v));
            return binding;
        }

        /**
         * Passing null disables picture clicks.
         */
        public void setOnPicClickListener(@Nullable OnPicClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public interface OnPicClickListener {
            void onPicClick(View view, String url);
        }
    }


}
