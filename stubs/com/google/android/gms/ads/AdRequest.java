// Stand-in for the ads SDK's AdRequest: the ad service is not part of this app and is not rebuilt.
// A request carries nothing, and no ad is ever served for it.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
