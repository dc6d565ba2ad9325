/*
 * Models one history record with an id, an image path, a time and an integer type, and exposes a
 * TABLE_NAME constant. The three constructors set different subsets of fields, leaving hisId at 0
 * until setHisId is called. Parcelling writes hisId, imagePath, time and type in that order. The
 * Parcel constructor and readFromParcel read them back the same way.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ai.photoart.fx.StringDecoder;

/**
 * 历史
 */
public class TbHistory implements Parcelable {
    public static final String TABLE_NAME = StringDecoder.decode("", "");

    private long hisId;
    // 图片路径
    private String imagePath;
    // 时间
    private long time;
    // 类型
    private int type;

    /**
     * Sets only the type, so imagePath stays null and time stays 0.
     */
    public TbHistory(int type) {
        this.type = type;
    }

    public TbHistory(int type, String imagePath) {
        this.type = type;
        this.imagePath = imagePath;
    }

    /**
     * Fixes type to 3 whatever the caller wants, so this form only builds records of that type.
     * The time is stored as passed.
     */
    public TbHistory(String imagePath, long time) {
        this.imagePath = imagePath;
        this.type = 3;
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getHisId() {
        return hisId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public void readFromParcel(Parcel source) {
        this.hisId = source.readLong();
        this.imagePath = source.readString();
        this.time = source.readLong();
        this.type = source.readInt();
    }

    public void setHisId(long hisId) {
        this.hisId = hisId;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.hisId);
        dest.writeString(this.imagePath);
        dest.writeLong(this.time);
        dest.writeInt(this.type);
    }

    /**
     * Reads the long id first because writeToParcel writes it first. A reordered read would mix up
     * hisId and time, the two long fields.
     */
    protected TbHistory(Parcel in) {
        this.hisId = in.readLong();
        this.imagePath = in.readString();
        this.time = in.readLong();
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<TbHistory> CREATOR = new Parcelable.Creator<TbHistory>() {
        @Override
        public TbHistory createFromParcel(Parcel source) {
            return new TbHistory(source);
        }

        @Override
        public TbHistory[] newArray(int size) {
            return new TbHistory[size];
        }
    };
}
