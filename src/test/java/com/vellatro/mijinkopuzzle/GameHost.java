package com.vellatro.mijinkopuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.easyndk.classes.AndroidNDKHelper;
import com.vellatro.mijinkopuzzle.activity.TopActivity;
import com.vellatro.mijinkopuzzle.facebook.api.SessionEvents;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the host's part in tests: opens the title, presses Play, opens the main screen it asked
 * for and delivers the engine's messages; reads back what the screens show. Static state of the
 * program outlives a test in Robolectric, so reset() puts it back as a fresh start has it.
 */
public class GameHost {

    /**
     * Puts back the statics the tests touch to a first start's values: no screen or UI,
     * screenState at ranking, no items chosen, signed out, no save loaded and no scoreboard.
     */
    public static void reset() throws Exception {
        NativeMainActivity.context = null;
        NativeMainActivity.UI = null;
        NativeMainActivity.screenState = NativeMainActivity.screen.ranking;
        NativeMainActivity.itemThree = false;
        NativeMainActivity.multiplier = false;
        NativeMainActivity.extraTime = false;
        NativeMainActivity.crazyRush = false;
        MijinnkopazuruApplication.loggedIn = false;
        MijinnkopazuruApplication.dataSerializable = null;
        MijinnkopazuruApplication.setCurrentUserEntry(null);
        ((MijinnkopazuruApplication) RuntimeEnvironment.getApplication()).setScoreboardEntriesList(null);
        // These SessionEvents lists are private static fields, so they are reached by reflection
        // and cleared; otherwise a listener added by an earlier test stays registered in the next
        // one.
        for (String listeners : new String[] {"mAuthListeners", "mLogoutListeners"}) {
            java.lang.reflect.Field field = SessionEvents.class.getDeclaredField(listeners);
            field.setAccessible(true);
            ((List<?>) field.get(null)).clear();
        }
        // Empties the log so that sent() and the RankPark checks see only this test's entries.
        ShadowLog.clear();
    }

    public static TopActivity openTitle() {
        return Robolectric.buildActivity(TopActivity.class).setup().get();
    }

    /** Presses the title's Play and opens the main screen that it asked for. */
    public static NativeMainActivity pressPlay(TopActivity title) {
        title.findViewById(R.id.btnPlay).performClick();
        // The main screen is built from the Intent the title started, so it gets the same extras a
        // real start would carry.
        Intent intent = shadowOf(title).getNextStartedActivity();
        return Robolectric.buildActivity(NativeMainActivity.class, intent).setup().get();
    }

    /** Title, Play, main screen and the engine's LoadResourceFinish: the main menu as a player first sees it. */
    public static NativeMainActivity openMainMenu() throws Exception {
        NativeMainActivity main = pressPlay(openTitle());
        engine("LoadResourceFinish", "{}");
        return main;
    }

    /** Delivers a message of the engine and runs the main thread until it is idle. */
    public static void engine(String method, String params) throws Exception {
        AndroidNDKHelper.ReceiveMessage(method, new JSONObject(params));
        // Work that the message posts to the main thread runs before the caller asserts.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages the Java side sent to the engine, as "name params". */
    public static List<String> sent() {
        List<String> messages = new ArrayList<String>();
        // Each message the Java side sends is read back from the log under AndroidNDKHelper.TAG,
        // as in "setEffectsVolume {\"volume\":30}".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AndroidNDKHelper.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The number that the visible digit images (num_N_colour) show, highest digit first. */
    public static int number(Activity activity, int... digitIds) {
        StringBuilder digits = new StringBuilder();
        for (int id : digitIds) {
            ImageView digit = (ImageView) activity.findViewById(id);
            // Hidden digits are skipped, so 7 coins with the three upper digits hidden read as
            // "7". If no digit is visible, parseInt("") throws NumberFormatException.
            if (digit.getVisibility() == View.VISIBLE) {
                // The digit is the part after the first underscore of the drawable's entry name:
                // num_7_colour gives 7.
                String name = activity.getResources().getResourceEntryName(shadowOf(digit.getDrawable()).getCreatedFromResId());
                digits.append(name.split("_")[1]);
            }
        }
        return Integer.parseInt(digits.toString());
    }

    public static int coins(Activity a) {
        return number(a, R.id.coin_amount_digit4, R.id.coin_amount_digit3, R.id.coin_amount_digit2, R.id.coin_amount_digit1);
    }

    public static int hearts(Activity a) {
        return number(a, R.id.heart_amount_digit2, R.id.heart_amount_digit1);
    }

    public static int level(Activity a) {
        return number(a, R.id.level_amount_digit3, R.id.level_amount_digit2, R.id.level_amount_digit1);
    }

    public static int expPercent(Activity a) {
        return number(a, R.id.exp_amount_digit2, R.id.exp_amount_digit1);
    }

    public static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
