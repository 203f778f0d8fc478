/*
 * Draws the game's on-screen counters (coins, hearts, level, experience percent and a timer) as
 * rows of digit images, reading the values from MijinnkopazuruApplication's static getters. Each
 * digit is mapped to a drawable by looking up the R.drawable field named "num_<digit>_<colour>"
 * through reflection. Leading zeros are hidden by setting the unused digit views to GONE. updateUI
 * refreshes coins, hearts and level together, while updateTime is called separately with a number
 * of seconds. Views are looked up in the Activity on every call, so these methods must run on the
 * UI thread after its layout is set.
 */
package com.vellatro.mijinkopuzzle;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class UserInterface {

    /**
     * Activity whose layout holds the counter views. updateUI and updateTime do nothing when it is
     * null, while the individual update methods dereference it directly.
     */
    private Activity context;

    public UserInterface(Activity context) {
        this.context = context;
    }
    
    public void updateUI() {
        if (context != null) {
            updateCoin();
            updateHeart();
            updateLevel();
        }
    }
    
    public void updateCoin() {
        int coin_amount = MijinnkopazuruApplication.getCoin();
        
        // Caps the value at 9999 so it fits the four digit views.
        if(coin_amount >= 9999) {
            coin_amount = 9999;
        }
        
        ImageView digit4 = (ImageView) context.findViewById(R.id.coin_amount_digit4);
        ImageView digit3 = (ImageView) context.findViewById(R.id.coin_amount_digit3);
        ImageView digit2 = (ImageView) context.findViewById(R.id.coin_amount_digit2);
        ImageView digit1 = (ImageView) context.findViewById(R.id.coin_amount_digit1);
      
        digit4.setVisibility(View.GONE);
        digit3.setVisibility(View.GONE);
        digit2.setVisibility(View.GONE);
        digit1.setVisibility(View.GONE);
        
        // Shows only as many views as the value has digits. For 305, 305/1000 is 0 and 305/100 is
        // 3, so digit3 and digit2 appear alongside digit1 and the display reads 305.
        if ( ( coin_amount / 1000 ) >= 1 ) {
            digit4.setVisibility(View.VISIBLE);
            digit3.setVisibility(View.VISIBLE);
            digit2.setVisibility(View.VISIBLE);
        } else if ( ( coin_amount / 100 ) >= 1 ) {
            digit3.setVisibility(View.VISIBLE);
            digit2.setVisibility(View.VISIBLE);
        } else if ( ( coin_amount / 10 ) >= 1 ) {
            digit2.setVisibility(View.VISIBLE);
        }
        
        digit1.setVisibility(View.VISIBLE);
        
        
        // Splits the value into thousands, hundreds, tens and units: 305 gives d4=0, d3=3, d2=0,
        // d1=5. Hidden views still receive a 0 image.
        int d4 = ( coin_amount / 1000 );
        int d3 = ( coin_amount % 1000 ) / 100;
        int d2 = ( ( coin_amount % 1000 ) % 100 ) / 10;
        int d1 = ( ( coin_amount % 1000 ) % 100 ) % 10;
        
        // getDeclaredField(...).getInt(null) reads the static resource id of the drawable named
        // num_<d>_red. If a name is missing, the exception is printed and the digits after it in
        // this block keep their previous image.
        try {
            digit1.setImageResource(R.drawable.class.getDeclaredField("num_" + d1 + "_red").getInt(null));
            digit2.setImageResource(R.drawable.class.getDeclaredField("num_" + d2 + "_red").getInt(null));
            digit3.setImageResource(R.drawable.class.getDeclaredField("num_" + d3 + "_red").getInt(null));
            digit4.setImageResource(R.drawable.class.getDeclaredField("num_" + d4 + "_red").getInt(null));
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (NoSuchFieldException e1) {
            e1.printStackTrace();
        }
    }
    
    public void updateHeart() {        
        ImageView digit2 = (ImageView) context.findViewById(R.id.heart_amount_digit2);
        ImageView digit1 = (ImageView) context.findViewById(R.id.heart_amount_digit1);
        
        digit2.setVisibility(View.GONE);
        digit1.setVisibility(View.GONE);
        
        // With more than four hearts, the time layout is hidden and the exact count is shown in
        // two digits. At four or fewer, the numeric count stays hidden and the time layout is
        // shown instead.
        if ( MijinnkopazuruApplication.getHeart() > 4 ) {
        	context.findViewById(R.id.linearLayout_time).setVisibility(View.GONE);
        	
	        int heart_amount = MijinnkopazuruApplication.getHeart();
	        
	        if ( ( heart_amount / 10 ) >= 1 ) {
	            digit2.setVisibility(View.VISIBLE);
	        }
	        
	        digit1.setVisibility(View.VISIBLE);
	        
	        
	        
	        int d2 = ( heart_amount / 10 );
	        int d1 = ( heart_amount % 10 );
	        
	        try {
	            digit1.setImageResource(R.drawable.class.getDeclaredField("num_" + d1 + "_red").getInt(null));
	            digit2.setImageResource(R.drawable.class.getDeclaredField("num_" + d2 + "_red").getInt(null));
	        } catch (IllegalArgumentException e1) {
	            e1.printStackTrace();
	        } catch (SecurityException e1) {
	            e1.printStackTrace();
	        } catch (IllegalAccessException e1) {
	            e1.printStackTrace();
	        } catch (NoSuchFieldException e1) {
	            e1.printStackTrace();
	        }
        }
        else {
        	context.findViewById(R.id.linearLayout_time).setVisibility(View.VISIBLE);
        }
        
        ImageView heart1 = (ImageView) context.findViewById(R.id.img_heart1);
        ImageView heart2 = (ImageView) context.findViewById(R.id.img_heart2);
        ImageView heart3 = (ImageView) context.findViewById(R.id.img_heart3);
        ImageView heart4 = (ImageView) context.findViewById(R.id.img_heart4);
        ImageView heart5 = (ImageView) context.findViewById(R.id.img_heart5);
        
        // All five icons are reset to off before lighting, so icons lit by an earlier call with a
        // higher count do not linger.
        heart5.setImageResource(R.drawable.under_left_heart_off);
        heart4.setImageResource(R.drawable.under_left_heart_off);
        heart3.setImageResource(R.drawable.under_left_heart_off);
        heart2.setImageResource(R.drawable.under_left_heart_off);
        heart1.setImageResource(R.drawable.under_left_heart_off);
               
        int number_of_heart_to_show;
        
        if (MijinnkopazuruApplication.getHeart() >= 5)
            number_of_heart_to_show = 5;
        else
            number_of_heart_to_show = MijinnkopazuruApplication.getHeart();
        
        // The cases have no break, so they fall through: a count of 3 enters at case 3 and lights
        // heart3, heart2 and heart1. Zero or a negative count matches no case and leaves every
        // icon off.
        switch (number_of_heart_to_show) {
          case 5:
                heart5.setImageResource(R.drawable.under_left_heart_on);
          case 4:
                heart4.setImageResource(R.drawable.under_left_heart_on);
          case 3:
                heart3.setImageResource(R.drawable.under_left_heart_on);
          case 2:
                heart2.setImageResource(R.drawable.under_left_heart_on);
          case 1:
                heart1.setImageResource(R.drawable.under_left_heart_on);
        }
    }
    

    
    public void updateLevel() {
        int level = MijinnkopazuruApplication.getLevel();
       
        ImageView digit3 = (ImageView) context.findViewById(R.id.level_amount_digit3);
        ImageView digit2 = (ImageView) context.findViewById(R.id.level_amount_digit2);
        ImageView digit1 = (ImageView) context.findViewById(R.id.level_amount_digit1);
        
        digit3.setVisibility(View.GONE);
        digit2.setVisibility(View.GONE);
        digit1.setVisibility(View.GONE);
        
        // Level shows up to three digits. For 42, 42/100 is 0 and 42/10 is 4, so digit2 and digit1
        // show 4 and 2 while digit3 stays hidden.
        if (( level/ 100 ) >= 1)  {
            digit3.setVisibility(View.VISIBLE);
            digit2.setVisibility(View.VISIBLE);
        } else if (( level/ 10 ) >= 1) {
            digit2.setVisibility(View.VISIBLE);
        }
        
        digit1.setVisibility(View.VISIBLE);
        
        
        int d3 = ( level / 100 );
        int d2 = ( ( level % 1000 ) % 100 ) / 10;
        int d1 = ( ( level % 1000 ) % 100 ) % 10;
        
        
        
        try {
            digit1.setImageResource(R.drawable.class.getDeclaredField("num_" + d1 + "_pink").getInt(null));
            digit2.setImageResource(R.drawable.class.getDeclaredField("num_" + d2 + "_pink").getInt(null));
            digit3.setImageResource(R.drawable.class.getDeclaredField("num_" + d3 + "_pink").getInt(null));
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (NoSuchFieldException e1) {
            e1.printStackTrace();
        }
        
        
        
        
        
        
        
        // =====================================================
        // For Exp Gauge 1 - Show Number as %
        // =====================================================
        
        float gauge_ratio = ((float)MijinnkopazuruApplication.getExp() / (float)MijinnkopazuruApplication.getNeedExp());
        int need_exp = MijinnkopazuruApplication.getNeedExp();
        int stored_exp = MijinnkopazuruApplication.getExp();
        
        // Experience progress as a whole percent, truncated: 37 of 50 gives 0.74 * 100 = 74, drawn
        // as d2=7 and d1=4.
        int percent = (int)( ( (float)stored_exp  / (float)need_exp) * 100.0f );
        digit2 = (ImageView) context.findViewById(R.id.exp_amount_digit2);
        digit1 = (ImageView) context.findViewById(R.id.exp_amount_digit1);
        
        d2 = ( percent / 10 );
        d1 = ( percent % 10 );
        
        digit2.setVisibility(View.GONE);
        digit1.setVisibility(View.GONE);
        
        if (( percent/ 10 ) >= 1) {
            digit2.setVisibility(View.VISIBLE);
        }
        
        digit1.setVisibility(View.VISIBLE);
        
        try {
            digit1.setImageResource(R.drawable.class.getDeclaredField("num_" + d1 + "_pink").getInt(null));
            digit2.setImageResource(R.drawable.class.getDeclaredField("num_" + d2 + "_pink").getInt(null));
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (NoSuchFieldException e1) {
            e1.printStackTrace();
        }
        
        
        
        // =====================================================
        // For Exp Gauge 1 - Show Gauge
        // =====================================================
        
        RelativeLayout level_gauge_bg = (RelativeLayout) context.findViewById(R.id.RelativeLayout_level_bar_bg);
        
        RelativeLayout.LayoutParams layoutParams_bg = (RelativeLayout.LayoutParams)  level_gauge_bg.getLayoutParams();
        
        android.util.Log.v("exp_gauge", "layoutParams_bg* 0.4 = " + (layoutParams_bg.width *0.4));
        android.util.Log.v("exp_gauge", "layoutParams_bg = " + layoutParams_bg.width);
        
        RelativeLayout.LayoutParams layoutParams =  (RelativeLayout.LayoutParams) NativeMainActivity.level_gauge.getLayoutParams();   
        
        // The bar fills up to 40% of the background's layout width plus a fixed 20 px, so zero
        // experience still leaves a stub. With a 500 px background and ratio 0.5, the width is
        // 500*0.4*0.5 + 20 = 120. Because this reads LayoutParams.width, the background needs a
        // fixed pixel width; MATCH_PARENT or WRAP_CONTENT are negative constants and would not
        // give a real size.
        layoutParams.width = (int) ((layoutParams_bg.width * 0.4 * gauge_ratio)) + 20;
        
        android.util.Log.v("exp_gauge", "layoutParams = " + layoutParams.width);
        
        // Reassigning the params makes the shared gauge view request a new layout at the computed
        // width.
        NativeMainActivity.level_gauge.setLayoutParams(layoutParams);     
        
    }
    
    public void updateTime(int time) {
        if (context != null) {
            
            // Clamping to 480 seconds keeps the minute count at most 8, so it fits the single
            // minute image.
            if (time > 480) time = 480;
            
            // Splits the seconds into a minute digit and two second digits: 125 gives minute 2 and
            // sec 5, so sec_d2 is 0 and sec_d1 is 5, drawn as 2, 0, 5.
            int minute = time / 60;
            int sec = time % 60;
            
            int sec_d2 = ( sec / 10);
            int sec_d1 = ( sec % 10);
            
            
            
            ImageView min = (ImageView) context.findViewById(R.id.time_min); 
            ImageView digit2 = (ImageView) context.findViewById(R.id.time_sec_digit2);
            ImageView digit1 = (ImageView) context.findViewById(R.id.time_sec_digit1);  
            
            // findViewById returns null when the current layout lacks a view, and in that case the
            // timer update is skipped.
            if ((null != min ) && (null !=  digit2) && (null != digit1)) {
                try {
                    min.setImageResource(R.drawable.class.getDeclaredField("num_" + minute + "_red").getInt(null));
                    digit2.setImageResource(R.drawable.class.getDeclaredField("num_" + sec_d2 + "_red").getInt(null));
                    digit1.setImageResource(R.drawable.class.getDeclaredField("num_" + sec_d1 + "_red").getInt(null));
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                } catch (SecurityException e1) {
                    e1.printStackTrace();
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                } catch (NoSuchFieldException e1) {
                    e1.printStackTrace();
                }
            }
        } 
    }
}
