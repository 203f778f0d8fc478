/*
 * Builds one scoreboard row per ScoreboardEntry, showing a rank image chosen by position plus the
 * entry's picture, name and score. Every call inflates a fresh row rather than reusing
 * convertView.
 */
package com.vellatro.mijinkopuzzle.utils;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatro.mijinkopuzzle.MijinnkopazuruApplication;
import com.vellatro.mijinkopuzzle.R;
import com.vellatro.mijinkopuzzle.ScoreboardEntry;

import java.util.List;

/**
 * 
 * Scoreboard view item list adapter.
 *
 */
public class ScoreboardAdapter extends ArrayAdapter<ScoreboardEntry> {
    
	private final Context context;
	public List<ScoreboardEntry> list;
	public LayoutInflater inflater;
	private Handler handler;
	

	public ScoreboardAdapter(Context context, List<ScoreboardEntry> values) {

		super(context, R.layout.scoreboard_data, values);
		this.context = context;
		this.list = values;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		handler = new Handler();

	}

	/* Update the item data in the layout */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		/* Inflate new dialog view */
		View rowView = inflater.inflate(R.layout.scoreboard_data, parent, false);
		rowView.setMinimumWidth(parent.getWidth());
		
		/* Build the needed rank string */
		String buffer;
		// The rank is one-based and unpadded, so position 0 loads ranking_1 and position 10 loads
		// ranking_11; a missing drawable only prints a trace.
		buffer = String.format("%d", position+1);
		
		/* Set the rank number image */
		ImageView icon = (ImageView) rowView.findViewById(R.id.rank_number);
		try {
			icon.setImageResource(R.drawable.class
					.getDeclaredField("ranking_" + buffer).getInt(null));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		
		/* Set the user picture */
		ImageView userPic = (ImageView) rowView.findViewById(R.id.account_pic);
		// When the freshly inflated picture view has no drawable, the adapter held statically by
		// the application is told its data changed, which makes lists attached to it request their
		// rows again; the entry's bitmap is set right after in either case.
		if (userPic.getDrawable() == null) {
			MijinnkopazuruApplication.scoreboardAdapter.notifyDataSetChanged();

		}
		userPic.setImageBitmap(list.get(position).getPicture());
		
		/* Set the user name */
		TextView name = (TextView) rowView.findViewById(R.id.account_name);
		name.setText(list.get(position).getName());
		
		/* Set the user score */
		TextView score = (TextView) rowView.findViewById(R.id.account_score);
		// The score int is shown as plain decimal text with no grouping.
		score.setText(Integer.toString(list.get(position).getScore()));

		return rowView;
	}

}
