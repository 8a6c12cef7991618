/*
 * Inflates the small-thumbnail news row and caches its title, body, date, icon and thumbnail;
 * unlike the other news-row holders here it has no author field.
 */
package com.galvezo.legacy.library.adapters.rootholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;

public class BlankSmallThumbHolder extends RootHolder {
	public TextView title;
	public TextView date;
	public TextView mainText;
	public ImageView icon;
	public ImageView thumb;
	

	public BlankSmallThumbHolder() {
	}

	/*
	 * Sets up initial connections between members of row and the xml layout.
	 */
	@Override
	public View inflateInternal(LayoutInflater vi, ViewGroup parent) {
		// Each cast below throws ClassCastException if the layout's view with that id is of
		// another type.
		View row = vi.inflate(R.layout.list_item_news_with_sm_thumb, parent, false);
		title = (TextView) row.findViewById(R.id.news_row_title);
		mainText = (TextView) row.findViewById(R.id.news_row_main_txt);
		date = (TextView) row.findViewById(R.id.news_row_date);
		thumb = (ImageView) row.findViewById(R.id.news_row_thumb);
		icon = (ImageView) row.findViewById(R.id.news_row_icon);
		return row;
	}
}
