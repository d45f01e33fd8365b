// Stand-in for Google Mobile Ads' status of one ad adapter, which is not served. Only the members
// app code calls.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {

    /** Description of the adapter's state. */
    String getDescription();

    /** Milliseconds the adapter took to start. */
    int getLatency();
}
