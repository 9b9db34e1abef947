/*
 * Stand-in for the ad SDK's entry point: an ad service is not rebuilt here. It shows no ads and
 * only logs each call, so that the app's own code runs.
 */
package com.startapp.android.publish;

import android.app.Activity;
import android.util.Log;

public class StartAppSDK {

    public static void init(Activity activity, String devId, String appId, boolean returnAds) {
        Log.i("StartAppSDK", "init " + devId + " " + appId);
    }
}
