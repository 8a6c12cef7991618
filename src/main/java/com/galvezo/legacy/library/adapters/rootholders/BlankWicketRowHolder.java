/*
 * Inflates the cricket wicket row and keeps its title, time and two content text views in public
 * fields, all null until inflateInternal has run.
 */
package com.galvezo.legacy.library.adapters.rootholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;

public class BlankWicketRowHolder extends RootHolder {
	public TextView title;
	public TextView time;
	public TextView contents;
	public TextView contents2;

	public BlankWicketRowHolder() {

	}

	@Override
	public View inflateInternal(LayoutInflater vi, ViewGroup parent) {
		// The parent supplies layout params only; attachToRoot false returns the row unattached.
		View row = vi.inflate(R.layout.list_item_generic_cricket_wicket, parent, false);
		title = (TextView) row.findViewById(R.id.generic_row_wicket_title);
		time = (TextView) row.findViewById(R.id.generic_row_wicket_time);
		contents = (TextView) row.findViewById(R.id.generic_row_wicket_content);
		contents2 = (TextView) row.findViewById(R.id.generic_row_wicket_content2);
		return row;
	}

}
