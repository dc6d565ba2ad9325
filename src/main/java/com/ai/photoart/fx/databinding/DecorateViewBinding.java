/*
 * Binds the decorate_view layout: a FrameLayout root holding an ImageView and a TextView for
 * content. bind finds both children by id and constructs the binding only when both exist. The
 * inflate overloads produce the root and hand it to bind, so every path shares the same
 * missing-view check.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.generator.art.ai.R;

/**
 * A view binding class for the layout {@code decorate_view.xml}.
 */
public final class DecorateViewBinding implements ViewBinding {
    private final @NonNull FrameLayout rootView;

    public final @NonNull ImageView contentImageView;

    public final @NonNull TextView contentTextView;

    private DecorateViewBinding(@NonNull FrameLayout rootView,
            @NonNull ImageView contentImageView, @NonNull TextView contentTextView) {
        this.rootView = rootView;
        this.contentImageView = contentImageView;
        this.contentTextView = contentTextView;
    }

    @Override
    public @NonNull FrameLayout getRoot() {
        return rootView;
    }

    public static @NonNull DecorateViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static @NonNull DecorateViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false lets the parent supply layout parameters without
        // attaching. The explicit addView then attaches only when requested, which fails if parent
        // is null.
        View root = inflater.inflate(R.layout.decorate_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static @NonNull DecorateViewBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block exits early on the first null lookup, carrying the failing id in the
        // variable declared above it.
        missingId: {
            id = R.id.contentImageView;
            ImageView contentImageView = ViewBindings.findChildViewById(rootView, id);
            if (contentImageView == null) {
                break missingId;
            }

            id = R.id.contentTextView;
            TextView contentTextView = ViewBindings.findChildViewById(rootView, id);
            if (contentTextView == null) {
                break missingId;
            }

            // Runs only when both views were found. The root must really be a FrameLayout, or the
            // cast throws ClassCastException.
            return new DecorateViewBinding((FrameLayout) rootView, contentImageView,
                    contentTextView);
        }
        // The thrown message ends with the resource name of the missing id. For example, a layout
        // lacking contentTextView reports that name rather than contentImageView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
    }
}
