/*
 * A single eagerly created holder. Fixed limits come from constants; the free limit, Pro credits
 * and paid state are read from RemoteConfigManager and UserManager on every call, and nothing is
 * cached here.
 */
package com.ai.photoart.fx.repository;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.billing.beans.ProductBase;
import com.ai.photoart.fx.users.UserManager;

/**
 * App settings the screens read, taken from the remote config and the signed-in user.
 */
public class AppConfigManager {
    /** Media items loaded per page in the photo and video pickers. */
    private static final int MEDIA_PAGE_SIZE = 60;
    /** Photos below this size (KB) are too small to work on. */
    private static final int MIN_PHOTO_SIZE_KB = 10;

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final AppConfigManager instance = new AppConfigManager();

    private AppConfigManager() {
    }

    public static AppConfigManager getInstance() {
        return instance;
    }

    public int getMediaPageSize() {
        return MEDIA_PAGE_SIZE;
    }

    public int getMinPhotoSizeKb() {
        return MIN_PHOTO_SIZE_KB;
    }

    /** Free generations a day: the user's free total from the server. */
    public int getDailyFreeLimit() {
        // Read on each call, so a refreshed remote config takes effect without a restart.
        return RemoteConfigManager.getInstance().getSettingsValue();
    }

    /** Credits a Pro subscription gives: the most any configured subscription product earns. */
    public int getProCredits() {
        // Starts at 0, so with no products the result is 0; products earning 100 and 500 give 500.
        int credits = 0;
        for (ProductBase product : RemoteConfigManager.getInstance().getProductsB()) {
            credits = Math.max(credits, product.getCreditsEarned());
        }
        return credits;
    }

    public boolean isPaidUser() {
        return UserManager.getInstance().isPremium();
    }

    /** The app's store page. */
    public String getShareUrl() {
        // Built from the running package name, so it follows the application id of the installed
        // build.
        return "https://play.google.com/store/apps/details?id=" + App.context().getPackageName();
    }
}
