/*
 * Holds a business type and a gender for a redraw tool, as a subclass of ToolConfig. It parcels
 * just these two strings, in that order.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class RedrawConfig extends ToolConfig {
    private String businessType;

    private String gender;

    public RedrawConfig() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBusinessType() {
        return businessType;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Overwrites both fields of an existing instance from a parcel positioned at businessType.
     */
    public void readFromParcel(Parcel source) {
        this.businessType = source.readString();
        this.gender = source.readString();
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the two local strings are written here. The Parcel constructor and readFromParcel
        // read exactly those two in the same order, so all three must change together.
        dest.writeString(this.businessType);
        dest.writeString(this.gender);
    }

    protected RedrawConfig(Parcel in) {
        this.businessType = in.readString();
        this.gender = in.readString();
    }

    public static final Parcelable.Creator<RedrawConfig> CREATOR = new Parcelable.Creator<RedrawConfig>() {
        @Override
        public RedrawConfig createFromParcel(Parcel source) {
            return new RedrawConfig(source);
        }

        @Override
        public RedrawConfig[] newArray(int size) {
            return new RedrawConfig[size];
        }
    };
}
