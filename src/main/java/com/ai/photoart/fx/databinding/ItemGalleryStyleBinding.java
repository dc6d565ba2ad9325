/*
 * Binds the gallery style item layout without data variables: it finds six child views under a
 * ConstraintLayout root and keeps them in final fields. inflate builds the item_gallery_style
 * layout, adds the root to the parent only when asked, and then goes through bind. bind looks up
 * each child view by id in a fixed order. The first lookup that returns null stops the search and
 * causes an exception that names that view's resource. Only when all six views are found is an
 * instance built.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.appsflyer.R;

public final class ItemGalleryStyleBinding implements ViewBinding {
    @androidx.annotation.NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootView;
    @androidx.annotation.NonNull
    public final android.widget.FrameLayout content;
    @androidx.annotation.NonNull
    public final android.widget.ImageView creditImage;
    @androidx.annotation.NonNull
    public final android.widget.ImageView flagImage;
    @androidx.annotation.NonNull
    public final android.widget.ImageView proImage;
    @androidx.annotation.NonNull
    public final androidx.cardview.widget.CardView rootCard;
    @androidx.annotation.NonNull
    public final com.ai.photoart.fx.widget.CustomTextView nameText;
    private ItemGalleryStyleBinding(@androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout rootView
        , @androidx.annotation.NonNull android.widget.FrameLayout content
        , @androidx.annotation.NonNull android.widget.ImageView creditImage
        , @androidx.annotation.NonNull android.widget.ImageView flagImage
        , @androidx.annotation.NonNull android.widget.ImageView proImage
        , @androidx.annotation.NonNull androidx.cardview.widget.CardView rootCard
        , @androidx.annotation.NonNull com.ai.photoart.fx.widget.CustomTextView nameText
    ) {
        this.rootView = rootView;
        this.content = content;
        this.creditImage = creditImage;
        this.flagImage = flagImage;
        this.proImage = proImage;
        this.rootCard = rootCard;
        this.nameText = nameText;
    }
    @androidx.annotation.NonNull
    @Override
    public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
        return rootView;
    }
    @androidx.annotation.NonNull
    public static ItemGalleryStyleBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching.
        return inflate(inflater, null, false);
    }
    @androidx.annotation.NonNull
    public static ItemGalleryStyleBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attach set to false so that the library never attaches the view; attaching
        // is done by the next step.
        android.view.View root = inflater.inflate(com.generator.art.ai.R.layout.item_gallery_style, parent, false);
        if (attachToParent) {
            // attachToParent set to true needs a non-null parent, because addView is called on it
            // directly.
            parent.addView(root);    
        }
        return bind(root);
    }
    @androidx.annotation.NonNull
    public static ItemGalleryStyleBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // Holds the id of the lookup in progress. Each id is assigned before its lookup, so after
        // a break it names the view that was not found.
        int id;
        // Each failed lookup breaks out of this labelled block and skips the constructor call. For
        // example, if iv_pro is absent, id equals R.id.iv_pro when control reaches the throw.
        missingId: {
            // This id comes from the imported R class, unlike the following ids, which use the
            // application package's R class.
            id = R.id.content;
            android.widget.FrameLayout content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }
            id = com.generator.art.ai.R.id.iv_credit;
            android.widget.ImageView creditImage = ViewBindings.findChildViewById(rootView, id);
            if (creditImage == null) {
                break missingId;
            }
            id = com.generator.art.ai.R.id.iv_flag;
            android.widget.ImageView flagImage = ViewBindings.findChildViewById(rootView, id);
            if (flagImage == null) {
                break missingId;
            }
            id = com.generator.art.ai.R.id.iv_pro;
            android.widget.ImageView proImage = ViewBindings.findChildViewById(rootView, id);
            if (proImage == null) {
                break missingId;
            }
            id = com.generator.art.ai.R.id.ly_root;
            androidx.cardview.widget.CardView rootCard = ViewBindings.findChildViewById(rootView, id);
            if (rootCard == null) {
                break missingId;
            }
            id = com.generator.art.ai.R.id.tv_name;
            com.ai.photoart.fx.widget.CustomTextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }
            // Reached only when all six lookups succeed. If the root is not a ConstraintLayout,
            // the cast throws.
            return new ItemGalleryStyleBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView, content, creditImage, flagImage, proImage, rootCard, nameText);
        }
        // Converts the failing id to its resource name for the error message.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception message is a decoded prefix followed by the resource name of the missing
        // view.
        throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
    }
}
