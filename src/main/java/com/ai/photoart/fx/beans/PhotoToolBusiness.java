/*
 * Describes one photo tool business: a business type, a drawable resource id for its cover, and
 * new and hot flags, all set at once by the public constructor. It parcels the string, then the
 * int, then each flag as a byte. Both readFromParcel and the protected Parcel constructor read
 * back in that order.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoToolBusiness implements Parcelable {
    // 业务类型
    private String businessType;

    // 封面资源id
    private int coverDrawable;

    // 是否为新
    private boolean isNew;

    // 是否为热门
    private boolean isHot;

    /**
     * There is no no-argument constructor, so every instance built outside parcelling starts with
     * all four values given by the caller.
     */
    public PhotoToolBusiness(String businessType, int coverDrawable, boolean isNew, boolean isHot) {
        this.businessType = businessType;
        this.coverDrawable = coverDrawable;
        this.isNew = isNew;
        this.isHot = isHot;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBusinessType() {
        return businessType;
    }

    public int getCoverDrawable() {
        return coverDrawable;
    }

    public boolean isHot() {
        return isHot;
    }

    public boolean isNew() {
        return isNew;
    }

    public void readFromParcel(Parcel source) {
        this.businessType = source.readString();
        this.coverDrawable = source.readInt();
        this.isNew = source.readByte() != 0;
        this.isHot = source.readByte() != 0;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public void setCoverDrawable(int coverDrawable) {
        this.coverDrawable = coverDrawable;
    }

    public void setHot(boolean hot) {
        isHot = hot;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.businessType);
        dest.writeInt(this.coverDrawable);
        // Each flag becomes a single byte, 1 for true and 0 for false. The readers treat any
        // non-zero byte as true.
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isHot ? (byte) 1 : (byte) 0);
    }

    protected PhotoToolBusiness(Parcel in) {
        this.businessType = in.readString();
        // Read right after businessType, since writeToParcel puts the cover id there.
        this.coverDrawable = in.readInt();
        this.isNew = in.readByte() != 0;
        this.isHot = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PhotoToolBusiness> CREATOR = new Parcelable.Creator<PhotoToolBusiness>() {
        @Override
        public PhotoToolBusiness createFromParcel(Parcel source) {
            return new PhotoToolBusiness(source);
        }

        @Override
        public PhotoToolBusiness[] newArray(int size) {
            return new PhotoToolBusiness[size];
        }
    };
}
