/*
 * Bundles what the home screen needs to build one tab into an immutable holder: every field is
 * final, set once by the constructor and read through getters only. The fragment class is stored
 * rather than an instance, so whoever builds the tab creates the fragment. The business list is
 * kept as passed, not copied, so later changes by its owner show through getBusinessList.
 */
package com.ai.photoart.fx.beans;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.ai.photoart.fx.material.model.TabCategory;

import java.util.List;

import app.business.ModelDescriptor;

/**
 * A tab of the home screen: the fragment it shows, its title, icon and tag, and the businesses it
 * needs to be shown at all.
 */
public class HomeTabModel {
    private final Class<? extends Fragment> fragmentClass;
    private final TabCategory tabCategory;
    /**
     * tabTitle and tabIcon are Android resource ids, checked by lint through these annotations.
     * topTitle is a plain string, not a resource id.
     */
    @StringRes
    private final int tabTitle;
    @DrawableRes
    private final int tabIcon;
    private final String topTitle;
    private final boolean isNewTab;
    @Nullable
    private final String tag;
    private final List<ModelDescriptor> businessList;

    public HomeTabModel(@NonNull Class<? extends Fragment> fragmentClass, @NonNull TabCategory tabCategory,
                        @StringRes int tabTitle, @DrawableRes int tabIcon, String topTitle, boolean isNewTab,
                        @Nullable String tag, @NonNull List<ModelDescriptor> businessList) {
        this.fragmentClass = fragmentClass;
        this.tabCategory = tabCategory;
        this.tabTitle = tabTitle;
        this.tabIcon = tabIcon;
        this.topTitle = topTitle;
        this.isNewTab = isNewTab;
        this.tag = tag;
        this.businessList = businessList;
    }

    @NonNull
    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    @NonNull
    public TabCategory getTabCategory() {
        return tabCategory;
    }

    @StringRes
    public int getTabTitle() {
        return tabTitle;
    }

    @DrawableRes
    public int getTabIcon() {
        return tabIcon;
    }

    public String getTopTitle() {
        return topTitle;
    }

    public boolean isNewTab() {
        return isNewTab;
    }

    @Nullable
    public String getTag() {
        return tag;
    }

    @NonNull
    public List<ModelDescriptor> getBusinessList() {
        return businessList;
    }
}
