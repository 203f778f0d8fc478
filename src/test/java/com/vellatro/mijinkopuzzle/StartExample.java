package com.vellatro.mijinkopuzzle;

import static com.vellatro.mijinkopuzzle.GameHost.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric is the Android host, and this plays the host's part and no more. It opens
 * the title screen, presses Play, opens the main screen that the title asked for, delivers the
 * engine's LoadResourceFinish and prints what the main screen shows.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void start() throws Exception {
        NativeMainActivity main = openMainMenu();
        System.out.println("Main screen");
        System.out.println("  coins: " + coins(main) + "  hearts: " + hearts(main) + "  level: " + level(main)
                + "  exp: " + expPercent(main) + "%");
        System.out.println("  menu: " + shown(main, R.id.Relative_ranking_ui)
                + "  scoreboard: " + shown(main, R.id.RelativeLayout_ranking_content)
                + "  items: " + shown(main, R.id.RelativeLayout_setItem_content)
                + "  panel (settings, shops, how to play): " + shown(main, R.id.RelativeLayout_info)
                + "  Facebook login: " + shown(main, R.id.btnFacebook));
        System.out.println("  sent to the engine: " + sent());
    }
}
