// Stand-in for the StartApp ad SDK's splash settings: no splash is shown, so nothing reads them.
package com.startapp.sdk.ads.splash;

public class SplashConfig {
    public enum Theme { SKY }

    public enum Orientation { PORTRAIT }

    /**
     * This ignores the theme, unlike the real config.
     */
    public SplashConfig setTheme(Theme theme) {
        return this;
    }

    public SplashConfig setOrientation(Orientation orientation) {
        return this;
    }
}
