/*
 * Describes one business loaded from JSON through the Gson field names: its texts, flags, tab
 * placement, action, entry, layout and url path, plus whatever BaseConfig holds. It moves between
 * components as a Parcel. writeToParcel lets the superclass write first and then writes these
 * fields in declaration order, while readFromParcel and the Parcel constructor read them back in
 * that same order. Enum fields cross the parcel as constant names through the enumNames, readEnum
 * and readEnumList helpers, except categoryId, which goes as its numeric id. Any field that is
 * added, removed or reordered has to change in all three methods together.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ai.photoart.fx.material.model.EntryType;
import com.ai.photoart.fx.material.model.LayoutType;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.material.model.TabCategory;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A business (feature) the server offers: how it is shown, where its styles are listed and the
 * path its tasks are posted to.
 */
public class PhotoStyleBusiness extends BaseConfig {
    @SerializedName("business_type")
    private String businessType;

    /**
     * Starts as MaterialCategory.NONE and keeps that value when the JSON has no category_id,
     * because Gson creates the object through the no-argument constructor.
     */
    @SerializedName("category_id")
    private MaterialCategory categoryId = MaterialCategory.NONE;

    @SerializedName("title")
    private String titleText;

    @SerializedName("intro")
    private String introText;

    @SerializedName("button_text")
    private String buttonText;

    @SerializedName("promote_res")
    private String promoteRes;

    @SerializedName("preview_video")
    private String previewVideo;

    /**
     * These boolean flags are false unless the JSON sets them, and each one is parceled as a
     * single byte.
     */
    @SerializedName("is_new")
    private boolean isNew;

    @SerializedName("is_hot")
    private boolean isHot;

    @SerializedName("is_pro")
    private boolean isPro;

    @SerializedName("is_ai")
    private boolean isAi;

    @SerializedName("is_show_square")
    private boolean isShowSquare;

    @SerializedName("is_shuffle_display")
    private boolean isShuffleDisplay;

    /**
     * Parceled as a list of constant names, so reordering the TabCategory constants leaves
     * existing parcels readable but renaming one does not; a null list stays null.
     */
    @SerializedName("tab_category_list")
    private List<TabCategory> tabCategoryList;

    @SerializedName("tab_category")
    private String tabCategory;

    @SerializedName("dynamic_tab_category")
    private TabCategory dynamicTabCategory;

    @SerializedName("action_type")
    private String actionType;

    @SerializedName("action_uri")
    private String actionUri;

    @SerializedName("style_id")
    private String styleId;

    /**
     * Like dynamicTabCategory and showLayoutType, this is parceled by name: a null value is
     * written as a null string and read back as null.
     */
    @SerializedName("entry_type")
    private EntryType entryType;

    @SerializedName("url_path")
    private String urlPath;

    @SerializedName("extra_config")
    private String extraConfig;

    @SerializedName("business_category")
    private String businessCategory;

    @SerializedName("compare_type")
    private String compareType;

    @SerializedName("credit_rule")
    private String creditRule;

    /**
     * Both scaleLevel and showLine are 0 when the JSON omits them and are parceled as plain ints.
     */
    @SerializedName("scale_level")
    private int scaleLevel;

    @SerializedName("show_layout_type")
    private LayoutType showLayoutType;

    @SerializedName("show_line")
    private int showLine;

    @SerializedName("similar_business")
    private String similarBusiness;

    /**
     * Gson uses this constructor, so the field initializer for categoryId runs before the JSON
     * values are applied.
     */
    public PhotoStyleBusiness() {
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

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getIntroText() {
        return introText;
    }

    public void setIntroText(String introText) {
        this.introText = introText;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getPromoteRes() {
        return promoteRes;
    }

    public void setPromoteRes(String promoteRes) {
        this.promoteRes = promoteRes;
    }

    public String getPreviewVideo() {
        return previewVideo;
    }

    public void setPreviewVideo(String previewVideo) {
        this.previewVideo = previewVideo;
    }

    public boolean isNew() {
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

    public boolean isAi() {
        return isAi;
    }

    public void setAi(boolean isAi) {
        this.isAi = isAi;
    }

    public boolean isShowSquare() {
        return isShowSquare;
    }

    public void setShowSquare(boolean isShowSquare) {
        this.isShowSquare = isShowSquare;
    }

    public boolean isShuffleDisplay() {
        return isShuffleDisplay;
    }

    public void setShuffleDisplay(boolean isShuffleDisplay) {
        this.isShuffleDisplay = isShuffleDisplay;
    }

    public List<TabCategory> getTabCategoryList() {
        return tabCategoryList;
    }

    public void setTabCategoryList(List<TabCategory> tabCategoryList) {
        this.tabCategoryList = tabCategoryList;
    }

    public String getTabCategory() {
        return tabCategory;
    }

    public void setTabCategory(String tabCategory) {
        this.tabCategory = tabCategory;
    }

    public TabCategory getDynamicTabCategory() {
        return dynamicTabCategory;
    }

    public void setDynamicTabCategory(TabCategory dynamicTabCategory) {
        this.dynamicTabCategory = dynamicTabCategory;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getActionUri() {
        return actionUri;
    }

    public void setActionUri(String actionUri) {
        this.actionUri = actionUri;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public EntryType getEntryType() {
        return entryType;
    }

    public void setEntryType(EntryType entryType) {
        this.entryType = entryType;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    public String getExtraConfig() {
        return extraConfig;
    }

    public void setExtraConfig(String extraConfig) {
        this.extraConfig = extraConfig;
    }

    public String getBusinessCategory() {
        return businessCategory;
    }

    public void setBusinessCategory(String businessCategory) {
        this.businessCategory = businessCategory;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public String getCreditRule() {
        return creditRule;
    }

    public void setCreditRule(String creditRule) {
        this.creditRule = creditRule;
    }

    public int getScaleLevel() {
        return scaleLevel;
    }

    public void setScaleLevel(int scaleLevel) {
        this.scaleLevel = scaleLevel;
    }

    public LayoutType getShowLayoutType() {
        return showLayoutType;
    }

    public void setShowLayoutType(LayoutType showLayoutType) {
        this.showLayoutType = showLayoutType;
    }

    public int getShowLine() {
        return showLine;
    }

    public void setShowLine(int showLine) {
        this.showLine = showLine;
    }

    public String getSimilarBusiness() {
        return similarBusiness;
    }

    public void setSimilarBusiness(String similarBusiness) {
        this.similarBusiness = similarBusiness;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data comes first; everything after it is the layout that readFromParcel and
        // the Parcel constructor expect, field for field.
        super.writeToParcel(dest, flags);
        dest.writeString(this.businessType);
        // Unlike the other enums, the category travels as its numeric id and is rebuilt by
        // MaterialCategory.fromId. getId() is called directly, so categoryId has to be non-null at
        // this point.
        dest.writeInt(this.categoryId.getId());
        dest.writeString(this.titleText);
        dest.writeString(this.introText);
        dest.writeString(this.buttonText);
        dest.writeString(this.promoteRes);
        dest.writeString(this.previewVideo);
        // Six flags follow as bytes, 1 for true and 0 for false; the readers treat any nonzero
        // byte as true.
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isHot ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPro ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAi ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShowSquare ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShuffleDisplay ? (byte) 1 : (byte) 0);
        // enumNames returns null for a null list. writeStringList records that null, so
        // createStringArrayList returns null on the reading side.
        dest.writeStringList(enumNames(this.tabCategoryList));
        dest.writeString(this.tabCategory);
        // A null enum is written as a null string, and readEnum maps it back to null, so a missing
        // value survives the round trip.
        dest.writeString(this.dynamicTabCategory == null ? null : this.dynamicTabCategory.name());
        dest.writeString(this.actionType);
        dest.writeString(this.actionUri);
        dest.writeString(this.styleId);
        dest.writeString(this.entryType == null ? null : this.entryType.name());
        dest.writeString(this.urlPath);
        dest.writeString(this.extraConfig);
        dest.writeString(this.businessCategory);
        dest.writeString(this.compareType);
        dest.writeString(this.creditRule);
        dest.writeInt(this.scaleLevel);
        // showLayoutType goes by name like the other enums and sits between the two ints
        // scaleLevel and showLine.
        dest.writeString(this.showLayoutType == null ? null : this.showLayoutType.name());
        dest.writeInt(this.showLine);
        dest.writeString(this.similarBusiness);
    }

    /**
     * Refills an existing instance from a parcel made by writeToParcel, calling the superclass
     * first. It repeats the Parcel constructor line for line, so a change to the field order has
     * to be made in both.
     */
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        this.businessType = source.readString();
        // The id read here replaces the NONE default with whatever MaterialCategory.fromId returns
        // for it.
        this.categoryId = MaterialCategory.fromId(source.readInt());
        this.titleText = source.readString();
        this.introText = source.readString();
        this.buttonText = source.readString();
        this.promoteRes = source.readString();
        this.previewVideo = source.readString();
        this.isNew = source.readByte() != 0;
        this.isHot = source.readByte() != 0;
        this.isPro = source.readByte() != 0;
        this.isAi = source.readByte() != 0;
        this.isShowSquare = source.readByte() != 0;
        this.isShuffleDisplay = source.readByte() != 0;
        // The list is rebuilt as a new ArrayList. A stored name that matches no TabCategory
        // constant makes Enum.valueOf throw IllegalArgumentException, and the whole read fails.
        this.tabCategoryList = readEnumList(TabCategory.class, source.createStringArrayList());
        this.tabCategory = source.readString();
        this.dynamicTabCategory = readEnum(TabCategory.class, source.readString());
        this.actionType = source.readString();
        this.actionUri = source.readString();
        this.styleId = source.readString();
        this.entryType = readEnum(EntryType.class, source.readString());
        this.urlPath = source.readString();
        this.extraConfig = source.readString();
        this.businessCategory = source.readString();
        this.compareType = source.readString();
        this.creditRule = source.readString();
        this.scaleLevel = source.readInt();
        this.showLayoutType = readEnum(LayoutType.class, source.readString());
        this.showLine = source.readInt();
        this.similarBusiness = source.readString();
    }

    protected PhotoStyleBusiness(Parcel in) {
        // Used by CREATOR; reads the superclass part first, then the same fields in the same order
        // as readFromParcel.
        super(in);
        this.businessType = in.readString();
        this.categoryId = MaterialCategory.fromId(in.readInt());
        this.titleText = in.readString();
        this.introText = in.readString();
        this.buttonText = in.readString();
        this.promoteRes = in.readString();
        this.previewVideo = in.readString();
        this.isNew = in.readByte() != 0;
        this.isHot = in.readByte() != 0;
        this.isPro = in.readByte() != 0;
        this.isAi = in.readByte() != 0;
        this.isShowSquare = in.readByte() != 0;
        this.isShuffleDisplay = in.readByte() != 0;
        this.tabCategoryList = readEnumList(TabCategory.class, in.createStringArrayList());
        this.tabCategory = in.readString();
        this.dynamicTabCategory = readEnum(TabCategory.class, in.readString());
        this.actionType = in.readString();
        this.actionUri = in.readString();
        this.styleId = in.readString();
        this.entryType = readEnum(EntryType.class, in.readString());
        this.urlPath = in.readString();
        this.extraConfig = in.readString();
        this.businessCategory = in.readString();
        this.compareType = in.readString();
        this.creditRule = in.readString();
        this.scaleLevel = in.readInt();
        this.showLayoutType = readEnum(LayoutType.class, in.readString());
        this.showLine = in.readInt();
        this.similarBusiness = in.readString();
    }

    /**
     * Maps names back to constants of type in their stored order; for example, two names give a
     * two-element list. A null list gives null and an empty list gives an empty one. Each name
     * must match a constant exactly, case included, or Enum.valueOf throws
     * IllegalArgumentException.
     */
    private static <E extends Enum<E>> List<E> readEnumList(Class<E> type, List<String> names) {
        if (names == null) {
            return null;
        }
        List<E> list = new ArrayList<>();
        for (String name : names) {
            list.add(Enum.valueOf(type, name));
        }
        return list;
    }

    /**
     * The inverse of readEnumList: keeps the order and replaces each constant with name(), so a
     * null list gives null and an empty list gives an empty one. Names are used rather than
     * ordinals, so the result does not depend on where a constant sits in its enum.
     */
    private static List<String> enumNames(List<? extends Enum<?>> list) {
        if (list == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (Enum<?> e : list) {
            names.add(e.name());
        }
        return names;
    }

    /**
     * A null string stands for a field that was null when written. Any other string must be the
     * exact name of a constant of type, or Enum.valueOf throws IllegalArgumentException.
     */
    private static <E extends Enum<E>> E readEnum(Class<E> type, String name) {
        return name == null ? null : Enum.valueOf(type, name);
    }

    /**
     * Android uses this to rebuild the object from a parcel through the protected constructor;
     * newArray only allocates an empty array of the given size.
     */
    public static final Parcelable.Creator<PhotoStyleBusiness> CREATOR = new Parcelable.Creator<PhotoStyleBusiness>() {
        @Override
        public PhotoStyleBusiness createFromParcel(Parcel source) {
            return new PhotoStyleBusiness(source);
        }

        @Override
        public PhotoStyleBusiness[] newArray(int size) {
            return new PhotoStyleBusiness[size];
        }
    };
}
