/*
 * Gives typed access to the ten child views of dialog_app_upgrade under a ConstraintLayout root:
 * buttons, text views, a CardView, a LinearLayout and two plain Views. bind resolves them one by
 * one in a fixed order. It returns a binding only when all ten resolve, and otherwise throws on
 * the first id it cannot find. The inflate overloads create the root, optionally attach it, and
 * defer to bind, so every instance is fully populated.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.widget.CustomTextView;
import com.generator.art.ai.R;

/**
 * A view binding class for the layout {@code dialog_app_upgrade.xml}.
 */
public final class DialogAppUpgradeBinding implements ViewBinding {
    private final @NonNull ConstraintLayout rootView;

    public final @NonNull ImageView btnClose;

    public final @NonNull CustomTextView btnQuit;

    public final @NonNull CustomTextView btnUpgrade;

    public final @NonNull LinearLayout lyBtn;

    public final @NonNull CardView lyContent;

    /**
     * Declared as a plain View, so any widget type with this id satisfies the lookup; no narrower
     * cast is applied.
     */
    public final @NonNull View lyEmptyTop;

    public final @NonNull CustomTextView tvDesc;

    public final @NonNull CustomTextView tvNewVersion;

    public final @NonNull CustomTextView tvTitle;

    public final @NonNull View viewTopBg;

    private DialogAppUpgradeBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnClose,
            @NonNull CustomTextView btnQuit, @NonNull CustomTextView btnUpgrade,
            @NonNull LinearLayout lyBtn, @NonNull CardView lyContent, @NonNull View lyEmptyTop,
            @NonNull CustomTextView tvDesc, @NonNull CustomTextView tvNewVersion,
            @NonNull CustomTextView tvTitle, @NonNull View viewTopBg) {
        this.rootView = rootView;
        this.btnClose = btnClose;
        this.btnQuit = btnQuit;
        this.btnUpgrade = btnUpgrade;
        this.lyBtn = lyBtn;
        this.lyContent = lyContent;
        this.lyEmptyTop = lyEmptyTop;
        this.tvDesc = tvDesc;
        this.tvNewVersion = tvNewVersion;
        this.tvTitle = tvTitle;
        this.viewTopBg = viewTopBg;
    }

    @Override
    public @NonNull ConstraintLayout getRoot() {
        return rootView;
    }

    public static @NonNull DialogAppUpgradeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static @NonNull DialogAppUpgradeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes inflate return this layout's root for bind. Attachment is left
        // to addView, which needs a non-null parent.
        View root = inflater.inflate(R.layout.dialog_app_upgrade, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static @NonNull DialogAppUpgradeBinding bind(@NonNull View rootView) {
        int id;
        // The label lets any of the ten null checks jump straight to the error path, while id
        // remembers which lookup failed.
        missingId: {
            id = R.id.btn_close;
            ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
            if (btnClose == null) {
                break missingId;
            }

            id = R.id.btn_quit;
            CustomTextView btnQuit = ViewBindings.findChildViewById(rootView, id);
            if (btnQuit == null) {
                break missingId;
            }

            id = R.id.btn_upgrade;
            CustomTextView btnUpgrade = ViewBindings.findChildViewById(rootView, id);
            if (btnUpgrade == null) {
                break missingId;
            }

            id = R.id.ly_btn;
            LinearLayout lyBtn = ViewBindings.findChildViewById(rootView, id);
            if (lyBtn == null) {
                break missingId;
            }

            id = R.id.ly_content;
            CardView lyContent = ViewBindings.findChildViewById(rootView, id);
            if (lyContent == null) {
                break missingId;
            }

            id = R.id.ly_empty_top;
            // Typed as View, this lookup matches whatever view carries ly_empty_top. The same
            // holds for view_top_bg below.
            View lyEmptyTop = ViewBindings.findChildViewById(rootView, id);
            if (lyEmptyTop == null) {
                break missingId;
            }

            id = R.id.tv_desc;
            CustomTextView tvDesc = ViewBindings.findChildViewById(rootView, id);
            if (tvDesc == null) {
                break missingId;
            }

            id = R.id.tv_new_version;
            CustomTextView tvNewVersion = ViewBindings.findChildViewById(rootView, id);
            if (tvNewVersion == null) {
                break missingId;
            }

            id = R.id.tv_title;
            CustomTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.view_top_bg;
            View viewTopBg = ViewBindings.findChildViewById(rootView, id);
            if (viewTopBg == null) {
                break missingId;
            }

            // Only reachable once every lookup succeeded. The root cast throws ClassCastException
            // if the view passed to bind is not a ConstraintLayout.
            return new DialogAppUpgradeBinding((ConstraintLayout) rootView, btnClose, btnQuit,
                    btnUpgrade, lyBtn, lyContent, lyEmptyTop, tvDesc, tvNewVersion, tvTitle,
                    viewTopBg);
        }
        // Resolves the failing id to its resource name for the message. For example, a layout
        // missing only tv_desc reports tv_desc, since the six earlier lookups succeed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
    }
}
