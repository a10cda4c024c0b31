/*
 * Writes debug messages to the Android log under the fixed tag TapAD.
 */
package com.tapsdk.tapad.internal.utils;

import android.util.Log;

public final class TapADLogger {
    private static final String TAG = "TapAD";

    private TapADLogger() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
