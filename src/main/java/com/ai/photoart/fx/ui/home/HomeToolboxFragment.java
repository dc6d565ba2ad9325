/*
 * Builds the home tab for photo tools. It inflates the layout, moves the top bar below the status
 * bar, wires up click and scroll handling, and watches app-wide settings and user data to keep the
 * header current. Scrolling from both the collapsing app bar and the nested scroll view is
 * gathered into steps of at least scrollThreshold pixels and passed to the listener given to
 * newInstance. Tool tiles, cards and list items build a PhotoStyleRecommend, hand it to
 * StyleClickHandler under TabCategory.TOOLS, and then track the result. Header buttons open
 * settings, credit purchase, or a paywall flow chosen from stored state.
 */
package com.ai.photoart.fx.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.core.widget.NestedScrollView;

import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.beans.PhotoToolRecommend;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.EventTracker;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.FragmentHomeToolboxBinding;
import com.ai.photoart.fx.databinding.ItemRecommendToolBinding;
import com.ai.photoart.fx.StyleClickHandler;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.billing.BillingDiscountDialogFragment;
import com.ai.photoart.fx.ui.billing.BillingGiftActivity;
import com.ai.photoart.fx.ui.billing.BillingRetainDialogFragment;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.common.DataBoundListAdapter;
import com.ai.photoart.fx.ui.home.adapter.RecommendToolsAdapter;
import com.ai.photoart.fx.ui.setting.SettingActivity;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserManager;
import com.generator.art.ai.R;
import com.google.android.material.appbar.AppBarLayout;
import analytics.EventLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeToolboxFragment extends BaseFragment {

    private static final String sourceTag = StringDecoder.decode("", "");
    /**
     * Used by every BillingUtm.obtain call in this class, so all billing screens opened from here
     * carry the same source value.
     */
    private static final String pageSource = StringDecoder.decode("", "");

    /**
     * Assigned only in newInstance. A fragment built with the public constructor keeps it null,
     * which is why every call site checks for null first.
     */
    private MainActivity.OnScrollChangedListener scrollListener;
    /**
     * Minimum movement, in pixels, before either scroll listener reports to scrollListener.
     * Smaller movements are held back or dropped.
     */
    private final int scrollThreshold = 100;

    /**
     * Scroll view position seen at the last scroll callback. scrollDelta holds the movement since
     * the last report. onBackToTopClick resets both to zero.
     */
    private int lastScrollY;
    private int scrollDelta;

    private FragmentHomeToolboxBinding binding;

    public HomeToolboxFragment() {
        super();
    }

    private void setupInsets() {
        // Applies the top system inset as the top bar's top margin. The insets are returned
        // unconsumed so other views still receive them. The cast assumes topBar's parent is a
        // RelativeLayout.
        binding.rootContainer.setOnApplyWindowInsetsListener((v, insets) -> {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.topBar.getLayoutParams();
            params.topMargin = insets.getSystemWindowInsetTop();
            binding.topBar.setLayoutParams(params);
            return insets;
        });
    }

    private void observeViewModels() {
        // The observers are tied to the fragment's lifecycle. Once active, LiveData sends its
        // current value, so the VIP and credit buttons, credit count and banner get their first
        // state without any extra call.
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::updateBannerVisibility);
        UserManager.getInstance().getUserInfoLiveData().observe(this, this::updateCredits);
        AppSettings.getInstance().liveData.getCountdownLiveData().observe(this, this::updateTimer);
    }

    private void setupListeners() {
        binding.btnSetting.setOnClickListener(this::onSettingsClick);
        binding.btnVip.setOnClickListener(this::onVipClick);
        binding.btnCredits.setOnClickListener(this::onRechargeClick);
        binding.btnBackTop.setOnClickListener(this::onBackToTopClick);

        // verticalOffset is 0 when the app bar is fully expanded and grows more negative as it
        // collapses, so -verticalOffset is the distance collapsed. lastOffset only moves when a
        // report is sent. For example, from 0 to -120 reports 120 and stores 120. Then -150 gives
        // 30, which is dropped. Then -10 gives -110, which is reported.
        binding.appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            private int lastOffset;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int delta = -verticalOffset - lastOffset;
                if (Math.abs(delta) >= scrollThreshold) {
                    if (scrollListener != null) {
                        scrollListener.onScrollChanged(delta);
                    }
                    lastOffset = -verticalOffset;
                }
            }
        });

        // Unlike the app bar listener, this one adds up per-event movement in scrollDelta. Steps
        // of 40, 40 and 30 pixels report 110 on the third event and then reset. The back-to-top
        // button is updated only when a report is sent, so its visibility can lag by up to
        // scrollThreshold pixels.
        binding.scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(@NonNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                int deltaY = scrollY - lastScrollY;
                scrollDelta += deltaY;
                lastScrollY = scrollY;

                if (Math.abs(scrollDelta) >= scrollThreshold) {
                    if (scrollListener != null) {
                        scrollListener.onScrollChanged(scrollDelta);
                    }
                    scrollDelta = 0;
                    // Back-to-top button appears once scrolled past half the screen height
                    binding.btnBackTop.setVisibility(lastScrollY <= DisplayUtils.getScreenHeight(getContext()) / 2 ? View.GONE : View.VISIBLE);
                }
            }
        });


        // Six fixed entries, given to the adapter in this order. Each has a decoded key, a title
        // string, an artwork drawable and a trailing 0.
        List<PhotoToolRecommend> data = new ArrayList<>();
        data.add(new PhotoToolRecommend(StringDecoder.decode("", ""), R.string.toolbox_content_remove_title, R.drawable.img_recommend_tool_remove_object, 0));
        data.add(new PhotoToolRecommend(StringDecoder.decode("", ""), R.string.toolbox_content_enhance_title, R.drawable.img_recommend_tool_enhance, 0));
        data.add(new PhotoToolRecommend(StringDecoder.decode("", ""), R.string.toolbox_content_colorize_title, R.drawable.img_recommend_tool_colorize, 0));
        data.add(new PhotoToolRecommend(StringDecoder.decode("", ""), R.string.toolbox_content_facial_beauty_title, R.drawable.img_recommend_tool_smart_beauty, 0));
        data.add(new PhotoToolRecommend(StringDecoder.decode("", ""), R.string.toolbox_content_upscale_title, R.drawable.img_recommend_tool_upscale, 0));
        data.add(new PhotoToolRecommend(StringDecoder.decode("", ""), R.string.toolbox_content_remove_bg_title, R.drawable.img_recommend_tool_remove_bg, 0));

        // The spacing is converted from 8 dp to pixels for the current display. Tapping an item
        // calls onToolClick with that item.
        DataBoundListAdapter<PhotoToolRecommend, ItemRecommendToolBinding> adapter = new RecommendToolsAdapter(
                -1,
                DisplayUtils.dpToPx(getContext(), 8.0F),
                this::onToolClick);
        adapter.setItems(data);
        binding.rvRecommendTools.setAdapter(adapter);
        // Four fixed tool tiles outside the list, each with its own handler. The two cards below
        // work the same way.
        binding.layoutTool1.setOnClickListener(this::onTool1Click);
        binding.layoutTool2.setOnClickListener(this::onTool2Click);
        binding.layoutTool3.setOnClickListener(this::onTool3Click);
        binding.layoutTool4.setOnClickListener(this::onTool4Click);

        binding.cardFirst.getRoot().setOnClickListener(this::onFirstCardClick);
        binding.cardSecond.getRoot().setOnClickListener(this::onSecondCardClick);
    }

    /**
     * A value of 0 shows the VIP button and hides the credits button. Any other value does the
     * reverse, so exactly one of the two is visible.
     */
    private void updateBannerVisibility(Integer visible) {
        binding.btnVip.setVisibility(visible == 0 ? View.VISIBLE : View.GONE);
        binding.btnCredits.setVisibility(visible == 0 ? View.GONE : View.VISIBLE);
    }

    private void updateCredits(UserInfo userInfo) {
        // With no user info, the credits button shows 0 instead of keeping an old count.
        if (userInfo != null) {
            binding.btnCredits.setCreditNum(userInfo.getCreditNum());
        } else {
            binding.btnCredits.setCreditNum(0);
        }
    }

    /**
     * The countdown's second element is read as seconds left. The numbers are split into tens and
     * units digits for formatting. For example, 3725 gives hours 1, minutes 2 and seconds 5, so
     * the digits 0,1,0,2,0,5 go to the six-argument format. 125 gives hours 0, so 0,2,0,5 go to
     * the four-argument format. Locale.ENGLISH keeps the digits ASCII on every device locale.
     */
    private void updateTimer(Pair countdown) {
        // Special offers off: always show the regular banner
        if (MainActivity.sDefaultEnabled) {
            binding.tvBannerText.setText(StringDecoder.decode("", ""));
            binding.ivBannerIcon.setImageResource(R.drawable.ic_banner_vip_red);
            return;
        }
        // The cast requires the pair's second element to be a Long.
        long countdownS = (Long) countdown.second;
        if (countdownS > 0) {
            long seconds = countdownS % 60;
            long secondsTen = seconds / 10;
            long secondsSingle = seconds % 10;
            long minutes = countdownS % 3600 / 60;
            long minutesTen = minutes / 10;
            long minutesSingle = minutes % 10;
            // Hours are not taken modulo 24. At 100 hours or more, hoursTen rises above 9 and the
            // text gets longer.
            long hours = countdownS / 3600;
            long hoursTen = hours / 10;
            long hoursSingle = hours % 10;

            if (hours > 0) {
                binding.tvBannerText.setText(String.format(Locale.ENGLISH, StringDecoder.decode("", ""), hoursTen, hoursSingle, minutesTen, minutesSingle, secondsTen, secondsSingle));
            } else {
                binding.tvBannerText.setText(String.format(Locale.ENGLISH, StringDecoder.decode("", ""), minutesTen, minutesSingle, secondsTen, secondsSingle));
            }
            binding.ivBannerIcon.setImageResource(R.drawable.ic_banner_offer_green);
        } else {
            // A countdown of zero or less falls back to the same text and red icon as the
            // sDefaultEnabled branch.
            binding.tvBannerText.setText(StringDecoder.decode("", ""));
            binding.ivBannerIcon.setImageResource(R.drawable.ic_banner_vip_red);
        }
    }

    /**
     * The listener is stored in a field, not in the arguments bundle, so a fragment recreated from
     * saved state starts without it.
     */
    @NonNull
    public static HomeToolboxFragment newInstance(MainActivity.OnScrollChangedListener listener) {
        HomeToolboxFragment fragment = new HomeToolboxFragment();
        fragment.scrollListener = listener;
        return fragment;
    }


    // Click handlers
    private void onSettingsClick(View v) {
        SettingActivity.start(getContext());
    }

    private void onFirstCardClick(View v) {
        // Returns early when there is no context or the fragment is leaving, since the handler
        // needs both the context and the child fragment manager.
        if (getContext() == null || isDetached() || isRemoving()) return;

        PhotoStyleRecommend styleRecommend = new PhotoStyleRecommend();
        styleRecommend.setActionType(StringDecoder.decode("", ""));
        styleRecommend.setBusinessType(StringDecoder.decode("", ""));
        EventLogger.getInstance().log(EventLogger.EventType.CLICK);
        // The style is opened before tracking, so the event can include the result string. The
        // bean's fields are read only after this call returns.
        String openResult = StyleClickHandler.handleStyleClick(getContext(), getChildFragmentManager(), styleRecommend, TabCategory.TOOLS);
        EventTracker.track(StringDecoder.decode("", ""),
                new android.util.Pair<>(StringDecoder.decode("", ""), styleRecommend.getActionType()),
                new android.util.Pair<>(StringDecoder.decode("", ""), styleRecommend.getActionUri()),
                new android.util.Pair<>(StringDecoder.decode("", ""), styleRecommend.getBusinessType()),
                new android.util.Pair<>(StringDecoder.decode("", ""), styleRecommend.getStyleId()),
                new android.util.Pair<>(StringDecoder.decode("", ""), openResult));
    }

    /**
     * Follows the same open-then-track flow as onFirstCardClick, using its own action and business
     * type.
     */
    private void onSecondCardClick(View v) {
        if (getContext() == null || isDetached() || isRemoving()) return;

        PhotoStyleRecommend styleRecommend = new PhotoStyleRecommend();
        styleRecommend.setActionType(StringDecoder.decode("", ""));
        styleRecommend.setBusinessType(StringDecoder.decode("", ""));
        EventLogger.getInstance().log(EventLogger.EventType.CLICK);
        String openResult = StyleClickHandler.handleStyleClick(getContext(), getChildFragmentManager(), styleRecommend, TabCategory.TOOLS);
        EventTracker.track(StringDecoder.decode("", ""),
                new android.util.Pair<>(StringDecoder.decode("", ""), styleRecommend.getActionType()),
                new android.util.Pair<>(StringDecoder.decode("", ""), styleRecommend.getActionUri()),
                new android.util.Pair<>(StringDecoder.decode("", ""), styleRecommend.getBusinessType()),
                new android.util.Pair<>(StringDecoder.decode("", ""), styleRecommend.getStyleId()),
                new android.util.Pair<>(StringDecoder.decode("", ""), openResult));

    }

    private void onVipClick(View v) {
        // Special offers off: go straight to the regular billing page
        if (MainActivity.sDefaultEnabled) {
            BillingManager.openPurchase(getContext(), BillingUtm.obtain(getContext(), pageSource));
            return;
        }

        // States 1, 2 and 3 each open a different billing screen. Any other value, including 0,
        // goes to the regular purchase page.
        int state = AppSettings.getPaywallState(getContext());
        switch (state) {
            case 1:
                BillingRetainDialogFragment.showDialog(getChildFragmentManager(), BillingUtm.obtain(getContext(), pageSource));
                break;
            case 2:
                BillingDiscountDialogFragment.show(getChildFragmentManager());
                break;
            case 3:
                BillingGiftActivity.start(getContext());
                break;
            default:
                BillingManager.openPurchase(getContext(), BillingUtm.obtain(getContext(), pageSource));
                break;
        }
    }

    /**
     * Opens credit purchase rather than the VIP purchase page, with the same source value.
     */
    private void onRechargeClick(View v) {
        BillingManager.openCreditPurchase(getContext(), BillingUtm.obtain(getContext(), pageSource));
    }

    /**
     * Jumps to the top without animation. It then clears lastScrollY and scrollDelta so the next
     * scroll event measures from the top and not from the old position. The button is hidden here
     * directly because the scroll listener would only update it after another threshold step. The
     * listener receives the fixed value -1, not the distance scrolled.
     */
    private void onBackToTopClick(View v) {
        binding.scrollView.scrollTo(0, 0);
        lastScrollY = 0;
        scrollDelta = 0;
        binding.btnBackTop.setVisibility(View.GONE);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(-1);
        }
    }

    private void onToolClick(@Nullable PhotoToolRecommend recommend) {
        // The adapter may pass a null item, which is ignored. So are clicks after the fragment has
        // left its host.
        if (recommend == null || getContext() == null || isDetached() || isRemoving())
            return;
        PhotoStyleRecommend styleRecommend = new PhotoStyleRecommend();
        styleRecommend.setActionType(StringDecoder.decode("", ""));
        // Unlike the fixed tiles, the business type comes from the tapped list item. The action
        // type is the same fixed value for every item.
        styleRecommend.setBusinessType(recommend.getBusinessType());
        EventLogger.getInstance().log(EventLogger.EventType. CLICK);
        String openResult = StyleClickHandler.handleStyleClick(getContext(), getChildFragmentManager(), styleRecommend, TabCategory.TOOLS);
        EventTracker.track(StringDecoder.decode("", ""),
                new android.util.Pair<>(StringDecoder.decode("", ""), styleRecommend.getActionType()),
                new android.util.Pair<>(StringDecoder.decode("", ""), styleRecommend.getActionUri()),
                new android.util.Pair<>(StringDecoder.decode("", ""), styleRecommend.getBusinessType()),
                new android.util.Pair<>(StringDecoder.decode("", ""), styleRecommend.getStyleId()),
                new android.util.Pair<>(StringDecoder.decode("", ""), openResult));
    }

    /**
     * Fixed tile with a constant action and business type. It follows the same guard, open and
     * track steps as onToolClick.
     */
    private void onTool1Click(View v) {
        if (getContext() == null || isDetached() || isRemoving()) return;

        PhotoStyleRecommend styleRecommend = new PhotoStyleRecommend();
        styleRecommend.setActionType(StringDecoder.decode("", ""));
        styleRecommend.setBusinessType(StringDecoder.decode("", ""));
        EventLogger.getInstance().log(EventLogger.EventType. CLICK);
        String openResult = StyleClickHandler.handleStyleClick(getContext(), getChildFragmentManager(), styleRecommend, TabCategory.TOOLS);
        EventTracker.track(StringDecoder.decode("", ""),
                new android.util.Pair<>(StringDecoder.decode("", ""), styleRecommend.getActionType()),
                new android.util.Pair<>(StringDecoder.decode("", ""), styleRecommend.getActionUri()),
                new android.util.Pair<>(StringDecoder.decode("", ""), styleRecommend.getBusinessType()),
                new android.util.Pair<>(StringDecoder.decode("", ""), styleRecommend.getStyleId()),
                new android.util.Pair<>(StringDecoder.decode("", ""), openResult));
    }

    /**
     * Unlike the other tiles, this one also sets a style id, so the tracked style id field carries
     * a set value.
     */
    private void onTool2Click(View v) {
        if (getContext() == null || isDetached() || isRemoving()) return;

        PhotoStyleRecommend styleRecommend = new PhotoStyleRecommend();
        styleRecommend.setActionType(StringDecoder.decode("", ""));
        styleRecommend.setBusinessType(StringDecoder.decode("", ""));
        styleRecommend.setStyleId(StringDecoder.decode("", ""));
        EventLogger.getInstance().log(EventLogger.EventType. CLICK);
        String openResult = StyleClickHandler.handleStyleClick(getContext(), getChildFragmentManager(), styleRecommend, TabCategory.TOOLS);
        EventTracker.track(StringDecoder.decode("", ""),
                new android.util.Pair<>(StringDecoder.decode("", ""), styleRecommend.getActionType()),
                new android.util.Pair<>(StringDecoder.decode("", ""), styleRecommend.getActionUri()),
                new android.util.Pair<>(StringDecoder.decode("", ""), styleRecommend.getBusinessType()),
                new android.util.Pair<>(StringDecoder.decode("", ""), styleRecommend.getStyleId()),
                new android.util.Pair<>(StringDecoder.decode("", ""), openResult));
    }

    /**
     * Fixed tile with its own business type, using the same open-then-track flow as the other
     * tiles.
     */
    private void onTool3Click(View v) {
        if (getContext() == null || isDetached() || isRemoving()) return;

        PhotoStyleRecommend styleRecommend = new PhotoStyleRecommend();
        styleRecommend.setActionType(StringDecoder.decode("", ""));
        styleRecommend.setBusinessType(StringDecoder.decode("", ""));
        EventLogger.getInstance().log(EventLogger.EventType. CLICK);
        String openResult = StyleClickHandler.handleStyleClick(getContext(), getChildFragmentManager(), styleRecommend, TabCategory.TOOLS);
        EventTracker.track(StringDecoder.decode("", ""),
                new android.util.Pair<>(StringDecoder.decode("", ""), styleRecommend.getActionType()),
                new android.util.Pair<>(StringDecoder.decode("", ""), styleRecommend.getActionUri()),
                new android.util.Pair<>(StringDecoder.decode("", ""), styleRecommend.getBusinessType()),
                new android.util.Pair<>(StringDecoder.decode("", ""), styleRecommend.getStyleId()),
                new android.util.Pair<>(StringDecoder.decode("", ""), openResult));
    }

    /**
     * Fixed tile with its own business type, using the same open-then-track flow as the other
     * tiles.
     */
    private void onTool4Click(View v) {
        if (getContext() == null || isDetached() || isRemoving()) return;

        PhotoStyleRecommend styleRecommend = new PhotoStyleRecommend();
        styleRecommend.setActionType(StringDecoder.decode("", ""));
        styleRecommend.setBusinessType(StringDecoder.decode("", ""));
        EventLogger.getInstance().log(EventLogger.EventType. CLICK);
        String openResult = StyleClickHandler.handleStyleClick(getContext(), getChildFragmentManager(), styleRecommend, TabCategory.TOOLS);
        EventTracker.track(StringDecoder.decode("", ""),
                new android.util.Pair<>(StringDecoder.decode("", ""), styleRecommend.getActionType()),
                new android.util.Pair<>(StringDecoder.decode("", ""), styleRecommend.getActionUri()),
                new android.util.Pair<>(StringDecoder.decode("", ""), styleRecommend.getBusinessType()),
                new android.util.Pair<>(StringDecoder.decode("", ""), styleRecommend.getStyleId()),
                new android.util.Pair<>(StringDecoder.decode("", ""), openResult));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding must be assigned first, because every setup helper reads it. attachToParent
        // is false because the fragment manager adds the returned root to the container.
        binding = FragmentHomeToolboxBinding.inflate(inflater, container, false);
        setupInsets();
        setupListeners();
        observeViewModels();
        return binding.getRoot();
    }


}
