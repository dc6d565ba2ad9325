/*
 * Holds one user's account and generation quotas as parsed from JSON through Gson's SerializedName
 * keys, and carries it between Android components as a Parcelable. The quota fields are plain
 * counters with setters; getCreditNum and isPremium are the only members that derive a value.
 * writeToParcel, readFromParcel and the Parcel constructor must keep the same field order. equals
 * and hashCode cover all seven fields.
 */
package com.ai.photoart.fx.users;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class UserInfo implements Parcelable {

    @SerializedName("uid")
    private String uid;
    @SerializedName("user_status")
    private String userStatus;
    /**
     * Kept as a float so fractional credit balances survive; getCreditNum truncates it for
     * display.
     */
    @SerializedName("credit_num")
    private float creditNumF;
    @SerializedName("free_gen_total")
    private int freeGenTotal;
    @SerializedName("free_gen_used")
    private int freeGenUsed;
    @SerializedName("premium_gen_total")
    private int premiumGenTotal;
    @SerializedName("premium_gen_used")
    private int premiumGenUsed;

    public UserInfo() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    /**
     * The cast truncates toward zero, so 3.9 credits gives 3 and -1.5 gives -1.
     */
    public int getCreditNum() {
        return (int) creditNumF;
    }

    public float getCreditNumF() {
        return creditNumF;
    }

    public void setCreditNumF(float creditNumF) {
        this.creditNumF = creditNumF;
    }

    public int getFreeGenTotal() {
        return freeGenTotal;
    }

    public void setFreeGenTotal(int freeGenTotal) {
        this.freeGenTotal = freeGenTotal;
    }

    public int getFreeGenUsed() {
        return freeGenUsed;
    }

    public void setFreeGenUsed(int freeGenUsed) {
        this.freeGenUsed = freeGenUsed;
    }

    public int getPremiumGenTotal() {
        return premiumGenTotal;
    }

    public void setPremiumGenTotal(int premiumGenTotal) {
        this.premiumGenTotal = premiumGenTotal;
    }

    public int getPremiumGenUsed() {
        return premiumGenUsed;
    }

    public void setPremiumGenUsed(int premiumGenUsed) {
        this.premiumGenUsed = premiumGenUsed;
    }

    /**
     * Premium needs both a non-empty uid and a status equal to the key AppSettings.key builds.
     * Calling equals on that key means a null userStatus is compared rather than dereferenced.
     */
    public boolean isPremium() {
        return !TextUtils.isEmpty(uid) && AppSettings.key(StringDecoder.decode("", ""), "premium").equals(
            userStatus);
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds only strings and numbers, no file descriptors.
        return 0;
    }

    /**
     * Writes two strings, one float and four ints. Reading must use the same order, or every later
     * field shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.userStatus);
        dest.writeFloat(this.creditNumF);
        dest.writeInt(this.freeGenTotal);
        dest.writeInt(this.freeGenUsed);
        dest.writeInt(this.premiumGenTotal);
        dest.writeInt(this.premiumGenUsed);
    }

    /**
     * Refills an existing instance in place, using the same order as writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.uid = source.readString();
        this.userStatus = source.readString();
        this.creditNumF = source.readFloat();
        this.freeGenTotal = source.readInt();
        this.freeGenUsed = source.readInt();
        this.premiumGenTotal = source.readInt();
        this.premiumGenUsed = source.readInt();
    }

    /**
     * Used by CREATOR. It duplicates readFromParcel, so a new field must be added to both.
     */
    protected UserInfo(Parcel in) {
        this.uid = in.readString();
        this.userStatus = in.readString();
        this.creditNumF = in.readFloat();
        this.freeGenTotal = in.readInt();
        this.freeGenUsed = in.readInt();
        this.premiumGenTotal = in.readInt();
        this.premiumGenUsed = in.readInt();
    }

    /**
     * Android's unparceling hook; newArray gives an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public String toString() {
        // Each decoded label is followed by one field value. The two strings are closed by a
        // single quote, and the whole text ends with a brace.
        return StringDecoder.decode("", "") +
            uid + '\'' +
            StringDecoder.decode("", "") +
            userStatus + '\'' +
            StringDecoder.decode("", "") +
            creditNumF +
            StringDecoder.decode("", "") +
            freeGenTotal +
            StringDecoder.decode("", "") +
            freeGenUsed +
            StringDecoder.decode("", "") +
            premiumGenTotal +
            StringDecoder.decode("", "") +
            premiumGenUsed +
            '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserInfo)) return false;
        UserInfo that = (UserInfo) o;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, so two objects
        // that both hold NaN credit are still equal.
        return Float.compare(that.creditNumF, creditNumF) == 0
            && freeGenTotal == that.freeGenTotal
            && freeGenUsed == that.freeGenUsed
            && premiumGenTotal == that.premiumGenTotal
            && premiumGenUsed == that.premiumGenUsed
            && Objects.equals(uid, that.uid)
            && Objects.equals(userStatus, that.userStatus);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal objects hash alike.
        return Objects.hash(uid, userStatus, creditNumF, freeGenTotal, freeGenUsed, premiumGenTotal,
            premiumGenUsed);
    }
}
