/*
 * Builds the home screen's settings tab. It shows a subscribe or buy-credits card, a merged list
 * of recent results, and rows that open language, share, rate, links, help and privacy options.
 * onViewCreated applies insets, wires the views, then observes subscription, credit and
 * unread-count live data. It also starts two loads: generation history through HistoryViewModel,
 * and custom records through an RxJava query. Each load callback rebuilds its own list and calls
 * refreshHistoryList, which merges both lists newest first once both have arrived. The pending
 * record query is kept in loadDisposable and disposed before a reload or on destroy.
 */
package com.ai.photoart.fx.ui.home;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.DebugUnlockManager;
import com.ai.photoart.fx.TestInspectorDialog;
import com.ai.photoart.fx.beans.CustomGenerateRecord;
import com.ai.photoart.fx.beans.GenerateHistoryModel;
import com.ai.photoart.fx.beans.HistoryDisplayModel;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.EventTracker;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.ShareUtils;
import com.ai.photoart.fx.databinding.FragmentHomeSettingBinding;
import com.ai.photoart.fx.repository.CustomRecordRepository;
import com.ai.photoart.fx.repository.AppConfigManager;
import com.ai.photoart.fx.settings.LanguageSettingActivity;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.custom.viewmodel.CustomViewModelHelper;
import com.ai.photoart.fx.ui.photo.GenerateHistoryListActivity;
import com.ai.photoart.fx.ui.photo.adapter.GenerateHistorySmallAdapter;
import com.ai.photoart.fx.ui.photo.viewmodel.HistoryViewModel;
import com.ai.photoart.fx.ui.setting.FiveRateTipDialogFragment;
import com.ai.photoart.fx.ui.setting.SettingViewModel;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserManager;
import com.generator.art.ai.R;
import com.vellaria.ad.manager.AdManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class HomeSettingFragment extends BaseFragment {

    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Set in onCreateView; every view update below reads it, so callbacks that touch views rely on
     * the view having been created.
     */
    private FragmentHomeSettingBinding binding;

    private SettingViewModel settingViewModel;
    private HistoryViewModel historyViewModel;

    private GenerateHistorySmallAdapter historyAdapter;

    /**
     * Both lists stay null until their first load callback; refreshHistoryList treats null as not
     * yet loaded, while an empty list means loaded with no items.
     */
    private List<HistoryDisplayModel> generateHistories;
    private List<HistoryDisplayModel> customRecords;

    /**
     * Holds the in-flight custom-record query so it can be cancelled before a reload or on
     * destroy.
     */
    private Disposable loadDisposable;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentHomeSettingBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing here stops a still-running record query from delivering into
        // onCustomRecordsLoaded after the fragment is destroyed.
        cancelLoad();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupWindowInsets();
        // initViews must run before observeViewModels, because the load callbacks end in
        // refreshHistoryList, which uses historyAdapter created in initViews.
        initViews();
        observeViewModels();
    }

    private void setupWindowInsets() {
        binding.rootView.setOnApplyWindowInsetsListener(this::applyWindowInsets);
    }

    private WindowInsets applyWindowInsets(View v, WindowInsets insets) {
        // Top padding equals the system top inset, so content starts below the status bar; the
        // insets are returned unchanged for further handling.
        binding.rootView.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
        return insets;
    }

    private void initViews() {
        // title
        Paint paint = binding.tvUnlimited.getPaint();
        String title = getString(R.string.pro_unlimited);
        Rect bounds = new Rect();
        // The gradient is sized to the measured title bounds, so a title 300 by 40 pixels gets a
        // diagonal fade from (0,0) to (300,40), and CLAMP keeps the end colour beyond that.
        paint.getTextBounds(title, 0, title.length(), bounds);
        Shader shader = new LinearGradient(0, 0, bounds.width(), bounds.height(), new int[]{getResources().getColor(R.color.gradient_position0), getResources().getColor(R.color.gradient_position100)}, null, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        binding.tvUnlimited.setText(title);
        // The shader is set on the paint before the text, and invalidate redraws the view with it.
        binding.tvUnlimited.invalidate();

        binding.tvFeatureCredit.setText(getString(R.string.pro_feature_sth_credits, String.valueOf(AppConfigManager
                .getInstance().getProCredits())));

        // Only one of these two cards is visible at a time, as chosen by updateSubscriptionViews.
        binding.lyProCard.setOnClickListener(this::onSubscribeClick);
        binding.lyCreditCard.setOnClickListener(this::onPurchaseClick);


        // history and record list
        historyAdapter = new GenerateHistorySmallAdapter();
        historyAdapter.setOnItemClickListener(this::onHistoryItemClick);
        binding.recyclerView.setAdapter(historyAdapter);

        binding.lyArtGallery.setOnClickListener(this::onViewAllClick);
        binding.lyLanguage.setOnClickListener(this::onLanguageClick);
        binding.lyShareApp.setOnClickListener(this::onShareClick);
        binding.lyRateUs.setOnClickListener(this::onRateClick);
        binding.lyPrivacy.setOnClickListener(this::onFeedbackClick);
        binding.lyCancelRefund.setOnClickListener(this::onContactClick);
        binding.tvVersion.setText(String.format(AppSettings.key(StringDecoder.decode("", ""), "%s"), DisplayUtils.getVersionName(getContext())));
        binding.lyVersion.setOnClickListener(this::onHelpClick);

        setupAdButton();
        setupDebugUnlock();

    }

    private void setupDebugUnlock() {
        // INVISIBLE rather than GONE keeps the label's space in the layout while it is hidden.
        binding.tvTest.setVisibility(DebugUnlockManager.isUnlocked() ? View.VISIBLE : View.INVISIBLE);
        binding.btnTest.setOnClickListener(new View.OnClickListener() {
            private final int clickCount = 5;
            private final long intervalMillis = 3000;
            // A sliding window of the last five click times, starting as zeros.
            private final long[] clickTimes = new long[clickCount];

            @Override
            public void onClick(View v) {
                if (DebugUnlockManager.isUnlocked()) {
                    TestInspectorDialog.show(getChildFragmentManager());
                } else {
                    // click 5 times in 3000ms
                    System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                    clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
                    if (clickTimes[clickTimes.length - 1] - clickTimes[0] < intervalMillis) {
                        // Clearing the window makes any further attempt need five fresh clicks.
                        Arrays.fill(clickTimes, 0L);
                        DebugUnlockManager.unlock(getContext());
                        // The label is shown only if the unlock call actually left the manager
                        // unlocked.
                        if (DebugUnlockManager.isUnlocked()) {
                            binding.tvTest.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    //ad button
    private void setupAdButton() {
        // Hidden until the consent check calls back into refreshAdButton.
        binding.lyPrivacyUmp.setVisibility(View.GONE);
        AdManager.getInstance().checkConsent(getActivity(), this::refreshAdButton);
        binding.lyPrivacyUmp.setOnClickListener(this::onAdButtonClick);
    }

    private void cancelLoad() {
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
    }

    private void loadCustomRecords() {
        // Cancelling first means only the latest query's result reaches onCustomRecordsLoaded. The
        // query runs on an io thread and delivers on the main thread because the callback updates
        // views.
        cancelLoad();
        loadDisposable = CustomRecordRepository.getInstance().getAllRecords()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCustomRecordsLoaded);
    }

    private void observeViewModels() {
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::updateSubscriptionViews);
        UserManager.getInstance().getUserInfoLiveData().observe(this, this::updateCredits);
        CustomViewModelHelper.getInstance().getUnreadCount().observe(this, this::updateRemainingCount);
        settingViewModel = new ViewModelProvider(this).get(SettingViewModel.class);

        historyViewModel = new ViewModelProvider(this).get(HistoryViewModel.class);
        // The observer is registered before loadHistory so the loaded list is delivered to
        // onGenerateHistoriesLoaded.
        historyViewModel.getHistoryList().observe(this, this::onGenerateHistoriesLoaded);
        historyViewModel.loadHistory();
        loadCustomRecords();
    }

    /**
     * Reuses the same list object. A null or empty input still leaves an empty list, which marks
     * this source as loaded. Each item's id is a fixed prefix plus the timestamp.
     */
    private void onGenerateHistoriesLoaded(List<GenerateHistoryModel> histories) {
        if (generateHistories == null) {
            generateHistories = new ArrayList<>();
        } else {
            generateHistories.clear();
        }
        if (histories != null && !histories.isEmpty()) {
            for (GenerateHistoryModel history : histories) {
                generateHistories.add(new HistoryDisplayModel(StringDecoder.decode("", "") + history.getTimestamps(), history.getTimestamps(), history.getImagePath()));
            }
        }
        refreshHistoryList();

    }

    private void onCustomRecordsLoaded(List<CustomGenerateRecord> customGenerateRecords) {
        if (customRecords == null) {
            customRecords = new ArrayList<>();
        } else {
            customRecords.clear();
        }
        if (customGenerateRecords != null && !customGenerateRecords.isEmpty()) {
            for (CustomGenerateRecord record : customGenerateRecords) {
                // Records without a result file path are skipped, so they are neither listed nor
                // counted.
                if (!TextUtils.isEmpty(record.getResultFilePath())) {
                    customRecords.add(new HistoryDisplayModel(StringDecoder.decode("", "") + record.getPrimaryKey(), record.getResultTimestamps(), record.getResultFilePath()));
                }
            }
        }
        refreshHistoryList();
    }

    private static int compareByTimestamp(HistoryDisplayModel o1, HistoryDisplayModel o2) {
        // Arguments are reversed for newest-first order, so a timestamp of 200 sorts before 100.
        // Long.compare avoids the overflow a subtraction could cause.
        return Long.compare(o2.getTimestamps(), o1.getTimestamps());
    }

    private void updateSubscriptionViews(Integer subscriptionStatus) {
        // A status of 0 shows the subscribe card and hides the credit card; any other value does
        // the reverse.
        binding.lyCreditCard.setVisibility(subscriptionStatus != 0 ? View.VISIBLE : View.GONE);
        binding.lyProCard.setVisibility(subscriptionStatus != 0 ? View.GONE : View.VISIBLE);
    }

    private void updateCredits(UserInfo info) {
        if (info != null) {
            binding.tvCreditNum.setText(String.valueOf(info.getCreditNum()));
        } else {
            // With no user info, the credit label shows 0.
            binding.tvCreditNum.setText(String.valueOf(0));
        }
    }

    private void updateRemainingCount(Integer remainingCount) {
        binding.tvUnreadCount.setText(String.format(Locale.ENGLISH, StringDecoder.decode("", ""), remainingCount));

        // A positive count shows the unread badge in place of the record count, and zero or less
        // shows the record count instead.
        binding.tvUnreadCount.setVisibility(remainingCount > 0 ? View.VISIBLE : View.GONE);
        binding.tvRecordCount.setVisibility(remainingCount > 0 ? View.GONE : View.VISIBLE);
    }

    public static HomeSettingFragment newInstance() {
        return new HomeSettingFragment();
    }

    private void refreshAdButton() {
        // Runs as the consent-check callback. The privacy row is shown only when privacy options
        // are required.
        boolean show = AdManager.getInstance().isPrivacyOptionsRequired(getContext());
        binding.lyPrivacyUmp.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void onAdButtonClick(View view) {
        AdManager.getInstance().showPrivacyOptionsForm(getActivity());
        EventTracker.logEvent(StringDecoder.decode("", ""));
    }

    private void onSubscribeClick(View view) {
        BillingManager.openPurchase(getContext(), BillingUtm.obtain(getContext(), StringDecoder.decode("", "")));
    }

    private void onHelpClick(View view) {
        DisplayUtils.showHelp(getContext(), StringDecoder.decode("", ""));
    }

    private void onPurchaseClick(View view) {
        BillingManager.openCreditPurchase(getContext(), BillingUtm.obtain(getContext(), StringDecoder.decode("", "")));
    }


    private void refreshHistoryList() {
        // Returns until both sources have reported. After that, every update from either source
        // rebuilds the whole merged list.
        if (generateHistories == null || customRecords == null) {
            return;
        }
        List<HistoryDisplayModel> histories = new ArrayList<>();
        histories.addAll(generateHistories);
        histories.addAll(customRecords);

        // For example, 3 histories and 2 records give a 5-item list, sorted newest first; the
        // count label then reads 5 and the list is visible.
        histories.sort(HomeSettingFragment::compareByTimestamp);
        historyAdapter.submitList(histories);

        binding.recyclerView.setVisibility(histories.isEmpty() ? View.GONE : View.VISIBLE);
        binding.tvRecordCount.setText(String.valueOf(histories.size()));
    }

    private void onHistoryItemClick(HistoryDisplayModel historyDisplayModel) {
        // Opens the history list in custom mode when the image path contains a fixed marker
        // substring. A null item or null path opens the default mode.
        if (historyDisplayModel != null && historyDisplayModel.getImagePath() != null && historyDisplayModel.getImagePath().contains(StringDecoder.decode("", ""))) {
            GenerateHistoryListActivity.start(getContext(), true);
        } else {
            GenerateHistoryListActivity.start(getContext(), false);
        }
    }

    private void onViewAllClick(View view) {
        // Custom mode is chosen whenever at least one custom record with a result file exists,
        // regardless of generation histories.
        boolean isCustom = customRecords != null && !customRecords.isEmpty();
        GenerateHistoryListActivity.start(getContext(), isCustom);
    }

    private void onLanguageClick(View view) {
        LanguageSettingActivity.start(getContext());
    }

    private void onShareClick(View view) {
        // The share text and the configured share URL are combined into one message through a
        // format string.
        ShareUtils.shareText(getContext(), String.format(StringDecoder.decode("", ""), getString(R.string.share_app_text), AppConfigManager.getInstance().getShareUrl()));
    }

    private void onRateClick(View view) {
        FiveRateTipDialogFragment.showRateDialog(getChildFragmentManager());
    }

    private void onFeedbackClick(View view) {
        DisplayUtils.openUrl(getContext(), StringDecoder.decode("", ""));
    }

    private void onContactClick(View view) {
        DisplayUtils.openUrl(getContext(), StringDecoder.decode("", ""));
    }
}
