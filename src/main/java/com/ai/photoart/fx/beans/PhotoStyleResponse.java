/*
 * Parcelable bean holding an image value, an image URL and a video URL, with getters and setters
 * and a CREATOR that rebuilds it from a parcel.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoStyleResponse implements Parcelable {

    private String image;
    private String image_url;
    private String video_url;

    public PhotoStyleResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getImage() {
        return image;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    /**
     * Reads into an existing instance in the same order writeToParcel writes: image, then
     * image_url, then video_url.
     */
    public void readFromParcel(Parcel source) {
        this.image = source.readString();
        this.image_url = source.readString();
        this.video_url = source.readString();
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any reordering here must be mirrored in readFromParcel and the parcel constructor, or
        // the three fields come back swapped.
        dest.writeString(this.image);
        dest.writeString(this.image_url);
        dest.writeString(this.video_url);
    }

    protected PhotoStyleResponse(Parcel in) {
        this.image = in.readString();
        this.image_url = in.readString();
        this.video_url = in.readString();
    }

    /**
     * Required by the Parcelable contract, and createFromParcel delegates to the protected parcel
     * constructor.
     */
    public static final Parcelable.Creator<PhotoStyleResponse> CREATOR = new Parcelable.Creator<PhotoStyleResponse>() {
        @Override
        public PhotoStyleResponse createFromParcel(Parcel source) {
            return new PhotoStyleResponse(source);
        }

        @Override
        public PhotoStyleResponse[] newArray(int size) {
            return new PhotoStyleResponse[size];
        }
    };
}
