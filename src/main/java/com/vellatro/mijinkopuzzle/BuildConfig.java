package com.vellatro.mijinkopuzzle;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
