/*
 * Inflates the video news row layout and keeps references to its title, body, date, author and
 * video thumbnail views, so an adapter can fill a recycled row without searching the view tree
 * again.
 */
package com.galvezo.legacy.library.adapters.rootholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;

public class BlankAstroVideoRowHolder extends RootHolder {
	public TextView title;
	public TextView date;
	public TextView author;
	public TextView mainText;
	public ImageView thumb;

	public BlankAstroVideoRowHolder() {
	}

	/*
	 * Sets up initial connections between members of row and the xml layout.
	 */
	@Override
	public View inflateInternal(LayoutInflater vi, ViewGroup parent) {
		// attachToRoot is false, so the parent only supplies layout params and the row is returned
		// unattached for the caller to add.
		View row = vi.inflate(R.layout.list_item_news_video, parent, false);
		title = (TextView) row.findViewById(R.id.news_row_title);
		mainText = (TextView) row.findViewById(R.id.news_row_main_txt);
		date = (TextView) row.findViewById(R.id.news_row_date);
		thumb = (ImageView) row.findViewById(R.id.news_row_video_thumb);
		author = (TextView) row.findViewById(R.id.news_row_author);
		return row;
	}
}
