/*
 * One served ad config: app settings plus a list of placements. Both public fields are null unless
 * a parser fills them.
 */
package com.vellaria.ad.model;

import java.util.List;

/**
 * A served ad config: the ad app settings and the placements (slot name to ad unit).
 */
public class AdConfigResponse {
    public AdSettings settings;
    public List<AdPlacement> placements;
}
