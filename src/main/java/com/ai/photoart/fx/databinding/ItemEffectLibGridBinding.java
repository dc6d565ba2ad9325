package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.widget.CustomTextView;
import com.generator.art.ai.R;

import java.util.ArrayList;

public abstract class ItemEffectLibGridBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final CustomTextView tvTitle;

  @Bindable
  protected ArrayList<PhotoStyle> mItems;

  protected ItemEffectLibGridBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView, CustomTextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.tvTitle = tvTitle;
  }

  public abstract void setItems(@Nullable ArrayList<PhotoStyle> items);

  @Nullable
  public ArrayList<PhotoStyle> getItems() {
    return mItems;
  }

  /**
   * Binds the view and obtains the DataBinding instance.
   *
   * @param view The root View of the inflated binding layout.
   * @return The DataBinding instance.
   */
  @Nullable
  public static ItemEffectLibGridBinding bind(@NonNull View view) {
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
  public static ItemEffectLibGridBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemEffectLibGridBinding)bind(component, view, R.layout.item_effect_lib_grid);
  }

  /**
   * Inflate and binds a new View from {@code ItemEffectLibGridBinding} from the LayoutInflater.
   * @param inflater The LayoutInflater used to inflate the View.
   * @return The new inflated View bound with a new ItemEffectLibGridBinding.
   */
  @NonNull
  public static ItemEffectLibGridBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static ItemEffectLibGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return inflate(inflater, null, false, component);
  }

  /**
   * Inflate and binds a new View from {@code ItemEffectLibGridBinding} from the LayoutInflater.
   * @param inflater The LayoutInflater used to inflate the View.
   * @param root The root ViewGroup to attach to.
   * @param attachToRoot true to attach the inflated hierarchy to root.
   * @return The new inflated View bound with a new ItemEffectLibGridBinding.
   */
  @NonNull
  public static ItemEffectLibGridBinding inflate(@NonNull LayoutInflater inflater,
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
  public static ItemEffectLibGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ItemEffectLibGridBinding)inflateInternal(inflater, R.layout.item_effect_lib_grid, root, attachToRoot, component);
  }
}
