/*
 * Runs the app's main screen: a bottom tab bar whose pages are BaseHomeFragment instances shown
 * and hidden inside one container, plus a title bar, credit and billing buttons and a floating
 * discount countdown. The static start methods pack launch extras, and onCreate and onNewIntent
 * read them back to choose the ad rules and the starting tab; the launch flags and ad status are
 * saved across recreation. Once the home interstitial is dismissed, fails to show or is skipped,
 * showNextPromotion picks one follow-up per call: a notification permission request, a deep-link
 * or push recommendation, a pop-up recommendation or a rating tip. LiveData and Rx observers keep
 * the tab badges, credits, business tab and loading dialog current, and an open upgrade prompt
 * holds promotions back until it is dismissed.
 */
package com.ai.photoart.fx;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.ad.beans.AdStatus;
import com.ai.photoart.fx.asset.review.ReviewManager;
import com.ai.photoart.fx.asset.ui.AssetLibraryActivity;
import com.ai.photoart.fx.beans.HomeTabModel;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.BackPressHandler;
import com.ai.photoart.fx.common.utils.AdHelper;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.DeepLinkHandler;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.PreferenceWatcher;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.databinding.ActivityMainBinding;
import com.ai.photoart.fx.databinding.ViewTabItemBinding;
import com.ai.photoart.fx.db.entity.AiPhotoTask;
import com.ai.photoart.fx.highvalue.HighValueGate;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.model.FlowState;
import com.ai.photoart.fx.model.CategoryType;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.task.TaskResultSyncer;
import com.ai.photoart.fx.ui.billing.BillingDiscountDialogFragment;
import com.ai.photoart.fx.ui.billing.BillingGiftActivity;
import com.ai.photoart.fx.ui.billing.BillingRetainDialogFragment;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.custom.viewmodel.TemplateTaskPoller;
import com.ai.photoart.fx.ui.dialog.AppUpgradeDialogFragment;
import com.ai.photoart.fx.ui.dialog.CommonLoadingDialogFragment;
import com.ai.photoart.fx.ui.dialog.ExitDialogFragment;
import com.ai.photoart.fx.ui.dialog.RecommendPopUpsDialogFragment;
import com.ai.photoart.fx.ui.home.BaseHomeFragment;
import com.ai.photoart.fx.ui.home.HomeStudioFragment;
import com.ai.photoart.fx.ui.home.viewmodel.HomeViewModel;
import com.ai.photoart.fx.ui.photo.basic.PhotoStyleLoader;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.ui.setting.FiveRateTipDialogFragment;
import com.ai.photoart.fx.ui.setting.SettingActivity;
import com.ai.photoart.fx.ui.task.viewmodel.UnreadTaskViewModel;
import com.ai.photoart.fx.users.UserHelper;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserManager;
import com.ai.photoart.fx.widget.CustomTextView;
import com.ai.photoart.fx.worker.LocalPushWorker;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.kongzue.dialogx.dialogs.PopNotification;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.vellaria.ad.manager.AdManager;
import com.vellaria.ad.manager.AdInterstitialManager;
import com.vellaria.ad.manager.InterstitialAdListener;
import com.vellaria.ad.manager.InterstitialAdManager;
import com.vellaria.ad.manager.NativeAdSlot;
import com.vellaria.ad.manager.RewardedInterstitialManager;
import com.vellaria.ad.util.AppUpdateHelper;
import com.quametix.common.utils.DateUtils;
import com.quametix.common.utils.LogUtils;

import app.business.BusinessTypes;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import analytics.AnalyticsManager;
import eventbus.RxEventBus;
import events.BusinessEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity
        implements InterstitialAdListener, AppUpgradeDialogFragment.UpgradeListener,
        BaseHomeFragment.HomeTabCallback {

    // ==================== Pop-Up Constants ====================
    public static final long POP_UP_INTERVAL_MS = 2 * 60_000L;
    /**
     * getPendingPopUp allows at most this many pop-ups per activity instance, each at least
     * POP_UP_INTERVAL_MS after the previous one, that is 2 × 60,000 = 120,000 ms.
     */
    public static final int MAX_POP_UP_COUNT = 2;
    public static boolean sDefaultEnabled = true;
    /**
     * 24 × 3600 × 1000 = 86,400,000 ms; checkAppUpgrade waits at least this long after the last
     * stored prompt time before it shows a non-forced upgrade prompt again.
     */
    private static final long ONE_DAY_MS = 24 * 3600 * 1000L;
    /**
     * Each key is used for the launch Intent extras, and the first three are also used for the
     * saved-state Bundle, so restoreLaunchState can read either source with the same key.
     */
    private static final String EXTRA_SPLASH_AD_FLAG = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_SPLASH_AD_FLAG");
    private static final String EXTRA_INTRO_FLAG = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_INTRO_FLAG");
    private static final String EXTRA_AD_STATUS = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_AD_STATUS");
    private static final String EXTRA_PUSH_RECOMMEND = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_PUSH_RECOMMEND");
    private static final String EXTRA_SOURCE_NAME = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_SOURCE_NAME");
    private static final String EXTRA_TAB_CATEGORY = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_TAB_CATEGORY");
    private static final String EXTRA_RECOMMEND_ITEM = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_RECOMMEND_ITEM");
    private static final String EXTRA_CATEGORY_ID = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_CATEGORY_ID");
    private static final String EXTRA_TASK_ID = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_TASK_ID");
    private ActivityMainBinding binding;
    /**
     * Set when the exit dialog opens and cleared by both of its callbacks; a back press while it
     * is true skips the dialog and finishes the activity.
     */
    private boolean exitDialogShowing = false;
    /**
     * Counts the pop-up recommendations this instance has shown; it is compared with
     * MAX_POP_UP_COUNT and never reset.
     */
    private int mPopUpAdShowCount = 0;
    /**
     * While true, showNextPromotion returns at once, so no promotion appears over the upgrade
     * prompt; onLater keeps it true for a forced update and onClose clears it.
     */
    private boolean mUpgradeDialogShowing = false;
    /**
     * Makes the app-open ad change in onResume run only once per activity instance.
     */
    private boolean mResumeHotAdShown = false;
    /**
     * Holds the closed, countdown-running and free-user flags; each handler that changes one flag
     * then recomputes the floating countdown button's visibility from shouldShowDiscount.
     */
    @NonNull private final FlowState discountState = new FlowState();
    private HomeViewModel homeViewModel;
    /**
     * Subscription to BusinessEvent on the Rx bus; observeRxEvents reuses a live one, and
     * onDestroy disposes it and clears the field.
     */
    private Disposable unreadSubscription;
    /**
     * tabModels, tabItemBindings and tabFragments are parallel arrays sharing one index per tab; a
     * fragment slot stays null until that tab is first shown.
     */
    private HomeTabModel[] tabModels;
    private ViewTabItemBinding[] tabItemBindings;
    private BaseHomeFragment[] tabFragments;
    private boolean fromSplashAd;
    private AdStatus adStatus;
    private CommonLoadingDialogFragment loadingDialog;
    private boolean fromIntroAd;
    private long mLastPopUpAdShowTime;
    /**
     * pendingRecommend comes from the deep-link handler and pushRecommend from the push extra;
     * showNextPromotion uses at most one of them and clears the one it used.
     */
    private PhotoStyleRecommend pendingRecommend;
    private PhotoStyleRecommend pushRecommend;
    /**
     * Registered only when the upgrade prompt is shown in onCreate, so it can still be null when
     * onLater or unregisterIntentSenderLauncher run.
     */
    private ActivityResultLauncher<IntentSenderRequest> intentSenderLauncher;
    /**
     * Changed only in onCategoryChanged, the callback a tab fragment reports through, not directly
     * by selectTab.
     */
    private TabCategory currentTab = TabCategory.HOME;
    /**
     * Once true, handleDeepLink ignores every later link for the life of this instance.
     */
    private boolean deepLinkHandled = false;

    public static void startWithTab(Context context, AdStatus adStatus, TabCategory tab) {
        // Same as startWithTabAndRecommend with no recommendation attached.
        startWithTabAndRecommend(context, adStatus, tab, null);
    }

    // ==================== Intro Launch ====================

    public static void startWithTabAndRecommend(Context context, AdStatus adStatus,
                                                TabCategory tab, PhotoStyleRecommend recommend) {
        Intent intent = new Intent(context, MainActivity.class);
        // The intro flag makes onCreate use the intro ad rule and skip both the ad listeners and
        // the promotion flow.
        intent.putExtra(EXTRA_INTRO_FLAG, true);
        intent.putExtra(EXTRA_AD_STATUS, adStatus);
        intent.putExtra(EXTRA_TAB_CATEGORY, tab);
        intent.putExtra(EXTRA_RECOMMEND_ITEM, recommend);
        context.startActivity(intent);
    }

    public static void startWithAd(Context context, AdStatus adStatus) {
        Intent intent = new Intent(context, MainActivity.class);
        // The splash flag selects the splash ad rule in onCreate, which may skip the home
        // interstitial when remote config limits home ads.
        intent.putExtra(EXTRA_SPLASH_AD_FLAG, true);
        intent.putExtra(EXTRA_AD_STATUS, adStatus);
        context.startActivity(intent);
    }

    public static void startWithAdStatus(Context context, AdStatus adStatus) {
        Intent intent = new Intent(context, MainActivity.class);
        // Without either flag onCreate uses the default rule: the home interstitial is tried
        // unless the splash open ad was already shown.
        intent.putExtra(EXTRA_SPLASH_AD_FLAG, false);
        intent.putExtra(EXTRA_AD_STATUS, adStatus);
        context.startActivity(intent);
    }

    public static void startFresh(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_SPLASH_AD_FLAG, false);
        intent.putExtra(EXTRA_AD_STATUS, AdStatus.obtain(true));
        // NEW_TASK with CLEAR_TASK starts a new task that holds only this activity, using a fresh
        // AdStatus from AdStatus.obtain(true).
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void startWithPushRecommend(Context context, PhotoStyleRecommend pushRecommend) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_SPLASH_AD_FLAG, false);
        intent.putExtra(EXTRA_AD_STATUS, AdStatus.obtain(true));
        // The recommendation is read in onCreate only when no deep-link recommendation is pending,
        // and is handled in showNextPromotion.
        intent.putExtra(EXTRA_PUSH_RECOMMEND, pushRecommend);
        context.startActivity(intent);
    }

    public static void startFromSource(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Records the caller's simple class name, so the Context passed in decides the value.
        intent.putExtra(EXTRA_SOURCE_NAME, context.getClass().getSimpleName());
        context.startActivity(intent);
    }

    public static void startFromSourceWithTab(Context context, TabCategory tab) {
        startFromSourceWithRecommend(context, tab, null);
    }

    public static void startFromSourceWithRecommend(Context context, TabCategory tab,
                                                    PhotoStyleRecommend recommend) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_SOURCE_NAME, context.getClass().getSimpleName());
        intent.putExtra(EXTRA_TAB_CATEGORY, tab);
        intent.putExtra(EXTRA_RECOMMEND_ITEM, recommend);
        context.startActivity(intent);
    }

    /**
     * Opens the studio tab; handleLaunchIntent turns the non-zero category id into
     * HomeStudioFragment.pendingFilter and logs once when a task id is present.
     */
    public static void startWithTask(Context context, String taskId, int categoryId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_SPLASH_AD_FLAG, false);
        intent.putExtra(EXTRA_AD_STATUS, AdStatus.obtain(true));
        intent.putExtra(EXTRA_TAB_CATEGORY, TabCategory.STUDIO);
        intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
        intent.putExtra(EXTRA_TASK_ID, taskId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills fromSplashAd, fromIntroAd and adStatus, which the ad decision further down reads.
        if (!restoreLaunchState(savedInstanceState, getIntent())) {
            finish();
            return;
        }

        // Gives the native ad slots this activity; onResume sets it again and onDestroy clears it
        // only if it still points here.
        NativeAdSlot.setCurrentActivity(this);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        UserHelper.getDeviceId(this);
        // Delivers watched push deep links to onPushMessage; onResume calls registerListener and
        // onDestroy calls stopListening.
        PreferenceWatcher.getInstance().startListening(this, this::onPushMessage);

        AppSettings.UsageCounter.saveTime(this);

        // The flag is set before any promotion can run so showNextPromotion stays quiet behind the
        // prompt, and the launcher is registered here because registerForActivityResult must be
        // called before the activity reaches STARTED.
        if (checkAppUpgrade()) {
            mUpgradeDialogShowing = true;
            registerIntentSenderLauncher();
        }

        setupWindowInsets();
        // Must come before observeViewModels: updateUnreadBadge and showNewTabBadge index
        // tabModels and tabItemBindings without a null check.
        setupTabs();
        setupFooterClicks();
        setupHeaderClicks();

        // Also creates homeViewModel, which showTabFragment uses when the launch intent carries a
        // recommendation, so it has to run before handleLaunchIntent.
        observeViewModels();

        AdHelper.initAdSlots(this);

        initAds();

        // After recreation the fragment manager restores tab fragments that the new, empty
        // tabFragments array does not track; removing them first keeps handleLaunchIntent from
        // stacking fresh copies on top of them.
        removeHomeFragments();

        handleLaunchIntent(getIntent());

        LocalPushWorker.schedule(this);

        // A deep-link recommendation takes priority: it is marked consumed so it is not picked up
        // again, and the push extra is read only when there is none.
        pendingRecommend = DeepLinkHandler.getInstance().getStyleRecommend();
        if (pendingRecommend != null) {
            DeepLinkHandler.getInstance().markConsumed();
        } else {
            pushRecommend = getIntent().getParcelableExtra(EXTRA_PUSH_RECOMMEND);
        }

        boolean isHomeAdShown;
        // Splash launch: the home interstitial is skipped only when an earlier splash, language or
        // intro ad was shown and remote config limits home ads. Intro launch: skipped when the
        // splash open ad or guide interstitial was shown. Any other launch: skipped only when the
        // splash open ad was shown. showInterstitialAd's result is whether an ad was actually
        // shown.
        if (fromSplashAd) {
            boolean skipAd = (adStatus.isSplashOpenAdShown() ||
                    adStatus.isLangIntersAdShown() ||
                    adStatus.isIntroIntersAdShown()) &&
                    RemoteConfigManager.getInstance().isHomeAdLimited();
            isHomeAdShown = !skipAd &&
                    AdHelper.showInterstitialAd(this, StringDecoder.decode("", ""));
        } else if (fromIntroAd) {
            boolean skipAd = adStatus.isSplashOpenAdShown() || adStatus.isGuideIntersAdShown();
            isHomeAdShown = !skipAd && AdHelper.showInterstitialAd(this, StringDecoder.decode("", ""));
        } else {
            isHomeAdShown = !adStatus.isSplashOpenAdShown() &&
                    AdHelper.showInterstitialAd(this, StringDecoder.decode("", ""));
        }

        // Stored in adStatus, which onSaveInstanceState keeps across recreation.
        adStatus.setHomeIntersAdShown(isHomeAdShown);

        // Cleared so onResume, which runs next, does not try the home interstitial a second time.
        BaseActivity.showHomeAdOnResume = false;

        // When an ad is showing, listeners are added so onAdDismissed or onAdShowFailed start the
        // promotion flow after it; otherwise the flow starts now. An intro launch does neither.
        if (!fromIntroAd) {
            if (isHomeAdShown) {
                registerAdCallbacks();
            } else {
                showNextPromotion();
            }
        }

        // Starts the shared template, task-result and review pollers with the delays and periods
        // given here in seconds.
        TemplateTaskPoller.getInstance().startPolling(10, 10, TimeUnit.SECONDS);
        TaskResultSyncer.getInstance().startWaitingPolling(null, 10, 10, TimeUnit.SECONDS);
        TaskResultSyncer.getInstance().startPolling(null, 10, 30, TimeUnit.SECONDS);
        ReviewManager.getInstance().start(10, 2, TimeUnit.SECONDS);
    }

    private void setupWindowInsets() {
        // Pads the root by the bottom system-bar or cutout inset, moves the title bar below the
        // top inset and makes it INVISIBLE while the keyboard is open, so it keeps its space. The
        // insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets systemInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                    | WindowInsetsCompat.Type.displayCutout());
            binding.getRoot().setPadding(0, 0, 0, systemInset.bottom);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.lyTitle.getLayoutParams();
            params.topMargin = systemInset.top;
            binding.lyTitle.setLayoutParams(params);
            boolean imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime());
            binding.lyTitle.setVisibility(imeVisible ? View.INVISIBLE : View.VISIBLE);
            return insets;
        });
    }

    /**
     * A saved Bundle wins over the Intent, so a recreated activity keeps the flags it started
     * with; when neither source gives an AdStatus, AdStatus.obtainDefaults() fills it. Returns
     * true.
     */
    private boolean restoreLaunchState(@Nullable Bundle savedInstanceState,
                                       @Nullable Intent intent) {
        if (savedInstanceState != null) {
            fromSplashAd = savedInstanceState.getBoolean(EXTRA_SPLASH_AD_FLAG, false);
            fromIntroAd = savedInstanceState.getBoolean(EXTRA_INTRO_FLAG, false);
            adStatus = savedInstanceState.getParcelable(EXTRA_AD_STATUS);
        } else if (intent != null) {
            fromSplashAd = intent.getBooleanExtra(EXTRA_SPLASH_AD_FLAG, false);
            fromIntroAd = intent.getBooleanExtra(EXTRA_INTRO_FLAG, false);
            adStatus = intent.getParcelableExtra(EXTRA_AD_STATUS);
        }

        if (adStatus == null) {
            adStatus = AdStatus.obtainDefaults();
        }

        return true;
    }

    private void handleLaunchIntent(Intent intent) {
        // A launch without a tab extra re-selects currentTab, which is HOME on a fresh instance,
        // so onNewIntent without a tab keeps the tab that was showing.
        TabCategory targetTab = (TabCategory) intent.getSerializableExtra(EXTRA_TAB_CATEGORY);
        if (targetTab != null) {
            int categoryId = intent.getIntExtra(EXTRA_CATEGORY_ID, 0);
            // The category filter applies only to the studio tab with a non-zero id; the consumed
            // extras are removed from this Intent object, so a later pass over the same object
            // does not reapply the filter or log again.
            if (categoryId != 0 && targetTab == TabCategory.STUDIO) {
                HomeStudioFragment.pendingFilter = CategoryType.fromCategory(MaterialCategory.fromId(categoryId));
                String taskId = intent.getStringExtra(EXTRA_TASK_ID);
                if (!TextUtils.isEmpty(taskId)) {
                    AnalyticsUtils.logEventValue(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            String.valueOf(categoryId));
                    intent.removeExtra(EXTRA_TASK_ID);
                }
                intent.removeExtra(EXTRA_CATEGORY_ID);
            }
            PhotoStyleRecommend recommend = intent.getParcelableExtra(EXTRA_RECOMMEND_ITEM);
            showTabFragment(targetTab, recommend);
        } else {
            selectTab(currentTab);
        }
    }

    private void registerAdCallbacks() {
        // Added to both interstitial managers; onAdDismissed, onAdShowFailed and onDestroy remove
        // both again.
        AdInterstitialManager.getInstance().addListener(this);
        InterstitialAdManager.getInstance().addListener(this);
    }

    private void observeViewModels() {
        // The VIP-type value drives the billing button, credit view and free-user flag through
        // onTabVisibilityChanged.
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onTabVisibilityChanged);

        UserManager.getInstance().getUserInfoLiveData().observe(this, this::onUserInfoChanged);

        observeRxEvents();

        AppSettings.getInstance().liveData.getCountdownLiveData().observe(this, this::onTimerTick);

        // Each emission of the template poller's sync state goes to showNewTabBadge.
        TemplateTaskPoller.getInstance().getSyncState().observe(this, this::showNewTabBadge);

        PhotoStyleLoader.getInstance().getLoadingState().observe(this, this::onLoadingChanged);

        UnreadTaskViewModel unreadTaskViewModel = new ViewModelProvider(this).get(UnreadTaskViewModel.class);
        // Each change updates the studio badge first, so the badge stays current even while the
        // studio tab is open; a pop-up follows only off the studio tab and only for a newer
        // download.
        unreadTaskViewModel.getTasks().observe(this, new Observer<List<AiPhotoTask>>() {
            // Starts at 0 for each observer, so the first non-empty list off the studio tab always
            // produces one pop-up.
            private long lastNotifiedDownloadTime;

            @Override
            public void onChanged(List<AiPhotoTask> unreadTasks) {
                updateUnreadBadge(unreadTasks);

                if (TabCategory.STUDIO == currentTab) {
                    return;
                }

                if (unreadTasks.isEmpty()) {
                    return;
                }

                // Sorts the delivered list in place, newest local download time first. With
                // download times 500, 900 and 700, index 0 is 900; if 900 was already notified, no
                // pop-up appears until a task above 900 arrives.
                unreadTasks.sort((task1, task2) ->
                        Long.compare(task2.getLocalDownloadedAt(), task1.getLocalDownloadedAt()));
                AiPhotoTask taskWithHighestDownloadTime = unreadTasks.get(0);

                long taskDownloadTime = taskWithHighestDownloadTime.getLocalDownloadedAt();
                if (taskDownloadTime > lastNotifiedDownloadTime) {
                    lastNotifiedDownloadTime = taskDownloadTime;

                    showUnreadTaskPopup(taskWithHighestDownloadTime);
                }
            }
        });
        // The observer is attached before observeTasks starts the query.
        unreadTaskViewModel.observeTasks();

        homeViewModel = new ViewModelProvider(this).get(HomeViewModel.class);
    }

    private void observeRxEvents() {
        // Reuses a live subscription so a repeat call does not subscribe twice.
        if (unreadSubscription != null && !unreadSubscription.isDisposed()) {
            return;
        }

        // BusinessEvents are delivered on the main thread because the handler changes tab views.
        unreadSubscription = RxEventBus.getDefault()
                .toObservable(BusinessEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // The event's contents are not read; any BusinessEvent triggers a recount of
                    // business entry visibility.
                    onBusinessEvent(event);
                }, MainActivity::ignoreError);
    }

    private void onBusinessEvent(BusinessEvent event) throws Exception {
        updateBusinessEntryVisibility();
    }

    /**
     * Error consumer for the event stream; it does nothing, and under RxJava's contract an error
     * still ends the subscription.
     */
    private static void ignoreError(Throwable ignored) throws Exception {
    }

    private void setupTabs() {
        // The tab list comes from IntroCatalog; its length sizes the binding and fragment arrays,
        // which share its indexes.
        tabModels = IntroCatalog.createHomeTabs(this).toArray(new HomeTabModel[0]);

        tabItemBindings = new ViewTabItemBinding[tabModels.length];
        tabFragments = new BaseHomeFragment[tabModels.length];

        // Clears old tab views so a repeat call does not add duplicates.
        binding.bottomContainer.removeAllViews();

        for (int i = 0; i < tabModels.length; i++) {
            HomeTabModel model = tabModels[i];

            tabItemBindings[i] = ViewTabItemBinding.inflate(getLayoutInflater());

            tabItemBindings[i].ivIcon.setImageResource(model.getTabIcon());
            tabItemBindings[i].tvTitleNormal.setText(model.getTabTitle());
            tabItemBindings[i].tvTitleSelected.setText(model.getTabTitle());

            // The red dot shows only for a tab marked new that the user has not yet opened;
            // onCategoryChanged records it as seen.
            tabItemBindings[i].redDot.setVisibility(model.isNewTab() &&
                    !AppSettings.isNewTabSeen(this) ? View.VISIBLE : View.GONE);
            tabItemBindings[i].tvTag.setVisibility(!TextUtils.isEmpty(model.getTag())
                    ? View.VISIBLE : View.GONE);
            tabItemBindings[i].tvTag.setText(model.getTag());

            tabItemBindings[i].getRoot().setOnClickListener(v -> onTabClicked(model, v));

            // A width of 0 with weight 1 splits the bar equally among all tabs.
            binding.bottomContainer.addView(tabItemBindings[i].getRoot(),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }

        // The business tab may be hidden right after creation if no business entry is available
        // yet.
        updateBusinessEntryVisibility();
    }

    private void updateBusinessEntryVisibility() {
        // Guards the calls from the Rx event and user-info observers, which can arrive when the
        // tab arrays are not built.
        if (tabModels == null || tabItemBindings == null) {
            return;
        }

        // The business tab shows when either the secondary or the primary business type has an
        // entry that the user may use; otherwise every business tab item is GONE.
        boolean hasBusinessEntry = hasBusinessEntry(BusinessTypes.TAB_SECONDARY) ||
                hasBusinessEntry(BusinessTypes.TAB_PRIMARY);

        for (int i = 0; i < tabModels.length; i++) {
            if (tabModels[i].getTabCategory() == TabCategory.BUSINESS) {
                tabItemBindings[i].getRoot().setVisibility(hasBusinessEntry ? View.VISIBLE : View.GONE);
            }
        }
    }

    private boolean hasBusinessEntry(@NonNull BusinessTypes businessType) {
        // Both must hold: the repository has a business of this type, and HighValueGate allows it
        // for the current user.
        return StyleRepository.getInstance().findBusinessOf(businessType) != null
                && HighValueGate.isBusinessAvailableForUser(businessType);
    }

    private void updateUnreadBadge(@NonNull List<AiPhotoTask> unreadTasks) {
        CustomTextView badgeView = null;
        // Only the studio tab carries the count badge; if no studio tab exists, nothing changes.
        for (int i = 0; i < tabModels.length; i++) {
            if (tabModels[i].getTabCategory() == TabCategory.STUDIO) {
                badgeView = tabItemBindings[i].redBadge;
                break;
            }
        }
        if (badgeView == null) {
            return;
        }

        int count = unreadTasks.size();
        if (count > 0) {
            // Counts above 99 show a fixed label instead of the number; the width is 25 dp for two
            // or more digits and 20 dp otherwise, so 7 gives 20 dp and 42 gives 25 dp.
            badgeView.setText(count > 99 ? StringDecoder.decode("", "") : String.valueOf(count));
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) badgeView.getLayoutParams();
            params.width = DisplayUtils.dpToPx(this, count > 9 ? 25.0F : 20.0F);
            badgeView.setLayoutParams(params);
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    private void setupFooterClicks() {
        binding.btnSetting.setOnClickListener(this::openSettings);
        binding.btnAsset.setOnClickListener(this::openAssetLibrary);
        binding.btnBilling.setOnClickListener(this::openBillingPage);
        binding.creditView.setOnClickListener(this::openBillingAlternate);
    }

    private void setupHeaderClicks() {
        binding.btnFloatingClose.setOnClickListener(this::onFloatingEntryClicked);
        binding.btnFloatingCountdown.setOnClickListener(this::onVipClicked);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleLaunchIntent(intent);
    }

    public void selectTab(@NonNull TabCategory tabCategory) {
        // Selects a tab with no recommendation; currentTab changes later, when the fragment
        // reports through onCategoryChanged.
        showTabFragment(tabCategory, null);
    }

    public void showTabFragment(@NonNull TabCategory tabCategory,
                                @Nullable PhotoStyleRecommend recommend) {
        // Everything happens in one transaction: every other visible tab is hidden, the target is
        // added or shown, and each lifecycle cap is set.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        int targetTabIndex = -1;
        for (int i = 0; i < tabModels.length; i++) {
            // A category missing from tabModels leaves targetTabIndex at -1, so the other tabs are
            // still hidden and no tab is shown.
            if (Objects.equals(tabCategory, tabModels[i].getTabCategory())) {
                targetTabIndex = i;
                continue;
            }

            BaseHomeFragment tabFragment = tabFragments[i];
            if (tabFragment != null && !tabFragment.isHidden()) {
                transaction.hide(tabFragment);
                // Capping hidden tabs at STARTED keeps them from staying RESUMED behind the
                // visible one.
                transaction.setMaxLifecycle(tabFragment, Lifecycle.State.STARTED);
            }
        }

        if (targetTabIndex != -1) {
            BaseHomeFragment targetFragment = tabFragments[targetTabIndex];

            if (targetFragment == null) {
                // Fragments are created lazily, the first time their tab is shown, and then cached
                // in tabFragments.
                targetFragment = BaseHomeFragment.create(tabModels[targetTabIndex], this);
                tabFragments[targetTabIndex] = targetFragment;
            }

            if (targetFragment != null) {
                if (!targetFragment.isAdded()) {
                    // An unadded fragment is removed and added again inside the same transaction;
                    // an added but hidden one is only shown.
                    transaction.remove(targetFragment);
                    transaction.add(R.id.container, targetFragment);
                } else if (!targetFragment.isVisible()) {
                    transaction.show(targetFragment);
                }

                transaction.setMaxLifecycle(targetFragment, Lifecycle.State.RESUMED);

                if (recommend != null) {
                    // The recommendation is passed on through homeViewModel, so that view model
                    // must already exist.
                    homeViewModel.showRecommend(recommend);
                }
            }
        }

        // commitAllowingStateLoss lets tab switches from onNewIntent or pop-up clicks commit even
        // after state has been saved.
        transaction.commitAllowingStateLoss();
    }

    private void removeHomeFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        List<BaseHomeFragment> existingFragments = new ArrayList<>();

        List<Fragment> fragments = fragmentManager.getFragments();
        // Collects restored tab fragments; when there are none, no transaction is committed.
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseHomeFragment) {
                existingFragments.add((BaseHomeFragment) fragment);
            }
        }

        if (existingFragments.isEmpty()) {
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (BaseHomeFragment fragment : existingFragments) {
            transaction.remove(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    // ==================== Header Clicks ====================

    private void onFloatingEntryClicked(View view) {
        // Closing the floating entry sets the closed flag, and visibility is then taken from
        // shouldShowDiscount, not forced to GONE.
        discountState.setDiscountClosed(true);
        binding.btnFloatingCountdown.setVisibility(discountState.shouldShowDiscount() ? View.VISIBLE : View.GONE);
    }

    // ==================== Billing Pages ====================

    private void onVipClicked(View view) {
        // The stored paywall state picks the page: 1 the retain dialog, 2 the discount dialog, 3
        // the gift page, any other value the regular purchase page; both billing calls pass the
        // current tab as the UTM source.
        int paywallType = AppSettings.getPaywallState(this);
        switch (paywallType) {
            case 1:
                BillingRetainDialogFragment.showDialog(getSupportFragmentManager(), BillingUtm.obtain(this, currentTab));
                break;
            case 2:
                BillingDiscountDialogFragment.show(getSupportFragmentManager());
                break;
            case 3:
                BillingGiftActivity.start(this);
                break;
            default:
                BillingManager.openPurchase(this, BillingUtm.obtain(this, currentTab));
                break;
        }
    }

    private void openBillingAlternate(View view) {
        // The credit view opens the credit purchase page, not the subscription page.
        BillingManager.openCreditPurchase(this, BillingUtm.obtain(this, currentTab));
    }

    private void openBillingPage(View view) {
        BillingManager.openPurchase(this, BillingUtm.obtain(this, currentTab));
    }

    private void openSettings(View view) {
        SettingActivity.start(this);
    }

    private void openAssetLibrary(View view) {
        AssetLibraryActivity.start(this);
    }

    private void onTabClicked(HomeTabModel model, View view) {
        // Switches the fragment first, then notifies DisplayUtils and the interstitial manager of
        // the click, and logs an event named with the tab category.
        selectTab(model.getTabCategory());
        DisplayUtils.onTabSwitch();
        InterstitialAdManager.getInstance().onUserClick();
        AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", "") +
                model.getTabCategory());
    }

    // ==================== Promotion Flow ====================

    private void showNextPromotion() {
        // Nothing runs while the upgrade prompt is open or styles are loading; the upgrade dialog
        // callbacks, the ad callbacks and onResume call this method again.
        if (mUpgradeDialogShowing) {
            return;
        }

        if (PhotoStyleLoader.getInstance().isLoading()) {
            return;
        }

        // First priority, and only when no deep link is pending: on Android 13 and up, if fewer
        // than 1 permission request has been counted and the notification permission is not
        // granted, the request is posted 350 ms later.
        if (pendingRecommend == null
                && AppSettings.UsageCounter.getFirstCount(this) < 1
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && checkSelfPermission(AppSettings.key(StringDecoder.decode("", ""), Manifest.permission.POST_NOTIFICATIONS)) != PackageManager.PERMISSION_GRANTED) {
            ThreadUtils.postDelayed(this::requestNotificationPermission, 350L);
        } else if (pendingRecommend != null) {
            RecommendPopUpsDialogFragment.Callback callback = recommend -> handleRecommendPopUp(recommend);

            // The result is reported to DeepLinkHandler before any dialog or style opens, with one
            // of two labels depending on whether a match exists.
            PhotoStyleRecommend matchingRecommend = findMatchingRecommend(pendingRecommend);
            DeepLinkHandler.getInstance().reportSuccess(matchingRecommend != null
                    ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
            if (matchingRecommend != null) {
                ThreadUtils.postDelayed(() -> showRecommendDialog(matchingRecommend, callback), 350L);
            } else {
                callback.onRecommendClick(pendingRecommend);
            }
            // Consumed and cleared in every case, so a later call does not handle the same link
            // again.
            DeepLinkHandler.getInstance().markConsumed();
            pendingRecommend = null;
        } else if (pushRecommend != null) {
            // The push recommendation opens at once with the PUSH entrance and tab, and the tab
            // name handleStyleClick returns is logged with the push details.
            AnalyticsManager.getInstance().setEntrance(AnalyticsManager.ActionType.PUSH);

            String tabCategoryName = StyleClickHandler.handleStyleClick(
                    this, getSupportFragmentManager(), pushRecommend, TabCategory.PUSH);
            AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                    new android.util.Pair<>(StringDecoder.decode("", ""), pushRecommend.getActionUri()),
                    new android.util.Pair<>(StringDecoder.decode("", ""), pushRecommend.getBusinessType()),
                    new android.util.Pair<>(StringDecoder.decode("", ""), pushRecommend.getStyleId()),
                    new android.util.Pair<>(StringDecoder.decode("", ""), DateUtils.now()),
                    new android.util.Pair<>(StringDecoder.decode("", ""), tabCategoryName));
            LogUtils.debug(StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") + tabCategoryName);
            pushRecommend = null;
        } else {
            // Pop-ups come next and are limited by getPendingPopUp; count and time are recorded
            // when the dialog is scheduled, not when it appears.
            PhotoStyleRecommend popUpRecommend = getPendingPopUp();
            if (null != popUpRecommend) {
                AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                        new android.util.Pair<>(StringDecoder.decode("", ""), popUpRecommend.getActionUri()),
                        new android.util.Pair<>(StringDecoder.decode("", ""), popUpRecommend.getBusinessType()),
                        new android.util.Pair<>(StringDecoder.decode("", ""), popUpRecommend.getStyleId()));
                LogUtils.debug(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
                mPopUpAdShowCount++;
                mLastPopUpAdShowTime = System.currentTimeMillis();
                ThreadUtils.postDelayed(() -> showPopUpDialog(popUpRecommend), 350L);
            } else if (!AppSettings.shouldShowAd(this)
                    && !AppSettings.LuckyChancePrefs.isSecondFlagUsed(this)
                    && !AppSettings.LuckyChancePrefs.isFirstFlagUsed(this)) {
                // The rating tip runs only when shouldShowAd is false and neither lucky-chance
                // flag is used; showRateTip sets the first flag, so this branch fires once.
                ThreadUtils.postDelayed(this::showRateTip, 350L);
            } else {
                // Last fallback: the permission request again, allowed while fewer than 5 requests
                // have been counted; each request raises the count by one.
                if (AppSettings.UsageCounter.getFirstCount(this) < 5
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        && checkSelfPermission(AppSettings.key(StringDecoder.decode("", ""), Manifest.permission.POST_NOTIFICATIONS)) != PackageManager.PERMISSION_GRANTED) {
                    // This variant rechecks isDestroyed and isFinishing because the activity may
                    // close during the 350 ms delay.
                    ThreadUtils.postDelayed(this::requestNotificationPermissionIfAlive, 350L);
                }
            }
        }
    }

    private PhotoStyleRecommend findMatchingRecommend(PhotoStyleRecommend target) {
        // Only deep-link configs that pass the high-value filter are candidates.
        List<PhotoStyleRecommend> recommendations = HighValueGate.filterConfigsByHighValue(
                StyleRepository.getInstance().getGlobalConfig().getDeepLinkUps());

        for (PhotoStyleRecommend candidate : recommendations) {
            // A candidate matches on an equal business type and either an equal style id or two
            // empty ones; a target style id of null with a candidate of "" matches through the
            // TextUtils.isEmpty check.
            if (Objects.equals(target.getBusinessType(), candidate.getBusinessType())
                    && (Objects.equals(target.getStyleId(), candidate.getStyleId())
                    || (TextUtils.isEmpty(target.getStyleId()) && TextUtils.isEmpty(candidate.getStyleId())))) {
                return candidate;
            }
        }
        return null;
    }

    private void showRecommendDialog(PhotoStyleRecommend PhotoStyleRecommend,
                                     RecommendPopUpsDialogFragment.Callback callback) {
        RecommendPopUpsDialogFragment.show(getSupportFragmentManager(), PhotoStyleRecommend, callback);
    }

    private void handleRecommendPopUp(PhotoStyleRecommend PhotoStyleRecommend) {
        // The deep-link entrance is set before handleStyleClick so any analytics inside it carry
        // that entrance; the tab name it returns is reported back to DeepLinkHandler.
        AnalyticsManager.getInstance().setEntrance(AnalyticsManager.ActionType.DEEP_LINK);
        String tabCategoryName = StyleClickHandler.handleStyleClick(this, getSupportFragmentManager(), PhotoStyleRecommend, TabCategory.DEEP_LINK);
        DeepLinkHandler.getInstance().reportSuccess(tabCategoryName);
    }

    private void showPopUpDialog(PhotoStyleRecommend PhotoStyleRecommend) {
        // Pop-up dialogs route their click to reportRecommendClick, which opens the style with the
        // POP_UP entrance and logs it.
        RecommendPopUpsDialogFragment.show(getSupportFragmentManager(), PhotoStyleRecommend,
                this::reportRecommendClick);
    }

    private void reportRecommendClick(PhotoStyleRecommend PhotoStyleRecommend) {
        AnalyticsManager.getInstance().setEntrance(AnalyticsManager.ActionType.POP_UP);
        String tabCategoryName = StyleClickHandler.handleStyleClick(this, getSupportFragmentManager(), PhotoStyleRecommend, TabCategory.POP_UP);
        AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                new android.util.Pair<>(StringDecoder.decode("", ""), PhotoStyleRecommend.getActionUri()),
                new android.util.Pair<>(StringDecoder.decode("", ""), PhotoStyleRecommend.getBusinessType()),
                new android.util.Pair<>(StringDecoder.decode("", ""), PhotoStyleRecommend.getStyleId()),
                new android.util.Pair<>(StringDecoder.decode("", ""), tabCategoryName));
        LogUtils.debug(StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + tabCategoryName);
    }

    private void showRateTip() {
        // The flag is set before the dialog shows, so showNextPromotion will not choose the rating
        // tip again.
        AppSettings.LuckyChancePrefs.markFirstFlagUsed(this);
        FiveRateTipDialogFragment.showRateDialog(getSupportFragmentManager());
    }

    private PhotoStyleRecommend getPendingPopUp() {
        // Returns null on the business tab, once MAX_POP_UP_COUNT has been reached, or within
        // 120,000 ms of the last pop-up; mLastPopUpAdShowTime starts at 0, so the first check
        // always passes.
        if (currentTab == TabCategory.BUSINESS) {
            return null;
        }

        if (mPopUpAdShowCount >= MAX_POP_UP_COUNT) {
            return null;
        }

        if (System.currentTimeMillis() - mLastPopUpAdShowTime < POP_UP_INTERVAL_MS) {
            return null;
        }

        // Returns the first high-value pop-up config whose business type passes both the guide
        // check and the banner check in BusinessFlagPrefs, in config order.
        for (PhotoStyleRecommend PhotoStyleRecommend : HighValueGate.filterConfigsByHighValue(
                StyleRepository.getInstance().getGlobalConfig().getPopUps())) {
            String businessType = PhotoStyleRecommend.getBusinessType();
            if (AppSettings.BusinessFlagPrefs.canShowGuide(this, businessType)
                    && AppSettings.BusinessFlagPrefs.canShowBanner(this, businessType)) {
                return PhotoStyleRecommend;
            }
        }
        return null;
    }

    // ==================== Permissions ====================

    private void requestNotificationPermissionIfAlive() {
        // Counting happens only when the request is made, which limits the branches in
        // showNextPromotion that compare the count with 1 and with 5; 101 is the request code.
        if (!isDestroyed() && !isFinishing()) {
            AppSettings.UsageCounter.incrementFirstCount(this);
            requestPermissions(new String[] {AppSettings.key(StringDecoder.decode("", ""), Manifest.permission.POST_NOTIFICATIONS)}, 101);
        }
    }

    private void requestNotificationPermission() {
        if (!isDestroyed() && !isFinishing()) {
            AppSettings.UsageCounter.incrementFirstCount(this);
            requestPermissions(new String[] {AppSettings.key(StringDecoder.decode("", ""), Manifest.permission.POST_NOTIFICATIONS)}, 101);
        }
    }

    // ==================== ViewModel Callbacks ====================

    private void showNewTabBadge(Boolean show) {
        // Every emission, true or false, shows the business tab's red dot unless the business tab
        // is already open; onCategoryChanged hides it when that tab is selected.
        if (currentTab != TabCategory.BUSINESS) {
            for (int i = 0; i < tabModels.length; i++) {
                if (tabModels[i].getTabCategory() == TabCategory.BUSINESS) {
                    tabItemBindings[i].redDot.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    private void onUserInfoChanged(UserInfo userInfo) {
        if (userInfo != null) {
            // A null user shows 0 credits; either way the business tab is rechecked, since
            // HighValueGate decides per user.
            binding.creditView.setCreditNum(userInfo.getCreditNum());
        } else {
            binding.creditView.setCreditNum(0);
        }

        updateBusinessEntryVisibility();
    }

    private void onLoadingChanged(Boolean isLoading) {
        // Loading true logs an event and opens the loading dialog; false closes it.
        if (isLoading) {
            AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));
            showLoadingDialog();
        } else {
            dismissLoadingDialog();
        }
    }

    /**
     * first is the countdown state that picks the icon; second is the remaining seconds that are
     * split into digits.
     */
    private void onTimerTick(Pair<Integer, Long> countdown) {
        int countdownState = countdown.first;
        Long second = countdown.second;
        // For 3725 seconds: s = 5 (digits 0 and 5), min = 3725 % 3600 / 60 = 2 (digits 0 and 2), h
        // = 1 (digits 0 and 1). Hours split into only two digits, so h1 passes 9 from 100 hours
        // on.
        if (second > 0) {
            String timeText;
            long s = second % 60;
            long s1 = s / 10;
            long s0 = s % 10;
            long min = second % 3600 / 60;
            long min1 = min / 10;
            long min0 = min % 10;
            long h = second / 3600;
            long h1 = h / 10;
            long h0 = h % 10;
            // Six digit values go to the hour format when at least one hour remains, otherwise
            // four go to the minute format.
            if (h > 0) {
                timeText = String.format(Locale.ENGLISH, StringDecoder.decode("", ""), h1, h0, min1, min0, s1, s0);
            } else {
                timeText = String.format(Locale.ENGLISH, StringDecoder.decode("", ""), min1, min0, s1, s0);
            }
            binding.tvFloatingCountdown.setText(timeText);
            // Each countdown state 1, 2 or 3 sets its own icon; any other state leaves the current
            // icon unchanged.
            switch (countdownState) {
                case 2:
                    binding.ivFloatingCountdown.setImageResource(2131165646);
                    break;
                case 3:
                    binding.ivFloatingCountdown.setImageResource(2131165647);
                    break;
                case 1:
                    binding.ivFloatingCountdown.setImageResource(2131165648);
                    break;
            }
        }
        // Zero or fewer seconds only marks the countdown stopped and keeps the last text; the
        // button's visibility is then recomputed.
        discountState.setCountdownRunning(second > 0);
        binding.btnFloatingCountdown.setVisibility(discountState.shouldShowDiscount() ? View.VISIBLE : View.GONE);
    }

    private void onTabVisibilityChanged(Integer onlyPhotoOrHide) {
        // A value of 0 shows the billing button, hides the credit view and marks the user free;
        // any other value does the opposite.
        binding.btnBilling.setVisibility(onlyPhotoOrHide == 0 ? View.VISIBLE : View.GONE);
        binding.creditView.setVisibility(onlyPhotoOrHide == 0 ? View.GONE : View.VISIBLE);
        discountState.setFreeUser(onlyPhotoOrHide == 0);
        binding.btnFloatingCountdown.setVisibility(discountState.shouldShowDiscount() ? View.VISIBLE : View.GONE);
    }

    // ==================== Tab Callback ====================

    @Override
    public void onCategoryChanged(@NonNull TabCategory category) {
        // The tab bar is made visible first, then hidden again below if the selected fragment does
        // not want it.
        binding.bottomContainer.setVisibility(View.VISIBLE);
        // The only place currentTab changes; the unread pop-up, pop-up limits and billing UTM all
        // read it.
        currentTab = category;

        for (int i = 0; i < tabModels.length; i++) {
            HomeTabModel model = tabModels[i];
            boolean selected = (model.getTabCategory() == category);

            tabItemBindings[i].ivIcon.setSelected(selected);
            tabItemBindings[i].tvTitleNormal.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
            tabItemBindings[i].tvTitleSelected.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

            if (selected) {
                tabItemBindings[i].redDot.setVisibility(View.GONE);
                // Opening a tab marked new records it as seen, so setupTabs stops showing its red
                // dot on later launches.
                if (model.isNewTab() && !AppSettings.isNewTabSeen(this)) {
                    AppSettings.markNewTabSeen(this);
                }

                binding.tvTitle.setText(model.getTopTitle());
                // tabFragments[i] is dereferenced for the selected tab, so this callback expects
                // that tab's fragment to already be stored.
                binding.lyTitle.setVisibility(tabFragments[i].isTopBarVisible() ? View.VISIBLE : View.GONE);
                binding.bottomContainer.setVisibility(tabFragments[i].isTabBarVisible() ? View.VISIBLE : View.GONE);
            }
        }

        // The settings button is swapped for the asset button on the asset tab.
        binding.btnSetting.setVisibility(category == TabCategory.ASSET ? View.GONE : View.VISIBLE);
        binding.btnAsset.setVisibility(category == TabCategory.ASSET ? View.VISIBLE : View.GONE);
    }

    // ==================== Interstitial Ad Callback ====================

    @Override
    public void onInterstitialAdLoaded() {
    }

    @Override
    public void onAdDismissed() {
        // Listeners come off both managers so later interstitials do not restart the promotion
        // flow.
        AdInterstitialManager.getInstance().removeListener(this);
        InterstitialAdManager.getInstance().removeListener(this);

        showNextPromotion();
    }

    @Override
    public void onAdShowFailed() {
        // Failure to show is handled like a dismissal, so the promotion flow still runs.
        AdInterstitialManager.getInstance().removeListener(this);
        InterstitialAdManager.getInstance().removeListener(this);
        showNextPromotion();
    }

    @Override
    public void onAdLoadFailed() {
    }

    @Override
    public void onAdShown() {
    }

    @Override
    public void onUpdate() {
        // Choosing update closes this activity.
        finish();
    }

    @Override
    public void onLater() {
        // The event logs whether the update is forced, and the later-choice path starts the update
        // through the launcher unless one is already running.
        boolean forceUpdate = RemoteConfigManager.getInstance().isForceUpdate();
        AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                new android.util.Pair<>(StringDecoder.decode("", ""), forceUpdate
                        ? StringDecoder.decode("", "") : StringDecoder.decode("", "")));
        if (!AppUpdateHelper.getInstance().isUpdating()) {
            // When the update cannot start, the launcher is unregistered and a toast appears; when
            // it starts, a second event is logged.
            if (!AppUpdateHelper.getInstance().startUpdate(intentSenderLauncher)) {
                if (intentSenderLauncher != null) {
                    intentSenderLauncher.unregister();
                }
                DisplayUtils.showToast(this, StringDecoder.decode("", ""));
            } else {
                AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                        new android.util.Pair<>(StringDecoder.decode("", ""), forceUpdate
                                ? StringDecoder.decode("", "") : StringDecoder.decode("", "")));
            }
        }

        // A forced update keeps promotions blocked; a non-forced one releases them.
        mUpgradeDialogShowing = forceUpdate;
    }

    @Override
    public void onClose() {
        mUpgradeDialogShowing = false;
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // The first visible fragment that implements BackPressHandler and returns true consumes
        // the back press.
        for (Fragment fragment : fragments) {
            if (fragment.isVisible() && fragment instanceof BackPressHandler
                    && ((BackPressHandler) fragment).onBackPressed()) {
                return;
            }
        }

        try {
            // The first back press opens the exit dialog; a second press while the dialog is still
            // open calls super and finishes.
            if (!exitDialogShowing) {
                exitDialogShowing = true;
                ExitDialogFragment.showExitDialog(getSupportFragmentManager(), new ExitDialogFragment.ExitCallback() {
                    @Override
                    public void onConfirm() {
                        exitDialogShowing = false;
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        exitDialogShowing = false;
                    }
                });
            } else {
                super.onBackPressed();

                finish();
            }
        } catch (Exception e) {
            // Exceptions from the dialog or the finish are only printed.
            e.printStackTrace();
        }
    }

    private boolean checkAppUpgrade() {
        boolean forceUpdate = RemoteConfigManager.getInstance().isForceUpdate();
        // A forced update always prompts; an available non-forced one prompts only when more than
        // ONE_DAY_MS has passed since the stored prompt time.
        if (forceUpdate || (RemoteConfigManager.getInstance().isUpdateAvailable()
                && System.currentTimeMillis() - AppSettings.getLastUpgradePromptTime(this) > ONE_DAY_MS)) {
            StringBuilder versionName = new StringBuilder();
            int versionCode = AppUpdateHelper.getInstance().getAvailableVersionCode();
            if (versionCode > 0) {
                char ch;
                boolean isFirst;
                versionCode = 100 + versionCode;

                // Each digit of the version code becomes one dot-separated part.
                String versionStr = String.valueOf(versionCode);
                versionName.append(StringDecoder.decode("", ""));
                for (int i = 0; i < versionStr.length(); i++) {
                    ch = versionStr.charAt(i);
                    // True for every digit except the first, so the dot goes between digits and
                    // never before the first.
                    isFirst = (i > 0);

                    if (isFirst) {
                        versionName.append('.');
                    }
                    versionName.append(ch);
                }
            }

            String versionText = versionName.toString();
            // Only the non-forced prompt saves the prompt time, so a forced prompt appears on
            // every launch.
            if (forceUpdate) {
                AppUpgradeDialogFragment.launch(getSupportFragmentManager(), versionText, true, this);
            } else {
                AppSettings.saveUpgradePromptTime(this);
                AppUpgradeDialogFragment.launch(getSupportFragmentManager(), versionText, false, this);
            }

            AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                    new android.util.Pair<>(StringDecoder.decode("", ""), forceUpdate
                            ? StringDecoder.decode("", "") : StringDecoder.decode("", "")));

            return true;
        }

        return false;
    }

    private void showUnreadTaskPopup(@NonNull AiPhotoTask task) {
        // Corner radius 12 dp and side margins 16 dp, converted to pixels for the notification.
        int radius = DisplayUtils.dpToPx(this, 12);
        int margin = DisplayUtils.dpToPx(this, 16);
        PopNotification.build()
                .setOnPopNotificationClickListener(new OnDialogButtonClickListener<PopNotification>() {
                    private boolean clicked = false;

                    @Override
                    public boolean onClick(PopNotification baseDialog, View v) {
                        // The one-shot flag makes repeat clicks on the same notification do
                        // nothing.
                        if (clicked) {
                            return false;
                        }
                        clicked = true;
                        // The task's category becomes the studio filter before the studio tab is
                        // selected, so the studio page can read it when it shows.
                        HomeStudioFragment.pendingFilter = CategoryType
                                .fromCategory(MaterialCategory.fromId(task.getCategoryId()));
                        selectTab(TabCategory.STUDIO);
                        return false;
                    }
                })
                .setCustomView(new OnBindView<PopNotification>(R.layout.layout_pop_notification) {
                    @Override
                    public void onBind(PopNotification dialog, View v) {
                        ImageView thumbnail = v.findViewById(R.id.iv_thumbnail);
                        String path = task.getResultPath();
                        // A thumbnail shows only when the result path is non-empty and the file
                        // exists; frame(0L) makes Glide use the first frame, which also covers
                        // video files.
                        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                            thumbnail.setVisibility(View.VISIBLE);
                            Glide.with(MainActivity.this)
                                    .load(new File(path))
                                    .frame(0L)
                                    .into(thumbnail);
                        } else {
                            thumbnail.setVisibility(View.GONE);
                        }
                    }
                })
                .setMargin(margin, 0, margin, 0)
                .setRadius(radius)
                .setBackgroundColorRes(R.color.color_black_800)
                .autoDismiss(TimeUnit.SECONDS.toMillis(20))
                .show();
    }

    private void registerIntentSenderLauncher() {
        // registerForActivityResult throws once the lifecycle is at least STARTED, so the launcher
        // is created only before that.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            intentSenderLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartIntentSenderForResult(),
                    this::onIntentSenderResult);
        }
    }

    /**
     * Unregisters and clears the launcher so it is released only once; it runs after each update
     * result and in onDestroy.
     */
    private void unregisterIntentSenderLauncher() {
        if (intentSenderLauncher != null) {
            intentSenderLauncher.unregister();
            intentSenderLauncher = null;
        }
    }

    private void showLoadingDialog() {
        // Any earlier dialog is closed first so only one is tracked; after 3000 ms the dialog's
        // timeout calls preloadAds.
        dismissLoadingDialog();
        loadingDialog = CommonLoadingDialogFragment.showLoadingWithTimeout(getSupportFragmentManager(), 3000, MainActivity::preloadAds);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    private static void preloadAds() {
        // Stops the shared style loader, which ends the loading that opened this dialog.
        PhotoStyleLoader.getInstance().stopLoading();
    }

    private void initAds() {
        // Interstitial and rewarded interstitial are always preloaded; native slots load only when
        // ads should show, and the home slot only within 5 days of install.
        RewardedInterstitialManager.getInstance().preload();
        AdInterstitialManager.getInstance().preloadAd();

        if (AppSettings.shouldShowAd(this)) {
            NativeAdSlot.getInstance(getString(R.string.slot_native_wall), StringPicker.getTenthOptionLabel(this)).loadNow(false);

            if (AppSettings.ThrottlePrefs.getDaysSinceInstall(this) <= 5) {
                NativeAdSlot.getInstance(getString(R.string.slot_native_home), StringPicker.getSixthOptionLabel(this)).loadNow(false);
            }
        }
    }

    private void onIntentSenderResult(ActivityResult result) {
        // Only RESULT_OK logs the outcome, with a toast when the update is forced; the launcher is
        // unregistered for every result.
        if (result.getResultCode() == Activity.RESULT_OK) {
            boolean forceUpdate = RemoteConfigManager.getInstance().isForceUpdate();
            if (forceUpdate) {
                DisplayUtils.showToast(this, StringDecoder.decode("", ""));
            }
            AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                    new android.util.Pair<>(StringDecoder.decode("", ""), forceUpdate
                            ? StringDecoder.decode("", "") : StringDecoder.decode("", "")));
        }

        unregisterIntentSenderLauncher();
    }

    private void onPushMessage(String deeplink) {
        LogUtils.debug(StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + deeplink);

        // Pushed deep links go through the same checks as stored ones in handleDeepLink.
        handleDeepLink(deeplink);
    }

    private void handleDeepLink(String deeplink) {
        try {
            // Empty links, a link after one was already handled, or a call outside the 48-hour
            // window in ThrottlePrefs are ignored.
            if (TextUtils.isEmpty(deeplink) || deepLinkHandled
                    || !AppSettings.ThrottlePrefs.isWithinHours(this, 48)) {
                return;
            }
            deepLinkHandled = true;
            StringDecoder.decode("", "");
            new StringBuilder().append(StringDecoder.decode("", "")).append(deeplink);

            // The logged flag is true for a user who is not a returning user.
            AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    deeplink,
                    StringDecoder.decode("", ""),
                    String.valueOf(!AppSettings.isReturningUser(this)));

            // The pending flag is set only after the event has been logged; any exception goes to
            // Crashlytics instead of reaching the caller.
            AppSettings.setPendingFlag(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void handlePendingDeepLink() {
        // Reads the stored value from PreferenceWatcher, so a link saved while the activity was
        // not listening is still handled.
        String deeplink = PreferenceWatcher.getInstance().getStoredValue(this);
        if (!TextUtils.isEmpty(deeplink)) {
            handleDeepLink(deeplink);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume with app-open ads on, they are turned off and the app-open interval
        // set to 3 × 60 = 180 seconds.
        if (!mResumeHotAdShown && AdManager.isAppOpenEnabled()) {
            mResumeHotAdShown = true;

            AdManager.setAppOpenEnabled(false);
            AdManager.setAppOpenInterval(3 * 60, TimeUnit.SECONDS);
        }

        NativeAdSlot.setCurrentActivity(this);

        InterstitialAdManager.getInstance().resume();

        // The static flag asks for a home interstitial on this resume; it is cleared first so it
        // fires once, then either listeners are added or the promotion flow runs now.
        if (BaseActivity.showHomeAdOnResume) {
            BaseActivity.showHomeAdOnResume = false;
            if (AdHelper.showInterstitialAd(this, StringDecoder.decode("", ""))) {
                registerAdCallbacks();
            } else {
                showNextPromotion();
            }
        } else {
            // Without the flag one more interstitial is tried, and the result is ignored: no
            // listeners and no promotion follow.
            AdHelper.showInterstitialAd(this, StringDecoder.decode("", ""));
        }

        PreferenceWatcher.getInstance().registerListener();
        // The stored deep link is checked 500 ms after every resume.
        ThreadUtils.postDelayed(this::handlePendingDeepLink, 500);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the three launch values that restoreLaunchState reads when the activity is
        // recreated.
        outState.putBoolean(EXTRA_SPLASH_AD_FLAG, fromSplashAd);
        outState.putBoolean(EXTRA_INTRO_FLAG, fromIntroAd);
        outState.putParcelable(EXTRA_AD_STATUS, adStatus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the push watcher, removes both ad listeners and disposes the event subscription,
        // so no callback reaches this destroyed instance.
        PreferenceWatcher.getInstance().stopListening();

        AdInterstitialManager.getInstance().removeListener(this);
        InterstitialAdManager.getInstance().removeListener(this);

        if (unreadSubscription != null && !unreadSubscription.isDisposed()) {
            unreadSubscription.dispose();
        }

        unreadSubscription = null;

        unregisterIntentSenderLauncher();

        try {
            // Cleared only if it still points here, since a newer activity may have set itself in
            // the meantime.
            if (NativeAdSlot.getCurrentActivity() == this) {
                NativeAdSlot.setCurrentActivity(null);
            }

            // Ends the billing connection; exceptions here are printed.
            BillingManager.getInstance().endConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Told by a home page how far its content scrolled. */
    public interface OnScrollChangedListener {
        /**
         * dy is the scroll change reported by the page.
         */
        void onScrollChanged(int dy);
    }
}
