/*
 * Base class of the library pages. A subclass supplies its config through initConfig,
 * loadConfigJson and parseGroups, and decides which groups are available and what selecting one
 * does. onCreateView runs initConfig, then builds the list, then calls onInit to load the groups,
 * so fields set in initConfig, such as configKey and groupType, are ready for loading. Tapping an
 * unavailable row opens the detail screen, and a successful return refreshes the rows so their
 * labels can change.
 */
package com.velritia.collage.ui.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.databinding.FragmentHomeGroupInfoBinding;
import com.ai.photoart.fx.databinding.ItemHomeGroupInfoBinding;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;
import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.model.GroupBaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A material library page: the groups of one material config (the bundled one, then the remote
 * one under configKey). A group that can be used now returns to the editor; any other group
 * opens its detail screen, where it is downloaded.
 */
public abstract class HomeGroupInfoFragment extends BaseLibFragment {

    /**
     * Preferences file holding last-used times, with one key per group.
     */
    private static final String PREFS = "material_lib_used";

    protected int groupType;
    protected String configKey;
    /**
     * Shared by onInit and the adapter; each load replaces it as a whole, and the adapter is then
     * told the whole data set changed.
     */
    protected final List<GroupBaseInfo<? extends BaseResInfo>> groups = new ArrayList<>();

    private FragmentHomeGroupInfoBinding binding;
    private final GroupAdapter adapter = new GroupAdapter();

    protected abstract void initConfig();

    protected abstract List<GroupBaseInfo<? extends BaseResInfo>> parseGroups(String configJsonStr);

    protected abstract String loadConfigJson();

    protected abstract void onGroupSelected(int groupId);

    /**
     * Takes a raw GroupBaseInfo; null counts as not VIP.
     */
    protected boolean isVipGroup(GroupBaseInfo groupInfo) {
        return groupInfo != null && groupInfo.isVip();
    }

    /**
     * By default no group counts as available, so every tap opens the detail screen unless a
     * subclass overrides this.
     */
    protected boolean isGroupAvailable(GroupBaseInfo<? extends BaseResInfo> groupInfo) {
        return false;
    }

    /**
     * The number shown on a row; defaults to the item count and can be overridden.
     */
    protected int getBgCount(@NonNull GroupBaseInfo<? extends BaseResInfo> groupInfo) {
        return groupInfo.items.size();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentHomeGroupInfoBinding.inflate(inflater, container, false);
        // initConfig must run before onInit, which reads configKey, and before loadConfigJson and
        // parseGroups are used.
        initConfig();
        setupViews(binding.getRoot());
        onInit();
        return binding.getRoot();
    }

    protected void setupViews(View rootView) {
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        binding.recyclerView.setAdapter(adapter);
    }

    /**
     * Loads the bundled config, then the remote one, which replaces it when present.
     */
    protected void onInit() {
        groups.clear();
        groups.addAll(parseGroups(loadConfigJson()));
        // Without a configKey the remote lookup is skipped and the bundled groups stay.
        String remote = TextUtils.isEmpty(configKey) ? "" : RemoteConfigManager.getInstance().getStringOrEmpty(configKey);
        if (!TextUtils.isEmpty(remote)) {
            List<GroupBaseInfo<? extends BaseResInfo>> remoteGroups = parseGroups(remote);
            // A remote config that parses to no groups keeps the bundled list rather than emptying
            // the page.
            if (!remoteGroups.isEmpty()) {
                groups.clear();
                groups.addAll(remoteGroups);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Remembers when a group was last used.
     */
    protected void recordGroupUsed(int groupId) {
        Context context = getContext();
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putLong(groupType + "_" + groupId, System.currentTimeMillis()).apply();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the detail screen refreshes the rows, so a group that is
        // now available can show the use label.
        if (requestCode == GroupInfoDetailActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

    private void onGroupClick(GroupBaseInfo<? extends BaseResInfo> group) {
        // Available groups go straight to the subclass; the others open the detail screen, which
        // downloads them.
        if (isGroupAvailable(group)) {
            onGroupSelected(group.groupId);
        } else if (getActivity() != null) {
            GroupInfoDetailActivity.start(getActivity(), group, true);
        }
    }

    private class GroupAdapter extends RecyclerView.Adapter<DataBoundViewHolder<ItemHomeGroupInfoBinding>> {

        @NonNull
        @Override
        public DataBoundViewHolder<ItemHomeGroupInfoBinding> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DataBoundViewHolder<>(ItemHomeGroupInfoBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DataBoundViewHolder<ItemHomeGroupInfoBinding> holder, int position) {
            GroupBaseInfo<? extends BaseResInfo> group = groups.get(position);
            ItemHomeGroupInfoBinding b = holder.binding;
            b.tvGroupName.setText(group.groupName);
            b.tvCount.setText(String.valueOf(getBgCount(group)));
            boolean available = isGroupAvailable(group);
            // Label precedence: an available group shows use, then a VIP group shows watch-video,
            // and any other group shows download.
            b.tvAction.setText(available ? R.string.use : (isVipGroup(group) ? R.string.watch_video : R.string.download));
            Glide.with(b.ivGroupIcon).load(group.groupIcon).placeholder(R.color.color_black_800).into(b.ivGroupIcon);
            b.getRoot().setOnClickListener(v -> onGroupClick(group));
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }
    }
}
