/*
 * Inflates the shared video news layout, binding title, body, date, author and video thumbnail
 * exactly as the other video row holders do, so these views can be filled without fresh lookups.
 */
package com.galvezo.legacy.library.adapters.rootholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;

public class BlankYoutubeOfficialRowHolder extends RootHolder {
	public TextView title;
	public TextView date;
	public TextView author;
	public TextView mainText;
	public ImageView thumb;

	public BlankYoutubeOfficialRowHolder() {
	}

	/*
	 * Sets up initial connections between members of row and the xml layout.
	 */
	@Override
	public View inflateInternal(LayoutInflater vi, ViewGroup parent) {
		// Same layout resource as the other video holders, so any id change there affects all of
		// them.
		View row = vi.inflate(R.layout.list_item_news_video, parent, false);
		title = (TextView) row.findViewById(R.id.news_row_title);
		mainText = (TextView) row.findViewById(R.id.news_row_main_txt);
		date = (TextView) row.findViewById(R.id.news_row_date);
		thumb = (ImageView) row.findViewById(R.id.news_row_video_thumb);
		author = (TextView) row.findViewById(R.id.news_row_author);
		return row;
	}

}
