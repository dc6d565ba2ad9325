package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ai.photoart.fx.widget.CustomTextView;
import com.generator.art.ai.R;
import com.google.android.material.imageview.ShapeableImageView;
import com.velritia.collage.filter.FilterInfo;

public abstract class ItemFilterBinding extends ViewDataBinding {
  @NonNull
  public final CardView cvImg;

  @NonNull
  public final CardView flSelect;

  @NonNull
  public final ImageView ivImg;

  @NonNull
  public final ShapeableImageView ivStroke;

  @NonNull
  public final CustomTextView tvFilterLevel;

  @NonNull
  public final CustomTextView tvTitle;

  @Bindable
  protected FilterInfo mFilterInfo;

  protected ItemFilterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView cvImg, CardView flSelect, ImageView ivImg, ShapeableImageView ivStroke,
      CustomTextView tvFilterLevel, CustomTextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cvImg = cvImg;
    this.flSelect = flSelect;
    this.ivImg = ivImg;
    this.ivStroke = ivStroke;
    this.tvFilterLevel = tvFilterLevel;
    this.tvTitle = tvTitle;
  }

  public abstract void setFilterInfo(@Nullable FilterInfo filterInfo);

  @Nullable
  public FilterInfo getFilterInfo() {
    return mFilterInfo;
  }

  /**
   * Binds the view and obtains the DataBinding instance.
   *
   * @param view The root View of the inflated binding layout.
   * @return The DataBinding instance.
   */
  @Nullable
  public static ItemFilterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Binds the view and obtains the DataBinding instance.
   *
   * @param view The root View of the inflated binding layout.
   * @param component The bindingComponent (or null).
   * @return The DataBinding instance.
   */
  @Nullable
  @Deprecated
  public static ItemFilterBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemFilterBinding)bind(component, view, R.layout.item_filter);
  }

  /**
   * Inflate and binds a new View from {@code ItemFilterBinding} from the LayoutInflater.
   * @param inflater The LayoutInflater used to inflate the View.
   * @return The new inflated View bound with a new ItemFilterBinding.
   */
  @NonNull
  public static ItemFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates a new View and obtains the DataBinding instance.
   *
   * @param inflater The LayoutInflater used to inflate the View.
   * @param component The bindingComponent (or null).
   * @return The DataBinding instance with the new inflated View.
   */
  @NonNull
  @Deprecated
  public static ItemFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return inflate(inflater, null, false, component);
  }

  /**
   * Inflate and binds a new View from {@code ItemFilterBinding} from the LayoutInflater.
   * @param inflater The LayoutInflater used to inflate the View.
   * @param root The root ViewGroup to attach to.
   * @param attachToRoot true to attach the inflated hierarchy to root.
   * @return The new inflated View bound with a new ItemFilterBinding.
   */
  @NonNull
  public static ItemFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates a new View and obtains the DataBinding instance.
   *
   * @param inflater The LayoutInflater used to inflate the View.
   * @param root The root ViewGroup to attach to.
   * @param attachToRoot true to attach the inflated hierarchy to root.
   * @param component The bindingComponent (or null).
   * @return The DataBinding instance with the new inflated View.
   */
  @NonNull
  @Deprecated
  public static ItemFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ItemFilterBinding)inflateInternal(inflater, R.layout.item_filter, root, attachToRoot, component);
  }
}
