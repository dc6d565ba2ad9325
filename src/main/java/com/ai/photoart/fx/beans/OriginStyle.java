/*
 * Maps one server style entry through Gson on top of what BaseConfig holds: flags, audience lists,
 * ids, names, media links, prompts, size and sort data, face slots and, for a group, child styles.
 * Each field has a plain getter and setter with no logic of its own. The object also travels
 * through a Parcel, where the superclass writes first and then every field here follows in one
 * fixed order. writeToParcel, readFromParcel and the Parcel constructor must all share that order;
 * a mismatch makes every later field read the wrong bytes.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ai.photoart.fx.material.model.MaterialCategory;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A style or a style group as the server sends it (a group has a child list); see
 * repository.ConfigRepository.toDisplayableStyles.
 */
public class OriginStyle extends BaseConfig {
    /**
     * The three flags default to false when their keys are missing from the JSON.
     */
    @SerializedName("is_new")
    private boolean isNew;

    @SerializedName("is_hot")
    private boolean isHot;

    @SerializedName("is_pro")
    private boolean isPro;

    /**
     * The JSON key skin_tone differs from the field name skinToneList. The annotation, not the
     * field name, ties them, so the key must stay if the field is renamed.
     */
    @SerializedName("gender")
    private List<String> gender;

    @SerializedName("skin_tone")
    private List<String> skinToneList;

    /**
     * Three separate string ids that nothing here links; any of them is null when the server omits
     * it.
     */
    @SerializedName("style_id")
    private String styleId;

    @SerializedName("combo_id")
    private String comboId;

    @SerializedName("group_id")
    private String groupId;

    @SerializedName("business_type")
    private String businessType;

    /**
     * Starts as NONE through the field initializer, which runs because Gson builds the object with
     * the no-arg constructor, so an absent category_id key leaves it at NONE. In a Parcel it
     * travels as the int from getId and comes back through MaterialCategory.fromId.
     */
    @SerializedName("category_id")
    private MaterialCategory categoryId = MaterialCategory.NONE;

    @SerializedName("body_category")
    private int bodyCategory;

    /**
     * An int from the server, 0 when the key is absent.
     */
    @SerializedName("credit_num")
    private int creditNum;

    @SerializedName("style_name")
    private String styleName;

    @SerializedName("group_name")
    private String groupName;

    /**
     * The media fields from here through previewVideoWebp are strings taken as sent, and each may
     * be null.
     */
    @SerializedName("origin_pic")
    private String originPic;

    @SerializedName("preview_pic")
    private String previewPic;

    @SerializedName("preview_list_pic")
    private String previewListPic;

    @SerializedName("preview_video")
    private String previewVideo;

    @SerializedName("preview_video_cover")
    private String previewVideoCover;

    @SerializedName("preview_anime_zip")
    private String previewAnimeZip;

    @SerializedName("preview_video_webp")
    private String previewVideoWebp;

    @SerializedName("prompt")
    private String prompt;

    @SerializedName("prompt2")
    private String prompt2;

    /**
     * width and height are ints, 0 when absent; nothing here checks them.
     */
    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    @SerializedName("sort_number")
    private int sortNumber;

    /**
     * The style's face slots as FaceBean objects. When parceled, each slot keeps pos and bounds
     * but loses any rect set on the device, so its getFaceRect falls back to the bounds after the
     * trip.
     */
    @SerializedName("multi_face_list")
    private List<FaceBean> multiFaceList;

    @SerializedName("extra_config")
    private String extraConfig;

    /**
     * Holds PhotoStyle items and is parceled through PhotoStyle.CREATOR, so any change to
     * PhotoStyle's parcel format affects this list too.
     */
    @SerializedName("child_list")
    private List<PhotoStyle> childList;

    public OriginStyle() {
    }

    public boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean getIsHot() {
        return isHot;
    }

    public void setIsHot(boolean isHot) {
        this.isHot = isHot;
    }

    public boolean getIsPro() {
        return isPro;
    }

    public void setIsPro(boolean isPro) {
        this.isPro = isPro;
    }

    public List<String> getGender() {
        return gender;
    }

    public void setGender(List<String> gender) {
        this.gender = gender;
    }

    public List<String> getSkinToneList() {
        return skinToneList;
    }

    public void setSkinToneList(List<String> skinToneList) {
        this.skinToneList = skinToneList;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public String getComboId() {
        return comboId;
    }

    public void setComboId(String comboId) {
        this.comboId = comboId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public MaterialCategory getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(MaterialCategory categoryId) {
        this.categoryId = categoryId;
    }

    public int getBodyCategory() {
        return bodyCategory;
    }

    public void setBodyCategory(int bodyCategory) {
        this.bodyCategory = bodyCategory;
    }

    public int getCreditNum() {
        return creditNum;
    }

    public void setCreditNum(int creditNum) {
        this.creditNum = creditNum;
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getOriginPic() {
        return originPic;
    }

    public void setOriginPic(String originPic) {
        this.originPic = originPic;
    }

    public String getPreviewPic() {
        return previewPic;
    }

    public void setPreviewPic(String previewPic) {
        this.previewPic = previewPic;
    }

    public String getPreviewListPic() {
        return previewListPic;
    }

    public void setPreviewListPic(String previewListPic) {
        this.previewListPic = previewListPic;
    }

    public String getPreviewVideo() {
        return previewVideo;
    }

    public void setPreviewVideo(String previewVideo) {
        this.previewVideo = previewVideo;
    }

    public String getPreviewVideoCover() {
        return previewVideoCover;
    }

    public void setPreviewVideoCover(String previewVideoCover) {
        this.previewVideoCover = previewVideoCover;
    }

    public String getPreviewAnimeZip() {
        return previewAnimeZip;
    }

    public void setPreviewAnimeZip(String previewAnimeZip) {
        this.previewAnimeZip = previewAnimeZip;
    }

    public String getPreviewVideoWebp() {
        return previewVideoWebp;
    }

    public void setPreviewVideoWebp(String previewVideoWebp) {
        this.previewVideoWebp = previewVideoWebp;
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

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getSortNumber() {
        return sortNumber;
    }

    public void setSortNumber(int sortNumber) {
        this.sortNumber = sortNumber;
    }

    public List<FaceBean> getMultiFaceList() {
        return multiFaceList;
    }

    public void setMultiFaceList(List<FaceBean> multiFaceList) {
        this.multiFaceList = multiFaceList;
    }

    public String getExtraConfig() {
        return extraConfig;
    }

    public void setExtraConfig(String extraConfig) {
        this.extraConfig = extraConfig;
    }

    public List<PhotoStyle> getChildList() {
        return childList;
    }

    public void setChildList(List<PhotoStyle> childList) {
        this.childList = childList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super writes the BaseConfig fields first. The constructor and readFromParcel also call
        // super first, so the fields of this class always follow them.
        super.writeToParcel(dest, flags);
        // Each flag takes one byte, 1 or 0, and is read back as true for any nonzero value.
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isHot ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPro ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.gender);
        dest.writeStringList(this.skinToneList);
        dest.writeString(this.styleId);
        dest.writeString(this.comboId);
        dest.writeString(this.groupId);
        dest.writeString(this.businessType);
        // categoryId must be non-null here, since getId is called on it; the field initializer
        // supplies NONE.
        dest.writeInt(this.categoryId.getId());
        dest.writeInt(this.bodyCategory);
        dest.writeInt(this.creditNum);
        dest.writeString(this.styleName);
        dest.writeString(this.groupName);
        dest.writeString(this.originPic);
        dest.writeString(this.previewPic);
        dest.writeString(this.previewListPic);
        dest.writeString(this.previewVideo);
        dest.writeString(this.previewVideoCover);
        dest.writeString(this.previewAnimeZip);
        dest.writeString(this.previewVideoWebp);
        dest.writeString(this.prompt);
        dest.writeString(this.prompt2);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.sortNumber);
        // writeTypedList writes a count and each element's own writeToParcel, without class names.
        // The reader must therefore name the creator, as createTypedArrayList(FaceBean.CREATOR)
        // does. A null list is written as a marker and read back as null.
        dest.writeTypedList(this.multiFaceList);
        dest.writeString(this.extraConfig);
        // childList goes last, and both readers end with it too.
        dest.writeTypedList(this.childList);
    }

    /**
     * Overwrites this object in place, reading exactly what writeToParcel wrote, in the same order
     * as the constructor below; it must change together with both.
     */
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        this.isNew = source.readByte() != 0;
        this.isHot = source.readByte() != 0;
        this.isPro = source.readByte() != 0;
        this.gender = source.createStringArrayList();
        this.skinToneList = source.createStringArrayList();
        this.styleId = source.readString();
        this.comboId = source.readString();
        this.groupId = source.readString();
        this.businessType = source.readString();
        // Mirrors the getId write, turning the stored int back into a MaterialCategory.
        this.categoryId = MaterialCategory.fromId(source.readInt());
        this.bodyCategory = source.readInt();
        this.creditNum = source.readInt();
        this.styleName = source.readString();
        this.groupName = source.readString();
        this.originPic = source.readString();
        this.previewPic = source.readString();
        this.previewListPic = source.readString();
        this.previewVideo = source.readString();
        this.previewVideoCover = source.readString();
        this.previewAnimeZip = source.readString();
        this.previewVideoWebp = source.readString();
        this.prompt = source.readString();
        this.prompt2 = source.readString();
        this.width = source.readInt();
        this.height = source.readInt();
        this.sortNumber = source.readInt();
        this.multiFaceList = source.createTypedArrayList(FaceBean.CREATOR);
        this.extraConfig = source.readString();
        this.childList = source.createTypedArrayList(PhotoStyle.CREATOR);
    }

    /**
     * Called by CREATOR; super(in) reads the BaseConfig part before any field of this class.
     */
    protected OriginStyle(Parcel in) {
        super(in);
        this.isNew = in.readByte() != 0;
        this.isHot = in.readByte() != 0;
        this.isPro = in.readByte() != 0;
        this.gender = in.createStringArrayList();
        this.skinToneList = in.createStringArrayList();
        this.styleId = in.readString();
        this.comboId = in.readString();
        this.groupId = in.readString();
        this.businessType = in.readString();
        this.categoryId = MaterialCategory.fromId(in.readInt());
        this.bodyCategory = in.readInt();
        this.creditNum = in.readInt();
        this.styleName = in.readString();
        this.groupName = in.readString();
        this.originPic = in.readString();
        this.previewPic = in.readString();
        this.previewListPic = in.readString();
        this.previewVideo = in.readString();
        this.previewVideoCover = in.readString();
        this.previewAnimeZip = in.readString();
        this.previewVideoWebp = in.readString();
        this.prompt = in.readString();
        this.prompt2 = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.sortNumber = in.readInt();
        this.multiFaceList = in.createTypedArrayList(FaceBean.CREATOR);
        this.extraConfig = in.readString();
        this.childList = in.createTypedArrayList(PhotoStyle.CREATOR);
    }

    /**
     * Builds through the Parcel constructor, so readFromParcel plays no part in creating instances
     * here.
     */
    public static final Parcelable.Creator<OriginStyle> CREATOR = new Parcelable.Creator<OriginStyle>() {
        @Override
        public OriginStyle createFromParcel(Parcel source) {
            return new OriginStyle(source);
        }

        @Override
        public OriginStyle[] newArray(int size) {
            return new OriginStyle[size];
        }
    };
}
