/*
 * Shows a grid of one group's item previews and one button that downloads the whole group. A click
 * first passes the VIP check in onDownloadClick. download() then picks the downloader by the
 * group's concrete type, and every callback ends in onDownloadDone. That method restores the
 * button and, on success when started for result, finishes the activity with the tool name and
 * group id. The binding is cleared in onDestroyView, so callbacks that arrive after the view is
 * gone do nothing.
 */
package com.velritia.collage.ui.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.databinding.FragmentMaterialDetailBinding;
import com.ai.photoart.fx.databinding.ItemResImageBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.ai.photoart.fx.ui.dialog.UnlockResDialogFragment;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;
import com.velritia.collage.filter.FilterDownloader;
import com.velritia.collage.filter.FilterGroupInfo;
import com.velritia.collage.filter.FilterInfo;
import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.model.GroupBaseInfo;
import com.velritia.collage.model.PatternGroupInfo;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.service.material.MaterialDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one material group and its download button. A VIP group is unlocked by a rewarded
 * ad (or VIP) first. Once downloaded, a screen started for result returns the group to the editor.
 */
public class GroupInfoDetailFragment extends BaseLibFragment {

    private FragmentMaterialDetailBinding binding;
    /**
     * When true, a successful download finishes the host activity with the result instead of only
     * relabeling the button.
     */
    private boolean startForResult;
    private GroupBaseInfo<? extends BaseResInfo> groupInfo;

    /**
     * Sets the fields directly on the new instance; nothing is put into the fragment's arguments
     * Bundle.
     */
    public static GroupInfoDetailFragment newInstance(boolean startForResult, GroupBaseInfo<? extends BaseResInfo> groupInfo) {
        GroupInfoDetailFragment fragment = new GroupInfoDetailFragment();
        fragment.startForResult = startForResult;
        fragment.groupInfo = groupInfo;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentMaterialDetailBinding.inflate(inflater, container, false);
        binding.pbDownload.setVisibility(View.GONE);
        // With no group the download button is hidden and no adapter is set, so the click handler
        // and previewUrls never run against a null group.
        if (groupInfo == null) {
            binding.btnDownloadGroup.setVisibility(View.GONE);
            return binding.getRoot();
        }
        // A VIP group shown to a user without VIP reads as watch-video; the same test is repeated
        // on each click in onDownloadClick.
        binding.tvDownload.setText(groupInfo.isVip() && !AppSettings.hasVip(getContext()) ? R.string.watch_video : R.string.download);
        binding.btnDownloadGroup.setOnClickListener(this::onDownloadClick);
        // Four previews per row.
        binding.recycleView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        binding.recycleView.setAdapter(new PreviewAdapter(previewUrls()));
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Only filter and pattern items give a preview URL and other item types are skipped, so the
     * grid can have fewer cells than the group has items.
     */
    private List<String> previewUrls() {
        List<String> urls = new ArrayList<>();
        for (BaseResInfo item : groupInfo.items) {
            if (item instanceof FilterInfo) {
                urls.add(((FilterInfo) item).getIcon());
            } else if (item instanceof PatternInfo) {
                urls.add(((PatternInfo) item).getImageURL());
            }
        }
        return urls;
    }

    private void onDownloadClick(View view) {
        // Checked again on every click, so a user who gained VIP after the view was built goes
        // straight to the download.
        if (groupInfo.isVip() && !AppSettings.hasVip(getContext())) {
            // The dialog gets the group's name, item count and icon, and download as the method it
            // calls once the group is unlocked.
            UnlockResDialogFragment.newInstance(getChildFragmentManager(), groupInfo.groupName,
                    String.valueOf(groupInfo.items.size()), groupInfo.groupIcon, this::download);
        } else {
            download();
        }
    }

    private void download() {
        // Shows the progress bar and disables the button so a second tap cannot start a parallel
        // download; onDownloadDone reverses both.
        binding.pbDownload.setVisibility(View.VISIBLE);
        binding.btnDownloadGroup.setEnabled(false);
        if (groupInfo instanceof FilterGroupInfo) {
            FilterDownloader.getInstance().download((FilterGroupInfo) groupInfo, new FilterDownloader.FilterDownloadCallback() {
                @Override
                public void onDownloaded(FilterGroupInfo filterGroup) {
                    // The tool string tells the receiver which editor tool the group belongs to:
                    // filter groups report "filter" and pattern groups report "border".
                    onDownloadDone(true, "filter");
                }

                @Override
                public void onDownloadFailed(FilterGroupInfo errorGroup) {
                    onDownloadDone(false, "filter");
                }
            });
        } else if (groupInfo instanceof PatternGroupInfo) {
            MaterialDownloader.getInstance().download((PatternGroupInfo) groupInfo, new MaterialDownloader.DownloadCallback() {
                @Override
                public void onDownloadProgress(float progress) {
                    // Progress can arrive after the view is destroyed, hence the binding check.
                    // The value is multiplied by 100, so 0.42 shows as 42.
                    if (binding != null) {
                        binding.pbDownload.setProgress((int) (progress * 100));
                    }
                }

                @Override
                public void onDownloadSuccess(PatternGroupInfo info) {
                    onDownloadDone(true, "border");
                }

                @Override
                public void onDownloadFailed(PatternGroupInfo info) {
                    onDownloadDone(false, "border");
                }
            });
        } else {
            // Any other group type cannot be downloaded here and is reported as a failure at once,
            // with an empty tool name.
            onDownloadDone(false, "");
        }
    }

    private void onDownloadDone(boolean success, String tool) {
        // The view may be gone when a download finishes; the result is then dropped, including the
        // activity result.
        if (binding == null) {
            return;
        }
        binding.pbDownload.setVisibility(View.GONE);
        binding.btnDownloadGroup.setEnabled(true);
        // On failure the button is already enabled again, so the user can retry.
        if (!success) {
            Toast.makeText(getContext(), R.string.download_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        binding.tvDownload.setText(R.string.use);
        Activity activity = getActivity();
        // Outside start-for-result mode only the label changes to use and the screen stays open.
        // Otherwise the extras carry the keys that MainLibraryActivity passes on to its own
        // caller.
        if (startForResult && activity != null) {
            Intent intent = new Intent();
            intent.putExtra("RESULT_KEY_EDITOR_TOOL", tool);
            intent.putExtra("RESULT_KEY_INFO", groupInfo.groupId);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Loads each preview URL with Glide into the item image, showing a dark placeholder until the
     * image arrives.
     */
    private static class PreviewAdapter extends RecyclerView.Adapter<DataBoundViewHolder<ItemResImageBinding>> {

        private final List<String> urls;

        PreviewAdapter(List<String> urls) {
            this.urls = urls;
        }

        @NonNull
        @Override
        public DataBoundViewHolder<ItemResImageBinding> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DataBoundViewHolder<>(ItemResImageBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DataBoundViewHolder<ItemResImageBinding> holder, int position) {
            // The URL is also set on the binding's variable. executePendingBindings then applies
            // it at once, so a recycled cell does not show old values for a frame.
            holder.binding.setImageUrl(urls.get(position));
            Glide.with(holder.binding.imageView).load(urls.get(position))
                    .placeholder(R.color.color_black_800).into(holder.binding.imageView);
            holder.binding.executePendingBindings();
        }

        @Override
        public int getItemCount() {
            return urls.size();
        }
    }
}
