/*
 * Keeps a queue of loaded native ads that callers take one at a time. createLoader must run before
 * requestAds, because requestAds calls the loader that createLoader builds and would throw
 * NullPointerException on a null one. Each ad the loader delivers is queued first and only then
 * does the ready listener fire, so the listener can take it with getAd straight away.
 */
package com.vellaria.ad.manager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.StringDecoder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.concurrent.LinkedBlockingQueue;

public class NativeAdsPool {
    private static final String adUnitId = StringDecoder.decode("", "");

    private final Context context;
    /**
     * Unbounded thread-safe queue, so loader callbacks and consumers can add and poll without
     * extra locking.
     */
    private LinkedBlockingQueue<NativeAd> adQueue = null;
    private AdLoader adLoader;

    public interface OnAdReadyListener {
        void onAdReady();
    }

    public NativeAdsPool(Context context) {
        this.context = context;
        adQueue = new LinkedBlockingQueue<>();
    }

    public void createLoader(NativeAdsPool.OnAdReadyListener listener) {
        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
        // Video in these ads starts with sound on and asks for custom playback controls.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .setCustomControlsRequested(true)
                .build();
        builder.withNativeAdOptions(new NativeAdOptions.Builder()
                .setMediaAspectRatio(1)
                .setVideoOptions(videoOptions)
                .build());
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                addAd(ad);
                listener.onAdReady();
            }
        });
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                StringDecoder.decode("", "");
                adError.toString();
            }
        });
        adLoader = builder.build();
    }

    /**
     * Returns null when nothing is queued; each ad is handed out once, oldest first.
     */
    public NativeAd getAd() {
        return adQueue.poll();
    }

    public void addAd(NativeAd ad) {
        adQueue.add(ad);
    }

    /**
     * Asks for up to size ads in one request, and each ad that arrives triggers the ready listener
     * separately.
     */
    public void requestAds(int size) {
        adLoader.loadAds(new AdRequest.Builder().build(), size);
    }
}
