/*
 * Holds what comes back from an avatar generation, an image string and an extra data string, and
 * parcels them as two strings in that order.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class AiAvatarResponse implements Parcelable {
    private String image;
    private String extra_data;

    public AiAvatarResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getExtra_data() {
        return extra_data;
    }

    public String getImage() {
        return image;
    }

    /**
     * Reads image before extra_data, the same order writeToParcel and the Parcel constructor use.
     * Either string comes back null if it was written as null.
     */
    public void readFromParcel(Parcel source) {
        this.image = source.readString();
        this.extra_data = source.readString();
    }

    public void setExtra_data(String extra_data) {
        this.extra_data = extra_data;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image);
        dest.writeString(this.extra_data);
    }

    /**
     * Invoked by CREATOR.createFromParcel to rebuild a response from a parcel.
     */
    protected AiAvatarResponse(Parcel in) {
        this.image = in.readString();
        this.extra_data = in.readString();
    }

    public static final Parcelable.Creator<AiAvatarResponse> CREATOR = new Parcelable.Creator<AiAvatarResponse>() {
        @Override
        public AiAvatarResponse createFromParcel(Parcel source) {
            return new AiAvatarResponse(source);
        }

        @Override
        public AiAvatarResponse[] newArray(int size) {
            return new AiAvatarResponse[size];
        }
    };
}
