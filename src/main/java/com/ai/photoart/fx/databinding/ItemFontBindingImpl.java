/*
 * Binds the font item layout to one text-font-info variable. The constructor maps the tree into a
 * five-slot array from a four-entry id table and gives the four child views to the base class. The
 * root FrameLayout stays in its own field. The variable can be set by id 1 or by setter and is
 * only stored. The rebind methods share just the dirty flags: invalidateAll sets them and
 * executeBindings clears them, and every access holds the instance lock.
 */
package com.ai.photoart.fx.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.generator.art.ai.R;

public class ItemFontBindingImpl extends ItemFontBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The four child ids take slots 1 to 4 and slot 0 is the root, so mapBindings needs five
        // slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_font, 1);
        sViewsWithIds.put(R.id.iv_font, 2);
        sViewsWithIds.put(R.id.ly_downloading, 3);
        sViewsWithIds.put(R.id.iv_selected_stroke, 4);
    }
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public ItemFontBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemFontBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Traced through the table: fontImage from slot 2 (iv_font), selectedStroke from slot 4,
        // downloadingLayout from slot 3 and fontText from slot 1 (tv_font).
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (com.google.android.material.imageview.ShapeableImageView) bindings[4]
            , (android.widget.FrameLayout) bindings[3]
            , (com.ai.photoart.fx.widget.CustomTextView) bindings[1]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the flags to 0x2 and requests a rebind. Until executeBindings runs,
        // hasPendingBindings returns true.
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
        // Any variable id other than 1 returns false; a value that is not a TextFontInfo fails the
        // cast.
        if (1 == variableId) {
            setTextFontInfo((com.velritia.collage.ui.custom.text.helpr.TextFontInfo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTextFontInfo(@Nullable com.velritia.collage.ui.custom.text.helpr.TextFontInfo TextFontInfo) {
        this.mTextFontInfo = TextFontInfo;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resets the flags without updating any view.
            mDirtyFlags = 0;
        }
    }
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
