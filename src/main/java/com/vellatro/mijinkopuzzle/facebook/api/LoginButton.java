/*
 * Drives Facebook login from an image button: init stores the activity, request code, client and
 * permissions, registers a session listener and installs the click handler. A click plays a tap
 * sound and, when online, either opens the game screen for a valid session or starts
 * authorization; offline it shows a network alert. After authorization LoginDialogListener
 * broadcasts the result through SessionEvents and either opens the game screen or shows and
 * refreshes the scoreboard. The session listener saves the session on login and clears it on
 * logout, and is unregistered when the view is detached.
 */
package com.vellatro.mijinkopuzzle.facebook.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.vellatro.mijinkopuzzle.FetchScoreboardTask;
import com.vellatro.mijinkopuzzle.MijinnkopazuruApplication;
import com.vellatro.mijinkopuzzle.NativeMainActivity;
import com.vellatro.mijinkopuzzle.R;
import com.vellatro.mijinkopuzzle.utils.Constants;
import com.vellatro.mijinkopuzzle.utils.Utils;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Facebook login button. On click it asks the user to authorize this
 * application with Facebook; if a valid session already exists it opens the
 * game screen instead.
 */
public class LoginButton extends ImageButton {

    /**
     * One instance serves both auth and logout events so both can be removed by identity in
     * onDetachedFromWindow.
     */
    private SessionListener mSessionListener = new SessionListener();

    private Activity mActivity;
    private String[] mPermissions;
    private int mActivityCode;
    /**
     * Static, so the latest init call on any button sets the client, handler and dialog that every
     * instance uses.
     */
    public static Facebook mFb;
    public static Handler mHandler;
    public static ProgressDialog loadingDialog;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Overload that requests no extra permissions.
     */
    public void init(Activity activity, int activityCode, Facebook fb) {
        this.init(activity, activityCode, fb, new String[0]);
    }

    /**
     * Must run before the button is clicked, since the click handler and login read the fields set
     * here.
     */
    public void init(Activity activity, int activityCode, Facebook fb, String[] permissions) {
        mActivity = activity;
        mActivityCode = activityCode;
        mFb = fb;
        mPermissions = permissions;
        // Created on the thread calling init, which LogoutRequestListener posts back to.
        mHandler = new Handler();
        loadingDialog = new ProgressDialog(activity.getBaseContext());
        loadingDialog.setMessage("Loading");
        // Registers the listener again on every init call; it is removed when the button leaves
        // its window.
        SessionEvents.addAuthListener(mSessionListener);
        SessionEvents.addLogoutListener(mSessionListener);
        setOnClickListener(new ButtonOnClickListener());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SessionEvents.removeAuthListener(mSessionListener);
        SessionEvents.removeLogoutListener(mSessionListener);
    }

    /**
     * Starts the same authorization as a click with no valid session, but skips the online check
     * and the tap sound.
     */
    public void login() {
        mFb.authorize(mActivity, mPermissions, mActivityCode, new LoginDialogListener());
    }


    private final class ButtonOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            Utils.playSound(mActivity, Constants.TAP_AUDIO);
            if (Utils.isOnline(mActivity)) {
                EasyTracker.getTracker().sendEvent("Facebook", "Facebook_Login", null, null);
                // A valid session skips authorization and goes straight to the game, finishing the
                // calling activity.
                if (mFb.isSessionValid()) {
                    Intent intent = new Intent(mActivity, NativeMainActivity.class);
                    MijinnkopazuruApplication.loggedIn = true;
                    mActivity.startActivity(intent);
                    mActivity.finish();
                } else {
                    mFb.authorize(mActivity, mPermissions, mActivityCode, new LoginDialogListener());
                }
            } else {
                Utils.createWifiAlert(mActivity, mActivity.getResources().getString(R.string.common_network_failed));
            }
        }
    }

    private final class LoginDialogListener implements Facebook.DialogListener {

        @Override
        public void onComplete(Bundle values) {

            // Notifies the registered auth listeners, such as SessionListener here, which saves
            // the session, and TopActivity's listener, which fetches the profile.
            SessionEvents.onLoginSuccess();
            MijinnkopazuruApplication.loggedIn = true;

            // When NativeMainActivity.context is null the game screen is started and this activity
            // finished; otherwise the scoreboard is shown and a FetchScoreboardTask reloads it.
            if (NativeMainActivity.context == null) {
                Intent intent = new Intent(mActivity, NativeMainActivity.class);
                MijinnkopazuruApplication.loggedIn = true;
                mActivity.startActivity(intent);
                mActivity.finish();
            } else {
                NativeMainActivity.showScoreBoard();
                new FetchScoreboardTask(mActivity).execute();
            }

        }

        @Override
        public void onFacebookError(FacebookError e) {
            SessionEvents.onLoginError(e.getMessage());
            Utils.createAlert(mActivity, mActivity.getString(R.string.login_failed_title), mActivity.getString(R.string.login_failed_body));
        }

        @Override
        public void onError(DialogError e) {
            SessionEvents.onLoginError(e.getMessage());
            Utils.createAlert(mActivity, mActivity.getString(R.string.login_failed_title), mActivity.getString(R.string.login_failed_body));
        }

        @Override
        public void onCancel() {
            // Cancel is reported to listeners as a login error but shows no alert, unlike the two
            // failure callbacks above.
            SessionEvents.onLoginError("Action Canceled");
        }
    }

    private class LogoutRequestListener extends BaseRequestListener {
        public void onComplete(String response, final Object state) {
            // callback should be run in the original thread,
            // not the background thread
            mHandler.post(new Runnable() {
                public void run() {
                    SessionEvents.onLogoutFinish();
                }
            });
        }
    }

    private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

        public void onAuthSucceed() {
            // Saves the new session so SessionStore.restore in TopActivity can reload it on the
            // next launch.
            SessionStore.save(mFb, getContext());
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        public void onAuthFail(String error) {
        }

        public void onLogoutBegin() {
        }

        public void onLogoutFinish() {
            // Clears the stored session on logout so the next restore finds none.
            SessionStore.clear(getContext());
        }
    }


}
