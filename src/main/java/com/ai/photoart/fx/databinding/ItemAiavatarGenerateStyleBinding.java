/*
 * Declares the data-binding holder for the item_aiavatar_generate_style layout, carrying five
 * child views and one bindable AiAvatarParamsOrigin. Every inflate overload reaches
 * ViewDataBinding.inflateInternal, and bind reaches ViewDataBinding.bind. Both use the default
 * binding component when none is given. The library picks the concrete subclass, which supplies
 * setParams.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ai.photoart.fx.beans.AiAvatarParamsOrigin;
import com.ai.photoart.fx.widget.AnimatedShapeImageView;
import com.generator.art.ai.R;
import com.google.android.material.imageview.ShapeableImageView;

public abstract class ItemAiavatarGenerateStyleBinding extends ViewDataBinding {
  @NonNull
  public final AnimatedShapeImageView animatedPreview;

  /**
   * A child FrameLayout named root. It is handed to the constructor separately from _root, the
   * view that ViewDataBinding itself keeps.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final LinearLayout styleButton;

  @NonNull
  public final LinearLayout styleContainer;

  @NonNull
  public final ShapeableImageView styleImage;

  @Bindable
  protected AiAvatarParamsOrigin mParams;

  /**
   * Views arrive already resolved from the subclass. This constructor only stores them and passes
   * the root and local field count to ViewDataBinding.
   */
  protected ItemAiavatarGenerateStyleBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout root, ShapeableImageView styleImage,
      LinearLayout styleContainer, AnimatedShapeImageView animatedPreview,
      LinearLayout styleButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.root = root;
    this.styleImage = styleImage;
    this.styleContainer = styleContainer;
    this.animatedPreview = animatedPreview;
    this.styleButton = styleButton;
  }

  /**
   * Left to the concrete subclass; nothing in this class writes mParams.
   */
  public abstract void setParams(@Nullable AiAvatarParamsOrigin params);

  @Nullable
  public AiAvatarParamsOrigin getParams() {
    return mParams;
  }

  @NonNull
  public static ItemAiavatarGenerateStyleBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component with no parent and no attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemAiavatarGenerateStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemAiavatarGenerateStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object _bindingComponent) {
    // Passes the layout id so the library can both inflate the layout and choose the binding class
    // that matches it.
    return ViewDataBinding.<ItemAiavatarGenerateStyleBinding>inflateInternal(inflater, R.layout.item_aiavatar_generate_style, parent, attachToParent, _bindingComponent);
  }

  @NonNull
  @Deprecated
  public static ItemAiavatarGenerateStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object _bindingComponent) {
    return ViewDataBinding.<ItemAiavatarGenerateStyleBinding>inflateInternal(inflater, R.layout.item_aiavatar_generate_style, null, false, _bindingComponent);
  }

  public static ItemAiavatarGenerateStyleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemAiavatarGenerateStyleBinding bind(@NonNull View view,
      @Nullable Object _bindingComponent) {
    // The layout id tells the library which binding to create for view, and the result is cast to
    // this abstract type.
    return (ItemAiavatarGenerateStyleBinding)bind(_bindingComponent, view, R.layout.item_aiavatar_generate_style);
  }
}
