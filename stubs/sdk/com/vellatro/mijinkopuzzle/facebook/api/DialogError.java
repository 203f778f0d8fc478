package com.vellatro.mijinkopuzzle.facebook.api;

/** Part of the Facebook sign-in stand-in: an error of the sign-in dialog. */
public class DialogError extends Throwable {

    private static final long serialVersionUID = 1L;

    public DialogError(String message) {
        super(message);
    }
}
