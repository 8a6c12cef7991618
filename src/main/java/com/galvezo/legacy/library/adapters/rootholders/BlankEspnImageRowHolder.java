/*
 * Inflates the image-style news row layout and caches its text views, small photo, icon, large
 * image and the container around that image, so an adapter can fill a row without repeated view
 * lookups.
 */
package com.galvezo.legacy.library.adapters.rootholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;

public class BlankEspnImageRowHolder extends RootHolder {
	public TextView author;
	public TextView title;
	public TextView date;
	public TextView mainText;
	public ImageView largeImage;
	public ImageView thumb;
	public ImageView icon;
	/**
	 * Typed as a plain View, since findViewById's result is stored uncast and any view class in
	 * the layout fits.
	 */
	public View largeImageHolder;

	public BlankEspnImageRowHolder() {
	}

	/*
	 * Sets up initial connections between members of row and the xml layout.
	 */
	@Override
	public View inflateInternal(LayoutInflater vi, ViewGroup parent) {
		// The parent is passed with attachToRoot false, so layout params come from it but the row
		// is not added to it.
		View row = vi.inflate(R.layout.list_item_news_espn_image, parent, false);
		title = (TextView) row.findViewById(R.id.news_row_title);
		mainText = (TextView) row.findViewById(R.id.news_row_main_txt);
		date = (TextView) row.findViewById(R.id.news_row_date);
		thumb = (ImageView) row.findViewById(R.id.news_row_small_photo);
		icon = (ImageView) row.findViewById(R.id.news_row_icon);
		largeImage = (ImageView) row.findViewById(R.id.news_row_lrg_img);
		largeImageHolder = row.findViewById(R.id.news_row_lrg_image_holder);
		author = (TextView) row.findViewById(R.id.news_row_author);
		return row;
	}
}
