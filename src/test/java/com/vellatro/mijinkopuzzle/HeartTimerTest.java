package com.vellatro.mijinkopuzzle;

import static com.vellatro.mijinkopuzzle.GameHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vellatro.mijinkopuzzle.activity.TopActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/** The heart timer: hearts regained while away and one per 8-minute cycle while under 5. */
@RunWith(RobolectricTestRunner.class)
public class HeartTimerTest {

    /**
     * Kept as a controller so that away() can pause and resume the same main screen.
     */
    private ActivityController<NativeMainActivity> main;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /** Title with the saved hearts set, Play, and the main screen (its onResume starts the timer). */
    private NativeMainActivity open(int hearts) throws Exception {
        TopActivity title = openTitle();
        // The hearts are written to the save after the title has loaded it and before Play, so the
        // main screen opens with them.
        MijinnkopazuruApplication.dataSerializable.getData().setHeart(hearts);
        MijinnkopazuruApplication.dataSerializable.saveData();
        title.findViewById(R.id.btnPlay).performClick();
        main = Robolectric.buildActivity(NativeMainActivity.class, shadowOf(title).getNextStartedActivity()).setup();
        engine("LoadResourceFinish", "{}");
        return main.get();
    }

    /** The player leaves the main screen for a while and comes back. */
    private void away(Duration time) {
        main.pause();
        // The clock moves only while the screen is paused, so resume counts the whole span as time
        // away.
        ShadowSystemClock.advanceBy(time);
        main.resume();
        idle();
    }

    /** The countdown as m:ss digits, 7:59 read as 759. */
    private static int countdown(NativeMainActivity m) {
        assertTrue(shown(m, R.id.linearLayout_time));
        return number(m, R.id.time_min, R.id.time_sec_digit2, R.id.time_sec_digit1);
    }

    @Test
    public void heartsComeBackWhileAwayAndOneACycleWhileUnderFive() throws Exception {
        NativeMainActivity m = open(1);
        assertEquals(759, countdown(m)); // no timestamp yet: a fresh cycle, first second gone

        away(Duration.ofMinutes(17)); // two cycles and one minute
        assertEquals(3, MijinnkopazuruApplication.getHeart());
        // 17 minutes are two 8-minute cycles and one minute: 1 + 2 = 3 hearts, and 8:00 less 1:00
        // less the first second shows 6:58.
        assertEquals(658, countdown(m));

        // 6:58 is 418 s, the rest of the running cycle; its end gives the fourth heart and starts
        // a new cycle at 7:59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(418)); // the cycle ends
        assertEquals(4, MijinnkopazuruApplication.getHeart());
        assertEquals(759, countdown(m));

        main.pause().stop().destroy(); // destroy keeps the cycle too
        ShadowSystemClock.advanceBy(Duration.ofMinutes(8));
        // Reopens with the hearts kept in memory; the 8 minutes while destroyed take 4 to 5.
        m = open(MijinnkopazuruApplication.getHeart());
        assertEquals(5, hearts(m));
        assertFalse(shown(m, R.id.linearLayout_time));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertEquals(5, MijinnkopazuruApplication.getHeart()); // no heart past 5
    }

    @Test
    public void awayTimeCountsWholeCyclesUpToFiveAndKeepsBoughtHearts() throws Exception {
        NativeMainActivity m = open(0);
        away(Duration.ofMinutes(5)); // under a cycle: the rest of it is counted down
        assertEquals(0, MijinnkopazuruApplication.getHeart());
        // 5 of 8 minutes are gone, so 3:00 is left and shows as 2:58 after the first second.
        assertEquals(258, countdown(m));

        away(Duration.ofMinutes(100));
        // 100 minutes hold 12 whole cycles, but hearts regained stop at 5.
        assertEquals(5, MijinnkopazuruApplication.getHeart());

        MijinnkopazuruApplication.addHeart(5); // bought in the heart shop
        away(Duration.ofMinutes(17));
        // Above 5 no heart comes back, yet the 5 bought ones stay: 5 + 5 = 10.
        assertEquals(10, MijinnkopazuruApplication.getHeart());
    }
}
