/*
 * Holds the inputs for one avatar generation: a source photo path, a chosen style, a gender and a
 * skin tone. It moves them between Android components as a Parcel. writeToParcel, readFromParcel
 * and the Parcel constructor all use the same order: photo path, style, gender, skin tone. Any
 * added field must go into all three at the same position.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class AiAvatarParamsOrigin implements Parcelable {
    private String photoPath;
    private AiAvatarStyle style;
    // 性别
    private String gender;
    private String skinTone;

    public AiAvatarParamsOrigin() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getGender() {
        return gender;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getSkinTone() {
        return skinTone;
    }

    public AiAvatarStyle getStyle() {
        return style;
    }

    public void readFromParcel(Parcel source) {
        this.photoPath = source.readString();
        // The style is nested as its own Parcelable. Its class loader is passed so the framework
        // can find AiAvatarStyle's CREATOR when unparcelling.
        this.style = source.readParcelable(AiAvatarStyle.class.getClassLoader());
        this.gender = source.readString();
        this.skinTone = source.readString();
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public void setSkinTone(String skinTone) {
        this.skinTone = skinTone;
    }

    public void setStyle(AiAvatarStyle style) {
        this.style = style;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.photoPath);
        dest.writeParcelable(this.style, flags);
        dest.writeString(this.gender);
        dest.writeString(this.skinTone);
    }

    /**
     * Used only by CREATOR. It reads the fields in the exact order writeToParcel wrote them, so a
     * mismatch would shift every later value.
     */
    protected AiAvatarParamsOrigin(Parcel in) {
        this.photoPath = in.readString();
        this.style = in.readParcelable(AiAvatarStyle.class.getClassLoader());
        this.gender = in.readString();
        this.skinTone = in.readString();
    }

    public static final Parcelable.Creator<AiAvatarParamsOrigin> CREATOR = new Parcelable.Creator<AiAvatarParamsOrigin>() {
        @Override
        public AiAvatarParamsOrigin createFromParcel(Parcel source) {
            return new AiAvatarParamsOrigin(source);
        }

        @Override
        public AiAvatarParamsOrigin[] newArray(int size) {
            return new AiAvatarParamsOrigin[size];
        }
    };
}
