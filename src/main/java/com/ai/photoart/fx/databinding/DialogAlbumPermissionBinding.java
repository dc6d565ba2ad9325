/*
 * Binds dialog_album_permission: a FrameLayout root with an allow-button LinearLayout, a
 * manage-access ImageView and a permission LinearLayout. bind checks the three ids in order and
 * fails fast on the first missing one. Both inflate overloads return whatever bind produces for
 * the freshly inflated root, after optionally adding it to the parent.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.generator.art.ai.R;

/**
 * A view binding class for the layout {@code dialog_album_permission.xml}.
 */
public final class DialogAlbumPermissionBinding implements ViewBinding {
    private final @NonNull FrameLayout rootView;

    public final @NonNull LinearLayout btnAllow;

    public final @NonNull ImageView ivManageAccess;

    public final @NonNull LinearLayout lyPermission;

    private DialogAlbumPermissionBinding(@NonNull FrameLayout rootView,
            @NonNull LinearLayout btnAllow, @NonNull ImageView ivManageAccess,
            @NonNull LinearLayout lyPermission) {
        this.rootView = rootView;
        this.btnAllow = btnAllow;
        this.ivManageAccess = ivManageAccess;
        this.lyPermission = lyPermission;
    }

    @Override
    public @NonNull FrameLayout getRoot() {
        return rootView;
    }

    public static @NonNull DialogAlbumPermissionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static @NonNull DialogAlbumPermissionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached even when a parent is given, so the root returned is this layout's
        // own root. addView then attaches it only if attachToParent is true, and a null parent at
        // that point throws.
        View root = inflater.inflate(R.layout.dialog_album_permission, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static @NonNull DialogAlbumPermissionBinding bind(@NonNull View rootView) {
        int id;
        // id always holds the most recent lookup, so the code after the labelled block knows which
        // child was absent.
        missingId: {
            id = R.id.btn_allow;
            LinearLayout btnAllow = ViewBindings.findChildViewById(rootView, id);
            if (btnAllow == null) {
                break missingId;
            }

            id = R.id.iv_manage_access;
            ImageView ivManageAccess = ViewBindings.findChildViewById(rootView, id);
            if (ivManageAccess == null) {
                break missingId;
            }

            id = R.id.ly_permission;
            // The last lookup. If btn_allow and iv_manage_access are found but ly_permission is
            // not, the break leaves id as ly_permission.
            LinearLayout lyPermission = ViewBindings.findChildViewById(rootView, id);
            if (lyPermission == null) {
                break missingId;
            }

            // Reached only when all three children exist. The root cast requires a FrameLayout and
            // otherwise throws ClassCastException.
            return new DialogAlbumPermissionBinding((FrameLayout) rootView, btnAllow, ivManageAccess,
                    lyPermission);
        }
        // Builds the exception message by appending the missing id's resource name. Any layout
        // lacking one of the three views therefore fails here instead of producing a partial
        // binding.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
    }
}
