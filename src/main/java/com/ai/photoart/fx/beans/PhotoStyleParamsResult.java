/*
 * Carries what a style generation produced, together with the style it came from, across Android
 * components as a Parcelable. The four-argument constructor fills the style, output path, gender
 * and skin tone. It leaves both flags false and the repair path null until the setters record a
 * repair or a watermark removal. writeToParcel, the Parcel constructor and readFromParcel all walk
 * the seven fields in one fixed order, so a field added to one must be added at the same place in
 * the other two.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of a style generation: the made photo, the face's gender and skin tone, and whether
 * the AI repair or the watermark removal has been applied to it.
 */
public class PhotoStyleParamsResult implements Parcelable {
    private PhotoStyle photoStyle;

    private String photoPath;

    private String gender;

    private String skinTone;

    private boolean isAiRepairOn;

    private String aiRepairPhotoPath;

    private boolean isRemovedWatermark;

    public PhotoStyleParamsResult() {
    }

    public PhotoStyleParamsResult(PhotoStyle photoStyle, String photoPath, String gender, String skinTone) {
        this.photoStyle = photoStyle;
        this.photoPath = photoPath;
        this.gender = gender;
        this.skinTone = skinTone;
    }

    /**
     * Null-safe shortcut to the style's business type: it returns null when no style is set
     * instead of throwing, so it also works on a result built with the no-argument constructor.
     */
    public String getBusinessType() {
        return photoStyle == null ? null : photoStyle.getBusinessType();
    }

    public PhotoStyle getPhotoStyle() {
        return photoStyle;
    }

    public void setPhotoStyle(PhotoStyle photoStyle) {
        this.photoStyle = photoStyle;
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

    public boolean isAiRepairOn() {
        return isAiRepairOn;
    }

    public void setAiRepairOn(boolean isAiRepairOn) {
        this.isAiRepairOn = isAiRepairOn;
    }

    public String getAiRepairPhotoPath() {
        return aiRepairPhotoPath;
    }

    public void setAiRepairPhotoPath(String aiRepairPhotoPath) {
        this.aiRepairPhotoPath = aiRepairPhotoPath;
    }

    public boolean isRemovedWatermark() {
        return isRemovedWatermark;
    }

    public void setRemovedWatermark(boolean isRemovedWatermark) {
        this.isRemovedWatermark = isRemovedWatermark;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel layout is style, photo path, gender, skin tone, repair flag, repair path,
        // watermark flag; a Parcel stores no field names, so the readers depend on this order
        // alone.
        dest.writeParcelable(this.photoStyle, flags);
        dest.writeString(this.photoPath);
        dest.writeString(this.gender);
        dest.writeString(this.skinTone);
        // Each boolean goes out as one byte, 1 for true and 0 for false, and the readers turn any
        // nonzero byte back into true.
        dest.writeByte(this.isAiRepairOn ? (byte) 1 : (byte) 0);
        dest.writeString(this.aiRepairPhotoPath);
        dest.writeByte(this.isRemovedWatermark ? (byte) 1 : (byte) 0);
    }

    /**
     * Refills an existing instance from a parcel written by writeToParcel, reading in the same
     * order as the Parcel constructor below.
     */
    public void readFromParcel(Parcel source) {
        this.photoStyle = source.readParcelable(PhotoStyle.class.getClassLoader());
        this.photoPath = source.readString();
        this.gender = source.readString();
        this.skinTone = source.readString();
        this.isAiRepairOn = source.readByte() != 0;
        this.aiRepairPhotoPath = source.readString();
        this.isRemovedWatermark = source.readByte() != 0;
    }

    protected PhotoStyleParamsResult(Parcel in) {
        this.photoStyle = in.readParcelable(PhotoStyle.class.getClassLoader());
        this.photoPath = in.readString();
        this.gender = in.readString();
        this.skinTone = in.readString();
        this.isAiRepairOn = in.readByte() != 0;
        this.aiRepairPhotoPath = in.readString();
        this.isRemovedWatermark = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PhotoStyleParamsResult> CREATOR = new Parcelable.Creator<PhotoStyleParamsResult>() {
        @Override
        public PhotoStyleParamsResult createFromParcel(Parcel source) {
            return new PhotoStyleParamsResult(source);
        }

        @Override
        public PhotoStyleParamsResult[] newArray(int size) {
            return new PhotoStyleParamsResult[size];
        }
    };
}
