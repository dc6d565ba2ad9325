// Stand-in for Google Mobile Ads' AdMobAdapter (only its class is named, as the key of network extras; no ad service here).
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
