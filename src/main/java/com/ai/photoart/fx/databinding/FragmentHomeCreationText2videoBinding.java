/*
 * Holds typed references to the nine child views of the fragment_home_creation_text2video layout.
 * Both inflate overloads inflate that layout and pass the root to bind, which can also be called
 * on a root the caller inflated. bind resolves each child by id in a fixed order and throws on the
 * first one that is missing, so a returned holder always has every field set. This layout has no
 * clear button, image views or empty-state views; the video preview, prompt input, output settings
 * and generate button make up its children.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.ui.common.view.OutputConfigView;
import com.ai.photoart.fx.ui.common.view.PromptInputView;
import com.ai.photoart.fx.widget.CustomButtonView;
import com.ai.photoart.fx.widget.ExoPlayerVideoView;
import com.generator.art.ai.R;

public final class FragmentHomeCreationText2videoBinding implements ViewBinding {
    /**
     * Private root; callers obtain it through getRoot and use the public child fields for
     * everything else.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CustomButtonView btnGenerate;

    @NonNull
    public final LinearLayout lyBottom;

    @NonNull
    public final ConstraintLayout lyVideoTop;

    @NonNull
    public final View maskBottomGradient;

    @NonNull
    public final OutputConfigView outputConfigView;

    @NonNull
    public final PromptInputView promptInputView;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final Space spaceBottom;

    @NonNull
    public final ExoPlayerVideoView videoTop;

    /**
     * Reached only from bind, after every argument has been found non-null.
     */
    private FragmentHomeCreationText2videoBinding(@NonNull LinearLayout rootView,
            @NonNull CustomButtonView btnGenerate, @NonNull LinearLayout lyBottom,
            @NonNull ConstraintLayout lyVideoTop, @NonNull View maskBottomGradient,
            @NonNull OutputConfigView outputConfigView, @NonNull PromptInputView promptInputView,
            @NonNull NestedScrollView scrollView, @NonNull Space spaceBottom,
            @NonNull ExoPlayerVideoView videoTop) {
        this.rootView = rootView;
        this.btnGenerate = btnGenerate;
        this.lyBottom = lyBottom;
        this.lyVideoTop = lyVideoTop;
        this.maskBottomGradient = maskBottomGradient;
        this.outputConfigView = outputConfigView;
        this.promptInputView = promptInputView;
        this.scrollView = scrollView;
        this.spaceBottom = spaceBottom;
        this.videoTop = videoTop;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Convenience form: no parent and no attachment, so the returned root has no parent-supplied
     * layout params.
     */
    @NonNull
    public static FragmentHomeCreationText2videoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentHomeCreationText2videoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view as the layout's root, which bind needs, since
        // attaching inside inflate would return the parent instead.
        View root = inflater.inflate(R.layout.fragment_home_creation_text2video, parent, false);
        if (attachToParent) {
            // A null parent combined with attachToParent true fails here with
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentHomeCreationText2videoBinding bind(@NonNull View rootView) {
        // Outlives the labeled block, so the failure path below still knows which id was being
        // looked up when the break happened.
        int id;
        // A break skips the constructor call and falls through to the exception; only a full set
        // of nine found views reaches the return inside the block.
        missingId: {
            id = R.id.btn_generate;
            CustomButtonView btnGenerate = ViewBindings.findChildViewById(rootView, id);
            if (btnGenerate == null) {
                break missingId;
            }

            id = R.id.ly_bottom;
            LinearLayout lyBottom = ViewBindings.findChildViewById(rootView, id);
            if (lyBottom == null) {
                break missingId;
            }

            id = R.id.ly_video_top;
            ConstraintLayout lyVideoTop = ViewBindings.findChildViewById(rootView, id);
            if (lyVideoTop == null) {
                break missingId;
            }

            id = R.id.mask_bottom_gradient;
            View maskBottomGradient = ViewBindings.findChildViewById(rootView, id);
            if (maskBottomGradient == null) {
                break missingId;
            }

            id = R.id.output_config_view;
            OutputConfigView outputConfigView = ViewBindings.findChildViewById(rootView, id);
            if (outputConfigView == null) {
                break missingId;
            }

            id = R.id.prompt_input_view;
            PromptInputView promptInputView = ViewBindings.findChildViewById(rootView, id);
            if (promptInputView == null) {
                break missingId;
            }

            id = R.id.scroll_view;
            NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.space_bottom;
            Space spaceBottom = ViewBindings.findChildViewById(rootView, id);
            if (spaceBottom == null) {
                break missingId;
            }

            id = R.id.video_top;
            ExoPlayerVideoView videoTop = ViewBindings.findChildViewById(rootView, id);
            if (videoTop == null) {
                break missingId;
            }

            // The root must be a LinearLayout, matching the declared type of rootView; otherwise
            // this cast throws ClassCastException once the lookups have all passed.
            return new FragmentHomeCreationText2videoBinding((LinearLayout) rootView, btnGenerate,
                    lyBottom, lyVideoTop, maskBottomGradient, outputConfigView, promptInputView,
                    scrollView, spaceBottom, videoTop);
        }
        // If, say, only scroll_view is absent, the first six lookups pass and id still holds
        // R.id.scroll_view, whose full resource name is read here.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
    }
}
