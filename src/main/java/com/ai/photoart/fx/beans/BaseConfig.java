/*
 * Abstract Parcelable base that holds the language and country a server config was fetched for,
 * and writes them ahead of any subclass fields.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the configs the server sends (businesses, styles, recommends): each is shown in the
 * language and country it was fetched for.
 */
public abstract class BaseConfig implements Parcelable {
    @SerializedName("language")
    private String language;

    @SerializedName("country")
    private String country;

    public BaseConfig() {
    }

    /** Whether the item is marked new; items without the mark are not. */
    public boolean isNew() {
        // Returns false here; DisplayableStyle overrides this with its parsed is_new flag.
        return false;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes language, then country; DisplayableStyle calls this before writing its own
        // fields, so these two lead its parcel.
        dest.writeString(this.language);
        dest.writeString(this.country);
    }

    public void readFromParcel(Parcel source) {
        this.language = source.readString();
        this.country = source.readString();
    }

    /**
     * Reads in the same order as the write; subclass Parcel constructors call this through super
     * before reading their own fields.
     */
    protected BaseConfig(Parcel in) {
        this.language = in.readString();
        this.country = in.readString();
    }
}
