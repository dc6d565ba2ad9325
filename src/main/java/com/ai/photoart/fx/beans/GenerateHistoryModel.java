/*
 * Room row and Parcelable for one generation-history entry: an image path plus business type,
 * style, gender and skin-tone strings, keyed by a long timestamp. writeToParcel writes the same
 * six fields that the Parcel constructor and readFromParcel read back, all in one fixed order, so
 * adding a field means changing all three together. Equality and hashing cover all six fields.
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
@Entity(tableName = "Tb_Generate_History")
public class GenerateHistoryModel implements Parcelable {

    @Ignore
    public static final transient String TABLE = StringDecoder.decode("", "");

    /**
     * Rebuilds instances through the protected Parcel constructor; newArray only allocates an
     * array of nulls.
     */
    public static final Creator<GenerateHistoryModel> CREATOR = new Creator<GenerateHistoryModel>() {

        @Override
        public GenerateHistoryModel createFromParcel(Parcel in) {
            return new GenerateHistoryModel(in);
        }

        @Override
        public GenerateHistoryModel[] newArray(int size) {
            return new GenerateHistoryModel[size];
        }
    };

    /**
     * The timestamp is the primary key, so two rows with equal timestamps share a key, and Room's
     * insert conflict handling decides which one is kept.
     */
    @PrimaryKey
    private long timestamps;
    private String imagePath;
    private String businessType;
    private String styleId;
    private String gender;
    private String skinTone;

    /**
     * Parameter names match the field names, which lets Room build rows through this constructor.
     */
    public GenerateHistoryModel(long timestamps, String imagePath, String businessType, String styleId, String gender, String skinTone) {
        this.timestamps = timestamps;
        this.imagePath = imagePath;
        this.businessType = businessType;
        this.styleId = styleId;
        this.gender = gender;
        this.skinTone = skinTone;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GenerateHistoryModel)) return false;
        GenerateHistoryModel entity = (GenerateHistoryModel) o;
        // Nullable strings are compared with Objects.equals, so two null fields count as equal
        // rather than throwing.
        return timestamps == entity.timestamps && Objects.equals(imagePath, entity.imagePath) && Objects.equals(businessType, entity.businessType) && Objects.equals(styleId, entity.styleId) && Objects.equals(gender, entity.gender) && Objects.equals(skinTone, entity.skinTone);
    }

    public String getBusinessType() {
        return businessType;
    }

    public String getGender() {
        return gender;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getSkinTone() {
        return skinTone;
    }

    public String getStyleId() {
        return styleId;
    }

    public long getTimestamps() {
        return timestamps;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, which keeps equal objects hashing alike.
        return Objects.hash(timestamps, imagePath, businessType, styleId, gender, skinTone);
    }

    /**
     * Overwrites this object in place, reading in the same order writeToParcel writes.
     */
    public void readFromParcel(@NonNull Parcel source) {
        this.timestamps = source.readLong();
        this.imagePath = source.readString();
        this.businessType = source.readString();
        this.styleId = source.readString();
        this.gender = source.readString();
        this.skinTone = source.readString();
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setSkinTone(String skinTone) {
        this.skinTone = skinTone;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public void setTimestamps(long timestamps) {
        this.timestamps = timestamps;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // This order is the Parcel layout: the long timestamp first, then five strings, and both
        // readers below depend on it.
        dest.writeLong(this.timestamps);
        dest.writeString(this.imagePath);
        dest.writeString(this.businessType);
        dest.writeString(this.styleId);
        dest.writeString(this.gender);
        dest.writeString(this.skinTone);
    }

    protected GenerateHistoryModel(Parcel in) {
        timestamps = in.readLong();
        imagePath = in.readString();
        businessType = in.readString();
        styleId = in.readString();
        gender = in.readString();
        skinTone = in.readString();
    }
}
