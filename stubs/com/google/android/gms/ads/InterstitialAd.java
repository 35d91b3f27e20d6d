// Stand-in for the ads SDK's InterstitialAd: the ad service is not part of this app and is not rebuilt.
// It never has an ad: isLoaded is always false, so show is never reached and no listener fires.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
