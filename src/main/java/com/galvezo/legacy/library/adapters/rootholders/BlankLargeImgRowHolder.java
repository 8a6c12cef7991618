/*
 * Inflates the large-image news layout and keeps its author, title, date, body, small photo, icon,
 * large image and that image's holder view in public fields for an adapter to fill.
 */
package com.galvezo.legacy.library.adapters.rootholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;

public class BlankLargeImgRowHolder extends RootHolder {
	public ImageView smallPhoto;
	public ImageView icon;
	public ImageView lrgImg;
	public TextView titleTv;
	public TextView author;
	public TextView date;
	public TextView mainText;
	public View lrgImgHolder;

	public BlankLargeImgRowHolder() {

	}

	/**
	 * Declared final, so subclasses cannot replace which layout is inflated or how these fields
	 * are bound.
	 */
	@Override
	public final View inflateInternal(LayoutInflater vi, ViewGroup parent) {
		View row = vi.inflate(R.layout.list_item_news_image_large, parent, false);
		author = (TextView) row.findViewById(R.id.news_row_author);
		titleTv = (TextView) row.findViewById(R.id.news_row_title);
		date = (TextView) row.findViewById(R.id.news_row_date);
		mainText = (TextView) row.findViewById(R.id.news_row_main_txt);
		// The holder stays an uncast View because no ImageView or TextView method is needed on it
		// here.
		lrgImgHolder = row.findViewById(R.id.news_row_lrg_image_holder);
		lrgImg = (ImageView) row.findViewById(R.id.news_row_lrg_img);
		smallPhoto = (ImageView) row.findViewById(R.id.news_row_small_photo);
		icon = (ImageView) row.findViewById(R.id.news_row_icon);
		return row;
	}

}
