/*
 * Wraps a single picture path as a PhotoStyle so that a user-supplied image can be handled like
 * any other style. The constructor fills the inherited category, business type, preview images and
 * size from that path. targetPic is added to equality, hashing and parcelling after the parent's
 * fields. A null targetPic marks the upload placeholder.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;

import com.ai.photoart.fx.common.utils.BitmapUtils;

import java.util.Objects;

import app.business.BusinessTypes;

public class CustomStyle extends PhotoStyle {

    private String targetPic;

    public CustomStyle(String targetPic) {
        this.targetPic = targetPic;
        // Every custom style takes its category and business type from BusinessTypes.DEFAULT.
        BusinessTypes businessType = BusinessTypes.DEFAULT;
        setCategoryId(businessType.getCategoryId());
        setBusinessType(businessType.getBusinessType());

        setPreviewPic(targetPic);
        setPreviewListPic(targetPic);
        ImageBaseInfo imageBaseInfo = BitmapUtils.readImageInfo(targetPic);
        // Dimensions are copied only when the reported width is positive; otherwise the inherited
        // width and height stay untouched.
        if (imageBaseInfo.getWidth() > 0 && imageBaseInfo.getWidth() > 0) {
            setWidth(imageBaseInfo.getWidth());
            setHeight(imageBaseInfo.getHeight());
        }
    }

    @Deprecated
    public static CustomStyle uploadView() {
        // A null targetPic is the marker that isUploadView tests for.
        return new CustomStyle((String) null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CustomStyle)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        CustomStyle that = (CustomStyle) o;
        return Objects.equals(targetPic, that.targetPic);
    }

    public String getTargetPic() {
        return targetPic;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), targetPic);
    }

    public boolean isUploadView() {
        return targetPic == null;
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        this.targetPic = source.readString();
    }

    public void setTargetPic(String targetPic) {
        this.targetPic = targetPic;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first and targetPic last. The protected constructor and readFromParcel
        // read in that same order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.targetPic);
    }

    protected CustomStyle(Parcel in) {
        super(in);
        this.targetPic = in.readString();
    }

    /**
     * A CREATOR declared here makes unparcelling produce a CustomStyle through the protected
     * constructor, so targetPic is kept.
     */
    public static final Creator<CustomStyle> CREATOR = new Creator<CustomStyle>() {
        @Override
        public CustomStyle createFromParcel(Parcel source) {
            return new CustomStyle(source);
        }

        @Override
        public CustomStyle[] newArray(int size) {
            return new CustomStyle[size];
        }
    };
}
