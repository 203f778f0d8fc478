/*
 * Shows the credits screen inside parentView, the container callers get from getView, with its
 * close image wired to the listener given at construction.
 */
package com.vellatro.mijinkopuzzle.subview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vellatro.mijinkopuzzle.R;

public class CreditView extends RelativeLayout {

    private RelativeLayout      parentView;
    private RelativeLayout      layout;
    private OnClickListener     closeListener;
    private Activity            context;

    public RelativeLayout getView() {
        return parentView;
    }

    public void setView( RelativeLayout rl ) {
        parentView = rl;
    }

    public void addCloseViewListener( OnClickListener ol ) {
        closeListener = ol;
    }
    
    public CreditView( Activity context, OnClickListener ol ) 
    {
        super( context );

        this.context = context;

        parentView = new RelativeLayout(context);

        // Must come before addCreditView, because the close image takes this field's value at
        // inflate time.
        addCloseViewListener( ol );

        addCreditView();


    }

    /**
     * Clears parentView before adding the freshly inflated layout, so calling it again replaces
     * the screen rather than stacking a second copy.
     */
    public void addCreditView() 
    {
        parentView.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layout = (RelativeLayout) inflater.inflate(R.layout.credit, null);

        ImageView close = (ImageView)layout.findViewById(R.id.img_how_to_play_close_btn); 
        close.setOnClickListener( closeListener );

        parentView.addView(layout);

    }
}
