package com.vellatro.mijinkopuzzle.facebook.api;

/** Part of the Facebook sign-in stand-in: an error reported by sign-in or by the Graph API. */
public class FacebookError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookError(String message) {
        super(message);
    }
}
