/*
 * Carries the fields of an avatar generation request on top of whatever BaseReq holds: an image
 * id, skin tone, gender, style type and an extra data string. It parcels the BaseReq part first
 * through super, then its own five strings in one fixed order. The Parcel constructor and
 * readFromParcel both read in that same order.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class AiAvatarRequest extends BaseReq implements Parcelable {
    private String image_id;
    private String skin_tone;
    // 性别
    private String gender;
    private String style_type;
    private String extra_data;

    public AiAvatarRequest() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getExtra_data() {
        return extra_data;
    }

    public String getGender() {
        return gender;
    }

    public String getImage_id() {
        return image_id;
    }

    public String getSkin_tone() {
        return skin_tone;
    }

    public String getStyle_type() {
        return style_type;
    }

    @Override
    public void readFromParcel(Parcel source) {
        // The base part must be read before the local strings because writeToParcel writes it
        // first. Swapping the two steps would feed base data into image_id and shift every later
        // field.
        super.readFromParcel(source);
        this.image_id = source.readString();
        this.skin_tone = source.readString();
        this.gender = source.readString();
        this.style_type = source.readString();
        this.extra_data = source.readString();
    }

    public void setExtra_data(String extra_data) {
        this.extra_data = extra_data;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public void setSkin_tone(String skin_tone) {
        this.skin_tone = skin_tone;
    }

    public void setStyle_type(String style_type) {
        this.style_type = style_type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first so the stream starts with the base fields, matching super(in) in the
        // Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.image_id);
        dest.writeString(this.skin_tone);
        dest.writeString(this.gender);
        dest.writeString(this.style_type);
        dest.writeString(this.extra_data);
    }

    protected AiAvatarRequest(Parcel in) {
        // Lets BaseReq read its part of the stream before the five local strings are read in write
        // order.
        super(in);
        this.image_id = in.readString();
        this.skin_tone = in.readString();
        this.gender = in.readString();
        this.style_type = in.readString();
        this.extra_data = in.readString();
    }

    public static final Parcelable.Creator<AiAvatarRequest> CREATOR = new Parcelable.Creator<AiAvatarRequest>() {
        @Override
        public AiAvatarRequest createFromParcel(Parcel source) {
            return new AiAvatarRequest(source);
        }

        @Override
        public AiAvatarRequest[] newArray(int size) {
            return new AiAvatarRequest[size];
        }
    };
}
