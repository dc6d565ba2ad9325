/*
 * Stores one analysis outcome as plain mutable fields with getters and setters, and moves it
 * between components through a Parcel. The result stays a raw JSON string that nothing here
 * parses; the photos and suggestions are string lists. All eight fields go through the Parcel in
 * one fixed order shared by writeToParcel, readFromParcel and the Parcel constructor.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A photo analysis result: the business that made it, its title and suggestions, the result JSON
 * and the analysed photos. An empty record means the photos could not be read.
 */
public class IdentificationRecord implements Parcelable {
    private String recordId;

    private String target;

    private String businessType;

    private String title;

    private List<String> recommend;

    private String result;

    private List<String> pics;

    /**
     * A long time value supplied by the caller; nothing in this class sets it to the current time.
     */
    private long dateModified;

    public IdentificationRecord() {
    }

    /**
     * Takes every field. The lists are stored as passed, so later changes the caller makes to them
     * show through the getters.
     */
    public IdentificationRecord(String recordId, String target, String businessType, String title,
                                List<String> recommend, String result, List<String> pics, long dateModified) {
        this.recordId = recordId;
        this.target = target;
        this.businessType = businessType;
        this.title = title;
        this.recommend = recommend;
        this.result = result;
        this.pics = pics;
        this.dateModified = dateModified;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getRecommend() {
        return recommend;
    }

    public void setRecommend(List<String> recommend) {
        this.recommend = recommend;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<String> getPics() {
        return pics;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.recordId);
        dest.writeString(this.target);
        dest.writeString(this.businessType);
        dest.writeString(this.title);
        // writeStringList writes a count and then each string, or a null marker for a null list.
        // On the reading side createStringArrayList returns null for that marker and a new
        // ArrayList otherwise, so the list read back is never the instance that was written.
        dest.writeStringList(this.recommend);
        dest.writeString(this.result);
        dest.writeStringList(this.pics);
        // The long goes last. A new field needs its write and both of its reads at the same
        // position.
        dest.writeLong(this.dateModified);
    }

    /**
     * Overwrites every field of an existing record, in the same order as the constructor below.
     */
    public void readFromParcel(Parcel source) {
        this.recordId = source.readString();
        this.target = source.readString();
        this.businessType = source.readString();
        this.title = source.readString();
        this.recommend = source.createStringArrayList();
        this.result = source.readString();
        this.pics = source.createStringArrayList();
        this.dateModified = source.readLong();
    }

    protected IdentificationRecord(Parcel in) {
        this.recordId = in.readString();
        this.target = in.readString();
        this.businessType = in.readString();
        this.title = in.readString();
        this.recommend = in.createStringArrayList();
        this.result = in.readString();
        this.pics = in.createStringArrayList();
        this.dateModified = in.readLong();
    }

    public static final Parcelable.Creator<IdentificationRecord> CREATOR = new Parcelable.Creator<IdentificationRecord>() {
        @Override
        public IdentificationRecord createFromParcel(Parcel source) {
            return new IdentificationRecord(source);
        }

        @Override
        public IdentificationRecord[] newArray(int size) {
            return new IdentificationRecord[size];
        }
    };
}
