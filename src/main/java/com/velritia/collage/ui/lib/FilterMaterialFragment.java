/*
 * Shows the filter group library as a vertical list with pull-to-refresh. About 200 ms after the
 * view is created, it parses the bundled asset config and then the remote config, each through
 * parseFilterConfig. That method drops glitch groups when the screen was opened from the camera
 * and replaces groupInfos on the main thread, so a non-empty remote string that parses replaces
 * the local list. Each row shows a group's icon, filter count and previews. Its action button
 * either returns a downloaded group to the caller or opens GroupInfoDetailActivity for it.
 */
package com.velritia.collage.ui.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.ItemResImageBinding;
import com.ai.photoart.fx.databinding.ViewGroupFilterLandBinding;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.ui.camera.OnViewClickListener;
import com.ai.photoart.fx.ui.common.DataBoundListAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.generator.art.ai.R;
import com.velritia.collage.filter.FilterGroupInfo;
import com.velritia.collage.filter.FilterInfo;
import com.velritia.collage.filter.FilterJsonParser;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.model.GroupBaseInfo;
import com.velritia.collage.util.io.LocalFileStorage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FilterMaterialFragment extends BaseLibFragment implements SwipeRefreshLayout.OnRefreshListener {
    private final String TAG = "CustomFilterMaterialFragment";
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FrameLayout btnLeft;
    private FrameLayout btnRight;
    private FilterMaterialAdapter adapter;
    /**
     * A center-crop shared by the group icon and preview loads. Wrapped in
     * WebpDrawableTransformation, it also applies to animated WebP frames.
     */
    private final Transformation<Bitmap> webpTransform = new CenterCrop();
    /**
     * True only when the hosting activity's intent carries ComeFrom as true, as launchFromCam sets
     * it. It is read before any config is parsed.
     */
    private boolean comeFromCam = false;
    /**
     * Holds the groups shown by the adapter; each successful parse clears and refills it as a
     * whole.
     */
    private ArrayList<FilterGroupInfo> groupInfos = new ArrayList<>();
    /**
     * Set only by selectGroupById.
     */
    private int selectedIndex = 0;

    /**
     * 读取Intent中的参数
     */
    private void readIntentExtras() {
        // Returns early when the fragment is not attached, which also keeps getActivity() non-null
        // for the lines below.
        if (!isAdded()) return;

        if (null == getActivity().getIntent()) {
            return;
        }

        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("ComeFrom")) {
            comeFromCam = intent.getBooleanExtra("ComeFrom", false);
        }
    }

    @SuppressLint("CheckResult")
    private void parseFilterConfig(String configJsonStr) {
        // Empty text, JSON that fails to parse, or a null group list from FilterJsonParser all
        // return without touching groupInfos, so the groups already shown stay.
        if (TextUtils.isEmpty(configJsonStr)) {
            return;
        }

        JSONObject configJson = null;
        try {
            configJson = new JSONObject(configJsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null == configJson) {
            return;
        }

        ArrayList<FilterGroupInfo> filterGroupInfos = FilterJsonParser.parseGroupInfos(configJson);
        ArrayList<FilterGroupInfo> newFilterGroupInfos = new ArrayList<>();

        if (null == filterGroupInfos) {
            return;
        }

        // No scheduler is set for the source, so filtering runs on the calling thread. Only the
        // final list is posted to the main thread, where results from earlier calls arrive first.
        Observable.fromIterable(filterGroupInfos).filter(new Predicate<FilterGroupInfo>() {
            @Override
            public boolean test(FilterGroupInfo filterGroupInfo) throws Exception {
                boolean isGlitch = filterGroupInfo.isGlitch();
                //CamEnter要过滤掉故障效果
                if (comeFromCam) {
                    // From the camera, glitch groups are dropped, e.g. groups [normal, glitch,
                    // normal] become [normal, normal]. Otherwise every group passes.
                    return isGlitch ? false : true;
                }
                return true;
            }
        }).toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FilterGroupInfo>>() {
                    @Override
                    public void accept(List<FilterGroupInfo> filterGroupInfos) throws Exception {
                        groupInfos.clear();
                        groupInfos.addAll(filterGroupInfos);
                        adapter.setItems(groupInfos);
                    }
                });
    }

    private void loadRemoteConfig() {
        String configJsonStr = RemoteConfigManager.getInstance().getStringOrEmpty("json_filters_config_new");
        // The spinner is stopped before the empty check, so a pull-to-refresh always ends, even
        // when the remote value is empty and the current list stays.
        refreshLayout.setRefreshing(false);
        if (TextUtils.isEmpty(configJsonStr)) {
            return;
        }

        parseFilterConfig(configJsonStr);
    }

    public class FilterMaterialAdapter extends DataBoundListAdapter<FilterGroupInfo, ViewGroupFilterLandBinding> {

        @Override
        protected boolean areItemsTheSame(FilterGroupInfo oldItem, FilterGroupInfo newItem) {
            return false;
        }

        @Override
        protected boolean areContentsTheSame(FilterGroupInfo oldItem, FilterGroupInfo newItem) {
            return false;
        }

        @Override
        protected void bind(ViewGroupFilterLandBinding binding, FilterGroupInfo item) {
            if (null == item) {
                return;
            }

            binding.setGroupInfo(item);
            Context context = binding.getRoot().getContext();
            // The icon and the previews below use the same placeholder colour and crop.
            Glide.with(binding.ivGroupIcon)
                    .load(item.groupIcon)
                    .placeholder(R.color.color_black_800)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(webpTransform))
                    .into(binding.ivGroupIcon);

            binding.tvGroupName.setText(item.groupName);
            // The count is the size of the group's items. The preview list takes each item's icon
            // in the same order.
            binding.tvFilterCount.setText(String.format(context.getString(R.string.filters_num), item.items.size()));

            ArrayList<String> previewUrls = new ArrayList<>();
            for (FilterInfo filterInfo : item.items) {
                previewUrls.add(filterInfo.getIcon());
            }

            // A new preview adapter is created on every bind, so a recycled row never keeps
            // another group's previews.
            PreviewImageAdapter previewAdapter = new PreviewImageAdapter();
            previewAdapter.setItems(previewUrls);
            binding.rvPreview.setAdapter(previewAdapter);

            final boolean isUsed = FilterManager.getInstance().isGroupDownloaded(item.groupId);
            final boolean isVipGroup = isVipGroup(item);
            // Downloaded groups are labelled use; otherwise VIP groups show watch video and the
            // rest download. For example, a downloaded VIP group shows use with no pro icon but
            // gets the yellow background.
            binding.tvAction.setText(isUsed ? R.string.use : (isVipGroup ? R.string.watch_video : R.string.download));
            Drawable proDrawable = getResources().getDrawable(R.drawable.ic_banner_pro);
            // setCompoundDrawables draws with the bounds already on the drawable, so they are set
            // to 12 dp square first.
            proDrawable.setBounds(0, 0, DisplayUtils.dp2px(getContext(), 12), DisplayUtils.dp2px(getContext(), 12));
            binding.tvAction.setCompoundDrawables((isUsed || !isVipGroup) ? null : proDrawable, null, null, null);

            // 分类下的内容使用了pro资源也用pro色
            binding.btnAction.setBackgroundResource((isUsed || isVipGroup) ? R.drawable.bg_yellow_round30 : R.drawable.bg_white_round30);
            // isUsed and item are captured at bind time, so a group downloaded later keeps its old
            // action until the row is bound again.
            binding.btnAction.setOnClickListener(new OnViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (isUsed) {
                        finishWithGroup(item.groupId);
                    } else {
                        openGroupDetail(item);
                    }
                }
            });
        }

        /**
         * A tap on the row itself always opens the detail screen, even for a downloaded group
         * whose button would return it directly.
         */
        private void onItemClick(ViewGroupFilterLandBinding binding, View v) {
            FilterGroupInfo groupInfo = binding.getGroupInfo();
            openGroupDetail(groupInfo);
        }

        @NonNull
        @Override
        protected ViewGroupFilterLandBinding createBinding(ViewGroup parent) {
            ViewGroupFilterLandBinding binding = ViewGroupFilterLandBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            // The listener reads the group from the binding at click time, so it follows whichever
            // group the recycled row now shows.
            binding.getRoot().setOnClickListener(v -> onItemClick(binding, v));
            return binding;
        }
    }

    private void openGroupDetail(GroupBaseInfo<? extends BaseResInfo> groupInfo) {
        // The detail screen is opened for result, so any result it sets comes back to the hosting
        // activity under GroupInfoDetailActivity.REQUEST_CODE.
        GroupInfoDetailActivity.start(getActivity(), groupInfo, true);
    }

    public static void launch(Activity launchActivity) {
        // Opens the library on its filter tab under request code 1003. finishWithGroup puts the
        // filter tool and the group id into that result.
        Intent intent = new Intent(launchActivity, MainLibraryActivity.class).putExtra("LIB_TAB", "filter");
        launchActivity.startActivityForResult(intent, 1003);
    }

    public static void launchFromCam(Activity launchActivity, boolean comeFromCam) {
        Intent intent = new Intent(launchActivity, MainLibraryActivity.class).putExtra("LIB_TAB", "filter");
        // Adds the ComeFrom flag that readIntentExtras reads in order to hide glitch groups.
        intent.putExtra("ComeFrom", comeFromCam);
        launchActivity.startActivityForResult(intent, 1003);
    }

    /**
     * Returns the group through the same RESULT_KEY_EDITOR_TOOL and RESULT_KEY_INFO keys the other
     * library tabs use, with the tool set to filter.
     */
    private void finishWithGroup(int groupId) {
        Activity activity = getActivity();
        if (null != activity) {
            Intent intent = new Intent();
            intent.putExtra("RESULT_KEY_EDITOR_TOOL", "filter");
            intent.putExtra("RESULT_KEY_INFO", groupId);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * 读取本地配置
     */
    private void loadLocalConfig() {
        // A failure while reading the asset is printed and swallowed, leaving the list as it was.
        try {
            String content = LocalFileStorage.readAssetText(getContext(), "config/json_filters_config.json");
            if (TextUtils.isEmpty(content)) return;
            parseFilterConfig(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.custom_filter_material_fragment, container, false);
        // Extras are read before the views and the config, so comeFromCam is set before the
        // delayed parse filters groups.
        readIntentExtras();
        initViews(rootView);
        // Config loading waits 200 ms on a Handler bound to the current (main) thread's looper, so
        // the view is returned first.
        new Handler().postDelayed(this::loadConfigs, 200);
        return rootView;
    }

    private void initViews(View rootView) {
        btnLeft = rootView.findViewById(R.id.btn_left);
        btnRight = rootView.findViewById(R.id.btn_right);

        // INVISIBLE hides the buttons but keeps their space in the layout.
        btnLeft.setVisibility(View.INVISIBLE);
        btnRight.setVisibility(View.INVISIBLE);

        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.color_yellow);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = rootView.findViewById(R.id.filter_recycle_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        final int decorationOffset = DisplayUtils.dp2px(getContext(), 3);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 3 dp below every row.
                outRect.bottom = decorationOffset;
            }
        });

        adapter = new FilterMaterialAdapter();
        recyclerView.setAdapter(adapter);
    }

    private boolean selectGroupById(int selectedId) {
        // Ids of 0 or less never match, so the default selectedId of -1 finds nothing. Otherwise
        // the first group with that id sets selectedIndex.
        if (selectedId <= 0) {
            return false;
        }

        if (null != groupInfos) {
            for (int index = 0; index < groupInfos.size(); index++) {
                FilterGroupInfo groupInfo = groupInfos.get(index);
                if (groupInfo.groupId == selectedId) {
                    selectedIndex = index;
                    return true;
                }
            }
        }

        return false;
    }

    private void loadConfigs() {
        // Local config loads first and remote second, so a usable remote list is the one left
        // showing.
        loadLocalConfig();
        loadRemoteConfig();
    }

    /**
     * A null group counts as not VIP.
     */
    public boolean isVipGroup(FilterGroupInfo groupInfo) {
        if (null == groupInfo) {
            return false;
        }

        return groupInfo.isVip();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh re-reads only the remote value; the bundled asset is not parsed again.
        this.loadRemoteConfig();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows one image per preview URL, loaded with the shared crop. A null URL leaves its cell
     * unbound.
     */
    private class PreviewImageAdapter extends DataBoundListAdapter<String, ItemResImageBinding> {

        @Override
        protected boolean areItemsTheSame(String oldItem, String newItem) {
            return false;
        }

        @Override
        protected boolean areContentsTheSame(String oldItem, String newItem) {
            return false;
        }

        @Override
        protected void bind(ItemResImageBinding binding, String item) {
            if (null == item) {
                return;
            }

            binding.setImageUrl(item);
            Glide.with(binding.imageView)
                    .load(item)
                    .placeholder(R.color.color_black_800)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(webpTransform))
                    .into(binding.imageView);
        }

        @NonNull
        @Override
        protected ItemResImageBinding createBinding(ViewGroup parent) {
            return ItemResImageBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        }
    }
}
