/*
 * Base binding for the font item layout. It exposes the font image, the selected-stroke image, the
 * downloading frame and the font text as public final fields, alongside a bindable text-font-info
 * value. The inflate overloads build the item_font layout through the data binding runtime. The
 * bind overloads wrap an existing view from that layout. The overloads that take no component use
 * the library default and delegate to the deprecated ones that take a component.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.generator.art.ai.R;

public abstract class ItemFontBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView fontImage;
    @NonNull
    public final android.widget.FrameLayout downloadingLayout;
    @NonNull
    public final com.google.android.material.imageview.ShapeableImageView selectedStroke;
    @NonNull
    public final com.ai.photoart.fx.widget.CustomTextView fontText;
    @Bindable
    protected com.velritia.collage.ui.custom.text.helpr.TextFontInfo mTextFontInfo;
    /**
     * The parameter order (fontImage, selectedStroke, downloadingLayout, fontText) differs from
     * the field declaration order, and subclasses must pass the views in this order.
     */
    protected ItemFontBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView fontImage
        , com.google.android.material.imageview.ShapeableImageView selectedStroke
        , android.widget.FrameLayout downloadingLayout
        , com.ai.photoart.fx.widget.CustomTextView fontText
    ) {
        // The views are assigned only after the base constructor returns.
        super(_bindingComponent, _root, _localFieldCount);
        this.fontImage = fontImage;
        this.selectedStroke = selectedStroke;
        this.downloadingLayout = downloadingLayout;
        this.fontText = fontText;
    }
    public abstract void setTextFontInfo(@Nullable com.velritia.collage.ui.custom.text.helpr.TextFontInfo textFontInfo);
    @Nullable
    public com.velritia.collage.ui.custom.text.helpr.TextFontInfo getTextFontInfo() {
        return mTextFontInfo;
    }
    @NonNull
    public static ItemFontBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemFontBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemFontBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflated without a parent, so the view is detached and has no parent layout params.
        return ViewDataBinding.<ItemFontBinding>inflateInternal(inflater, R.layout.item_font, null, false, component);
    }
    @NonNull
    @Deprecated
    public static ItemFontBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Both inflate paths end here, with the layout fixed to item_font and root and
        // attachToRoot passed straight to the library.
        return ViewDataBinding.<ItemFontBinding>inflateInternal(inflater, R.layout.item_font, root, attachToRoot, component);
    }
    public static ItemFontBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemFontBinding bind(@NonNull View view, @Nullable Object component) {
        // The library looks up the binding class by the item_font layout id, which is what makes
        // this cast hold.
        return (ItemFontBinding)bind(component, view, R.layout.item_font);
    }
}
