/*
 * Adds a pro flag to a tool-bar entry and carries it through Parcel after the fields
 * PhotoToolBusiness handles. Writing, reading into an existing object and the Parcel constructor
 * each call the superclass first and then handle one byte, so the flag always comes last in this
 * object's parcel data.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tool of the photo editor's tool bar: a {@link PhotoToolBusiness} that may also be marked pro.
 */
public class PhotoEditorToolBusiness extends PhotoToolBusiness {
    private boolean isPro;

    public PhotoEditorToolBusiness(String businessType, int coverDrawable, boolean isNew, boolean isHot, boolean isPro) {
        super(businessType, coverDrawable, isNew, isHot);
        this.isPro = isPro;
    }

    public boolean isPro() {
        return isPro;
    }

    public void setPro(boolean pro) {
        isPro = pro;
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        // Any nonzero byte counts as pro; it has to be read after the superclass fields, matching
        // the order in writeToParcel.
        this.isPro = source.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written as 1 for pro and 0 otherwise.
        dest.writeByte(this.isPro ? (byte) 1 : (byte) 0);
    }

    protected PhotoEditorToolBusiness(Parcel in) {
        super(in);
        this.isPro = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PhotoEditorToolBusiness> CREATOR = new Parcelable.Creator<PhotoEditorToolBusiness>() {
        @Override
        public PhotoEditorToolBusiness createFromParcel(Parcel source) {
            return new PhotoEditorToolBusiness(source);
        }

        @Override
        public PhotoEditorToolBusiness[] newArray(int size) {
            return new PhotoEditorToolBusiness[size];
        }
    };
}
