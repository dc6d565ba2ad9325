/*
 * Shows the user's credit history as a paged list. onCreate wires insets and listeners, including
 * the paging adapter, before setting up the view model, so the adapter exists when the first
 * PagingData arrives from the LiveData observer. Load-state callbacks drive the swipe refresh
 * spinner and switch between the list and the empty layout. A footer adapter offers retry for
 * appended pages, and a scroll-to-top button appears once the list is scrolled past half the
 * screen height.
 */
package com.ai.photoart.fx.ui.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.CombinedLoadStates;
import androidx.paging.LoadState;
import androidx.paging.PagingData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.ActivityCreditHistoryBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.ui.billing.adapter.CreditHistoryLoadStateAdapter;
import com.ai.photoart.fx.ui.billing.adapter.CreditHistoryPagingAdapter;
import com.ai.photoart.fx.ui.billing.viewmodel.CreditHistoryViewModel;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.quametix.common.utils.LogUtils;

import kotlin.Unit;

public class CreditHistoryActivity extends BaseActivity {

    private static final String TAG = StringDecoder.decode("", "");

    private ActivityCreditHistoryBinding binding;
    private CreditHistoryViewModel viewModel;
    private CreditHistoryPagingAdapter pagingAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCreditHistoryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupWindowInsets();
        setupListeners();
        // Must run after setupListeners, because onPagingDataChanged submits to pagingAdapter.
        setupViewModel();
    }

    private void setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), this::applySystemInsets);
    }

    private void setupViewModel() {
        viewModel = new ViewModelProvider(this).get(CreditHistoryViewModel.class);
        viewModel.getPagingLiveData().observe(this, this::onPagingDataChanged);
        viewModel.loadData();
    }

    private void setupListeners() {
        binding.ivBack.setOnClickListener(this::onBackClick);
        binding.ivScrollTop.setOnClickListener(this::onScrollToTopClick);

        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // For example, with a screen height of 2000 px the button shows once the vertical
                // scroll offset exceeds 1000 px and hides again at or below it.
                binding.ivScrollTop.setVisibility(recyclerView.computeVerticalScrollOffset() > DisplayUtils.getScreenHeight(CreditHistoryActivity.this) / 2
                        ? View.VISIBLE : View.GONE);
            }
        });

        pagingAdapter = new CreditHistoryPagingAdapter();
        pagingAdapter.addOnPagesUpdatedListener(this::onPagesUpdated);
        pagingAdapter.addLoadStateListener(this::onLoadStateChanged);
        // The footer's retry action calls pagingAdapter.retry for a failed page load.
        binding.recyclerView.setAdapter(pagingAdapter.withLoadStateFooter(new CreditHistoryLoadStateAdapter(this::retryLoad)));
        binding.swipeRefreshLayout.setOnRefreshListener(this::refreshList);
    }

    /**
     * Pads the root by the union of system bars and display cutout, and returns the insets
     * unconsumed so child views still receive them.
     */
    private WindowInsetsCompat applySystemInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        Insets systemInsets = windowInsetsCompat.getInsets(
                WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        binding.getRoot().setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
        return windowInsetsCompat;
    }

    private void onPagingDataChanged(PagingData pagingData) {
        // Passing the lifecycle lets the adapter collect the data while the activity is alive;
        // submitting new data replaces the previous stream.
        pagingAdapter.submitData(getLifecycle(), pagingData);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onScrollToTopClick(View v) {
        binding.recyclerView.scrollToPosition(0);
        binding.ivScrollTop.setVisibility(View.GONE);
    }

    /**
     * When the first fully visible position is 0, or -1 because none is fully visible, the list
     * snaps to the top and the button hides. Returning null satisfies the Kotlin Unit signature.
     */
    private Unit onPagesUpdated() {
        LogUtils.verbose(TAG, StringDecoder.decode("", ""));
        RecyclerView.LayoutManager layout = binding.recyclerView.getLayoutManager();
        if (layout instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) layout;
            int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisiblePosition <= 0) {
                binding.recyclerView.scrollToPosition(0);
                binding.ivScrollTop.setVisibility(View.GONE);
            }
        }
        return null;
    }

    private Unit onLoadStateChanged(CombinedLoadStates combinedLoadStates) {
        LogUtils.verbose(TAG, StringDecoder.decode("", "") + combinedLoadStates);
        // The spinner follows the combined refresh state. The empty check waits until the source
        // refresh is NotLoading, which excludes both Loading and Error.
        binding.swipeRefreshLayout.setRefreshing(combinedLoadStates.getRefresh() instanceof LoadState.Loading);
        if (combinedLoadStates.getSource().getRefresh() instanceof LoadState.NotLoading) {
            if (pagingAdapter.getItemCount() == 0) {
                binding.recyclerView.setVisibility(View.GONE);
                binding.layoutEmpty.setVisibility(View.VISIBLE);
            } else {
                binding.recyclerView.setVisibility(View.VISIBLE);
                binding.layoutEmpty.setVisibility(View.GONE);
            }
        }
        return null;
    }

    private void retryLoad() {
        pagingAdapter.retry();
    }

    private void refreshList() {
        pagingAdapter.refresh();
    }

    public static void start(@NonNull Context context) {
        context.startActivity(new Intent(context, CreditHistoryActivity.class));
    }
}
