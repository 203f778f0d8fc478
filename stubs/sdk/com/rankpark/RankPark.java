package com.rankpark;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the RankPark online leaderboard SDK: no leaderboard service is reached; calls are logged. */
public class RankPark {

    public static void startActivity(Activity activity) {
        Log.v("RankPark", "startActivity");
    }

    public static void sendScore(Activity activity, int score) {
        Log.v("RankPark", "sendScore " + score);
    }
}
