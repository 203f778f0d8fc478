/*
 * Fills a list of game items, one row per name, with an icon picked by position, a lock overlay
 * showing the required level until the player reaches it, and a toggle that spends or refunds
 * coins. Each unlocked row's toggle writes its state into a static flag on NativeMainActivity, and
 * getView reads the same flag back when it rebuilds the row, so selections survive scrolling and
 * redraws. Coin balances are read and changed through MijinnkopazuruApplication.
 */
package com.vellatro.mijinkopuzzle.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatro.mijinkopuzzle.MijinnkopazuruApplication;
import com.vellatro.mijinkopuzzle.NativeMainActivity;
import com.vellatro.mijinkopuzzle.R;

import java.util.List;

/**
 * 
 *	Main inventory view item list adapter. 
 * 	Used to show the items and their locked state.
 *
 */
public class ItemAdapter extends ArrayAdapter<String> {
	
	private final Context context;
	/**
	 * Same list object passed to the constructor; row names are read from it by position.
	 */
	public List<String> list;
	public LayoutInflater inflater;

	
	public ItemAdapter(Context context, List<String> values) {
		super(context, R.layout.item_data, values);
		this.context = context;
		this.list = values;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		/* Inflate new dialog view */
		View rowView = inflater.inflate(R.layout.item_data, parent, false);
		// A new row is inflated on every call and convertView is ignored, so listeners, lock and
		// selected state are rebuilt from the current level and item flags each time.
		rowView.setMinimumWidth(parent.getWidth());
		
		/* Build the current item string */
		String buffer = String.format("%02d", position + 1);
		
		ImageView icon = (ImageView) rowView.findViewById(R.id.item_icon);
		try {
			icon.setImageResource(R.drawable.class
					.getDeclaredField("item_" + buffer).getInt(null));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		
		/* Set the item name */
		TextView textView = (TextView) rowView.findViewById(R.id.account_name);
		textView.setText(list.get(position));
		
		/* Check if the item is unlocked for usage */
		final int itemNumber = position;
		final ImageView button = (ImageView) rowView.findViewById(R.id.check_btn);
		
		/* Listener for unlocked items */
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks are ignored while the info overlay is showing, so no coins change.
				if (NativeMainActivity.infoLayout.getVisibility() == View.VISIBLE){
					return;
				}				
				// Each toggle costs or refunds 2 coins: with 5 coins, selecting leaves 3 and
				// deselecting restores 5.
				final int cost = 2;
				
				Log.v("item", "item pressed");
				if (button.isSelected()) {
					MijinnkopazuruApplication.addCoin(cost);
					button.setSelected(false);
					
				} else {
					
					// With too few coins the dialog is shown and the method returns before the
					// selection, the flag or any sound changes.
					if (MijinnkopazuruApplication.getCoin() < cost) {
						((Activity)context).showDialog(Constants.NOT_ENOUGH_COIN);
						return;						
					}					
					
					MijinnkopazuruApplication.addCoin(-cost);
					button.setSelected(true);
					
				}

				/* Update the condition data of the pressed item */
				switch (itemNumber) {
				case 0:
					NativeMainActivity.itemThree = button.isSelected();
					break;
				case 1:
					NativeMainActivity.extraTime = button.isSelected();
					break;
				case 2:
					NativeMainActivity.multiplier = button.isSelected();
					break;
				case 3:
					NativeMainActivity.crazyRush = button.isSelected();
					break;
				}

				Utils.playSound(context, Constants.SET_ITEM_AUDIO);
			}
		};

		ImageView level = (ImageView) rowView.findViewById(R.id.img_level_to_unlease);
		
		/* For each item determine the status and lock/unlock it */
		switch (position) {
		/* Item 1 */
		case 0:
			if (MijinnkopazuruApplication.getLevel() >= 3) {

				button.setOnClickListener(listener);
				button.setSelected(NativeMainActivity.itemThree);

			} else {
				rowView.findViewById(R.id.img_grayLayer).setVisibility(
						View.VISIBLE);
				level.setVisibility(View.VISIBLE);
				level.setImageResource(R.drawable.level3);
			}
			break;
		/* Item 2 */
		case 1:
			if (MijinnkopazuruApplication.getLevel() >= 8) {

				button.setOnClickListener(listener);
				button.setSelected(NativeMainActivity.extraTime);

			} else {
				rowView.findViewById(R.id.img_grayLayer).setVisibility(
						View.VISIBLE);
				level.setVisibility(View.VISIBLE);
				level.setImageResource(R.drawable.level8);
			}
			break;
		/* Item 3 */
		case 2:
			if (MijinnkopazuruApplication.getLevel() >= 12) {

				button.setOnClickListener(listener);
				button.setSelected(NativeMainActivity.multiplier);

			} else {
				rowView.findViewById(R.id.img_grayLayer).setVisibility(
						View.VISIBLE);
				level.setVisibility(View.VISIBLE);
				level.setImageResource(R.drawable.level12);
			}
			break;
		/* Item 4 */
		case 3:
			if (MijinnkopazuruApplication.getLevel() >= 15) {

				button.setOnClickListener(listener);
				button.setSelected(NativeMainActivity.crazyRush);
			} else {
				rowView.findViewById(R.id.img_grayLayer).setVisibility(
						View.VISIBLE);
				level.setVisibility(View.VISIBLE);
				level.setImageResource(R.drawable.level15);
			}
			break;
		}


		return rowView;
	}


}
