/*
 * Connects the views of the first discover item layout to the fields of its abstract parent
 * binding, and tracks whether a rebind is pending. A static table maps each view id to a slot in
 * the array that mapBindings fills, and the private constructor passes those slots to the parent
 * in the order it expects. Pending state lives in mDirtyFlags and is read and written under the
 * instance lock. invalidateAll sets the flags and asks for a rebind, executeBindings clears them,
 * and hasPendingBindings reports whether any are set. An item given through setItem or setVariable
 * is only stored.
 */
package com.ai.photoart.fx.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.generator.art.ai.R;

public class ItemDiscoverImageType1BindingImpl extends ItemDiscoverImageType1Binding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots start at 1 because slot 0 holds the root layout, which needs no entry here; the
        // count of 12 passed to mapBindings covers slots 0 through 11.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_title, 1);
        sViewsWithIds.put(R.id.tv_prompt, 2);
        sViewsWithIds.put(R.id.btn_extend, 3);
        sViewsWithIds.put(R.id.ly_pic_content, 4);
        sViewsWithIds.put(com.appsflyer.R.id.content, 5);
        sViewsWithIds.put(R.id.iv_pic1, 6);
        sViewsWithIds.put(R.id.tv_pic1, 7);
        sViewsWithIds.put(R.id.iv_pic2, 8);
        sViewsWithIds.put(R.id.tv_pic2, 9);
        sViewsWithIds.put(R.id.btn_try_prompt, 10);
        sViewsWithIds.put(R.id.tv_try_prompt, 11);
    }

    /**
     * Starts as -1 so every bit reads as dirty until the constructor's call to invalidateAll
     * narrows it to a single bit.
     */
    private long mDirtyFlags = -1L;

    public ItemDiscoverImageType1BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ItemDiscoverImageType1BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts each slot to the view type the parent constructor takes in that position; for
        // example slot 3, filled from btn_extend, becomes btnExtend, and slot 0, the root, becomes
        // lyRoot.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[10]
            , (androidx.cardview.widget.CardView) bindings[5]
            , (com.google.android.material.imageview.ShapeableImageView) bindings[6]
            , (com.google.android.material.imageview.ShapeableImageView) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.ai.photoart.fx.widget.CustomTextView) bindings[7]
            , (com.ai.photoart.fx.widget.CustomTextView) bindings[9]
            , (com.ai.photoart.fx.widget.CustomTextView) bindings[2]
            , (com.ai.photoart.fx.widget.CustomTextView) bindings[1]
            , (com.ai.photoart.fx.widget.CustomTextView) bindings[11]
            );
        // Clears the tag that mapBindings read on the root layout, then records this binding on
        // the root view so the binding can be found from the view.
        this.lyRoot.setTag(null);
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
        // Id 1 is the only id accepted; a value that is not a PhotoStyleRecommend fails the cast
        // with ClassCastException, and any other id returns false without storing anything.
        if (1 == variableId) {
            setItem((com.ai.photoart.fx.beans.PhotoStyleRecommend) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setItem(@Nullable com.ai.photoart.fx.beans.PhotoStyleRecommend Item) {
        // Only stores the reference; it sets no dirty bit and requests no rebind.
        this.mItem = Item;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Resetting to 0 under the lock makes hasPendingBindings return false until the next
        // invalidateAll; no view is written here.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
