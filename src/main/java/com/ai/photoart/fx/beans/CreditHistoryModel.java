/*
 * Holds one credit-history row for a Room table and carries it across Android parcels. Values
 * arrive through the constructor, the setters or a parcel. writeToParcel, the protected Parcel
 * constructor and readFromParcel must all use one field order: long, string, int, int, string. If
 * they differ, values land in the wrong fields.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.ai.photoart.fx.StringDecoder;

@Deprecated
@Entity(tableName = "Tb_Credit_History")
public class CreditHistoryModel implements Parcelable {
    @Ignore
    public static final transient String TABLE = StringDecoder.decode("", "");
    @PrimaryKey
    private long timestamps;
    private String changeType;
    private int creditDiff;
    private int totalCredit;
    private String uid;

    public CreditHistoryModel(long timestamps, String changeType, int creditDiff,
                              int totalCredit, String uid) {
        this.timestamps = timestamps;
        this.changeType = changeType;
        this.creditDiff = creditDiff;
        this.totalCredit = totalCredit;
        this.uid = uid;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no file descriptors, only primitives and strings.
        return 0;
    }

    public String getChangeType() {
        return changeType;
    }

    public int getCreditDiff() {
        return creditDiff;
    }

    public long getTimestamps() {
        return timestamps;
    }

    public int getTotalCredit() {
        return totalCredit;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Overwrites this instance in place, reading in exactly the order writeToParcel writes.
     */
    public void readFromParcel(Parcel source) {
        this.timestamps = source.readLong();
        this.changeType = source.readString();
        this.creditDiff = source.readInt();
        this.totalCredit = source.readInt();
        this.uid = source.readString();
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    public void setCreditDiff(int creditDiff) {
        this.creditDiff = creditDiff;
    }

    public void setTimestamps(long timestamps) {
        this.timestamps = timestamps;
    }

    public void setTotalCredit(int totalCredit) {
        this.totalCredit = totalCredit;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.timestamps);
        dest.writeString(this.changeType);
        dest.writeInt(this.creditDiff);
        dest.writeInt(this.totalCredit);
        dest.writeString(this.uid);
    }

    protected CreditHistoryModel(Parcel in) {
        this.timestamps = in.readLong();
        this.changeType = in.readString();
        this.creditDiff = in.readInt();
        this.totalCredit = in.readInt();
        this.uid = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR. createFromParcel hands the parcel to the protected
     * constructor, and newArray builds a typed array of the given size with null slots.
     */
    public static final Creator<CreditHistoryModel> CREATOR = new Creator<CreditHistoryModel>() {
        @Override
        public CreditHistoryModel createFromParcel(Parcel source) {
            return new CreditHistoryModel(source);
        }

        @Override
        public CreditHistoryModel[] newArray(int size) {
            return new CreditHistoryModel[size];
        }
    };
}
