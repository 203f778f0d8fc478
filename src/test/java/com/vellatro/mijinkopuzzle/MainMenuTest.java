/*
 * Drives the main screen as a player would, through GameHost's title-to-menu path. Each test
 * starts from reset() and writes hearts, coins and level into the save before Play, so the menu
 * reads those figures. It then taps only views that are shown and enabled, and runs the main
 * looper after each tap so posted work and animations finish. Results are read from the digit
 * images, the static item flags on NativeMainActivity, the ids of the dialogs shown, the
 * AudioManager and the messages logged under the engine's tag.
 */
package com.vellatro.mijinkopuzzle;

import static android.media.AudioManager.*;
import static com.vellatro.mijinkopuzzle.GameHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellatro.mijinkopuzzle.activity.TopActivity;
import com.vellatro.mijinkopuzzle.objectModel.GameData;
import com.vellatro.mijinkopuzzle.utils.ItemAdapter;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The main screen without a network: play, items, heart shop, settings, aquarium, RankPark, ringer and volume keys. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * The main screen of the current test; open sets it and the id-based helpers read it.
     */
    private NativeMainActivity m;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /** Title with this save, Play, the main menu, and the first open's How to play closed. */
    private void open(int hearts, int coins, int level) throws Exception {
        TopActivity title = openTitle();
        // The save is edited only after openTitle, because reset leaves dataSerializable null
        // until the title loads it; saveData stores the figures so the main screen that Play opens
        // reads them.
        GameData data = MijinnkopazuruApplication.dataSerializable.getData();
        data.setHeart(hearts);
        data.setCoin(coins);
        data.setLevel(level);
        MijinnkopazuruApplication.dataSerializable.saveData();
        m = pressPlay(title);
        engine("LoadResourceFinish", "{}");
        // A first open shows How to play in the info panel, and closing it leaves the menu free
        // for taps.
        tap(info(R.id.img_how_to_play_close_btn));
    }

    /** A player's tap: only on a view that is on screen and enabled. */
    private static void tap(View v) {
        // isShown also needs every ancestor to be visible, so a tap on a view inside a hidden
        // panel fails the test rather than clicking something a player could not reach.
        assertTrue(v.isShown() && v.isEnabled());
        v.performClick();
        idle();
    }

    private void tap(int id) {
        tap(m.findViewById(id));
    }

    /** A view of the panel shown in RelativeLayout_info. */
    private static <T extends View> T info(int id) {
        return NativeMainActivity.infoLayout.findViewById(id);
    }

    private View row(int item) {
        // getChildAt counts only the rows the ListView has laid out, so the index matches the item
        // position only while the list is unscrolled and the row is on screen.
        return ((ListView) m.findViewById(R.id.listView_setItem)).getChildAt(item).findViewById(R.id.check_btn);
    }

    private static void later(int ms) {
        // Moves the looper clock on by ms and runs every task that falls due by then, which lets
        // animation-end work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Dialog id (NativeMainActivity.onCreateDialog) is showing; the player closes it. */
    private void dialog(int id) {
        // Robolectric keeps each dialog under the id it was shown with; dismissing it frees the
        // screen for the next tap.
        Dialog d = shadowOf(m).getDialogById(id);
        assertTrue(d.isShowing());
        d.dismiss();
    }

    private static String last(List<String> list) {
        // Throws on an empty list, which here would mean nothing was sent.
        return list.get(list.size() - 1);
    }

    private AudioManager audio() {
        return (AudioManager) m.getSystemService(Context.AUDIO_SERVICE);
    }

    @Test
    public void playOpensTheItemsThenSpendsAHeartAndStartsTheGame() throws Exception {
        open(5, 2, 3);
        // The first Play only opens the item panel; a second Play from there starts the game.
        tap(R.id.ranking_playBtn);
        assertTrue(shown(m, R.id.RelativeLayout_setItem_content));
        tap(R.id.img_back);
        assertFalse(shown(m, R.id.RelativeLayout_setItem_content));
        assertTrue(shown(m, R.id.btnFacebook));

        tap(R.id.ranking_playBtn);
        // Row 0 is the item behind the itemThree flag, as the start message below shows.
        tap(row(0));
        tap(R.id.ranking_playBtn);
        assertEquals(R.drawable.under_left_heart_off, shadowOf(((ImageView) m.findViewById(R.id.img_heart5)).getDrawable()).getCreatedFromResId());
        // The last heart image turns off at once, but the heart count and the start message wait
        // for the animation to end.
        later(400); // the heart animation's end starts the game
        assertEquals(4, MijinnkopazuruApplication.getHeart());
        assertFalse(shown(m, R.id.heart_anim));
        // heart 4 is the 5 less the one spent, and heartTimer 479 is 7:59 in seconds, a full
        // countdown now that hearts are under 5.
        assertEquals("replaceGameScene {\"itemThree\":true,\"multiplier\":false,\"extraTime\":false,\"crazyRush\":false,"
                + "\"level\":3,\"exp\":0,\"needexp\":500,\"highscore\":0,\"loggedin\":false,\"heart\":4,\"heartTimer\":479}", last(sent()));

        engine("gameFinish", "{}");
        // 4 - 4 leaves no hearts, so Play from the item panel shows dialog 5, and only the first
        // replaceGameScene is ever sent.
        MijinnkopazuruApplication.addHeart(-4);
        tap(R.id.ranking_playBtn);
        tap(R.id.ranking_playBtn);
        dialog(5);
        assertEquals(1, sent().stream().filter(s -> s.startsWith("replaceGameScene")).count());
    }

    @Test
    @Config(qualifiers = "h1000dp") // all four item rows on screen
    public void choosingAnItemCostsTwoCoinsAndSetsItsFlag() throws Exception {
        // Worked coins: 7 - 3 * 2 = 1 after rows 0 to 2; row 3 needs 2, so dialog 2 refuses it;
        // un-choosing row 0 refunds 2 for 3; row 3 then takes it back to 1.
        open(5, 7, 15);
        tap(R.id.ranking_playBtn);
        tap(row(0));
        tap(row(1));
        tap(row(2));
        assertEquals(1, coins(m));
        tap(row(3)); // too few coins
        dialog(2);
        assertFalse(row(3).isSelected());
        ((ItemAdapter) ((ListView) m.findViewById(R.id.listView_setItem)).getAdapter()).notifyDataSetChanged();
        // The rows are built anew from the adapter, so row 0 still being selected shows the choice
        // outlives a redraw.
        idle(); // the rows are drawn anew
        assertTrue(row(0).isSelected());
        tap(row(0)); // un-chosen: refunded
        assertEquals(3, coins(m));
        tap(row(3));
        assertEquals(1, coins(m));
        // itemThree belongs to row 0, which was un-chosen; rows 1 to 3 set the other three flags.
        assertFalse(NativeMainActivity.itemThree);
        assertTrue(NativeMainActivity.extraTime && NativeMainActivity.multiplier && NativeMainActivity.crazyRush);
    }

    @Test
    public void itemRowsUnlockAtLevelsThreeEightTwelveAndFifteen() throws Exception {
        open(5, 8, 1);
        tap(R.id.ranking_playBtn);
        ListView list = m.findViewById(R.id.listView_setItem);
        int[] unlock = {3, 8, 12, 15};
        int[] lockImage = {R.drawable.level3, R.drawable.level8, R.drawable.level12, R.drawable.level15};
        for (int item = 0; item < 4; item++) {
            for (int level = unlock[item] - 1; level <= unlock[item]; level++) {
                // The level changes on the live save after the panel is open, and getView with a
                // null convertView builds a fresh row, so each row shows the lock state for that
                // level.
                MijinnkopazuruApplication.dataSerializable.getData().setLevel(level);
                View row = list.getAdapter().getView(item, null, list);
                boolean locked = level < unlock[item];
                assertEquals(locked, row.findViewById(R.id.img_grayLayer).getVisibility() == View.VISIBLE);
                // performClick returns true only when a click listener ran, so locked rows have
                // none, while each unlocked row's click is a real choice that costs 2 coins.
                assertEquals(!locked, row.findViewById(R.id.check_btn).performClick());
                if (locked) {
                    ImageView image = row.findViewById(R.id.img_level_to_unlease);
                    assertEquals(lockImage[item], shadowOf(image.getDrawable()).getCreatedFromResId());
                }
            }
        }
        // The loop chose four unlocked rows at 2 coins each: 8 - 8 = 0.
        assertEquals(0, MijinnkopazuruApplication.getCoin()); // the four unlocked rows were chosen
    }

    private void buyHearts() {
        tap(info(R.id.btn_buy_heart));
        // This lets the slide finish before tap checks that the confirm button is shown and
        // enabled.
        later(400); // the confirm view slides in
        tap(info(R.id.btn_confirm_buy));
    }

    @Test
    public void heartShopTradesOneCoinForFiveHearts() throws Exception {
        // Worked: 5 hearts and 1 coin become 10 and 0 with dialog 4; with no coin a buy shows
        // dialog 2 and leaves 10; at 10 + 85 = 95 hearts a buy is refused with dialog 6 and the
        // coin is kept.
        open(5, 1, 1);
        tap(R.id.ranking_buy_heart);
        buyHearts();
        dialog(4);
        assertEquals(10, hearts(m));
        assertEquals(0, coins(m));
        buyHearts(); // no coin
        dialog(2);
        assertEquals(10, hearts(m));

        MijinnkopazuruApplication.addHeart(85);
        MijinnkopazuruApplication.addCoin(1);
        buyHearts(); // 95 hearts: too many
        dialog(6);
        assertEquals(95, hearts(m));
        assertEquals(1, coins(m));
        tap(info(R.id.img_heart_shop_close_btn));
        assertFalse(shown(m, R.id.RelativeLayout_info));
    }

    /** Taps an arrow of How to play and returns the page number it shows. */
    private String page(int arrow, int taps) {
        for (int i = 0; i < taps; i++) {
            tap(info(arrow));
        }
        // The page reads as two digits over the total, such as "02/09".
        return ((TextView) info(R.id.textView_how_to_play_slide_number)).getText().toString();
    }

    @Test
    public void settingsSetTheVolumesAndShowHowToPlayAndCredit() throws Exception {
        open(5, 0, 1);
        tap(R.id.img_ranking_setting_btn);
        assertTrue(shown(m, R.id.RelativeLayout_info));
        assertFalse(m.findViewById(R.id.img_ranking_setting_btn).isEnabled()); // the menu waits for the panel
        SeekBar music = info(R.id.seekBar_music);
        music.setProgress(60);
        assertEquals(0, audio().getStreamVolume(STREAM_MUSIC)); // not while dragging
        shadowOf(music).getOnSeekBarChangeListener().onStopTrackingTouch(music);
        // The slider's 60 of 100 becomes music volume 9, applied only when the drag ends.
        assertEquals(9, audio().getStreamVolume(STREAM_MUSIC));
        audio().setRingerMode(RINGER_MODE_VIBRATE);
        music.setProgress(100);
        shadowOf(music).getOnSeekBarChangeListener().onStopTrackingTouch(music);
        assertEquals(9, audio().getStreamVolume(STREAM_MUSIC)); // only in normal ringer mode
        audio().setRingerMode(RINGER_MODE_NORMAL);
        ((SeekBar) info(R.id.seekBar_effect)).setProgress(30);
        // The effect slider needs no drag end: setProgress alone stores the preference and sends
        // the volume to the engine.
        assertEquals(30, PreferenceManager.getDefaultSharedPreferences(m).getInt("effectvolume", -1));
        assertEquals("setEffectsVolume {\"volume\":30}", last(sent()));

        tap(info(R.id.img_how_to_play_btn));
        // From 01, eight right taps reach 09 and the ninth stays there; from 08, seven left taps
        // reach 01 and the eighth stays, so both arrows stop at the ends.
        assertEquals("09/09", page(R.id.img_how_to_play_arrow_right, 9));
        assertEquals("08/09", page(R.id.img_how_to_play_arrow_left, 1));
        assertEquals("01/09", page(R.id.img_how_to_play_arrow_left, 8));
        assertEquals("02/09", page(R.id.img_how_to_play_arrow_right, 1));
        tap(info(R.id.img_how_to_play_close_btn));
        assertFalse(shown(m, R.id.RelativeLayout_info));

        // Settings also open from the item panel, where Credit puts its view in the panel as the
        // first child.
        tap(R.id.ranking_playBtn);
        tap(R.id.img_setItem_setting_btn);
        tap(info(R.id.img_credit_btn));
        assertSame(m.getCreditView().getView(), NativeMainActivity.infoLayout.getChildAt(0));
        // The credit view closes through the same close id as How to play.
        tap(info(R.id.img_how_to_play_close_btn));
        assertFalse(shown(m, R.id.RelativeLayout_info));
        tap(R.id.img_setItem_setting_btn);
        tap(info(R.id.img_setting_close_btn));
        assertFalse(shown(m, R.id.RelativeLayout_info));
        assertTrue(m.findViewById(R.id.img_setItem_setting_btn).isEnabled());
    }

    @Test
    public void aquariumHidesTheMenuPanelsAndBackBringsThemBack() throws Exception {
        open(5, 0, 1);
        MijinnkopazuruApplication.loggedIn = true; // the board shown after a Facebook login
        // With loggedIn set, this puts the board on screen, so the aquarium has a board to hide
        // and Back one to restore.
        NativeMainActivity.showScoreBoard();
        tap(R.id.img_ranking_setting_btn);
        // The settings panel is left open, so the test also sees the aquarium close it.
        tap(R.id.ranking_aquarium);
        assertFalse(shown(m, R.id.RelativeLayout_ranking_content));
        assertFalse(shown(m, R.id.RelativeLayout_info));
        assertFalse(shown(m, R.id.ranking_aquarium));
        // Back brings back the board and the aquarium button, hides itself and leaves the settings
        // panel closed.
        tap(R.id.img_back);
        assertTrue(shown(m, R.id.RelativeLayout_ranking_content));
        assertTrue(shown(m, R.id.ranking_aquarium));
        assertFalse(shown(m, R.id.img_back));
        assertFalse(shown(m, R.id.RelativeLayout_info));
    }

    @Test
    public void rankParkOpensOnlineAndOfflineShowsTheNetworkAlert() throws Exception {
        open(5, 0, 1);
        ConnectivityManager network = (ConnectivityManager) m.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected state the test starts with is kept so it can be put back.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        tap(R.id.btn_rankpark);
        assertEquals(m.getString(R.string.common_network_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Offline, the alert comes instead of the launch, so nothing is logged under RankPark.
        assertTrue(ShadowLog.getLogsForTag("RankPark").isEmpty());
        shadowOf(network).setActiveNetworkInfo(online);
        tap(R.id.btn_rankpark);
        assertEquals("startActivity", ShadowLog.getLogsForTag("RankPark").get(0).msg);
    }

    private static void ringer(int mode) {
        // Sends the ringer change the way the system broadcasts it, with the mode in
        // EXTRA_RINGER_MODE; idle lets registered receivers run.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RINGER_MODE_CHANGED_ACTION).putExtra(EXTRA_RINGER_MODE, mode));
        idle();
    }

    @Test
    public void vibrateAndSilentMuteTheMusicAndNormalUnmutesIt() throws Exception {
        open(5, 0, 1);
        ringer(RINGER_MODE_VIBRATE);
        assertTrue(audio().isStreamMute(STREAM_MUSIC));
        // Normal between the two muting modes unmutes the music, so silent is checked from an
        // unmuted stream.
        ringer(RINGER_MODE_NORMAL);
        ringer(RINGER_MODE_SILENT);
        assertTrue(audio().isStreamMute(STREAM_MUSIC));
        ringer(RINGER_MODE_NORMAL);
        assertFalse(audio().isStreamMute(STREAM_MUSIC));
    }

    @Test
    public void volumeKeysMoveTheMusicSlider() throws Exception {
        open(5, 0, 1);
        audio().setStreamVolume(STREAM_MUSIC, 9, 0); // the volume keys, which the system settings record
        Settings.System.putInt(m.getContentResolver(), "volume_music", 9);
        // Runs the main looper so the volume_music change can reach the screen before the slider
        // is read: 9 maps back to 60, the reverse of the settings test.
        idle();
        assertEquals(60, ((SeekBar) m.getSettingView().findViewById(R.id.seekBar_music)).getProgress());
    }
}
