// Stand-in for Google Mobile Ads' initialization status, which is not served. Only the members app
// code calls.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {

    /** Each ad adapter's class name with its status. */
    Map<String, AdapterStatus> getAdapterStatusMap();
}
