package com.norvetra.log;

import android.util.Log;

/**
 * The app's logger: writes through android.util.Log.
 */
public class a_2 {

    private static final String TAG = "log";

    public static void a(String message) {
        a(TAG, message);
    }

    public static void a(String tag, String message) {
        Log.i(tag, message);
    }
}
