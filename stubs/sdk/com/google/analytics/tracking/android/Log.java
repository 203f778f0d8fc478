package com.google.analytics.tracking.android;

/** Stand-in for the analytics SDK's logger: it writes to Android's log. */
public class Log {

    public static void v(String message) {
        android.util.Log.v("GAV2", message);
    }
}
