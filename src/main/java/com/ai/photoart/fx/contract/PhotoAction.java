package com.ai.photoart.fx.contract;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.material.model.EntryType;

import java.util.Objects;

public class PhotoAction implements Parcelable {

    protected static final String PICK_ALBUM = StringDecoder.decode("", "");
    protected static final String TAKE_CAMERA = StringDecoder.decode("", "");
    public static final String ANALYSIS_FACE = StringDecoder.decode("", "");
    public static final String ANALYSIS_BODY = StringDecoder.decode("", "");
    public static final String ANALYSIS_BODY_X = StringDecoder.decode("", "");
    public static final String ANALYSIS_X = StringDecoder.decode("", "");
    public static final String ANALYSIS_BODY_GROUP = StringDecoder.decode("", "");
    public static final String ANALYSIS_BODY_COUPLE = StringDecoder.decode("", "");
    public static final String ANALYSIS_BODY_SINGLE = StringDecoder.decode("", "");
    public static final String CROP_NORMAL = StringDecoder.decode("", "");
    public static final String CROP_CUSTOM_BODY = StringDecoder.decode("", "");

    public @interface ActionType {}

    private String actionType;

    private PhotoAction(String actionType) {
        this.actionType = actionType;
    }

    public static PhotoAction obtain(@ActionType String actionType) {
        return new PhotoAction(actionType);
    }

    public static PhotoAction entry(@NonNull EntryType entryType) {
        switch (entryType) {
            case ALBUM:
                return obtain(PICK_ALBUM);
            case CAMERA:
                return obtain(TAKE_CAMERA);
            default:
                return obtain(PICK_ALBUM);
        }
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.actionType);
    }

    public void readFromParcel(Parcel source) {
        this.actionType = source.readString();
    }

    protected PhotoAction(Parcel in) {
        this.actionType = in.readString();
    }

    public static final Parcelable.Creator<PhotoAction> CREATOR = new Parcelable.Creator<PhotoAction>() {
        @Override
        public PhotoAction createFromParcel(Parcel source) {
            return new PhotoAction(source);
        }

        @Override
        public PhotoAction[] newArray(int size) {
            return new PhotoAction[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PhotoAction)) return false;
        PhotoAction that = (PhotoAction) o;
        return Objects.equals(actionType, that.actionType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(actionType);
    }
}
