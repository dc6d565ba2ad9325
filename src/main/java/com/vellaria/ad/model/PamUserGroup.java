/*
 * Four groupings from the remote config: three for interstitials and one for banners. Each maps a
 * string key to a list of PamUserGroupBean entries. Each getter returns the map as held, which is
 * null if parsing left it unset.
 */
package com.vellaria.ad.model;

import java.util.List;
import java.util.Map;

/**
 * The user value groups of the remote config, per ad kind.
 */
public class PamUserGroup {
    private Map<String, List<PamUserGroupBean>> intersGroup;
    private Map<String, List<PamUserGroupBean>> intersMediumGroup;
    private Map<String, List<PamUserGroupBean>> intersHighGroup;
    private Map<String, List<PamUserGroupBean>> bannerGroup;

    public Map<String, List<PamUserGroupBean>> getIntersGroup() {
        return intersGroup;
    }

    public Map<String, List<PamUserGroupBean>> getIntersMediumGroup() {
        return intersMediumGroup;
    }

    public Map<String, List<PamUserGroupBean>> getIntersHighGroup() {
        return intersHighGroup;
    }

    public Map<String, List<PamUserGroupBean>> getBannerGroup() {
        return bannerGroup;
    }
}
