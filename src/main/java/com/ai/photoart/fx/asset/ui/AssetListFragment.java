/*
 * Shows one asset type's library as a paged grid. It runs in one of two modes: a manage mode where
 * items can be deleted, or a picker mode that posts the chosen asset back as a fragment result.
 * Factory methods pack the type, mode, allowed types and result key into arguments, and onCreate
 * unpacks them. onViewCreated wires a paging adapter with a load-state footer and subscribes to
 * three LiveData streams of an activity-scoped view model, each keyed by the asset type.
 * Pull-to-refresh, footer retry and view model signals all end in an adapter refresh or retry,
 * while load-state and page callbacks drive the spinner and the empty view.
 */
package com.ai.photoart.fx.asset.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.CombinedLoadStates;
import androidx.paging.LoadState;
import androidx.paging.PagingData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.asset.db.AssetEntity;
import com.ai.photoart.fx.asset.model.AssetPickerResult;
import com.ai.photoart.fx.asset.ui.adapter.AssetLoadStateAdapter;
import com.ai.photoart.fx.asset.ui.adapter.AssetPagingAdapter;
import com.ai.photoart.fx.asset.ui.viewmodel.AssetLibraryViewModel;
import com.ai.photoart.fx.databinding.FragmentAssetListBinding;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.generator.art.ai.R;
import com.quametix.common.utils.LogUtils;

import status.AssetStatusMapper;
import util.AssetFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.Unit;

public class AssetListFragment extends BaseFragment {

    private static final String TAG = StringDecoder.decode("", "");

    private static final String ARG_ASSET_TYPE = AppSettings.key(StringDecoder.decode("", ""), "asset_type");
    private static final String ARG_RETURN_ON_PICK = AppSettings.key(StringDecoder.decode("", ""), "return_on_pick");
    private static final String ARG_SELECTABLE_TYPES = AppSettings.key(StringDecoder.decode("", ""), "selectable_types");
    private static final String ARG_RESULT_KEY = AppSettings.key(StringDecoder.decode("", ""), "result_key");

    /** Fragment result 中 AssetPickerResult 的 Bundle Key */
    public static final String EXTRA_PICKER_RESULT = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_PICKER_RESULT");

    /**
     * Non-null only between onCreateView and onDestroyView, so callbacks that can fire outside
     * that window check it before touching views.
     */
    @Nullable
    private FragmentAssetListBinding binding;
    @Nullable
    private AssetLibraryViewModel viewModel;
    @Nullable
    private AssetPagingAdapter adapter;

    /**
     * Default type, kept whenever the argument is missing or not one of the three recognised keys
     * checked in onCreate.
     */
    private String assetType = AppSettings.key(StringDecoder.decode("", ""), "image");
    private boolean returnOnPick = false;
    /**
     * Holds the allowed types passed to toPickerResult; empty in manage mode and when the caller
     * passes no types.
     */
    @NonNull
    private Set<String> selectableTypes = Collections.emptySet();
    @NonNull
    private String resultKey = "";

    /** 创建管理模式的 Fragment */
    @NonNull
    public static AssetListFragment newInstance(@NonNull String assetType) {
        // Manage mode has no result to deliver, so it passes no selectable types and an empty
        // result key.
        return createFragment(assetType, false, Collections.emptySet(), "");
    }

    /** 创建选择模式的 Fragment，选择后返回结果 */
    @NonNull
    public static AssetListFragment newPickerInstance(@NonNull String assetType,
                                                      @NonNull Set<String> selectableTypes,
                                                      @NonNull String resultKey) {
        return createFragment(assetType, true, selectableTypes, resultKey);
    }

    @NonNull
    private static AssetListFragment createFragment(@NonNull String assetType,
                                                    boolean returnOnPick,
                                                    @NonNull Set<String> selectableTypes,
                                                    @NonNull String resultKey) {
        AssetListFragment fragment = new AssetListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_TYPE, assetType);
        args.putBoolean(ARG_RETURN_ON_PICK, returnOnPick);
        // Bundle cannot hold a Set directly, so the types travel as an ArrayList and onCreate
        // rebuilds the set.
        args.putStringArrayList(ARG_SELECTABLE_TYPES, new ArrayList<>(selectableTypes));
        args.putString(ARG_RESULT_KEY, resultKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String type = args.getString(ARG_ASSET_TYPE);
            // Only these three keys replace the default, so an unknown or null type silently falls
            // back to the image key instead of failing.
            if (AppSettings.key(StringDecoder.decode("", ""), "image").equals(type)
                    || AppSettings.key(StringDecoder.decode("", ""), "video").equals(type)
                    || AppSettings.key(StringDecoder.decode("", ""), "audio").equals(type)) {
                assetType = type;
            }
            returnOnPick = args.getBoolean(ARG_RETURN_ON_PICK, false);
            ArrayList<String> types = args.getStringArrayList(ARG_SELECTABLE_TYPES);
            if (types != null && !types.isEmpty()) {
                // LinkedHashSet drops duplicates but keeps the caller's order; wrapping it
                // unmodifiable stops later code from changing the shared set.
                selectableTypes = Collections.unmodifiableSet(new LinkedHashSet<>(types));
            } else {
                selectableTypes = Collections.emptySet();
            }
            String key = args.getString(ARG_RESULT_KEY);
            // A missing key leaves resultKey as the empty string rather than null.
            if (key != null) {
                resultKey = key;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentAssetListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter before dropping the binding lets the RecyclerView release its item
        // views, since the fragment instance can outlive its view.
        if (binding != null) {
            binding.recyclerView.setAdapter(null);
        }
        adapter = null;
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // viewModel is assigned in onViewCreated, which runs before onResume, so this branch is
        // taken on every resume once the view exists.
        if (viewModel != null) {
            boolean pagingActive = viewModel.isPagingActive(assetType);
            LogUtils.verbose(TAG, StringDecoder.decode("", "") + assetType + StringDecoder.decode("", "") + pagingActive);
            // The first visit for a type starts paging. Later resumes call startLoading instead,
            // and the refresh itself happens in onRefreshRequested when getLoading emits true.
            if (!pagingActive) {
                viewModel.loadPaging(assetType);
            } else {
                viewModel.startLoading(assetType);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so fragments for different asset types share one view model and
        // every call passes assetType to keep their data apart.
        viewModel = new ViewModelProvider(requireActivity()).get(AssetLibraryViewModel.class);

        // 空视图文案：选择模式引导用户选择，管理模式引导用户管理
        binding.emptyText.setText(returnOnPick
                ? R.string.asset_library_empty_select
                : R.string.asset_library_empty_manage);

        adapter = new AssetPagingAdapter();
        // 管理模式下开启删除，选择模式下关闭删除
        adapter.setDeleting(!returnOnPick);
        adapter.setItemClickListener(this::onItemClicked);
        adapter.setItemActionListener(this::onItemAction);
        // PREVENT_WHEN_EMPTY keeps a restored scroll position from being applied until paged data
        // has actually arrived.
        adapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY);

        // 给 PagingDataAdapter 绑定 GridLayoutManager.setSpanSizeLookup，
        // 让 Footer 在 spanCount 取满
        RecyclerView.LayoutManager layoutManager = binding.recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // withLoadStateFooter appends the footer after the paged items, so the footer
                    // sits at the index equal to the paged item count. With 10 items and 3 spans,
                    // positions 0 to 9 take one span each and position 10 takes all 3.
                    return position == adapter.getItemCount() ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }

        adapter.addLoadStateListener(this::onLoadStatesChanged);
        adapter.addOnPagesUpdatedListener(this::onPagesUpdated);
        // Only picker mode adds this listener. It enables pull-to-refresh while the list is at its
        // top, where canScrollVertically(-1) is false, and disables it once the list scrolls down.
        if (returnOnPick) {
            binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                    super.onScrolled(rv, dx, dy);
                    boolean isTop = !binding.recyclerView.canScrollVertically(-1);
                    binding.refreshLayout.setEnabled(isTop);
                }
            });
        }
        // The footer's retry button calls retryLoad, which retries the failed page load through
        // the paging adapter.
        binding.recyclerView.setAdapter(adapter.withLoadStateFooter(new AssetLoadStateAdapter(this::retryLoad)));
        binding.refreshLayout.setOnRefreshListener(this::refreshList);

        /** ============================== 观察数据变化 ============================== **/

        // Paging 结果
        viewModel.getPagingData(assetType).observe(getViewLifecycleOwner(), this::submitPagingData);
        // 刷新事件
        viewModel.getLoading(assetType).observe(getViewLifecycleOwner(), this::onRefreshRequested);
        // 操作结果
        viewModel.getLoadingState(assetType).observe(getViewLifecycleOwner(), this::onRetryResult);
    }

    // Paging LoadState 更新
    private Unit onLoadStatesChanged(CombinedLoadStates states) {
        if (binding == null) {
            return null;
        }
        LogUtils.verbose(TAG, StringDecoder.decode("", "") + assetType + StringDecoder.decode("", "") + states.getSource().getRefresh().getClass().getSimpleName()
                + StringDecoder.decode("", "")  + states.getSource().getAppend().getClass().getSimpleName()
                + StringDecoder.decode("", "")  + (states.getMediator() != null ? states.getMediator().getRefresh().getClass().getSimpleName() : StringDecoder.decode("", "")) + StringDecoder.decode("", "")  + (states.getMediator() != null ? states.getMediator().getAppend().getClass().getSimpleName() : StringDecoder.decode("", "")) + StringDecoder.decode("", "")  + adapter.getItemCount());
        // The spinner follows the combined refresh state, so it also turns on for refreshes
        // started by retry, view model signals or pull-to-refresh.
        binding.refreshLayout.setRefreshing(states.getRefresh() instanceof LoadState.Loading);
        return null;
    }

    // PagingData 更新（空列表时展示空视图）
    private Unit onPagesUpdated() {
        if (binding == null) {
            return null;
        }
        // Counts only paged items, not the footer, so a list showing just a loading footer still
        // counts as empty.
        boolean isEmpty = adapter.getItemCount() == 0;
        LogUtils.verbose(TAG, StringDecoder.decode("", "") + assetType + StringDecoder.decode("", "")  + adapter.getItemCount() + StringDecoder.decode("", "") + isEmpty);
        binding.emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        return null;
    }

    // 列表加载重试
    private void retryLoad() {
        adapter.retry();
    }

    // 下拉刷新
    private void refreshList() {
        adapter.refresh();
    }

    private void submitPagingData(PagingData<AssetEntity> data) {
        LogUtils.verbose(TAG, StringDecoder.decode("", "") + assetType + StringDecoder.decode("", "") + (data != null) + StringDecoder.decode("", "") + (adapter != null));
        if (adapter != null && data != null) {
            // Submitting with the view lifecycle ties page collection to it; each new submission
            // replaces the previous data stream.
            adapter.submitData(getViewLifecycleOwner().getLifecycle(), data);
        }
    }

    private void onRefreshRequested(Boolean shouldRefresh) {
        // Null and false values are ignored, so only an explicit true triggers a refresh.
        if (!Boolean.TRUE.equals(shouldRefresh) || adapter == null) {
            return;
        }
        adapter.refresh();
        // Reports back to the view model after the refresh for this type, which is paired with the
        // startLoading call in onResume.
        viewModel.stopLoading(assetType);
    }

    private void onRetryResult(Boolean success) {
        // Null is skipped, so neither the toast nor hideLoading runs until a real result arrives.
        // Any non-null value hides the loading shown by deleteItem.
        if (success == null) {
            return;
        }
        hideLoading();
        if (!Boolean.TRUE.equals(success)) {
            // On failure the list is left unchanged; only success refreshes it so removed items
            // disappear.
            Toast.makeText(requireContext(), R.string.please_retry, Toast.LENGTH_SHORT).show();
            return;
        }
        if (adapter != null) {
            adapter.refresh();
        }
    }

    private void onItemClicked(@NonNull AssetEntity asset) {
        // Status checks run before the mode check, so codes 1 and 3 behave the same in both modes.
        // Code 1 only shows a toast, and code 3 opens the delete dialog.
        int statusCode = AssetFormatter.getStatusCode(asset);
        if (statusCode == 1) {
            Toast.makeText(requireContext(), R.string.asset_library_pending_toast,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (statusCode == 3) {
            showDeleteDialog(asset);
            return;
        }
        // 管理模式直接返回，不需要选择逻辑
        if (!returnOnPick) {
            return;
        }
        // A null result, whether from a missing view model or from toPickerResult, is reported as
        // a type mismatch and nothing is posted.
        AssetPickerResult result = viewModel != null ? viewModel.toPickerResult(asset, selectableTypes) : null;
        if (result == null) {
            Toast.makeText(requireContext(), R.string.asset_library_type_mismatch_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_PICKER_RESULT, result);
        // Delivered through the parent fragment manager under the caller's resultKey, with the
        // result stored under EXTRA_PICKER_RESULT.
        getParentFragmentManager().setFragmentResult(resultKey, bundle);
    }

    private void onItemAction(@NonNull AssetEntity asset) {
        // Item actions always go to the delete confirmation; the adapter enables deleting only in
        // manage mode.
        showDeleteConfirm(asset);
    }

    private void showDeleteConfirm(@NonNull AssetEntity asset) {
        // Uses the child fragment manager so the dialog belongs to this fragment, and deletion
        // runs only from onConfirm.
        CommonDialogFragment.showTopImageDeleteDialog(getChildFragmentManager(), R.drawable.ic_dialog_top_delete, R.string.asset_library_delete_confirm_title, R.string.asset_library_delete_confirm_desc, new CommonDialogFragment.Callback() {
            @Override
            public void onConfirm() {
                deleteItem(asset);
            }
        });
    }

    private void showDeleteDialog(@NonNull AssetEntity asset) {
        // Title and description come from the asset itself, so this dialog explains its state and
        // offers deletion or closing.
        String title = AssetFormatter.getTitle(requireContext(), asset);
        String desc = AssetFormatter.getDescription(requireContext(), asset);
        CommonDialogFragment.showTopImageDialog(getChildFragmentManager(), R.drawable.ic_dialog_failed_top, title, desc, R.string.action_delete, R.string.close, new CommonDialogFragment.Callback() {
            @Override
            public void onConfirm() {
                deleteItem(asset);
            }
        });
    }

    private void deleteItem(@NonNull AssetEntity item) {
        if (viewModel == null) {
            return;
        }
        // Only assets whose readStatus matches one of the three mapped status keys continue; any
        // other status returns without showing loading.
        if (!AppSettings.key(StringDecoder.decode("", ""), AssetStatusMapper.PENDING_REVIEW).equals(item.readStatus())
                && !AppSettings.key(StringDecoder.decode("", ""), AssetStatusMapper.APPROVED).equals(item.readStatus())
                && !AppSettings.key(StringDecoder.decode("", ""), AssetStatusMapper.REJECTED).equals(item.readStatus())) {
            return;
        }
        // The loading indicator is hidden only when getLoadingState later emits a non-null value
        // to onRetryResult.
        showLoading();
        viewModel.loadCount(item);
    }

}
