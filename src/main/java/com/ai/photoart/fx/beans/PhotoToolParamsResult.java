/*
 * Holds a tool run's output, the business type and the produced photo path, as a Parcelable passed
 * between components. Both strings are written in that order and read back in the same order by
 * the Parcel constructor and readFromParcel; either may be null, and a parcel carries null strings
 * as null.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of a tool run: the made photo.
 */
public class PhotoToolParamsResult implements Parcelable {
    private String businessType;

    private String photoPath;

    public PhotoToolParamsResult() {
    }

    public PhotoToolParamsResult(String businessType, String photoPath) {
        this.businessType = businessType;
        this.photoPath = photoPath;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: swapping these two writes without swapping the reads would put the photo
        // path into businessType.
        dest.writeString(this.businessType);
        dest.writeString(this.photoPath);
    }

    public void readFromParcel(Parcel source) {
        this.businessType = source.readString();
        this.photoPath = source.readString();
    }

    protected PhotoToolParamsResult(Parcel in) {
        this.businessType = in.readString();
        this.photoPath = in.readString();
    }

    public static final Parcelable.Creator<PhotoToolParamsResult> CREATOR = new Parcelable.Creator<PhotoToolParamsResult>() {
        @Override
        public PhotoToolParamsResult createFromParcel(Parcel source) {
            return new PhotoToolParamsResult(source);
        }

        @Override
        public PhotoToolParamsResult[] newArray(int size) {
            return new PhotoToolParamsResult[size];
        }
    };
}
