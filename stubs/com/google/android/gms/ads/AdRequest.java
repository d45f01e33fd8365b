// Stand-in for Google Mobile Ads' ad request, which is not served. Only the members the app's
// interstitial code calls.
package com.google.android.gms.ads;

public class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
