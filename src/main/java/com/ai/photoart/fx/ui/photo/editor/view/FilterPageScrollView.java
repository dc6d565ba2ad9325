/*
 * Runs a filter picker panel: a RecyclerView of expandable filter groups driven by a
 * FilterAdapter, plus a SeekBar for filter strength. initData seeds the group list from
 * FilterManager, then replaces it with the remote-config list and then the local-file list
 * whenever each one parses. Tapping a group toggles it if it is downloaded, opens an unlock dialog
 * if it is locked, or otherwise starts a download guarded by a 30-second timer; a finished
 * download selects the group's filter and scrolls it to the centre. Selections and slider releases
 * reach the delegate through onFilterSelected, and observeVipChanges and release pair up on the
 * host activity's VIP live data.
 */
package com.ai.photoart.fx.ui.photo.editor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.ScrollPageViewFilterBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.common.ExpandableDataBoundListAdapter;
import com.ai.photoart.fx.ui.dialog.UnlockResDialogFragment;
import com.ai.photoart.fx.ui.photo.editor.adapter.FilterAdapter;
import com.generator.art.ai.R;
import com.velritia.collage.filter.FilterDownloader;
import com.velritia.collage.filter.FilterGroupInfo;
import com.velritia.collage.filter.FilterInfo;
import com.velritia.collage.filter.FilterJsonParser;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.util.io.LocalFileStorage;
import com.quametix.common.utils.LogUtils;

import editor.EditorActionListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class FilterPageScrollView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    private ScrollPageViewFilterBinding binding;
    private FilterAdapter adapter;
    private FilterDelegate delegate;
    private UnlockResDialogFragment unlockDialog;

    /**
     * Log tag used for the verbose download messages.
     */
    private final String tag = StringDecoder.decode("", "");

    /**
     * The same list instance is handed to the adapter; setGroupInfos clears and refills it, and
     * refreshGroup edits entries in place or appends to it.
     */
    private ArrayList<FilterGroupInfo> groupInfos = new ArrayList<>();
    private HashMap<Integer, Integer> positionMap = new HashMap<>();

    public FilterPageScrollView(@NonNull Context context) {
        super(context);
        initViews();
        initData();
    }

    public FilterPageScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initData();
    }

    public FilterPageScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        initData();
    }

    /**
     * Empty content is skipped; malformed JSON is caught and printed, and a null parse result also
     * leaves the current list as it is.
     */
    private void parseFilterConfig(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        JSONObject jsonORg = null;
        try {
            jsonORg = new JSONObject(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != jsonORg) {
            ArrayList<FilterGroupInfo> maybeGroups = FilterJsonParser.parseGroupInfos(jsonORg);
            if (null != maybeGroups) {
                setGroupInfos(maybeGroups);
            }
        }
    }

    /**
     * Reads a config file from app storage; any read or parse exception is caught, so a missing
     * file keeps whatever list is already loaded.
     */
    private void getLocalFilterConfig() {
        try {
            String localConfig = LocalFileStorage.readText(
                    getContext(),
                    StringDecoder.decode("", "")
            );
            if (!TextUtils.isEmpty(localConfig)) {
                parseFilterConfig(localConfig);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadCachedFilters() {
        // Takes the filter list cached by remote config; an empty value leaves the list unchanged.
        String filterCached = RemoteConfigManager.getInstance().getStringOrEmpty(
                StringDecoder.decode("", "")
        );
        if (!TextUtils.isEmpty(filterCached)) {
            parseFilterConfig(filterCached);
        }
    }

    /**
     * Centres the item at position. For example, with a 1080 px container and 62 dp = 186 px
     * items, scrollOffset is 540 - 93 = 447, position 5 needs 930 - 447 = 483, and from a current
     * scroll of 200 it smooth-scrolls by 283. When the distance is a full container width or more,
     * it jumps with scrollToPositionWithOffset instead.
     */
    private void scrollLinear(int position) {
        int scrollViewWidth = binding.customContainer.getWidth(); // 父项宽度
        int edgeGapWidth = DisplayUtils.dpToPx(getContext(), 0.0f); // 两端按钮宽度
        int normalItemWidth = DisplayUtils.dpToPx(getContext(), 62.0f); // item 宽度

        int scrollOffset = scrollViewWidth / 2 - normalItemWidth / 2;

        int endLeftButtonWidth = edgeGapWidth; // 左侧按钮宽度
        int endRightButtonWidth = edgeGapWidth; // 右侧按钮宽度

        // 计算从左侧按钮的右边缘到选中item的左边缘的距离
        int offset = endLeftButtonWidth + (normalItemWidth) * position;
        // 计算实际所在的偏移：将选中的item中心对齐到父项中心
        offset = (offset) - scrollOffset;

        boolean isRtl = binding.customContainer.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // 如果是 rtl模式，需要进行进一步计算调整后的滑动距离
        if (isRtl) {
            // 计算从右侧按钮的左边缘到选中item的右边缘的距离
            offset = normalItemWidth * adapter.getItemCount() + endRightButtonWidth * 2 - scrollViewWidth - offset;
        }

        int currentScroll = binding.customContainer.computeHorizontalScrollOffset();
        int scrollValue = offset - currentScroll;

        if (Math.abs(scrollValue) < scrollViewWidth) {
            binding.customContainer.smoothScrollBy(scrollValue, 0);
        } else {
            RecyclerView.LayoutManager layoutManager = binding.customContainer.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, scrollOffset - edgeGapWidth);
            } else {
                binding.customContainer.scrollToPosition(position);
            }
        }
    }

    /**
     * The strength slider is only revealed while a filter is selected.
     */
    private void showSeekBar() {
        if (null == adapter.getSelectedFilter()) {
            return;
        }
        binding.gridPhotoButton.setVisibility(View.VISIBLE);
    }

    /**
     * Collects one icon per filter in the group and shows their count through filters_num. The
     * context is cast to BaseActivity, so the view must live in one, and the dialog's retry action
     * downloads the group again.
     */
    private void showUnlockDialog(FilterGroupInfo filterGroup) {
        ArrayList<String> icons = new ArrayList<>();
        for (FilterInfo filterInfo : filterGroup.items) {
            icons.add(filterInfo.getIcon());
        }
        unlockDialog = UnlockResDialogFragment.newInstanceWithItems(
                ((BaseActivity) getContext()).getSupportFragmentManager(),
                filterGroup.groupName,
                String.format(getContext().getString(R.string.filters_num), icons.size()),
                filterGroup.groupIcon,
                icons,
                () -> retryDownload(filterGroup)
        );
    }

    private void dismissUnlockDialog() {
        DialogFragment dialog = unlockDialog;
        if (dialog != null) {
            try {
                // Dismissing allowing state loss avoids failing after the host has saved its
                // state, and any exception is caught and printed.
                dialog.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void hideSeekBar() {
        binding.gridPhotoButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Collapses every group before expanding this one, so only one group is open. It selects the
     * entry at index 1 with adapter position groupPos + 1, which needs at least two items, then
     * reports it to the delegate and shows the slider.
     */
    private void selectGroup(FilterGroupInfo filterGroupToShow) {
        adapter.collapseAll();
        adapter.expandGroup(filterGroupToShow);

        int groupPos = adapter.getGroupAdapterPosition(adapter.getGroupIndex(filterGroupToShow));
        FilterInfo filterInfoFirst = filterGroupToShow.items.get(1);
        int firstFilterPos = 1;

        // 选择第一个filter
        selectFilter(filterInfoFirst, groupPos + firstFilterPos);

        if (delegate != null) {
            delegate.onFilterSelected(filterInfoFirst, adapter.getSelectedPosition());
        }

        showSeekBar();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        binding = ScrollPageViewFilterBinding.inflate(
                LayoutInflater.from(getContext()),
                this, true
        );
        binding.changeOriginButton.setOnClickListener(this::onPrevClick);
        binding.boostButton.setOnClickListener(this::onNextClick);
        // The slider's container swallows every touch so taps there don't fall through.
        binding.backButton.setOnTouchListener(FilterPageScrollView::consumeTouch);

        adapter = new FilterAdapter();
        adapter.setOnItemActionListener(new ExpandableDataBoundListAdapter.OnItemActionListener<FilterGroupInfo, FilterInfo>() {
            @Override
            public boolean interceptGroupClick(FilterGroupInfo item, boolean isExpanded) {
                // Only collapsed groups that aren't downloaded are intercepted; expanded or
                // downloaded groups pass through.
                if (isExpanded) {
                    return false;
                }
                return !FilterManager.getInstance().isDownloaded(item.groupId);
            }

            @Override
            public void onChildClick(FilterGroupInfo group, FilterInfo filterInfo) {
                // select filter
                int pos = group.items.indexOf(filterInfo);
                if (pos != 0) {
                    showSeekBar();
                } else {
                    hideSeekBar();
                }
                int groupPos = adapter.getGroupAdapterPosition(adapter.getGroupIndex(group));
                int firstFilterPos = pos;
                selectFilter(filterInfo, groupPos + firstFilterPos + 1);

                if (delegate != null) {
                    delegate.onFilterSelected(filterInfo, adapter.getSelectedPosition());
                }
            }

            @Override
            public void onGroupClick(FilterGroupInfo group) {
                // A downloaded group is toggled and selected only if the toggle succeeds; a locked
                // group gets the unlock dialog, and any other group is downloaded.
                if (FilterManager.getInstance().isDownloaded(group.groupId)) {
                    boolean isSuccess = adapter.toggleGroup(group);
                    if (isSuccess) {
                        selectGroup(group);
                    }
                    return;
                }

                if (adapter.isLocked(getContext(), group)) {
                    showUnlockDialog(group);
                    return;
                }

                downloadGroup(group);
            }
        });

        binding.customContainer.setAdapter(adapter);
        binding.gridPhotoButton.setOnSeekBarChangeListener(this);
    }

    /**
     * Later sources overwrite earlier ones: the manager's groups first, then remote config, then
     * the local file.
     */
    private void initData() {
        setGroupInfos(FilterManager.getInstance().getGroupInfos());
        positionMap.put(0, 0);
        loadCachedFilters();
        getLocalFilterConfig();
    }

    public void release() {
        // Removes every observer the host activity holds on the VIP live data, not only the one
        // added by observeVipChanges, then clears the selection and collapses all groups.
        AppSettings.getInstance().liveData.getVipTypeLiveData().removeObservers(
                (BaseActivity) getContext()
        );
        hideSeekBar();
        adapter.setSelectedFilter(null);
        adapter.collapseAll();
    }

    /**
     * For a group already listed, its items are replaced with the manager's and the manager's
     * instance is selected. A group id that isn't listed is appended if the manager knows it, and
     * nothing happens otherwise.
     */
    public void refreshGroup(int groupId) {
        for (FilterGroupInfo groupInfoData : groupInfos) {
            if (groupInfoData.groupId == groupId) {
                FilterGroupInfo realGroup = FilterManager.getInstance().getGroupInfo(groupInfoData.groupId);
                groupInfoData.items = realGroup.items;
                // item数据有更新，需要更新当前选中的滤镜为该条
                selectGroup(realGroup);
                return;
            }
        }
        // a group downloaded in the library after this panel was built joins the list
        FilterGroupInfo realGroup = FilterManager.getInstance().getGroupInfo(groupId);
        if (realGroup != null) {
            groupInfos.add(realGroup);
            adapter.setGroupList(groupInfos);
            selectGroup(realGroup);
        }
    }

    private void retryDownload(FilterGroupInfo groupInfo) {
        downloadGroup(groupInfo);
    }

    /**
     * Ties the observer to the host activity's lifecycle; release removes it early.
     */
    public void observeVipChanges() {
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(
                (BaseActivity) getContext(),
                this::onProUnlockChanged
        );
    }

    // Consumes every touch on the view
    private static boolean consumeTouch(View v, MotionEvent event) {
        event.getAction();
        return true;
    }


    private void onPrevClick(View view) {
        if (delegate != null) {
            // The first button asks the delegate to open the library, the second sends a tool
            // click, and both use a settings key ending in "filter".
            delegate.onLibraryRequested(AppSettings.key(StringDecoder.decode("", ""), "filter"));
        }
    }

    private void onNextClick(View view) {
        if (delegate != null) {
            delegate.onToolClick(AppSettings.key(StringDecoder.decode("", ""), "filter"));
        }
    }

    /**
     * A group that is already downloading is ignored. Otherwise the busy flag is set and the list
     * redrawn, and a 30-second interval acts as a timeout: its first tick clears the flag and
     * disposes itself. Success copies the items, stops the timer, clears the flag and selects the
     * group; failure stops the timer and clears the flag.
     */
    private void downloadGroup(FilterGroupInfo filterGroupInfo) {
        if (filterGroupInfo.isDownloading) {
            LogUtils.verbose(tag, filterGroupInfo.groupId + StringDecoder.decode("", ""));
            return;
        }
        filterGroupInfo.isDownloading = true;
        adapter.notifyDataSetChanged();
        // A one-element array lets the lambdas reach the Disposable that is only assigned after
        // they are created.
        Disposable[] tmpSubscription = new Disposable[1];
        tmpSubscription[0] = Observable
                .interval(30L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> onDownloadTick(filterGroupInfo, tmpSubscription, aLong));
        LogUtils.verbose(tag, StringDecoder.decode("", "") + filterGroupInfo.zipUrl);

        FilterDownloader.getInstance().download(filterGroupInfo, new FilterDownloader.FilterDownloadCallback() {
            @Override
            public void onDownloaded(FilterGroupInfo filterGroup) {
                // The items must be copied before selectGroup, which reads the group's items.
                filterGroupInfo.items = filterGroup.items;
                LogUtils.verbose(StringDecoder.decode("", ""), StringDecoder.decode("", "") + filterGroup.groupId);
                // 更新数据
                Disposable subscription = tmpSubscription[0];
                if (subscription != null) {
                    subscription.dispose();
                }
                filterGroupInfo.isDownloading = false;
                adapter.notifyDataSetChanged();
                // 选中数据
                selectGroup(filterGroupInfo);
            }

            @Override
            public void onDownloadFailed(FilterGroupInfo errorGroup) {
                LogUtils.verbose(StringDecoder.decode("", ""), StringDecoder.decode("", "") + errorGroup.groupId);
                Disposable subscription = tmpSubscription[0];
                if (subscription != null) {
                    subscription.dispose();
                }
                errorGroup.isDownloading = false;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Null filters are ignored. The filter level is scaled to slider progress, e.g. 0.75 becomes
     * 75, and a position of -1 skips scrolling.
     */
    private void selectFilter(FilterInfo filterInfo, int position) {
        if (filterInfo == null) {
            return;
        }

        adapter.setSelectedFilter(filterInfo);
        binding.gridPhotoButton.setProgress((int) (filterInfo.getFilterLevel() * 100));

        if (position != -1) {
            scrollLinear(position);
        }
    }

    /**
     * Fires at most once, since it disposes its own subscription after clearing the busy flag and
     * redrawing.
     */
    private void onDownloadTick(FilterGroupInfo filterGroupInfo, Disposable[] tmpSubscription, Long aLong) throws Exception {
        LogUtils.verbose(tag, StringDecoder.decode("", ""));
        filterGroupInfo.isDownloading = false;
        adapter.notifyDataSetChanged();
        Disposable subscription = tmpSubscription[0];
        if (subscription != null) {
            subscription.dispose();
        }
    }

    private void onProUnlockChanged(Integer proUnlock) {
        // Only a non-zero VIP value triggers a redraw; zero is ignored.
        if (proUnlock.intValue() != 0) {
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Every progress change, including setProgress in selectFilter, goes to the adapter, while
        // the delegate hears only when dragging stops.
        adapter.setFilterProgress(i);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // nothing to do
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (delegate != null) {
            delegate.onFilterSelected(adapter.getSelectedFilter(), adapter.getSelectedPosition());
        }
    }

    public void setDelegate(FilterDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Downloaded groups are replaced by the manager's instance and the rest are kept as given; a
     * null list leaves the panel empty.
     */
    public void setGroupInfos(ArrayList<FilterGroupInfo> groupInfoList) {
        groupInfos.clear();
        if (groupInfoList != null) {
            for (FilterGroupInfo groupInfo : groupInfoList) {
                boolean downloaded = FilterManager.getInstance().isDownloaded(groupInfo.groupId);
                if (downloaded) {
                    FilterGroupInfo realGroup = FilterManager.getInstance().getGroupInfo(groupInfo.groupId);
                    groupInfos.add(realGroup);
                } else {
                    groupInfos.add(groupInfo);
                }
            }
        }
        adapter.setGroupList(groupInfos);
    }

    public interface FilterDelegate extends EditorActionListener {

        /**
         * skipAnimPos is the adapter's selected position at the time of the call.
         */
        void onFilterSelected(FilterInfo filterInfo, int skipAnimPos);
    }
}
