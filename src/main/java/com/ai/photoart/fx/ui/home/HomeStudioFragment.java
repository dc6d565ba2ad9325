/*
 * Hosts the user's task gallery as a pager with one TaskHistoryListFragment per CategoryType
 * value. It also has a tab row with custom two-label titles and a credit counter that opens the
 * credits screen. One TaskHistoryViewModel feeds the page: user info updates the credit count,
 * delete results produce a toast, and each task list that arrives is marked read when the fragment
 * is resumed. The static pendingFilter lets other code choose the page to open, and onResume jumps
 * to it once and clears it. The subscription started in observeViewModels is cancelled in
 * onDestroyView, so it lives as long as the view.
 */
package com.ai.photoart.fx.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.databinding.FragmentHomeStudioBinding;
import com.ai.photoart.fx.databinding.TabTitleHistoryBinding;
import com.ai.photoart.fx.db.entity.AiPhotoTask;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.model.CategoryType;
import com.ai.photoart.fx.ui.task.TaskHistoryListFragment;
import com.ai.photoart.fx.ui.task.viewmodel.TaskHistoryViewModel;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserManager;
import com.generator.art.ai.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The Studio tab (art gallery): the user's tasks in one page per filter, the credit card on top.
 */
public class HomeStudioFragment extends BaseHomeFragment {

    /** The filter to show when the tab opens next; set by MainActivity (task result, unread popup). */
    @Nullable
    public static CategoryType pendingFilter;

    /**
     * Pages and tabs both follow the enum's declaration order. A new CategoryType adds a page and
     * a tab, whose title falls to the all label unless getFilterTitle gains a case for it.
     */
    private static final CategoryType[] FILTERS = CategoryType.values();

    private FragmentHomeStudioBinding binding;
    private TaskHistoryViewModel viewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentHomeStudioBinding.inflate(inflater, container, false);
        viewModel = new ViewModelProvider(this).get(TaskHistoryViewModel.class);
        setupViews();
        observeViewModels();
        return binding.getRoot();
    }

    private void setupViews() {
        // With this behaviour, only the page on screen reaches RESUMED and the other page
        // fragments stop at STARTED.
        binding.viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return TaskHistoryListFragment.newInstance(FILTERS[position]);
            }

            @Override
            public int getCount() {
                return FILTERS.length;
            }
        });
        // A limit equal to the page count keeps every filter's list fragment alive, so switching
        // tabs does not rebuild its list.
        binding.viewPager.setOffscreenPageLimit(FILTERS.length);
        binding.tabLayout.setupWithViewPager(binding.viewPager);
        // setupWithViewPager creates one tab per adapter page, so the custom title views can only
        // be attached after that call.
        for (int i = 0; i < binding.tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = binding.tabLayout.getTabAt(i);
            TabTitleHistoryBinding title = TabTitleHistoryBinding.inflate(getLayoutInflater());
            title.tvTitleNormal.setText(getFilterTitle(FILTERS[i]));
            title.tvTitleSelected.setText(getFilterTitle(FILTERS[i]));
            tab.setCustomView(title.getRoot());
            // The listener below is added afterwards and does not fire for the tab that starts out
            // selected, so each tab's initial state is set here.
            setTabSelected(tab, tab.isSelected());
        }
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabSelected(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabSelected(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        binding.lyCreditCard.setOnClickListener(this::onCreditsClick);
        binding.btnCreditNum.setOnClickListener(this::onCreditsClick);
    }

    private void observeViewModels() {
        UserManager.getInstance().getUserInfoLiveData().observe(getViewLifecycleOwner(), this::updateCredits);
        viewModel.getDeleteState().observe(getViewLifecycleOwner(), this::onDeleteResult);
        viewModel.getTasks().observe(getViewLifecycleOwner(), this::markTasksRead);
        // Paired with cancelSubscription in onDestroyView, so each created view starts one
        // subscription and its destruction ends it.
        viewModel.observeTasks();
    }

    private void updateCredits(@Nullable UserInfo userInfo) {
        // A null user shows 0 credits.
        binding.tvCreditNum.setText(String.valueOf(userInfo != null ? userInfo.getCreditNum() : 0));
    }

    /** The tasks finished since the tab was last seen are seen now: the badge and popup forget them. */
    private void markTasksRead(List<AiPhotoTask> unreadTasks) {
        // Tasks that arrive while the fragment is not resumed stay unread, so the badge and popup
        // keep them until onResume retries with the latest list.
        if (unreadTasks == null || unreadTasks.isEmpty() || !isResumed()) {
            return;
        }
        // Ids are collected in list order and handed over in a single async call.
        List<String> taskIds = new ArrayList<>();
        for (AiPhotoTask task : unreadTasks) {
            taskIds.add(task.getTaskId());
        }
        viewModel.markTasksReadAsync(taskIds);
    }

    private void onDeleteResult(Boolean success) {
        // Ends the loading state that was started before the delete request.
        hideLoading();
        // Boolean.TRUE.equals treats a null result as a failure.
        Toast.makeText(getContext(), Boolean.TRUE.equals(success) ? R.string.successful_deleted_ : R.string.failed_, Toast.LENGTH_SHORT).show();
    }

    private void onCreditsClick(View view) {
        // TabCategory.STUDIO is passed as the source of the credits screen.
        BillingManager.openCreditsActivity(getContext(), BillingUtm.obtain(requireContext(), TabCategory.STUDIO));
    }

    private void setTabSelected(@Nullable TabLayout.Tab tab, boolean selected) {
        if (tab == null || tab.getCustomView() == null) {
            return;
        }
        // INVISIBLE instead of GONE keeps both labels laid out, so a tab keeps the same width
        // whether it is selected or not.
        tab.getCustomView().findViewById(R.id.tv_title_normal).setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
        tab.getCustomView().findViewById(R.id.tv_title_selected).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    private static int getFilterTitle(@NonNull CategoryType type) {
        switch (type) {
            case IMAGE:
                return R.string.image;
            case VIDEO:
                return R.string.video;
            // Any value other than IMAGE or VIDEO gets the all label.
            default:
                return R.string.gallery_filter_all;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request is used once. A matching filter switches pages without a smooth scroll; for
        // example, VIDEO at index i becomes setCurrentItem(i, false). With no match the current
        // page stays, and pendingFilter is cleared either way.
        if (pendingFilter != null) {
            for (int i = 0; i < FILTERS.length; i++) {
                if (FILTERS[i] == pendingFilter) {
                    binding.viewPager.setCurrentItem(i, false);
                }
            }
            pendingFilter = null;
        }
        // LiveData delivers to the observer when the view reaches STARTED, before the fragment is
        // resumed, so the isResumed check skips that delivery. This call marks the same list once
        // the tab is actually resumed.
        List<AiPhotoTask> unreadTasks = viewModel.getTasks().getValue();
        if (unreadTasks != null) {
            markTasksRead(unreadTasks);
        }
    }

    @Override
    public void onDestroyView() {
        // The subscription is cancelled first and binding is cleared last, so the view is not held
        // after it is destroyed.
        super.onDestroyView();
        viewModel.cancelSubscription();
        binding = null;
    }
}
