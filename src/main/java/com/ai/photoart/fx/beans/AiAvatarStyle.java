/*
 * Describes one avatar style as a config entry: its style type, names in several languages, a
 * preview picture, a gender, and new, hot and pro flags, with Gson keys given by SerializedName. A
 * style with no style type, or no style at all, counts as random, and randomStyle builds such a
 * style. Parcelling writes the BaseConfig part first, then the local fields in declaration order.
 * The list is written as a typed list and each flag as one byte.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AiAvatarStyle extends BaseConfig {
    @SerializedName("style_type")
    private String styleType;

    @SerializedName("multilang_name")
    private List<MultiLangName> multiLangName;

    @SerializedName("preview_pic")
    private String previewPic;

    // 性别
    @SerializedName("gender")
    private String gender;

    @SerializedName("is_new")
    private boolean isNew;

    @SerializedName("is_hot")
    private boolean isHot;

    @SerializedName("is_pro")
    private boolean isPro;

    public AiAvatarStyle() {
    }

    /**
     * Returns true for null, or for a style whose styleType is null or empty. For example,
     * randomStyle() has a null styleType, so isRandomStyle(randomStyle()) is true, while a style
     * with any non-empty styleType is not random.
     */
    public static boolean isRandomStyle(AiAvatarStyle aiAvatarStyle) {
        return aiAvatarStyle == null || TextUtils.isEmpty(aiAvatarStyle.getStyleType());
    }

    /**
     * Each call returns a new instance with every field at its default, so callers can change it
     * without touching other random styles.
     */
    public static AiAvatarStyle randomStyle() {
        return new AiAvatarStyle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getGender() {
        return gender;
    }

    public List<MultiLangName> getMultiLangName() {
        return multiLangName;
    }

    public String getPreviewPic() {
        return previewPic;
    }

    public String getStyleType() {
        return styleType;
    }

    public boolean isHot() {
        return isHot;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isPro() {
        return isPro;
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        this.styleType = source.readString();
        // Rebuilds the list through MultiLangName.CREATOR. A list written as null comes back as
        // null rather than empty.
        this.multiLangName = source.createTypedArrayList(MultiLangName.CREATOR);
        this.previewPic = source.readString();
        this.gender = source.readString();
        // Any non-zero byte reads as true, and writeToParcel only writes 1 or 0.
        this.isNew = source.readByte() != 0;
        this.isHot = source.readByte() != 0;
        this.isPro = source.readByte() != 0;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHot(boolean hot) {
        isHot = hot;
    }

    public void setMultiLangName(List<MultiLangName> multiLangName) {
        this.multiLangName = multiLangName;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setPreviewPic(String previewPic) {
        this.previewPic = previewPic;
    }

    public void setPro(boolean pro) {
        isPro = pro;
    }

    public void setStyleType(String styleType) {
        this.styleType = styleType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.styleType);
        dest.writeTypedList(this.multiLangName);
        dest.writeString(this.previewPic);
        dest.writeString(this.gender);
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isHot ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPro ? (byte) 1 : (byte) 0);
    }

    protected AiAvatarStyle(Parcel in) {
        super(in);
        this.styleType = in.readString();
        this.multiLangName = in.createTypedArrayList(MultiLangName.CREATOR);
        this.previewPic = in.readString();
        this.gender = in.readString();
        this.isNew = in.readByte() != 0;
        this.isHot = in.readByte() != 0;
        this.isPro = in.readByte() != 0;
    }

    public static final Parcelable.Creator<AiAvatarStyle> CREATOR = new Parcelable.Creator<AiAvatarStyle>() {
        @Override
        public AiAvatarStyle createFromParcel(Parcel source) {
            return new AiAvatarStyle(source);
        }

        @Override
        public AiAvatarStyle[] newArray(int size) {
            return new AiAvatarStyle[size];
        }
    };
}
