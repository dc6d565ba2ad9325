/*
 * Base binding for the filter folder item layout. It holds six child views as public final fields
 * and a bindable group-info value that subclasses store through setGroupInfo. The static inflate
 * methods build the view tree from the item_filter_folder layout through the data binding runtime,
 * and bind wraps a view that was already inflated from that layout. The three-argument inflate,
 * the one-argument inflate and the one-argument bind fill in the default binding component and
 * delegate to the deprecated overloads that take an explicit component.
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

public abstract class ItemFilterFolderBinding extends ViewDataBinding {
    @NonNull
    public final androidx.cardview.widget.CardView cardImage;
    @NonNull
    public final androidx.cardview.widget.CardView cardLoading;
    @NonNull
    public final android.widget.ImageView flagImage;
    @NonNull
    public final android.widget.ImageView image;
    @NonNull
    public final android.widget.ImageView proImage;
    @NonNull
    public final com.ai.photoart.fx.widget.CustomTextView titleText;
    @Bindable
    protected com.velritia.collage.filter.FilterGroupInfo mGroupInfo;
    protected ItemFilterFolderBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.cardview.widget.CardView cardImage
        , androidx.cardview.widget.CardView cardLoading
        , android.widget.ImageView flagImage
        , android.widget.ImageView image
        , android.widget.ImageView proImage
        , com.ai.photoart.fx.widget.CustomTextView titleText
    ) {
        // The base constructor runs before the views are assigned; the local field count passed up
        // tells it how many observable fields to track.
        super(_bindingComponent, _root, _localFieldCount);
        this.cardImage = cardImage;
        this.cardLoading = cardLoading;
        this.flagImage = flagImage;
        this.image = image;
        this.proImage = proImage;
        this.titleText = titleText;
    }
    /**
     * Each concrete binding decides what storing the group info triggers; getGroupInfo only
     * returns what was stored.
     */
    public abstract void setGroupInfo(@Nullable com.velritia.collage.filter.FilterGroupInfo groupInfo);
    @Nullable
    public com.velritia.collage.filter.FilterGroupInfo getGroupInfo() {
        return mGroupInfo;
    }
    @NonNull
    public static ItemFilterFolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemFilterFolderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemFilterFolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With no parent, the root gets no parent layout params and is not attached anywhere.
        return ViewDataBinding.<ItemFilterFolderBinding>inflateInternal(inflater, R.layout.item_filter_folder, null, false, component);
    }
    @NonNull
    @Deprecated
    public static ItemFilterFolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // attachToRoot is passed through unchanged, so attaching only happens when a non-null root
        // is supplied.
        return ViewDataBinding.<ItemFilterFolderBinding>inflateInternal(inflater, R.layout.item_filter_folder, root, attachToRoot, component);
    }
    public static ItemFilterFolderBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemFilterFolderBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast relies on the library choosing the binding class from the layout id given here.
        return (ItemFilterFolderBinding)bind(component, view, R.layout.item_filter_folder);
    }
}
