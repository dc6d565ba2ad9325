/*
 * Filter group as shown in the material library, with groupType fixed to the filter type.
 */
package com.velritia.collage.filter;

import com.velritia.collage.model.GroupBaseInfo;

import org.json.JSONObject;

/**
 * A group of filters, built in or downloaded from zipUrl.
 */
public class FilterGroupInfo extends GroupBaseInfo<FilterInfo> {

    public String zipUrl;
    public boolean glitch;
    public boolean isDownloading;
    /** The group's entry in the filter config. */
    public JSONObject config;

    public FilterGroupInfo() {
        groupType = 1;
    }

    public boolean isGlitch() {
        return glitch;
    }
}
