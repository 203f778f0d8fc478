package com.vellatro.mijinkopuzzle.facebook.api;

import android.util.Log;

import java.io.IOException;

/**
 * Request listener whose error callbacks only log; subclasses handle the response.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

    /**
     * Errors stop here with a log line; subclasses override these methods if they must react.
     */
    public void onIOException(IOException e, Object state) {
        Log.e("Facebook", e.toString());
    }

    public void onFacebookError(FacebookError e, Object state) {
        Log.e("Facebook", e.getMessage());
    }
}
