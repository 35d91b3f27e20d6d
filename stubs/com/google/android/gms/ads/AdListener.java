// Stand-in for the ads SDK's AdListener: the ad service is not part of this app and is not rebuilt.
// No ad ever loads, so nothing calls onAdLoaded.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
