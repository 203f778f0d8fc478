/*
 * Builds a paged how-to-play panel inside a separate RelativeLayout, which getView returns, with
 * left and right arrows stepping through slide images and a close button. addHowToPlayView
 * inflates the layout and wires the handlers. forwardPage and backwardPage share pageCount and the
 * inflated layout; each one swaps the slide drawable, found by name at runtime, and refreshes the
 * page counter text.
 */
package com.vellatro.mijinkopuzzle.subview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellatro.mijinkopuzzle.R;
import com.vellatro.mijinkopuzzle.utils.Constants;

public class HowToPlayView extends RelativeLayout {

	private RelativeLayout parentView;
	private View.OnClickListener closeListener;
	private Activity context;
	/**
	 * Current slide, kept between 1 and Constants.PAGE_MAX; it starts at 1, so the first forward
	 * press loads slide 02.
	 */
	private int pageCount = 1;
	private RelativeLayout layout;

	public RelativeLayout getView() {
		return parentView;
	}

	public void setView(RelativeLayout mView) {
		this.parentView = mView;
	}

	public HowToPlayView(Activity activity, OnClickListener listener) {
		super(activity);
		this.context = activity;
		parentView = new RelativeLayout(activity);
		addCloseViewListener(listener);
		addHowToPlayView();
	}

	public void addCloseViewListener(OnClickListener listener) {
		closeListener = listener;
	}

	public void addHowToPlayView() {

		// Clearing first lets a repeat call replace the panel instead of stacking a second copy;
		// pageCount is left unchanged here.
		parentView.removeAllViews();
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (RelativeLayout) layoutInflater.inflate(
				R.layout.how_to_play, null);
		ImageView left = (ImageView) layout
				.findViewById(R.id.img_how_to_play_arrow_left);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backwardPage();

			}
		});

		ImageView right = (ImageView) layout
				.findViewById(R.id.img_how_to_play_arrow_right);
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				forwardPage();

			}
		});

		ImageView close = (ImageView) layout
				.findViewById(R.id.img_how_to_play_close_btn);
		// Attaches whatever listener is stored at this moment, which is why the constructor stores
		// it before inflating; a later addCloseViewListener call has no effect until this method
		// runs again.
		close.setOnClickListener(closeListener);
		parentView.addView(layout);

	}
	
	public void forwardPage() {
		pageCount++;
		// Past the last slide the counter is pulled back and nothing is redrawn; at 9 a press
		// makes 10, which resets to 9.
		if (pageCount > Constants.PAGE_MAX) {
			pageCount = Constants.PAGE_MAX;
		} else {
			/* Build the current page selection string */
			String buffer = String.format("%02d", pageCount);
			ImageView page = (ImageView) layout
					.findViewById(R.id.img_how_to_play_slide);
			try {
				// Looks up the generated drawable id by field name, so page 3 gives howtoplay_03;
				// on a reflection failure the trace is printed and the old image stays, while the
				// counter text below still updates.
				page.setImageResource(R.drawable.class
						.getDeclaredField("howtoplay_" + buffer).getInt(null));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}

			/* Update the page number text */
			TextView number = (TextView) layout
					.findViewById(R.id.textView_how_to_play_slide_number);
			// With page 3 this gives 03/09.
			buffer = String.format("%02d/%02d", pageCount, Constants.PAGE_MAX);
			number.setText(buffer);

		}
	}
	
	public void backwardPage() {
		pageCount--;
		// Below page 1 the counter is reset to 1 and the view is left as it is.
		if (pageCount < 1) {
			pageCount = 1;
		} else {
			String buffer = String.format("%02d", pageCount);
			ImageView page = (ImageView) layout
					.findViewById(R.id.img_how_to_play_slide);
			try {
				page.setImageResource(R.drawable.class
						.getDeclaredField("howtoplay_" + buffer).getInt(null));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}

			/* Update the page number text */
			TextView number = (TextView) layout
					.findViewById(R.id.textView_how_to_play_slide_number);
			buffer = String.format("%02d/%02d", pageCount, Constants.PAGE_MAX);
			number.setText(buffer);

		}
	}
}
