/*
 * Groups the input of one tool run so it can pass between Android components as a Parcelable: the
 * business type string, the source photo path and a ToolConfig. The parcel holds the two strings
 * and then the config, and both readers follow that order.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a tool run starts from: the tool (business type), the photo and the tool's settings.
 */
public class PhotoToolParamsOrigin implements Parcelable {
    private String businessType;

    private String photoPath;

    /**
     * Declared as the abstract ToolConfig so one holder serves every tool; the runtime subclass,
     * such as RemoveObjectConfig or SmartBeautyConfig, carries the actual settings.
     */
    private ToolConfig toolConfig;

    public PhotoToolParamsOrigin() {
    }

    public PhotoToolParamsOrigin(String businessType, String photoPath, ToolConfig toolConfig) {
        this.businessType = businessType;
        this.photoPath = photoPath;
        this.toolConfig = toolConfig;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public ToolConfig getToolConfig() {
        return toolConfig;
    }

    public void setToolConfig(ToolConfig toolConfig) {
        this.toolConfig = toolConfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.businessType);
        dest.writeString(this.photoPath);
        // writeParcelable records the concrete class name before the config's own fields, which
        // lets readParcelable find that subclass's CREATOR; a null config is written as null and
        // read back as null.
        dest.writeParcelable(this.toolConfig, flags);
    }

    public void readFromParcel(Parcel source) {
        this.businessType = source.readString();
        this.photoPath = source.readString();
        // The ToolConfig class loader is used to resolve the subclass named in the parcel.
        this.toolConfig = source.readParcelable(ToolConfig.class.getClassLoader());
    }

    protected PhotoToolParamsOrigin(Parcel in) {
        this.businessType = in.readString();
        this.photoPath = in.readString();
        this.toolConfig = in.readParcelable(ToolConfig.class.getClassLoader());
    }

    public static final Parcelable.Creator<PhotoToolParamsOrigin> CREATOR = new Parcelable.Creator<PhotoToolParamsOrigin>() {
        @Override
        public PhotoToolParamsOrigin createFromParcel(Parcel source) {
            return new PhotoToolParamsOrigin(source);
        }

        @Override
        public PhotoToolParamsOrigin[] newArray(int size) {
            return new PhotoToolParamsOrigin[size];
        }
    };
}
