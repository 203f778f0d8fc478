package com.google.analytics.tracking.android;

/** Stand-in for the analytics SDK's tracker: no analytics service is reached; hits are logged. */
public class Tracker {

    public void sendView(String screen) {
        Log.v("sendView " + screen);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.v("sendEvent " + category + " " + action + " " + label + " " + value);
    }
}
