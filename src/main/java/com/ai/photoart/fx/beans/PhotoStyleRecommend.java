/*
 * Describes one server-sent recommendation on top of the fields it inherits from DisplayableStyle,
 * filled from JSON through the Gson SerializedName keys and passed between components as a
 * Parcelable. Parceling always handles the superclass part first and then this class's fields in
 * one fixed order, so writeToParcel, readFromParcel and the Parcel constructor must stay in step.
 * The three enum fields travel as their constant names and come back through readEnum, which keeps
 * null as null.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ai.photoart.fx.material.model.RecommendOpType;
import com.ai.photoart.fx.material.model.StyleType;
import com.ai.photoart.fx.material.model.TabCategory;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An item the server recommends (banner, pop-up, push, discover card): it points at a business
 * or style and says where and how it is shown.
 */
public class PhotoStyleRecommend extends DisplayableStyle {
    /**
     * Each SerializedName gives the JSON key Gson uses for the field, so a Java field can be
     * renamed freely, but changing the annotation string changes which key is read.
     */
    @SerializedName("title")
    private String titleText;

    @SerializedName("intro")
    private String introText;

    @SerializedName("button_text")
    private String buttonText;

    @SerializedName("promote_res")
    private String promoteRes;

    @SerializedName("promote_icon")
    private String promoteIcon;

    @SerializedName("is_ai")
    private boolean isAi;

    @SerializedName("action_type")
    private String actionType;

    @SerializedName("action_uri")
    private String actionUri;

    @SerializedName("op_type")
    private RecommendOpType opType;

    @SerializedName("dynamic_tab_category")
    private TabCategory dynamicTabCategory;

    /**
     * A primitive int, so a missing key or an unset value reads as 0, and it is always written to
     * the parcel.
     */
    @SerializedName("dynamic_position")
    private int dynamicPosition;

    @SerializedName("style_type")
    private StyleType styleType;

    @SerializedName("prompt")
    private String prompt;

    /**
     * May be null when the key is absent; writeStringList and createStringArrayList keep null
     * distinct from an empty list across a parcel.
     */
    @SerializedName("origin_pic_list")
    private List<String> originPicList;

    @SerializedName("extra_config")
    private String extraConfig;

    public PhotoStyleRecommend() {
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

    public String getPromoteIcon() {
        return promoteIcon;
    }

    public void setPromoteIcon(String promoteIcon) {
        this.promoteIcon = promoteIcon;
    }

    public boolean isAi() {
        return isAi;
    }

    public void setAi(boolean isAi) {
        this.isAi = isAi;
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

    public RecommendOpType getOpType() {
        return opType;
    }

    public void setOpType(RecommendOpType opType) {
        this.opType = opType;
    }

    public TabCategory getDynamicTabCategory() {
        return dynamicTabCategory;
    }

    public void setDynamicTabCategory(TabCategory dynamicTabCategory) {
        this.dynamicTabCategory = dynamicTabCategory;
    }

    public int getDynamicPosition() {
        return dynamicPosition;
    }

    public void setDynamicPosition(int dynamicPosition) {
        this.dynamicPosition = dynamicPosition;
    }

    public StyleType getStyleType() {
        return styleType;
    }

    public void setStyleType(StyleType styleType) {
        this.styleType = styleType;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public List<String> getOriginPicList() {
        return originPicList;
    }

    public void setOriginPicList(List<String> originPicList) {
        this.originPicList = originPicList;
    }

    public String getExtraConfig() {
        return extraConfig;
    }

    public void setExtraConfig(String extraConfig) {
        this.extraConfig = extraConfig;
    }

    /**
     * Returns 0 because no file descriptors are written; this replaces whatever value the
     * superclass gives.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes its fields first, and both readers call super before reading this
        // class's fields, so moving this call would shift every later read.
        super.writeToParcel(dest, flags);
        dest.writeString(this.titleText);
        dest.writeString(this.introText);
        dest.writeString(this.buttonText);
        dest.writeString(this.promoteRes);
        dest.writeString(this.promoteIcon);
        // isAi is packed into a single byte, 1 or 0, and read back with nonzero meaning true.
        dest.writeByte(this.isAi ? (byte) 1 : (byte) 0);
        dest.writeString(this.actionType);
        dest.writeString(this.actionUri);
        // Enums are written by name() rather than by ordinal, so reordering constants does not
        // disturb reading, but renaming or removing a constant makes readEnum throw on a parcel
        // that still holds the old name.
        dest.writeString(this.opType == null ? null : this.opType.name());
        dest.writeString(this.dynamicTabCategory == null ? null : this.dynamicTabCategory.name());
        dest.writeInt(this.dynamicPosition);
        dest.writeString(this.styleType == null ? null : this.styleType.name());
        dest.writeString(this.prompt);
        dest.writeStringList(this.originPicList);
        dest.writeString(this.extraConfig);
    }

    public void readFromParcel(Parcel source) {
        // Refills an existing instance in exactly the order the Parcel constructor below uses,
        // starting with the superclass part.
        super.readFromParcel(source);
        this.titleText = source.readString();
        this.introText = source.readString();
        this.buttonText = source.readString();
        this.promoteRes = source.readString();
        this.promoteIcon = source.readString();
        this.isAi = source.readByte() != 0;
        this.actionType = source.readString();
        this.actionUri = source.readString();
        this.opType = readEnum(RecommendOpType.class, source.readString());
        this.dynamicTabCategory = readEnum(TabCategory.class, source.readString());
        this.dynamicPosition = source.readInt();
        this.styleType = readEnum(StyleType.class, source.readString());
        this.prompt = source.readString();
        this.originPicList = source.createStringArrayList();
        this.extraConfig = source.readString();
    }

    protected PhotoStyleRecommend(Parcel in) {
        super(in);
        this.titleText = in.readString();
        this.introText = in.readString();
        this.buttonText = in.readString();
        this.promoteRes = in.readString();
        this.promoteIcon = in.readString();
        this.isAi = in.readByte() != 0;
        this.actionType = in.readString();
        this.actionUri = in.readString();
        this.opType = readEnum(RecommendOpType.class, in.readString());
        this.dynamicTabCategory = readEnum(TabCategory.class, in.readString());
        this.dynamicPosition = in.readInt();
        this.styleType = readEnum(StyleType.class, in.readString());
        this.prompt = in.readString();
        this.originPicList = in.createStringArrayList();
        this.extraConfig = in.readString();
    }

    /**
     * Turns a name written by writeToParcel back into a constant: a null name gives null, and any
     * other name must match a constant of type exactly or Enum.valueOf throws
     * IllegalArgumentException.
     */
    private static <E extends Enum<E>> E readEnum(Class<E> type, String name) {
        return name == null ? null : Enum.valueOf(type, name);
    }

    /**
     * The framework uses this to rebuild instances from a parcel; createFromParcel always builds a
     * PhotoStyleRecommend through the Parcel constructor.
     */
    public static final Parcelable.Creator<PhotoStyleRecommend> CREATOR = new Parcelable.Creator<PhotoStyleRecommend>() {
        @Override
        public PhotoStyleRecommend createFromParcel(Parcel source) {
            return new PhotoStyleRecommend(source);
        }

        @Override
        public PhotoStyleRecommend[] newArray(int size) {
            return new PhotoStyleRecommend[size];
        }
    };
}
