package com.vellatro.mijinkopuzzle;

import static com.vellatro.mijinkopuzzle.GameHost.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import com.vellatro.mijinkopuzzle.activity.TopActivity;
import com.vellatro.mijinkopuzzle.graph.GraphServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric is the Android host, and this plays the host's part and no more. It opens
 * the title screen, presses Play, opens the main screen that the title asked for, delivers the
 * engine's LoadResourceFinish and prints what the main screen shows.
 * Run: mvn -q test -Dtest=StartExample
 * Signed in to Facebook: mvn -q test -Dtest=StartExample -Dstart.facebook="Ann Lee" starts the Graph
 * stand-in with that account and signs in with its token (facebook.access_token) through the
 * title's Facebook button, which opens the main screen; it prints the stored profile and the
 * scoreboard too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void start() throws Exception {
        String account = System.getProperty("start.facebook");
        // Only with start.facebook set is a Graph server started; without it the plain main menu
        // is opened.
        GraphServer graph = account == null ? null : GraphServer.start("start-token", "100001", account);
        NativeMainActivity main = account == null ? openMainMenu() : signIn();
        System.out.println("Main screen");
        System.out.println("  coins: " + coins(main) + "  hearts: " + hearts(main) + "  level: " + level(main)
                + "  exp: " + expPercent(main) + "%");
        System.out.println("  menu: " + shown(main, R.id.Relative_ranking_ui)
                + "  scoreboard: " + shown(main, R.id.RelativeLayout_ranking_content)
                + "  items: " + shown(main, R.id.RelativeLayout_setItem_content)
                + "  panel (settings, shops, how to play): " + shown(main, R.id.RelativeLayout_info)
                + "  Facebook login: " + shown(main, R.id.btnFacebook));
        System.out.println("  sent to the engine: " + sent());
        // The profile and scoreboard are printed only after a Facebook sign-in.
        if (graph != null) {
            SharedPreferences pref = main.getSharedPreferences("pref", 0);
            System.out.println("  signed in: " + MijinnkopazuruApplication.loggedIn + "  profile: " + pref.getString("userUID", "")
                    + " " + pref.getString("first_name", "") + " " + pref.getString("last_name", "") + " " + pref.getString("picURL", ""));
            List<String> rows = new ArrayList<String>();
            for (ScoreboardEntry entry : MijinnkopazuruApplication.getScoreboardEntriesList()) {
                rows.add(entry.getName() + " " + entry.getScore());
            }
            System.out.println("  scoreboard rows: " + rows);
            graph.close();
        }
    }

    /** Signs in with the title's Facebook button, opens the main screen it asked for and waits for its scoreboard. */
    private static NativeMainActivity signIn() throws Exception {
        // Set before the title opens and its Facebook button is pressed, so the sign-in has this
        // token.
        System.setProperty("facebook.access_token", "start-token");
        TopActivity title = openTitle();
        title.findViewById(R.id.btnFacebook).performClick();
        NativeMainActivity main = Robolectric.buildActivity(NativeMainActivity.class,
                shadowOf(title).getNextStartedActivity()).setup().get();
        engine("LoadResourceFinish", "{}");
        ListView board = (ListView) main.findViewById(R.id.listView_ranking);
        // Waits at most 500 × 10 ms, about 5 s of real time, for both the board's adapter and the
        // stored picture URL. The sleep lets background threads run, and idleFor runs what they
        // post to the main thread. If neither arrives in time, the screen is returned anyway.
        for (int i = 0; i < 500 && (board.getAdapter() == null || !main.getSharedPreferences("pref", 0).contains("picURL")); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return main;
    }
}
