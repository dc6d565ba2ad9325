/*
 * Parcelable base for request beans that carries a platform and a package name, both filled from
 * decoded strings on construction and written to and read from a parcel in the same order.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ai.photoart.fx.StringDecoder;

public abstract class BaseReq implements Parcelable {
    private String platform;
    private String pkgName;

    public BaseReq() {
        this.pkgName = StringDecoder.decode("", "");
        this.platform = StringDecoder.decode("", "");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getPlatform() {
        return platform;
    }

    public void readFromParcel(Parcel source) {
        this.platform = source.readString();
        this.pkgName = source.readString();
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match readFromParcel and the parcel constructor, platform first and then
        // pkgName, or the two values come back swapped.
        dest.writeString(this.platform);
        dest.writeString(this.pkgName);
    }

    protected BaseReq(Parcel in) {
        this.platform = in.readString();
        this.pkgName = in.readString();
    }
}
