/*
 * Abstract base for list items parsed from server JSON. Gson's @SerializedName maps the snake_case
 * keys onto flags, targeting lists, ids, an int credit number, preview media and preview size.
 * Getters derive the first gender or skin tone and a preview aspect ratio, and subclasses supply
 * the title. writeToParcel, readFromParcel and the Parcel constructor carry every field after
 * BaseConfig's language and country, in one fixed order that all three must keep.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.material.model.MaterialCategory;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * What a style list shows of an item: a style, a group of styles or a recommend.
 */
public abstract class DisplayableStyle extends BaseConfig {
    /**
     * Read by isNew, which overrides BaseConfig's constant false.
     */
    @SerializedName("is_new")
    private boolean isNew;

    @SerializedName("is_hot")
    private boolean isHot;

    /**
     * The three flags are parcelled as single bytes, 1 for true and 0 for false.
     */
    @SerializedName("is_pro")
    private boolean isPro;

    /**
     * Only the first entry is read, by getGender; null and empty both mean no gender.
     */
    @SerializedName("gender")
    private List<String> genderList;

    @SerializedName("skin_tone")
    private List<String> skinToneList;

    /**
     * The ids and the business type are parcelled as plain strings, and null survives the round
     * trip.
     */
    @SerializedName("style_id")
    private String styleId;

    @SerializedName("group_id")
    private String groupId;

    @SerializedName("business_type")
    private String businessType;

    /**
     * Starts as NONE; writeToParcel calls getId() on it, so it must never be set to null.
     */
    @SerializedName("category_id")
    private MaterialCategory categoryId = MaterialCategory.NONE;

    /**
     * Parcelled as a plain int, right after the category id.
     */
    @SerializedName("body_category")
    private int bodyCategory;

    @SerializedName("credit_num")
    private int creditNum;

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

    /**
     * Together with height, gives the preview ratio; zero or negative values make
     * getPreviewPicRatio return 1.
     */
    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    /**
     * Leaves every field at its default, with categoryId at NONE.
     */
    public DisplayableStyle() {
    }

    /**
     * Subclasses supply the title; null is allowed.
     */
    @Nullable
    public abstract String getTitleText();

    /** The animation (Lottie zip) shown as preview. */
    public String getPreviewLottie() {
        // Reads the same field as getPreviewAnimeZip, under a second name.
        return previewAnimeZip;
    }

    /** Width over height of the preview; 1 when the size is not known. */
    public float getPreviewPicRatio() {
        // Example: 720 by 1280 gives 0.5625; the float cast keeps the fraction that int division
        // would drop.
        return width > 0 && height > 0 ? (float) width / height : 1f;
    }

    /** The first gender the item is for, or null when it is for all. */
    @Nullable
    public String getGender() {
        // Example: ["female", "male"] gives "female"; an empty list gives null, just like a
        // missing one.
        return genderList == null || genderList.isEmpty() ? null : genderList.get(0);
    }

    @Nullable
    public String getGenderStr() {
        // Returns the same value as getGender.
        return getGender();
    }

    /** The first skin tone the item is for, or null when it is for all. */
    @Nullable
    public String getSkinTone() {
        // Works like getGender, but on skinToneList.
        return skinToneList == null || skinToneList.isEmpty() ? null : skinToneList.get(0);
    }

    public boolean isNew() {
        // Overrides BaseConfig.isNew, which always returns false, with the flag from JSON or from
        // the parcel.
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isHot() {
        return isHot;
    }

    public void setHot(boolean isHot) {
        this.isHot = isHot;
    }

    public boolean isPro() {
        return isPro;
    }

    public void setPro(boolean isPro) {
        this.isPro = isPro;
    }

    public List<String> getGenderList() {
        return genderList;
    }

    public void setGenderList(List<String> genderList) {
        this.genderList = genderList;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent fields (language, country) go first, because the Parcel constructor reads
        // them through super before anything else.
        super.writeToParcel(dest, flags);
        // On the read side, readByte() != 0 turns any nonzero byte back into true.
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isHot ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPro ? (byte) 1 : (byte) 0);
        // The lists are written with writeStringList and read back with createStringArrayList,
        // which returns null for a list written as null.
        dest.writeStringList(this.genderList);
        dest.writeStringList(this.skinToneList);
        dest.writeString(this.styleId);
        dest.writeString(this.groupId);
        dest.writeString(this.businessType);
        // The category travels as its int id and comes back through MaterialCategory.fromId.
        dest.writeInt(this.categoryId.getId());
        dest.writeInt(this.bodyCategory);
        dest.writeInt(this.creditNum);
        dest.writeString(this.originPic);
        dest.writeString(this.previewPic);
        dest.writeString(this.previewListPic);
        dest.writeString(this.previewVideo);
        dest.writeString(this.previewVideoCover);
        dest.writeString(this.previewAnimeZip);
        dest.writeString(this.previewVideoWebp);
        // Width and height close the parcel; any field added later must go at the same place in
        // the write, in readFromParcel and in the Parcel constructor, or every later read shifts.
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    /**
     * Refills this instance, parent fields included, from a parcel positioned where writeToParcel
     * began.
     */
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        this.isNew = source.readByte() != 0;
        this.isHot = source.readByte() != 0;
        this.isPro = source.readByte() != 0;
        // A list written as null reads back as null, so getGender and getSkinTone still treat it
        // as no target.
        this.genderList = source.createStringArrayList();
        this.skinToneList = source.createStringArrayList();
        this.styleId = source.readString();
        this.groupId = source.readString();
        this.businessType = source.readString();
        this.categoryId = MaterialCategory.fromId(source.readInt());
        this.bodyCategory = source.readInt();
        this.creditNum = source.readInt();
        this.originPic = source.readString();
        this.previewPic = source.readString();
        this.previewListPic = source.readString();
        this.previewVideo = source.readString();
        this.previewVideoCover = source.readString();
        this.previewAnimeZip = source.readString();
        this.previewVideoWebp = source.readString();
        this.width = source.readInt();
        this.height = source.readInt();
    }

    /**
     * Makes the same reads as readFromParcel; subclasses call this so that their own fields follow
     * these in the parcel.
     */
    protected DisplayableStyle(Parcel in) {
        super(in);
        this.isNew = in.readByte() != 0;
        this.isHot = in.readByte() != 0;
        this.isPro = in.readByte() != 0;
        this.genderList = in.createStringArrayList();
        this.skinToneList = in.createStringArrayList();
        this.styleId = in.readString();
        this.groupId = in.readString();
        this.businessType = in.readString();
        this.categoryId = MaterialCategory.fromId(in.readInt());
        this.bodyCategory = in.readInt();
        this.creditNum = in.readInt();
        this.originPic = in.readString();
        this.previewPic = in.readString();
        this.previewListPic = in.readString();
        this.previewVideo = in.readString();
        this.previewVideoCover = in.readString();
        this.previewAnimeZip = in.readString();
        this.previewVideoWebp = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
    }
}
