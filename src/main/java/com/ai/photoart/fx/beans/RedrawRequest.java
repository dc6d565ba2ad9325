/*
 * Carries a redraw request on top of BaseReq: an image string, an image id and a gender, bound to
 * the JSON keys image, image_id and gender. Parcelling writes the BaseReq part first through
 * super, then the three strings. The Parcel constructor reads them back in that same order after
 * super(in).
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RedrawRequest extends BaseReq implements Parcelable {
    @SerializedName("image")
    private String image;

    /**
     * The Java name imageId differs from the JSON key image_id, so the SerializedName value is
     * what ties it to the payload.
     */
    @SerializedName("image_id")
    private String imageId;

    @SerializedName("gender")
    private String gender;

    public RedrawRequest() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getGender() {
        return gender;
    }

    public String getImage() {
        return image;
    }

    public String getImageId() {
        return imageId;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.image);
        dest.writeString(this.imageId);
        dest.writeString(this.gender);
    }

    protected RedrawRequest(Parcel in) {
        // Runs first to match writeToParcel, which writes the base part before image, imageId and
        // gender.
        super(in);
        this.image = in.readString();
        this.imageId = in.readString();
        this.gender = in.readString();
    }

    public static final Parcelable.Creator<RedrawRequest> CREATOR = new Parcelable.Creator<RedrawRequest>() {
        @Override
        public RedrawRequest createFromParcel(Parcel source) {
            return new RedrawRequest(source);
        }

        @Override
        public RedrawRequest[] newArray(int size) {
            return new RedrawRequest[size];
        }
    };
}
