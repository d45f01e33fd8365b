// Stand-in for Google Mobile Ads' initialization listener, which is not served. Only the members
// app code calls.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    /** Called once the ad adapters have started. */
    void onInitializationComplete(InitializationStatus status);
}
