/*
 * Holds one chosen photo for a numbered face slot, with an optional gender and an image id, and
 * carries it between Android components as a Parcel. writeToParcel, the Parcel constructor behind
 * CREATOR and readFromParcel all handle the four fields in one fixed order: photo path, slot,
 * gender, image id.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A face photo picked for one face slot (pos) of a style; imageId is set once it is uploaded.
 */
public class PhotoBean implements Parcelable {
    private String photoPath;

    /**
     * Slot index the photo fills; it stays 0 when the no-argument constructor is used and setPos
     * is never called.
     */
    private int pos;

    private String gender;

    private String imageId;

    public PhotoBean() {
    }

    public PhotoBean(String photoPath, int pos) {
        this.photoPath = photoPath;
        this.pos = pos;
    }

    public PhotoBean(String photoPath, int pos, String gender) {
        // Delegates to the two-argument constructor, so gender is the only field this one adds;
        // imageId stays null until setImageId is called.
        this(photoPath, pos);
        this.gender = gender;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.photoPath);
        dest.writeInt(this.pos);
        dest.writeString(this.gender);
        dest.writeString(this.imageId);
    }

    /**
     * Refills this instance in the exact order writeToParcel writes; reading out of step would,
     * for example, take pos from the bytes of a string, and every later field would shift with it.
     */
    public void readFromParcel(Parcel source) {
        this.photoPath = source.readString();
        this.pos = source.readInt();
        this.gender = source.readString();
        this.imageId = source.readString();
    }

    protected PhotoBean(Parcel in) {
        this.photoPath = in.readString();
        this.pos = in.readInt();
        this.gender = in.readString();
        this.imageId = in.readString();
    }

    public static final Parcelable.Creator<PhotoBean> CREATOR = new Parcelable.Creator<PhotoBean>() {
        @Override
        public PhotoBean createFromParcel(Parcel source) {
            return new PhotoBean(source);
        }

        @Override
        public PhotoBean[] newArray(int size) {
            return new PhotoBean[size];
        }
    };
}
