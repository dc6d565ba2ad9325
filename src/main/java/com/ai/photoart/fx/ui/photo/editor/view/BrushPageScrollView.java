/*
 * Drives the brush tool panel. It holds a horizontal pattern strip built from grouped materials, a
 * tab row with one tab per group, a size seek bar, pattern and color mode buttons, and undo, redo,
 * erase, back and apply buttons, all reporting to a BrushPageDelegate. loadData flattens the
 * groups into items, with each group followed by an empty tail entry, and adds one tab per group
 * in the same order, so a tab index is also an index into groups. Tapping a tab scrolls the strip
 * to that group's first item, and scrolling the strip selects the tab of the middle visible item.
 * Picking a pattern that is not yet local checks the group's lock first, showing an unlock dialog
 * if needed, then downloads the whole group before selecting the pattern.
 */
package com.ai.photoart.fx.ui.photo.editor.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.databinding.ScrollPageViewBrushBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.dialog.UnlockResDialogFragment;
import com.ai.photoart.fx.ui.photo.editor.adapter.PatternAdapter;
import com.generator.art.ai.R;
import com.google.android.material.tabs.TabLayout;
import com.velritia.collage.model.PatternGroupInfo;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.service.material.MaterialDownloader;
import com.velritia.collage.service.material.MaterialManager;
import com.velritia.collage.service.material.MaterialRepository;
import com.quametix.common.utils.LogUtils;

import editor.EditorActionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Each of the three constructors calls setupViews, so binding, adapter and both lists exist before
 * any public method runs.
 */
public class BrushPageScrollView extends LinearLayout {

    /**
     * Callbacks to the host editor. Back and apply use the inherited onToolClose and onToolClick,
     * with a key built from the tool name brush.
     */
    public interface BrushPageDelegate extends EditorActionListener {
        void onUndo();

        void onRedo();

        void onBrushSizeChanged(int progress);

        void onEraseClick();

        void onSizeTrackingStart();

        void onPatternSelected(PatternInfo item);

        void onSizeTrackingEnd();
    }


    private final String lookupKey = StringDecoder.decode("", "");
    /**
     * Set on the size bar in setupViews before any delegate exists, so the host learns the
     * starting size through getDefaultProgress rather than through a callback.
     */
    private static final int DEFAULT_PROGRESS = 75;
    private static final int DEFAULT_POSITION = 0;

    private ScrollPageViewBrushBinding binding;

    private BrushPageDelegate delegate;

    private PatternAdapter adapter;
    /**
     * Group order here matches tab order, which findTabIndex and updateTabLockIcon rely on when
     * they use a tab index to read a group.
     */
    private ArrayList<PatternGroupInfo> groups;
    /**
     * Flat strip contents: every group's patterns, each group followed by one empty tail entry of
     * its own.
     */
    private ArrayList<PatternInfo> items;

    /**
     * Position of the item in the middle of the visible strip, set by the scroll listener and -1
     * until the first scroll. It is not the adapter's highlighted item.
     */
    private int selectedIndex = -1;

    /**
     * True while color mode is active. Pattern picks then only move the highlight and are not sent
     * to the delegate.
     */
    private boolean nullSelected = false;

    public BrushPageScrollView(@NonNull Context context) {
        super(context);
        setupViews();
    }


    /**
     * Case-insensitive match on the group name. Returns null when nothing matches, which
     * isGroupLocked treats as unlocked and downloadGroup then ignores.
     */
    private PatternGroupInfo findGroupByName(String groupName) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).name.equalsIgnoreCase(groupName)) {
                return groups.get(i);
            }
        }

        return null;
    }

    private void setupViews() {
        binding = ScrollPageViewBrushBinding.inflate(LayoutInflater.from(getContext()), this, true);
        binding.backButton.setOnClickListener(this::onCancelClick);
        binding.changeOriginButton.setOnClickListener(this::onApplyClick);

        // Undo, redo and erase start disabled until the host calls setNavigationEnabled.
        binding.gridPhotoButton.setEnabled(false);
        binding.gridPhotoButton.setOnClickListener(this::onPreviousClick);
        binding.customContainer.setEnabled(false);
        binding.customContainer.setOnClickListener(this::onNextClick);
        binding.imageEditorButton.setEnabled(false);
        binding.imageEditorButton.setOnClickListener(this::onResetClick);

        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //滚动选中tab
                Object tag = tab.getTag();
                // Tags are the group names set in loadData. With an empty strip there is nothing
                // to scroll to.
                if (tag instanceof String && !items.isEmpty()) {
                    String groupName = (String) tag;
                    LogUtils.verbose(StringDecoder.decode("", ""), StringDecoder.decode("", "") + groupName);

                    // Nothing happens when no middle item is known yet or when the middle item
                    // already belongs to this tab's group. The second case also stops a tab change
                    // made by the scroll listener from scrolling the strip back.
                    if (!(0 <= selectedIndex && selectedIndex <= items.size() - 1) || Objects.equals(groupName, items.get(selectedIndex).getGroupName())) {
                        //点击选中tab或选中项在当前tab栏内，不处理
                    } else {
                        // Linear search for the group's first entry, which is then aligned to the
                        // left edge.
                        int pos = -1;
                        for (int i = 0; i < items.size(); i++) {
                            if (Objects.equals(items.get(i).getGroupName(), groupName)) {
                                pos = i;
                                break;
                            }
                        }
                        if (pos >= 0) {
                            scrollToPosition(pos, false);
                        }
                    }
                }

                // Each tab title is two stacked texts, and selection swaps which one is visible
                // instead of restyling a single view.
                View customView = tab.getCustomView();
                if (null != customView) {
                    customView.findViewById(R.id.tv_title_normal).setVisibility(INVISIBLE);
                    customView.findViewById(R.id.tv_title_selected).setVisibility(VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (null != customView) {
                    customView.findViewById(R.id.tv_title_normal).setVisibility(VISIBLE);
                    customView.findViewById(R.id.tv_title_selected).setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (null != customView) {
                    customView.findViewById(R.id.tv_title_normal).setVisibility(INVISIBLE);
                    customView.findViewById(R.id.tv_title_selected).setVisibility(VISIBLE);
                }
            }
        });

        // Keeps the tab row in step with the strip by mapping the middle visible item to its
        // group.
        binding.imgToImgButton.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (items != null && !items.isEmpty()) {
                    try {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int firstPosition = layoutManager.findFirstVisibleItemPosition();
                        int lastPosition = layoutManager.findLastVisibleItemPosition();
                        int currentTabPosition = binding.tabLayout.getSelectedTabPosition();

                        //通过中间的item确认当前展示的组别
                        int realTabPosition = Math.round((firstPosition + lastPosition) / 2f);

                        StringDecoder.decode("", "");
                        new StringBuilder().append(StringDecoder.decode("", ""))
                                .append(currentTabPosition).append(StringDecoder.decode("", ""))
                                .append(realTabPosition).append(StringDecoder.decode("", ""))
                                .append(firstPosition).append(StringDecoder.decode("", ""))
                                .append(lastPosition);

                        // The middle index is the rounded mean of the first and last visible
                        // positions; for example, 4 and 9 give 6.5, which rounds to 7. The tab is
                        // only touched when that index moves.
                        if (realTabPosition != selectedIndex) {
                            selectedIndex = realTabPosition;
                            String name = items.get(selectedIndex).getGroupName();
                            // Entries without a group name leave the tab as it is.
                            if (TextUtils.isEmpty(name)) {
                                return;
                            }
                            int currentGroupTabIndex = findTabIndex(name);
                            // Switches only when the group has a tab and that tab is not already
                            // selected, which avoids redundant tab events on every scrolled pixel.
                            if (currentGroupTabIndex >= 0 && currentTabPosition != currentGroupTabIndex) {
                                LogUtils.verbose(StringDecoder.decode("", ""), StringDecoder.decode("", "") + name);
                                binding.tabLayout.selectTab(binding.tabLayout.getTabAt(currentGroupTabIndex));
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in the lookup, such as the cast or an index outside the
                        // list, is printed and scrolling carries on.
                        e.printStackTrace();
                    }
                }
            }
        });

        // Empty lists are bound now so the adapter and listeners work before loadData fills them.
        groups = new ArrayList<>();
        items = new ArrayList<>();
        adapter = new PatternAdapter();
        adapter.setOnItemClickListener(this::onItemSelected);
        adapter.setDataList(items);
        adapter.setSelectedItem(getDefaultItem());
        binding.imgToImgButton.setAdapter(adapter);

        // Pattern mode is the starting mode, matching nullSelected being false.
        binding.boostButton.setSelected(true);
        binding.boostButton.setOnClickListener(this::onPatternModeClick);
        binding.customButton.setSelected(false);
        binding.customButton.setOnClickListener(this::onColorModeClick);

        binding.libraryButton.setProgress(DEFAULT_PROGRESS);
        // Every progress change is forwarded, including programmatic ones, since fromUser is not
        // checked. The start and stop calls bracket a drag.
        binding.libraryButton.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (null != delegate) {
                    delegate.onBrushSizeChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (null != delegate) {
                    delegate.onSizeTrackingStart();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (null != delegate) {
                    delegate.onSizeTrackingEnd();
                }
            }
        });
    }

    private void onCancelClick(View view) {
        if (null != delegate) {
            // Closing and applying pass the same key; the delegate tells them apart by which
            // method is called.
            delegate.onToolClose(AppSettings.key(StringDecoder.decode("", ""), "brush"));
        }
    }

    private void onApplyClick(View view) {
        if (null != delegate) {
            delegate.onToolClick(AppSettings.key(StringDecoder.decode("", ""), "brush"));
        }
    }

    private void onPreviousClick(View view) {
        if (null != delegate) {
            delegate.onUndo();
        }
    }

    private void onNextClick(View view) {
        if (null != delegate) {
            delegate.onRedo();
        }
    }

    private void onResetClick(View view) {
        if (null != delegate) {
            delegate.onEraseClick();
        }
    }

    /**
     * Kinds that need no download, and patterns already stored locally, apply at once. Anything
     * else goes through the lock check and then a download of its whole group.
     */
    private void onItemSelected(PatternInfo item) {
        if (null == item) {
            return;
        }
        if (item.isColor() || item.isMosaic() || item.isMosaicEmoji() || item.isMosaicBrush() || item.isGradient()||MaterialManager.getInstance().findLocalResource(item.resId)!=null) {
            // In color mode only the highlight moves.
            if (null != delegate && !nullSelected) {
                delegate.onPatternSelected(item);
            }
            selectItem(item);

        } else {
            PatternGroupInfo group = findGroupByName(item.getGroupName());
            // The unlock dialog's confirm runs onUnlockConfirmed, which starts the same download.
            if (isGroupLocked(group)) {
                showUnlockDialog(group, item);
            } else {
                downloadGroup(group, item);
            }
        }
    }

    /**
     * Resends the strip's highlighted pattern, so the host returns to the last pattern picked,
     * even one picked during color mode.
     */
    private void onPatternModeClick(View view) {
        nullSelected = false;
        binding.boostButton.setSelected(true);
        binding.customButton.setSelected(false);

        if (null != delegate) {
            delegate.onPatternSelected(adapter.getSelectedItem());
        }
    }

    /**
     * Sends null to tell the host that no pattern is in use.
     */
    private void onColorModeClick(View view) {
        nullSelected = true;

        binding.boostButton.setSelected(false);
        binding.customButton.setSelected(true);
        if (null != delegate) {
            delegate.onPatternSelected(null);
        }
    }

    private void onUnlockConfirmed(PatternGroupInfo group, PatternInfo item) {
        downloadGroup(group, item);
    }

    /**
     * A group is locked only when it is marked VIP, the user has no VIP, and the group has not
     * been unlocked on its own. A null group counts as unlocked.
     */
    private boolean isGroupLocked(PatternGroupInfo group) {
        if (null == group) {
            return false;
        }
        return group.isVip
                && !AppSettings.hasVip(getContext())
                && !MaterialManager.getInstance().isUnlocked(group.resId);
    }

    /**
     * Puts the item at the left edge with a linear layout manager, and falls back to a plain
     * scroll otherwise.
     */
    private void scrollToPosition(int position, boolean smooth) {
        //默认左对齐
        RecyclerView.LayoutManager layoutManager = binding.imgToImgButton.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            binding.imgToImgButton.scrollToPosition(position);
        }
    }

    /**
     * Requires the context to be a BaseActivity for its fragment manager. The second argument is
     * built from the group's item count.
     */
    private void showUnlockDialog(PatternGroupInfo groupItem, PatternInfo selectItem) {
        if (null == groupItem) {
            return;
        }
        UnlockResDialogFragment.newInstance(((BaseActivity) getContext()).getSupportFragmentManager(),
                groupItem.name, groupItem.getBgInfos().size() + StringDecoder.decode("", ""), groupItem.previewUrl, () ->
                        onUnlockConfirmed(groupItem, selectItem));
    }

    /**
     * The tapped item is marked and redrawn even when its group is already being fetched, so a
     * second tap in the same group only marks that item and does not start a second request.
     */
    private void downloadGroup(PatternGroupInfo group, PatternInfo item) {
        if (null == group) {
            return;
        }
        if (item.isDownloading) {
            return;
        }

        item.isDownloading = true;
        adapter.notifyItemChanged(adapter.indexOf(item));

        if (group.isDownloading) {
            return;
        }
        group.isDownloading = true;
        // The range of the group's own items in the strip is captured before the request. For
        // example, a group starting at index 10 with 4 items covers 10 to 13, leaving its empty
        // tail at 14 out.
        int firstItemIndex = this.items.indexOf(group.getBgInfos().get(0));
        int groupSize = group.getBgInfos().size();
        MaterialDownloader.getInstance().download(group, new MaterialDownloader.DownloadCallback() {
            @Override
            public void onDownloadProgress(float progress) {
            }

            @Override
            public void onDownloadSuccess(PatternGroupInfo downloadInfo) {
                // On success the downloading mark is cleared across the whole range and the range
                // is redrawn. The tapped item is then selected, the tab's lock icon refreshed, and
                // the host is given the item unless color mode is on.
                group.isDownloading = false;
                setDownloadingRange(firstItemIndex, groupSize, false);
                adapter.updateRange(items, firstItemIndex, firstItemIndex + groupSize - 1);
                selectItem(item);
                updateTabLockIcon(downloadInfo);
                if (null != delegate && !nullSelected) {
                    delegate.onPatternSelected(item);
                }
            }

            @Override
            public void onDownloadFailed(PatternGroupInfo downloadInfo) {
                // Failure clears the marks and redraws but selects nothing, so the item can be
                // tapped again.
                group.isDownloading = false;
                setDownloadingRange(firstItemIndex, groupSize, false);
                adapter.updateRange(items, firstItemIndex, firstItemIndex + groupSize - 1);
            }
        });
    }

    /**
     * Null is ignored and the current highlight stays.
     */
    private void selectItem(PatternInfo photoStyle) {
        if (null == photoStyle) {
            return;
        }
        adapter.setSelectedItem(photoStyle);
    }

    /**
     * Undo and redo follow their own flags, and erase follows the previous flag as well.
     */
    public void setNavigationEnabled(boolean previousEnabled, boolean nextEnabled) {
        binding.gridPhotoButton.setEnabled(previousEnabled);
        binding.customContainer.setEnabled(nextEnabled);
        binding.imageEditorButton.setEnabled(previousEnabled);
    }

    /**
     * Indices at or past the end of the list are skipped.
     */
    private void setDownloadingRange(int startAt, int count, boolean downloading) {
        if (null == this.items || this.items.isEmpty()) {
            return;
        }
        for (int i = startAt; i < startAt + count; i++) {
            if (this.items.size() > i) {
                this.items.get(i).isDownloading = downloading;
            }
        }
    }

    /**
     * Groups are ordered as repository patterns, then the single color group, then tiled groups
     * from the material manager.
     */
    public void loadData() {
        groups = new ArrayList<>();
        groups.addAll(MaterialRepository.getInstance().getPatternGroups());
        groups.add(PatternGroupInfo.colorInfo());

        List<PatternGroupInfo> tiledGroups = MaterialManager.getInstance().getGroupList();
        ArrayList<PatternGroupInfo> filteredTiledGroup = new ArrayList<>();
        // Only groups whose first item is a tiled image are kept; groups with null or empty item
        // lists are dropped.
        if (tiledGroups != null && !tiledGroups.isEmpty()) {
            for (int i = 0; i < tiledGroups.size(); i++) {
                if (tiledGroups.get(i).getBgInfos() == null || tiledGroups.get(i).getBgInfos().isEmpty()
                        || !tiledGroups.get(i).getBgInfos().get(0).isTiledImage()) {
                    continue;
                }
                filteredTiledGroup.add(tiledGroups.get(i));
            }
        }
        groups.addAll(filteredTiledGroup);

        // Tabs are rebuilt in group order so that tab i stays paired with group i.
        binding.tabLayout.removeAllTabs();
        for (PatternGroupInfo group : groups) {
            // Each group contributes its patterns plus an empty tail entry carrying the group's id
            // and name, so the tail still maps to the group's tab.
            items.addAll(group.getBgInfos());
            //追加尾项
            items.add(PatternInfo.lastEmptyInfo(group.resId, group.name));

            TabLayout.Tab tab = binding.tabLayout.newTab();
            tab.setTag(group.getName());
            tab.setCustomView(R.layout.tab_title_view);

            View customView = tab.getCustomView();
            if (null != customView) {
                String tabName = group.getName();
                TextView normalTextView = customView.findViewById(R.id.tv_title_normal);
                normalTextView.setText(tabName);

                TextView selectedTextView = customView.findViewById(R.id.tv_title_selected);
                selectedTextView.setText(tabName);

                // The ad icon on the tab shows while the group is locked, and updateTabLockIcon
                // refreshes it after a download.
                boolean isLocked = isGroupLocked(group);
                customView.findViewById(R.id.iv_ad).setVisibility(isLocked ? VISIBLE : GONE);
            }

            binding.tabLayout.addTab(tab);
        }
        adapter.setDataList(items);
        // items cannot be empty here, because the color group alone adds its tail entry. Item 0
        // therefore becomes the default highlight and is sent to the host unless color mode is on.
        adapter.setSelectedItem(items.get(DEFAULT_POSITION));

        if (null != delegate && !nullSelected) {
            delegate.onPatternSelected(items.get(DEFAULT_POSITION));
        }
    }

    /**
     * Leaves selectedIndex and the current mode untouched.
     */
    public void clear() {
        groups.clear();
        items.clear();
        binding.tabLayout.removeAllTabs();
        adapter.notifyDataSetChanged();
    }

    /**
     * Null only while the adapter has not been created yet.
     */
    public PatternInfo getDefaultItem() {
        return null != adapter ? adapter.getItemAt(DEFAULT_POSITION) : null;
    }

    public int getDefaultProgress() {
        return DEFAULT_PROGRESS;
    }

    public void setDelegate(BrushPageDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Reads groups by tab index, relying on loadData adding tabs in group order. An unknown name
     * gives -1, for which getTabAt returns null, so nothing changes.
     */
    private void updateTabLockIcon(PatternGroupInfo downloadInfo) {
        int groupIndex = findTabIndex(downloadInfo.getName());
        TabLayout.Tab tab = binding.tabLayout.getTabAt(groupIndex);
        if (null != tab) {
            View customView = tab.getCustomView();
            if (null != customView) {
                PatternGroupInfo group = groups.get(groupIndex);
                customView.findViewById(R.id.iv_ad).setVisibility(isGroupLocked(group) ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Case-insensitive like findGroupByName; returns -1 when the name is absent.
     */
    private int findTabIndex(String tab) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).name.equalsIgnoreCase(tab)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Inflation constructor; like the others it builds the views straight away.
     */
    public BrushPageScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setupViews();
    }

    public BrushPageScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupViews();
    }
}
