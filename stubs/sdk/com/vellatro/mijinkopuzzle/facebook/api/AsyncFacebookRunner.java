package com.vellatro.mijinkopuzzle.facebook.api;

import android.os.Bundle;

import java.io.IOException;

/** Part of the Facebook SDK stand-in: runs Graph requests on a background thread. */
public class AsyncFacebookRunner {

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }

    private final Facebook facebook;

    public AsyncFacebookRunner(Facebook facebook) {
        this.facebook = facebook;
    }

    public void request(final String graphPath, final Bundle parameters, final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    listener.onComplete(facebook.request(graphPath, parameters), null);
                } catch (IOException e) {
                    // This catches every IOException, unlike the Facebook SDK runner, which sends
                    // file-not-found and malformed-URL errors to their own listener methods.
                    listener.onIOException(e, null);
                } catch (FacebookError e) {
                    listener.onFacebookError(e, null);
                }
            }
        }.start();
    }
}
