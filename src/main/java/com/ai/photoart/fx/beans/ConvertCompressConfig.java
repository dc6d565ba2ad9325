/*
 * Holds the source photo Uri, its current and target image formats, and a compress quality, and
 * flattens them to a Parcel and back. The formats travel as enum names. writeToParcel,
 * readFromParcel and the Parcel constructor share one field order and the readEnum helper.
 */
package com.ai.photoart.fx.beans;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of the convert/compress tool: the photo, its format, the format to make and the quality.
 */
public class ConvertCompressConfig extends ToolConfig {
    private Uri originPhotoUri;

    private ImageMimeType originMimeType;

    private ImageMimeType targetMimeType;

    /**
     * Stored as given; no range is checked here.
     */
    private int compressQuality;

    public ConvertCompressConfig() {
    }

    public Uri getOriginPhotoUri() {
        return originPhotoUri;
    }

    public void setOriginPhotoUri(Uri originPhotoUri) {
        this.originPhotoUri = originPhotoUri;
    }

    public ImageMimeType getOriginMimeType() {
        return originMimeType;
    }

    public void setOriginMimeType(ImageMimeType originMimeType) {
        this.originMimeType = originMimeType;
    }

    public ImageMimeType getTargetMimeType() {
        return targetMimeType;
    }

    public void setTargetMimeType(ImageMimeType targetMimeType) {
        this.targetMimeType = targetMimeType;
    }

    public int getCompressQuality() {
        return compressQuality;
    }

    public void setCompressQuality(int compressQuality) {
        this.compressQuality = compressQuality;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Uri is written as a Parcelable with the given flags and is read back with Uri's
        // class loader.
        dest.writeParcelable(this.originPhotoUri, flags);
        // A null format is written as a null string, which readEnum turns back into null.
        dest.writeString(this.originMimeType == null ? null : this.originMimeType.name());
        dest.writeString(this.targetMimeType == null ? null : this.targetMimeType.name());
        // The quality goes last, after the two format names, and the reads follow the same order.
        dest.writeInt(this.compressQuality);
    }

    public void readFromParcel(Parcel source) {
        this.originPhotoUri = source.readParcelable(Uri.class.getClassLoader());
        this.originMimeType = readEnum(ImageMimeType.class, source.readString());
        this.targetMimeType = readEnum(ImageMimeType.class, source.readString());
        this.compressQuality = source.readInt();
    }

    protected ConvertCompressConfig(Parcel in) {
        this.originPhotoUri = in.readParcelable(Uri.class.getClassLoader());
        this.originMimeType = readEnum(ImageMimeType.class, in.readString());
        this.targetMimeType = readEnum(ImageMimeType.class, in.readString());
        this.compressQuality = in.readInt();
    }

    /**
     * Maps null to null and otherwise uses Enum.valueOf, which throws IllegalArgumentException if
     * the name matches no ImageMimeType constant, for example after a constant is renamed.
     */
    private static <E extends Enum<E>> E readEnum(Class<E> type, String name) {
        return name == null ? null : Enum.valueOf(type, name);
    }

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<ConvertCompressConfig> CREATOR = new Parcelable.Creator<ConvertCompressConfig>() {
        @Override
        public ConvertCompressConfig createFromParcel(Parcel source) {
            return new ConvertCompressConfig(source);
        }

        @Override
        public ConvertCompressConfig[] newArray(int size) {
            return new ConvertCompressConfig[size];
        }
    };
}
