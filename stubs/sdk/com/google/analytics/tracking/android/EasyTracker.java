package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's entry point: one tracker that logs its hits.
 */
public class EasyTracker extends Tracker {

    private static final EasyTracker INSTANCE = new EasyTracker();

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    public static EasyTracker getTracker() {
        return INSTANCE;
    }

    /**
     * The context is ignored here; the real tracker is set up from it.
     */
    public void setContext(Context context) {
    }
}
