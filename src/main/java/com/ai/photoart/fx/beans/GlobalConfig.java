/*
 * Maps the server's global config JSON through Gson: one list of business entries and eleven lists
 * of recommend entries, each filled from its own key. A list stays null when its key is missing,
 * so readers must check before use. equals and hashCode cover every list plus the local update
 * version, which Gson skips because it is transient. Two configs with the same JSON content but
 * different versions therefore count as unequal.
 */
package com.ai.photoart.fx.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

/**
 * The app's global config from the server: the businesses (main config) and the recommends shown
 * in each place. The update version counts local loads and is not part of the JSON.
 */
public class GlobalConfig {
    /**
     * The only list typed with business entries; every list below holds recommend entries.
     */
    @SerializedName("main_config")
    private List<PhotoStyleBusiness> mainConfig;

    /**
     * The recommend lists differ only by JSON key, and Gson fills each on its own, so one key
     * being absent never affects another list.
     */
    @SerializedName("home_banner")
    private List<PhotoStyleRecommend> homeBanner;

    @SerializedName("pop_ups")
    private List<PhotoStyleRecommend> popUps;

    @SerializedName("local_push")
    private List<PhotoStyleRecommend> localPush;

    @SerializedName("deep_link_ups")
    private List<PhotoStyleRecommend> deepLinkUps;

    @SerializedName("portrait_banner")
    private List<PhotoStyleRecommend> portraitBanner;

    @SerializedName("dynamic_recommend")
    private List<PhotoStyleRecommend> dynamicRecommend;

    @SerializedName("new_style_recommend")
    private List<PhotoStyleRecommend> newStyleRecommend;

    @SerializedName("home_navbar")
    private List<PhotoStyleRecommend> homeNavbar;

    @SerializedName("discover_navbar")
    private List<PhotoStyleRecommend> discoverNavbar;

    @SerializedName("discover_list")
    private List<PhotoStyleRecommend> discoverList;

    @SerializedName("tools_recommend")
    private List<PhotoStyleRecommend> toolsRecommend;

    /**
     * Because it is transient, it stays out of Gson in both directions and is 0 after parsing
     * until setUpdateVersion runs. It is the one field here that does not come from the server.
     */
    private transient int updateVersion;

    public GlobalConfig() {
    }

    public List<PhotoStyleBusiness> getMainConfig() {
        return mainConfig;
    }

    public void setMainConfig(List<PhotoStyleBusiness> mainConfig) {
        this.mainConfig = mainConfig;
    }

    public List<PhotoStyleRecommend> getHomeBanner() {
        return homeBanner;
    }

    public void setHomeBanner(List<PhotoStyleRecommend> homeBanner) {
        this.homeBanner = homeBanner;
    }

    public List<PhotoStyleRecommend> getPopUps() {
        return popUps;
    }

    public void setPopUps(List<PhotoStyleRecommend> popUps) {
        this.popUps = popUps;
    }

    public List<PhotoStyleRecommend> getLocalPush() {
        return localPush;
    }

    public void setLocalPush(List<PhotoStyleRecommend> localPush) {
        this.localPush = localPush;
    }

    public List<PhotoStyleRecommend> getDeepLinkUps() {
        return deepLinkUps;
    }

    public void setDeepLinkUps(List<PhotoStyleRecommend> deepLinkUps) {
        this.deepLinkUps = deepLinkUps;
    }

    public List<PhotoStyleRecommend> getPortraitBanner() {
        return portraitBanner;
    }

    public void setPortraitBanner(List<PhotoStyleRecommend> portraitBanner) {
        this.portraitBanner = portraitBanner;
    }

    public List<PhotoStyleRecommend> getDynamicRecommend() {
        return dynamicRecommend;
    }

    public void setDynamicRecommend(List<PhotoStyleRecommend> dynamicRecommend) {
        this.dynamicRecommend = dynamicRecommend;
    }

    public List<PhotoStyleRecommend> getNewStyleRecommend() {
        return newStyleRecommend;
    }

    public void setNewStyleRecommend(List<PhotoStyleRecommend> newStyleRecommend) {
        this.newStyleRecommend = newStyleRecommend;
    }

    public List<PhotoStyleRecommend> getHomeNavbar() {
        return homeNavbar;
    }

    public void setHomeNavbar(List<PhotoStyleRecommend> homeNavbar) {
        this.homeNavbar = homeNavbar;
    }

    public List<PhotoStyleRecommend> getDiscoverNavbar() {
        return discoverNavbar;
    }

    public void setDiscoverNavbar(List<PhotoStyleRecommend> discoverNavbar) {
        this.discoverNavbar = discoverNavbar;
    }

    public List<PhotoStyleRecommend> getDiscoverList() {
        return discoverList;
    }

    public void setDiscoverList(List<PhotoStyleRecommend> discoverList) {
        this.discoverList = discoverList;
    }

    public List<PhotoStyleRecommend> getToolsRecommend() {
        return toolsRecommend;
    }

    public void setToolsRecommend(List<PhotoStyleRecommend> toolsRecommend) {
        this.toolsRecommend = toolsRecommend;
    }

    public int getUpdateVersion() {
        return updateVersion;
    }

    /**
     * Changes only local state; it has no effect on JSON output.
     */
    public void setUpdateVersion(int updateVersion) {
        this.updateVersion = updateVersion;
    }

    /**
     * Compares field by field with Objects.equals, so two null lists match but a null list never
     * equals an empty one. List equality in turn rests on the equals of the element classes, such
     * as PhotoStyleRecommend.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A null o fails instanceof and returns false here.
        if (!(o instanceof GlobalConfig)) {
            return false;
        }
        GlobalConfig that = (GlobalConfig) o;
        // The int is compared first, so differing versions end the check before any list is
        // walked.
        return updateVersion == that.updateVersion
                && Objects.equals(mainConfig, that.mainConfig)
                && Objects.equals(homeBanner, that.homeBanner)
                && Objects.equals(popUps, that.popUps)
                && Objects.equals(localPush, that.localPush)
                && Objects.equals(deepLinkUps, that.deepLinkUps)
                && Objects.equals(portraitBanner, that.portraitBanner)
                && Objects.equals(dynamicRecommend, that.dynamicRecommend)
                && Objects.equals(newStyleRecommend, that.newStyleRecommend)
                && Objects.equals(homeNavbar, that.homeNavbar)
                && Objects.equals(discoverNavbar, that.discoverNavbar)
                && Objects.equals(discoverList, that.discoverList)
                && Objects.equals(toolsRecommend, that.toolsRecommend);
    }

    @Override
    public int hashCode() {
        // Hashes the same thirteen values that equals compares, so equal configs get equal hash
        // codes. Hashing walks every list, so its cost grows with the config size.
        return Objects.hash(mainConfig, homeBanner, popUps, localPush, deepLinkUps, portraitBanner,
                dynamicRecommend, newStyleRecommend, homeNavbar, discoverNavbar, discoverList,
                toolsRecommend, updateVersion);
    }
}
