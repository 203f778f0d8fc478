/*
 * Checks the main screen on a first open with a fresh save, before and after the engine's
 * LoadResourceFinish: first a loading dialog and no menu, then the menu with the player's figures.
 */
package com.vellatro.mijinkopuzzle;

import static com.vellatro.mijinkopuzzle.GameHost.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void loadResourceFinishShowsTheMenuWithThePlayersFigures() throws Exception {
        NativeMainActivity main = pressPlay(openTitle());
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // loading
        assertFalse(shown(main, R.id.Relative_ranking_ui));

        engine("LoadResourceFinish", "{}");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shown(main, R.id.Relative_ranking_ui));
        assertTrue(shown(main, R.id.RelativeLayout_info)); // How to play, on the first open
        // A fresh save reads 0 coins, 5 hearts, level 1 and 0% exp.
        assertEquals(0, coins(main));
        assertEquals(5, hearts(main));
        assertEquals(1, level(main));
        assertEquals(0, expPercent(main));
    }
}
