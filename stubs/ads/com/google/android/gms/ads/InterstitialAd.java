// Stand-in for the Google Mobile Ads SDK (not served here): no ad network, so no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Never called back: no ad loads, closes or fails here. */
    public void setAdListener(AdListener adListener) {
    }

    /** Nothing is fetched: there is no ad network to ask. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** With no ad loaded there is nothing to show. */
    public void show() {
    }
}
