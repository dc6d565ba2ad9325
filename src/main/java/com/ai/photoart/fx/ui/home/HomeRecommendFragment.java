/*
 * Shows the recommend tab: a two-column grid of tool recommends from the global config, plus
 * settings, billing and back-to-top buttons. VIP type and config LiveData both feed
 * refreshRecommendList, which rebuilds the adapter list only when a cached value changes; the VIP
 * type also controls whether the billing button shows. The countdown LiveData writes the remaining
 * time into the billing label, and a billing click picks a purchase screen from the paywall state.
 * Scroll distance is summed and reported to the host listener in steps of at least 100.
 */
package com.ai.photoart.fx.ui.home;

import androidx.lifecycle.ViewModelProvider;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.MainActivity;
import com.generator.art.ai.R;
import com.ai.photoart.fx.beans.GlobalConfig;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.EventTracker;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.FragmentHomeRecommendBinding;
import com.ai.photoart.fx.StyleClickHandler;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.settings.VipType;
import com.ai.photoart.fx.ui.billing.BillingDiscountDialogFragment;
import com.ai.photoart.fx.ui.billing.BillingGiftActivity;
import com.ai.photoart.fx.ui.billing.BillingRetainDialogFragment;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.home.adapter.HomeRecommendAdapter;
import com.ai.photoart.fx.ui.photo.basic.GlobalConfigViewModel;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.ui.setting.SettingActivity;
import analytics.EventLogger;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class HomeRecommendFragment extends BaseFragment {
    private static final String TAG = StringDecoder.decode("", "");
    /**
     * Source key passed to BillingUtm.obtain by the purchase flows opened here that take one.
     */
    private static final String PAYMENT_KEY = StringDecoder.decode("", "");

    private FragmentHomeRecommendBinding binding;
    private HomeRecommendAdapter adapter;

    private MainActivity.OnScrollChangedListener scrollListener;
    /**
     * Distance from the top since the last back-to-top reset, compared with half the screen
     * height.
     */
    private int totalScrollY;
    private int pendingScrollDy;
    /**
     * For example dy of 60 then 50 gives 110 on the second event, which is reported and reset to
     * 0.
     */
    private final int scrollThreshold = 100;

    @VipType
    private int vipType = -1;
    @Nullable
    private GlobalConfig globalConfig;

    /**
     * The listener is assigned directly on the instance, so this factory is the only way it is
     * set.
     */
    public static HomeRecommendFragment newInstance(MainActivity.OnScrollChangedListener listener) {
        HomeRecommendFragment fragment = new HomeRecommendFragment();
        fragment.scrollListener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentHomeRecommendBinding.inflate(inflater, container, false);

        // Views and observers are set up in onCreateView right after inflating, so the adapter
        // exists before any LiveData value reaches refreshRecommendList.
        setupWindowInsets();
        setupViews();
        observeLiveData();

        return binding.getRoot();
    }

    private void setupWindowInsets() {
        binding.rootView.setOnApplyWindowInsetsListener(this::applyTopInset);
    }

    /**
     * Pads the root by the top system window inset so content sits below it, and returns the
     * insets as received.
     */
    private WindowInsets applyTopInset(View view, WindowInsets insets) {
        binding.rootView.setPadding(0, insets.getSystemWindowInsetTop(),
                0, 0);
        return insets;
    }

    private void observeLiveData() {
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onVipTypeChanged);
        AppSettings.getInstance().liveData.getCountdownLiveData().observe(this, this::updateCountdown);
        new ViewModelProvider(this).get(GlobalConfigViewModel.class).getConfigLiveData().observe(this, this::onConfigChanged);
    }

    private void setupViews() {
        binding.btnUserProfile.setOnClickListener(this::onSettingsClicked);
        binding.btnBilling.setOnClickListener(this::onVipClicked);
        binding.btnGotoTop.setOnClickListener(this::onBackToTopClicked);

        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalScrollY += dy;
                pendingScrollDy += dy;
                // Report scrolling in steps and show the back-to-top button past half a screen
                if (Math.abs(pendingScrollDy) >= scrollThreshold) {
                    if (scrollListener != null) {
                        scrollListener.onScrollChanged(pendingScrollDy);
                    }

                    pendingScrollDy = 0;
                    // With a 1600 px screen the button shows once totalScrollY passes 800, checked
                    // only when a step is reported.
                    binding.btnGotoTop.setVisibility(
                            totalScrollY <= DisplayUtils.getScreenHeight(getContext()) / 2 ? View.GONE :
                                    View.VISIBLE);
                }
            }
        });

        adapter = new HomeRecommendAdapter(new HomeRecommendAdapter.ItemClickListener() {
            @Override
            public void onRecommendClick(PhotoStyleRecommend photoStyleRecommend) {
                // Clicks arriving while detached or being removed are dropped, as getContext may
                // be null then.
                if (getContext() == null || isDetached() || isRemoving()) {
                    return;
                }

                EventLogger.getInstance().record(EventLogger.EventType.TOOLS_RECOMMEND_CLICK);
                // The returned style name becomes the last parameter of the event below.
                String styleName = StyleClickHandler.handleStyleClick(getContext(), getChildFragmentManager(),
                        photoStyleRecommend, TabCategory.RECOMMEND);

                EventTracker.logEvent(StringDecoder.decode("", ""),
                        new android.util.Pair<>(StringDecoder.decode("", ""), photoStyleRecommend.getActionType()),
                        new android.util.Pair<>(StringDecoder.decode("", ""), photoStyleRecommend.getActionUri()),
                        new android.util.Pair<>(StringDecoder.decode("", ""), photoStyleRecommend.getBusinessType()),
                        new android.util.Pair<>(StringDecoder.decode("", ""), photoStyleRecommend.getStyleId()),
                        new android.util.Pair<>(StringDecoder.decode("", ""), styleName));
            }
        });

        // Two spans per row; the adapter gives each position one or two spans, and rows take full
        // width while it is null.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter != null) {
                    return adapter.getSpanSize(2, position);
                }
                return 2;
            }
        });
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);
    }

    private void onVipTypeChanged(Integer newVipType) {
        // Only VIP type 0 shows the billing button, the same type that keeps every recommend in
        // refreshRecommendList.
        binding.btnBilling.setVisibility(newVipType != 0 ? View.GONE : View.VISIBLE);
        refreshRecommendList(newVipType, null);
    }

    private void updateCountdown(Pair countdownInfo) {
        // When sDefaultEnabled is set the countdown value is ignored and a fixed label and
        // background are shown.
        if (MainActivity.sDefaultEnabled) {
            binding.tvProIcon.setText(StringDecoder.decode("", ""));
            binding.ivProIcon.setImageResource(R.drawable.ic_lucky_wheel_btn_bg);
            return;
        }

        // Only the pair's second element is read; it is split by 60 and 3600 into hours, minutes
        // and seconds, then each into tens and ones digits. For 3725 that gives hours 1, minutes
        // 2, seconds 5, so digits 0 1, 0 2, 0 5.
        long countdownMills = (Long) countdownInfo.second;
        if (countdownMills > 0) {
            long seconds = countdownMills % 60;
            long seconds_ten = seconds / 10;
            long seconds_one = seconds % 10;

            long minutes = countdownMills % 3600 / 60;
            long minutes_ten = minutes / 10;
            long minutes_one = minutes % 10;

            long hours = countdownMills / 3600;
            long hours_ten = hours / 10;
            long hours_one = hours % 10;

            // The hours pattern takes six digits and the other four, so below one hour only
            // minutes and seconds are shown.
            if (hours > 0) {
                binding.tvProIcon.setText(String.format(Locale.ENGLISH,
                        StringDecoder.decode("", ""), hours_ten, hours_one, minutes_ten, minutes_one, seconds_ten, seconds_one));
            } else {
                binding.tvProIcon.setText(String.format(Locale.ENGLISH,
                        StringDecoder.decode("", ""), minutes_ten, minutes_one, seconds_ten, seconds_one));
            }
            binding.ivProIcon.setImageResource(R.drawable.ic_lucky_wheel_btn_bg_countdown);
        } else {
            // Zero or a negative value means the countdown is over, so the plain label and the
            // normal background come back.
            binding.tvProIcon.setText(StringDecoder.decode("", ""));
            binding.ivProIcon.setImageResource(R.drawable.ic_lucky_wheel_btn_bg);
        }
    }

    private void onConfigChanged(GlobalConfig newGlobalConfig) {
        // -1 keeps the cached VIP type, so only the config is compared.
        refreshRecommendList(-1, newGlobalConfig);
    }

    /**
     * Same merge as the list tab: -1 or null mean no change on that side, nothing happens unless a
     * cached value differs, and unknown sides are then filled from AppSettings or StyleRepository.
     */
    private void refreshRecommendList(@VipType int newVipType, @Nullable GlobalConfig newGlobalConfig) {
        boolean needsRefresh = false;

        if (newVipType != -1 && vipType != newVipType) {
            needsRefresh = true;
            vipType = newVipType;
        }

        if (newGlobalConfig != null
                && !Objects.equals(globalConfig, newGlobalConfig)) {
            globalConfig = newGlobalConfig;
            needsRefresh = true;
        }

        if (!needsRefresh) {
            return;
        }

        if (vipType == -1) {
            vipType = AppSettings.getVipType(getContext());
        }

        if (globalConfig == null) {
            globalConfig = StyleRepository.getInstance().getGlobalConfig();
        }

        // No tab filter applies here; the list is rebuilt whole each time, and when the VIP type
        // is not 0 entries of one action type are left out.
        ArrayList<PhotoStyleRecommend> list = new ArrayList<>();
        if (globalConfig.getToolsRecommend() != null) {
            for (PhotoStyleRecommend recommend : globalConfig.getToolsRecommend()) {
                if (vipType != 0
                        && StringDecoder.decode("", "").equals(recommend.getActionType())) {
                    continue;
                }

                list.add(recommend);
            }
        }

        adapter.setRecommendList(list);
    }

    private void onSettingsClicked(View view) {
        SettingActivity.start(getContext());
    }

    private void onVipClicked(View view) {
        // sDefaultEnabled bypasses the paywall state and always opens the standard purchase page.
        if (MainActivity.sDefaultEnabled) {
            BillingManager.openPurchase(getContext(), BillingUtm.obtain(getContext(), PAYMENT_KEY));
            return;
        }

        // The payment mode decides which billing page is shown
        final int paymentMode = AppSettings.getPaywallState(getContext());
        // States 1 to 3 pick the retain dialog, the discount dialog or the gift activity; any
        // other value falls back to the purchase page.
        switch (paymentMode) {
            case 1:
                BillingRetainDialogFragment.showDialog(getChildFragmentManager(), BillingUtm.obtain(getContext(), PAYMENT_KEY));
                break;

            case 2:
                BillingDiscountDialogFragment.show(getChildFragmentManager());
                break;

            case 3:
                BillingGiftActivity.start(getContext());
                break;

            default:
                BillingManager.openPurchase(getContext(), BillingUtm.obtain(getContext(), PAYMENT_KEY));
                break;
        }
    }

    /**
     * Clears both counters along with the scroll so the button stays hidden until the user scrolls
     * down past half a screen again; -1 tells the host the list is back at the top.
     */
    private void onBackToTopClicked(View view) {
        binding.recyclerView.scrollToPosition(0);
        pendingScrollDy = 0;
        totalScrollY = 0;
        binding.btnGotoTop.setVisibility(View.GONE);

        if (scrollListener != null) {
            scrollListener.onScrollChanged(-1);
        }
    }
}
