/*
 * Fills a video row from NewsItem.DataEspnVideo, and makes the row clickable only when the item
 * carries a video URL. The title, relative time, source by-line, linkified description and
 * thumbnail follow the same pattern as the other binders.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;

import com.galvezo.legacy.library.adapters.rootholders.BlankEspnVideoRowHolder;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;

public class EspnVideoRowBinder extends RootBinder<BlankEspnVideoRowHolder> {

	@Override
	public void setData(final NewsItem.Data dataItem, final View root, final BlankEspnVideoRowHolder holder) {
		final NewsItem.DataEspnVideo specificData = (NewsItem.DataEspnVideo) dataItem;

		String binderTitle = specificData.payload.title;
		if (binderTitle != null) {
			holder.title.setText(binderTitle.trim());
		}

		holder.date.setText(DateUtils.getTimeInterval(specificData.datetime * 1000L));
		// The by-line is built from the payload source, for example "by Source".
		holder.author.setText("by " + specificData.payload.source);
		holder.mainText.setText(specificData.payload.description);
		Linkify.addLinks(holder.mainText, Linkify.ALL);
		if (!TextUtils.isEmpty(specificData.payload.thumb)) {
			sPicasso.load(specificData.payload.thumb).into(holder.thumb);
		} else {
			holder.thumb.setImageResource(R.drawable.galvezo_placeholder);
		}

		// A null or empty video URL removes any listener a reused row carries, so the tap falls
		// through to the list.
		if (!TextUtils.isEmpty(specificData.payload.video)) {
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					// The intent carries only data and a MIME type, with no explicit action or
					// component, and it is started from mContext as set by RootBinder.setContext.
					intent.setDataAndType(Uri.parse(specificData.payload.video), "text/html");
					mContext.startActivity(intent);
				}
			});
		} else {
			root.setOnClickListener(null);
			// setOnClickListener, even with null, marks the view clickable, so setClickable(false)
			// follows to undo that.
			root.setClickable(false);
		}
	}

	@Override
	public BlankEspnVideoRowHolder createHolderObject() {
		return new BlankEspnVideoRowHolder();
	}
}
