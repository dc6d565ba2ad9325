/*
 * Concrete tab-title binding: mapBindings fills a three-slot array with the root frame and the two
 * title views, and the constructor assigns them and calls invalidateAll. With no variables, the
 * dirty flag only tracks the initial invalidate: invalidateAll sets it to 1 and requests a rebind,
 * and executeBindings resets it to 0.
 */
package com.ai.photoart.fx.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ai.photoart.fx.widget.CustomTextView;
import com.generator.art.ai.R;

public class TabTitleHomeLibraryBindingImpl extends TabTitleHomeLibraryBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // tv_title_selected lands in slot 1 and tv_title_normal in slot 2; the super call below passes
    // them in the reverse order because the parent constructor takes the normal view first.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tv_title_selected, 1);
    sViewsWithIds.put(R.id.tv_title_normal, 2);
  }
  // views
  @NonNull
  private final FrameLayout lyRoot;

  public TabTitleHomeLibraryBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private TabTitleHomeLibraryBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (CustomTextView) bindings[2]
        , (CustomTextView) bindings[1]
        );
    // Slot 0 holds the root, kept here as a private frame.
    this.lyRoot = (FrameLayout) bindings[0];
    this.lyRoot.setTag(null);
    setRootTag(root);
    // Runs after the mDirtyFlags initializer, so the flag holds 1 from here on, not all ones.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // No variable id is handled; every call returns true and changes nothing.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
