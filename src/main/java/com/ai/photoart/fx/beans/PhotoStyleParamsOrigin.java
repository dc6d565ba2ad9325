/*
 * Bundles a PhotoStyle with the face photos chosen for it so the pair can pass between Android
 * components as a Parcelable. The style is parceled as a nested Parcelable and the photos as a
 * typed list, and the Parcel constructor and readFromParcel read them back in that same order. The
 * two-argument constructor copies the caller's list, so later changes to that list don't reach
 * this object, while setPhotoBeanList stores whatever list it is given.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a style generation starts from: the style and the face photos for it.
 */
public class PhotoStyleParamsOrigin implements Parcelable {
    private PhotoStyle photoStyle;

    private List<PhotoBean> photoBeanList;

    public PhotoStyleParamsOrigin() {
    }

    public PhotoStyleParamsOrigin(PhotoStyle photoStyle, List<PhotoBean> photoBeanList) {
        this.photoStyle = photoStyle;
        // A null list stays null; otherwise the copy is a mutable ArrayList, so even the immutable
        // singleton list from the single-photo constructor can later be changed through
        // getPhotoBeanList.
        this.photoBeanList = photoBeanList == null ? null : new ArrayList<>(photoBeanList);
    }

    /** One photo for the style's first face. */
    public PhotoStyleParamsOrigin(PhotoStyle photoStyle, String photoPath) {
        this(photoStyle, Collections.singletonList(new PhotoBean(photoPath, 0)));
    }

    public PhotoStyle getPhotoStyle() {
        return photoStyle;
    }

    public void setPhotoStyle(PhotoStyle photoStyle) {
        this.photoStyle = photoStyle;
    }

    public List<PhotoBean> getPhotoBeanList() {
        return photoBeanList;
    }

    public void setPhotoBeanList(List<PhotoBean> photoBeanList) {
        this.photoBeanList = photoBeanList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.photoStyle, flags);
        dest.writeTypedList(this.photoBeanList);
    }

    public void readFromParcel(Parcel source) {
        this.photoStyle = source.readParcelable(PhotoStyle.class.getClassLoader());
        this.photoBeanList = source.createTypedArrayList(PhotoBean.CREATOR);
    }

    protected PhotoStyleParamsOrigin(Parcel in) {
        this.photoStyle = in.readParcelable(PhotoStyle.class.getClassLoader());
        this.photoBeanList = in.createTypedArrayList(PhotoBean.CREATOR);
    }

    public static final Parcelable.Creator<PhotoStyleParamsOrigin> CREATOR = new Parcelable.Creator<PhotoStyleParamsOrigin>() {
        @Override
        public PhotoStyleParamsOrigin createFromParcel(Parcel source) {
            return new PhotoStyleParamsOrigin(source);
        }

        @Override
        public PhotoStyleParamsOrigin[] newArray(int size) {
            return new PhotoStyleParamsOrigin[size];
        }
    };
}
