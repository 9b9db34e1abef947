/*
 * Reports whether the active network is connected by querying the system connectivity service, and
 * answers false when that service or an active network is absent.
 */
package com.ixbeza.lullabyforbabysleep;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the active network is connected, before a track is downloaded.
 */
public class NetworkChecker {

    private Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Null info means no network is active.
        return info != null && info.isConnected();
    }
}
