/*
 * Stand-in for the ad SDK's splash settings: an ad service is not rebuilt here. It keeps no
 * settings, as no splash is shown.
 */
package com.startapp.android.publish.splash;

public class SplashConfig {

    public enum Theme { OCEAN }

    public enum Orientation { PORTRAIT }

    public SplashConfig setTheme(Theme theme) {
        return this;
    }

    public SplashConfig setOrientation(Orientation orientation) {
        return this;
    }
}
