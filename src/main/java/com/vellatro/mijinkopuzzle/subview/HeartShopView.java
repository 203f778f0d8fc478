/*
 * Shows a heart shop where one coin is traded for five hearts, with a confirmation screen that
 * slides in from the right and back out. Each screen is inflated into parentView, which callers
 * fetch with getView, and layout points at the one currently shown. The shop button starts a
 * leftward slide whose end listener swaps in the confirm screen, and the confirm's close slide
 * ends by rebuilding the shop and sliding it in from the left.
 */
package com.vellatro.mijinkopuzzle.subview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellatro.mijinkopuzzle.MijinnkopazuruApplication;
import com.vellatro.mijinkopuzzle.R;
import com.vellatro.mijinkopuzzle.utils.Constants;
import com.vellatro.mijinkopuzzle.utils.Utils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Log;

public class HeartShopView extends RelativeLayout {

    private RelativeLayout parentView;
    private RelativeLayout layout;
    private Activity context;
    private OnClickListener closeListener;

    public RelativeLayout getView() {
        return parentView;
    }

    public void setView( RelativeLayout rl ) {
        parentView = rl;
    }

    public void addCloseViewListener( OnClickListener ol ) {
        closeListener = ol;
    }

    public HeartShopView( Activity context, OnClickListener ol ) 
    {
        super( context );

        this.context = context;
        parentView = new RelativeLayout( context );
        // Must come before addHeartShopView so the close image is wired with this listener.
        addCloseViewListener( ol );

        addHeartShopView();

    }

    /**
     * Rebuilds the shop from scratch; it runs on construction, after every exchange tap and after
     * the confirm screen slides out.
     */
    public void addHeartShopView()
    {
        parentView.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layout = (RelativeLayout) inflater.inflate(R.layout.heart_shop, null);

        layout.findViewById(R.id.btn_buy_heart).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                addConfirmHeartView();
                Utils.playSound( context, 0 );
            }
        });

        ImageView close = (ImageView)layout.findViewById(R.id.img_heart_shop_close_btn);     
        close.setOnClickListener( closeListener );

        parentView.addView(layout);
    }
    
    /**
     * Runs when the shop's slide-out ends: replaces it with the shared confirm layout, relabelled
     * for the exchange, and slides that in from the right.
     */
    Animation.AnimationListener animationMoveConfirmViewInListener = new Animation.AnimationListener(){
        
        public void onAnimationEnd(Animation animation) {
            
            parentView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            layout = (RelativeLayout) inflater.inflate(R.layout.confirm, null);

            TextView text = (TextView) layout.findViewById(R.id.textView_confirm);
            text.setText(context.getResources().getString(R.string.heart_shop_purchase));

            ImageView buy = (ImageView) layout.findViewById(R.id.btn_confirm_buy);
            buy.setImageResource(R.drawable.btn_exchange);
            buy.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Utils.playSound(context, Constants.TAP_AUDIO);
                    // Trades only with at least one coin and fewer than 95 hearts, so the five
                    // added top out at 99: 94 hearts become 99, while 95 hearts show
                    // TOO_MUCH_HEART. The heart limit is checked before coins, so 0 coins with 95
                    // hearts reports too many hearts rather than too few coins.
                    if( MijinnkopazuruApplication.getCoin() >= 1 && MijinnkopazuruApplication.getHeart() < 95 ){
                        MijinnkopazuruApplication.addHeart(5);
                        MijinnkopazuruApplication.addCoin(-1);
                        context.showDialog(Constants.EXCHANGE_COIN_COMPLETE);
                        EasyTracker.getTracker().sendEvent("HeartShop", "Heart_Traded", null, null);
                    }else if( MijinnkopazuruApplication.getHeart() >= 95 ){
                        context.showDialog(Constants.TOO_MUCH_HEART);
                    }else{
                        context.showDialog(Constants.NOT_ENOUGH_COIN);
                    }
                    // Every outcome returns straight to the shop screen, with no slide.
                    addHeartShopView();
                }
            });

            ImageView close = (ImageView) layout.findViewById(R.id.img_confirm_close_btn); 

            close.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Utils.playSound(context, Constants.CANCEL_AUDIO);
                    Animation animationMoveOut = AnimationUtils.loadAnimation(context, R.anim.move_out_to_right);
                    animationMoveOut.setAnimationListener(animationMoveConfirmViewOutListener);
                    animationMoveOut.setFillAfter(true);
                    // The out listener rebuilds the shop when this ends; disabling the close image
                    // stops a second tap from restarting the slide.
                    layout.startAnimation(animationMoveOut);
                    v.setEnabled(false);
                }
            });

            Animation animationMoveIn = AnimationUtils.loadAnimation(context, R.anim.move_inside_right_to_center);
            animationMoveIn.setFillAfter(true);
            layout.startAnimation(animationMoveIn);
            layout.setVisibility(View.VISIBLE);
            layout.bringToFront();
            parentView.addView(layout);

        }

        public void onAnimationRepeat(Animation animation) {

        }

        public void onAnimationStart(Animation animation) {

        }
        
    };

    Animation.AnimationListener animationMoveConfirmViewOutListener = new Animation.AnimationListener(){

        public void onAnimationEnd(Animation animation) {
            // Reassigns layout, so the slide-in below acts on the new shop screen.
            addHeartShopView();
            Log.v("onAnimationEnd");

            Animation animationMoveIn = AnimationUtils.loadAnimation(context, R.anim.move_inside_left_to_center);
            animationMoveIn.setFillAfter(true);
            layout.startAnimation(animationMoveIn);
            layout.setVisibility(View.VISIBLE);
            layout.bringToFront();
        }

        public void onAnimationRepeat(Animation animation) {

        }
        
        public void onAnimationStart(Animation animation) {
        }

    };

    /**
     * Starts only the slide-out; the swap happens in onAnimationEnd of
     * animationMoveConfirmViewInListener.
     */
    private void addConfirmHeartView()
    {
        Animation animationMoveOut = AnimationUtils.loadAnimation(context, R.anim.move_out_to_left);
        animationMoveOut.setAnimationListener(animationMoveConfirmViewInListener);
        animationMoveOut.setFillAfter(true);
        layout.startAnimation(animationMoveOut);
    }
}
