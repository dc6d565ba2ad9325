/*
 * Pairs the original avatar inputs with the path of the produced photo and an extra data string,
 * so the result can be handed on together with the request that made it. The nested
 * AiAvatarParamsOrigin is parcelled first through its own CREATOR, then the two strings.
 * readFromParcel and the Parcel constructor must keep this order.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class AiAvatarParamsResult implements Parcelable {
    private AiAvatarParamsOrigin aiAvatarParamsOrigin;
    private String photoPath;
    private String extraData;

    /**
     * No argument is checked, so any of the three may be null. writeParcelable and writeString
     * both accept null, and it reads back as null.
     */
    public AiAvatarParamsResult(AiAvatarParamsOrigin paramsOrigin, String photoPath, String extraData) {
        this.aiAvatarParamsOrigin = paramsOrigin;
        this.photoPath = photoPath;
        this.extraData = extraData;
    }

    public AiAvatarParamsOrigin getAiAvatarParamsOrigin() {
        return aiAvatarParamsOrigin;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void readFromParcel(Parcel source) {
        this.aiAvatarParamsOrigin = source.readParcelable(AiAvatarParamsOrigin.class.getClassLoader());
        this.photoPath = source.readString();
        this.extraData = source.readString();
    }

    public void setAiAvatarParamsOrigin(AiAvatarParamsOrigin aiAvatarParamsOrigin) {
        this.aiAvatarParamsOrigin = aiAvatarParamsOrigin;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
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
        dest.writeParcelable(this.aiAvatarParamsOrigin, flags);
        dest.writeString(this.photoPath);
        dest.writeString(this.extraData);
    }

    /**
     * Reached through CREATOR. The class loader of AiAvatarParamsOrigin lets readParcelable
     * resolve the nested type before the photo path and extra data strings are read.
     */
    protected AiAvatarParamsResult(Parcel in) {
        this.aiAvatarParamsOrigin = in.readParcelable(AiAvatarParamsOrigin.class.getClassLoader());
        this.photoPath = in.readString();
        this.extraData = in.readString();
    }

    public static final Parcelable.Creator<AiAvatarParamsResult> CREATOR = new Parcelable.Creator<AiAvatarParamsResult>() {
        @Override
        public AiAvatarParamsResult createFromParcel(Parcel source) {
            return new AiAvatarParamsResult(source);
        }

        @Override
        public AiAvatarParamsResult[] newArray(int size) {
            return new AiAvatarParamsResult[size];
        }
    };
}
