/*
 * Shows one filtered list of AiPhotoTask entries as a two-column paged grid with a load-state
 * footer, pull to refresh, an empty view and a go-to-top button. The TaskHistoryViewModel comes
 * from the parent fragment, or from the activity when there is none, so every page shares it. Each
 * page passes its own categoryType on every call. The first onResume starts paging, and later ones
 * only ask whether a new task exists; a true answer on getLoadingState triggers a refresh. Tapping
 * a task opens it, and delete asks for confirmation first.
 */
package com.ai.photoart.fx.ui.task;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.CombinedLoadStates;
import androidx.paging.LoadState;
import androidx.paging.PagingData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.databinding.FragmentTaskHistoryListBinding;
import com.ai.photoart.fx.db.entity.AiPhotoTask;
import com.ai.photoart.fx.model.CategoryType;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.task.adapter.TaskHistoryLoadStateAdapter;
import com.ai.photoart.fx.ui.task.adapter.TaskHistoryPagingAdapter;
import com.ai.photoart.fx.ui.task.viewmodel.TaskHistoryViewModel;

import kotlin.Unit;

/**
 * One page of the Studio tab: the tasks of one filter, paged from the local table as the remote
 * mediator fills it. Shares the host's TaskHistoryViewModel.
 */
public class TaskHistoryListFragment extends BaseFragment implements TaskHistoryPagingAdapter.ItemActionListener {

    private static final String ARG_FILTER = "filter";
    private static final int SPAN_COUNT = 2;

    private FragmentTaskHistoryListBinding binding;
    private TaskHistoryViewModel viewModel;
    private TaskHistoryPagingAdapter adapter;
    /**
     * Stays ALL when the argument is missing or is not a CategoryType.
     */
    private CategoryType categoryType = CategoryType.ALL;

    @NonNull
    public static TaskHistoryListFragment newInstance(@NonNull CategoryType type) {
        TaskHistoryListFragment fragment = new TaskHistoryListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FILTER, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getSerializable(ARG_FILTER) instanceof CategoryType) {
            categoryType = (CategoryType) getArguments().getSerializable(ARG_FILTER);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentTaskHistoryListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All pages of one host get the same view model instance from the shared owner.
        viewModel = new ViewModelProvider(getParentFragment() != null ? getParentFragment() : requireActivity())
                .get(TaskHistoryViewModel.class);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Example: a 1080 px screen at density 3 gives a margin of 18 px, an item width of 540 -
        // 36 = 504 px and a height of 504 * 4 / 3 = 672 px.
        int itemMargin = Math.round(6 * getResources().getDisplayMetrics().density);
        int itemWidth = screenWidth / SPAN_COUNT - itemMargin * 2;
        adapter = new TaskHistoryPagingAdapter(itemWidth, itemWidth * 4 / 3, itemMargin);
        adapter.setItemActionListener(this);
        // These adapter listeners are never removed, and the adapter outlives the view, so both
        // handlers check binding for null.
        adapter.addLoadStateListener(this::onLoadStatesChanged);
        adapter.addOnPagesUpdatedListener(this::onPagesUpdated);

        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The load-state footer sits right after the paged items, so its position equals
                // the item count and it spans both columns; every task takes one column.
                return position == adapter.getItemCount() ? SPAN_COUNT : 1;
            }
        });
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter.withLoadStateFooter(new TaskHistoryLoadStateAdapter(adapter::retry)));
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(-1) is true whenever the list is not at its top.
                binding.btnGotoTop.setVisibility(recyclerView.canScrollVertically(-1) ? View.VISIBLE : View.GONE);
            }
        });
        binding.btnGotoTop.setVisibility(View.GONE);
        binding.btnGotoTop.setOnClickListener(v -> binding.recyclerView.scrollToPosition(0));
        // A pull reloads the paged data; the spinner stops through onLoadStatesChanged, not here.
        binding.refreshLayout.setOnRefreshListener(adapter::refresh);

        viewModel.getPagingData(categoryType).observe(getViewLifecycleOwner(), this::submitPagingData);
        viewModel.getLoadingState(categoryType).observe(getViewLifecycleOwner(), this::onNewTaskFound);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume starts paging; after that only a check for new tasks runs, and its
        // answer arrives through getLoadingState.
        if (!viewModel.isPagingActive(categoryType)) {
            viewModel.loadPaging(categoryType);
        } else {
            viewModel.checkNewTask(categoryType);
        }
    }

    private void submitPagingData(PagingData<AiPhotoTask> data) {
        if (data != null) {
            // Tied to the view lifecycle, so the paging submission stops when the view is
            // destroyed.
            adapter.submitData(getViewLifecycleOwner().getLifecycle(), data);
        }
    }

    /** A task made since the list was paged is not in it yet: page again from the top. */
    private void onNewTaskFound(Boolean found) {
        if (Boolean.TRUE.equals(found)) {
            viewModel.resetLoading(categoryType);
            adapter.refresh();
        }
    }

    private Unit onLoadStatesChanged(CombinedLoadStates states) {
        if (binding != null) {
            // The spinner follows only the refresh state, so appending further pages does not show
            // it.
            binding.refreshLayout.setRefreshing(states.getRefresh() instanceof LoadState.Loading);
        }
        // Java must return Unit to satisfy the Kotlin function type these listeners use.
        return Unit.INSTANCE;
    }

    private Unit onPagesUpdated() {
        if (binding != null) {
            // Counts only task items, not the footer, because the check is made on the paging
            // adapter itself.
            binding.emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
        return Unit.INSTANCE;
    }

    @Override
    public void onItemClick(@NonNull AiPhotoTask task) {
        TaskProcessActivity.startFromHistory(requireContext(), task.getTaskId(), true);
    }

    @Override
    public void onDelete(@NonNull AiPhotoTask task) {
        CommonDialogFragment.showDeleteConfirmDialog(getChildFragmentManager(), new CommonDialogFragment.Callback() {
            // On confirm, the loading overlay is shown on the parent fragment and the task is
            // deleted; the parent must be a BaseFragment, or the cast throws.
            @Override
            public void onConfirm() {
                ((BaseFragment) requireParentFragment()).showLoading();
                viewModel.deleteTask(task);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the RecyclerView from the adapter, which stays in the fragment field after the
        // view is gone.
        binding.recyclerView.setAdapter(null);
        binding = null;
    }
}
