package com.vellatro.mijinkopuzzle.facebook.api;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the Facebook SDK's session (sign-in is not rebuilt; Graph calls are made for real).
 * The Graph API is reached at the setting (system property) "graph.base.url". authorize signs in
 * as the account whose access token the setting "facebook.access_token" names, and reports a
 * FacebookError when none is set.
 */
public class Facebook {

    public static final String GRAPH_BASE_URL = System.getProperty("graph.base.url", "https://graph.facebook.com/");

    /** Seconds a session from authorize stays valid. */
    private static final long SESSION_SECONDS = 60L * 24 * 60 * 60;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private final String appId;
    private String accessToken;
    private long accessExpires;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    /** A token is held and it has not expired (an expiry of 0 never expires). */
    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    /**
     * Unlike the Facebook SDK, no sign-in dialog opens: the listener is called at once, on the
     * calling thread.
     */
    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        String token = System.getProperty("facebook.access_token", "");
        if (token.isEmpty()) {
            listener.onFacebookError(new FacebookError("No account signed in for app " + appId));
            return;
        }
        setAccessToken(token);
        setAccessExpires(System.currentTimeMillis() + SESSION_SECONDS * 1000);
        Bundle values = new Bundle();
        values.putString("access_token", token);
        values.putString("expires_in", String.valueOf(SESSION_SECONDS));
        listener.onComplete(values);
    }

    /** HTTP GET of a Graph path with the given parameters and the session's token. */
    public String request(String graphPath, Bundle parameters) throws IOException {
        StringBuilder url = new StringBuilder(GRAPH_BASE_URL).append(graphPath).append("?access_token=")
                .append(URLEncoder.encode(String.valueOf(accessToken), "UTF-8"));
        for (String key : parameters.keySet()) {
            url.append('&').append(key).append('=').append(URLEncoder.encode(parameters.getString(key), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            boolean failed = connection.getResponseCode() >= 400;
            InputStream in = failed ? connection.getErrorStream() : connection.getInputStream();
            String body = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
            if (failed) {
                throw new FacebookError(body);
            }
            return body;
        } finally {
            connection.disconnect();
        }
    }
}
