/*
 * Wraps one action-type string as a Parcelable value, so a single step of a photo workflow can
 * travel in Intents and saved state. The constants are keys built through AppSettings.key. obtain
 * wraps any string. entry maps an EntryType to the album or camera action. The parcel form is that
 * one string, written by writeToParcel and read back by the Parcel constructor or readFromParcel.
 * Equality and hashing depend only on that string, so two instances with the same type are
 * interchangeable.
 */
package com.ai.photoart.fx.contract;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.material.model.EntryType;

import java.util.Objects;

public class PhotoAction implements Parcelable {

    /**
     * PICK_ALBUM and TAKE_CAMERA are protected, so code outside this package and its subclasses
     * reaches them through entry.
     */
    protected static final String PICK_ALBUM = AppSettings.key(StringDecoder.decode("", ""), "pick_album");
    protected static final String TAKE_CAMERA = AppSettings.key(StringDecoder.decode("", ""), "take_camera");
    public static final String ANALYSIS_FACE = AppSettings.key(StringDecoder.decode("", ""), "analysis_face");
    public static final String ANALYSIS_BODY = AppSettings.key(StringDecoder.decode("", ""), "analysis_body");
    public static final String ANALYSIS_BODY_X = AppSettings.key(StringDecoder.decode("", ""), "analysis_body_x");
    public static final String ANALYSIS_X = AppSettings.key(StringDecoder.decode("", ""), "analysis_x");
    public static final String ANALYSIS_BODY_GROUP = AppSettings.key(StringDecoder.decode("", ""), "analysis_body_group");
    public static final String ANALYSIS_BODY_COUPLE = AppSettings.key(StringDecoder.decode("", ""), "analysis_body_couple");
    public static final String ANALYSIS_BODY_SINGLE = AppSettings.key(StringDecoder.decode("", ""), "analysis_body_single");
    public static final String CROP_NORMAL = AppSettings.key(StringDecoder.decode("", ""), "crop_normal");
    public static final String CROP_CUSTOM_BODY = AppSettings.key(StringDecoder.decode("", ""), "crop_custom_body");

    /**
     * Marker annotation with no members; it documents which strings are meant, but obtain accepts
     * any string, including null.
     */
    public @interface ActionType {}

    private String actionType;

    private PhotoAction(String actionType) {
        this.actionType = actionType;
    }

    public static PhotoAction obtain(@ActionType String actionType) {
        return new PhotoAction(actionType);
    }

    /**
     * ALBUM maps to the album action and CAMERA to the camera action. Any other EntryType falls
     * back to the album action. A null argument makes the enum switch throw NullPointerException.
     */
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

    /**
     * Changing the type also changes equals and hashCode, so an instance should not be mutated
     * while it sits in a hash-based collection.
     */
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

    /**
     * Reuses this instance in place; it reads the single string in the same position writeToParcel
     * wrote it.
     */
    public void readFromParcel(Parcel source) {
        this.actionType = source.readString();
    }

    protected PhotoAction(Parcel in) {
        this.actionType = in.readString();
    }

    /**
     * Parcelable requires this CREATOR; it rebuilds instances through the protected Parcel
     * constructor.
     */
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
        // Objects.equals treats two null types as equal, so two instances obtained with null
        // compare equal.
        return Objects.equals(actionType, that.actionType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(actionType);
    }
}
