/*
 * Stores one custom template and the state of its detection task as a Room row keyed by a non-null
 * string, and carries it across Android parcels. It has only a no-argument constructor, so a
 * record starts empty and is filled through setters, by Room or from a parcel. equals, hashCode,
 * toString and the parcel methods all cover the same thirteen fields. A new field has to be added
 * to each, at the same position in writeToParcel, readFromParcel and the Parcel constructor.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.ai.photoart.fx.StringDecoder;

import java.util.Objects;

@Entity(tableName = "Tb_Custom_Template")
public class CustomTemplateRecord implements Parcelable {
    @Ignore
    public static final transient String TABLE = StringDecoder.decode("", "");
    /**
     * primaryKey is null after the no-argument constructor. It must be set before the record is
     * inserted or compared, since Room needs a non-null key and equals dereferences it.
     */
    @NonNull
    @PrimaryKey
    private String primaryKey;
    private long timestamps;
    private String format;
    private String filePath;
    private int duration;

    private String bodyTemplateId;
    private String detectTaskId;

    private String detectTaskUrl;
    private String detectTaskType;
    private String detectTaskStatus;
    private String detectTaskError;
    private long detectEstimatedTime;

    private int usedCount;

    /**
     * Room uses this constructor and then the setters, so each private persisted field is reached
     * through its getter and setter pair.
     */
    public CustomTemplateRecord() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CustomTemplateRecord)) return false;
        CustomTemplateRecord record = (CustomTemplateRecord) o;
        return timestamps == record.timestamps && duration == record.duration && detectEstimatedTime == record.detectEstimatedTime && usedCount == record.usedCount && primaryKey.equals(record.primaryKey) && Objects.equals(format, record.format) && Objects.equals(filePath, record.filePath) && Objects.equals(bodyTemplateId, record.bodyTemplateId) && Objects.equals(detectTaskId, record.detectTaskId) && Objects.equals(detectTaskUrl, record.detectTaskUrl) && Objects.equals(detectTaskType, record.detectTaskType) && Objects.equals(detectTaskStatus, record.detectTaskStatus) && Objects.equals(detectTaskError, record.detectTaskError);
    }

    public String getBodyTemplateId() {
        return bodyTemplateId;
    }

    public long getDetectEstimatedTime() {
        return detectEstimatedTime;
    }

    public String getDetectTaskError() {
        return detectTaskError;
    }

    public String getDetectTaskId() {
        return detectTaskId;
    }

    public String getDetectTaskStatus() {
        return detectTaskStatus;
    }

    public String getDetectTaskType() {
        return detectTaskType;
    }

    public String getDetectTaskUrl() {
        return detectTaskUrl;
    }

    public int getDuration() {
        return duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFormat() {
        return format;
    }

    @NonNull
    public String getPrimaryKey() {
        return primaryKey;
    }

    public long getTimestamps() {
        return timestamps;
    }

    public int getUsedCount() {
        return usedCount;
    }

    @Override
    public int hashCode() {
        // Uses the same thirteen fields as equals. Calling setUsedCount therefore changes the hash
        // of a record already held in a hash-based collection.
        return Objects.hash(primaryKey, timestamps, format, filePath, duration, bodyTemplateId, detectTaskId, detectTaskUrl, detectTaskType, detectTaskStatus, detectTaskError, detectEstimatedTime, usedCount);
    }

    /**
     * Overwrites this instance in the order writeToParcel writes. Reading out of step would put
     * strings into the wrong fields and misread the long and int values.
     */
    public void readFromParcel(Parcel source) {
        this.primaryKey = source.readString();
        this.timestamps = source.readLong();
        this.format = source.readString();
        this.filePath = source.readString();
        this.duration = source.readInt();

        this.bodyTemplateId = source.readString();
        this.detectTaskId = source.readString();
        this.detectTaskUrl = source.readString();
        this.detectTaskType = source.readString();
        this.detectTaskStatus = source.readString();
        this.detectTaskError = source.readString();
        this.detectEstimatedTime = source.readLong();
        this.usedCount = source.readInt();
    }

    public void setBodyTemplateId(String bodyTemplateId) {
        this.bodyTemplateId = bodyTemplateId;
    }

    public void setDetectEstimatedTime(long detectEstimatedTime) {
        this.detectEstimatedTime = detectEstimatedTime;
    }

    public void setDetectTaskError(String detectTaskError) {
        this.detectTaskError = detectTaskError;
    }

    public void setDetectTaskId(String detectTaskId) {
        this.detectTaskId = detectTaskId;
    }

    public void setDetectTaskStatus(String detectTaskStatus) {
        this.detectTaskStatus = detectTaskStatus;
    }

    public void setDetectTaskType(String detectTaskType) {
        this.detectTaskType = detectTaskType;
    }

    public void setDetectTaskUrl(String detectTaskUrl) {
        this.detectTaskUrl = detectTaskUrl;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setPrimaryKey(@NonNull String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setTimestamps(long timestamps) {
        this.timestamps = timestamps;
    }

    public void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }

    @Override
    public String toString() {
        // Puts a decoded label before each value, and a quote character follows each string field.
        // The text ends with a brace, and null strings print as null.
        return StringDecoder.decode("", "") + primaryKey + '\'' +
                StringDecoder.decode("", "") + timestamps +
                StringDecoder.decode("", "") + format + '\'' +
                StringDecoder.decode("", "") + filePath + '\'' +
                StringDecoder.decode("", "") + duration +
                StringDecoder.decode("", "") + bodyTemplateId + '\'' +
                StringDecoder.decode("", "") + detectTaskId + '\'' +
                StringDecoder.decode("", "") + detectTaskUrl + '\'' +
                StringDecoder.decode("", "") + detectTaskType + '\'' +
                StringDecoder.decode("", "") + detectTaskStatus + '\'' +
                StringDecoder.decode("", "") + detectTaskError + '\'' +
                StringDecoder.decode("", "") + detectEstimatedTime +
                StringDecoder.decode("", "") + usedCount +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence is string, long, two strings, int, six strings, long, int, and both readers
        // depend on it exactly.
        dest.writeString(this.primaryKey);
        dest.writeLong(this.timestamps);
        dest.writeString(this.format);
        dest.writeString(this.filePath);
        dest.writeInt(this.duration);

        dest.writeString(this.bodyTemplateId);
        dest.writeString(this.detectTaskId);
        dest.writeString(this.detectTaskUrl);
        dest.writeString(this.detectTaskType);
        dest.writeString(this.detectTaskStatus);
        dest.writeString(this.detectTaskError);
        // detectEstimatedTime is a long and usedCount an int, so the readers must call readLong
        // and then readInt at these two positions.
        dest.writeLong(this.detectEstimatedTime);
        dest.writeInt(this.usedCount);
    }

    /**
     * Called by CREATOR. It mirrors readFromParcel and must be edited alongside it.
     */
    protected CustomTemplateRecord(Parcel in) {
        this.primaryKey = in.readString();
        this.timestamps = in.readLong();
        this.format = in.readString();
        this.filePath = in.readString();
        this.duration = in.readInt();

        this.bodyTemplateId = in.readString();
        this.detectTaskId = in.readString();
        this.detectTaskUrl = in.readString();
        this.detectTaskType = in.readString();
        this.detectTaskStatus = in.readString();
        this.detectTaskError = in.readString();
        this.detectEstimatedTime = in.readLong();
        this.usedCount = in.readInt();
    }

    /**
     * createFromParcel goes through the protected constructor, not the setters. newArray gives
     * Parcel a null-filled array of the requested size.
     */
    public static final Creator<CustomTemplateRecord> CREATOR = new Creator<CustomTemplateRecord>() {
        @Override
        public CustomTemplateRecord createFromParcel(Parcel source) {
            return new CustomTemplateRecord(source);
        }

        @Override
        public CustomTemplateRecord[] newArray(int size) {
            return new CustomTemplateRecord[size];
        }
    };
}
