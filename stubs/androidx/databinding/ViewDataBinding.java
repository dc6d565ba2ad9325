// Stand-in for the data-binding runtime's ViewDataBinding (androidx.databinding:databinding-runtime is not served):
// maps the views with ids to the generated fields, and runs executeBindings() when a binding is requested.
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewbinding.ViewBinding;

public abstract class ViewDataBinding extends BaseObservable implements ViewBinding {
    private static final int BINDING_TAG = 0x7f7f0001;
    private final View mRoot;
    protected final DataBindingComponent mBindingComponent;
    private boolean mIsExecutingPendingBindings;
    private LifecycleOwner mLifecycleOwner;

    /**
     * localFieldCount is ignored, though the library keeps that many field listeners; nothing here
     * observes fields, so this class never calls onFieldChange.
     */
    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        mBindingComponent = bindingComponent;
        mRoot = root;
    }

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this((DataBindingComponent) bindingComponent, root, localFieldCount);
    }

    public abstract boolean setVariable(int variableId, @Nullable Object value);

    public abstract boolean hasPendingBindings();

    public abstract void invalidateAll();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    public void executePendingBindings() {
        // A nested call is dropped, where the library schedules a rebind; bindings also run when
        // hasPendingBindings() is false, a case the library skips.
        if (mIsExecutingPendingBindings) return;
        mIsExecutingPendingBindings = true;
        executeBindings();
        mIsExecutingPendingBindings = false;
    }

    protected void requestRebind() {
        // Each call posts another run, with none of the library's pending-rebind or lifecycle
        // checks.
        mRoot.post(this::executePendingBindings);
    }

    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Only stored; the library also observes this owner's lifecycle for its LiveData bindings.
        mLifecycleOwner = lifecycleOwner;
    }

    @Nullable
    public LifecycleOwner getLifecycleOwner() {
        return mLifecycleOwner;
    }

    protected void setRootTag(View view) {
        view.setTag(BINDING_TAG, this);
    }

    protected void setRootTag(View[] views) {
        for (View view : views) view.setTag(BINDING_TAG, this);
    }

    static ViewDataBinding getBinding(View view) {
        Object binding = view == null ? null : view.getTag(BINDING_TAG);
        return binding instanceof ViewDataBinding ? (ViewDataBinding) binding : null;
    }

    @NonNull
    @Override
    public View getRoot() {
        return mRoot;
    }

    /**
     * Empty here; the library's unbind releases its listeners.
     */
    public void unbind() {
    }

    @SuppressWarnings("unchecked")
    protected static <T extends ViewDataBinding> T inflateInternal(@NonNull LayoutInflater inflater, int layoutId,
                                                                   @Nullable ViewGroup parent, boolean attachToParent,
                                                                   @Nullable Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent, (DataBindingComponent) bindingComponent);
    }

    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind((DataBindingComponent) bindingComponent, view, layoutId);
    }

    /** Index 0 is the root; the views with ids in viewsWithIds go to their indexes; included layouts are bound. */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        bindings[0] = root;
        mapChildren(bindingComponent, root, bindings, includes, viewsWithIds);
        return bindings;
    }

    private static void mapChildren(DataBindingComponent component, View view, Object[] bindings,
                                    IncludedLayouts includes, SparseIntArray viewsWithIds) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                int index = child.getId() == View.NO_ID || viewsWithIds == null ? -1 : viewsWithIds.get(child.getId(), -1);
                Object tag = child.getTag();
                if (index < 0 && tag instanceof String && ((String) tag).startsWith("binding_")) { // a bound view without id
                    index = Integer.parseInt(((String) tag).substring("binding_".length()));
                }
                if (index >= 0 && index < bindings.length && bindings[index] == null) {
                    int layoutId = includes == null ? 0 : includes.layoutFor(index);
                    if (layoutId != 0) {
                        ViewDataBinding included = DataBindingUtil.bind(component, child, layoutId);
                        bindings[index] = included != null ? included : child;
                        continue;
                    }
                    bindings[index] = child;
                }
                mapChildren(component, child, bindings, includes, viewsWithIds);
            }
        }
    }

    protected static class IncludedLayouts {
        public final String[][] layouts;
        public final int[][] indexes;
        public final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }

        int layoutFor(int bindingIndex) {
            for (int i = 0; i < indexes.length; i++) {
                if (indexes[i] == null) continue;
                for (int k = 0; k < indexes[i].length; k++) if (indexes[i][k] == bindingIndex) return layoutIds[i][k];
            }
            return 0;
        }
    }
}
