/*
 * A LinearLayout panel for choosing a pattern fill (plain colors, mosaic, gradients and
 * downloadable material) with a strength slider, backed by a generated view binding. loadGroups
 * pulls groups from MaterialManager, puts a color group first, makes one tab per group and
 * flattens every group's items into one list for a PatternAdapter. Tab selection and list
 * scrolling keep each other in step. A clicked item goes straight to the PatternSelectListener
 * when it is usable now; otherwise the item's group is unlocked through a dialog or downloaded
 * first, and the item is reported once the download succeeds. setToolType and setListener are read
 * during loadGroups, so setting them first lets it forward the stored slider progress for the
 * border tool.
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

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.databinding.ScrollPageViewPatternBinding;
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
import com.quametix.common.utils.LogUtils;

import editor.EditorActionListener;

import java.util.ArrayList;
import java.util.Objects;

public class PatternPageScrollView extends LinearLayout {

    private final String tag = StringDecoder.decode("", "");

    /**
     * Callbacks to the editor. Every call in this class passes 0 as groupIndex, and strength is
     * the seek bar's int value widened to float.
     */
    public interface PatternSelectListener {
        void onPatternSelected(PatternInfo patternItem, int groupIndex);

        void onProgressChanged(float strength);
    }

    private static final int DEFAULT_PROGRESS = 5;
    /**
     * Position in the flat patterns list that is selected when nothing was picked before. Because
     * loadGroups inserts the color group first, it lands among that group's items when the group
     * holds at least three.
     */
    private static final int DEFAULT_COLOR_INDEX = 2;
    private ScrollPageViewPatternBinding binding;

    private EditorActionListener actionListener;

    private PatternSelectListener selectListener;

    /**
     * Entry i matches tab i, since tabs are built in this order; indexOfGroup relies on this.
     */
    private final ArrayList<PatternGroupInfo> groups = new ArrayList<>();
    /**
     * All groups' items concatenated in group order, so each group's items are contiguous. The
     * adapter receives this same list.
     */
    private final ArrayList<PatternInfo> patterns = new ArrayList<>();
    private PatternAdapter adapter;

    /**
     * Position of the middle visible item as last computed in onScrolled, not the clicked item. It
     * stays -1 until the list first scrolls.
     */
    private int selectedIndex = -1;
    /**
     * Last slider value; it is re-sent at the end of loadGroups for the border tool.
     */
    private int progress = DEFAULT_PROGRESS;

    private String toolType = StringDecoder.decode("", "");
    /**
     * The last choice. loadGroups swaps it for the item with the same resId in the rebuilt list so
     * the adapter can highlight it.
     */
    private PatternInfo selectedPattern;

    public PatternPageScrollView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public PatternPageScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PatternPageScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Case-insensitive linear search returning null when no group matches. The callers
     * (isVipLocked, showUnlockDialog, downloadGroup) treat null as "not locked" or "do nothing".
     */
    private PatternGroupInfo findGroupByName(String groupName) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).name.equalsIgnoreCase(groupName)) {
                return groups.get(i);
            }
        }
        return null;
    }

    /**
     * Wires the buttons, tabs, list and slider. The adapter is bound to the still-empty patterns
     * list, which loadGroups fills later.
     */
    private void initViews() {
        binding = ScrollPageViewPatternBinding.inflate(LayoutInflater.from(getContext()), this, true);

        binding.rootLayout.setOnClickListener(this::onApplyClicked);
        binding.boostButton.setOnClickListener(this::onResetClicked);
        binding.backButton.setOnClickListener(this::onCloseClicked);
        binding.changeOriginButton.setOnClickListener(this::onNoneClicked);

        binding.imageEditorButton.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tags are the group names set in loadGroups; tabs without a String tag, or an
                // empty list, only get the title restyling below.
                if (tab.getTag() instanceof String && !patterns.isEmpty()) {
                    String groupName = (String) tab.getTag();
                    // The list jumps only when the middle item belongs to another group. This
                    // stops a loop: onScrolled selects a tab itself, which lands here with a group
                    // that already matches, so no scroll back happens. While selectedIndex is
                    // still -1, selecting a tab does not scroll.
                    if (selectedIndex >= 0 && selectedIndex <= patterns.size() - 1
                            && !Objects.equals(groupName, patterns.get(selectedIndex).getGroupName())) {
                        // Find the first item under the Groupname
                        int scrollTargetIndex = -1;
                        // Items of a group are contiguous, so the first match is where the group
                        // starts.
                        for (int i = 0; i < patterns.size(); i++) {
                            if (!Objects.equals(patterns.get(i).getGroupName(), groupName)) continue;

                            scrollTargetIndex = i;
                            break;
                        }
                        if (scrollTargetIndex >= 0) {
                            scrollToPosition(scrollTargetIndex, false);
                        }
                    }
                }

                // Each custom tab holds two stacked titles; showing only the selected one gives
                // the selected style.
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    View tvTitleNormal = tabView.findViewById(R.id.tv_title_normal);
                    tvTitleNormal.setVisibility(View.INVISIBLE);

                    View tvTitleSelected = tabView.findViewById(R.id.tv_title_selected);
                    tvTitleSelected.setVisibility(View.VISIBLE);
                }

                // Restores the indicator in case selectNone removed it.
                updateTabIndicator(false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    View tvTitleNormal = tabView.findViewById(R.id.tv_title_normal);
                    tvTitleNormal.setVisibility(View.VISIBLE);

                    View tvTitleSelected = tabView.findViewById(R.id.tv_title_selected);
                    tvTitleSelected.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the first (color) tab leaves its titles untouched.
                if (tab.getPosition() == 0) {
                    // The first tab is the color group
                    return;
                }
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    View tvTitleNormal = tabView.findViewById(R.id.tv_title_normal);
                    tvTitleNormal.setVisibility(View.INVISIBLE);

                    View tvTitleSelected = tabView.findViewById(R.id.tv_title_selected);
                    tvTitleSelected.setVisibility(View.VISIBLE);
                }
            }
        });
        // Selects the tab of the group whose item sits in the middle of the visible range.
        binding.customContainer.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (patterns == null || patterns.isEmpty()) return;
                try {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                    int lastVisiblePos = layoutManager.findLastVisibleItemPosition();
                    int currentSelectedTab = binding.imageEditorButton.getSelectedTabPosition();
                    // Example: first visible 4 and last 9 give 6.5, which Math.round turns into 7.
                    float midPos = (firstVisiblePos + lastVisiblePos) / 2F;

                    int targetIndex = Math.round(midPos);// 获取列表中间可见项索引
                    // Skipping an unchanged index avoids reselecting the tab on every scroll step.
                    if (targetIndex == selectedIndex) return;
                    selectedIndex = targetIndex;
                    String groupName = patterns.get(targetIndex).getGroupName();
                    if (TextUtils.isEmpty(groupName)) return;

                    int tabIndex = indexOfGroup(groupName);
                    // Tab positions equal group positions, so the group index is used directly
                    // with getTabAt.
                    if (tabIndex < 0 || currentSelectedTab == tabIndex) return;
                    LogUtils.verbose(StringDecoder.decode("", ""), StringDecoder.decode("", "") + groupName);
                    binding.imageEditorButton.selectTab(binding.imageEditorButton.getTabAt(tabIndex));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        patterns.clear();
        groups.clear();
        adapter = new PatternAdapter();
        adapter.setOnItemClickListener(this::onPatternClicked);
        adapter.setDataList(patterns);
        // Runs while the list is still empty; the real default is set again in loadGroups.
        adapter.setSelectedItem(getDefaultColorItem());
        binding.customContainer.setAdapter(adapter);

        binding.gridPhotoButton.setProgress(DEFAULT_PROGRESS);
        binding.gridPhotoButton.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The value is stored for every tool but forwarded only for the border tool.
                PatternPageScrollView.this.progress = progress;
                if (AppSettings.key(StringDecoder.decode("", ""), "border").equalsIgnoreCase(toolType)
                        && selectListener != null) {
                    selectListener.onProgressChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    // region Controller listener
    private void onApplyClicked(View view) {
        // The three controller buttons pass the current toolType to the editor listener; nothing
        // happens without a listener.
        if (null != actionListener) {
            actionListener.onToolClick(toolType);
        }
    }

    private void onResetClicked(View view) {
        if (null != actionListener) {
            actionListener.onToolGroupClick(toolType);
        }
    }

    private void onCloseClicked(View view) {
        if (null != actionListener) {
            actionListener.onToolClose(toolType);
        }
    }

    private void onNoneClicked(View view) {
        selectNone();
    }

    private void onPatternClicked(PatternInfo patternInfo) {
        if (patternInfo == null) return;
        // Choosing an item leaves "none" mode and brings back the tab indicator.
        if (binding.changeOriginButton.isSelected()) {
            // Clear the "none" selection
            binding.changeOriginButton.setSelected(false);
            updateTabIndicator(false);
        }

        this.selectedPattern = patternInfo;
        // 颜色/马赛克/渐变直接使用，其余从素材管理器获取
        PatternInfo selectPattern = patternInfo.isColor() || patternInfo.isMosaic() || patternInfo.isGradient()
                ? patternInfo : MaterialManager.getInstance().getPattern(patternInfo.resId);
        // Unavailable items are not reported yet. A locked group opens the unlock dialog,
        // otherwise the group is downloaded, and onDownloadSuccess reports the item later.
        if (selectPattern == null) {
            PatternGroupInfo groupInfo = findGroupByName(patternInfo.getGroupName());

            if (isVipLocked(groupInfo)) {
                showUnlockDialog(groupInfo, patternInfo);
            } else {
                downloadGroup(groupInfo, patternInfo);
            }
            return;
        }

        // The listener gets the list item itself, not the MaterialManager lookup.
        if (selectListener != null) {
            selectListener.onPatternSelected(patternInfo, 0);
        }
        updateAdapterSelection(patternInfo);
    }

    /**
     * Runs from the unlock dialog's callback and continues into the download of the same group and
     * item.
     */
    private void onVipUnlocked(PatternGroupInfo groupInfo, PatternInfo patternInfo) {
        downloadGroup(groupInfo, patternInfo);
    }
    // endregion Controller listener

    private boolean isVipLocked(PatternGroupInfo groupInfo) {
        if (null == groupInfo) return false;
        return groupInfo.isVip && !AppSettings.hasVip(getContext())
                && !MaterialManager.getInstance().isUnlocked(groupInfo.resId);
    }

    /**
     * scrollToPositionWithOffset with offset 0 puts the target at the start edge, whereas plain
     * scrollToPosition scrolls only until the item is visible.
     */
    private void scrollToPosition(int targetIndex, boolean smoothScroll) {
        RecyclerView.LayoutManager layoutManager = binding.customContainer.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(targetIndex, 0);
        } else {
            binding.customContainer.scrollToPosition(targetIndex);
        }
    }

    /**
     * Casts the context to BaseActivity to reach its fragment manager. The group's item count is
     * passed as text together with its name and preview URL.
     */
    private void showUnlockDialog(PatternGroupInfo groupItem, PatternInfo selectItem) {
        if (null == groupItem) return;
        UnlockResDialogFragment.newInstance(
                ((BaseActivity) getContext()).getSupportFragmentManager(),
                groupItem.name,
                groupItem.getBgInfos().size() + StringDecoder.decode("", ""),
                groupItem.previewUrl,
                () -> onVipUnlocked(groupItem, selectItem)
        );
    }

    /**
     * Guarded in two stages. A pattern already downloading ignores further clicks. A second item
     * of a group whose download is running is still marked and redrawn as downloading, but it
     * starts no new download and is not reported when the first one finishes.
     */
    private void downloadGroup(PatternGroupInfo group, PatternInfo pattern) {
        if (null == group) return;
        if (pattern.isDownloading) return;
        // Set current image status is downloading
        pattern.isDownloading = true;
        adapter.notifyItemChanged(adapter.indexOf(pattern));

        if (group.isDownloading) return;
        // Set group status is downloading
        group.isDownloading = true;

        // The group's range in the flat list, assuming its first item is present there. Example:
        // start 12 and count 8 cover positions 12 to 19, which is the end index passed to
        // updateRange.
        int start = patterns.indexOf(group.getBgInfos().get(0));
        int count = group.getBgInfos().size();
        MaterialDownloader.getInstance().download(group, new MaterialDownloader.DownloadCallback() {
            @Override
            public void onDownloadProgress(float progress) {

            }

            @Override
            public void onDownloadSuccess(PatternGroupInfo groupInfo) {
                // Clears the flags on the whole range, refreshes it, then selects and reports the
                // item that started the download. The badge is recomputed because the group's lock
                // state may have changed.
                try {
                    group.isDownloading = false;
                    setDownloadingRange(start, count, false);
                    PatternPageScrollView.this.adapter.updateRange(patterns, start, start + count - 1);
                    updateAdapterSelection(pattern);
                    updateTabAdBadge(groupInfo);
                    if (null != selectListener) {
                        selectListener.onPatternSelected(pattern, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDownloadFailed(PatternGroupInfo groupInfo) {
                // On failure the flags are cleared and the range redrawn so the items can be
                // tapped again; nothing is selected.
                group.isDownloading = false;
                setDownloadingRange(start, count, false);
                PatternPageScrollView.this.adapter.updateRange(patterns, start, start + count - 1);
            }
        });
    }

    /**
     * true removes the indicator drawable and color, which marks "none" mode; false restores the
     * yellow indicator.
     */
    private void updateTabIndicator(boolean unselect) {
        if (unselect) {
            // Delete the Tabs underline
            binding.imageEditorButton.setSelectedTabIndicator(0);
            binding.imageEditorButton.setSelectedTabIndicatorColor(0);
        } else {
            binding.imageEditorButton.setSelectedTabIndicator(R.drawable.tab_indicator);
            binding.imageEditorButton.setSelectedTabIndicatorColor(getResources().getColor(R.color.color_yellow));
        }
    }

    /**
     * Marks the given pattern as selected in the list
     */
    private void updateAdapterSelection(PatternInfo patternInfo) {
        if (null == patternInfo) return;
        adapter.setSelectedItem(patternInfo);
    }

    /**
     * The "none" choice reports a replacement pattern: mosaic for the border tool, transparent for
     * any other tool. selectedPattern changes only when a listener is set.
     */
    private void selectNone() {
        updateTabIndicator(true);
        binding.changeOriginButton.setSelected(true);
        adapter.setSelectedItem(null);
        if (selectListener != null) {
            if (AppSettings.key(StringDecoder.decode("", ""), "border").equalsIgnoreCase(toolType)) {
                selectedPattern = PatternInfo.mosaicInfo();
                selectListener.onPatternSelected(selectedPattern, 0);
            } else {
                selectedPattern = PatternInfo.transInfo();
                selectListener.onPatternSelected(selectedPattern, 0);
            }
        }
    }

    /**
     * Indices past the end of the list are skipped, so a range longer than the list stops at its
     * end.
     */
    private void setDownloadingRange(int start, int count, boolean downloading) {
        for (int i = start; i < (start + count); i++) {
            if (patterns != null && patterns.size() > i) {
                patterns.get(i).isDownloading = downloading;
            }
        }
    }

    /**
     * Shows the tab's badge only while the group is still locked. An unknown name gives index -1,
     * for which getTabAt returns null, so nothing changes.
     */
    private void updateTabAdBadge(PatternGroupInfo groupInfo) {
        int index = indexOfGroup(groupInfo.getName());
        TabLayout.Tab tab = binding.imageEditorButton.getTabAt(index);
        if (tab != null) {
            View tabView = tab.getCustomView();
            if (tabView != null) {
                PatternGroupInfo groupItem = groups.get(index);
                tabView.findViewById(R.id.iv_ad).setVisibility(
                        isVipLocked(groupItem) ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Because groups and tabs share order, the result is also the tab position, or -1 when no
     * group matches.
     */
    private int indexOfGroup(String groupName) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).name.equalsIgnoreCase(groupName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Selects the tab and the first item of the group with this resId, resolving that item the
     * same way as onPatternClicked but with no unlock or download step. The tab selection can also
     * scroll the list through onTabSelected.
     */
    public void selectGroupById(int groupId) {
        PatternGroupInfo groupInfo;
        for (int i = 0; i < groups.size(); i++) {
            groupInfo = groups.get(i);
            if (groupInfo.resId == groupId) {
                binding.imageEditorButton.selectTab(binding.imageEditorButton.getTabAt(i));
                PatternInfo patternInfo = groupInfo.getBgInfos().get(0);
                PatternInfo selectPattern = patternInfo.isColor() || patternInfo.isMosaic() ||
                        patternInfo.isGradient() ? patternInfo : MaterialManager.getInstance().getPattern(patternInfo.resId);
                int selectIndex = patterns.indexOf(patternInfo);
                adapter.notifyItemChanged(selectIndex);
                updateAdapterSelection(patternInfo);
                if (selectListener != null) {
                    selectListener.onPatternSelected(selectPattern, 0);
                }
                return;
            }
        }
    }

    /**
     * The adapter's third item, or null before the adapter exists.
     */
    public PatternInfo getDefaultColorItem() {
        return adapter != null ? adapter.getItemAt(DEFAULT_COLOR_INDEX) : null;
    }

    public void setActionListener(EditorActionListener listener) {
        this.actionListener = listener;
    }

    public void setListener(PatternSelectListener delegate) {
        this.selectListener = delegate;
    }

    /**
     * Switches the title, customButton visibility and the "none" icon between the border tool and
     * any other tool.
     */
    public void setToolType(String toolType) {
        this.toolType = toolType;
        if (AppSettings.key(StringDecoder.decode("", ""), "border").equals(toolType)) {
            binding.imgToImgButton.setText(R.string.border);
            binding.customButton.setVisibility(View.VISIBLE);
            binding.changeOriginButton.setImageResource(R.drawable.btn_bg_blur_sel);
        } else {
            binding.imgToImgButton.setText(R.string.backgrounds);
            binding.customButton.setVisibility(View.GONE);
            binding.changeOriginButton.setImageResource(R.drawable.btn_none_sel);
        }
    }

    /**
     * Empties both lists and all tabs; the adapter holds the same patterns list, so it redraws
     * empty.
     */
    public void clearAll() {
        groups.clear();
        patterns.clear();

        binding.imageEditorButton.removeAllTabs();

        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from MaterialManager's groups with the color group inserted first. Each
     * group's items are appended to patterns in tab order.
     */
    public void loadGroups() {
        groups.clear();
        groups.addAll(MaterialManager.getInstance().getGroups());
        groups.add(0, PatternGroupInfo.colorInfo());

        binding.imageEditorButton.removeAllTabs();
        for (int i = 0; i < groups.size(); i++) {
            PatternGroupInfo group = groups.get(i);
            patterns.addAll(group.getBgInfos());

            TabLayout.Tab tab = binding.imageEditorButton.newTab();
            // The tag carries the group name that onTabSelected uses to find the group's first
            // item.
            tab.setTag(group.getName());
            tab.setCustomView(R.layout.tab_title_view);
            View tabView = tab.getCustomView();
            if (tabView != null) {
                String tabName = group.getName();
                TextView tvTitleNormal = tabView.findViewById(R.id.tv_title_normal);
                tvTitleNormal.setText(tabName);

                TextView tvTitleSelected = tabView.findViewById(R.id.tv_title_selected);
                tvTitleSelected.setText(tabName);

                View imgAd = tabView.findViewById(R.id.iv_ad);
                imgAd.setVisibility(isVipLocked(group) ? VISIBLE : GONE);
            }
            binding.imageEditorButton.addTab(tab);
        }
        // Keeps "none" mode visible across a reload by leaving the indicator hidden.
        if (binding.changeOriginButton.isSelected()) {
            updateTabIndicator(true);
        }

        adapter.setDataList(patterns);
        if (selectedPattern != null) {
            // Mosaic and transparent values come from selectNone and have no list position, so
            // they get no highlight or scroll.
            if (!selectedPattern.isMosaic() && !selectedPattern.isTransparent()) {
                for (int i = 0; i < patterns.size(); i++) {
                    if (selectedPattern.resId == patterns.get(i).resId) {
                        selectedPattern = patterns.get(i);
                        break;
                    }
                }
                updateAdapterSelection(selectedPattern);
                // Find and move to the position
                int index = adapter.indexOf(this.selectedPattern);
                if (index != -1) {
                    scrollToPosition(index, false);
                }
            }
        } else {
            // With no earlier choice, the item at DEFAULT_COLOR_INDEX is highlighted but not
            // reported to the listener.
            adapter.setSelectedItem(patterns.get(DEFAULT_COLOR_INDEX));
        }

        // Sends the stored slider value once the border tool's patterns are loaded.
        if (AppSettings.key(StringDecoder.decode("", ""), "border").equalsIgnoreCase(toolType)) {
            if (selectListener != null) {
                selectListener.onProgressChanged(progress);
            }
        }
    }
}
