/*
 * Stand-in for the ad SDK's ad object: an ad service is not rebuilt here. It shows no ads and
 * only logs each call, so that the app's own code runs.
 */
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd {

    public enum AdMode { AUTOMATIC }

    private static final String TAG = "StartAppAd";

    public StartAppAd(Context context) {
    }

    public void loadAd(AdMode mode) {
        Log.i(TAG, "loadAd " + mode);
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
        Log.i(TAG, "showSplash");
    }

    public static void showSlider(Activity activity) {
        Log.i(TAG, "showSlider");
    }

    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }
}
