/*
 * Inflates the main-feed tweet row and caches the same set of views as the large-image holder,
 * namely author, title, date, body, small photo, icon, large image and its holder, under the same
 * ids.
 */
package com.galvezo.legacy.library.adapters.rootholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;

public class BlankTweetRowHolder extends RootHolder {
	public ImageView smallPhoto;
	public ImageView icon;
	public ImageView lrgImg;
	public TextView titleTv;
	public TextView author;
	public TextView date;
	public TextView mainText;
	public View lrgImgHolder;

	public BlankTweetRowHolder() {

	}

	/**
	 * Unlike the large-image holder this override is not final, so a subclass may swap the layout.
	 */
	@Override
	public View inflateInternal(LayoutInflater vi, ViewGroup parent) {
		View row = vi.inflate(R.layout.list_item_main_feed_tweet, parent, false);
		author = (TextView) row.findViewById(R.id.news_row_author);
		titleTv = (TextView) row.findViewById(R.id.news_row_title);
		date = (TextView) row.findViewById(R.id.news_row_date);
		mainText = (TextView) row.findViewById(R.id.news_row_main_txt);
		lrgImgHolder = row.findViewById(R.id.news_row_lrg_image_holder);
		lrgImg = (ImageView) row.findViewById(R.id.news_row_lrg_img);
		smallPhoto = (ImageView) row.findViewById(R.id.news_row_small_photo);
		icon = (ImageView) row.findViewById(R.id.news_row_icon);
		return row;
	}

}
