/*
 * Binds the dialog_task_info layout to typed fields: a got-it text button, an image view, a result
 * card, three information text views, a title and a video view. inflate produces the view tree and
 * passes it to bind. bind locates all eight children by id in a fixed order and builds the binding
 * only when each is present. A NullPointerException naming the first missing id's resource ends
 * bind early otherwise.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.widget.CustomTextView;
import com.ai.photoart.fx.widget.ExoPlayerVideoView;
import com.generator.art.ai.R;

public final class DialogTaskInfoBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * The got-it control is typed as a CustomTextView, not a button class, and is found by the
     * btn_got_it id.
     */
    @NonNull
    public final CustomTextView btnGotIt;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final CardView lyResult;

    @NonNull
    public final CustomTextView tvConsumeCredits;

    @NonNull
    public final CustomTextView tvDuration;

    @NonNull
    public final CustomTextView tvGenerationTime;

    @NonNull
    public final CustomTextView tvTitle;

    /**
     * The video view is a project widget resolved by id like the rest. The binding only holds the
     * reference and does not start or release any playback.
     */
    @NonNull
    public final ExoPlayerVideoView videoView;

    /**
     * The constructor is private and only called by bind, so each of the eight references it
     * stores has already been checked for null.
     */
    private DialogTaskInfoBinding(
            @NonNull LinearLayout rootView,
            @NonNull CustomTextView btnGotIt,
            @NonNull ImageView imageView,
            @NonNull CardView lyResult,
            @NonNull CustomTextView tvConsumeCredits,
            @NonNull CustomTextView tvDuration,
            @NonNull CustomTextView tvGenerationTime,
            @NonNull CustomTextView tvTitle,
            @NonNull ExoPlayerVideoView videoView
    ) {
        this.rootView = rootView;
        this.btnGotIt = btnGotIt;
        this.imageView = imageView;
        this.lyResult = lyResult;
        this.tvConsumeCredits = tvConsumeCredits;
        this.tvDuration = tvDuration;
        this.tvGenerationTime = tvGenerationTime;
        this.tvTitle = tvTitle;
        this.videoView = videoView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogTaskInfoBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means the root's layout_ attributes are dropped and the returned tree is
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogTaskInfoBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The layout is always inflated with attachToRoot false. Attaching happens below, so
        // attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.dialog_task_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attach, so a missing id throws even when the root is already in the
        // parent.
        return bind(root);
    }

    @NonNull
    public static DialogTaskInfoBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported below.
        int id;
        // Eight lookups run in order, each one setting id first. The first null exits the block,
        // so with image_view absent the ids from ly_result through video_view are never searched.
        missingId: {
            id = R.id.btn_got_it;
            CustomTextView btnGotIt = ViewBindings.findChildViewById(rootView, id);
            if (btnGotIt == null) {
                break missingId;
            }

            id = R.id.image_view;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.ly_result;
            CardView lyResult = ViewBindings.findChildViewById(rootView, id);
            if (lyResult == null) {
                break missingId;
            }

            // The three information text views sit between the result card and the title in lookup
            // order, which decides which id is reported when several are missing.
            id = R.id.tv_consume_credits;
            CustomTextView tvConsumeCredits = ViewBindings.findChildViewById(rootView, id);
            if (tvConsumeCredits == null) {
                break missingId;
            }

            id = R.id.tv_duration;
            CustomTextView tvDuration = ViewBindings.findChildViewById(rootView, id);
            if (tvDuration == null) {
                break missingId;
            }

            id = R.id.tv_generation_time;
            CustomTextView tvGenerationTime = ViewBindings.findChildViewById(rootView, id);
            if (tvGenerationTime == null) {
                break missingId;
            }

            id = R.id.tv_title;
            CustomTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.video_view;
            ExoPlayerVideoView videoView = ViewBindings.findChildViewById(rootView, id);
            if (videoView == null) {
                break missingId;
            }

            // All eight lookups succeeded at this point. The cast expects the layout's root to be
            // a LinearLayout.
            return new DialogTaskInfoBinding((LinearLayout) rootView, btnGotIt, imageView, lyResult,
                    tvConsumeCredits, tvDuration, tvGenerationTime, tvTitle, videoView);
        }
        // This line runs only after a break, so id is the first missing view's id. getResourceName
        // turns it into the full package:type/entry form used in the message.
        String missingId = StringDecoder.decode("", "").concat(rootView.getResources().getResourceName(id));
        throw new NullPointerException(missingId);
    }
}
