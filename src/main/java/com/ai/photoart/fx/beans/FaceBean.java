/*
 * Describes one face slot as an int pos, server-sent float bounds, and a rect that lives only in
 * memory. getFaceRect uses the rect given through setFaceRect when there is one and otherwise
 * builds a rect from the bounds, so callers get one answer for where the face is. Bounds is a
 * nested parcelable of four floats. FaceBean parcels only pos and bounds, in that order, so a rect
 * set before the object crosses a Parcel is gone after it.
 */
package com.ai.photoart.fx.beans;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * A face in a photo or a style template: its slot (pos) and where it is. The server gives the
 * bounds; on-device detection sets the face rect.
 */
public class FaceBean implements Parcelable {
    @SerializedName("pos")
    private int pos;

    @SerializedName("bounds")
    private Bounds bounds;

    public FaceBean() {
    }

    /**
     * Because it is transient, Gson neither reads nor writes it, and writeToParcel skips it too.
     * It is therefore null after JSON parsing or unparceling until setFaceRect runs.
     */
    @Nullable
    private transient Rect faceRect;

    /** Where the face is: the detected rect, else the bounds. */
    @Nullable
    public Rect getFaceRect() {
        // The fallback builds a fresh Rect on every call, so changing the returned rect never
        // touches the bounds. The float casts cut toward zero: left 10.7 and right 99.9 give 10
        // and 99. With neither a rect nor bounds the result is null.
        if (faceRect == null && bounds != null) {
            return new Rect((int) bounds.getLeft(), (int) bounds.getTop(), (int) bounds.getRight(), (int) bounds.getBottom());
        }
        return faceRect;
    }

    public void setFaceRect(@Nullable Rect faceRect) {
        this.faceRect = faceRect;
    }

    public static class Bounds implements Parcelable {
        @SerializedName("left")
        private float left;

        @SerializedName("top")
        private float top;

        @SerializedName("right")
        private float right;

        @SerializedName("bottom")
        private float bottom;

        public Bounds() {
        }

        public float getLeft() {
            return left;
        }

        public float getTop() {
            return top;
        }

        public float getRight() {
            return right;
        }

        public float getBottom() {
            return bottom;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order left, top, right, bottom here is the order the Bounds(Parcel) constructor
            // reads back, so both must change together.
            dest.writeFloat(this.left);
            dest.writeFloat(this.top);
            dest.writeFloat(this.right);
            dest.writeFloat(this.bottom);
        }

        protected Bounds(Parcel in) {
            this.left = in.readFloat();
            this.top = in.readFloat();
            this.right = in.readFloat();
            this.bottom = in.readFloat();
        }

        public static final Parcelable.Creator<Bounds> CREATOR = new Parcelable.Creator<Bounds>() {
            @Override
            public Bounds createFromParcel(Parcel source) {
                return new Bounds(source);
            }

            @Override
            public Bounds[] newArray(int size) {
                return new Bounds[size];
            }
        };
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public Bounds getBounds() {
        return bounds;
    }

    public void setBounds(Bounds bounds) {
        this.bounds = bounds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pos);
        // A null bounds is written as null and comes back as null from readParcelable.
        dest.writeParcelable(this.bounds, flags);
    }

    public void readFromParcel(Parcel source) {
        this.pos = source.readInt();
        // Refills an existing object in the same order as the constructor below; pos must be read
        // before bounds to match writeToParcel.
        this.bounds = source.readParcelable(Bounds.class.getClassLoader());
    }

    protected FaceBean(Parcel in) {
        this.pos = in.readInt();
        this.bounds = in.readParcelable(Bounds.class.getClassLoader());
    }

    public static final Parcelable.Creator<FaceBean> CREATOR = new Parcelable.Creator<FaceBean>() {
        @Override
        public FaceBean createFromParcel(Parcel source) {
            return new FaceBean(source);
        }

        @Override
        public FaceBean[] newArray(int size) {
            return new FaceBean[size];
        }
    };
}
