/*
 * Room row and Parcelable describing one generation task: its id and URL, type and status,
 * category, business type, style and preview path, a result path or error text, a JSON request
 * body and three long times. The public constructor sets only the first eight fields. The result
 * path, error and request body start null and the three times start at 0 until setters fill them.
 * writeToParcel, readFromParcel and the Parcel constructor share one fourteen-field order that
 * must stay identical. No equals or hashCode is defined, so instances compare by identity.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.ai.photoart.fx.StringDecoder;

@Deprecated
@Entity(tableName = "Tb_Generate_Task")
public class GenerateTaskRecord implements Parcelable {

    @Ignore
    public static final transient String TABLE = StringDecoder.decode("", "");

    /**
     * Deserialises through the protected Parcel constructor; newArray only allocates an array of
     * nulls.
     */
    public static final Creator<GenerateTaskRecord> CREATOR = new Creator<GenerateTaskRecord>() {

        @Override
        public GenerateTaskRecord createFromParcel(Parcel in) {
            return new GenerateTaskRecord(in);
        }

        @Override
        public GenerateTaskRecord[] newArray(int size) {
            return new GenerateTaskRecord[size];
        }
    };

    @PrimaryKey
    @NonNull
    private String taskId;
    private String taskUrl;
    private String taskType;
    private String taskStatus;

    /**
     * The only int field, so it is parcelled with writeInt and readInt between the string fields.
     */
    private int categoryId;
    private String businessType;
    private String styleId;
    private String previewPath;

    /**
     * Not set by the public constructor; both stay null until setResultPath or setResultError is
     * called.
     */
    private String resultPath;
    private String resultError;

    @Deprecated
    private String requestBodyJson;

    /**
     * Each defaults to 0 until its setter runs, so a reader sees 0 for any time not yet set.
     */
    private long createTime;
    private long updateTime;
    private long estimatedTime;

    /**
     * Room can build rows through this constructor and then assign the remaining columns through
     * their setters.
     */
    public GenerateTaskRecord(
            @NonNull String taskId,
            String taskUrl,
            String taskType,
            String taskStatus,
            int categoryId,
            String businessType,
            String styleId,
            String previewPath
    ) {
        this.taskId = taskId;
        this.taskUrl = taskUrl;
        this.taskType = taskType;
        this.taskStatus = taskStatus;
        this.categoryId = categoryId;
        this.businessType = businessType;
        this.styleId = styleId;
        this.previewPath = previewPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBusinessType() {
        return businessType;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getEstimatedTime() {
        return estimatedTime;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    @Deprecated
    public String getRequestBodyJson() {
        return requestBodyJson;
    }

    public String getResultError() {
        return resultError;
    }

    public String getResultPath() {
        return resultPath;
    }

    public String getStyleId() {
        return styleId;
    }

    @NonNull
    public String getTaskId() {
        return taskId;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getTaskUrl() {
        return taskUrl;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Reassigns every field in place, in the same order writeToParcel writes them.
     */
    public void readFromParcel(@NonNull Parcel source) {
        this.taskId = source.readString();
        this.taskUrl = source.readString();
        this.taskType = source.readString();
        this.taskStatus = source.readString();
        this.categoryId = source.readInt();
        this.businessType = source.readString();
        this.styleId = source.readString();
        this.previewPath = source.readString();
        this.resultPath = source.readString();
        this.resultError = source.readString();
        this.requestBodyJson = source.readString();
        this.createTime = source.readLong();
        this.updateTime = source.readLong();
        this.estimatedTime = source.readLong();
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEstimatedTime(long estimatedTime) {
        this.estimatedTime = estimatedTime;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    @Deprecated
    public void setRequestBodyJson(String requestBodyJson) {
        this.requestBodyJson = requestBodyJson;
    }

    public void setResultError(String resultError) {
        this.resultError = resultError;
    }

    public void setResultPath(String resultPath) {
        this.resultPath = resultPath;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public void setTaskId(@NonNull String taskId) {
        this.taskId = taskId;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public void setTaskUrl(String taskUrl) {
        this.taskUrl = taskUrl;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Fixed layout: four strings, the int category, six strings, then three longs; both
        // readers must match it exactly.
        dest.writeString(this.taskId);
        dest.writeString(this.taskUrl);
        dest.writeString(this.taskType);
        dest.writeString(this.taskStatus);
        dest.writeInt(this.categoryId);
        dest.writeString(this.businessType);
        dest.writeString(this.styleId);
        dest.writeString(this.previewPath);
        dest.writeString(this.resultPath);
        dest.writeString(this.resultError);
        dest.writeString(this.requestBodyJson);
        dest.writeLong(this.createTime);
        dest.writeLong(this.updateTime);
        dest.writeLong(this.estimatedTime);
    }

    /**
     * Reads the fourteen fields in write order; reading one out of place would shift every later
     * value into the wrong field.
     */
    protected GenerateTaskRecord(Parcel in) {
        this.taskId = in.readString();
        this.taskUrl = in.readString();
        this.taskType = in.readString();
        this.taskStatus = in.readString();
        this.categoryId = in.readInt();
        this.businessType = in.readString();
        this.styleId = in.readString();
        this.previewPath = in.readString();
        this.resultPath = in.readString();
        this.resultError = in.readString();
        this.requestBodyJson = in.readString();
        this.createTime = in.readLong();
        this.updateTime = in.readLong();
        this.estimatedTime = in.readLong();
    }
}
