// Stand-in for the StartApp ad SDK, which no registry serves: no ad is ever shown.
package com.startapp.sdk.adsbase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import com.startapp.sdk.ads.splash.SplashConfig;

public final class StartAppAd {
    private StartAppAd() {}

    /** The splash ad: the stand-in shows none, so the app's own screen comes up at once. */
    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {}

    /** The ad on leaving a screen: the stand-in shows none. */
    public static void onBackPressed(Context context) {}
}
