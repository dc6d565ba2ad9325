/*
 * Hosts one inflated NativeAdView inside this AdAnalytics subclass and fills it from a Google
 * NativeAd. The constructor inflates the root layout, attaches it, and arranges for the MediaView
 * to be resized to a landscape ratio once it has a width. Lazy getters find each asset view by id
 * and cache it. bindNativeAd registers those views with the NativeAdView, copies text and images
 * into them, and hands over the ad last; destroyAd releases it. A separate static helper walks
 * objects by reflection down to an ImageView and its parent chain.
 */
package com.vellaria.ad.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.ai.photoart.fx.StringDecoder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.vellaria.ad.manager.AdManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.generator.art.ai.R;

public class NativeAdLayout extends AdAnalytics {
    /**
     * The root of the inflated layout, so that layout's root element must be a NativeAdView or the
     * cast in inflateAdView throws.
     */
    private NativeAdView adView;
    /**
     * Child views filled by the lazy getters; one whose id is absent from the layout stays null
     * and is looked up again on every call.
     */
    private ImageView mainImageView;
    private TextView headlineView;
    private TextView priceView;
    private TextView storeView;
    private TextView bodyView;
    private TextView advertiserView;
    private TextView callActionView;
    private ImageView iconImageView;
    private MediaView mediaView;

    /**
     * inflateAdView reads rootLayout, which this class never assigns, so it depends on the
     * superclass constructor having run first.
     */
    public NativeAdLayout(@NonNull Context context, @LayoutRes int layoutResId) {
        super(context, layoutResId);
        inflateAdView(context);
    }

    private void inflateAdView(@NonNull Context context) {
        // Inflating with attachToRoot false returns the layout's own root instead of this view,
        // which the cast needs; the view is then attached by hand.
        adView = (NativeAdView) LayoutInflater.from(context).inflate(rootLayout, this, false);
        addView(adView);
        // Must follow addView: getMediaView searches this view's descendants, so before the attach
        // it would find nothing and no resizing would be set up.
        adjustMediaAspectRatio();
    }

    /**
     * Walks a field chain by reflection: a field of o matched by name, then a field declared on
     * that value's superclass, then a field of that result, ending at an ImageView whose parents
     * are walked to the top. The imgIcon argument is not read.
     */
    public static void debugDumpViews(Object o, ImageView imgIcon) throws NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        StringDecoder.decode("", "");
        new StringBuilder().append(StringDecoder.decode("", "")).append(o.getClass().getName());
        List<Field> fields = new ArrayList<>();
        Class<?> clazz = o.getClass();
        // getDeclaredFields returns only one class's own fields, private ones included, so the
        // loop climbs every superclass to gather the full set.
        while (clazz != null) {
            fields.addAll(Arrays.asList(clazz.getDeclaredFields()));
            clazz = clazz.getSuperclass();
        }

        for (int i = 0; i < fields.size(); i++) {
            StringDecoder.decode("", "");
            new StringBuilder().append(StringDecoder.decode("", "")).append(fields.get(i).getName()).append(StringDecoder.decode("", "")).append(fields.get(i).getGenericType().toString());
            String strfield = fields.get(i).getName();
            // Only the first matching field is followed; the break after the try ends the scan
            // either way.
            if (strfield.equalsIgnoreCase(StringDecoder.decode("", ""))) {
                try {
                    final Field outerField = o.getClass().getDeclaredField(strfield);
                    outerField.setAccessible(true);
                    Object outerValue = outerField.get(o);

                    // A null field value ends the scan quietly, with nothing thrown.
                    if (outerValue == null) {
                        break;
                    }

                    StringDecoder.decode("", "");
                    new StringBuilder().append(StringDecoder.decode("", "")).append(strfield).append(StringDecoder.decode("", "")).append(outerValue.getClass().getName());
                    // Reads from the superclass of the value's runtime class, because
                    // getDeclaredField does not search inherited fields.
                    final Field innerField = outerValue.getClass().getSuperclass().getDeclaredField(StringDecoder.decode("", ""));
                    innerField.setAccessible(true);
                    Object innerValue = innerField.get(outerValue);

                    StringDecoder.decode("", "");
                    new StringBuilder().append(StringDecoder.decode("", "")).append(innerValue.getClass().getName());
                    final Field nestedField = innerValue.getClass().getDeclaredField(StringDecoder.decode("", ""));
                    nestedField.setAccessible(true);
                    Object nestedValue = nestedField.get(innerValue);

                    StringDecoder.decode("", "");
                    new StringBuilder().append(StringDecoder.decode("", "")).append(nestedValue.getClass().getName());
                    // The outer loop's clazz and fields are reused here; the break after the try
                    // keeps the outer loop from going on over the replaced list.
                    clazz = nestedValue.getClass();
                    fields.clear();
                    while (clazz != null) {
                        fields.addAll(Arrays.asList(clazz.getDeclaredFields()));
                        clazz = clazz.getSuperclass();
                    }
                    for (int j = 0; j < fields.size(); j++) {
                        StringDecoder.decode("", "");
                        new StringBuilder().append(StringDecoder.decode("", "")).append(fields.get(j).getName()).append(StringDecoder.decode("", "")).append(fields.get(j).getGenericType().toString());
                    }

                    // This field must hold an ImageView, or the cast below throws
                    // ClassCastException.
                    final Field imageField = nestedValue.getClass().getDeclaredField(StringDecoder.decode("", ""));
                    imageField.setAccessible(true);
                    Object imageValue = imageField.get(nestedValue);
                    if (imageValue == null) {
                        StringDecoder.decode("", "");
                        StringDecoder.decode("", "");
                        return;
                    }
                    StringDecoder.decode("", "");
                    new StringBuilder().append(StringDecoder.decode("", "")).append(imageValue.getClass().getName()).append(StringDecoder.decode("", "")).append(imageValue.hashCode()).append(StringDecoder.decode("", "")).append(imageValue.toString());
                    ImageView iv = (ImageView) imageValue;
                    StringDecoder.decode("", "");
                    new StringBuilder().append(StringDecoder.decode("", "")).append(iv.getMeasuredWidth()).append(StringDecoder.decode("", "")).append(iv.getMeasuredHeight()).append(StringDecoder.decode("", "")).append(iv.getParent()).append(StringDecoder.decode("", "")).append(iv.getContext().getClass().getName());
                    ViewGroup vg = (ViewGroup) iv.getParent();
                    if (vg != null) {
                        StringDecoder.decode("", "");
                        new StringBuilder().append(StringDecoder.decode("", "")).append(vg.getClass().getName());
                    }
                    // Climbs parents while they are ViewGroups; the top parent of an attached
                    // hierarchy is not a ViewGroup, so the loop ends there.
                    while (vg != null) {
                        StringDecoder.decode("", "");
                        new StringBuilder().append(StringDecoder.decode("", "")).append(vg.getClass().getName()).append(StringDecoder.decode("", "")).append(vg.getMeasuredWidth()).append(StringDecoder.decode("", "")).append(vg.getMeasuredHeight()).append(StringDecoder.decode("", "")).append(vg.getContext());
                        if (vg.getParent() instanceof ViewGroup) {
                            vg = (ViewGroup) vg.getParent();
                        } else {
                            vg = null;
                        }
                    }
                } catch (NoSuchFieldException e) {
                    throw new RuntimeException(e);
                }
                break;
            }
        }
    }

    /**
     * findViewById searches this view and all descendants, including the inflated ad view, so
     * these ids resolve inside the ad layout.
     */
    private TextView getAdvertiserView(){
        if(advertiserView == null){
            advertiserView = findViewById(R.id.btnAdvertiser);
        }
        return advertiserView;
    }

    private TextView getBodyView(){
        if(bodyView == null){
            bodyView = (TextView) findViewById(R.id.btnSecondaryBody);
        }
        return bodyView;
    }

    private TextView getCallActionView(){
        if(callActionView == null){
            callActionView = (TextView) findViewById(R.id.btnSecondaryCallToAction);
        }
        return callActionView;
    }

    private TextView getHeadlineView(){
        if(headlineView == null){
            headlineView = (TextView) findViewById(R.id.btnSecondaryHeadline);
        }
        return headlineView;
    }

    private ImageView getImgIcon(){
        if(iconImageView == null){
            iconImageView = (ImageView) findViewById(R.id.imgSecondaryIcon);
        }
        return iconImageView;
    }

    private ImageView getMainImageView(){
        if(mainImageView == null){
            mainImageView = findViewById(R.id.imgSecondaryMainImage);
        }
        return mainImageView;
    }

    private MediaView getMediaView(){
        if(mediaView == null){
            mediaView = findViewById(R.id.secondaryMediaView);
        }
        return mediaView;
    }

    private TextView getPriceView(){
        if(priceView == null){
            priceView = findViewById(R.id.btnPrice);
        }
        return priceView;
    }

    private TextView getStoreView(){
        if(storeView == null){
            storeView = findViewById(R.id.btnStore);
        }
        return storeView;
    }


    /**
     * Errors from the SDK's destroy are only printed; the cached child views are not cleared.
     */
    public void destroyAd() {
        try {
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //bind our google ad with controls...
    public void bindNativeAd(NativeAd ad, boolean isAdCache) {
        // A null ad leaves whatever was bound before untouched.
        if (ad == null) {
            return;
        }
        try {
            // The media view is optional: a layout without it shows no media and gets no MediaView
            // registration.
            if(getMediaView() != null){
                adView.setMediaView(getMediaView());
                getMediaView().setMediaContent(ad.getMediaContent());
            }

            // Each asset view is registered before setNativeAd runs at the end of the outer try; a
            // getter that found nothing registers null and the matching block below is skipped.
            adView.setHeadlineView(getHeadlineView());
            adView.setBodyView(getBodyView());
            adView.setCallToActionView(getCallActionView());
            adView.setIconView(getImgIcon());
            adView.setPriceView(getPriceView());
            adView.setStoreView(getStoreView());
            adView.setAdvertiserView(getAdvertiserView());


            if (adView.getHeadlineView() != null) {
                // An empty headline falls back to the body and an empty body to the headline, so
                // an ad with only a headline shows it in both views.
                if (TextUtils.isEmpty(ad.getHeadline())) {
                    ((TextView) adView.getHeadlineView()).setText(ad.getBody());
                } else {
                    ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
                }
            }

            if (adView.getBodyView() != null) {
                if (TextUtils.isEmpty(ad.getBody())) {
                    ((TextView) adView.getBodyView()).setText(ad.getHeadline());
                } else {
                    ((TextView) adView.getBodyView()).setText(ad.getBody());
                }
            }

            // The call-to-action text is set without a null check, unlike price, store and
            // advertiser.
            if (adView.getCallToActionView() != null) {
                ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());
            }

            // Inner try: a failure while loading images or setting optional text is printed and
            // setNativeAd still runs.
            try {
                if (adView.getIconView() != null) {
                    NativeAd.Image image = ad.getIcon();
                    if (image != null) {
                        getImgIcon().setVisibility(View.VISIBLE);
                        // The icon's drawable is preferred, else its URI. Glide is bound to the
                        // application context, so the load does not follow any activity's
                        // lifecycle.
                        RequestBuilder<Drawable> builder = Glide.with(AdManager.appContext).load(image.getDrawable() != null ? image.getDrawable() : image.getUri());
                        // When the ad is flagged as cached, Glide skips its memory cache for this
                        // load.
                        if (isAdCache) {
                            builder = builder.apply(new RequestOptions().skipMemoryCache(true));
                        }
                        builder.into((ImageView) adView.getIconView());
                    } else {
                        // With no icon the first ad image is used instead, and only its drawable
                        // is loaded, with no URI fallback; with no images the icon view is removed
                        // from the layout.
                        List<NativeAd.Image> imageList = ad.getImages();
                        if (imageList == null || imageList.isEmpty()) {
                            adView.getIconView().setVisibility(View.GONE);
                        } else {
                            adView.getIconView().setVisibility(View.VISIBLE);
                            RequestBuilder<Drawable> builder = Glide.with(AdManager.appContext).load(imageList.get(0).getDrawable());
                            if (isAdCache) {
                                builder = builder.apply(new RequestOptions().skipMemoryCache(true));
                            }
                            builder.into((ImageView) adView.getIconView());
                        }
                    }
                }
                // Missing price, store or advertiser is hidden with INVISIBLE, which keeps its
                // space, while a missing icon uses GONE and gives its space up.
                if (adView.getPriceView() != null) {
                    if (ad.getPrice() != null) {
                        adView.getPriceView().setVisibility(View.VISIBLE);
                        ((TextView) adView.getPriceView()).setText(ad.getPrice());
                    } else {
                        adView.getPriceView().setVisibility(View.INVISIBLE);
                    }
                }
                if (adView.getStoreView() != null) {
                    if (ad.getStore() != null) {
                        adView.getStoreView().setVisibility(View.VISIBLE);
                        ((TextView) adView.getStoreView()).setText(ad.getStore());
                    } else {
                        adView.getStoreView().setVisibility(View.INVISIBLE);
                    }
                }
                if (adView.getAdvertiserView() != null) {
                    if (ad.getAdvertiser() != null) {
                        ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());
                        adView.getAdvertiserView().setVisibility(View.VISIBLE);
                    } else {
                        adView.getAdvertiserView().setVisibility(View.INVISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Handing the ad to the NativeAdView comes after all asset views are registered and
            // filled.
            adView.setNativeAd(ad);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
        }
    }

    /**
     * Until layout runs the media view has width 0, so the height is fixed from a global layout
     * listener once a width exists.
     */
    protected void adjustMediaAspectRatio(){
        if(getMediaView() != null){
            getMediaView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    View mediaView = getMediaView();

                    // A zero width leaves the listener registered, so it runs again on each layout
                    // pass until the view has been measured.
                    if (mediaView != null && mediaView.getWidth() > 0) {
                        // Set desired aspect ratio
                        float aspectRatio = 1.91f; // width:height for landscape

                        // Adjust layoutParams to preserve aspect ratio
                        ViewGroup.LayoutParams params = mediaView.getLayoutParams();
                        params.width = mediaView.getWidth(); // Use measured width
                        // Height is width divided by 1.91, truncated to an int: a width of 382
                        // gives a height of 200, and 1080 gives 565.
                        params.height = (int) (mediaView.getWidth() / aspectRatio); // Compute height based on aspect ratio
                        // New layout params cause another layout pass, which is why the listener
                        // is removed right after, or it would keep recomputing.
                        mediaView.setLayoutParams(params);

                        // Remove the listener to avoid being called multiple times
                        getMediaView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
    }

}
