/*
 * Process-wide registry that passes login and logout outcomes on to listeners. Screens register
 * with the add methods and unregister with the remove methods. The login and logout code calls
 * onLoginSuccess, onLoginError or onLogoutFinish, and each call notifies the matching listeners in
 * the order they were added.
 */
package com.vellatro.mijinkopuzzle.facebook.api;

import java.util.LinkedList;

/**
 * Tells every registered listener of logins and logouts.
 */
public class SessionEvents {

    /**
     * Plain LinkedLists walked with for-each: adding or removing a listener from inside a callback
     * throws ConcurrentModificationException, and a listener added twice is called twice.
     */
    private static LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();
    private static LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();

    public static void addAuthListener(AuthListener listener) {
        mAuthListeners.add(listener);
    }

    public static void addLogoutListener(LogoutListener listener) {
        mLogoutListeners.add(listener);
    }

    public static void removeAuthListener(AuthListener listener) {
        // Removes only the first equal occurrence; removing a listener that was never added does
        // nothing.
        mAuthListeners.remove(listener);
    }

    public static void removeLogoutListener(LogoutListener listener) {
        mLogoutListeners.remove(listener);
    }

    public static void onLoginSuccess() {
        for (AuthListener listener : mAuthListeners) {
            listener.onAuthSucceed();
        }
    }

    public static void onLoginError(String error) {
        for (AuthListener listener : mAuthListeners) {
            listener.onAuthFail(error);
        }
    }

    public static void onLogoutFinish() {
        for (LogoutListener listener : mLogoutListeners) {
            listener.onLogoutFinish();
        }
    }

    public static interface AuthListener {
        public void onAuthSucceed();

        public void onAuthFail(String error);
    }

    public static interface LogoutListener {
        public void onLogoutBegin();

        public void onLogoutFinish();
    }
}
