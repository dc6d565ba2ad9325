/*
 * Carries the outcome of face analysis for one photo path as Gson-mapped fields with plain getters
 * and setters. The same four values also travel through a Parcel, with the flag packed into one
 * byte.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * What face analysis found in a photo: gender, skin tone and whether it is an avatar (not a real
 * face). Kept as JSON in the app settings.
 */
public class FacialFeature implements Parcelable {
    @SerializedName("photo_path")
    private String photoPath;

    @SerializedName("gender")
    private String gender;

    @SerializedName("skin_tone")
    private String skinTone;

    @SerializedName("is_avatar")
    private boolean isAvatar;

    public FacialFeature() {
    }

    /**
     * Fills every field at once; the no-arg constructor above leaves the strings null and the flag
     * false, and Gson builds from that state.
     */
    public FacialFeature(String photoPath, String gender, String skinTone, boolean isAvatar) {
        this.photoPath = photoPath;
        this.gender = gender;
        this.skinTone = skinTone;
        this.isAvatar = isAvatar;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSkinTone() {
        return skinTone;
    }

    public void setSkinTone(String skinTone) {
        this.skinTone = skinTone;
    }

    public boolean isAvatar() {
        return isAvatar;
    }

    public void setAvatar(boolean isAvatar) {
        this.isAvatar = isAvatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.photoPath);
        dest.writeString(this.gender);
        dest.writeString(this.skinTone);
        // The boolean goes out as 1 or 0 and comes back as true for any nonzero byte. The four
        // writes are in the order both readers below expect.
        dest.writeByte(this.isAvatar ? (byte) 1 : (byte) 0);
    }

    /**
     * Overwrites this object in place, reading in the same order as writeToParcel; a null string
     * written there comes back as null.
     */
    public void readFromParcel(Parcel source) {
        this.photoPath = source.readString();
        this.gender = source.readString();
        this.skinTone = source.readString();
        this.isAvatar = source.readByte() != 0;
    }

    protected FacialFeature(Parcel in) {
        this.photoPath = in.readString();
        this.gender = in.readString();
        this.skinTone = in.readString();
        this.isAvatar = in.readByte() != 0;
    }

    public static final Parcelable.Creator<FacialFeature> CREATOR = new Parcelable.Creator<FacialFeature>() {
        @Override
        public FacialFeature createFromParcel(Parcel source) {
            return new FacialFeature(source);
        }

        @Override
        public FacialFeature[] newArray(int size) {
            return new FacialFeature[size];
        }
    };
}
