package jp.basicinc.gamefeat.android.sdk.controller;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the GameFeat ad SDK: no ads are shown; the call is logged. */
public class GameFeatAppController {

    public static void show(Activity activity) {
        Log.v("GameFeat", "show");
    }
}
