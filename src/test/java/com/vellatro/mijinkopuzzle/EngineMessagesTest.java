/*
 * Tests how the main screen reacts to engine messages delivered through GameHost.engine: which
 * screens show, what preferences are written, coin, heart, level and experience values, and the
 * messages the screen sends back, read from sent(). setUp opens the main menu and closes How to
 * play, so each test starts on the ranking menu. startGame reaches a running game, and static
 * flags such as itemThree and crazyRush are set on NativeMainActivity before it when a test needs
 * chosen items.
 */
package com.vellatro.mijinkopuzzle;

import static com.vellatro.mijinkopuzzle.GameHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.vellatro.mijinkopuzzle.objectModel.GameData;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EngineMessagesTest {

    private NativeMainActivity main;

    @Before
    public void setUp() throws Exception {
        reset();
        // The first open of the main menu in each test, so How to play is showing and is closed
        // next.
        main = openMainMenu();
        main.findViewById(R.id.img_how_to_play_close_btn).performClick();
    }

    /** Play twice: the item screen, then a heart and the game (replaceGameScene). */
    private void startGame() {
        // The first Play press opens the item screen, the second starts the game; the 500 ms idle
        // lets the scene change go out as replaceGameScene.
        main.findViewById(R.id.ranking_playBtn).performClick();
        main.findViewById(R.id.ranking_playBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(sent().get(sent().size() - 1).startsWith("replaceGameScene"));
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(main);
    }

    /** Presses a button of the dialog showing. */
    private void press(int button) {
        // Asserts a dialog is showing, so a missing dialog fails here rather than at the button
        // lookup.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void howToPlayShowsOnTheFirstOpenOnly() throws Exception {
        // A second open in the same test: How to play stays hidden because setUp's open was the
        // first.
        NativeMainActivity again = openMainMenu();
        assertTrue(shown(again, R.id.Relative_ranking_ui));
        assertFalse(shown(again, R.id.RelativeLayout_info));
    }

    @Test
    public void gameFinishReturnsToTheMenuWithItemsClearedAndTheTimestampSaved() throws Exception {
        NativeMainActivity.itemThree = true;
        startGame();
        assertFalse(shown(main, R.id.Relative_ranking_ui));
        // The timestamp is removed first so that its presence afterwards proves gameFinish saved
        // it.
        prefs().edit().remove("timestamp").commit();
        engine("gameFinish", "{}");
        assertTrue(shown(main, R.id.Relative_ranking_ui));
        assertFalse(NativeMainActivity.itemThree);
        assertTrue(prefs().contains("timestamp"));
    }

    @Test
    public void checkForLevelUpAddsExpOrLevelsCarryingTheSurplus() throws Exception {
        // Level 1 needs 100, so 30 exp stays at level 1 and shows 30 / 100 = 30%.
        engine("checkForLevelUp", "{\"exp\":\"30\"}");
        assertEquals(1, level(main));
        assertEquals(30, expPercent(main));
        assertEquals("updateLevel {\"level\":1}", sent().get(sent().size() - 1));
        // 30 + 1200: level 1 takes 100, levels 2 and 3 take 500 each, 130 of level 4's 500 remain
        engine("checkForLevelUp", "{\"exp\":\"1200\"}");
        assertEquals(4, level(main));
        assertEquals(130, MijinnkopazuruApplication.getExp());
        // 130 of the 500 that level 4 needs gives 26%.
        assertEquals(26, expPercent(main));
        assertEquals(2, coins(main)); // bonus coins of levels 2, 3 and 4: 1 + 0 + 1
        assertEquals("updateLevel {\"level\":4}", sent().get(sent().size() - 1));
    }

    @Test
    public void levelRules() throws Exception {
        // Indexed by level; index 0 is not used.
        int[] bonus = {0, 0, 1, 0, 1, 3, 0, 1, 0, 1, 3};
        GameData data = new GameData();
        for (int level = 1; level <= 10; level++) {
            data.setLevel(level);
            assertEquals("level " + level, bonus[level], data.getBonusCoin());
        }
        // Pairs of level and expected bonus coins beyond level 10.
        int[][] levelBonus = {{15, 3}, {20, 5}, {40, 5}, {14, 1}};
        for (int[] lb : levelBonus) {
            data.setLevel(lb[0]);
            assertEquals(lb[1], data.getBonusCoin());
        }
        GameData saved = MijinnkopazuruApplication.dataSerializable.getData();
        // Pairs of level and the exp that level needs; level 100 needs 0.
        int[][] need = {{1, 100}, {2, 500}, {8, 500}, {9, 600}, {67, 32000}, {99, 32000}, {100, 0}};
        for (int[] ln : need) {
            saved.setLevel(ln[0]);
            assertEquals("level " + ln[0], ln[1], MijinnkopazuruApplication.getNeedExp());
        }
        // levels end at 100, whatever the surplus
        saved.setLevel(98);
        // From level 98 with 70000: 32000 reaches 99, 32000 more reaches 100, and the remaining
        // 6000 is dropped, leaving exp 0.
        engine("checkForLevelUp", "{\"exp\":\"70000\"}");
        assertEquals(100, level(main));
        assertEquals(0, MijinnkopazuruApplication.getExp());
    }

    @Test
    public void showAdKeepsTheBestMijinnkoDataAndHandsTheScoreToRankPark() throws Exception {
        engine("showAd", "{\"score\":\"1234\",\"mijinnkoData\":\"5\"}");
        // A lower mijinnkoData than the first call, so 5 is kept; the first RankPark log line
        // carries the first score.
        engine("showAd", "{\"score\":\"99\",\"mijinnkoData\":\"3\"}");
        assertEquals(5, MijinnkopazuruApplication.getMijinnkoData());
        assertEquals("sendScore 1234", ShadowLog.getLogsForTag("RankPark").get(0).msg);
    }

    @Test
    public void touchOnMijinnkoShowsItsProfileUntilClosed() throws Exception {
        engine("touchOnMijinnko", "{\"mijinnkoType\":\"7\"}");
        assertTrue(shown(main, R.id.RelativeLayout_info));
        ImageView picture = (ImageView) main.findViewById(R.id.img_profile);
        // mijinnkoType 7 picks drawable p07.
        assertEquals(R.drawable.p07, shadowOf(picture.getDrawable()).getCreatedFromResId());
        main.findViewById(R.id.img_profile_close_btn).performClick();
        assertFalse(shown(main, R.id.RelativeLayout_info));

        // With the settings panel open, touchOnMijinnko does not bring up the profile.
        main.findViewById(R.id.img_ranking_setting_btn).performClick();
        engine("touchOnMijinnko", "{\"mijinnkoType\":\"3\"}");
        assertNull(main.findViewById(R.id.img_profile)); // the settings panel stays
    }

    @Test
    public void keyBackClickedAsksToQuitTheGame() throws Exception {
        MijinnkopazuruApplication.addCoin(4);
        NativeMainActivity.itemThree = true; // two items chosen, 2 coins each
        NativeMainActivity.crazyRush = true;
        startGame();
        engine("keyBackClicked", "{}");
        // Negative dismisses the quit dialog and the game goes on, so no quitGame is sent.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(sent().contains("quitGame null"));

        engine("keyBackClicked", "{}");
        // Positive quits: quitGame null is sent and the balance ends at 8, the 4 added above plus
        // 2 coins for each of the two items.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(sent().contains("quitGame null"));
        assertEquals(8, MijinnkopazuruApplication.getCoin());
    }

    @Test
    public void retryCostsAHeartAndAFailedRetryReturnsToTheMenu() throws Exception {
        startGame();
        engine("retryClicked", "{}");
        // The heart count after startGame and one retry.
        assertEquals(3, MijinnkopazuruApplication.getHeart());
        engine("showDialogRetryFailed", "{}");
        // After showDialogRetryFailed, the negative button sends menuQuitCallback and brings back
        // the ranking menu.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(sent().contains("menuQuitCallback null"));
        assertTrue(shown(main, R.id.Relative_ranking_ui));
    }

    @Test
    public void gameFeatAdsAndQuitApp() throws Exception {
        engine("showGameFeatAds", "{}");
        // The ad request is checked through its "show" log line under the GameFeat tag; quitApp
        // must finish the activity.
        assertEquals("show", ShadowLog.getLogsForTag("GameFeat").get(0).msg);
        engine("quitApp", "{}");
        assertTrue(main.isFinishing());
    }

    @Test
    public void volumesAreSavedAndSentExceptDuringAGame() throws Exception {
        SeekBar music = (SeekBar) main.getSettingView().findViewById(R.id.seekBar_music);
        SeekBar effects = (SeekBar) main.getSettingView().findViewById(R.id.seekBar_effect);
        // Outside a game each slider change is sent to the engine and saved under
        // backgroundmusicvolume or effectvolume.
        music.setProgress(40);
        effects.setProgress(30);
        assertTrue(sent().contains("setBackgroundMusicVolume {\"volume\":40}"));
        assertTrue(sent().contains("setEffectsVolume {\"volume\":30}"));
        assertEquals(40, prefs().getInt("backgroundmusicvolume", 0));
        assertEquals(30, prefs().getInt("effectvolume", 0));

        startGame();
        int count = sent().size();
        // During a game the same changes send nothing and leave the saved values at 40 and 30.
        music.setProgress(70);
        effects.setProgress(70);
        assertEquals(count, sent().size());
        assertEquals(30, prefs().getInt("effectvolume", 0));
        assertEquals(40, prefs().getInt("backgroundmusicvolume", 0));
    }
}
