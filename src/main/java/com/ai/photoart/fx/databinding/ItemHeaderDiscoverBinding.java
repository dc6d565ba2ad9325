/*
 * Base binding for the discover header item layout. It holds the content frame, the root card and
 * the name text as public final fields, and a bindable style-recommend value that subclasses store
 * through setStyleRecommend. The inflate overloads create the item_header_discover layout through
 * the data binding runtime, and bind wraps a view already inflated from it. The overloads that
 * take no component pass the library default component on to the deprecated overloads that accept
 * one.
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

public abstract class ItemHeaderDiscoverBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.FrameLayout content;
    @NonNull
    public final androidx.cardview.widget.CardView rootCard;
    @NonNull
    public final com.ai.photoart.fx.widget.CustomTextView nameText;
    @Bindable
    protected com.ai.photoart.fx.beans.PhotoStyleRecommend mStyleRecommend;
    /**
     * rootCard is the card that subclasses pass in as the layout's root view, not a child of it.
     */
    protected ItemHeaderDiscoverBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.FrameLayout content
        , androidx.cardview.widget.CardView rootCard
        , com.ai.photoart.fx.widget.CustomTextView nameText
    ) {
        // The base constructor receives the local field count before any view field is set.
        super(_bindingComponent, _root, _localFieldCount);
        this.content = content;
        this.rootCard = rootCard;
        this.nameText = nameText;
    }
    public abstract void setStyleRecommend(@Nullable com.ai.photoart.fx.beans.PhotoStyleRecommend styleRecommend);
    @Nullable
    public com.ai.photoart.fx.beans.PhotoStyleRecommend getStyleRecommend() {
        return mStyleRecommend;
    }
    @NonNull
    public static ItemHeaderDiscoverBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemHeaderDiscoverBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemHeaderDiscoverBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With no parent, the view is created without parent layout params and left detached.
        return ViewDataBinding.<ItemHeaderDiscoverBinding>inflateInternal(inflater, R.layout.item_header_discover, null, false, component);
    }
    @NonNull
    @Deprecated
    public static ItemHeaderDiscoverBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The layout id is fixed to item_header_discover; root and attachToRoot are passed through
        // unchanged.
        return ViewDataBinding.<ItemHeaderDiscoverBinding>inflateInternal(inflater, R.layout.item_header_discover, root, attachToRoot, component);
    }
    public static ItemHeaderDiscoverBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemHeaderDiscoverBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast relies on the library returning the binding class tied to this layout id.
        return (ItemHeaderDiscoverBinding)bind(component, view, R.layout.item_header_discover);
    }
}
