/*
 * Robolectric tests of the title screen. They check that a first open writes save.bin under
 * external storage with 5 hearts, 0 coins and level 1, that added coins are read back after reset,
 * and that Play starts NativeMainActivity and finishes the title.
 */
package com.vellatro.mijinkopuzzle;

import static com.vellatro.mijinkopuzzle.GameHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.vellatro.mijinkopuzzle.activity.TopActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleScreenTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void firstOpenMakesANewSaveThatLaterOpensLoad() throws Exception {
        openTitle();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Mijinnkopazuru/save.bin").exists());
        assertEquals(5, MijinnkopazuruApplication.getHeart());
        assertEquals(0, MijinnkopazuruApplication.getCoin());
        assertEquals(1, MijinnkopazuruApplication.getLevel());

        openMainMenu(); // the first visit to the main screen ends the first open
        MijinnkopazuruApplication.addCoin(7);
        // Reading back 7 after reset and a second openTitle proves the coins came from the stored
        // save, not from a new one with 0 coins.
        reset();
        openTitle();
        assertEquals(7, MijinnkopazuruApplication.getCoin());
    }

    @Test
    public void playOpensTheMainScreenAndClosesTheTitle() {
        TopActivity title = openTitle();
        title.findViewById(R.id.btnPlay).performClick();
        // Robolectric records the Intent given to startActivity instead of launching it, so the
        // target class can be checked here.
        Intent intent = shadowOf(title).getNextStartedActivity();
        assertEquals(NativeMainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(title.isFinishing());
    }
}
