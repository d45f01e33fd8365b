// Stand-in for Google Mobile Ads' load error, which is not served. Only the members the app's
// interstitial code calls.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
