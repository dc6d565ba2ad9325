/*
 * Parcelable bean pairing a body template id with a sign URL, passed through a parcel and rebuilt
 * by its CREATOR.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoSignUrlResponse implements Parcelable {

    private String body_template_id;
    private String sign_url;

    public VideoSignUrlResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBody_template_id() {
        return body_template_id;
    }

    public String getSign_url() {
        return sign_url;
    }

    /**
     * Fills an existing instance, reading body_template_id and then sign_url, the same order
     * writeToParcel uses.
     */
    public void readFromParcel(Parcel source) {
        this.body_template_id = source.readString();
        this.sign_url = source.readString();
    }

    public void setBody_template_id(String body_template_id) {
        this.body_template_id = body_template_id;
    }

    public void setSign_url(String sign_url) {
        this.sign_url = sign_url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both fields are written as strings, so null values pass through the parcel unchanged.
        dest.writeString(this.body_template_id);
        dest.writeString(this.sign_url);
    }

    protected VideoSignUrlResponse(Parcel in) {
        this.body_template_id = in.readString();
        this.sign_url = in.readString();
    }

    /**
     * newArray only allocates an array of the given size, and its entries start out null.
     */
    public static final Parcelable.Creator<VideoSignUrlResponse> CREATOR = new Parcelable.Creator<VideoSignUrlResponse>() {
        @Override
        public VideoSignUrlResponse createFromParcel(Parcel source) {
            return new VideoSignUrlResponse(source);
        }

        @Override
        public VideoSignUrlResponse[] newArray(int size) {
            return new VideoSignUrlResponse[size];
        }
    };
}
