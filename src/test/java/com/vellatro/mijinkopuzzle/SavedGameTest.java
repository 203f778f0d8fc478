/*
 * Checks three things about the save on external storage: it loads back after a restart, a failed
 * key write leaves the last readable save in place, and an unreadable save offers a new game whose
 * defaults are then stored. Each restart is reset(), which drops the loaded save, followed by
 * openTitle(), which reads it again.
 */
package com.vellatro.mijinkopuzzle;

import static com.vellatro.mijinkopuzzle.GameHost.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SavedGameTest {

    @Before
    public void setUp() throws Exception {
        reset();
        openMainMenu(); // ends the first open
    }

    private static String figures() {
        return "level " + MijinnkopazuruApplication.getLevel() + " exp " + MijinnkopazuruApplication.getExp()
                + " coins " + MijinnkopazuruApplication.getCoin() + " hearts " + MijinnkopazuruApplication.getHeart()
                + " mijinnko " + MijinnkopazuruApplication.getMijinnkoData();
    }

    @Test
    public void whatIsSavedLoadsBackAfterARestart() throws Exception {
        // Three engine messages move every figure away from a fresh save, so the reload checks
        // each one.
        engine("checkForLevelUp", "{\"exp\":\"1230\"}");
        engine("retryClicked", "{}");
        engine("showAd", "{\"score\":\"10\",\"mijinnkoData\":\"6\"}");
        assertEquals("level 4 exp 130 coins 2 hearts 4 mijinnko 6", figures());
        reset();
        openTitle();
        assertEquals("level 4 exp 130 coins 2 hearts 4 mijinnko 6", figures());
    }

    @Test
    public void aKeyThatCannotBeWrittenLeavesTheLastSaveReadable() throws Exception {
        File key = new File(Environment.getExternalStorageDirectory(), "Mijinnkopazuru/.key.dat");
        byte[] stored = Files.readAllBytes(key.toPath());
        // A directory at the key's path makes the key write fail while 7 coins are added; once the
        // old key bytes are back, the save that loads still has 0 coins.
        assertTrue(key.delete() && key.mkdir()); // storage refuses the key file
        MijinnkopazuruApplication.addCoin(7);
        assertTrue(key.delete()); // storage is back
        Files.write(key.toPath(), stored);
        reset();
        openTitle();
        assertEquals("level 1 exp 0 coins 0 hearts 5 mijinnko 0", figures());
    }

    @Test
    public void anUnreadableSaveOffersANewGame() throws Exception {
        MijinnkopazuruApplication.addCoin(7);
        // Four bytes replace save.bin, so it cannot be read.
        Files.write(new File(Environment.getExternalStorageDirectory(), "Mijinnkopazuru/save.bin").toPath(),
                new byte[] {1, 2, 3, 4});
        reset();
        openTitle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("level 1 exp 0 coins 0 hearts 5 mijinnko 0", figures());

        reset();
        openTitle();
        // The defaults accepted in the dialog were saved, so the second start reads them without a
        // dialog.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("level 1 exp 0 coins 0 hearts 5 mijinnko 0", figures());
    }
}
