// Stand-in for Google Mobile Ads' OnPaidEventListener (no ad service here).
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
