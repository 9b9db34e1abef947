package com.ixbeza.lullabyforbabysleep;

/**
 * Holds the two StartApp ids that MainActivity passes to StartAppSDK.init.
 */
public class StartAppIds {
    public static String STARTAPP_DEV_ID = "YOUR_STARTAPP_DEV_ID";
    public static String STARTAPP_APP_ID = "YOUR_STARTAPP_APP_ID";
}
