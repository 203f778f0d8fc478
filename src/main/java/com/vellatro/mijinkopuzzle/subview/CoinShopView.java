/*
 * Builds the coin shop screen, a confirmation screen that slides in for the chosen pack, and the
 * in-app billing flow that turns a purchase into coins. Both screens are inflated into parentView,
 * which callers fetch with getView, while the class's own RelativeLayout stays empty. A price
 * button stores its pack size in coin_to_buy and slides the shop out, and the animation listener
 * then swaps in the confirm screen, whose buy button calls buyCoin to launch the purchase for that
 * pack. Purchase results, and verified purchases already owned when setup finishes, are consumed,
 * and only a successful consume adds coins.
 */
package com.vellatro.mijinkopuzzle.subview;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellatro.mijinkopuzzle.MijinnkopazuruApplication;
import com.vellatro.mijinkopuzzle.R;
import com.vellatro.mijinkopuzzle.inAppBillingTest.util.IabHelper;
import com.vellatro.mijinkopuzzle.inAppBillingTest.util.IabResult;
import com.vellatro.mijinkopuzzle.inAppBillingTest.util.Inventory;
import com.vellatro.mijinkopuzzle.inAppBillingTest.util.Purchase;
import com.vellatro.mijinkopuzzle.utils.Utils;
import com.google.analytics.tracking.android.EasyTracker;

public class CoinShopView extends RelativeLayout {
    
    private static final String   TAG = "CoinShopView";
    /**
     * Container handed out by getView; every screen swap clears and refills it, so callers keep
     * one view while its contents change.
     */
    private RelativeLayout        parentView;
    /**
     * The inflated screen showing now, shop or confirm; animations and the confirm-button lookup
     * act on it, so it is reassigned on every swap.
     */
    private RelativeLayout        layout;
    private Activity              context;
    private OnClickListener       closeListener;

    public RelativeLayout getView() {
        return parentView;
    }

    public void setView( RelativeLayout rl ) {
        parentView = rl;
    }

    public void addCloseViewListener( OnClickListener ol ) {
        closeListener = ol;
    }

    public CoinShopView( Activity context, OnClickListener ol )
    {
        super( context );

        this.context = context;

        parentView = new RelativeLayout(context);

        // Must come before addCoinShopView: the close image is wired with this field's value at
        // inflate time, and a later change only applies after the next rebuild.
        addCloseViewListener( ol );

        addCoinShopView();

        // Field initializers for the listeners used by billing have already run after super(), so
        // they are non-null by this point.
        initInAppBilling();

    }
    
    /**
     * Rebuilds the shop screen from scratch; it runs on construction, on a buy tap and after the
     * confirm screen slides out, and each call drops the old layout and its listeners.
     */
    public void addCoinShopView()
    {
        parentView.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layout = (RelativeLayout) inflater.inflate(R.layout.coin_shop, null);
        layout.setVisibility(View.VISIBLE);
        layout.bringToFront();

        layout.findViewById(R.id.btn_buy_coin1).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Each price button records its pack size before the slide; the confirm text, the
                // 999999 check and buyCoin all read it, so 10, 50, 130, 300 and 1000 must match
                // the cases in buyCoin.
                coin_to_buy = 10;
                addConfirmCoinView();
                Utils.playSound(context, 0);
            }
        });

        layout.findViewById(R.id.btn_buy_coin2).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                coin_to_buy = 50;
                addConfirmCoinView();
                Utils.playSound(context, 0);
            }
        });

        layout.findViewById(R.id.btn_buy_coin3).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                coin_to_buy = 130;
                addConfirmCoinView();
                Utils.playSound(context, 0);
            }
        }); 

        layout.findViewById(R.id.btn_buy_coin4).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                coin_to_buy = 300;
                addConfirmCoinView();
                Utils.playSound(context, 0);
            }
        });

        layout.findViewById(R.id.btn_buy_coin5).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                coin_to_buy = 1000;
                addConfirmCoinView();
                Utils.playSound(context, 0);
            }
        });

        ImageView close = (ImageView)layout.findViewById(R.id.img_coin_shop_close_btn);     
        close.setOnClickListener( closeListener );

        parentView.addView(layout);

    }
    /**
     * Shop-to-confirm swap: the shop slides out to the left, and when that ends the confirm screen
     * for coin_to_buy replaces it and slides in from the right.
     */
    Animation.AnimationListener animationMoveConfirmViewInListener = new Animation.AnimationListener(){

        public void onAnimationEnd(Animation animation) {

            // Re-enables the price buttons on the outgoing shop layout before the field is
            // reassigned below; after that these ids would be looked up in the confirm layout
            // instead.
            layout.findViewById(R.id.btn_buy_coin1).setEnabled(true);
            layout.findViewById(R.id.btn_buy_coin2).setEnabled(true);
            layout.findViewById(R.id.btn_buy_coin3).setEnabled(true);
            layout.findViewById(R.id.btn_buy_coin4).setEnabled(true);
            layout.findViewById(R.id.btn_buy_coin5).setEnabled(true);
            
            parentView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            layout = (RelativeLayout) inflater.inflate(R.layout.confirm, null);
            layout.setVisibility(View.VISIBLE);
            layout.bringToFront();

            TextView text = (TextView) layout.findViewById(R.id.textView_confirm);
            // The string resource takes the pack size as its format argument.
            text.setText(context.getResources().getString(R.string.coin_shop_purchase, coin_to_buy));

            ImageView buy = (ImageView) layout.findViewById(R.id.btn_confirm_buy);
            buy.setImageResource(R.drawable.btn_buy);
            buy.setEnabled(true);
            buy.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Switches back to the shop screen before billing starts, so when the purchase
                    // result arrives layout no longer holds this confirm screen.
                    addCoinShopView();
                    // Purchases only while the new total stays under 999999: with 999500 coins a
                    // 1000 pack gives 1000500 and shows dialog 7 instead, while with 998000 it
                    // gives 999000 and proceeds.
                    if( (MijinnkopazuruApplication.getCoin()+coin_to_buy) < 999999 ){
                        buyCoin(v);
                        v.setEnabled(false);
                        // The analytics event is sent when the flow is launched, not when coins
                        // are granted.
                        EasyTracker tracker = EasyTracker.getTracker();
                        tracker.sendEvent("CoinShop", "Coins_Bought", null, null);
                    }else{
                        context.showDialog(7);
                    }
                }
            });

            ImageView close = (ImageView) layout.findViewById(R.id.img_confirm_close_btn); 

            close.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Utils.playSound(context, 1);
                    // Cancel slides the confirm screen out to the right; the out listener rebuilds
                    // the shop when it ends, and disabling the close image stops a second tap from
                    // restarting the slide.
                    Animation animationMoveOut = AnimationUtils.loadAnimation(context, R.anim.move_out_to_right);
                    animationMoveOut.setAnimationListener(animationMoveConfirmViewOutListener);
                    animationMoveOut.setFillAfter(true);
                    layout.startAnimation(animationMoveOut);
                    v.setEnabled(false);
                }
            });

            Animation animationMoveIn = AnimationUtils.loadAnimation(context, R.anim.move_inside_right_to_center);
            // Fill-after keeps the end position, so the screen stays centred once the animation
            // stops.
            animationMoveIn.setFillAfter(true);
            layout.startAnimation(animationMoveIn);

            parentView.addView(layout);
        }

        public void onAnimationRepeat(Animation animation) {

        }

        // Disables all five price buttons while the shop slides out, so another tap cannot change
        // coin_to_buy or start a second slide.
        public void onAnimationStart(Animation animation) {
            
            layout.findViewById(R.id.btn_buy_coin1).setEnabled(false);
            layout.findViewById(R.id.btn_buy_coin2).setEnabled(false);
            layout.findViewById(R.id.btn_buy_coin3).setEnabled(false);
            layout.findViewById(R.id.btn_buy_coin4).setEnabled(false);
            layout.findViewById(R.id.btn_buy_coin5).setEnabled(false);
        }
        
    };

    /**
     * Confirm-to-shop swap: when the rightward slide ends, a fresh shop layout is built and slides
     * in from the left.
     */
    Animation.AnimationListener animationMoveConfirmViewOutListener = new Animation.AnimationListener(){

        public void onAnimationEnd(Animation animation) {
            // addCoinShopView reassigns layout, so the slide-in and the enable below act on the
            // new shop screen, not the one that just slid out.
            addCoinShopView();

            Animation animationMoveIn = AnimationUtils.loadAnimation(context, R.anim.move_inside_left_to_center);
            animationMoveIn.setFillAfter(true);
            layout.startAnimation(animationMoveIn);
            layout.bringToFront();
            
            layout.setEnabled(true);
        }

        public void onAnimationRepeat(Animation animation) {

        }

        public void onAnimationStart(Animation animation) {
            // Here layout is still the confirm screen that is sliding out.
            layout.setEnabled(false);
        }
        
    };
    
    /**
     * Starts only the slide-out of the shop screen; the swap itself happens in
     * animationMoveConfirmViewInListener once it ends.
     */
    private void addConfirmCoinView()
    {
        Animation animationMoveOut = AnimationUtils.loadAnimation(context, R.anim.move_out_to_left);
        animationMoveOut.setAnimationListener(animationMoveConfirmViewInListener);
        animationMoveOut.setFillAfter(true);
        layout.startAnimation(animationMoveOut);
    }
    
    /**
     * Created in initInAppBilling; the billing callbacks read this field when they run, and
     * buyCoin reads it through getmHelper.
     */
    public IabHelper mHelper;

    public void initInAppBilling() {
        // In-app billing - init
        Log.d(TAG, "Creating IAB helper.");
        // Passed to IabHelper, which uses it to verify purchase signatures.
        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoWhwHu59aTwDxf6urihdDLiEiWOFmaC2MNKfPc4zZM0twAKu5FclljdKdMvhQOFrjClWjCYZPyMOTaBANps4mLF2QFtmyutnHmbbZCDwwd76TuVFAhsKfguFClQRZGJLfVc8oIna9ID/rdGB2Eru/Tio8OuKTseWyXI+fsMF4V6s9IyMv4Kq5Z/dy/DzDqYvzA/11uP2eLZpeKVkzuM5BHzDRD2cdWjCqxDKOvpJEqOPFqhU/qwiATZDdro/OEf+ZIRW+Q7kO63B1DQnq0hALWuPGPVPrsiC82Vwt4rAKyl2XRYHE6cHW2ThY833A5bPxWlWDKhRnROXmifiwWEcTwIDAQAB";
        mHelper = new IabHelper( context, base64EncodedPublicKey );
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        // Setup is asynchronous; the inventory is queried only after a successful result, and a
        // failed setup just returns with nothing retried.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // Queries owned items so that purchases left unconsumed earlier are granted now.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Only the first owned, verified pack in the order 10, 50, 130, 300, 1000 is consumed per
        // query: if both the 10 and 50 packs are owned, only the 10 pack is consumed and the 50
        // stays unconsumed after this callback.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
            Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            /*
             * Check for items we own. Notice that for each purchase, we check
             * the developer payload to see if it's correct! See
             * verifyDeveloperPayload().
             */ 

            Purchase coin10_purchase = inventory.getPurchase("mijinko_coin10");
            Purchase coin50_purchase = inventory.getPurchase("mijinko_coin50");
            Purchase coin130_purchase = inventory.getPurchase("mijinko_coin130");
            Purchase coin300_purchase = inventory.getPurchase("mijinko_coin300");
            Purchase coin1000_purchase = inventory.getPurchase("mijinko_coin1000");
            
            if ( coin10_purchase != null && verifyDeveloperPayload( coin10_purchase )) 
            {
                // The consume reports to mConsumeFinishedListener, which adds the coins only if it
                // succeeds.
                mHelper.consumeAsync(inventory.getPurchase("mijinko_coin10"), mConsumeFinishedListener);
                return;
            }
            else if ( coin50_purchase != null && verifyDeveloperPayload( coin50_purchase )) 
            {
                mHelper.consumeAsync(inventory.getPurchase("mijinko_coin50"), mConsumeFinishedListener);
                return;
            }
            else if ( coin130_purchase != null && verifyDeveloperPayload( coin130_purchase )) 
            {
                mHelper.consumeAsync(inventory.getPurchase("mijinko_coin130"), mConsumeFinishedListener);
                return;
            }
            else if ( coin300_purchase != null && verifyDeveloperPayload( coin300_purchase )) 
            {
                mHelper.consumeAsync(inventory.getPurchase("mijinko_coin300"), mConsumeFinishedListener);
                return;
            }
            else if ( coin1000_purchase != null && verifyDeveloperPayload( coin1000_purchase )) 
            {
                mHelper.consumeAsync(inventory.getPurchase("mijinko_coin1000"), mConsumeFinishedListener);
                return;
            }

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }

    };

    /**
     * Coins are granted here and only after a successful consume, so a failed consume adds nothing
     * and shows no dialog.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {

                // Provision the purchased coins.
                Log.d(TAG, "Consumption successful. Provisioning.");

                // Maps the SKU back to its pack size; an unlisted SKU adds no coins but still
                // shows dialog 3.
                if( purchase.getSku().equals("mijinko_coin10") )
                    MijinnkopazuruApplication.addCoin(10);
                else if( purchase.getSku().equals("mijinko_coin50") )
                    MijinnkopazuruApplication.addCoin(50);
                else if( purchase.getSku().equals("mijinko_coin130") )
                    MijinnkopazuruApplication.addCoin(130);
                else if( purchase.getSku().equals("mijinko_coin300") )
                    MijinnkopazuruApplication.addCoin(300);
                else if( purchase.getSku().equals("mijinko_coin1000") )
                    MijinnkopazuruApplication.addCoin(1000);
                context.showDialog(3);
            }
            
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        // Returns without action on a null purchase, a failed result or a payload mismatch; only a
        // verified purchase is consumed and credited.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            if ( purchase == null ) return;

            Log.d( TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // Is it a failure?
            if ( result.isFailure()) {
                return;
            }

            if ( !verifyDeveloperPayload( purchase )) {
                return;
            }

            Log.d(TAG, "Purchase successful.");

            // The buy click already rebuilt the shop screen, so layout may not hold this button
            // and the lookup can return null; the check covers that.
            ImageView confirm_btn = (ImageView) layout.findViewById(R.id.btn_confirm_buy);
            if ( confirm_btn != null ) 
                confirm_btn.setEnabled(true);

            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        }

    };

    /** Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(Purchase p) 
    {
        String payload = p.getDeveloperPayload();

        return payload.equals( "mijinko_coin_payload" ) ;
    }
    
    /**
     * Pack size chosen by the last price tap.
     */
    private int coin_to_buy;
    
    public IabHelper getmHelper() {
        return mHelper;
    }
    public void setmHelper(IabHelper mHelper) {
        this.mHelper = mHelper;
    }

    /**
     * Picks the SKU from coin_to_buy, and any value other than the five pack sizes launches
     * nothing. Every pack uses request code 10001 and the same payload that verifyDeveloperPayload
     * expects.
     */
    public void buyCoin(View view) {
        // launch the coin purchase UI flow.
        // We will be notified of completion via mPurchaseFinishedListener
        Log.d(TAG, "Buy coin button clicked.");

        
        switch(coin_to_buy){
            case 10:
                getmHelper().launchPurchaseFlow(context, "mijinko_coin10", 10001,  mPurchaseFinishedListener, "mijinko_coin_payload");
                break;
            case 50:
                getmHelper().launchPurchaseFlow(context, "mijinko_coin50", 10001,  mPurchaseFinishedListener, "mijinko_coin_payload");
                break;
            case 130:
                getmHelper().launchPurchaseFlow(context, "mijinko_coin130", 10001,  mPurchaseFinishedListener, "mijinko_coin_payload");
                break;
            case 300:
                getmHelper().launchPurchaseFlow(context, "mijinko_coin300", 10001,  mPurchaseFinishedListener, "mijinko_coin_payload");
                break;
            case 1000:
                getmHelper().launchPurchaseFlow(context, "mijinko_coin1000", 10001,  mPurchaseFinishedListener, "mijinko_coin_payload");
                break;
        }

    }

}
