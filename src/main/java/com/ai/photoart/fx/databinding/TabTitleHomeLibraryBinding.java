/*
 * Abstract data binding for the library tab title, exposing a normal and a selected title text
 * view, with no bindable variables. Its inflate and bind overloads pass layout
 * tab_title_home_library to ViewDataBinding, which supplies the concrete subclass. Unless a
 * component is given, they also pass the default component from DataBindingUtil.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ai.photoart.fx.widget.CustomTextView;
import com.generator.art.ai.R;

public abstract class TabTitleHomeLibraryBinding extends ViewDataBinding {
  @NonNull
  public final CustomTextView tvTitleNormal;

  @NonNull
  public final CustomTextView tvTitleSelected;

  /**
   * _localFieldCount goes straight to ViewDataBinding; the subclass passes 0 because it observes
   * no fields.
   */
  protected TabTitleHomeLibraryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomTextView tvTitleNormal, CustomTextView tvTitleSelected) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvTitleNormal = tvTitleNormal;
    this.tvTitleSelected = tvTitleSelected;
  }

  @NonNull
  public static TabTitleHomeLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static TabTitleHomeLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TabTitleHomeLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate overload ends in this call or the two-argument one below; they differ only in
    // parent, attach flag and component.
    return ViewDataBinding.<TabTitleHomeLibraryBinding>inflateInternal(inflater, R.layout.tab_title_home_library, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static TabTitleHomeLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<TabTitleHomeLibraryBinding>inflateInternal(inflater, R.layout.tab_title_home_library, null, false, component);
  }

  public static TabTitleHomeLibraryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TabTitleHomeLibraryBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding looks up the binding for this layout id, and the cast narrows its general
    // result.
    return (TabTitleHomeLibraryBinding)bind(component, view, R.layout.tab_title_home_library);
  }
}
