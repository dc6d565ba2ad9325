/*
 * Pairs a country string with an integer priority, bound to the JSON keys country and priority. It
 * is parcelled as a string followed by an int.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MultiCountryPriority implements Parcelable {
    @SerializedName("country")
    private String country;

    /**
     * A plain int, so it is 0 when the key is absent from the JSON or when the object is built
     * with the no-argument constructor.
     */
    @SerializedName("priority")
    private int priority;

    public MultiCountryPriority() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCountry() {
        return country;
    }

    public int getPriority() {
        return priority;
    }

    public void readFromParcel(Parcel source) {
        this.country = source.readString();
        this.priority = source.readInt();
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.country);
        dest.writeInt(this.priority);
    }

    /**
     * Reads country then priority, the order writeToParcel writes them. readFromParcel repeats the
     * same steps for an existing instance.
     */
    protected MultiCountryPriority(Parcel in) {
        this.country = in.readString();
        this.priority = in.readInt();
    }

    public static final Parcelable.Creator<MultiCountryPriority> CREATOR = new Parcelable.Creator<MultiCountryPriority>() {
        @Override
        public MultiCountryPriority createFromParcel(Parcel source) {
            return new MultiCountryPriority(source);
        }

        @Override
        public MultiCountryPriority[] newArray(int size) {
            return new MultiCountryPriority[size];
        }
    };
}
