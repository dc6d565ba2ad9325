/*
 * Carries the business type and gender chosen for an AI repair and flattens them to a Parcel and
 * back.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of the AI repair tool: the business the photo was made by and the face's gender.
 */
public class AiRepairConfig extends ToolConfig {
    /**
     * Both fields may be null; writeString and readString carry null through the round trip.
     */
    private String businessType;

    private String gender;

    public AiRepairConfig() {
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes businessType, then gender; readFromParcel and the Parcel constructor read in the
        // same order, so all three must change together.
        dest.writeString(this.businessType);
        dest.writeString(this.gender);
    }

    /**
     * Refills this instance from a parcel positioned where writeToParcel began.
     */
    public void readFromParcel(Parcel source) {
        this.businessType = source.readString();
        this.gender = source.readString();
    }

    protected AiRepairConfig(Parcel in) {
        this.businessType = in.readString();
        this.gender = in.readString();
    }

    /**
     * Builds instances through the protected Parcel constructor; newArray only allocates an array
     * of nulls.
     */
    public static final Parcelable.Creator<AiRepairConfig> CREATOR = new Parcelable.Creator<AiRepairConfig>() {
        @Override
        public AiRepairConfig createFromParcel(Parcel source) {
            return new AiRepairConfig(source);
        }

        @Override
        public AiRepairConfig[] newArray(int size) {
            return new AiRepairConfig[size];
        }
    };
}
