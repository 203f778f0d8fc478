/*
 * Holds one scoreboard row, a player's id, name and score, plus the profile picture behind a URL
 * built from the id. getPicture downloads and caches the picture on first use; setPicURL swaps the
 * URL and drops the cache so the next call fetches again. compareTo orders by score alone, so
 * sorting entries puts the lowest score first.
 */
package com.vellatro.mijinkopuzzle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.vellatro.mijinkopuzzle.facebook.api.Facebook;

import java.io.InputStream;
import java.net.URL;

/**
 * One player's row of the scoreboard. The natural order is by score, lowest first.
 */
public class ScoreboardEntry implements Comparable<ScoreboardEntry> {

    private String id;
    private String name;
    private int score;
    private String picURL;
    private Bitmap picture;

    public ScoreboardEntry(String id, String name, int score) {
        this.id = id;
        this.name = name;
        this.score = score;
        // For id "1" this is GRAPH_BASE_URL followed by "1/picture".
        this.picURL = Facebook.GRAPH_BASE_URL + id + "/picture";
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public String getPicURL() {
        return picURL;
    }

    public void setPicURL(String picURL) {
        this.picURL = picURL;
        // Cleared so getPicture cannot keep returning the bitmap of the old URL.
        picture = null;
    }

    /** The picture at picURL, fetched once; null while it can't be fetched. */
    public Bitmap getPicture() {
        // A failed download, or data BitmapFactory cannot decode, leaves picture null, so each
        // later call tries the network again.
        if (picture == null) {
            try {
                InputStream in = new URL(picURL).openStream();
                try {
                    picture = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                Log.e("ScoreboardEntry", "picture of " + id + ": " + e);
            }
        }
        return picture;
    }

    @Override
    public int compareTo(ScoreboardEntry another) {
        // Integer.compare cannot overflow the way score - another.score could; scores 30 and 70
        // give a negative result, so 30 sorts first.
        return Integer.compare(score, another.score);
    }
}
