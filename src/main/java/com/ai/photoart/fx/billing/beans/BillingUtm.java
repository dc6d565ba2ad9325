/*
 * Carries a tag plus an optional business type, style id and screen class for a billing flow, and
 * can be passed through a Parcel as a Parcelable. The factory overloads route through the
 * four-argument obtain, which fills the screen class from
 * ActivityUtils.getContextActivityName(context). The other overloads only choose which of
 * businessType and styleId to pass, and leave the rest null. Writing and reading a Parcel must
 * handle the four strings in one fixed order.
 */
package com.ai.photoart.fx.billing.beans;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.common.utils.ActivityUtils;
import com.ai.photoart.fx.material.model.TabCategory;

import app.business.ModelDescriptor;

public class BillingUtm implements Parcelable {
    public static final String TAG_GUIDE_FINISH =  StringDecoder.decode("", "");
    public static final String TAG_RETAIN =  StringDecoder.decode("", "");
    public static final String TAG_GIFT =  StringDecoder.decode("", "");
    public static final String TAG_DISCOUNT =  StringDecoder.decode("", "");

    public static BillingUtm obtain(Context context,String tag){
        return obtain(context,tag,null,null);
    }

    public static BillingUtm obtain(Context context,String tag,String businessType){
        return obtain(context,tag,businessType,null);
    }

    /**
     * Only overload that builds the object; the Context is used just to name the screen class and
     * is not stored.
     */
    public static BillingUtm obtain(Context context,String tag,String businessType,String styleId){
        return new BillingUtm(tag,businessType,styleId,ActivityUtils.getContextActivityName(context));
    }

    /**
     * A null photoStyle drops to the tag-only form, so businessType and styleId both end up null
     * instead of failing.
     */
    public static BillingUtm obtain(Context context,String tag,PhotoStyle photoStyle){
        if(photoStyle != null){
            return obtain(context,tag,photoStyle.getBusinessType(),photoStyle.getStyleId());
        }else {
            return obtain(context,tag);
        }
    }

    /**
     * The category's tag becomes the tag; businessType and styleId stay null.
     */
    public static BillingUtm obtain(@NonNull Context context, @NonNull TabCategory tabCategory){
        return obtain(context,tabCategory.getTag());
    }

    /**
     * The descriptor's name becomes businessType; styleId stays null.
     */
    public static BillingUtm obtain(@NonNull Context context, @NonNull String tag, @NonNull ModelDescriptor business){
        return obtain(context,tag,business.getName());
    }

    public @interface TagType{}

    /**
     * {@link TagType}
     */
    private  String tag;
    private String businessType;
    private String styleId;
    private String screenClass;

    public BillingUtm(String tag, String businessType, String styleId, String screenClass) {
        this.tag = tag;
        this.businessType = businessType;
        this.styleId = styleId;
        this.screenClass = screenClass;
    }

    public String getTag() {
        return tag;
    }

    public String getBusinessType() {
        return businessType;
    }

    public String getStyleId() {
        return styleId;
    }

    public String getScreenClass() {
        return screenClass;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public void setScreenClass(String screenClass) {
        this.screenClass = screenClass;
    }

    /**
     * Reads the four strings in the same order writeToParcel writes them; reordering either side
     * alone would shift values into the wrong fields.
     */
    protected BillingUtm(Parcel in) {
        tag = in.readString();
        businessType = in.readString();
        styleId = in.readString();
        screenClass = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag);
        dest.writeString(businessType);
        dest.writeString(styleId);
        dest.writeString(screenClass);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract so the platform can rebuild instances through the Parcel
     * constructor.
     */
    public static final Creator<BillingUtm> CREATOR = new Creator<BillingUtm>() {
        @Override
        public BillingUtm createFromParcel(Parcel in) {
            return new BillingUtm(in);
        }

        @Override
        public BillingUtm[] newArray(int size) {
            return new BillingUtm[size];
        }
    };

    /**
     * Overwrites this instance in place, using the same read order as the Parcel constructor, so
     * all three read and write blocks must change together.
     */
    public void readFromParcel(Parcel in){
        tag = in.readString();
        businessType = in.readString();
        styleId = in.readString();
        screenClass = in.readString();
    }
}
