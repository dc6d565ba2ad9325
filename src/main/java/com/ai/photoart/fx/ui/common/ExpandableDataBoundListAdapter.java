/*
 * Flattens groups into rows: each group is one row, followed by one row per child from getChildren
 * when the group is expanded. Expansion is kept as a set of group objects, so groups need
 * consistent equals and hashCode, and the set is cleared whenever the group list is replaced.
 * Every count, view type and bind walks the groups from the start, and each expand or collapse
 * refreshes the whole list. Group-row taps pass through dispatchGroupClick; child-row taps go
 * straight to the listener.
 */
package com.ai.photoart.fx.ui.common;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list of groups; an expanded group shows its children right after it.
 *
 * @param <G> group type
 * @param <C> child type
 */
public abstract class ExpandableDataBoundListAdapter<G, C> extends RecyclerView.Adapter<DataBoundViewHolder<ViewDataBinding>> {

    /**
     * locate reports child index -1 for group rows and for positions past the end, so both get
     * TYPE_GROUP.
     */
    protected static final int TYPE_GROUP = 0;
    protected static final int TYPE_CHILD = 1;

    protected final List<G> groups = new ArrayList<>();
    /**
     * A HashSet keyed by the group objects themselves.
     */
    protected final Set<G> expandedGroups = new HashSet<>();
    @Nullable
    protected OnItemActionListener<G, C> itemActionListener;

    /**
     * Called on every count, view type and bind, so it must return the same children between
     * notifications or row positions shift.
     */
    @NonNull
    protected abstract List<C> getChildren(@NonNull G group);

    @NonNull
    protected abstract ViewDataBinding createGroupBinding(@NonNull ViewGroup parent);

    @NonNull
    protected abstract ViewDataBinding createChildBinding(@NonNull ViewGroup parent);

    protected abstract void bindGroup(@NonNull ViewDataBinding binding, @NonNull G group, boolean expanded);

    protected abstract void bindChild(@NonNull ViewDataBinding binding, @NonNull G group, @NonNull C child);

    public void setOnItemActionListener(@Nullable OnItemActionListener<G, C> listener) {
        this.itemActionListener = listener;
    }

    /**
     * Replacing the groups also collapses every group.
     */
    public void setGroupList(@Nullable List<G> list) {
        groups.clear();
        expandedGroups.clear();
        if (list != null) {
            groups.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    public List<G> getGroupList() {
        return groups;
    }

    public int getGroupIndex(G group) {
        return groups.indexOf(group);
    }

    /**
     * Adapter position of the group at the given index, counting the shown children before it.
     */
    public int getGroupAdapterPosition(int groupIndex) {
        // Example: groups [A expanded with 3 children, B, C]; getGroupAdapterPosition(2) = (1 + 3)
        // + 1 = 5. An index past the end yields the total row count.
        int position = 0;
        for (int i = 0; i < groupIndex && i < groups.size(); i++) {
            position += 1 + (isGroupExpanded(groups.get(i)) ? getChildren(groups.get(i)).size() : 0);
        }
        return position;
    }

    public boolean isGroupExpanded(G group) {
        return expandedGroups.contains(group);
    }

    public void expandGroup(G group) {
        // Only groups in the list can expand; Set.add returns false for a group already expanded,
        // so no redundant refresh is sent.
        if (groups.contains(group) && expandedGroups.add(group)) {
            notifyDataSetChanged();
        }
    }

    public void collapseGroup(G group) {
        // Collapsing a group that is not expanded does nothing.
        if (expandedGroups.remove(group)) {
            notifyDataSetChanged();
        }
    }

    public void collapseAll() {
        // Refreshes even when nothing was expanded.
        expandedGroups.clear();
        notifyDataSetChanged();
    }

    /**
     * @return true when the group is expanded after the call
     */
    public boolean toggleGroup(G group) {
        if (isGroupExpanded(group)) {
            collapseGroup(group);
            return false;
        }
        expandGroup(group);
        // Reads the state back instead of returning true, because expandGroup ignores a group that
        // is not in the list.
        return isGroupExpanded(group);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (G group : groups) {
            count += 1 + (isGroupExpanded(group) ? getChildren(group).size() : 0);
        }
        return count;
    }

    /**
     * @return {group index, child index or -1 for the group row}
     */
    protected int[] locate(int position) {
        // Example: groups [A expanded with 2 children, B]; position 0 gives {0, -1}, 1 gives {0,
        // 0}, 2 gives {0, 1}, 3 gives {1, -1} and 4 gives {-1, -1}.
        int pos = 0;
        for (int i = 0; i < groups.size(); i++) {
            if (pos == position) {
                return new int[]{i, -1};
            }
            pos++;
            G group = groups.get(i);
            if (isGroupExpanded(group)) {
                int size = getChildren(group).size();
                if (position < pos + size) {
                    return new int[]{i, position - pos};
                }
                pos += size;
            }
        }
        return new int[]{-1, -1};
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @NonNull
    @Override
    public DataBoundViewHolder<ViewDataBinding> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataBoundViewHolder<>(viewType == TYPE_GROUP ? createGroupBinding(parent) : createChildBinding(parent));
    }

    @Override
    public void onBindViewHolder(@NonNull DataBoundViewHolder<ViewDataBinding> holder, int position) {
        int[] loc = locate(position);
        // A position that locate cannot place is left unbound.
        if (loc[0] < 0) {
            return;
        }
        G group = groups.get(loc[0]);
        if (loc[1] < 0) {
            bindGroup(holder.binding, group, isGroupExpanded(group));
            // The click listener is set on every bind and captures the group bound now, since
            // holders are recycled across rows.
            holder.itemView.setOnClickListener(v -> dispatchGroupClick(group));
        } else {
            C child = getChildren(group).get(loc[1]);
            bindChild(holder.binding, group, child);
            holder.itemView.setOnClickListener(v -> {
                if (itemActionListener != null) {
                    itemActionListener.onChildClick(group, child);
                }
            });
        }
    }

    /**
     * A group tap: with no listener the group toggles; a listener hears of the tap and toggles it itself.
     */
    protected void dispatchGroupClick(G group) {
        if (itemActionListener == null) {
            toggleGroup(group);
            return;
        }
        // With a listener set, the adapter does not toggle; expanding or collapsing is left to the
        // listener.
        itemActionListener.onGroupClick(group);
    }

    public interface OnItemActionListener<G, C> {

        /**
         * @return true when a tap on the group must not expand it as is (e.g. its content is not ready)
         */
        boolean interceptGroupClick(G group, boolean isExpanded);

        void onChildClick(G group, C child);

        /**
         * Called for each tap on a group row while a listener is set.
         */
        void onGroupClick(G group);
    }
}
