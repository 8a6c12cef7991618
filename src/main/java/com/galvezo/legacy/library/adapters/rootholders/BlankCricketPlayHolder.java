/*
 * Builds the cricket start- and end-of-play row from its layout and holds its heading,
 * sub-heading, two text lines, their scores and a small image, all public and null until
 * inflateInternal runs.
 */
package com.galvezo.legacy.library.adapters.rootholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;

public class BlankCricketPlayHolder extends RootHolder {
	public TextView title;
	public TextView subHeading;
	public ImageView smallImg;
	public TextView lineOne;
	public TextView lineTwo;
	/**
	 * scoreHome and scoreAway are bound to the left-side score views of line one and line two
	 * respectively.
	 */
	public TextView scoreHome;
	public TextView scoreAway;

	public BlankCricketPlayHolder() {

	}

	@Override
	public View inflateInternal(LayoutInflater vi, ViewGroup parent) {
		View row = vi.inflate(R.layout.list_item_generic_start_and_end_of_play_cricket, parent, false);
		title = (TextView) row.findViewById(R.id.list_item_event_detail_title);
		subHeading = (TextView) row.findViewById(R.id.list_item_event_detail_sub_heading_blue);
		lineOne = (TextView) row.findViewById(R.id.event_detail_sop_line_one);
		lineTwo = (TextView) row.findViewById(R.id.event_detail_sop_line_two);
		smallImg = (ImageView) row.findViewById(R.id.list_item_event_detail_sub_image);
		scoreHome = (TextView) row.findViewById(R.id.event_detail_sop_line_one_score_left);
		scoreAway = (TextView) row.findViewById(R.id.event_detail_sop_line_two_score_left);
		// Set after inflating, so this selector replaces whatever background the layout itself
		// declares.
		row.setBackgroundResource(R.drawable.list_item_news_selector);
		return row;
	}

}
