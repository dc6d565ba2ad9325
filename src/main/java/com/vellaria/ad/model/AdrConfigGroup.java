/*
 * The three lists of revenue milestones from the remote config. Each getter returns its list as
 * held, which is null when the config does not fill it.
 */
package com.vellaria.ad.model;

import java.util.ArrayList;

/**
 * The ad-revenue milestone lists of the remote config.
 */
public class AdrConfigGroup {
    private ArrayList<AdrConfigBean> ac30_AdrConfigs;
    private ArrayList<AdrConfigBean> ac25_24hAdrConfigs;
    private ArrayList<AdrConfigBean> ac25_48hAdrConfigs;

    public ArrayList<AdrConfigBean> getAc30_AdrConfigs() {
        return ac30_AdrConfigs;
    }

    public ArrayList<AdrConfigBean> getAc25_24hAdrConfigs() {
        return ac25_24hAdrConfigs;
    }

    public ArrayList<AdrConfigBean> getAc25_48hAdrConfigs() {
        return ac25_48hAdrConfigs;
    }
}
