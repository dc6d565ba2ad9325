// Stand-in for Google Mobile Ads' MediaContent (no ad service here).
package com.google.android.gms.ads;

public interface MediaContent {
    float getAspectRatio();

    boolean hasVideoContent();
}
