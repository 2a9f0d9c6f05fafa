/*
 * Wrappers over android.util.Log for verbose, debug and warning output, gated by a compile-time
 * flag; because LOG_ENABLED is false, every call does nothing. The one-argument forms log under
 * the tag "LOG".
 */
package com.ixvano.splashon_site.utils;

import android.util.Log;

public class MyLog {

    private final static boolean LOG_ENABLED = false;

    private final static String LOG_TAG = "LOG";

    public static void v(String msg) {
        v(LOG_TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (LOG_ENABLED) {
            Log.v(tag, msg);
        }
    }

    public static void d(String msg) {
        d(LOG_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (LOG_ENABLED) {
            Log.d(tag, msg);
        }
    }

    public static void w(String msg) {
        w(LOG_TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (LOG_ENABLED) {
            Log.w(tag, msg);
        }
    }
}
