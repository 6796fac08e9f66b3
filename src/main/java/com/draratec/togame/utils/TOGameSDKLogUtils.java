package com.draratec.togame.utils;

import android.util.Log;

/**
 * SDK log output under the tag "togame". Off until the game turns it on with
 * TOGameSDK.logOpenOrClose(true).
 */
public class TOGameSDKLogUtils {

    private static final String TAG = "togame";

    private static boolean isLog = false;

    public static void logMode(boolean isLogOpen) {
        isLog = isLogOpen;
    }

    public static void d(String msg) {
        if (isLog) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (isLog) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (isLog) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isLog) {
            Log.e(TAG, msg);
        }
    }
}
