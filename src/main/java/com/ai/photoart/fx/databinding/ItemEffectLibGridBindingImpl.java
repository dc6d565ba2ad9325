/*
 * Binds the effect library grid row, a title text view and a RecyclerView under a root
 * ConstraintLayout, and keeps an ArrayList of PhotoStyle as its one variable. mapBindings fills
 * three slots using the static id table, the parent receives slots 2 and 1, and this class keeps
 * slot 0 itself. mDirtyFlags, under the instance lock, records pending work: invalidateAll sets it
 * and requests a rebind, and executeBindings clears it. setItems and setVariable only store the
 * list.
 */
package com.ai.photoart.fx.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.generator.art.ai.R;

public class ItemEffectLibGridBindingImpl extends ItemEffectLibGridBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot 0 is the root, so the two ids fill slots 1 and 2 and mapBindings is called with 3.
        sViewsWithIds.put(R.id.tv_title, 1);
        sViewsWithIds.put(R.id.recycler_view, 2);
    }
    /**
     * Holds the root layout from slot 0, which the parent class has no field for.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    private long mDirtyFlags = -1L;

    public ItemEffectLibGridBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemEffectLibGridBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (com.ai.photoart.fx.widget.CustomTextView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root layout's tag before this binding is recorded on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
        boolean variableSet = true;
        if (1 == variableId) {
            // The unchecked cast accepts any ArrayList at run time, so the element type is not
            // verified here; ids other than 1 return false.
            setItems((java.util.ArrayList<com.ai.photoart.fx.beans.PhotoStyle>) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setItems(@Nullable java.util.ArrayList<com.ai.photoart.fx.beans.PhotoStyle> Items) {
        // Keeps the list as given, without a rebind request.
        this.mItems = Items;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resets the flags under the lock so no binding reads as pending.
            mDirtyFlags = 0;
        }
    }
}
