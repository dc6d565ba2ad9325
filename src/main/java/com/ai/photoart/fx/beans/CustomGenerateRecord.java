/*
 * Stores one custom generation job as a Room row keyed by a non-null string, and carries it across
 * Android parcels. Besides the key and creation timestamps, the fields fall into groups: the
 * template (format, file, duration, detection task id), the face swap task (image path, id,
 * status, error), the result (timestamp, file, duration) and the credit consumed. A record is
 * built through the full constructor or from a parcel, then updated field by field through
 * setters. equals, hashCode, toString and the parcel methods all cover the same fourteen fields,
 * so a new field has to be added to each of them.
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

@Deprecated
@Entity(tableName = "Tb_Custom_Generate")
public class CustomGenerateRecord implements Parcelable {
    @Ignore
    public static final transient String TABLE = StringDecoder.decode("", "");
    /**
     * Room requires a non-null primary key. equals also dereferences it directly, so it must be
     * set before a record is compared.
     */
    @NonNull
    @PrimaryKey
    private String primaryKey;
    private long timestamps;
    private String templateFormat;
    private String templateFilePath;
    private int templateDuration;
    private String templateDetectTaskId;

    private String faceImagePath;
    private String faceSwapTaskId;
    private String faceSwapTaskStatus;
    private String faceSwapTaskError;

    private long resultTimestamps;
    private String resultFilePath;
    private int resultDuration;

    private int consumedCredit;

    /**
     * Parameter names match field names one to one, which is how Room maps columns onto
     * constructor arguments when it reads rows. The argument order here is independent of the
     * parcel order.
     */
    public CustomGenerateRecord(@NonNull String primaryKey, long timestamps,
                                String templateFormat, String templateFilePath,
                                int templateDuration, String templateDetectTaskId,
                                String faceImagePath, String faceSwapTaskId,
                                String faceSwapTaskStatus, String faceSwapTaskError,
                                long resultTimestamps, String resultFilePath,
                                int resultDuration, int consumedCredit) {
        this.primaryKey = primaryKey;
        this.timestamps = timestamps;
        this.templateFormat = templateFormat;
        this.templateFilePath = templateFilePath;
        this.templateDuration = templateDuration;
        this.templateDetectTaskId = templateDetectTaskId;
        this.faceImagePath = faceImagePath;
        this.faceSwapTaskId = faceSwapTaskId;
        this.faceSwapTaskStatus = faceSwapTaskStatus;
        this.faceSwapTaskError = faceSwapTaskError;
        this.resultTimestamps = resultTimestamps;
        this.resultFilePath = resultFilePath;
        this.resultDuration = resultDuration;
        this.consumedCredit = consumedCredit;
    }

    @Override
    public int describeContents() {
        // Zero: the parcel holds only primitives and strings, no file descriptors.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CustomGenerateRecord)) return false;
        CustomGenerateRecord record = (CustomGenerateRecord) o;
        return timestamps == record.timestamps && templateDuration == record.templateDuration && resultTimestamps == record.resultTimestamps && resultDuration == record.resultDuration && consumedCredit == record.consumedCredit && primaryKey.equals(record.primaryKey) && Objects.equals(templateFormat, record.templateFormat) && Objects.equals(templateFilePath, record.templateFilePath) && Objects.equals(templateDetectTaskId, record.templateDetectTaskId) && Objects.equals(faceImagePath, record.faceImagePath) && Objects.equals(faceSwapTaskId, record.faceSwapTaskId) && Objects.equals(faceSwapTaskStatus, record.faceSwapTaskStatus) && Objects.equals(faceSwapTaskError, record.faceSwapTaskError) && Objects.equals(resultFilePath, record.resultFilePath);
    }

    public int getConsumedCredit() {
        return consumedCredit;
    }

    public String getFaceImagePath() {
        return faceImagePath;
    }

    public String getFaceSwapTaskError() {
        return faceSwapTaskError;
    }

    public String getFaceSwapTaskId() {
        return faceSwapTaskId;
    }

    public String getFaceSwapTaskStatus() {
        return faceSwapTaskStatus;
    }

    @NonNull
    public String getPrimaryKey() {
        return primaryKey;
    }

    public int getResultDuration() {
        return resultDuration;
    }

    public String getResultFilePath() {
        return resultFilePath;
    }

    public long getResultTimestamps() {
        return resultTimestamps;
    }

    public String getTemplateDetectTaskId() {
        return templateDetectTaskId;
    }

    public int getTemplateDuration() {
        return templateDuration;
    }

    public String getTemplateFilePath() {
        return templateFilePath;
    }

    public String getTemplateFormat() {
        return templateFormat;
    }

    public long getTimestamps() {
        return timestamps;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal records get equal hash codes.
        // Any setter call changes the hash, so a record should not be mutated while it sits in a
        // hash-based collection.
        return Objects.hash(primaryKey, timestamps, templateFormat, templateFilePath, templateDuration, templateDetectTaskId, faceImagePath, faceSwapTaskId, faceSwapTaskStatus, faceSwapTaskError, resultTimestamps, resultFilePath, resultDuration, consumedCredit);
    }

    /**
     * Refills an existing instance in place. The read sequence must stay identical to the write
     * sequence in writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.primaryKey = source.readString();
        this.timestamps = source.readLong();
        this.templateFormat = source.readString();
        this.templateFilePath = source.readString();
        this.templateDuration = source.readInt();

        this.templateDetectTaskId = source.readString();
        this.faceImagePath = source.readString();
        this.faceSwapTaskId = source.readString();
        this.faceSwapTaskStatus = source.readString();
        this.faceSwapTaskError = source.readString();
        this.resultTimestamps = source.readLong();
        this.resultFilePath = source.readString();
        this.resultDuration = source.readInt();
        this.consumedCredit = source.readInt();
    }

    public void setConsumedCredit(int consumedCredit) {
        this.consumedCredit = consumedCredit;
    }

    public void setFaceImagePath(String faceImagePath) {
        this.faceImagePath = faceImagePath;
    }

    public void setFaceSwapTaskError(String faceSwapTaskError) {
        this.faceSwapTaskError = faceSwapTaskError;
    }

    public void setFaceSwapTaskId(String faceSwapTaskId) {
        this.faceSwapTaskId = faceSwapTaskId;
    }

    public void setFaceSwapTaskStatus(String faceSwapTaskStatus) {
        this.faceSwapTaskStatus = faceSwapTaskStatus;
    }

    public void setPrimaryKey(@NonNull String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setResultDuration(int resultDuration) {
        this.resultDuration = resultDuration;
    }

    public void setResultFilePath(String resultFilePath) {
        this.resultFilePath = resultFilePath;
    }

    public void setResultTimestamps(long resultTimestamps) {
        this.resultTimestamps = resultTimestamps;
    }

    public void setTemplateDetectTaskId(String templateDetectTaskId) {
        this.templateDetectTaskId = templateDetectTaskId;
    }

    public void setTemplateDuration(int templateDuration) {
        this.templateDuration = templateDuration;
    }

    public void setTemplateFilePath(String templateFilePath) {
        this.templateFilePath = templateFilePath;
    }

    public void setTemplateFormat(String templateFormat) {
        this.templateFormat = templateFormat;
    }

    public void setTimestamps(long timestamps) {
        this.timestamps = timestamps;
    }

    @Override
    public String toString() {
        // Puts a decoded label before each field value. A quote character follows each string
        // field but not the numeric ones, and the text ends with a closing brace. Null strings
        // print as null.
        return StringDecoder.decode("", "") + primaryKey + '\'' +
                StringDecoder.decode("", "") + timestamps +
                StringDecoder.decode("", "") + templateFormat + '\'' +
                StringDecoder.decode("", "") + templateFilePath + '\'' +
                StringDecoder.decode("", "") + templateDuration +
                StringDecoder.decode("", "") + templateDetectTaskId + '\'' +
                StringDecoder.decode("", "") + faceImagePath + '\'' +
                StringDecoder.decode("", "") + faceSwapTaskId + '\'' +
                StringDecoder.decode("", "") + faceSwapTaskStatus + '\'' +
                StringDecoder.decode("", "") + faceSwapTaskError + '\'' +
                StringDecoder.decode("", "") + resultTimestamps +
                StringDecoder.decode("", "") + resultFilePath + '\'' +
                StringDecoder.decode("", "") + resultDuration +
                StringDecoder.decode("", "") + consumedCredit +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order string, long, string, string, int, string, four strings, long,
        // string, int, int. Parcel stores no field names, so the readers depend only on this
        // sequence and on each type.
        dest.writeString(this.primaryKey);
        dest.writeLong(this.timestamps);

        dest.writeString(this.templateFormat);
        dest.writeString(this.templateFilePath);
        dest.writeInt(this.templateDuration);
        dest.writeString(this.templateDetectTaskId);

        dest.writeString(this.faceImagePath);
        dest.writeString(this.faceSwapTaskId);
        dest.writeString(this.faceSwapTaskStatus);
        dest.writeString(this.faceSwapTaskError);

        // This long must be read back with readLong. Reading it as an int would misalign every
        // later field.
        dest.writeLong(this.resultTimestamps);
        dest.writeString(this.resultFilePath);
        dest.writeInt(this.resultDuration);

        dest.writeInt(this.consumedCredit);
    }

    /**
     * Used by CREATOR. It mirrors readFromParcel line for line, so both must change together with
     * writeToParcel.
     */
    protected CustomGenerateRecord(Parcel in) {
        this.primaryKey = in.readString();
        this.timestamps = in.readLong();
        this.templateFormat = in.readString();
        this.templateFilePath = in.readString();
        this.templateDuration = in.readInt();
        this.templateDetectTaskId = in.readString();

        this.faceImagePath = in.readString();
        this.faceSwapTaskId = in.readString();
        this.faceSwapTaskStatus = in.readString();
        this.faceSwapTaskError = in.readString();

        this.resultTimestamps = in.readLong();
        this.resultFilePath = in.readString();
        this.resultDuration = in.readInt();

        this.consumedCredit = in.readInt();
    }

    /**
     * createFromParcel delegates to the protected constructor. newArray returns a null-filled
     * array of the requested size for Parcel to fill.
     */
    public static final Creator<CustomGenerateRecord> CREATOR = new Creator<CustomGenerateRecord>() {
        @Override
        public CustomGenerateRecord createFromParcel(Parcel source) {
            return new CustomGenerateRecord(source);
        }

        @Override
        public CustomGenerateRecord[] newArray(int size) {
            return new CustomGenerateRecord[size];
        }
    };
}
