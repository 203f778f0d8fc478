/*
 * Persists the Facebook session's access token and expiry in the private preferences file
 * "facebook-session", so a later start can bring the session back. save copies both values out of
 * a session, restore copies them into one, clear wipes the file, and getAccessToken reads the
 * token with no session at hand.
 */
package com.vellatro.mijinkopuzzle.facebook.api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Facebook session's token and expiry in shared preferences across starts.
 */
public class SessionStore {

    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";
    private static final String KEY = "facebook-session";

    public static boolean save(Facebook session, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN, session.getAccessToken());
        editor.putLong(EXPIRES, session.getAccessExpires());
        // commit writes synchronously and returns false when the write failed.
        return editor.commit();
    }

    /** Returns whether the restored session is valid. */
    public static boolean restore(Facebook session, Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        session.setAccessToken(savedSession.getString(TOKEN, null));
        // With nothing saved, the session gets a null token and expiry 0; whether that counts as
        // valid is up to isSessionValid.
        session.setAccessExpires(savedSession.getLong(EXPIRES, 0));
        return session.isSessionValid();
    }

    public static void clear(Context context) {
        // Removes every key of this file, token and expiry alike.
        context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static String getAccessToken(Context context) {
        return context.getSharedPreferences(KEY, Context.MODE_PRIVATE).getString(TOKEN, null);
    }
}
