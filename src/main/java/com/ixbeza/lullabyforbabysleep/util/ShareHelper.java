package com.ixbeza.lullabyforbabysleep.util;

import android.content.Context;
import android.content.Intent;

/**
 * Sends a link as plain text through the system share chooser.
 */
public class ShareHelper {

    public static void share(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }
}
