/*
 * Writes info-level messages to the Android log, under the fixed tag "log" when no tag is given.
 */
package com.norvetra.log;

import android.util.Log;

/**
 * The app's logger: writes through android.util.Log.
 */
public class Logger {

    private static final String TAG = "log";

    public static void log(String message) {
        log(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
