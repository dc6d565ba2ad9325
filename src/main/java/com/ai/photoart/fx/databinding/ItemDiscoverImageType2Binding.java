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
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.widget.CustomTextView;
import com.generator.art.ai.R;

public abstract class ItemDiscoverImageType2Binding extends ViewDataBinding {
  @NonNull
  public final ImageView btnExtend;

  @NonNull
  public final LinearLayout btnTryPrompt;

  @NonNull
  public final CardView content;

  @NonNull
  public final ConstraintLayout lyPicContent;

  @NonNull
  public final ConstraintLayout lyRoot;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final CustomTextView tvPrompt;

  @NonNull
  public final CustomTextView tvTitle;

  @NonNull
  public final CustomTextView tvTryPrompt;

  @Bindable
  protected PhotoStyleRecommend mItem;

  protected ItemDiscoverImageType2Binding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView btnExtend, LinearLayout btnTryPrompt, CardView content,
      ConstraintLayout lyPicContent, ConstraintLayout lyRoot, RecyclerView recyclerView,
      CustomTextView tvPrompt, CustomTextView tvTitle, CustomTextView tvTryPrompt) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnExtend = btnExtend;
    this.btnTryPrompt = btnTryPrompt;
    this.content = content;
    this.lyPicContent = lyPicContent;
    this.lyRoot = lyRoot;
    this.recyclerView = recyclerView;
    this.tvPrompt = tvPrompt;
    this.tvTitle = tvTitle;
    this.tvTryPrompt = tvTryPrompt;
  }

  public abstract void setItem(@Nullable PhotoStyleRecommend item);

  @Nullable
  public PhotoStyleRecommend getItem() {
    return mItem;
  }

  /**
   * Binds the view and obtains the DataBinding instance.
   *
   * @param view The root View of the inflated binding layout.
   * @return The DataBinding instance.
   */
  @Nullable
  public static ItemDiscoverImageType2Binding bind(@NonNull View view) {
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
  public static ItemDiscoverImageType2Binding bind(@NonNull View view,
      @Nullable Object component) {
    return (ItemDiscoverImageType2Binding)bind(component, view, R.layout.item_discover_image_type2);
  }

  /**
   * Inflate and binds a new View from {@code ItemDiscoverImageType2Binding} from the LayoutInflater.
   * @param inflater The LayoutInflater used to inflate the View.
   * @return The new inflated View bound with a new ItemDiscoverImageType2Binding.
   */
  @NonNull
  public static ItemDiscoverImageType2Binding inflate(@NonNull LayoutInflater inflater) {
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
  public static ItemDiscoverImageType2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return inflate(inflater, null, false, component);
  }

  /**
   * Inflate and binds a new View from {@code ItemDiscoverImageType2Binding} from the LayoutInflater.
   * @param inflater The LayoutInflater used to inflate the View.
   * @param root The root ViewGroup to attach to.
   * @param attachToRoot true to attach the inflated hierarchy to root.
   * @return The new inflated View bound with a new ItemDiscoverImageType2Binding.
   */
  @NonNull
  public static ItemDiscoverImageType2Binding inflate(@NonNull LayoutInflater inflater,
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
  public static ItemDiscoverImageType2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ItemDiscoverImageType2Binding)inflateInternal(inflater, R.layout.item_discover_image_type2, root, attachToRoot, component);
  }
}
