/*
 * Checks Facebook sign-in, the friends scoreboard, score upload and rank-up messages against a
 * local GraphServer that each test starts with seven users and closes afterwards. Helpers write
 * what an earlier sign-in would leave (signedIn), read the stored profile, wait on background
 * network work by idling the main looper, read board rows through the adapter and cut the network.
 * The facebook.access_token system property is cleared before and after each test, so no test's
 * sign-in setting carries into the next.
 */
package com.vellatro.mijinkopuzzle;

import static com.vellatro.mijinkopuzzle.GameHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellatro.mijinkopuzzle.activity.TopActivity;
import com.vellatro.mijinkopuzzle.facebook.api.AsyncFacebookRunner;
import com.vellatro.mijinkopuzzle.facebook.api.Facebook;
import com.vellatro.mijinkopuzzle.facebook.api.SessionStore;
import com.vellatro.mijinkopuzzle.facebook.util.Utility;
import com.vellatro.mijinkopuzzle.graph.GraphServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    private GraphServer graph;

    @Before
    public void setUp() throws Exception {
        reset();
        System.clearProperty("facebook.access_token");
        // Seven users as token, id and name triples: tA belongs to id 1, Ann Lee, and so on up to
        // tG, id 7, Gus.
        graph = GraphServer.start("tA", "1", "Ann Lee", "tB", "2", "Bob", "tC", "3", "Cy", "tD", "4", "Dee",
                "tE", "5", "Eve", "tF", "6", "Fay", "tG", "7", "Gus");
    }

    @After
    public void tearDown() {
        System.clearProperty("facebook.access_token");
        graph.close();
    }

    /** The session and user id that an earlier start's sign-in left. */
    private static void signedIn(String token, String id) {
        // The app id only builds the session; its token and expiry are what SessionStore saves.
        Facebook facebook = new Facebook("app");
        facebook.setAccessToken(token);
        SessionStore.save(facebook, RuntimeEnvironment.getApplication());
        pref().edit().putString("userUID", id).commit();
    }

    private static SharedPreferences pref() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    private static String profile() {
        SharedPreferences p = pref();
        // Id, first name, last name and picture URL joined by spaces; a missing key reads as
        // empty.
        return p.getString("userUID", "") + " " + p.getString("first_name", "") + " " + p.getString("last_name", "")
                + " " + p.getString("picURL", "");
    }

    /** Runs the main thread, moving its clock a little, until the condition holds (at most 10 s). */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Real time bounds the wait, so background threads get the 10 ms sleeps for their network
        // work while each pass also moves the looper clock 10 ms.
        for (long end = System.nanoTime() + 10_000_000_000L; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static ListView board(Activity main) throws Exception {
        ListView board = (ListView) main.findViewById(R.id.listView_ranking);
        // board() waits until an adapter is set; a failed fetch is expected to leave it null.
        waitFor(() -> board.getAdapter() != null);
        return board;
    }

    /** "name score" of a row of the board. */
    private static String row(ListView board, int i) {
        // Builds a fresh row view for position i, so a row can be read without laying out the
        // list.
        View row = board.getAdapter().getView(i, null, board);
        return ((TextView) row.findViewById(R.id.account_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.account_score)).getText();
    }

    /** Takes the screen offline; returns the network it had. */
    private static NetworkInfo offline(Activity screen) {
        ConnectivityManager connectivity = screen.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, Utils.isOnline returns false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        return network;
    }

    private static JSONObject lastSent(String name) throws Exception {
        List<String> sent = sent();
        String last = sent.get(sent.size() - 1);
        assertTrue(last, last.startsWith(name + " "));
        // Strips "name " and parses the rest as JSON, e.g. the object after "updateRank ".
        return new JSONObject(last.substring(name.length() + 1));
    }

    @Test
    public void signInFromTheTitleStoresTheProfileAndTheSessionOutlivesTheStart() throws Exception {
        // Set before the title is built and clicked; with tA the profile stored below must be user
        // 1's.
        System.setProperty("facebook.access_token", "tA");
        // recreate() turns the title once; the click afterwards must still make a single profile
        // request.
        TopActivity title = Robolectric.buildActivity(TopActivity.class).setup().recreate().get(); // turned once
        List<String> asked = new ArrayList<String>();
        // Wraps the shared runner so each request path is recorded before the request goes out.
        Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook) {
            @Override
            public void request(String path, Bundle params, RequestListener listener) {
                asked.add(path);
                super.request(path, params, listener);
            }
        };
        title.findViewById(R.id.btnFacebook).performClick();
        assertEquals(List.of("me"), asked); // one profile request, not one more per earlier title
        assertEquals(NativeMainActivity.class.getName(), shadowOf(title).getNextStartedActivity().getComponent().getClassName());
        assertTrue(title.isFinishing() && MijinnkopazuruApplication.loggedIn);
        waitFor(() -> pref().contains("picURL"));
        assertEquals("1 Ann Lee " + Facebook.GRAPH_BASE_URL + "1/picture", profile());

        // reset() begins the next start with the property cleared; the saved session alone must
        // hide the sign-in button and keep loggedIn set.
        reset(); // the next start
        System.clearProperty("facebook.access_token");
        title = openTitle();
        assertFalse(shown(title, R.id.btnFacebook));
        assertTrue(MijinnkopazuruApplication.loggedIn);
    }

    @Test
    public void signInFromTheMainScreenStoresTheProfileAndShowsTheScoreboard() throws Exception {
        // Gives user 1 a score of 40 on the server so the board has a row after sign-in.
        graph.keep("1", 40);
        NativeMainActivity main = openMainMenu();
        assertTrue(shown(main, R.id.btnFacebook));
        System.setProperty("facebook.access_token", "tA");
        main.findViewById(R.id.btnFacebook).performClick();
        ListView board = board(main);
        waitFor(() -> pref().contains("picURL"));
        assertEquals("1 Ann Lee " + Facebook.GRAPH_BASE_URL + "1/picture", profile());
        assertTrue(MijinnkopazuruApplication.loggedIn);
        assertTrue(shown(main, R.id.RelativeLayout_ranking_content));
        assertFalse(shown(main, R.id.btnFacebook));
        assertEquals("Ann Lee 40", row(board, 0));
    }

    @Test
    public void loginOfflineOrWithoutAnAccountAlerts() throws Exception {
        TopActivity title = openTitle();
        // The same checks run on the title and on the main screen reached through Play.
        for (Activity screen : new Activity[] {title, pressPlay(title)}) {
            NetworkInfo network = offline(screen);
            // Offline, the click shows the network-failure message.
            screen.findViewById(R.id.btnFacebook).performClick();
            assertEquals(screen.getString(R.string.common_network_failed),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
            // Back online but with no access_token property set, sign-in fails with
            // login_failed_title and loggedIn stays false.
            screen.findViewById(R.id.btnFacebook).performClick();
            assertEquals(screen.getString(R.string.login_failed_title),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            assertFalse(MijinnkopazuruApplication.loggedIn);
        }
    }

    @Test
    public void theScoreboardShowsTheTopFiveHighestFirstAndRemembersThePlayer() throws Exception {
        // Users 1 to 6 get these scores; highest first they are Bob 70, Eve 60, Dee 50, Ann Lee
        // 30, Fay 20 and Cy 10, and the board shows the first five.
        int[] scores = {30, 70, 10, 50, 60, 20};
        for (int i = 0; i < scores.length; i++) {
            graph.keep(String.valueOf(i + 1), scores[i]);
        }
        graph.keep("7", null); // a row with no score is left out
        signedIn("tA", "1");
        NativeMainActivity main = openMainMenu();
        ListView board = board(main);
        assertTrue(shown(main, R.id.RelativeLayout_ranking_content));
        // The list keeps all six scored rows while the adapter shows five.
        assertEquals(6, MijinnkopazuruApplication.getScoreboardEntriesList().size());
        assertEquals(5, board.getAdapter().getCount());
        int[] refreshes = {0};
        // Counts data-set change notices while the rows are built below.
        board.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        String[] expected = {"Bob 70", "Eve 60", "Dee 50", "Ann Lee 30", "Fay 20"};
        for (int i = 0; i < 5; i++) {
            assertEquals(expected[i], row(board, i));
            View row = board.getAdapter().getView(i, null, board);
            ImageView rank = (ImageView) row.findViewById(R.id.rank_number);
            // The rank images are consecutive resources starting at ranking_1.
            assertEquals(R.drawable.ranking_1 + i, shadowOf(rank.getDrawable()).getCreatedFromResId());
            // Each row's picture must already be a bitmap loaded from the server.
            assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.account_pic)).getDrawable()).getBitmap());
        }
        assertEquals(0, refreshes[0]); // showing a row asks no refresh of the board
        // The entry for the stored userUID "1" is Ann Lee's.
        assertEquals("Ann Lee", MijinnkopazuruApplication.getCurrentUserEntry().getName());
    }

    @Test
    public void offlineTheScoreboardAlertsAndLogsOut() throws Exception {
        signedIn("tA", "1");
        NativeMainActivity main = openMainMenu();
        board(main);
        // The network is cut after the board loaded; gameFinish then makes the menu fetch the
        // board again.
        offline(main);
        engine("gameFinish", "{}"); // back on the menu, the board is fetched again
        // The failed fetch logs out off the main thread; waiting for loggedIn to drop ensures the
        // alert exists.
        waitFor(() -> !MijinnkopazuruApplication.loggedIn);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.common_network_failed), shadowOf(alert).getMessage());
        // OK on the alert hides the ranking content and brings back the sign-in button.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(shown(main, R.id.RelativeLayout_ranking_content));
        assertTrue(shown(main, R.id.btnFacebook));
    }

    @Test
    public void aScoreboardFetchThatFailsShowsNoBoard() throws Exception {
        signedIn("tX", "9"); // a stored session whose token the Graph refuses
        NativeMainActivity main = openMainMenu();
        // A log line under fecthScore marks the fetch as over; idle() then lets any main-thread
        // work run.
        waitFor(() -> !ShadowLog.getLogsForTag("fecthScore").isEmpty());
        idle();
        assertNull(((ListView) main.findViewById(R.id.listView_ranking)).getAdapter());
    }

    @Test
    public void sendScorePostsTheScoreAndUploadScoreTaskShowsIt() throws Exception {
        graph.keep("2", 50);
        graph.keep("3", null);
        signedIn("tA", "1");
        NativeMainActivity main = openMainMenu();
        ListView board = board(main);
        // Only Bob's 50 is on the board: user 1 has no score yet and user 3's is null.
        assertEquals(1, board.getAdapter().getCount());
        engine("sendScore", "{\"score\":120}");
        // The server already holds 120 for user 1 when sendScore returns.
        assertEquals(Integer.valueOf(120), graph.score("1"));
        // The board is rebuilt off the main thread, so the test waits for the second row.
        waitFor(() -> board.getAdapter().getCount() == 2); // the row without a score is dropped
        assertEquals("Ann Lee 120", row(board, 0));
        assertEquals("Bob 50", row(board, 1));
        assertEquals("Ann Lee", MijinnkopazuruApplication.getCurrentUserEntry().getName());
    }

    @Test
    public void checkForRankupSendsTheFriendOvertaken() throws Exception {
        graph.keep("2", 300);
        graph.keep("3", 200);
        graph.keep("1", 100);
        signedIn("tA", "1");
        board(openMainMenu());
        // Scores are Bob 300, Cy 200, Ann Lee 100; 250 passes Cy only, so the player reaches rank
        // 2 and Cy is the friend overtaken.
        engine("checkForRankup", "{\"score\":250}");
        JSONObject rank = lastSent("updateRank");
        assertTrue(rank.getBoolean("rankup"));
        assertEquals(2, rank.getInt("player_rank"));
        assertEquals("Ann Lee 250 Cy 200", rank.getString("player_name") + " " + rank.getInt("player_score") + " "
                + rank.getString("friend_name") + " " + rank.getInt("friend_score"));

        engine("checkForRankup", "{\"score\":350}"); // overtakes both: the top place, taken from Bob
        rank = lastSent("updateRank");
        assertTrue(rank.getBoolean("rankup"));
        assertEquals(1, rank.getInt("player_rank"));
        assertEquals("Bob 300", rank.getString("friend_name") + " " + rank.getInt("friend_score"));

        // 150 stays under 300 and 200, giving rank 3, and the friend fields name the player.
        engine("checkForRankup", "{\"score\":150}"); // overtakes nobody
        rank = lastSent("updateRank");
        assertFalse(rank.getBoolean("rankup"));
        assertEquals(3, rank.getInt("player_rank"));
        assertEquals("Ann Lee", rank.getString("friend_name"));
    }
}
