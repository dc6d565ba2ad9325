/*
 * Holds the source photo Uri for the upscale tool; that one nullable Uri is the only value this
 * class writes to or reads from a Parcel.
 */
package com.ai.photoart.fx.beans;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of the HD upscale tool: the photo to upscale.
 */
public class HdUpscaleConfig extends ToolConfig {
    private Uri originPhotoUri;

    public HdUpscaleConfig() {
    }

    public Uri getOriginPhotoUri() {
        return originPhotoUri;
    }

    public void setOriginPhotoUri(Uri originPhotoUri) {
        this.originPhotoUri = originPhotoUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the Uri together with its class name, and both readers below
        // rebuild it with Uri's class loader. A null Uri comes back null.
        dest.writeParcelable(this.originPhotoUri, flags);
    }

    /**
     * Refills an existing instance, reading the same single value the constructor reads.
     */
    public void readFromParcel(Parcel source) {
        this.originPhotoUri = source.readParcelable(Uri.class.getClassLoader());
    }

    protected HdUpscaleConfig(Parcel in) {
        this.originPhotoUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public static final Parcelable.Creator<HdUpscaleConfig> CREATOR = new Parcelable.Creator<HdUpscaleConfig>() {
        @Override
        public HdUpscaleConfig createFromParcel(Parcel source) {
            return new HdUpscaleConfig(source);
        }

        @Override
        public HdUpscaleConfig[] newArray(int size) {
            return new HdUpscaleConfig[size];
        }
    };
}
