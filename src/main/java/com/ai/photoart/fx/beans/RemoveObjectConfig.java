/*
 * Keeps the file path of the mask for an object-removal run and parcels it as the only field, so
 * it can travel inside PhotoToolParamsOrigin as a ToolConfig.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of the remove-object tool: the mask painted over the object.
 */
public class RemoveObjectConfig extends ToolConfig {
    private String maskPath;

    public RemoveObjectConfig() {
    }

    public String getMaskPath() {
        return maskPath;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only maskPath is written because ToolConfig holds no fields of its own; the Parcel
        // constructor and readFromParcel read this single string back.
        dest.writeString(this.maskPath);
    }

    public void readFromParcel(Parcel source) {
        this.maskPath = source.readString();
    }

    protected RemoveObjectConfig(Parcel in) {
        this.maskPath = in.readString();
    }

    public static final Parcelable.Creator<RemoveObjectConfig> CREATOR = new Parcelable.Creator<RemoveObjectConfig>() {
        @Override
        public RemoveObjectConfig createFromParcel(Parcel source) {
            return new RemoveObjectConfig(source);
        }

        @Override
        public RemoveObjectConfig[] newArray(int size) {
            return new RemoveObjectConfig[size];
        }
    };
}
