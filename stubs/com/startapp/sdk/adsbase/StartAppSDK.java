// Stand-in for the StartApp ad SDK, which no registry serves: ad services are not rebuilt here.
package com.startapp.sdk.adsbase;

import android.content.Context;

public final class StartAppSDK {
    private StartAppSDK() {}

    /** Shows no ads; only notes that the SDK was started. */
    public static void init(Context context, String appId, boolean returnAds) {
        android.util.Log.i("StartAppSDK", "ad SDK stand-in started for " + appId);
    }
}
