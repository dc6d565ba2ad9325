/*
 * Base class for home tabs. The static factory builds a subclass by reflection from a tab model
 * and stores that tab's category and a callback. The category is then reported to the callback
 * each time the fragment resumes or notifyCategoryChanged is called. The remaining flags default
 * to true for subclasses to override.
 */
package com.ai.photoart.fx.ui.home;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.beans.HomeTabModel;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.ui.common.BaseFragment;

public class BaseHomeFragment extends BaseFragment {
    private TabCategory tabCategory;
    private HomeTabCallback callback;

    public static BaseHomeFragment create(
        @NonNull HomeTabModel tabModel,
        HomeTabCallback callback
    ) {
        try {
            // This needs a public no-argument constructor on a BaseHomeFragment subclass. Any
            // failure, including a bad cast, lands in the catch and yields null, so callers must
            // check the result.
            BaseHomeFragment fragment = (BaseHomeFragment) tabModel.getFragmentClass().newInstance();
            fragment.tabCategory = tabModel.getTabCategory();
            fragment.callback = callback;
            return fragment;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public TabCategory getTabCategory() {
        return tabCategory;
    }

    public boolean shouldPreload() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != callback) {
            callback.onCategoryChanged(tabCategory);
        }
    }

    public boolean shouldRefresh() {
        return true;
    }

    /** Whether MainActivity shows its title bar above this tab. */
    public boolean isTopBarVisible() {
        return true;
    }

    /** Whether MainActivity shows the bottom tab bar with this tab. */
    public boolean isTabBarVisible() {
        return true;
    }

    public void notifyCategoryChanged() {
        if (null != callback) {
            callback.onCategoryChanged(tabCategory);
        }
    }

    public interface HomeTabCallback {
        void onCategoryChanged(@NonNull TabCategory category);
    }

}
