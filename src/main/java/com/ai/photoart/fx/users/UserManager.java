/*
 * Holds the process-wide current UserInfo and publishes it through LiveData. When UserPrefs holds
 * a whitelisted status, a user with that status replaces any info being set, both at construction
 * and in setUserInfo. Each change also updates the high-value state, the VIP type and personalized
 * ads. Switching away from a logged-in uid clears the review focus and resets the asset repository
 * on an io thread.
 */
package com.ai.photoart.fx.users;

import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.UserPrefs;
import com.ai.photoart.fx.asset.repository.AssetRepository;
import com.ai.photoart.fx.asset.review.ReviewManager;
import com.ai.photoart.fx.highvalue.HighValueGate;
import com.ai.photoart.fx.settings.AppSettings;
import com.vellaria.ad.manager.AdManager;

import java.util.Objects;

import kotlin.jvm.functions.Function1;

public class UserManager {
    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Starts as null, which getPremiumLiveData maps to false.
     */
    private final MutableLiveData<UserInfo> userInfoLiveData = new MutableLiveData<>((UserInfo) null);

    private static UserManager instance;

    private UserInfo userInfo;

    private UserManager() {
        if (UserPrefs.isWhitelisted()) {
            String whitelistStatus = UserPrefs.getUserStatus(App.context());
            if (!TextUtils.isEmpty(whitelistStatus)) {
                UserInfo whiteUserInfo = new UserInfo();
                whiteUserInfo.setUid(StringDecoder.decode("", ""));
                whiteUserInfo.setUserStatus(whitelistStatus);
                setUserInfo(whiteUserInfo);
            }
        }
    }

    /**
     * Lazily created under the class lock; the constructor may call setUserInfo, which sets
     * LiveData and is marked for the main thread.
     */
    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public int getCreditNum() {
        if (userInfo != null) {
            return userInfo.getCreditNum();
        }
        return 0;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public LiveData<UserInfo> getUserInfoLiveData() {
        return userInfoLiveData;
    }

    /**
     * Each call builds a new mapped LiveData over userInfoLiveData.
     */
    public LiveData<Boolean> getPremiumLiveData() {
        return Transformations.map(userInfoLiveData, (Function1<UserInfo, Boolean>) UserManager::isPremiumInfo);
    }

    public boolean isLoggedIn() {
        return userInfo != null && !TextUtils.isEmpty(userInfo.getUid());
    }

    public boolean isPremium() {
        return userInfo != null && userInfo.isPremium();
    }

    /**
     * Changes are detected with equals, so an equal object is ignored entirely. Assets refresh
     * only when the old uid was non-empty and differs from the new one: "a" to "b" or "a" to empty
     * refreshes, while null or empty to "b" does not.
     */
    @MainThread
    public void setUserInfo(@NonNull UserInfo newUserInfo) {
        if (UserPrefs.isWhitelisted()) {
            String currentWhitelistStatus = UserPrefs.getUserStatus(App.context());
            if (!TextUtils.isEmpty(currentWhitelistStatus)) {
                newUserInfo = new UserInfo();
                newUserInfo.setUid(StringDecoder.decode("", ""));
                newUserInfo.setUserStatus(currentWhitelistStatus);
            }
        }
        String oldUserId = null;
        if (userInfo != null) {
            oldUserId = userInfo.getUid();
        }
        if (!Objects.equals(userInfo, newUserInfo)) {
            boolean needRefreshAssets = userInfo != null && !TextUtils.isEmpty(userInfo.getUid())
                    && !Objects.equals(userInfo.getUid(), newUserInfo.getUid());
            this.userInfo = newUserInfo;
            this.userInfoLiveData.setValue(newUserInfo);
            // Uses the old uid captured before the field was overwritten.
            HighValueGate.updateHighValueByUid(oldUserId, this.userInfo != null ? this.userInfo.getUid() : null);
            boolean vip = userInfo != null && userInfo.isPremium();
            // VIP type is 2 for premium users and 0 otherwise, and personalized ads follow the
            // same premium flag.
            AppSettings.getInstance().setVipTypeAndNotify(vip ? 2 : 0);
            AdManager.setPersonalizedAds(vip);

            if (needRefreshAssets) {
                // Reset review record
                ReviewManager.getInstance().setFocusAsset(null);
                // Userinfo changed to another, refresh-assets
                io.reactivex.schedulers.Schedulers.io().scheduleDirect(UserManager::refreshAssets);
            }
        }
    }

    /**
     * Spends (negative amount) or adds credits on the local user info when the balance covers it.
     */
    @MainThread
    public void deductCredits(int amount, String reason, @NonNull CreditCallback callback) {
        // Fails when there is no user or the result would be negative: a balance of 5 with an
        // amount of -8 gives -3 and fails. The check reads getCreditNum, while the update writes
        // through getCreditNumF.
        if (userInfo == null || getCreditNum() + amount < 0) {
            callback.onFailure();
            return;
        }
        userInfo.setCreditNumF(userInfo.getCreditNumF() + amount);
        // Sets the same instance again so that observers see the new balance.
        userInfoLiveData.setValue(userInfo);
        callback.onSuccess();
    }

    public interface CreditCallback {
        void onSuccess();

        void onFailure();
    }

    private static void refreshAssets() {
        AssetRepository.getInstance().reset();
    }

    private static Boolean isPremiumInfo(UserInfo userInfo) {
        return userInfo != null && userInfo.isPremium();
    }
}
