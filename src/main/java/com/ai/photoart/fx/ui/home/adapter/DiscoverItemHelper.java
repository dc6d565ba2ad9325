/*
 * Builds and binds the media and text views of a discover card for one recommended style.
 * addMediaView fills a FrameLayout once with children chosen by a type code. bindContent later
 * walks those children by class, sizes the container and gives each child the item's video,
 * Lottie, webp or still preview. bindOriginPics and bindPicRecycler both call bindContent first,
 * then show the item's input pictures, either in two fixed image views or through the nested
 * PicAdapter. Every resize goes through setAspectRatio, which needs the target view's layout
 * params to be ConstraintLayout.LayoutParams.
 */
package com.ai.photoart.fx.ui.home.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.ItemDiscoverImageOriginalBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.ui.common.DataBoundListAdapter;
import com.ai.photoart.fx.ui.photo.basic.PreviewConfig;
import com.ai.photoart.fx.widget.ExoPlayerVideoView;
import com.ai.photoart.fx.widget.VideoImageView;
import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.generator.art.ai.R;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class DiscoverItemHelper {
    /**
     * Because bindContent picks what to bind by the children's classes, the views added here
     * decide what later binds can show.
     */
    public static void addMediaView(Context context, FrameLayout flContainer, int type) {
        // video types get a player, all other types an image view with an optional overlay view
        if (type == -17 || type == -21) {
            ExoPlayerVideoView exoPlayerVideoView = new ExoPlayerVideoView(context);
            exoPlayerVideoView.mute();
            flContainer.addView(exoPlayerVideoView);
            // Returning here makes the player the container's only child, which is where
            // HomeDiscoverAdapter.playVisibleVideos looks for it (child 0).
            return;
        }

        ImageView ivContent = new ImageView(context);
        ivContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image view is added before any overlay, and FrameLayout draws later children on top,
        // so the Lottie or VideoImageView covers the still picture.
        flContainer.addView(ivContent);

        if (type == -16 || type == -20) {
            LottieAnimationView lottieAnimationView = new LottieAnimationView(context);
            lottieAnimationView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            flContainer.addView(lottieAnimationView);
        } else if (type == -18 || type == -22) {
            VideoImageView videoImageView = new VideoImageView(context);
            videoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            flContainer.addView(videoImageView);
        }
    }

    /**
     * Either text view may be null for layouts without it, but btnMore is dereferenced whenever
     * tvPrompt is non-null, so it must then be supplied.
     */
    public static void bindTitleAndPrompt(@NonNull Context context,
                                          @NonNull PhotoStyleRecommend item,
                                          @Nullable TextView tvTitle,
                                          @Nullable TextView tvPrompt,
                                          View btnMore) {
        if (tvTitle != null) {
            String titleText = item.getTitleText();
            if (TextUtils.isEmpty(titleText)) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(titleText);
            }
        }
        if (tvPrompt != null) {
            String prompt = item.getPrompt();
            // Resetting to two lines on every bind collapses a recycled view that toggleExpand had
            // left fully expanded.
            tvPrompt.setMaxLines(2);

            if (TextUtils.isEmpty(prompt)) {
                btnMore.setVisibility(View.GONE);
                tvPrompt.setVisibility(View.GONE);
            } else {
                tvPrompt.setVisibility(View.VISIBLE);
                tvPrompt.setText(prompt);

                // The check is posted because the TextView's Layout, and with it the ellipsis
                // count, exists only after the new text has been measured.
                tvPrompt.post(() -> updateExpandButton(tvPrompt, btnMore));
            }
        }
    }

    /**
     * Only the first two entries of the origin picture list are shown; any further pictures are
     * ignored by this method.
     */
    public static void bindOriginPics(@NonNull Context context,
                                      @NonNull PhotoStyleRecommend item,
                                      @NonNull FrameLayout flContainer,
                                      @NonNull ImageView ivPic,
                                      @NonNull TextView tvIndex,
                                      @NonNull ImageView ivPic2,
                                      @NonNull TextView tvIndex2,
                                      PicAdapter.OnItemClickListener onItemClickListener) {
        bindContent(context, item, flContainer, onItemClickListener);

        // The default ratio is 4:5 (0.8) unless the item gives both sizes; for example, 1080 by
        // 1350 also yields 0.8, while 1600 by 900 yields about 1.78.
        float ratio = 4.0f / 5.0f;
        if (item.getWidth() > 0 && item.getHeight() > 0) {
            ratio = 1.0f * item.getWidth() / item.getHeight();
        }
        List<String> pics = item.getOriginPicList();
        if (pics == null || pics.isEmpty()) {
            ivPic.setVisibility(View.GONE);
            tvIndex.setVisibility(View.GONE);
            ivPic2.setVisibility(View.GONE);
            tvIndex2.setVisibility(View.GONE);

        } else if (pics.size() == 1) {
            ivPic.setVisibility(View.VISIBLE);
            tvIndex.setVisibility(View.VISIBLE);
            ivPic2.setVisibility(View.GONE);
            tvIndex2.setVisibility(View.GONE);

            // A maxHeight of -1 changes only the ratio; loadOriginPic may later replace it with
            // the loaded picture's own ratio.
            setAspectRatio(ivPic, ratio, -1);
            loadOriginPic(context, ivPic, pics.get(0));
            tvIndex.setText(R.string.input);

        } else {
            ivPic.setVisibility(View.VISIBLE);
            tvIndex.setVisibility(View.VISIBLE);
            ivPic2.setVisibility(View.VISIBLE);
            tvIndex2.setVisibility(View.VISIBLE);

            setAspectRatio(ivPic, ratio, -1);
            loadOriginPic(context, ivPic, pics.get(0));
            // Numbered labels (1 and 2) are used only when two pictures are shown; a single
            // picture keeps the plain input label.
            tvIndex.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""),
                    context.getString(R.string.input ), 1));

            setAspectRatio(ivPic2, ratio, -1);
            loadOriginPic(context, ivPic2, pics.get(1));
            tvIndex2.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""),
                    context.getString(R.string.input), 2));
        }

        // The listeners are installed even when the views are hidden, so each one re-checks the
        // captured list before reading from it.
        ivPic.setOnClickListener(v -> {
            if (onItemClickListener != null && pics != null && !pics.isEmpty()) {
                onItemClickListener.onItemClick(ivPic, pics.get(0));
            }
        });
        ivPic2.setOnClickListener(v -> {
            if (onItemClickListener != null && pics != null && pics.size() > 1) {
                onItemClickListener.onItemClick(ivPic2, pics.get(1));
            }
        });
    }

    /**
     * An existing PicAdapter is reused across rebinds, so placeholderColorRes only takes effect
     * when the adapter is first created. The listener is replaced on every call, so clicks reach
     * the latest caller.
     */
    public static void bindPicRecycler(@NonNull Context context,
                                       @NonNull PhotoStyleRecommend item,
                                       @NonNull FrameLayout flContainer,
                                       @NonNull RecyclerView rvPics,
                                       @ColorRes int placeholderColorRes,
                                       PicAdapter.OnItemClickListener onItemClickListener) {
        bindContent(context, item, flContainer, onItemClickListener);

        PicAdapter picAdapter;
        if (rvPics.getAdapter() instanceof PicAdapter) {
            picAdapter = (PicAdapter) rvPics.getAdapter();
        } else {
            picAdapter = new PicAdapter(placeholderColorRes);
            rvPics.setAdapter(picAdapter);
        }
        picAdapter.setOnItemClickListener(onItemClickListener);
        picAdapter.submitList(item.getOriginPicList());
    }

    /**
     * The whole body is wrapped in a catch that only prints the stack trace. A failure, such as a
     * ClassCastException from layout params, leaves the card partly bound instead of crashing the
     * list.
     */
    public static void bindContent(@NonNull Context context,
                                   @NonNull PhotoStyleRecommend item,
                                   @NonNull FrameLayout flContainer,
                                   PicAdapter.OnItemClickListener onItemClickListener) {
        try {
            float ratio = 4.0f / 5.0f;
            if (item.getWidth() > 0 && item.getHeight() > 0) {
                ratio = 1.0f * item.getWidth() / item.getHeight();
            }

            int margin16 = DisplayUtils.dp2px(context, 20.0f);
            int margin8 = DisplayUtils.dp2px(context, 4.0f);
            int maxHeight = DisplayUtils.dp2px(context, 180.0f);

            int windowWidth = DisplayUtils.getScreenWidth(context);
            // The base width is the screen width minus margin16 on both sides. When there are one
            // or two input pictures, the width also subtracts margin8 and is then cut to one half
            // or two thirds, because those pictures sit beside the media.
            int width = windowWidth - margin16 * 2;
            if (item.getOriginPicList() != null && !item.getOriginPicList().isEmpty() && item.getOriginPicList().size() <= 2) {
                if (item.getOriginPicList().size() == 2) {
                    width = (windowWidth - margin16 * 2 - margin8) * 2 / 3;
                } else {
                    width = (windowWidth - margin16 * 2 - margin8) / 2;
                }
            }
            // Example on a 1080 px screen at density 3: margin16 = 60, margin8 = 12 and maxHeight
            // = 540. With one input picture, width = (1080 - 120 - 12) / 2 = 474, and at ratio 0.8
            // the height is 592, which is capped to 540. Without input pictures, width = 960,
            // giving 1200, which is also capped.
            int height = (int) (width / ratio);
            height = Math.min(maxHeight, height);
            setAspectRatio(flContainer, ratio, height);

            flContainer.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    // The container itself is passed as the view, which lets the shared listener
                    // tell a media click apart from a picture click.
                    onItemClickListener.onItemClick(flContainer, "");
                }
            });

            for (int i = 0; i < flContainer.getChildCount(); i++) {
                View child = flContainer.getChildAt(i);
                if (child instanceof ExoPlayerVideoView) {
                    ExoPlayerVideoView exoPlayerVideoView = (ExoPlayerVideoView) child;
                    exoPlayerVideoView.mute();
                    // Video loading is delegated to the shared HomeStylesAdapter.playerHelper.
                    HomeStylesAdapter.playerHelper.bindVideo(exoPlayerVideoView, item);
                } else if (child instanceof LottieAnimationView) {
                    LottieAnimationView lottieAnimationView = (LottieAnimationView) child;
                    // Cancelling and hiding first means a recycled view never keeps the previous
                    // item's animation when the new item has none, or when PreviewConfig declines
                    // to show it.
                    lottieAnimationView.cancelAnimation();
                    lottieAnimationView.setVisibility(View.GONE);

                    String lottie = item.getPreviewLottie();
                    if (TextUtils.isEmpty(lottie) || !PreviewConfig.getInstance().shouldShow(item)) {
                        continue;
                    }

                    lottieAnimationView.setVisibility(View.VISIBLE);
                    lottieAnimationView.setFailureListener(Throwable::printStackTrace);
                    lottieAnimationView.setAnimationFromUrl(lottie);
                    lottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
                    lottieAnimationView.setFrame(0);

                    // The start is staggered by PreviewConfig's random delay. startLottie
                    // re-checks visibility when it fires, because a rebind in the meantime may
                    // have hidden the view.
                    lottieAnimationView.postDelayed(() -> startLottie(lottieAnimationView), PreviewConfig.getInstance().randomValue());
                } else if (child instanceof VideoImageView) {
                    VideoImageView videoImageView = (VideoImageView) child;
                    // Only the webp URL is recorded as a tag here; this method does not load the
                    // view.
                    videoImageView.setTag(R.id.video_webp_url, item.getPreviewVideoWebp());
                } else if (child instanceof ImageView) {
                    ImageView imageView = (ImageView) child;
                    Glide.with(context)
                            .load(item.getPreviewListPic())
                            .skipMemoryCache(true)
                            .into(imageView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The path is stored as a tag so the listener resizes only if the view still shows this path.
     * A recycled view that was rebound to another picture before this load finished keeps its new
     * ratio.
     */
    private static void loadOriginPic(Context context, ImageView ivPic, String path) {
        ivPic.setTag(R.id.origin_webp_url, path);
        Glide.with(context)
                .load(path)
                .skipMemoryCache(true)
                .override(Integer.MIN_VALUE)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (Objects.equals((String) ivPic.getTag(R.id.origin_webp_url), path)) {
                            int resW = resource.getIntrinsicWidth();
                            int resH = resource.getIntrinsicHeight();

                            // some of case, the width and height cannot be returned by resource
                            if (resW <= 0 || resH <= 0) {
                                Rect bounds = resource.getBounds();
                                resW = bounds.width();
                                resH = bounds.height();
                            }

                            // For example, a 1200 by 1600 picture sets the ratio to 0.75; if both
                            // size sources are zero, the earlier ratio is kept.
                            if (resW > 0 && resH > 0) {
                                setAspectRatio(ivPic, 1.0f * resW / resH, -1);
                            }
                        }
                        // Returning false lets Glide go on to set the drawable into the view.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(ivPic);
    }

    /**
     * The collapsed prompt shows at most two lines, so a count of three or more means it is
     * currently expanded. It is then collapsed and the arrow turned back; otherwise it is expanded
     * and the arrow rotated 180 degrees.
     */
    private static void toggleExpand(TextView tvPrompt, View btnMore, View v) {
        if (tvPrompt.getLineCount() >= 3) {
            btnMore.setRotation(0);
            tvPrompt.setMaxLines(2);
        } else {
            btnMore.setRotation(180);
            tvPrompt.setMaxLines(Integer.MAX_VALUE);
        }
    }

    /**
     * Ellipsis on the second line (index 1) means the text runs past two lines, so only then is
     * the button shown and wired. INVISIBLE keeps the button's space, unlike the GONE used for an
     * empty prompt.
     */
    private static void updateExpandButton(TextView tvPrompt, View btnMore) {
        Layout layout = tvPrompt.getLayout();
        if (layout != null && layout.getLineCount() >= 2) {
            int ellipsisCount = layout.getEllipsisCount(1);
            if (ellipsisCount > 0) {
                btnMore.setVisibility(View.VISIBLE);
                btnMore.setOnClickListener(v -> {
                    toggleExpand(tvPrompt, btnMore, v);
                });
            } else {
                btnMore.setVisibility(View.INVISIBLE);
            }
        } else {
            btnMore.setVisibility(View.INVISIBLE);
        }
    }

    private static void startLottie(LottieAnimationView lottieAnimView) {
        if (lottieAnimView.getVisibility() != View.VISIBLE) {
            return;
        }
        lottieAnimView.playAnimation();
    }

    /**
     * Locale.US keeps the decimal separator independent of the device locale. The layout is
     * reapplied only when the ratio string or a positive height differs, so identical rebinds skip
     * a relayout; maxHeight of zero or less leaves the height unchanged.
     */
    private static void setAspectRatio(View view, float ratio, int maxHeight) {
        String ratioString = String.format(Locale.US, StringDecoder.decode("", ""), ratio);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        if (!Objects.equals(layoutParams.dimensionRatio, ratioString)
                || (maxHeight > 0 && maxHeight != layoutParams.height)) {
            layoutParams.dimensionRatio = ratioString;
            if (maxHeight > 0) {
                layoutParams.height = maxHeight;
            }
            view.setLayoutParams(layoutParams);
            view.requestLayout();
        }
    }

    /**
     * Lists input picture paths in a RecyclerView, one binding per path with a numbered label;
     * bindPicRecycler supplies the list and the click listener.
     */
    public static class PicAdapter extends DataBoundListAdapter<String, ItemDiscoverImageOriginalBinding> {
        @ColorRes
        private final int placeholderRes;

        private OnItemClickListener listener;

        public PicAdapter(@ColorRes int placeholderRes) {
            this.placeholderRes = placeholderRes;
        }

        @Override
        protected boolean areItemsTheSame(String oldItem, String newItem) {
            return false;
        }

        @Override
        protected boolean areContentsTheSame(String oldItem, String newItem) {
            return false;
        }

        @Override
        protected void bindItem(ItemDiscoverImageOriginalBinding binding, String item) {
            Context context = binding.getRoot().getContext();
            if (item == null || context == null) {
                return;
            }
            binding.setItem(item);
            Glide.with(context)
                    .load(item)
                    .skipMemoryCache(true)
                    .into(binding.ivPic);

            // The label number is the item's position plus one, so the first picture is labelled
            // 1.
            int position = this.getPosition(item);
            binding.tvIndex.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""),
                    context.getString(R.string.input), position + 1));
        }

        @Override
        @NonNull
        protected ItemDiscoverImageOriginalBinding createBinding(ViewGroup parent) {
            ItemDiscoverImageOriginalBinding binding = ItemDiscoverImageOriginalBinding.inflate(
                    LayoutInflater.from(parent.getContext()),
                    parent,
                    false);
            // The click handler is attached once per binding and reads binding.getItem() when
            // clicked, so it reports whichever path was bound most recently.
            binding.getRoot().setOnClickListener(v -> {
                onItemViewClick(binding, v);
            });
            // The placeholder color is set as the image background, so it shows until Glide draws
            // the picture.
            binding.ivPic.setBackgroundResource(placeholderRes);
            return binding;
        }

        private void onItemViewClick(ItemDiscoverImageOriginalBinding binding, View v) {
            if (listener != null) {
                listener.onItemClick(binding.getRoot(), binding.getItem());
            }
        }

        protected void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.listener = onItemClickListener;
        }

        public interface OnItemClickListener {
            void onItemClick(View view, String item);
        }
    }
}
