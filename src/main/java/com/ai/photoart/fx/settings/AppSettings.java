/*
 * Keeps the app's persisted settings in one SharedPreferences file and mirrors a few lists into
 * LiveData. Static getters and setters read and write single values through getPrefs and
 * getEditor, which fall back to App.context() when given null, and nested static classes group
 * related keys. The singleton is built on the main thread by getInstance and loads face features,
 * generate tasks and history into LiveDataHolder when it is constructed. Its instance methods
 * rewrite those JSON lists in preferences and then set the matching LiveData, so observers see
 * each saved list. It also derives a staged paywall state from stored timestamps and can push a
 * per-second countdown of it.
 */
package com.ai.photoart.fx.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.FacialFeature;
import com.ai.photoart.fx.beans.GenerateTaskRecord;
import com.ai.photoart.fx.beans.ImageIdCache;
import com.ai.photoart.fx.billing.beans.OfferRule;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.ui.photo.basic.StyleBusinessHelper;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserManager;
import com.ai.photoart.fx.utils.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.rx.SchedulerTransformers;

public class AppSettings {

    /**
     * Field initializers for liveData and appContext run before this body, so loadLiveData already
     * has both. Because loadLiveData calls setValue, the first getInstance must happen on the main
     * thread.
     */
    private AppSettings() {
        loadLiveData();
    }

    /**
     * 缓存的人脸特征最大数量
     */
    private static final int MAX_FACIAL_FEATURES = 3;

    private static final int MAX_SHOW_COUNT = 1;

    /**
     * Name of the single preferences file that every getter and setter here opens in MODE_PRIVATE.
     */
    private static final String PREFS_NAME = StringDecoder.decode("", "");

    /**
     * 会员类型
     */
    private static final String VIP_TYPE_KEY = key(StringDecoder.decode("", ""), "VIP_TYPE_KEY");

    /**
     * 首次启动标志
     */
    private static final String FIRST_RUN_KEY = key(StringDecoder.decode("", ""), "FIRST_RUN_KEY");

    /**
     * Each key passes a hidden string and a readable fallback name through key(), so the stored
     * name is the hidden one unless it comes out null or empty.
     */
    private static final String LAST_SYNC_TIME_KEY = key(StringDecoder.decode("", ""), "LAST_SYNC_TIME_KEY");

    private static final String ACTION_COUNT_KEY = key(StringDecoder.decode("", ""), "ACTION_COUNT_KEY");

    private static final String FIRST_COUNT_KEY = key(StringDecoder.decode("", ""), "FIRST_COUNT_KEY");

    private static final String SECOND_COUNT_KEY = key(StringDecoder.decode("", ""), "SECOND_COUNT_KEY");

    private static final String THIRD_COUNT_KEY = key(StringDecoder.decode("", ""), "THIRD_COUNT_KEY");

    private static final String FOURTH_COUNT_KEY = key(StringDecoder.decode("", ""), "FOURTH_COUNT_KEY");

    /**
     * 人脸特征列表
     */
    private static final String FACIAL_FEATURES_KEY = key(StringDecoder.decode("", ""), "FACIAL_FEATURES_KEY");

    /**
     * 通知标志
     */
    private static final String NOTIFICATION_ENABLED_KEY = key(StringDecoder.decode("", ""), "NOTIFICATION_ENABLED_KEY");

    private static final String REVIEW_SHOWN_KEY = key(StringDecoder.decode("", ""), "REVIEW_SHOWN_KEY");

    private static final String DEEP_LINK_KEY = key(StringDecoder.decode("", ""), "DEEP_LINK_KEY");

    private static final String PENDING_FLAG_KEY = key(StringDecoder.decode("", ""), "PENDING_FLAG_KEY");

    private static final String GEN_COUNT_KEY = key(StringDecoder.decode("", ""), "GEN_COUNT_KEY");

    /**
     * 音频静音状态
     */
    private static final String AUDIO_MUTED_KEY = key(StringDecoder.decode("", ""), "AUDIO_MUTED_KEY");

    /**
     * 生成任务列表
     */
    private static final String GENERATE_TASKS_KEY = key(StringDecoder.decode("", ""), "GENERATE_TASKS_KEY");

    private static final String INTRO_SEEN_KEY = key(StringDecoder.decode("", ""), "INTRO_SEEN_KEY");

    private static final String RESERVED_KEY = key(StringDecoder.decode("", ""), "RESERVED_KEY");

    private static final String LEGACY_FLAG_KEY = key(StringDecoder.decode("", ""), "LEGACY_FLAG_KEY");

    private static final String MEDIA_SOURCE_KEY = key(StringDecoder.decode("", ""), "MEDIA_SOURCE_KEY");

    /**
     * 图片ID缓存
     */
    private static final String IMAGE_ID_CACHE_KEY = key(StringDecoder.decode("", ""), "IMAGE_ID_CACHE_KEY");

    /**
     * 历史记录列表
     */
    private static final String HISTORY_KEY = key(StringDecoder.decode("", ""), "HISTORY_KEY");

    private static final String SKIP_FLAG_KEY = key(StringDecoder.decode("", ""), "SKIP_FLAG_KEY");

    private static final String ONBOARDING_DONE_KEY = key(StringDecoder.decode("", ""), "ONBOARDING_DONE_KEY");

    /**
     * Handle of the running countdown timer from startCountdown; it is replaced on each start and
     * disposed by cancelCountdown.
     */
    private Disposable timerSubscription;

    /**
     * Holds the observable copies of settings; its fields are private, so only code inside
     * AppSettings sets them.
     */
    public final LiveDataHolder liveData = new LiveDataHolder();

    /**
     * Captured once when the singleton is built; the instance methods use it for preference
     * access.
     */
    private Context appContext = App.context();

    /**
     * 单例实例
     */
    private static class InstanceHolder {
        /**
         * Created when getInstance first touches InstanceHolder, so Java class initialization
         * builds exactly one instance, lazily.
         */
        @SuppressLint("StaticFieldLeak")
        private static final AppSettings INSTANCE = new AppSettings();
    }

    /**
     * 获取单例
     */
    @MainThread
    public static AppSettings getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Non-static inner class, so its LiveData fields belong to the singleton; outside code gets
     * read-only LiveData views except for history.
     */
    public class LiveDataHolder {
        /**
         * VIP类型
         */
        private final MutableLiveData<Integer> vipTypeLive = new MutableLiveData<>();

        /**
         * Set to true when a start prompt is marked for a business that StyleBusinessHelper
         * reports as new; nothing in this class sets it back to false.
         */
        private final MutableLiveData<Boolean> flagLive = new MutableLiveData<>();

        private final MutableLiveData<ArrayList<FacialFeature>> facialFeaturesLive = new MutableLiveData<>();

        /**
         * Pair of paywall state and seconds left, starting at (0, 0); onCountdownTick writes it
         * once per second while a timer runs.
         */
        private final MutableLiveData<Pair<Integer, Long>> countdownLive = new MutableLiveData<>(new Pair<>(0, 0L));

        private final MutableLiveData<ArrayList<GenerateTaskRecord>> tasksLive = new MutableLiveData<>();

        /**
         * Set to true by notifyFlagChanged; the value is always true, so observers react to each
         * set, not to the value.
         */
        private final MutableLiveData<Boolean> flagChangedLive = new MutableLiveData<>();

        private final MutableLiveData<ArrayList<String>> historyLive = new MutableLiveData<>();

        /**
         * VIP类型
         */
        public LiveData<Integer> getVipTypeLiveData() {
            return vipTypeLive;
        }

        public LiveData<Boolean> getFlagLiveData() {
            return flagLive;
        }

        /**
         * Maps each feature to its photo path in list order; a null or empty list yields an empty
         * list, so observers never receive null. It uses setValue, so it runs on the main thread.
         */
        private void postPhotoPaths(MediatorLiveData<ArrayList<String>> paths, ArrayList<FacialFeature> facialFeatures) {
            ArrayList<String> photoPaths = new ArrayList<>();
            if (facialFeatures != null && !facialFeatures.isEmpty()) {
                for (FacialFeature feature : facialFeatures) {
                    photoPaths.add(feature.getPhotoPath());
                }
            }
            paths.setValue(photoPaths);
        }

        /**
         * Builds a new MediatorLiveData on each call, fed from facialFeaturesLive; it relays only
         * while it has an active observer, and each caller gets its own instance.
         */
        public LiveData<ArrayList<String>> getPhotoPathsLiveData() {
            MediatorLiveData<ArrayList<String>> paths = new MediatorLiveData<>();
            paths.addSource(facialFeaturesLive, facialFeatures -> postPhotoPaths(paths, facialFeatures));
            return paths;
        }

        public LiveData<Pair<Integer, Long>> getCountdownLiveData() {
            return countdownLive;
        }

        public LiveData<ArrayList<GenerateTaskRecord>> getTasksLiveData() {
            return tasksLive;
        }

        public LiveData<Boolean> getFlagChangedLiveData() {
            return flagChangedLive;
        }

        /**
         * Returned as MutableLiveData, unlike the other getters; setting it from outside does not
         * touch preferences.
         */
        public MutableLiveData<ArrayList<String>> getHistoryLiveData() {
            return historyLive;
        }
    }

    /**
     * Seeds the three list LiveData from preferences; vipTypeLive is not seeded and stays null
     * until setVipTypeAndNotify runs.
     */
    private void loadLiveData() {
        liveData.facialFeaturesLive.setValue(getFacialFeatures(appContext));
        liveData.tasksLive.setValue(getGenerateTasks(appContext));
        liveData.historyLive.setValue(getRecentHistory(appContext));
    }

    @VipType
    public static int getVipType(Context context) {
        // Passes false, so a logged-out user always reads as 0 here.
        return getVipTypeCached(context, false);
    }

    /**
     * A logged-in user gets 2 if premium and 0 otherwise, and the cache is ignored. A logged-out
     * user gets the stored value only when isCacheFirst is true, and 0 otherwise.
     */
    @VipType
    public static int getVipTypeCached(Context context, boolean isCacheFirst) {

        boolean isUserLoggedIn = UserManager.getInstance().isLoggedIn();

        if (isUserLoggedIn) {
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            return userInfo.isPremium() ? 2 : 0;
        } else {
            return isCacheFirst ? getCachedVipType(context) : 0;
        }
    }

    @VipType
    public static int getCachedVipType(Context context) {
        // Returns 0 when nothing was stored.
        return getPrefs(context).getInt(VIP_TYPE_KEY, 0);
    }

    public static void setVipType(Context context, @VipType int vipTypeValue) {
        // Skips the write when the stored value already matches.
        if (getCachedVipType(context) == vipTypeValue) {
            return;
        }
        getEditor(context).putInt(VIP_TYPE_KEY, vipTypeValue).apply();
    }

    public void setVipTypeAndNotify(@VipType int vipTypeValue) {
        // Compares against the LiveData, not against preferences; since vipTypeLive starts null,
        // the first call always writes and notifies. It must run on the main thread because of
        // setValue.
        if (!Objects.equals(liveData.vipTypeLive.getValue(), vipTypeValue)) {
            setVipType(appContext, vipTypeValue);
            liveData.vipTypeLive.setValue(vipTypeValue);
        }
    }

    public static boolean isNotificationEnabled(Context context) {
        return getPrefs(context).getBoolean(NOTIFICATION_ENABLED_KEY, false);
    }

    public static void setNotificationEnabled(Context context, boolean isEnable) {
        getEditor(context).putBoolean(NOTIFICATION_ENABLED_KEY, isEnable).apply();
    }

    public static boolean isAudioMuted(Context context) {
        return getPrefs(context).getBoolean(AUDIO_MUTED_KEY, false);
    }

    public static void setAudioMuted(Context context, boolean isAudioMuted) {
        getEditor(context).putBoolean(AUDIO_MUTED_KEY, isAudioMuted).apply();
    }

    public static ArrayList<GenerateTaskRecord> getGenerateTasks(Context context) {
        ArrayList<GenerateTaskRecord> tasks = new ArrayList<>();
        // A missing or empty string returns an empty list without parsing.
        String json = getPrefs(context).getString(GENERATE_TASKS_KEY, StringDecoder.decode("", ""));

        if (TextUtils.isEmpty(json)) {
            return tasks;
        }

        try {
            Gson gson = new Gson();
            Type taskType = new TypeToken<ArrayList<GenerateTaskRecord>>() {
            }.getType();
            ArrayList<GenerateTaskRecord> loadedTasks = gson.fromJson(json, taskType);
            if (loadedTasks != null) {
                // Copies into a fresh list, so a null result from Gson, e.g. for a JSON null,
                // still gives a non-null list.
                tasks.addAll(loadedTasks);
            }
        } catch (Exception e) {
            // Malformed JSON is logged and ignored, so the caller gets an empty list rather than
            // an exception.
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * Matches with List.contains, so the Integer category id is compared by equals.
     */
    private static boolean isCategoryIn(List<Integer> categoryIdList, GenerateTaskRecord task) {
        return categoryIdList.contains(task.getCategoryId());
    }

    /**
     * Tasks count as the same when their ids are equal by Objects.equals, so two null ids also
     * match.
     */
    private static boolean isSameTask(GenerateTaskRecord taskArgs, GenerateTaskRecord target) {
        return Objects.equals(target.getTaskId(), taskArgs.getTaskId());
    }

    /**
     * Reloads from preferences rather than the LiveData and removes every task with the same id.
     * It writes and notifies only if something was removed.
     */
    public void removeTask(GenerateTaskRecord newTask) {
        ArrayList<GenerateTaskRecord> tasks = getGenerateTasks(appContext);
        if (tasks.removeIf(t -> isSameTask(newTask, t))) {
            // Save to preferences
            getEditor(appContext).putString(GENERATE_TASKS_KEY, new Gson().toJson(tasks)).apply();
            liveData.tasksLive.setValue(tasks);
        }
    }

    /**
     * Drops every task whose category is in the list; an empty list removes nothing, so it neither
     * writes nor notifies.
     */
    public void removeTasksByCategory(List<Integer> categoryIdList) {
        ArrayList<GenerateTaskRecord> tasks = getGenerateTasks(appContext);
        if (tasks.removeIf(t -> isCategoryIn(categoryIdList, t))) {
            // Save to preferences
            getEditor(appContext).putString(GENERATE_TASKS_KEY, new Gson().toJson(tasks)).apply();
            liveData.tasksLive.setValue(tasks);
        }
    }

    /**
     * Prepends without checking for an existing task with the same id, so the newest task is first
     * and adding a task twice stores it twice.
     */
    public void addTask(GenerateTaskRecord newTask) {
        // Get existing tasks
        ArrayList<GenerateTaskRecord> tasks = getGenerateTasks(appContext);

        // Add new task at the beginning
        tasks.add(0, newTask);

        // Save to preferences
        getEditor(appContext).putString(GENERATE_TASKS_KEY, new Gson().toJson(tasks)).apply();
        // The LiveData gets the same list instance that was just serialized; call on the main
        // thread.
        liveData.tasksLive.setValue(tasks);
    }

    /**
     * Holds four one-way flags and a counter. The mark methods only ever store true, so a flag
     * stays used once it is marked.
     */
    public static class LuckyChancePrefs {

        private static final String FIRST_FLAG_KEY = key(StringDecoder.decode("", ""), "FIRST_FLAG_KEY");
        private static final String SECOND_FLAG_KEY = key(StringDecoder.decode("", ""), "SECOND_FLAG_KEY");
        private static final String THIRD_FLAG_KEY = key(StringDecoder.decode("", ""), "THIRD_FLAG_KEY");
        private static final String CHANCE_COUNT_KEY = key(StringDecoder.decode("", ""), "CHANCE_COUNT_KEY");
        private static final String FOURTH_FLAG_KEY = key(StringDecoder.decode("", ""), "FOURTH_FLAG_KEY");

        public static boolean isFirstFlagUsed(Context context) {
            return getPrefs(context).getBoolean(FIRST_FLAG_KEY, false);
        }

        public static void markFirstFlagUsed(Context context) {
            getEditor(context).putBoolean(FIRST_FLAG_KEY, true).apply();
        }

        public static boolean isSecondFlagUsed(Context context) {
            return getPrefs(context).getBoolean(SECOND_FLAG_KEY, false);
        }

        public static void markSecondFlagUsed(Context context) {
            getEditor(context).putBoolean(SECOND_FLAG_KEY, true).apply();
        }

        public static boolean isThirdFlagUsed(Context context) {
            return getPrefs(context).getBoolean(THIRD_FLAG_KEY, false);
        }

        public static void markThirdFlagUsed(Context context) {
            getEditor(context).putBoolean(THIRD_FLAG_KEY, true).apply();
        }

        public static boolean isFourthFlagUsed(Context context) {
            return getPrefs(context).getBoolean(FOURTH_FLAG_KEY, false);
        }

        public static void markFourthFlagUsed(Context context) {
            getEditor(context).putBoolean(FOURTH_FLAG_KEY, true).apply();
        }


        /**
         * Returns 0 until setChanceCount stores a value.
         */
        public static int getChanceCount(Context context) {
            return getPrefs(context).getInt(CHANCE_COUNT_KEY, 0);
        }

        public static void setChanceCount(Context context, int count) {
            getEditor(context).putInt(CHANCE_COUNT_KEY, count).apply();
        }
    }

    /**
     * Stores a single string code; the getter returns an empty string when none was saved.
     */
    public static class ReferralCodePrefs {
        private static final String CODE_KEY = key(StringDecoder.decode("", ""), "CODE_KEY");

        public static String getCode(Context context) {
            return getPrefs(context).getString(CODE_KEY, "");
        }

        public static void setCode(Context context, String code) {
            getEditor(context).putString(CODE_KEY, code).apply();
        }
    }

    /**
     * Its FIRST_COUNT_KEY and SECOND_COUNT_KEY fields shadow the outer class's fields of the same
     * name inside this class.
     */
    public static class UsageCounter {

        private static final String LAST_TIME_KEY = key(StringDecoder.decode("", ""), "LAST_TIME_KEY");
        private static final String FIRST_COUNT_KEY = key(StringDecoder.decode("", ""), "FIRST_COUNT_KEY");
        private static final String SECOND_COUNT_KEY = key(StringDecoder.decode("", ""), "SECOND_COUNT_KEY");

        public static long getLastTime(Context context) {
            return getPrefs(context).getLong(LAST_TIME_KEY, 0);
        }

        /**
         * Stores wall-clock milliseconds from System.currentTimeMillis.
         */
        public static void saveTime(Context context) {
            getEditor(context).putLong(LAST_TIME_KEY, System.currentTimeMillis()).apply();
        }

        public static int getFirstCount(Context context) {
            return getPrefs(context).getInt(FIRST_COUNT_KEY, 0);
        }

        public static void incrementFirstCount(Context context) {
            // Reads the current count and writes count + 1; e.g. 4 becomes 5.
            getEditor(context).putInt(FIRST_COUNT_KEY, getFirstCount(context) + 1).apply();
        }

        public static int getSecondCount(Context context) {
            return getPrefs(context).getInt(SECOND_COUNT_KEY, 0);
        }

        public static void incrementSecondCount(Context context) {
            getEditor(context).putInt(SECOND_COUNT_KEY, getSecondCount(context) + 1).apply();
        }
    }

    /**
     * Per-business one-time flags: each key is a prefix plus the business type, and a flag once
     * set is never cleared here.
     */
    public static class BusinessFlagPrefs {
        private static final String START_PROMPT_PREFIX = key(StringDecoder.decode("", ""), "START_PROMPT_PREFIX");
        private static final String GUIDE_PREFIX = key(StringDecoder.decode("", ""), "GUIDE_PREFIX");
        private static final String TIP_PREFIX = key(StringDecoder.decode("", ""), "TIP_PREFIX");
        private static final String BANNER_PREFIX = key(StringDecoder.decode("", ""), "BANNER_PREFIX");

        /**
         * Writes only while the flag is still unset, and for a new business it also sets flagLive,
         * which needs the main thread. A second call for the same type does nothing.
         */
        @MainThread
        public static void markStartPromptShown(Context context, String businessType) {
            if (canShowStartPrompt(context, businessType)) {
                getEditor(context).putBoolean(key(StringDecoder.decode("", ""), "START_PROMPT_PREFIX") + businessType, true).apply();
                if (StyleBusinessHelper.isNewBusiness(businessType)) {
                    AppSettings.getInstance().liveData.flagLive.setValue(true);
                }
            }
        }

        /**
         * Same pattern as markStartPromptShown, without any LiveData update.
         */
        public static void markGuideShown(Context context, String businessType) {
            if (canShowGuide(context, businessType)) {
                getEditor(context).putBoolean(key(StringDecoder.decode("", ""), "GUIDE_PREFIX") + businessType, true).apply();
            }
        }

        public static void markTipShown(Context context, String businessType) {
            if (canShowTip(context, businessType)) {
                getEditor(context).putBoolean(key(StringDecoder.decode("", ""), "TIP_PREFIX") + businessType, true).apply();
            }
        }

        public static void markBannerShown(Context context, String businessType) {
            if (canShowBanner(context, businessType)) {
                getEditor(context).putBoolean(key(StringDecoder.decode("", ""), "BANNER_PREFIX") + businessType, true).apply();
            }
        }

        /**
         * Returns true until the flag for this business type has been marked, so a type never seen
         * reads as showable.
         */
        public static boolean canShowStartPrompt(Context context, String businessType) {
            return !getPrefs(context).getBoolean(key(StringDecoder.decode("", ""), "START_PROMPT_PREFIX") + businessType, false);
        }

        public static boolean canShowGuide(Context context, String businessType) {
            return !getPrefs(context).getBoolean(key(StringDecoder.decode("", ""), "GUIDE_PREFIX") + businessType, false);
        }

        public static boolean canShowTip(Context context, String businessType) {
            return !getPrefs(context).getBoolean(key(StringDecoder.decode("", ""), "TIP_PREFIX") + businessType, false);
        }

        public static boolean canShowBanner(Context context, String businessType) {
            return !getPrefs(context).getBoolean(key(StringDecoder.decode("", ""), "BANNER_PREFIX") + businessType, false);
        }
    }

    public static class LanguagePrefs {
        private static final String LANGUAGE_KEY = key(StringDecoder.decode("", ""), "LANGUAGE_KEY");

        /**
         * Returns the stored language when it is non-empty. Otherwise it derives one from the
         * system locale without saving it, so every call repeats the lookup until setLanguage
         * stores a value.
         */
        public static String getLanguage(Context context) {
            String userLang = getPrefs(context).getString(LANGUAGE_KEY, "");
            // If no user saved language
            if (TextUtils.isEmpty(userLang)) {
                // Default language
                String defaultLocaleCode = StringDecoder.decode("", "");
                // System locale
                Locale systemLocale = Locale.getDefault();
                // Current language
                String systemLanguage = systemLocale.getLanguage();
                // For one particular system language, the region code decides which tag replaces
                // it.
                if (StringDecoder.decode("", "").equalsIgnoreCase(systemLanguage)) {
                    // Compare region code
                    String country = systemLocale.getCountry();
                    // Three region codes map to one tag, and every other region maps to another.
                    if (StringDecoder.decode("", "").equalsIgnoreCase(country)
                            || StringDecoder.decode("", "").equalsIgnoreCase(country)
                            || StringDecoder.decode("", "").equalsIgnoreCase(country)) {
                        systemLanguage = StringDecoder.decode("", "");
                    } else {
                        systemLanguage = StringDecoder.decode("", "");
                    }
                }
                // If system language not matched use default
                userLang = defaultLocaleCode;
                // Match system language with supported language list
                for (LanguageOption item : LanguageSettingActivity.buildLanguageList()) {
                    // The first supported entry whose tag equals the derived language wins; with
                    // no match, userLang stays at the default code.
                    if (systemLanguage.equals(item.getLanguageTag())) {
                        userLang = systemLanguage;
                        break;
                    }
                }
            }
            return userLang;
        }

        public static void setLanguage(Context context, String language) {
            getEditor(context).putString(LANGUAGE_KEY, language).apply();
        }
    }

    /**
     * Holds timestamps, counters and the cached OfferRule; getPaywallState and startCountdown read
     * three of the timestamps.
     */
    public static class BillingPrefs {
        private static final String LAST_SHOWN_TIME_KEY = key(StringDecoder.decode("", ""), "LAST_SHOWN_TIME_KEY");
        private static final String INTERSTITIAL_TIME_KEY = key(StringDecoder.decode("", ""), "INTERSTITIAL_TIME_KEY");
        private static final String APP_OPEN_TIME_KEY = key(StringDecoder.decode("", ""), "APP_OPEN_TIME_KEY");
        private static final String BILLING_CONFIG_KEY = key(StringDecoder.decode("", ""), "BILLING_CONFIG_KEY");
        private static final String UNUSED_KEY = key(StringDecoder.decode("", ""), "UNUSED_KEY");
        private static final String LAST_PURCHASE_TIME_KEY = key(StringDecoder.decode("", ""), "LAST_PURCHASE_TIME_KEY");
        private static final String DAILY_COUNT_KEY = key(StringDecoder.decode("", ""), "DAILY_COUNT_KEY");
        private static final String DAY_OF_YEAR_KEY = key(StringDecoder.decode("", ""), "DAY_OF_YEAR_KEY");

        public @interface ProState {
        }

        /**
         * STATE_ONE to STATE_THREE are the three countdown stages in the order getPaywallState
         * tries them; STATE_NONE means all of them have run out.
         */
        public static final int STATE_NONE = 0;
        public static final int STATE_ONE = 1;
        public static final int STATE_TWO = 2;
        public static final int STATE_THREE = 3;

        /**
         * 3,600,000 ms; the second and third stages each last this long.
         */
        private static final long HOUR_MILLIS = 60L * 60 * 1000;
        private static final long COOLDOWN_MILLIS = HOUR_MILLIS;
        private static final long TEN_MINUTES_MILLIS = 10 * 60 * 1000;

        /**
         * Converts the config's countdown hours to ms, e.g. 24 h gives 86,400,000. With no config
         * it returns 0, which makes the first stage already expired.
         */
        private static long getConfigDurationMillis(@NonNull Context context) {
            OfferRule config = getBillingConfig(context);
            if (config != null) {
                return TimeUnit.HOURS.toMillis(config.getCountdownDurationHours());
            }
            return 0;
        }

        public static long getAppOpenTime(Context context) {
            return getPrefs(context).getLong(APP_OPEN_TIME_KEY, 0);
        }

        public static void saveAppOpenTime(Context context) {
            getEditor(context).putLong(APP_OPEN_TIME_KEY, System.currentTimeMillis()).apply();
        }

        public static long getInterstitialTime(Context context) {
            return getPrefs(context).getLong(INTERSTITIAL_TIME_KEY, 0);
        }

        public static void saveInterstitialTime(Context context) {
            getEditor(context).putLong(INTERSTITIAL_TIME_KEY, System.currentTimeMillis()).apply();
        }

        /**
         * Keeps one counter per product id, keyed as prefix plus id; a product never counted reads
         * as 0.
         */
        public static int getProductPurchaseCount(Context context, String productId) {
            return getPrefs(context).getInt(key(StringDecoder.decode("", ""), "PRODUCT_PURCHASE_COUNT_PREFIX") + productId, 0);
        }

        public static void incrementProductPurchaseCount(Context context, String productId) {
            getEditor(context).putInt(key(StringDecoder.decode("", ""), "PRODUCT_PURCHASE_COUNT_PREFIX") + productId, getProductPurchaseCount(context, productId) + 1).apply();
        }

        /**
         * Compares today's day of year with the saved one. On a mismatch, including the first call
         * when nothing is saved, it saves today and resets the count to 0 before returning 0; on
         * the same day it returns the stored count.
         */
        public static int getDailyCount(Context context) {
            Calendar calendar = Calendar.getInstance();
            int todayDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
            int savedDayOfYear = getSavedDayOfYear(context);

            if (todayDayOfYear == savedDayOfYear) {
                return getPrefs(context).getInt(DAILY_COUNT_KEY, 0);
            }

            saveDayOfYear(context);
            getEditor(context).putInt(DAILY_COUNT_KEY, 0).apply();
            return 0;
        }

        private static int getSavedDayOfYear(Context context) {
            // -1 is never a real day of year, so the first call always counts as a new day.
            return getPrefs(context).getInt(DAY_OF_YEAR_KEY, -1);
        }

        /**
         * Goes through getDailyCount so that a new day resets first; e.g. a count of 3 from
         * yesterday becomes 1, not 4.
         */
        public static void incrementDailyCount(Context context) {
            getEditor(context).putInt(DAILY_COUNT_KEY, getDailyCount(context) + 1).apply();
        }

        private static void saveDayOfYear(Context context) {
            Calendar calendar = Calendar.getInstance();
            int todayDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
            getEditor(context).putInt(DAY_OF_YEAR_KEY, todayDayOfYear).apply();
        }

        public static long getLastPurchaseTime(Context context) {
            return getPrefs(context).getLong(LAST_PURCHASE_TIME_KEY, 0);
        }

        public static void saveLastPurchaseTime(Context context) {
            getEditor(context).putLong(LAST_PURCHASE_TIME_KEY, System.currentTimeMillis()).apply();
        }

        public static long getLastShownTime(Context context) {
            return getPrefs(context).getLong(LAST_SHOWN_TIME_KEY, 0);
        }

        public static void saveLastShownTime(Context context) {
            getEditor(context).putLong(LAST_SHOWN_TIME_KEY, System.currentTimeMillis()).apply();
        }

        @Nullable
        public static OfferRule getBillingConfig(@NonNull Context context) {
            // Reads the stored JSON. Gson returns null for a null string, and a parse error is
            // swallowed, which leaves config null.
            String newValue = getPrefs(context).getString(BILLING_CONFIG_KEY, null);
            OfferRule config = null;
            try {
                config = JsonUtils.gson().fromJson(newValue, OfferRule.class);
            } catch (Exception ignored) {
            }
            // 本地未保存时使用远程配置并缓存
            if (newValue == null) {
                // Falls back to the remote config and caches it only when nothing is stored at
                // all, so a stored but unparsable value yields null without a remote lookup.
                config = RemoteConfigManager.getInstance().getBillingConfig();
                if (config != null) {
                    saveBillingConfig(context, config);
                }
            }
            return config;
        }

        /**
         * Overwrites the cached config; later getBillingConfig calls use it instead of the remote
         * one.
         */
        public static void saveBillingConfig(@NonNull Context context, @NonNull OfferRule config) {
            getEditor(context).putString(BILLING_CONFIG_KEY, JsonUtils.gson().toJson(config)).apply();
        }
    }

    /**
     * Keeps a counter and a single timestamp; getLastTime caches the timestamp in a static field.
     */
    public static class ThrottlePrefs {
        private static final String COUNT_KEY = key(StringDecoder.decode("", ""), "COUNT_KEY");
        private static final String TIME_KEY = key(StringDecoder.decode("", ""), "TIME_KEY");

        /**
         * 0 means not loaded yet; once a non-zero time is read, it is returned for the rest of the
         * process.
         */
        private static long cachedTime = 0;

        public static int getCount(Context context) {
            return getPrefs(context).getInt(COUNT_KEY, 0);
        }

        public static long getLastTime(Context context) {
            // While the cache is 0, each call rereads the preference, so a time that was never
            // saved keeps returning 0.
            if (cachedTime == 0) {
                cachedTime = getPrefs(context).getLong(TIME_KEY, 0);
            }
            return cachedTime;
        }

        public static boolean isWithinHours(Context context, int hours) {
            long lastTime = getLastTime(context);
            // Returns true when at most the given hours have passed; e.g. 24 hours with the time
            // saved 25 h ago gives false. With no saved time, the difference from 0 is huge, so it
            // also gives false.
            return System.currentTimeMillis() - lastTime <= TimeUnit.HOURS.toMillis(hours);
        }

        public static void saveLastTime(Context context) {
            getEditor(context).putLong(TIME_KEY, System.currentTimeMillis()).apply();
        }

        public static void incrementCount(Context context) {
            getEditor(context).putInt(COUNT_KEY, getCount(context) + 1).apply();
        }

        /** Whole days since the first start, whose time is kept by saveLastTime. */
        public static long getDaysSinceInstall(Context context) {
            // toDays truncates, so 47 hours gives 1.
            return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - getLastTime(context));
        }
    }

    /**
     * Per-migration flags that count as pending until markMigrationDone stores false.
     */
    public static class MigrationPrefs {
        private static final String KEY_PREFIX = key(StringDecoder.decode("", ""), "KEY_PREFIX");

        public static class MigrationKey {
            private final int startVersion;
            private final int endVersion;
            private final int index;

            public MigrationKey(int startVersion, int endVersion, int index) {
                this.startVersion = startVersion;
                this.endVersion = endVersion;
                this.index = index;
            }

            /**
             * Joins start version, end version and index with hidden separators, so each triple
             * maps to its own key.
             */
            public String toKey() {
                return StringDecoder.decode("", "") + startVersion + StringDecoder.decode("", "") + endVersion + StringDecoder.decode("", "") + index;
            }
        }

        public static boolean isMigrationPending(@NonNull Context context, @NonNull MigrationKey migrate) {
            // Defaults to true, so a migration key that was never written counts as still to run.
            return getPrefs(context).getBoolean(migrate.toKey(), true);
        }

        public static void markMigrationDone(@NonNull Context context, @NonNull MigrationKey migrate) {
            getEditor(context).putBoolean(migrate.toKey(), false).apply();
        }
    }

    /**
     * 获取缓存的人脸列表
     */
    @NonNull
    public static ArrayList<FacialFeature> getFacialFeatures(Context context) {
        // Same parse pattern as getGenerateTasks: an empty string or bad JSON gives an empty list,
        // never null.
        ArrayList<FacialFeature> facialFeatures = new ArrayList<>();
        String json = getPrefs(context).getString(FACIAL_FEATURES_KEY, "");

        if (TextUtils.isEmpty(json)) {
            return facialFeatures;
        }

        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<FacialFeature>>() {
            }.getType();
            ArrayList<FacialFeature> loadedFeatures = gson.fromJson(json, type);
            if (loadedFeatures != null) {
                facialFeatures.addAll(loadedFeatures);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return facialFeatures;
    }

    /**
     * 清空缓存的人脸列表
     */
    public static void clearFacialFeatures(Context context) {
        // Removes the key and sets an empty list, so photo-path observers clear too; getInstance
        // and setValue make this main-thread only.
        getEditor(context).remove(FACIAL_FEATURES_KEY).apply();
        getInstance().liveData.facialFeaturesLive.setValue(new ArrayList<>());
    }

    @Deprecated
    public static FacialFeature findFacialFeature(Context appContext, String path) {
        // Searches linearly by exact path and returns the first match, or null when no stored
        // feature has that path.
        ArrayList<FacialFeature> facialFeatures = getFacialFeatures(appContext);
        for (FacialFeature feature : facialFeatures) {
            if (Objects.equals(path, feature.getPhotoPath())) {
                return feature;
            }
        }
        return null;
    }

    @NonNull
    public static ArrayList<String> getPhotoPaths(Context appContext) {
        // Reads preferences directly rather than the LiveData and keeps the stored order, newest
        // first.
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<FacialFeature> facialFeatures = getFacialFeatures(appContext);
        for (FacialFeature feature : facialFeatures) {
            paths.add(feature.getPhotoPath());
        }
        return paths;
    }

    public void saveFacialFeature(Context context, FacialFeature featureArg) {
        // A null context, a null feature or an empty path stores nothing and leaves the LiveData
        // unchanged.
        if (context == null || featureArg == null || TextUtils.isEmpty(featureArg.getPhotoPath())) {
            return;
        }

        // feature with only required fields
        FacialFeature feature = new FacialFeature(featureArg.getPhotoPath(), featureArg.getGender(), featureArg.getSkinTone(), featureArg.isAvatar());

        // Builds the list fresh: the new feature first, then the existing ones minus any with the
        // same path, capped at MAX_FACIAL_FEATURES. Example: stored [A, B, C] plus B gives [B, A,
        // C], and plus D gives [D, A, B].
        ArrayList<FacialFeature> facialFeatures = new ArrayList<>();
        facialFeatures.add(feature); // add the new feature at the beginning

        // add existing features (up to max limit)
        ArrayList<FacialFeature> existingFeatures = getFacialFeatures(context);
        for (FacialFeature existing : existingFeatures) {
            // Checked before each add, so the list never exceeds the cap even if the stored list
            // was longer.
            if (facialFeatures.size() >= MAX_FACIAL_FEATURES) {
                break;
            }
            // avoid duplicates
            if (!Objects.equals(feature.getPhotoPath(), existing.getPhotoPath())) {
                facialFeatures.add(existing);
            }
        }

        // save to preferences
        getEditor(context).putString(FACIAL_FEATURES_KEY, new Gson().toJson(facialFeatures)).apply();

        // Updates the singleton's LiveData with setValue, so call on the main thread.
        liveData.facialFeaturesLive.setValue(facialFeatures);
    }

    public void notifyFlagChanged() {
        liveData.flagChangedLive.setValue(true);
    }

    public static boolean isFreeGenExhausted(Context context) {
        // A logged-out user has 0 remaining and so always reads as exhausted.
        return getRemainingFreeGen(context) <= 0;
    }

    /**
     * Returns total - used for a logged-in user, which goes negative if used exceeds total;
     * returns 0 when logged out.
     */
    public static int getRemainingFreeGen(Context context) {
        if (UserManager.getInstance().isLoggedIn()) {
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            int used = userInfo.getFreeGenUsed();
            int total = userInfo.getFreeGenTotal();
            return total - used;
        }
        return 0;
    }

    /**
     * A logged-in user gets their own total; a logged-out user gets the fixed 30.
     */
    public static int getFreeGenTotal2() {
        if (UserManager.getInstance().isLoggedIn()) {
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            return userInfo.getFreeGenTotal();
        }
        return 30;
    }

    /**
     * Exhausted once used reaches total, e.g. 10 of 10; a logged-out user counts as exhausted.
     */
    public static boolean isPremiumGenExhausted(Context context) {
        if (UserManager.getInstance().isLoggedIn()) {
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            int used = userInfo.getPremiumGenUsed();
            int total = userInfo.getPremiumGenTotal();
            return used >= total;
        }
        return true;
    }

    /**
     * Goes through getVipType, so a logged-out user never has VIP here, even with a cached value.
     */
    public static boolean hasVip(Context context) {
        return getVipType(context) != 0;
    }

    public static boolean isGuideSeen(Context context) {
        return getPrefs(context).getBoolean(key(StringDecoder.decode("", ""), "FLAG_ONE_KEY"), false);
    }

    public static void markGuideSeen(Context context) {
        getEditor(context).putBoolean(key(StringDecoder.decode("", ""), "FLAG_ONE_KEY"), true).apply();
    }

    public static boolean isNewTabSeen(Context context) {
        return getPrefs(context).getBoolean(key(StringDecoder.decode("", ""), "FLAG_TWO_KEY"), false);
    }

    public static void markNewTabSeen(Context context) {
        getEditor(context).putBoolean(key(StringDecoder.decode("", ""), "FLAG_TWO_KEY"), true).apply();
    }

    public static boolean isIntroSeen(Context context) {
        return getPrefs(context).getBoolean(INTRO_SEEN_KEY, false);
    }

    public static void markIntroSeen(Context context) {
        getEditor(context).putBoolean(INTRO_SEEN_KEY, true).apply();
    }

    /**
     * Ads always show when remote config enables them. Otherwise they wait until ThrottlePrefs has
     * a saved time, and then show only once more than 24 hours have passed since it.
     */
    public static boolean shouldShowAd(Context context) {
        if (RemoteConfigManager.getInstance().isAdsEnabled()) {
            return true;
        } else if (ThrottlePrefs.getLastTime(context) == 0) {
            // first time, should not show
            return false;
        } else {
            return !ThrottlePrefs.isWithinHours(context, 24);
        }
    }

    public static boolean isReviewPromptShown(Context context) {
        return getPrefs(context).getBoolean(REVIEW_SHOWN_KEY, false);
    }

    public static void markReviewShown(Context context) {
        getEditor(context).putBoolean(REVIEW_SHOWN_KEY, true).apply();
    }

    /**
     * Returns true until clearFirstRun stores false.
     */
    public static boolean isFirstRun(Context context) {
        return getPrefs(context).getBoolean(FIRST_RUN_KEY, true);
    }

    public static void clearFirstRun(Context context) {
        getEditor(context).putBoolean(FIRST_RUN_KEY, false).apply();
    }

    public static long getLastSyncTime(Context context) {
        return getPrefs(context).getLong(LAST_SYNC_TIME_KEY, 0);
    }

    public static void saveLastSyncTime(Context context) {
        getEditor(context).putLong(LAST_SYNC_TIME_KEY, System.currentTimeMillis()).apply();
    }

    public static boolean isActionCountZero(Context context) {
        // Any count below 1 reads as zero, so a counter that was never incremented reports true.
        return getPrefs(context).getInt(ACTION_COUNT_KEY, 0) < 1;
    }

    public static void incrementActionCount(Context context) {
        // Reads and writes the same key; e.g. 0 becomes 1, after which isActionCountZero returns
        // false.
        getEditor(context).putInt(ACTION_COUNT_KEY, getPrefs(context).getInt(ACTION_COUNT_KEY, 0) + 1).apply();
    }

    public static boolean isFirstCountZero(Context context) {
        return getPrefs(context).getInt(FIRST_COUNT_KEY, 0) < 1;
    }

    public static void incrementFirstCount(Context context) {
        getEditor(context).putInt(FIRST_COUNT_KEY, getPrefs(context).getInt(FIRST_COUNT_KEY, 0) + 1).apply();
    }

    public static boolean isSecondCountZero(Context context) {
        return getPrefs(context).getInt(SECOND_COUNT_KEY, 0) < 1;
    }

    public static void incrementSecondCount(Context context) {
        getEditor(context).putInt(SECOND_COUNT_KEY, getPrefs(context).getInt(SECOND_COUNT_KEY, 0) + 1).apply();
    }

    public static boolean isThirdCountZero(Context context) {
        return getPrefs(context).getInt(THIRD_COUNT_KEY, 0) < 1;
    }

    public static void incrementThirdCount(Context context) {
        getEditor(context).putInt(THIRD_COUNT_KEY, getPrefs(context).getInt(THIRD_COUNT_KEY, 0) + 1).apply();
    }

    public static boolean isFourthCountZero(Context context) {
        return getPrefs(context).getInt(FOURTH_COUNT_KEY, 0) < 1;
    }

    public static void incrementFourthCount(Context context) {
        getEditor(context).putInt(FOURTH_COUNT_KEY, getPrefs(context).getInt(FOURTH_COUNT_KEY, 0) + 1).apply();
    }

    public static void setMediaSource(Context context, String mediaSource) {
        getEditor(context).putString(MEDIA_SOURCE_KEY, mediaSource).apply();
    }

    public static String getMediaSource(Context context) {
        // Returns an empty string when unset.
        return getPrefs(context).getString(MEDIA_SOURCE_KEY, "");
    }

    public static void setDeepLink(Context context, String appTarget) {
        getEditor(context).putString(DEEP_LINK_KEY, appTarget).apply();
    }

    public static String getDeepLink(Context context) {
        // Returns null, not an empty string, when no deep link was stored, so callers must check
        // for null.
        return getPrefs(context).getString(DEEP_LINK_KEY, null);
    }

    public static void setPendingFlag(Context context) {
        getEditor(context).putBoolean(PENDING_FLAG_KEY, true).apply();
    }

    public static void clearPendingFlag(Context context) {
        getEditor(context).putBoolean(PENDING_FLAG_KEY, false).apply();
    }

    public static boolean isPendingFlag(Context context) {
        return getPrefs(context).getBoolean(PENDING_FLAG_KEY, false);
    }

    /**
     * Stored under a key built inline; getStoredString reads the same key back and defaults to an
     * empty string.
     */
    public static void setToken(Context context, String token) {
        getEditor(context).putString(key(StringDecoder.decode("", ""), "TOKEN_KEY"), token).apply();
    }

    public static String getStoredString(Context context) {
        return getPrefs(context).getString(key(StringDecoder.decode("", ""), "TOKEN_KEY"), "");
    }

    /**
     * 获取缓存的图ID
     *
     * @param context   上下文对象
     * @param imagePath 图路径
     * @return 缓存的图ID，如果不存在或已过期则返回null
     */
    @Nullable
    public static String getCachedImageId(Context context, String imagePath) {
        // getImageIdCache has already dropped expired entries. Entries with an empty path or id
        // are skipped, so a null or empty imagePath never matches.
        ArrayList<ImageIdCache> cacheList = getImageIdCache(context);
        for (ImageIdCache cache : cacheList) {
            if (TextUtils.isEmpty(cache.getImagePath()) || TextUtils.isEmpty(cache.getImageId())) {
                continue;
            }
            // The first match wins; cacheImageId puts the newest entry first, so a path cached
            // twice returns its latest id.
            if (Objects.equals(cache.getImagePath(), imagePath)) {
                return cache.getImageId();
            }
        }
        return null;
    }

    /**
     * 缓存图ID，有效期三天
     *
     * @param context   上下文对象
     * @param imagePath 图路径
     * @param imageId   图ID
     */
    public static void cacheImageId(Context context, String imagePath, String imageId) {
        // A null context, an empty path or an empty id stores nothing.
        if (context == null || TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(imageId)) {
            return;
        }

        // Example: an entry cached at time T is kept while the current time is below T +
        // 259,200,000 ms.
        long currentTime = System.currentTimeMillis();
        // 计算过期时间：当前时间 + 3天
        long expirationTime = currentTime + TimeUnit.DAYS.toMillis(3L);

        ImageIdCache newCache = new ImageIdCache(imagePath, imageId, expirationTime);

        // Puts the new entry first, then every unexpired existing entry, including older ones for
        // the same path; the list has no size cap.
        ArrayList<ImageIdCache> cacheList = new ArrayList<>();
        cacheList.add(newCache);

        // 保留其他未过期的缓存
        ArrayList<ImageIdCache> existingCache = getImageIdCache(context);
        for (ImageIdCache cache : existingCache) {
            // getImageIdCache filtered with its own clock reading; this check uses currentTime
            // from above.
            if (cache.getExpirationTime() > currentTime) {
                cacheList.add(cache);
            }
        }

        // 保存到SharedPreferences
        getEditor(context).putString(IMAGE_ID_CACHE_KEY, new Gson().toJson(cacheList)).apply();
    }

    /**
     * 获取图ID缓存列表
     *
     * @param context 上下文对象
     * @return 未过期的图ID缓存列表
     */
    @NonNull
    public static ArrayList<ImageIdCache> getImageIdCache(Context context) {
        ArrayList<ImageIdCache> imageIdCache = new ArrayList<>();
        String json = getPrefs(context).getString(IMAGE_ID_CACHE_KEY, "");

        if (TextUtils.isEmpty(json)) {
            return imageIdCache;
        }

        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<ImageIdCache>>() {
            }.getType();
            ArrayList<ImageIdCache> loadedCache = gson.fromJson(json, type);
            if (loadedCache != null) {
                // An entry whose expiry equals the current time is dropped, because the test is
                // strictly greater.
                long currentTime = System.currentTimeMillis();
                for (ImageIdCache cachedEntry : loadedCache) {
                    // 只保留未过期的缓存
                    if (cachedEntry.getExpirationTime() > currentTime) {
                        imageIdCache.add(cachedEntry);
                    }
                }
            }
        } catch (Exception e) {
            // Bad JSON is logged and yields an empty list.
            e.printStackTrace();
        }

        return imageIdCache;
    }

    /**
     * 获取历史记录
     */
    @NonNull
    public static ArrayList<String> getRecentHistory(Context context) {
        // Same parse pattern as the other list getters: empty or malformed JSON gives an empty
        // list.
        ArrayList<String> history = new ArrayList<>();
        String json = getPrefs(context).getString(HISTORY_KEY, "");

        if (TextUtils.isEmpty(json)) {
            return history;
        }

        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> loadedHistory = gson.fromJson(json, type);
            if (loadedHistory != null) {
                history.addAll(loadedHistory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return history;
    }

    /**
     * Stores an empty JSON array rather than removing the key, then clears the LiveData; the
     * parameter shadows the appContext field.
     */
    public void clearHistory(Context appContext) {
        if (appContext == null) {
            return;
        }

        ArrayList<String> newHistory = new ArrayList<>();
        // save to preferences
        getEditor(appContext).putString(HISTORY_KEY, new Gson().toJson(newHistory)).apply();
        liveData.historyLive.setValue(newHistory);
    }

    /**
     * Keeps the three most recent distinct paths, newest first: stored [a, b, c] plus d gives [d,
     * a, b], and plus b gives [b, a, c]. A null context or an empty path does nothing.
     */
    public void saveHistory(Context context, String photoPath) {
        if (context == null || TextUtils.isEmpty(photoPath)) {
            return;
        }

        ArrayList<String> newHistory = new ArrayList<>();
        // add new record at the beginning
        newHistory.add(photoPath);

        // add existing history records (up to 3 in total)
        ArrayList<String> existingHistory = getRecentHistory(context);
        for (String existingPath : existingHistory) {
            // The limit here is the literal 3, separate from MAX_FACIAL_FEATURES.
            if (newHistory.size() >= 3) {
                break;
            }
            // avoid duplicates
            if (!Objects.equals(photoPath, existingPath)) {
                newHistory.add(existingPath);
            }
        }

        // save to preferences
        getEditor(context).putString(HISTORY_KEY, new Gson().toJson(newHistory)).apply();
        // Main thread only, because of setValue.
        liveData.historyLive.setValue(newHistory);
    }

    /**
     * Counts up from 0; e.g. after the third call the count is 3.
     */
    public static void incrementGenCount(Context context) {
        int total = getGenCount(context);
        getEditor(context).putInt(GEN_COUNT_KEY, total + 1).apply();
    }

    public static int getGenCount(Context context) {
        return getPrefs(context).getInt(GEN_COUNT_KEY, 0);
    }

    /**
     * Inverted read: returns true until markSkipFlag runs.
     */
    public static boolean isSkipFlagUnset(Context context) {
        return !getPrefs(context).getBoolean(SKIP_FLAG_KEY, false);
    }

    public static void markSkipFlag(Context context) {
        getEditor(context).putBoolean(SKIP_FLAG_KEY, true).apply();
    }

    /**
     * Returns true until markOnboardingDone is called.
     */
    public static boolean isOnboardingPending(Context context) {
        return !getPrefs(context).getBoolean(ONBOARDING_DONE_KEY, false);
    }

    public static void markOnboardingDone(Context context) {
        getEditor(context).putBoolean(ONBOARDING_DONE_KEY, true).apply();
    }

    /**
     * 计算当前倒计时所处阶段，剩余不足1秒时进入下一阶段，全部结束返回 STATE_NONE
     */
    @BillingPrefs.ProState
    public static int getPaywallState(Context context) {
        // Tries three stages in order, each needing at least 1000 ms left. The first stage ends
        // the config duration after the last shown time, the second one hour after the app open
        // time, and the third one hour after the interstitial time. Example: config 24 h, last
        // shown 24 h ago and app opened 30 min ago gives STATE_TWO.
        long currentTime = System.currentTimeMillis();
        long configDuration = BillingPrefs.getConfigDurationMillis(context);
        long lastShowTime = BillingPrefs.getLastShownTime(context);

        int result = BillingPrefs.STATE_ONE;
        long configResult = lastShowTime + configDuration - currentTime;
        if (configResult < 1000) {
            result = BillingPrefs.STATE_TWO;
            // Stage two is measured from the app open time, not from when stage one ended; if that
            // hour has also passed, stage three is tried.
            configResult = BillingPrefs.getAppOpenTime(context) + BillingPrefs.COOLDOWN_MILLIS - currentTime;
        }
        if (configResult < 1000) {
            result = BillingPrefs.STATE_THREE;
            configResult = BillingPrefs.getInterstitialTime(context) + BillingPrefs.COOLDOWN_MILLIS - currentTime;
        }
        // All three stages have under one second left, so no countdown applies.
        if (configResult < 1000) {
            result = BillingPrefs.STATE_NONE;
        }
        return result;
    }

    /**
     * 计算当前阶段并按秒推送剩余倒计时
     */
    @BillingPrefs.ProState
    public int startCountdown(Context context) {
        // Disposes any earlier timer first, so only one subscription writes countdownLive.
        cancelCountdown();
        long currentTime = System.currentTimeMillis();
        // Same stage selection as getPaywallState, but the remaining time is kept to drive the
        // timer.
        long remaining = BillingPrefs.getLastShownTime(context) + BillingPrefs.getConfigDurationMillis(context) - currentTime;
        int state;
        if (remaining < 1000) {
            remaining = BillingPrefs.getAppOpenTime(context) + BillingPrefs.COOLDOWN_MILLIS - currentTime;
            state = BillingPrefs.STATE_TWO;
        } else {
            state = BillingPrefs.STATE_ONE;
        }
        if (remaining < 1000) {
            remaining = BillingPrefs.getInterstitialTime(context) + BillingPrefs.COOLDOWN_MILLIS - currentTime;
            state = BillingPrefs.STATE_THREE;
        }
        // With no stage left, no timer starts and countdownLive keeps its last value.
        if (remaining < 1000) {
            state = BillingPrefs.STATE_NONE;
        } else {
            // Integer division truncates: 5,400 ms gives 5 seconds.
            long totalSeconds = remaining / 1000;
            // Copied into a local because the lambda needs an effectively final value.
            int countdownState = state;
            // Emits 0 through totalSeconds, the first at once and then one per second; with
            // totalSeconds 5 the ticks push 5, 4, 3, 2, 1, 0, and then the sequence completes.
            timerSubscription = Observable.intervalRange(0L, totalSeconds + 1, 0L, 1000L, TimeUnit.MILLISECONDS)
                    .compose(SchedulerTransformers.ioToMainTransformer())
                    .subscribe(elapsed -> onCountdownTick(countdownState, totalSeconds, elapsed));
        }
        return state;
    }

    /**
     * Uses setValue, which LiveData accepts only on the main thread, so ticks must arrive there.
     */
    private void onCountdownTick(int state, long totalSeconds, Long elapsed) throws Exception {
        liveData.countdownLive.setValue(new Pair<>(state, totalSeconds - elapsed));
    }

    /**
     * Reads the field into a local before checking; an already disposed handle is skipped by the
     * isDisposed test, and the field keeps the handle after disposal.
     */
    public void cancelCountdown() {
        Disposable subscription = timerSubscription;
        if (subscription != null && !subscription.isDisposed()) {
            timerSubscription.dispose();
        }
    }

    /**
     * Raw key names that are not passed through key(), unlike the keys above.
     */
    private static final String UPGRADE_PROMPT_TIME_KEY = "UPGRADE_PROMPT_TIME_KEY";

    private static final String FACE_FILTER_KEY = "FACE_FILTER_KEY";

    /** Started more than once (ThrottlePrefs counts the starts). */
    public static boolean isReturningUser(Context context) {
        // Strictly more than one, so a count of 1 returns false.
        return ThrottlePrefs.getCount(context) > 1;
    }

    public static long getLastUpgradePromptTime(Context context) {
        return getPrefs(context).getLong(UPGRADE_PROMPT_TIME_KEY, 0);
    }

    public static void saveUpgradePromptTime(Context context) {
        getEditor(context).putLong(UPGRADE_PROMPT_TIME_KEY, System.currentTimeMillis()).apply();
    }

    /** Whether the photo picker shows the photos with faces first; on until the user or a failed detection turns it off. */
    public static boolean isFaceFilterEnabled(Context context) {
        return getPrefs(context).getBoolean(FACE_FILTER_KEY, true);
    }

    public static void setFaceFilterEnabled(Context context, boolean enabled) {
        getEditor(context).putBoolean(FACE_FILTER_KEY, enabled).apply();
    }

    private static final String HISTORY_VISITED_KEY = "HISTORY_VISITED_KEY";

    /** Whether the user has opened the history once; until then the custom-swap page points at it with a bubble. */
    public static boolean isHistoryVisited(Context context) {
        return getPrefs(context).getBoolean(HISTORY_VISITED_KEY, false);
    }

    public static void setHistoryVisited(Context context) {
        getEditor(context).putBoolean(HISTORY_VISITED_KEY, true).apply();
    }

    /**
     * Plain string keys; each matching getter returns null when nothing was saved.
     */
    private static final String AVATAR_GENDER_KEY = "AVATAR_GENDER_KEY";
    private static final String AVATAR_STYLE_TYPE_KEY = "AVATAR_STYLE_TYPE_KEY";
    private static final String FACE_GENDER_KEY = "FACE_GENDER_KEY";
    private static final String FACE_SKIN_TONE_KEY = "FACE_SKIN_TONE_KEY";

    /** The gender and style type last chosen on the AI avatar page. */
    public static String getAvatarGender(Context context) {
        return getPrefs(context).getString(AVATAR_GENDER_KEY, null);
    }

    public static void saveAvatarGender(Context context, String gender) {
        getEditor(context).putString(AVATAR_GENDER_KEY, gender).apply();
    }

    public static String getAvatarStyleType(Context context) {
        return getPrefs(context).getString(AVATAR_STYLE_TYPE_KEY, null);
    }

    public static void saveAvatarStyleType(Context context, String styleType) {
        getEditor(context).putString(AVATAR_STYLE_TYPE_KEY, styleType).apply();
    }

    /** The gender and skin tone last chosen on the face-me page. */
    public static String getGender(Context context) {
        return getPrefs(context).getString(FACE_GENDER_KEY, null);
    }

    public static void saveGender(Context context, String gender) {
        getEditor(context).putString(FACE_GENDER_KEY, gender).apply();
    }

    public static String getSkinTone(Context context) {
        return getPrefs(context).getString(FACE_SKIN_TONE_KEY, null);
    }

    public static void saveSkinTone(Context context, String skinTone) {
        getEditor(context).putString(FACE_SKIN_TONE_KEY, skinTone).apply();
    }

    // Names and keys are hidden strings; where one comes out blank, the given name stands in for it.
    public static String key(String hidden, String name) {
        // TextUtils.isEmpty treats null and empty alike, so either one selects the readable name.
        return TextUtils.isEmpty(hidden) ? name : hidden;
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        // A null context falls back to App.context(). Each call gets a new Editor, so every setter
        // commits its own change with apply.
        return getPrefs(context == null ? App.context() : context).edit();
    }

    private static SharedPreferences getPrefs(Context context) {
        // Every access goes through this one file in MODE_PRIVATE, with App.context() used for a
        // null context.
        return (context == null ? App.context() : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
