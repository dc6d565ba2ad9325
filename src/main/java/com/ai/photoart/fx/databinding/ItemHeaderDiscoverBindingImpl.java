/*
 * Binds the discover header item layout to one style-recommend variable. Unlike the other item
 * bindings, the root view itself is the card, so slot 0 of the three-slot binding array goes to
 * rootCard and no separate root field is kept. The constructor clears the root tag, registers the
 * binding on the root and calls invalidateAll to request a first rebind. The variable is only
 * stored, and executeBindings only clears the dirty flags.
 */
package com.ai.photoart.fx.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.R;

public class ItemHeaderDiscoverBindingImpl extends ItemHeaderDiscoverBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Two child ids take slots 1 and 2; together with the root in slot 0, this gives three
        // slots.
        sViewsWithIds = new android.util.SparseIntArray();
        // R.id.content here comes from the imported R class, while tv_name comes from the
        // application package's R class.
        sViewsWithIds.put(R.id.content, 1);
        sViewsWithIds.put(com.generator.art.ai.R.id.tv_name, 2);
    }

    public ItemHeaderDiscoverBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemHeaderDiscoverBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 becomes content, slot 0 (the root) becomes rootCard, and slot 2 becomes nameText.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[1]
            , (androidx.cardview.widget.CardView) bindings[0]
            , (com.ai.photoart.fx.widget.CustomTextView) bindings[2]
            );
        // Because the card is the root, its tag is cleared through the rootCard field instead of
        // through a separate root field.
        this.rootCard.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with 0x2, so hasPendingBindings stays true until the
        // first executeBindings.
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
        // Only id 1 is handled; any other id returns false, and a value of the wrong type fails
        // the cast.
        if (1 == variableId) {
            setStyleRecommend((com.ai.photoart.fx.beans.PhotoStyleRecommend) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setStyleRecommend(@Nullable com.ai.photoart.fx.beans.PhotoStyleRecommend StyleRecommend) {
        // Stores the value only; no dirty flag is set and no rebind is requested.
        this.mStyleRecommend = StyleRecommend;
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
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
