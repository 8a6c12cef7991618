/*
 * Inflates the main-feed large-thumbnail row and stores its title, body, date, author, icon and
 * thumbnail views so each later bind can skip findViewById.
 */
package com.galvezo.legacy.library.adapters.rootholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;

public class BlankLargeThumbHolder extends RootHolder {
	/**
	 * All view fields are null until inflateInternal runs and are reassigned each time it is
	 * called.
	 */
	public TextView title;
	public TextView date;
	public TextView mainText;
	public ImageView icon;
	public ImageView thumb;
	public TextView author;

	public BlankLargeThumbHolder() {
	}

	/*
	 * Sets up initial connections between members of row and the xml layout.
	 */
	@Override
	public View inflateInternal(LayoutInflater vi, ViewGroup parent) {
		// attachToRoot is false, so the parent only provides layout params and the caller adds the
		// returned row.
		View row = vi.inflate(R.layout.list_item_main_feed_lrg_thumb, parent, false);
		title = (TextView) row.findViewById(R.id.news_row_title);
		mainText = (TextView) row.findViewById(R.id.news_row_main_txt);
		date = (TextView) row.findViewById(R.id.news_row_date);
		thumb = (ImageView) row.findViewById(R.id.news_row_thumb);
		icon = (ImageView) row.findViewById(R.id.news_row_icon);
		author = (TextView) row.findViewById(R.id.news_row_author);
		return row;
	}
}
