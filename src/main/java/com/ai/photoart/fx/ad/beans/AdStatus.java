/*
 * Holds five flags that record whether the splash open ad and the language, intro, guide and home
 * interstitial ads have been shown, and carries them across a Parcel. Factory methods build preset
 * combinations of the flags. The Parcel methods write and read the flags as one byte each, always
 * in the order splash, lang, intro, guide, home.
 */
package com.ai.photoart.fx.ad.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ai.photoart.fx.StringDecoder;

public class AdStatus implements Parcelable {

    /**
     * Each flag starts false on a new instance. Only the setters, the factories and the Parcel
     * readers change it.
     */
    private boolean splashOpenAdShown;

    private boolean langIntersAdShown;

    private boolean introIntersAdShown;

    private boolean guideIntersAdShown;

    private boolean homeIntersAdShown;

    /**
     * Sets all five flags to the same value; for example, obtain(true) marks every ad as already
     * shown.
     */
    public static AdStatus obtain(boolean shown) {
        AdStatus status = new AdStatus();
        status.setSplashOpenAdShown(shown);
        status.setLangIntersAdShown(shown);
        status.setIntroIntersAdShown(shown);
        status.setGuideIntersAdShown(shown);
        status.setHomeIntersAdShown(shown);
        return status;
    }

    /**
     * Only the splash flag follows the argument. The four interstitial flags stay false.
     */
    public static AdStatus obtainBySplash(boolean shown) {
        AdStatus status = new AdStatus();
        status.setSplashOpenAdShown(shown);
        return status;
    }

    /**
     * Same as obtain(false), so every flag is false.
     */
    public static AdStatus obtainDefaults() {
        return obtain(false);
    }

    public AdStatus() {
    }

    public boolean isGuideIntersAdShown() {
        return guideIntersAdShown;
    }

    public boolean isHomeIntersAdShown() {
        return homeIntersAdShown;
    }

    public boolean isIntroIntersAdShown() {
        return introIntersAdShown;
    }

    public boolean isLangIntersAdShown() {
        return langIntersAdShown;
    }

    public boolean isSplashOpenAdShown() {
        return splashOpenAdShown;
    }

    public void setGuideIntersAdShown(boolean guideIntersAdShown) {
        this.guideIntersAdShown = guideIntersAdShown;
    }

    public void setHomeIntersAdShown(boolean homeIntersAdShown) {
        this.homeIntersAdShown = homeIntersAdShown;
    }

    public void setIntroIntersAdShown(boolean introIntersAdShown) {
        this.introIntersAdShown = introIntersAdShown;
    }

    public void setLangIntersAdShown(boolean langIntersAdShown) {
        this.langIntersAdShown = langIntersAdShown;
    }

    public void setSplashOpenAdShown(boolean splashOpenAdShown) {
        this.splashOpenAdShown = splashOpenAdShown;
    }

    @Override
    public String toString() {
        // Joins the five flags in field order, each after a label from StringDecoder, and ends
        // with a closing brace.
        return StringDecoder.decode("", "") + splashOpenAdShown
                + StringDecoder.decode("", "") + langIntersAdShown
                + StringDecoder.decode("", "") + introIntersAdShown
                + StringDecoder.decode("", "") + guideIntersAdShown
                + StringDecoder.decode("", "") + homeIntersAdShown
                + "}";
    }

    @Override
    public int describeContents() {
        // Returns zero because the object holds only booleans and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes one byte per flag, 1 for true and 0 for false. readFromParcel and the Parcel
        // constructor must read in this same order, or values land in the wrong fields.
        dest.writeByte(this.splashOpenAdShown ? (byte) 1 : (byte) 0);
        dest.writeByte(this.langIntersAdShown ? (byte) 1 : (byte) 0);
        dest.writeByte(this.introIntersAdShown ? (byte) 1 : (byte) 0);
        dest.writeByte(this.guideIntersAdShown ? (byte) 1 : (byte) 0);
        dest.writeByte(this.homeIntersAdShown ? (byte) 1 : (byte) 0);
    }

    public void readFromParcel(Parcel source) {
        // Overwrites all five fields from the Parcel's current position. Any non-zero byte reads
        // as true.
        this.splashOpenAdShown = source.readByte() != 0;
        this.langIntersAdShown = source.readByte() != 0;
        this.introIntersAdShown = source.readByte() != 0;
        this.guideIntersAdShown = source.readByte() != 0;
        this.homeIntersAdShown = source.readByte() != 0;
    }

    protected AdStatus(Parcel in) {
        this.splashOpenAdShown = in.readByte() != 0;
        this.langIntersAdShown = in.readByte() != 0;
        this.introIntersAdShown = in.readByte() != 0;
        this.guideIntersAdShown = in.readByte() != 0;
        this.homeIntersAdShown = in.readByte() != 0;
    }

    /**
     * Parcelable needs this field so the platform can rebuild instances through the protected
     * Parcel constructor.
     */
    public static final Creator<AdStatus> CREATOR = new Creator<AdStatus>() {
        @Override
        public AdStatus createFromParcel(Parcel source) {
            return new AdStatus(source);
        }

        @Override
        public AdStatus[] newArray(int size) {
            return new AdStatus[size];
        }
    };
}
