/*
 * A FrameLayout that keeps a TabLayout and a RecyclerView in step, where each tab stands for one
 * group of items shown in a single flat list. A caller calls createTabData to pick the layout
 * manager and decorations, then setAdapter and setGroups on the returned TabGroupData.
 * rebuildGroups flattens the groups into ItemEntry records with span index, span row and span
 * size, which the grid's SpanSizeLookup and gap decoration read back. Selecting a tab scrolls to
 * its group's first item, and when the list settles or is moved by code, the visible position is
 * mapped back to a group whose tab is then selected. tabData.selectedGroup is the shared state
 * that stops these two directions from re-triggering each other.
 */
package com.ai.photoart.fx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.databinding.ViewTabListBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.ai.photoart.fx.ui.photo.adapter.ArtiStyleSelItemDecoration;
import com.ai.photoart.fx.ui.photo.adapter.GridGapItemDecoration;
import com.ai.photoart.fx.ui.photo.adapter.VerticalGridItemDecoration;
import com.ai.photoart.fx.ui.photo.basic.StyleBusinessHelper;
import com.generator.art.ai.R;
import com.google.android.material.tabs.TabLayout;
import com.quametix.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import app.business.BusinessTypes;

/**
 * 带tab分组功能的列表，item横向或纵向排列
 *
 * @noinspection unchecked, rawtypes
 */
public class TabListView extends FrameLayout {

    /**
     * Used as the log tag by scrollToPosition and updateSelectedTab.
     */
    private final String logTag = StringDecoder.decode("", "");
    /**
     * Assigned in initView, which every constructor calls, so it is non-null once construction
     * finishes.
     */
    private ViewTabListBinding binding;

    /**
     * Stays null until createTabData runs; the public and listener methods return early or return
     * 0 while it is null.
     */
    @Nullable
    private TabGroupData<?, ?> tabData;

    public TabListView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public TabListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TabListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public TabListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * The layout is inflated with attachToRoot true, so it becomes this FrameLayout's child, and
     * the listeners are registered once per view.
     */
    private void initView(@NonNull Context context) {
        binding = ViewTabListBinding.inflate(LayoutInflater.from(context), this, true);

        initListeners();
    }

    private void initListeners() {
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            // Finds the tab by identity, not equals, by scanning every tab; it returns -1 when the
            // tab is no longer in the layout.
            private int tabPosition(TabLayout.Tab tab) {
                int tabPosition = -1;
                for (int i = 0; i < binding.tabLayout.getTabCount(); i++) {
                    if (binding.tabLayout.getTabAt(i) == tab) {
                        tabPosition = i;
                    }
                }
                return tabPosition;
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selection is shown by swapping two title views that rebuildGroups fills with the
                // same text, not by restyling one view.
                View customView = tab.getCustomView();
                if (customView != null) {
                    customView.findViewById(R.id.tv_title_normal).setVisibility(View.INVISIBLE);
                    customView.findViewById(R.id.tv_title_selected).setVisibility(View.VISIBLE);
                }

                if (tabData == null) {
                    return;
                }

                int tabPosition = tabPosition(tab);
                // trace message is built but never logged
                StringDecoder.decode("", "");
                new StringBuilder().append(StringDecoder.decode("", "")).append(tabPosition);

                // Returning here also skips markStartPromptShown, so the automatic selection of
                // tab 0 after a rebuild neither scrolls nor marks the first group's prompt as
                // shown.
                if (tabData.selectedGroup == -1 && tabPosition == 0) {
                    // initial selection of the first tab
                    return;
                }

                if (tabPosition < 0 || tabPosition >= tabData.groups.size()) {
                    return;
                }

                TabGroupData.GroupEntry groupEntry = tabData.groups.get(tabPosition);
                String businessType = groupEntry.businessType;
                // The prompt is marked before the already-selected check, so tapping the current
                // tab still marks it; refreshTabDots later hides the dot.
                AppSettings.BusinessFlagPrefs.markStartPromptShown(getContext(), businessType);

                // updateSelectedTab sets selectedGroup before calling selectTab, so a selection
                // caused by scrolling returns here and does not scroll the list back.
                if (tabPosition == tabData.selectedGroup) {
                    // 点击了已经选中的tab项
                    return;
                }

                StringDecoder.decode("", "");
                new StringBuilder().append(StringDecoder.decode("", "")).append(tabPosition);
                // itemIndex is the adapter position of the group's first item; the resulting
                // scroll reaches updateCurrentTab, which then sets selectedGroup.
                scrollToPosition(groupEntry.itemIndex);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    customView.findViewById(R.id.tv_title_normal).setVisibility(View.VISIBLE);
                    customView.findViewById(R.id.tv_title_selected).setVisibility(View.INVISIBLE);
                }
            }

            // Unlike onTabSelected, a reselect always scrolls, even to the group already shown,
            // and does not mark the prompt.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // scroll back to the start of the tab's group
                View customView = tab.getCustomView();
                if (customView != null) {
                    customView.findViewById(R.id.tv_title_normal).setVisibility(View.INVISIBLE);
                    customView.findViewById(R.id.tv_title_selected).setVisibility(View.VISIBLE);
                }

                if (tabData == null) {
                    return;
                }

                int tabPosition = tabPosition(tab);

                if (tabPosition < 0 || tabPosition >= tabData.groups.size()) {
                    return;
                }

                TabGroupData.GroupEntry groupEntry = tabData.groups.get(tabPosition);
                scrollToPosition(groupEntry.itemIndex);
            }
        });

        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Remembers the last scroll state so onScrolled can tell a code-driven jump, where the
            // state stays idle, from a drag or fling, whose tab update waits until the list
            // settles.
            private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                // Once a drag or fling ends, the tab is synced to where the list stopped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LogUtils.verbose(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    updateCurrentTab();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    // scrolled by code
                    LogUtils.verbose(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    updateCurrentTab();
                }
            }
        });
    }

    /**
     * Predicate for ArtiStyleSelItemDecoration on horizontal single-row lists. It is true only
     * when there are at least two groups, group 0 has category TYPE_START, and position is group
     * 0's last item. Example: group 0 with 3 items gives group 1 an itemIndex of 3, so it is true
     * for position 2.
     */
    private boolean isFirstTabNext(int position) {
        return tabData.groups.size() > 1
                && BusinessTypes.getCategory(tabData.groups.get(0).businessType) == BusinessTypes.TYPE_START
                && tabData.groups.get(1).itemIndex == (position + 1);
    }

    /**
     * Predicate for VerticalGridItemDecoration: true when itemPos is the first item of any group
     * except at position 0. Example: groups of 4 and 5 items start at 0 and 4, so only 4 returns
     * true.
     */
    private boolean containsGroup(int itemPos) {
        if (itemPos == 0) {
            return false;
        }

        for (TabGroupData.GroupEntry groupEntry : tabData.groups) {
            if (groupEntry.itemIndex == itemPos) {
                return true;
            }
        }

        return false;
    }

    /**
     * Delegates with zero top and bottom padding.
     */
    public void setContentMargins(int marginStart, int marginEnd, int paddingStart, int paddingEnd) {
        setContentMarginsWithPadding(marginStart, marginEnd, paddingStart, paddingEnd, 0, 0);
    }

    /**
     * Assumes the RecyclerView's layout params are MarginLayoutParams (the cast fails otherwise).
     * Relative padding lets start and end follow the layout direction.
     */
    public void setContentMarginsWithPadding(int marginStart, int marginEnd, int paddingStart, int paddingEnd, int paddingTop, int paddingBottom) {
        MarginLayoutParams lp = (MarginLayoutParams) binding.recyclerView.getLayoutParams();
        lp.setMarginStart(marginStart);
        lp.setMarginEnd(marginEnd);
        binding.recyclerView.setLayoutParams(lp);
        binding.recyclerView.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
    }

    /**
     * The margins go on the tab container, while the two padding values are applied as start and
     * end margins of the TabLayout inside it.
     */
    public void setTabMargins(int marginStart, int marginEnd, int paddingStart, int paddingEnd) {
        MarginLayoutParams lp = (MarginLayoutParams) binding.tabLayoutContainer.getLayoutParams();
        lp.setMarginStart(marginStart);
        lp.setMarginEnd(marginEnd);
        binding.tabLayoutContainer.setLayoutParams(lp);

        MarginLayoutParams tabLp = (MarginLayoutParams) binding.tabLayout.getLayoutParams();
        tabLp.setMarginStart(paddingStart);
        tabLp.setMarginEnd(paddingEnd);
        binding.tabLayout.setLayoutParams(tabLp);
    }

    /**
     * 停止滚动并返回当前位置
     *
     * @param isStop 是否停止
     * @return 当前位置
     */
    public int stopAndGetPosition(boolean isStop) {
        // Stopping first makes the returned position the place the list halts rather than a frame
        // mid-fling.
        if (isStop) {
            binding.recyclerView.stopScroll();
        }
        return getCurrentPosition();
    }

    /**
     * Both LinearLayoutManager and its subclass GridLayoutManager take the edge check. At the end
     * edge the last index is returned, so the last group's tab can be chosen even if its first
     * item never reaches the probe slot. A list that fits without scrolling fails the check
     * because it cannot scroll back either.
     */
    private int getCurrentPosition() {
        if (tabData == null) {
            return 0;
        }
        RecyclerView.LayoutManager layoutManager = binding.recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            boolean canScrollToNext;
            boolean canScrollToPrevious;
            if (((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.VERTICAL) {
                canScrollToNext = binding.recyclerView.canScrollVertically(1);
                canScrollToPrevious = binding.recyclerView.canScrollVertically(-1);
            } else {
                canScrollToNext = binding.recyclerView.canScrollHorizontally(1);
                canScrollToPrevious = binding.recyclerView.canScrollHorizontally(-1);
            }

            // When layoutManager is linear manager, reach to bottom or right edge,
            // return last item position
            if (!canScrollToNext && canScrollToPrevious) {
                return tabData.items.size() - 1;
            }
        }

        int currentPosition = 0;
        // The probe is the child at index spanCount, the first cell of the second visible row or
        // column, or the second visible child in a linear list; with no more children than
        // spanCount the position stays 0.
        if (binding.recyclerView.getChildCount() > tabData.spanCount) {
            currentPosition = binding.recyclerView.getChildAdapterPosition(binding.recyclerView.getChildAt(tabData.spanCount));
            // still at the very start, treat the position as 0
            if (currentPosition == tabData.spanCount && binding.recyclerView.computeHorizontalScrollOffset() == 0) {
                currentPosition = 0;
            }
        }

        return currentPosition;
    }

    /**
     * Runs when scrolling settles, after code-driven scrolls, and as a posted task from
     * scrollToPosition.
     */
    private void updateCurrentTab() {
        updateSelectedTab(getCurrentPosition());
    }

    /**
     * 滚动到指定位置
     *
     * @param position 指定的位置
     */
    public void scrollToPosition(int position) {
        // Does nothing until createTabData has run, and ignores layout managers other than
        // LinearLayoutManager or its subclasses.
        if (tabData == null) {
            return;
        }
        LogUtils.verbose(logTag, StringDecoder.decode("", "") + position);
        RecyclerView.LayoutManager layoutManager = binding.recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
            // The item is placed itemSize / 3 from the start edge; for example an itemSize of 300
            // px gives a 100 px offset. itemSize is the item width for horizontal lists and the
            // height otherwise.
            linearManager.scrollToPositionWithOffset(position, tabData.itemSize / 3);
            // The tab refresh is posted when the target is at or before the last visible item plus
            // one span, so getCurrentPosition is not read in the same call that requested the
            // jump.
            if (position <= (linearManager.findLastVisibleItemPosition() + tabData.spanCount)) {
                binding.recyclerView.post(this::updateCurrentTab);
            }
        }
    }

    /**
     * Selects the tab of the group that contains the item at position.
     */
    private void updateSelectedTab(int position) {
        // Maps the adapter position to its group through items; a position out of range yields -1
        // and leaves the tabs unchanged.
        if (tabData == null) {
            return;
        }
        int targetGroup = -1;
        if (position >= 0 && position < tabData.items.size()) {
            targetGroup = tabData.items.get(position).groupIndex;
        }

        LogUtils.verbose(logTag, StringDecoder.decode("", "") + targetGroup + StringDecoder.decode("", "") + tabData.selectedGroup);
        if (targetGroup == tabData.selectedGroup || targetGroup < 0 || targetGroup >= tabData.groups.size()) {
            return;
        }

        // selectedGroup is set before selectTab so the resulting onTabSelected call sees an equal
        // position and does not scroll.
        tabData.selectedGroup = targetGroup;
        int selectedTab = binding.tabLayout.getSelectedTabPosition();
        LogUtils.verbose(logTag, StringDecoder.decode("", "") + tabData.selectedGroup + StringDecoder.decode("", "") + selectedTab);
        // Skipping the call when the tab is already selected avoids onTabReselected, which would
        // scroll back to the group start.
        if (selectedTab != tabData.selectedGroup) {
            binding.tabLayout.selectTab(binding.tabLayout.getTabAt(tabData.selectedGroup));
        }
    }

    /**
     * @noinspection unchecked
     */
    public <T, V extends ViewDataBinding> TabGroupData<T, V> createTabData(@IntRange(from = 1) int spanCount, int orientation, int gapH, int gapV, int itemWidth, int itemHeight) {
        // The new data replaces the field that the listeners, span lookup and decorations read.
        // The returned reference is the same object cast to the caller's type parameters.
        TabGroupData<T, V> tabData = (TabGroupData<T, V>) (this.tabData = new TabGroupData<T, V>(spanCount, orientation == RecyclerView.HORIZONTAL ? itemWidth : itemHeight));

        // A span count of 1 uses a plain LinearLayoutManager, and only its horizontal form gets
        // the style-selection decoration.
        if (spanCount == 1) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), orientation, false);
            binding.recyclerView.setLayoutManager(layoutManager);
            if (orientation == RecyclerView.HORIZONTAL) {
                binding.recyclerView.addItemDecoration(new ArtiStyleSelItemDecoration(getContext(), this::isFirstTabNext));
            }
        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount, orientation, false);
            // Every answer is read from the ItemEntry precomputed for that position, so items must
            // match the adapter's contents, which setItems keeps in step.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanGroupIndex(int adapterPosition, int spanCount) {
                    return TabListView.this.tabData.items.get(adapterPosition).spanGroupIndex;
                }

                @Override
                public int getSpanIndex(int position, int spanCount) {
                    return TabListView.this.tabData.items.get(position).spanIndex;
                }

                @Override
                public int getSpanSize(int position) {
                    return TabListView.this.tabData.items.get(position).spanSize;
                }
            });
            binding.recyclerView.setLayoutManager(layoutManager);
            // Only vertical grids get the decoration driven by containsGroup, which marks group
            // starts.
            if (orientation == RecyclerView.VERTICAL) {
                binding.recyclerView.addItemDecoration(new VerticalGridItemDecoration(getContext(), this::containsGroup));
            }
        }
        // Every layout gets the gap decoration. Its provider answers 0 for positions outside
        // items, such as -1, instead of throwing.
        binding.recyclerView.addItemDecoration(new GridGapItemDecoration(spanCount, orientation, gapH, gapV, new GridGapItemDecoration.SpanInfoProvider() {
            @Override
            public int getSpanGroupIndex(int position) {
                if (position >= 0 && position < TabListView.this.tabData.items.size()) {
                    return TabListView.this.tabData.items.get(position).spanGroupIndex;
                }

                return 0;
            }

            @Override
            public int getSpanIndex(int position) {
                if (position >= 0 && position < TabListView.this.tabData.items.size()) {
                    return TabListView.this.tabData.items.get(position).spanIndex;
                }

                return 0;
            }
        }));

        return tabData;
    }

    /**
     * 刷新tab后面的新业务圆点显示
     */
    public void refreshTabDots() {
        // Only hides dots, for new businesses whose start prompt can no longer be shown; it never
        // makes a dot visible.
        for (int i = 0; i < binding.tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = binding.tabLayout.getTabAt(i);
            // The tag is the business type string set in rebuildGroups; tabs without it are
            // skipped.
            if (tab == null || tab.getCustomView() == null || !(tab.getTag() instanceof String)) {
                continue;
            }

            View view = tab.getCustomView();
            String businessType = (String) tab.getTag();
            if (StyleBusinessHelper.isNewBusiness(businessType)) {
                if (!AppSettings.BusinessFlagPrefs.canShowStartPrompt(getContext(), businessType)) {
                    view.findViewById(R.id.view_dot).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A non-static inner class so it can reach the enclosing binding to rebuild tabs and attach
     * the adapter.
     */
    public class TabGroupData<T, V extends ViewDataBinding> {
        /**
         * -1 means no group is selected yet; otherwise it is an index into groups and matches a
         * tab position.
         */
        private int selectedGroup = -1;
        @NonNull
        private final ArrayList<GroupEntry> groups = new ArrayList<>();
        @NonNull
        private final ArrayList<ItemEntry> items = new ArrayList<>();
        @IntRange(from = 1)
        private final int spanCount;
        private final int itemSize;

        @Nullable
        private ItemAdapter<T, V> adapter;

        private TabGroupData(@IntRange(from = 1) int spanCount, int itemSize) {
            this.spanCount = spanCount;
            this.itemSize = itemSize;
        }

        /**
         * The adapter must be non-null because setItems is called on it directly. It may be
         * attached before or after setGroups, since rebuildGroups also pushes items to an attached
         * adapter.
         */
        public void setAdapter(ItemAdapter<T, V> adapter) {
            this.adapter = adapter;
            this.adapter.setItems(items);
            binding.recyclerView.setAdapter(this.adapter);
        }

        public void setGroups(@NonNull ArrayList<? extends GroupData<T>> groups) {
            rebuildGroups(groups, true);
        }

        /**
         * With rebuildTabs false the existing tabs and selectedGroup are kept, so the new groups
         * should match the current tabs one to one.
         */
        public void rebuildGroups(@NonNull ArrayList<? extends GroupData<T>> groups, boolean rebuildTabs) {
            if (rebuildTabs) {
                // Resetting to -1 lets the automatic selection of tab 0 be treated as the initial
                // selection in onTabSelected.
                selectedGroup = -1;
                binding.tabLayout.removeAllTabs();
                for (int i = 0; i < groups.size(); i++) {
                    GroupData<T> group = groups.get(i);
                    String businessType = group.businessType;
                    // update tab
                    TabLayout.Tab tab = binding.tabLayout.newTab();
                    // refreshTabDots reads this tag back to find the tab's business.
                    tab.setTag(businessType);
                    tab.setCustomView(R.layout.tab_title_result_business);
                    View customView = tab.getCustomView();
                    if (customView != null) {
                        String tabTitle = group.tabTitle;
                        ((TextView) customView.findViewById(R.id.tv_title_normal)).setText(tabTitle);
                        ((TextView) customView.findViewById(R.id.tv_title_selected)).setText(tabTitle);
                        // The dot shows only for a new business whose start prompt can still be
                        // shown.
                        customView.findViewById(R.id.view_dot).setVisibility(StyleBusinessHelper.isNewBusiness(businessType) && AppSettings.BusinessFlagPrefs.canShowStartPrompt(TabListView.this.getContext(), businessType) ? View.VISIBLE : View.GONE);
                    }

                    binding.tabLayout.addTab(tab);
                }
            }

            // rebuild groups and source items
            this.groups.clear();
            this.items.clear();

            int groupIndex;
            // itemIndex is the running adapter position across all groups; spanGroupIndex counts
            // filled span rows.
            int itemIndex = 0;
            int spanGroupIndex = 0;
            // add new items
            for (groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
                GroupData<T> group = groups.get(groupIndex);
                // append groups
                int itemCount = group.dataList.size();

                // An empty group records the same itemIndex as the group after it, so a tap on it
                // scrolls to that next group's start.
                GroupEntry groupItem = new GroupEntry(group, groupIndex, itemIndex, itemCount);
                this.groups.add(groupItem);

                // append items
                for (int j = 0; j < itemCount; j++) {
                    T item = group.dataList.get(j);
                    // itemIndex was the item index of adapter
                    int spanIndex = j % spanCount;

                    int spanSize = 1;
                    // The last item stretches over the remaining spans. Example: spanCount 3 and 5
                    // items give rows 0–2 and 3–4, where item 4 has spanIndex 1 and spanSize 2.
                    if (j == itemCount - 1) {
                        spanSize = spanCount - spanIndex;
                    }

                    ItemEntry itemEntry = new ItemEntry(item, itemIndex++, groupIndex, spanIndex, spanGroupIndex, spanSize);
                    items.add(itemEntry);
                    // A row ends when its spans are used up. Because each group's last item fills
                    // its row, the next group starts on a new span group.
                    if (spanIndex + spanSize == spanCount) {
                        spanGroupIndex++;
                    }
                }
            }

            // The adapter copies the list and calls notifyDataSetChanged.
            if (adapter != null) {
                adapter.setItems(items);
            }
        }

        /**
         * Carries the group's fields plus its position among groups and the adapter index of its
         * first item, which tab clicks and the decoration predicates use.
         */
        private class GroupEntry extends GroupData<T> {
            private final int groupIndex, itemIndex, itemCount;

            private GroupEntry(@NonNull GroupData<T> group, int groupIndex, int itemIndex, int itemCount) {
                super(group.businessType, group.tabTitle, group.dataList);
                this.groupIndex = groupIndex;
                this.itemIndex = itemIndex;
                this.itemCount = itemCount;
            }
        }

        /**
         * Per-position layout data that the span lookup and gap decoration read by adapter
         * position.
         */
        private class ItemEntry extends ItemWrapper<T> {
            private final int index, groupIndex, spanIndex, spanGroupIndex, spanSize;

            private ItemEntry(@NonNull T data, int index, int groupIndex, int spanIndex, int spanGroupIndex, int spanSize) {
                super(data);
                this.index = index;
                this.groupIndex = groupIndex;
                this.spanIndex = spanIndex;
                this.spanGroupIndex = spanGroupIndex;
                this.spanSize = spanSize;
            }
        }

    }

    public static class GroupData<T> {
        @Deprecated
        @NonNull
        public final String businessType;
        @NonNull
        public final String tabTitle;
        @NonNull
        public final ArrayList<T> dataList;

        public GroupData(@NonNull String businessType, @NonNull String tabTitle, @NonNull ArrayList<T> dataList) {
            this.businessType = businessType;
            this.tabTitle = tabTitle;
            this.dataList = dataList;
        }
    }

    public static class ItemWrapper<T> {
        @NonNull
        public final T data;

        public ItemWrapper(@NonNull T data) {
            this.data = data;
        }
    }

    /**
     * Subclasses only supply createBinding and bindItem. Items arrive solely through TabGroupData,
     * because setItems is private and reachable only from the enclosing class.
     */
    public static abstract class ItemAdapter<T, V extends ViewDataBinding> extends RecyclerView.Adapter<DataBoundViewHolder<V>> {
        @NonNull
        private final ArrayList<ItemWrapper<T>> items = new ArrayList<>();

        /**
         * Copies into the adapter's own list, so later clearing of TabGroupData.items does not
         * alter what is displayed until the next setItems.
         */
        private void setItems(ArrayList<? extends ItemWrapper<T>> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @Override
        public final void onBindViewHolder(@NonNull DataBoundViewHolder<V> holder, int position) {
            bindItem(holder.binding, items.get(position).data);
            // Applies the bound values immediately, so the holder is correct before it is
            // measured.
            holder.binding.executePendingBindings();
        }

        @Override
        public final void onBindViewHolder(@NonNull DataBoundViewHolder<V> holder, int position, @NonNull List<Object> payloads) {
            // Delegates to the default implementation, which ignores payloads and calls the full
            // bind above; being final, subclasses cannot do partial updates.
            super.onBindViewHolder(holder, position, payloads);
        }

        @NonNull
        @Override
        public final DataBoundViewHolder<V> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DataBoundViewHolder<>(createBinding(parent));
        }

        /**
         * Returns null for any position outside the list instead of throwing.
         */
        public T getItem(int position) {
            if (position >= 0 && items.size() > position) {
                return items.get(position).data;
            }

            return null;
        }

        /**
         * Compares with Objects.equals and returns the first match, or -1 if none.
         */
        public int indexOfItem(T item) {
            for (int i = 0; i < items.size(); i++) {
                if (Objects.equals(items.get(i).data, item)) {
                    return i;
                }
            }

            return -1;
        }

        @NonNull
        protected abstract V createBinding(ViewGroup parent);

        protected abstract void bindItem(V binding, T item);
    }

}
