/*
 * Robolectric tests of the coin shop: each walks from the title screen into the main menu, buys
 * coin packs and checks the balance and the dialogs that follow. IabHelper.markPaid decides which
 * purchase attempts go through, so the same pack can be tried unpaid and then paid. openShop sets
 * up the screens in the order the app needs, buy drives one purchase and returns the change in
 * coins, and coinsAddedShown reads and dismisses the result dialog.
 */
package com.vellatro.mijinkopuzzle;

import static com.vellatro.mijinkopuzzle.GameHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vellatro.mijinkopuzzle.activity.TopActivity;
import com.vellatro.mijinkopuzzle.inAppBillingTest.util.IabHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CoinShopTest {

    @Before
    public void setUp() throws Exception {
        // GameHost state is reset before each test.
        reset();
    }

    /** Title (with a paid purchase of leftSku left unconsumed), Play, main menu, How to play closed, coin shop opened. */
    private ActivityController<NativeMainActivity> openShop(String leftSku) throws Exception {
        TopActivity title = openTitle();
        if (leftSku != null) {
            // Marking the SKU paid and launching its flow on the title screen leaves a purchase
            // behind before the main screen exists; the first test expects it to be credited when
            // that screen opens.
            IabHelper.markPaid(leftSku);
            new IabHelper(title, "key").launchPurchaseFlow(title, leftSku, 1, (result, purchase) -> { }, "mijinko_coin_payload");
        }
        title.findViewById(R.id.btnPlay).performClick();
        // Play only requests NativeMainActivity; the test builds that activity from the intent the
        // title started.
        ActivityController<NativeMainActivity> controller =
                Robolectric.buildActivity(NativeMainActivity.class, shadowOf(title).getNextStartedActivity()).setup();
        // The main screen receives LoadResourceFinish as an engine message before any of its menu
        // buttons are pressed.
        engine("LoadResourceFinish", "{}");
        // How to play opens on the first visit to the menu and has to be closed before the shop
        // button is pressed.
        controller.get().findViewById(R.id.img_how_to_play_close_btn).performClick();
        controller.get().findViewById(R.id.ranking_buy_coin).performClick();
        return controller;
    }

    /** Picks a pack, checks its confirm once the move-out has ended, presses buy; returns the coins added. */
    private int buy(NativeMainActivity main, int pack, int coins) {
        int before = MijinnkopazuruApplication.getCoin();
        View button = main.findViewById(pack);
        assertTrue(button.isEnabled());
        button.performClick();
        // Right after the pack click the confirm view does not exist yet; it appears only once the
        // looper has run 500 ms.
        assertNull(main.findViewById(R.id.textView_confirm));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TextView text = main.findViewById(R.id.textView_confirm);
        assertEquals(main.getString(R.string.coin_shop_purchase, coins), text.getText().toString());
        View confirm = main.findViewById(R.id.btn_confirm_buy);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        // Lets the purchase result reach the main thread before the balance is read.
        idle();
        return MijinnkopazuruApplication.getCoin() - before;
    }

    /** Whether "Coins added." (dialog 3) is showing; its OK is pressed when it is. */
    private static boolean coinsAddedShown(NativeMainActivity main) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()
                || !main.getString(R.string.coin_add_complete).equals(shadowOf(dialog).getTitle().toString())) {
            return false;
        }
        // This dialog's OK is its negative button.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        return true;
    }

    @Test
    public void coinPacksAddTheirCoinsOnlyWhenPaid() throws Exception {
        ActivityController<NativeMainActivity> controller = openShop("mijinko_coin130");
        NativeMainActivity main = controller.get();
        assertEquals(130, coins(main)); // the purchase left at start-up, consumed and provisioned
        assertTrue(coinsAddedShown(main));
        int[] packs = {R.id.btn_buy_coin1, R.id.btn_buy_coin2, R.id.btn_buy_coin3, R.id.btn_buy_coin4, R.id.btn_buy_coin5};
        int[] coins = {10, 50, 130, 300, 1000};
        for (int i = 0; i < packs.length; i++) {
            // Unpaid attempt first: it must add nothing and raise no "Coins added." dialog.
            assertEquals(0, buy(main, packs[i], coins[i]));
            assertFalse(coinsAddedShown(main));
            IabHelper.markPaid("mijinko_coin" + coins[i]);
            assertEquals(coins[i], buy(main, packs[i], coins[i]));
            assertTrue(coinsAddedShown(main));
        }
        // 130 credited at start plus 10 + 50 + 130 + 300 + 1000 bought in the loop gives 1620.
        assertEquals(1620, coins(main));

        Intent request = new Intent("billing");
        // A cancelled result for request code 10001 reaches the activity and the billing bind
        // intent is made resolvable before teardown; after destroy the shop view must hold no
        // billing helper.
        main.startActivityForResult(request, 10001);
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND"), new ResolveInfo());
        controller.pause().stop().destroy();
        assertNull(main.getCoinShopView().getmHelper());
    }

    @Test
    public void aPurchasePast999999ShowsTheTooManyCoinsDialogEachTime() throws Exception {
        NativeMainActivity main = openShop(null).get();
        // 999000 + 1000 = 1000000 passes 999999, so buying the 1000-coin pack adds nothing and
        // shows too_much_coin.
        MijinnkopazuruApplication.addCoin(999000);
        assertEquals(0, buy(main, R.id.btn_buy_coin5, 1000));
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        assertEquals(main.getString(R.string.too_much_coin), shadowOf(first).getTitle().toString());
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(first.isShowing());

        // The same refused purchase repeated must raise the dialog again.
        buy(main, R.id.btn_buy_coin5, 1000);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        assertNotSame(first, again); // OK removed dialog 7, so it is built afresh
    }
}
