/*
 * Shows a grid of styles for one business type inside a tab. newInstance sets the business type
 * and tab category straight on the fragment, and onSaveInstanceState with restoreState carries
 * them across recreation. onViewCreated restores that state, builds the adapter and the go-to-top
 * button, then subscribes to GlobalConfigViewModel. Each onResume asks the view model to load the
 * config again, and each GlobalConfig it emits is filtered down to this business type so its
 * styles can be pushed into the adapter. Tapping a style logs an analytics action and passes the
 * item and tab category to StyleClickHandler.
 */
package com.ai.photoart.fx.ui.photo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.StyleClickHandler;
import com.ai.photoart.fx.beans.DisplayableStyle;
import com.ai.photoart.fx.beans.GlobalConfig;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.FragmentPhotoStylesItemBinding;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.home.adapter.HomeStylesAdapter;
import com.ai.photoart.fx.ui.photo.basic.GlobalConfigViewModel;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.generator.art.ai.R;

import analytics.AnalyticsManager;

import java.util.ArrayList;
import java.util.Objects;
import com.ai.photoart.fx.settings.AppSettings;

public class PhotoStylesItemFragment extends BaseFragment {

    private static final String TAG = StringDecoder.decode("", "");

    /**
     * These keys are only written by onSaveInstanceState and read back by restoreState;
     * newInstance does not put them into fragment arguments.
     */
    public static final String KEY_BUSINESS_TYPE = AppSettings.key(StringDecoder.decode("", ""), "KEY_BUSINESS_TYPE");

    public static final String KEY_TAB_CATEGORY = AppSettings.key(StringDecoder.decode("", ""), "KEY_TAB_CATEGORY");
    private FragmentPhotoStylesItemBinding binding;
    private GlobalConfigViewModel viewModel;

    private String businessType;
    private TabCategory tabCategory;

    private HomeStylesAdapter adapter;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_BUSINESS_TYPE, businessType);
        outState.putSerializable(KEY_TAB_CATEGORY, tabCategory);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentPhotoStylesItemBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before setupViews, because setupViews reads businessType to choose the grid
        // layout.
        restoreState(savedInstanceState);

        setupViews();
        // This creates the view model, so it has to run before onResume calls loadConfig;
        // onViewCreated always comes before onResume.
        observeConfig();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The config is reloaded on every resume, and each emission rebuilds the whole style list
        // through onConfigChanged.
        viewModel.loadConfig();
    }

    private void observeConfig() {
        viewModel = new ViewModelProvider(this).get(GlobalConfigViewModel.class);
        // Tying the observer to the view lifecycle stops updates once the view is destroyed, so
        // loadStyles never touches a stale binding.
        viewModel.getConfigLiveData().observe(getViewLifecycleOwner(), this::onConfigChanged);
    }

    private void setupViews() {
        binding.btnGotoTop.setOnClickListener(this::scrollToTop);

        PhotoStyleBusiness business = StyleRepository.getInstance().findBusiness(businessType);
        // Square businesses get layout type 1. Every other business gets 2, and so does an unknown
        // type where findBusiness returns null.
        int layoutType = business != null && business.isShowSquare() ? 1 : 2;

        adapter = new HomeStylesAdapter(R.color.color_black_900, 3, layoutType,
                new HomeStylesAdapter.OnStyleClickListener() {
                    @Override
                    public void onStyleAction(DisplayableStyle item) {
                        // A click can arrive while the fragment is leaving, and
                        // getChildFragmentManager needs an attached fragment.
                        if (getContext() == null || isDetached() || isRemoving()) {
                            return;
                        }

                        AnalyticsManager.getInstance().trackAction(AnalyticsManager.ActionType.STYLE_CLICK);
                        StyleClickHandler.handleStyleClick(getContext(), getChildFragmentManager(), item, tabCategory);
                    }
                });
        // The styles arrive later from the config, so PREVENT_WHEN_EMPTY holds back
        // scroll-position restoration until the adapter has items.
        adapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY);
        adapter.configureRecyclerView(binding.recyclerView, 1, 2, true,
                true);

        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The button appears once the scroll offset passes half the screen width. This
                // uses integer division: on a 1080 px screen it shows after 540 px of scrolling.
                binding.btnGotoTop.setVisibility(recyclerView.computeVerticalScrollOffset() > DisplayUtils.getScreenWidth(getContext()) / 2 ?
                        View.VISIBLE : View.GONE);
            }
        });
    }

    private void onConfigChanged(GlobalConfig globalConfig) {
        loadStyles(globalConfig);
    }

    private void scrollToTop(View view) {
        // This jumps to the top without animating, and the button is hidden at once instead of
        // waiting for onScrolled.
        binding.recyclerView.scrollToPosition(0);
        binding.btnGotoTop.setVisibility(View.GONE);
    }

    public static PhotoStylesItemFragment newInstance(@NonNull String businessType, @NonNull TabCategory tabCategory) {
        PhotoStylesItemFragment fragment = new PhotoStylesItemFragment();
        fragment.businessType = businessType;
        fragment.tabCategory = tabCategory;
        return fragment;
    }

    /**
     * Collects the styles of each main-config entry whose business type equals businessType;
     * Objects.equals lets a null type match a null type. A duplicated matching entry adds its
     * styles twice. A null main config or no match pushes an empty list, which clears the grid.
     */
    private void loadStyles(@NonNull GlobalConfig globalConfig) {
        ArrayList<DisplayableStyle> styleList = new ArrayList<>();
        if (globalConfig.getMainConfig() != null) {
            for (PhotoStyleBusiness business : globalConfig.getMainConfig()) {
                if (!Objects.equals(business.getBusinessType(), businessType)) {
                    continue;
                }
                styleList.addAll(StyleRepository.getInstance().getStyles(business.getBusinessType()));
            }
        }
        adapter.setConfigItems(styleList);
    }

    private void restoreState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            businessType = savedInstanceState.getString(KEY_BUSINESS_TYPE);
            tabCategory = (TabCategory) savedInstanceState.getSerializable(KEY_TAB_CATEGORY);
        }
    }

}
