package com.ixbeza.lullabyforbabysleep.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a store or web address in whatever app handles it.
 */
public class RateAppTask {

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
