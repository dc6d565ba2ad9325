/*
 * Holds one localised name as a lang value and a name, bound to the JSON keys lang and name.
 * AiAvatarStyle keeps a list of these and parcels them through CREATOR.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MultiLangName implements Parcelable {
    @SerializedName("lang")
    private String lang;

    @SerializedName("name")
    private String name;

    public MultiLangName() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLang() {
        return lang;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads lang then name, matching writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.lang = source.readString();
        this.name = source.readString();
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.lang);
        dest.writeString(this.name);
    }

    protected MultiLangName(Parcel in) {
        this.lang = in.readString();
        this.name = in.readString();
    }

    /**
     * AiAvatarStyle passes this CREATOR to writeTypedList and createTypedArrayList. Each list
     * element is therefore written and read with just the two strings here, lang then name.
     */
    public static final Parcelable.Creator<MultiLangName> CREATOR = new Parcelable.Creator<MultiLangName>() {
        @Override
        public MultiLangName createFromParcel(Parcel source) {
            return new MultiLangName(source);
        }

        @Override
        public MultiLangName[] newArray(int size) {
            return new MultiLangName[size];
        }
    };
}
