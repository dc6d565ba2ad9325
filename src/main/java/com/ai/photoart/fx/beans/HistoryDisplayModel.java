/*
 * Lightweight Parcelable view of a history item: an id, a long timestamp and an image path, with
 * value equality over all three. writeToParcel, readFromParcel and the Parcel constructor share
 * the order string, long, string, and must change together. Unlike the two models beside it, it is
 * not a Room entity.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.StringDecoder;

import java.util.Objects;

public class HistoryDisplayModel implements Parcelable {

    /**
     * Rebuilds instances from a Parcel through the protected constructor.
     */
    public static final Creator<HistoryDisplayModel> CREATOR = new Creator<HistoryDisplayModel>() {

        @Override
        public HistoryDisplayModel createFromParcel(Parcel in) {
            return new HistoryDisplayModel(in);
        }

        @Override
        public HistoryDisplayModel[] newArray(int size) {
            return new HistoryDisplayModel[size];
        }
    };

    private String id;
    private long timestamps;
    private String imagePath;

    public HistoryDisplayModel(String id, long timestamps, String imagePath) {
        this.id = id;
        this.timestamps = timestamps;
        this.imagePath = imagePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HistoryDisplayModel)) return false;
        HistoryDisplayModel that = (HistoryDisplayModel) o;
        // Objects.equals lets a null id or path equal another null instead of throwing.
        return timestamps == that.timestamps && Objects.equals(id, that.id) && Objects.equals(imagePath, that.imagePath);
    }

    public String getId() {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public long getTimestamps() {
        return timestamps;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, so equal models hash alike.
        return Objects.hash(id, timestamps, imagePath);
    }

    /**
     * Overwrites this instance in place, in the same order writeToParcel uses.
     */
    public void readFromParcel(@NonNull Parcel source) {
        this.id = source.readString();
        this.timestamps = source.readLong();
        this.imagePath = source.readString();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setTimestamps(long timestamps) {
        this.timestamps = timestamps;
    }

    @NonNull
    @Override
    public String toString() {
        // Builds the text from decoded literal pieces around the three fields, quoting id and
        // imagePath and ending with a closing brace.
        return StringDecoder.decode("", "") + id + '\'' + StringDecoder.decode("", "") + timestamps + StringDecoder.decode("", "") + imagePath + '\'' + '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Writes id, timestamp and path, the order both readers below expect.
        dest.writeString(this.id);
        dest.writeLong(this.timestamps);
        dest.writeString(this.imagePath);
    }

    protected HistoryDisplayModel(Parcel in) {
        id = in.readString();
        timestamps = in.readLong();
        imagePath = in.readString();
    }
}
