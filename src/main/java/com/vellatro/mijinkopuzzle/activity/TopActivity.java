/*
 * Shows the title screen: it sets up the Facebook client and login button, loads sounds, and
 * creates the shared game data, starting a new game on first launch or loading saved data
 * otherwise, with a dialog offering a new game when that load fails. The play button opens
 * NativeMainActivity and closes this screen. When a Facebook login succeeds, the registered auth
 * listener asks the Graph API for the user's profile, and the reply is written to the "pref"
 * shared preferences on the main thread through mHandler. Saved data is loaded again on every
 * resume.
 */
package com.vellatro.mijinkopuzzle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatro.mijinkopuzzle.MijinnkopazuruApplication;
import com.vellatro.mijinkopuzzle.NativeMainActivity;
import com.vellatro.mijinkopuzzle.R;
import com.vellatro.mijinkopuzzle.facebook.api.AsyncFacebookRunner;
import com.vellatro.mijinkopuzzle.facebook.api.BaseRequestListener;
import com.vellatro.mijinkopuzzle.facebook.api.Facebook;
import com.vellatro.mijinkopuzzle.facebook.api.LoginButton;
import com.vellatro.mijinkopuzzle.facebook.api.SessionEvents;
import com.vellatro.mijinkopuzzle.facebook.api.SessionStore;
import com.vellatro.mijinkopuzzle.facebook.util.Utility;
import com.vellatro.mijinkopuzzle.objectModel.DataSerializable;
import com.vellatro.mijinkopuzzle.utils.Constants;
import com.vellatro.mijinkopuzzle.utils.Utils;
import com.google.analytics.tracking.android.EasyTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title screen activity; it owns the auth listener and the handler that the profile request and
 * its preference write depend on.
 */
public class TopActivity extends Activity {

    private final static String TAG_AJF = "aim";
    public static final int TAP_AUDIO = 1;

    private AlertDialog alert;

    private LoginButton mLoginButton;
    private Handler mHandler;
    public ProgressDialog loadingDialog;

    private String PIN = "";

    /**
     * Permissions handed to the login button and so requested when the user authorizes with
     * Facebook.
     */
    String[] permissions = new String[]{"publish_actions", "user_games_activity"};

    private MediaPlayer mBackgroundAudio;

    /**
     * Kept in a field so onDestroy can unregister the same instance that initFacebook registered.
     */
    private FbAPIsAuthListener mAuthListener = new FbAPIsAuthListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.title);

        // The tracker needs a context before sendView can report the screen.
        EasyTracker.getInstance().setContext(this);
        EasyTracker.getTracker().sendView("TITLE_SCREEN");

        loadingDialog = new ProgressDialog(this);


        // Facebook setup runs first because the auth listener it registers calls requestUserData,
        // which needs mHandler and Utility.mAsyncRunner to be set.
        initFacebook();
        initLayout();

        MijinnkopazuruApplication.initSounds(this);

        // Replaces the application-wide data object each time the title screen is created, so
        // later screens read from this instance.
        MijinnkopazuruApplication.dataSerializable = new DataSerializable();

        // Defaults to true when the key is absent, so a fresh install starts a new game; this
        // class only reads the flag.
        boolean firstTimeOpen = getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("firsttimeopen", true);

        if (firstTimeOpen)
            MijinnkopazuruApplication.dataSerializable.newGame();
        else {
            // loadData returns false when saved data cannot be loaded; the user then gets a dialog
            // whose only button starts a new game in place of that data.
            if (!MijinnkopazuruApplication.dataSerializable.loadData()) {
                final TextView myMsg = new TextView(this);
                myMsg.setText(this.getResources().getString(R.string.data_invalid_body));
                myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
                myMsg.setTextSize(18);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder
                        .setView(myMsg)
                        .setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                MijinnkopazuruApplication.dataSerializable.newGame();
                                Utils.playSound(TopActivity.this, Constants.TAP_AUDIO);
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    private ImageView bg;
    private ImageView mBackground;
    private ImageView mGameName;
    private ImageView background_on;
    private ImageView background_off;
    private ImageView sound_on;
    private ImageView sound_off;

    private void initLayout() {
        ImageView play = (ImageView) findViewById(R.id.btnPlay);

        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starting the game screen and then finishing removes the title screen from the
                // back stack, so Back from the game does not return here.
                Intent intent = new Intent(TopActivity.this, NativeMainActivity.class);
                Utils.playSound(TopActivity.this, Constants.TAP_AUDIO);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener so SessionEvents no longer calls back into this destroyed
        // activity.
        SessionEvents.removeAuthListener(mAuthListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on each resume, including right after onCreate, so the data object reflects what is
        // saved; the boolean result is ignored here.
        MijinnkopazuruApplication.dataSerializable.loadData();
    }

    /**
     * Returns true only when an active network exists and is connected or connecting; any
     * exception, such as a null network info when nothing is active, leaves the result false.
     */
    public boolean isOnline() {
        boolean isOnline = false;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            Log.d(TAG_AJF, cm.getActiveNetworkInfo() + " ");
            if (cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
                isOnline = true;
            }
        } catch (Exception e) {
        }
        return isOnline;
    }

    private void initFacebook() {
        mHandler = new Handler();
        // The client and async runner live in static fields of Utility so other classes share the
        // same session.
        Utility.mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);
        mLoginButton = (LoginButton) findViewById(R.id.btnFacebook);

        // Restores a saved session before the validity check below so a returning user counts as
        // logged in without the login dialog.
        SessionStore.restore(Utility.mFacebook, this);
        SessionEvents.addAuthListener(mAuthListener);
        // The button forwards this request code to Facebook.authorize.
        mLoginButton.init(this, TopActivity.AUTHORIZE_ACTIVITY_RESULT_CODE, Utility.mFacebook, permissions);

        // With a valid session the button is hidden and the global loggedIn flag set; otherwise
        // the flag is cleared so an earlier true does not linger.
        if (Utility.mFacebook.isSessionValid()) {
            mLoginButton.setVisibility(View.GONE);
            MijinnkopazuruApplication.loggedIn = true;
        } else
            MijinnkopazuruApplication.loggedIn = false;
    }

    /**
     * Runs asynchronously; the reply arrives in UserRequestListener.onComplete on a background
     * thread.
     */
    public void requestUserData() {
        Bundle params = new Bundle();
        // Asks for name and picture; onComplete also reads the id field of the reply.
        params.putString("fields", "name, picture");
        Utility.mAsyncRunner.request("me", params, new UserRequestListener());
    }


    public class UserRequestListener extends BaseRequestListener {

        public void onComplete(final String response, final Object state) {
            try {
                // process the response here: executed in background thread
                final JSONObject jsonObject = new JSONObject(response);
                // picURL first holds the raw picture value as a string, then, for a value like
                // {"data":{"url":"u"}}, is replaced by "u"; if that nested parse fails the raw
                // value stays.
                picURL = jsonObject.getString("picture");
                final String name = jsonObject.getString("name");
                Utility.userUID = jsonObject.getString("id");

                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(jsonObject.getString("picture"));
                    JSONObject url_obj = new JSONObject(jsonObj.get("data").toString());
                    picURL = url_obj.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The write goes through mHandler, created on the main thread in initFacebook, so
                // it runs there after a 1 ms delay rather than on the request thread.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        // Splits on single spaces: "Ann Lee" gives first "Ann" and last "Lee";
                        // "Ann" leaves the last name as " "; "Ann Marie Lee" keeps only "Ann" and
                        // "Marie".
                        String[] separated = name.split(" ");
                        Log.v("fb", "length = " + separated.length);
                        String first_name;
                        String last_name = " ";
                        if (separated.length < 2) {
                            first_name = separated[0];
                        } else {
                            first_name = separated[0];
                            last_name = separated[1];
                        }

                        SharedPreferences settings = getSharedPreferences("pref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("userUID", Utility.userUID);
                        editor.putString("first_name", first_name);
                        editor.putString("last_name", last_name);
                        editor.putString("picURL", picURL);
                        editor.commit();
                    }
                }, 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class FbAPIsAuthListener implements SessionEvents.AuthListener {
        /**
         * Fetches the user's profile after each successful login.
         */
        public void onAuthSucceed() {
            requestUserData();
        }

        public void onAuthFail(String error) {

        }
    }

    /**
     * Set by UserRequestListener on the background thread and read later in the runnable it posts.
     */
    public String picURL;

    /**
     * Request code passed to the login button for the Facebook authorize activity.
     */
    protected static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;
}
