/*
 * Concrete binding for the recommend banner item. Its constructor has mapBindings collect the root
 * and seven id-tagged views into an eight-slot array, hands them to the parent's fields, and marks
 * the binding dirty. The dirty flag is guarded by synchronizing on the binding: invalidateAll sets
 * it and requests a rebind, executeBindings clears it without writing to any view, and
 * hasPendingBindings reports whether it is set.
 */
package com.ai.photoart.fx.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.widget.CustomTextView;
import com.generator.art.ai.R;

public class ItemRecommendBannerAiVideoBindingImpl extends ItemRecommendBannerAiVideoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array; slot 0 is the root, which needs no
     * entry.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.iv_pic, 1);
        sViewsWithIds.put(R.id.tv_title, 2);
        sViewsWithIds.put(R.id.tv_intro, 3);
        sViewsWithIds.put(R.id.btn_try, 4);
        sViewsWithIds.put(R.id.tv_button, 5);
        sViewsWithIds.put(R.id.iv_flag_new, 6);
        sViewsWithIds.put(R.id.iv_flag_ai, 7);
    }

    private long mDirtyFlags = -1L;

    public ItemRecommendBannerAiVideoBindingImpl(
            @Nullable DataBindingComponent bindingComponent,
            @NonNull View root
    ) {
        // Eight slots: the root frame in slot 0 plus the seven ids listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private ItemRecommendBannerAiVideoBindingImpl(DataBindingComponent bindingComponent,
                                                  View root,
                                                  Object[] bindings) {
        // Indices match the table, so btn_try is slot 4, iv_flag_ai is slot 7, the root
        // FrameLayout is slot 0, and so on; changing the table means changing these casts too.
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[4]
                , (ImageView) bindings[7]
                , (ImageView) bindings[6]
                , (ImageView) bindings[1]
                , (FrameLayout) bindings[0]
                , (CustomTextView) bindings[5]
                , (CustomTextView) bindings[3]
                , (CustomTextView) bindings[2]);
        // Clears the root's tag; setRootTag then stores this binding against the root view.
        lyRoot.setTag(null);
        setRootTag(root);
        // Sets the dirty flag to 2, replacing the -1 initializer, which runs after super and
        // before this body.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 1 is recognised; any other id returns false and leaves the state
        // unchanged.
        if (1 == variableId) {
            setRecommend((PhotoStyleRecommend) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setRecommend(@Nullable PhotoStyleRecommend Recommend) {
        // Only stores the value; it neither touches mDirtyFlags nor requests a rebind.
        this.mRecommend = Recommend;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
