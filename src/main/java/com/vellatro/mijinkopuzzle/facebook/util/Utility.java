package com.vellatro.mijinkopuzzle.facebook.util;

import com.vellatro.mijinkopuzzle.facebook.api.AsyncFacebookRunner;
import com.vellatro.mijinkopuzzle.facebook.api.Facebook;

/** The Facebook session, its request runner and the signed-in user's id, shared by the screens. */
public class Utility {
    /**
     * Static fields, null until assigned; every screen reads and writes the same values.
     */
    public static Facebook mFacebook;
    public static AsyncFacebookRunner mAsyncRunner;
    public static String userUID;
}
