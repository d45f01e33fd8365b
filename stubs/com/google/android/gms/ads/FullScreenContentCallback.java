// Stand-in for Google Mobile Ads' full screen ad callback, which is not served. Only the members
// the app's interstitial code calls.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
