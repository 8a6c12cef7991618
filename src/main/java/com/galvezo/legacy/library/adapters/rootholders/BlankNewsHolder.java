/*
 * Inflates the main-feed news row and caches its title, body, date, author, icon and thumbnail; it
 * differs from the large-thumbnail holder only in the layout resource it loads.
 */
package com.galvezo.legacy.library.adapters.rootholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;

public class BlankNewsHolder extends RootHolder {
	public TextView title;
	public TextView date;
	public TextView mainText;
	public ImageView icon;
	public ImageView thumb;
	public TextView author;
	
	public BlankNewsHolder() {
	}

	@Override
	public View inflateInternal(LayoutInflater vi, ViewGroup parent) {
		// A view id missing from this layout makes findViewById return null, leaving that field
		// null rather than failing here.
		View row = vi.inflate(R.layout.list_item_main_feed_news, parent,false);
		title = (TextView) row.findViewById(R.id.news_row_title);
		mainText = (TextView) row.findViewById(R.id.news_row_main_txt);
		date = (TextView) row.findViewById(R.id.news_row_date);
		thumb = (ImageView) row.findViewById(R.id.news_row_thumb);
		icon = (ImageView) row.findViewById(R.id.news_row_icon);
		author = (TextView) row.findViewById(R.id.news_row_author);
		return row;
	}
}
