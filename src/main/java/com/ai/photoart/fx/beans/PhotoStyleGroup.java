/*
 * Bundles several styles of one business into a single displayable item, adding a group name and a
 * child PhotoStyle list to the fields of DisplayableStyle. The long constructor sets inherited
 * fields through setters and, unlike PhotoStyle's, takes no style id. For Parcel, the superclass
 * part is written first, then the name, then the children. Each child is nested through
 * PhotoStyle's own writeToParcel and rebuilt with PhotoStyle.CREATOR.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.material.model.MaterialCategory;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A group of styles of one business, shown as one item.
 */
public class PhotoStyleGroup extends DisplayableStyle {
    @SerializedName("group_name")
    private String groupName;

    /**
     * Children are kept in the order given. They are parceled as a typed list, so a null list
     * stays null and each element carries its full PhotoStyle data.
     */
    @SerializedName("child_list")
    private List<PhotoStyle> childList;

    public PhotoStyleGroup() {
    }

    public PhotoStyleGroup(boolean isNew, boolean isHot, boolean isPro, List<String> genderList,
                           List<String> skinToneList, String language, String country, String groupId,
                           String businessType, MaterialCategory categoryId, int bodyCategory, int creditNum,
                           String groupName, String originPic, String previewPic, String previewListPic,
                           String previewVideo, String previewVideoCover, String previewAnimeZip,
                           String previewVideoWebp, int width, int height, List<PhotoStyle> childList) {
        setNew(isNew);
        setHot(isHot);
        setPro(isPro);
        setGenderList(genderList);
        setSkinToneList(skinToneList);
        setLanguage(language);
        setCountry(country);
        setGroupId(groupId);
        setBusinessType(businessType);
        setCategoryId(categoryId);
        setBodyCategory(bodyCategory);
        setCreditNum(creditNum);
        this.groupName = groupName;
        setOriginPic(originPic);
        setPreviewPic(previewPic);
        setPreviewListPic(previewListPic);
        setPreviewVideo(previewVideo);
        setPreviewVideoCover(previewVideoCover);
        setPreviewAnimeZip(previewAnimeZip);
        setPreviewVideoWebp(previewVideoWebp);
        setWidth(width);
        setHeight(height);
        this.childList = childList;
    }

    @Nullable
    @Override
    public String getTitleText() {
        // The group name is the displayed title. This class has no setTitleText of its own, so the
        // title changes only through setGroupName.
        return groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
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
        // The order is superclass part, name, children. readFromParcel and the Parcel constructor
        // must read in exactly this order, or the child list would be read from the wrong bytes.
        super.writeToParcel(dest, flags);
        dest.writeString(this.groupName);
        dest.writeTypedList(this.childList);
    }

    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        this.groupName = source.readString();
        // Replaces the child list with a new list built from the parcel rather than updating the
        // existing one, so references to the old list keep the old children.
        this.childList = source.createTypedArrayList(PhotoStyle.CREATOR);
    }

    protected PhotoStyleGroup(Parcel in) {
        // Used by CREATOR; mirrors readFromParcel so that both stay in step with writeToParcel.
        super(in);
        this.groupName = in.readString();
        this.childList = in.createTypedArrayList(PhotoStyle.CREATOR);
    }

    public static final Parcelable.Creator<PhotoStyleGroup> CREATOR = new Parcelable.Creator<PhotoStyleGroup>() {
        @Override
        public PhotoStyleGroup createFromParcel(Parcel source) {
            return new PhotoStyleGroup(source);
        }

        @Override
        public PhotoStyleGroup[] newArray(int size) {
            return new PhotoStyleGroup[size];
        }
    };
}
