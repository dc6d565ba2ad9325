/*
 * Base record of a material group with public fields and a list of items. As a Parcelable it
 * carries only the five header fields. Items and subclass fields are not written, and CREATOR
 * always rebuilds a plain GroupBaseInfo with an empty item list.
 */
package com.velritia.collage.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A group of materials as shown by the material library.
 * groupType: 0 stickers, 1 filters, 2 backgrounds.
 */
public class GroupBaseInfo<T extends BaseResInfo> implements Parcelable {

    public int groupId;
    public int groupType;
    public String groupName;
    public String groupIcon;
    public boolean vip;
    public ArrayList<T> items = new ArrayList<>();

    public GroupBaseInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; the two must change together.
     */
    protected GroupBaseInfo(Parcel in) {
        groupId = in.readInt();
        groupType = in.readInt();
        groupName = in.readString();
        groupIcon = in.readString();
        // The vip flag travels as one byte, 1 or 0.
        vip = in.readByte() != 0;
    }

    public boolean isVip() {
        return vip;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupId);
        dest.writeInt(groupType);
        dest.writeString(groupName);
        dest.writeString(groupIcon);
        dest.writeByte((byte) (vip ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always builds the base class, so a parcelled filter or pattern group comes back without its
     * subclass type.
     */
    public static final Creator<GroupBaseInfo> CREATOR = new Creator<GroupBaseInfo>() {
        @Override
        public GroupBaseInfo createFromParcel(Parcel in) {
            return new GroupBaseInfo(in);
        }

        @Override
        public GroupBaseInfo[] newArray(int size) {
            return new GroupBaseInfo[size];
        }
    };
}
