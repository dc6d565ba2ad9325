/*
 * Wires a layout of one title text view and eight rounded image views into typed fields, with no
 * data variables, so the binding pass only clears the dirty flag. The static table maps each view
 * id to a slot in the array that mapBindings fills, and slot 0 holds the root ConstraintLayout.
 * The constructor ends with invalidateAll so that a first rebind is requested.
 */
package com.ai.photoart.fx.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.generator.art.ai.R;

public class ViewAiAvatarMoreResultBindingImpl extends ViewAiAvatarMoreResultBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Each id maps to a slot in the bindings array, starting at 1 because slot 0 is the root;
        // nine ids plus the root give ten slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_more_result, 1);
        sViewsWithIds.put(R.id.iv_img_1, 2);
        sViewsWithIds.put(R.id.iv_img_2, 3);
        sViewsWithIds.put(R.id.iv_img_3, 4);
        sViewsWithIds.put(R.id.iv_img_4, 5);
        sViewsWithIds.put(R.id.iv_img_5, 6);
        sViewsWithIds.put(R.id.iv_img_6, 7);
        sViewsWithIds.put(R.id.iv_img_7, 8);
        sViewsWithIds.put(R.id.iv_img_8, 9);
    }
    public ViewAiAvatarMoreResultBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 10 must equal one root plus the nine mapped ids, or the casts below would read slots
        // that were never filled or fall out of range.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ViewAiAvatarMoreResultBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.google.android.material.imageview.ShapeableImageView) bindings[2]
            , (com.google.android.material.imageview.ShapeableImageView) bindings[3]
            , (com.google.android.material.imageview.ShapeableImageView) bindings[4]
            , (com.google.android.material.imageview.ShapeableImageView) bindings[5]
            , (com.google.android.material.imageview.ShapeableImageView) bindings[6]
            , (com.google.android.material.imageview.ShapeableImageView) bindings[7]
            , (com.google.android.material.imageview.ShapeableImageView) bindings[8]
            , (com.google.android.material.imageview.ShapeableImageView) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.ai.photoart.fx.widget.CustomTextView) bindings[1]
            );
        // Clears the root layout's tag, then tags the root with this binding so the binding can be
        // found from the view later.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only one dirty bit is used here, and requestRebind then schedules
                // executeBindings to consume it.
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
        // The layout declares no variables, so nothing is stored and every id is reported as
        // accepted.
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
            // There is nothing to bind, so the pass only resets the flags, after which
            // hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
