/*
 * Describes one style that a business offers: DisplayableStyle plus a combo id, name, two prompts,
 * a sort number, face slots and an extra configuration string, filled from JSON through the Gson
 * field names. The long constructor sets inherited fields through their setters and its own fields
 * directly. For Parcel, the superclass writes or reads its part first, then this class handles its
 * seven fields in one order shared by writeToParcel, readFromParcel and the Parcel constructor.
 * Two styles are equal when their business type and style id match, whatever their other fields
 * hold.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.material.model.MaterialCategory;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

/**
 * One style of a business: what it looks like and what the server needs to make it.
 */
public class PhotoStyle extends DisplayableStyle {
    @SerializedName("combo_id")
    private String comboId;

    @SerializedName("style_name")
    private String styleName;

    @SerializedName("prompt")
    private String prompt;

    @SerializedName("prompt2")
    private String prompt2;

    @SerializedName("sort_number")
    private int sortNumber;

    /**
     * Face slots of the style, parceled as a typed list through FaceBean.CREATOR; it is null
     * unless the JSON, the constructor or setFaceList provides one.
     */
    @SerializedName("multi_face_list")
    private List<FaceBean> faceList;

    @SerializedName("extra_config")
    private String extraConfig;

    public PhotoStyle() {
    }

    public PhotoStyle(boolean isNew, boolean isHot, boolean isPro, List<String> genderList,
                      List<String> skinToneList, String language, String country, String styleId,
                      String comboId, String groupId, String businessType, MaterialCategory categoryId,
                      int bodyCategory, int creditNum, String styleName, String originPic,
                      String previewPic, String previewListPic, String previewVideo,
                      String previewVideoCover, String previewAnimeZip, String previewVideoWebp,
                      String prompt, String prompt2, int width, int height, int sortNumber,
                      List<FaceBean> faceList, String extraConfig) {
        setNew(isNew);
        setHot(isHot);
        setPro(isPro);
        setGenderList(genderList);
        setSkinToneList(skinToneList);
        setLanguage(language);
        setCountry(country);
        setStyleId(styleId);
        this.comboId = comboId;
        setGroupId(groupId);
        setBusinessType(businessType);
        setCategoryId(categoryId);
        setBodyCategory(bodyCategory);
        setCreditNum(creditNum);
        this.styleName = styleName;
        setOriginPic(originPic);
        setPreviewPic(previewPic);
        setPreviewListPic(previewListPic);
        setPreviewVideo(previewVideo);
        setPreviewVideoCover(previewVideoCover);
        setPreviewAnimeZip(previewAnimeZip);
        setPreviewVideoWebp(previewVideoWebp);
        this.prompt = prompt;
        this.prompt2 = prompt2;
        setWidth(width);
        setHeight(height);
        this.sortNumber = sortNumber;
        this.faceList = faceList;
        this.extraConfig = extraConfig;
    }

    @Nullable
    @Override
    public String getTitleText() {
        // The style name doubles as the displayed title, so setTitleText and setStyleName change
        // the same field.
        return styleName;
    }

    public void setTitleText(String titleText) {
        this.styleName = titleText;
    }

    /** The prompt text the style generates with. */
    public String getPromptText() {
        return prompt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhotoStyle)) {
            return false;
        }
        PhotoStyle that = (PhotoStyle) o;
        return Objects.equals(getBusinessType(), that.getBusinessType())
                && Objects.equals(getStyleId(), that.getStyleId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getBusinessType(), getStyleId());
    }

    public String getComboId() {
        return comboId;
    }

    public void setComboId(String comboId) {
        this.comboId = comboId;
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getPrompt2() {
        return prompt2;
    }

    public void setPrompt2(String prompt2) {
        this.prompt2 = prompt2;
    }

    public int getSortNumber() {
        return sortNumber;
    }

    public void setSortNumber(int sortNumber) {
        this.sortNumber = sortNumber;
    }

    public List<FaceBean> getFaceList() {
        return faceList;
    }

    public void setFaceList(List<FaceBean> faceList) {
        this.faceList = faceList;
    }

    public String getExtraConfig() {
        return extraConfig;
    }

    public void setExtraConfig(String extraConfig) {
        this.extraConfig = extraConfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data goes first; the order below is the layout that readFromParcel and the
        // Parcel constructor read back field for field.
        super.writeToParcel(dest, flags);
        dest.writeString(this.comboId);
        dest.writeString(this.styleName);
        dest.writeString(this.prompt);
        dest.writeString(this.prompt2);
        dest.writeInt(this.sortNumber);
        // writeTypedList marks a null list, and createTypedArrayList turns that mark back into
        // null on the reading side.
        dest.writeTypedList(this.faceList);
        dest.writeString(this.extraConfig);
    }

    /**
     * Refills this instance from a parcel made by writeToParcel. It must call the superclass first
     * and keep the same field order as the Parcel constructor, which repeats this code line for
     * line.
     */
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        this.comboId = source.readString();
        this.styleName = source.readString();
        this.prompt = source.readString();
        this.prompt2 = source.readString();
        this.sortNumber = source.readInt();
        this.faceList = source.createTypedArrayList(FaceBean.CREATOR);
        this.extraConfig = source.readString();
    }

    protected PhotoStyle(Parcel in) {
        // Lets the superclass read its fields before this class reads its own, mirroring
        // writeToParcel.
        super(in);
        this.comboId = in.readString();
        this.styleName = in.readString();
        this.prompt = in.readString();
        this.prompt2 = in.readString();
        this.sortNumber = in.readInt();
        this.faceList = in.createTypedArrayList(FaceBean.CREATOR);
        this.extraConfig = in.readString();
    }

    public static final Parcelable.Creator<PhotoStyle> CREATOR = new Parcelable.Creator<PhotoStyle>() {
        @Override
        public PhotoStyle createFromParcel(Parcel source) {
            return new PhotoStyle(source);
        }

        @Override
        public PhotoStyle[] newArray(int size) {
            return new PhotoStyle[size];
        }
    };
}
