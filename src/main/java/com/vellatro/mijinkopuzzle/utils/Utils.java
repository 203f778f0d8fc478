package com.vellatro.mijinkopuzzle.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import com.vellatro.mijinkopuzzle.MijinnkopazuruApplication;
import com.vellatro.mijinkopuzzle.NativeMainActivity;
import com.vellatro.mijinkopuzzle.R;

/**
 * Sounds, the network check, alerts and text helpers shared by the screens.
 */
public class Utils {

    /** Plays a sound of MijinnkopazuruApplication.soundPoolMap at the saved effect volume (0-100). */
    public static void playSound(Context context, int sound) {
        // Stored as 0-100, 50 when unset; SoundPool takes 0.0-1.0, so 50 gives 0.5.
        float volume = PreferenceManager.getDefaultSharedPreferences(context).getInt(Constants.EFFECTVOLUME, 50) / 100.0f;
        // Priority 1, loop 0 plays once, rate 1 is normal speed.
        MijinnkopazuruApplication.soundPool.play(MijinnkopazuruApplication.soundPoolMap.get(sound), volume, volume, 1, 0, 1f);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null info means no active network; a connection still being set up counts as online.
        return info != null && info.isConnectedOrConnecting();
    }

    public static void createAlert(Activity activity, String title, String body) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(body)
                .setPositiveButton(R.string.common_ok, null).show();
    }

    public static void createWifiAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(R.string.common_ok, null).show();
    }

    /** The network alert, whose OK takes the main screen offline. */
    public static void createWifiAlertEnterOfflineMode(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The only reaction to OK is hiding the scoreboard through
                        // NativeMainActivity's static method.
                        NativeMainActivity.hideScoreBoard();
                    }
                }).show();
    }

    /** "m:ss", e.g. 125 gives "2:05". */
    public static String getTimeStringBySec(int sec) {
        // Minutes don't roll into hours, e.g. 3725 gives "62:05".
        return String.format("%d:%02d", sec / 60, sec % 60);
    }

    /** Manufacturer capitalised and the model, e.g. "Samsung GT-I9100"; the model alone when it already starts with the manufacturer. */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Every string starts with "", so an empty manufacturer returns the model and charAt(0)
        // never sees an empty string.
        if (model.startsWith(manufacturer)) {
            return model;
        }
        return Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1) + " " + model;
    }
}
