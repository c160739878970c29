/*
 * Thin wrappers over android.util.Log: d, w and e log under one fixed tag, and the two-argument w
 * logs under a tag the caller gives.
 */
package com.daltalix.help;

import android.util.Log;

/** The SDK's log. */
public final class L {
    private static final String TAG = "daltalix";

    private L() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
