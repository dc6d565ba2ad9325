/*
 * The two ad app values of a served config, held in public fields.
 */
package com.vellaria.ad.model;

/**
 * The ad app ids from a served ad config: {@code primary} is the app id, {@code secondary} the app key.
 */
public class AdSettings {
    public String primary;
    public String secondary;
}
