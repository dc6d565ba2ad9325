/*
 * Abstract data-binding class for the header_discover layout, holding six child views as public
 * final fields set by its constructor. HeaderDiscoverBindingImpl, further down, fills those
 * fields. Every inflate overload ends in ViewDataBinding.inflateInternal with the header_discover
 * layout id. The bindView overloads wrap an already inflated view through ViewDataBinding.bind.
 * The two-argument forms supply DataBindingUtil's default binding component.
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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.widget.CustomTextView;
import com.generator.art.ai.R;

public abstract class HeaderDiscoverBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout animContainer;

  @NonNull
  public final LinearLayout btnCollapse;

  @NonNull
  public final ImageView ivCollapse;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout rootContainer;

  @NonNull
  public final CustomTextView tvCollapse;

  /**
   * _localFieldCount tells the base class how many observable fields to track; the subclass
   * supplies it along with the views it has mapped.
   */
  protected HeaderDiscoverBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout animContainer, LinearLayout btnCollapse, ImageView ivCollapse,
      RecyclerView recyclerView, LinearLayout rootContainer, CustomTextView tvCollapse) {
    super(_bindingComponent, _root, _localFieldCount);
    this.animContainer = animContainer;
    this.btnCollapse = btnCollapse;
    this.ivCollapse = ivCollapse;
    this.recyclerView = recyclerView;
    this.rootContainer = rootContainer;
    this.tvCollapse = tvCollapse;
  }

  @NonNull
  public static HeaderDiscoverBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the deprecated component overload, which inflates with a null root and attach
    // set to false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static HeaderDiscoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds the default binding component and forwards; when attachToRoot is true, the inflated
    // view is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HeaderDiscoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates header_discover and returns the binding that data binding creates
    // for it, cast to this type.
    return ViewDataBinding.<HeaderDiscoverBinding>inflateInternal(inflater, R.layout.header_discover, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static HeaderDiscoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<HeaderDiscoverBinding>inflateInternal(inflater, R.layout.header_discover, null, false, component);
  }

  public static HeaderDiscoverBinding bindView(@NonNull View view) {
    // Uses the default component; the view passed in must come from header_discover, because bind
    // is asked for that layout id.
    return bindView(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HeaderDiscoverBinding bindView(@NonNull View view, @Nullable Object component) {
    // bind builds or returns the binding for this view under the header_discover layout id; the
    // cast narrows the general ViewDataBinding it returns.
    return (HeaderDiscoverBinding)bind(component, view, R.layout.header_discover);
  }
}
