/*
 * Fills an image-post row from NewsItem.DataEspnImage: the description serves as both the trimmed
 * title and the body, followed by a relative time, a by-line, a profile thumbnail and an optional
 * large image. This binder sets no click listener.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;

import com.galvezo.legacy.library.adapters.rootholders.BlankEspnImageRowHolder;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;

public class EspnImageRowBinder extends RootBinder<BlankEspnImageRowHolder> {

	@Override
	public void setData(final NewsItem.Data dataItem, final View root, final BlankEspnImageRowHolder holder) {
		final NewsItem.DataEspnImage specificData = (NewsItem.DataEspnImage) dataItem;

		// The same description feeds the title, trimmed, and the body text, untrimmed.
		String binderTitle = specificData.payload.description;
		if (binderTitle != null) {
			holder.title.setText(binderTitle.trim());
		}

		holder.date.setText(DateUtils.getTimeInterval(specificData.datetime * 1000L));
		holder.author.setText("by " + specificData.payload.author);
		holder.mainText.setText(specificData.payload.description);
		Linkify.addLinks(holder.mainText, Linkify.ALL);
		// A null or empty profile URL shows the placeholder, so a reused row does not keep the
		// previous image.
		if (!TextUtils.isEmpty(specificData.payload.thumbProfile)) {
			sPicasso.load(specificData.payload.thumbProfile).into(holder.thumb);
		} else {
			holder.thumb.setImageResource(R.drawable.galvezo_placeholder);
		}
		// The large image holder is visible only when the image URL is non-empty.
		if (!TextUtils.isEmpty(specificData.payload.image)) {
			holder.largeImageHolder.setVisibility(View.VISIBLE);
			sPicasso.load(specificData.payload.image).into(holder.largeImage);
		} else {
			// GONE takes the holder out of layout, so the row closes up instead of leaving an
			// empty area.
			holder.largeImageHolder.setVisibility(View.GONE);
		}
	}

	@Override
	public BlankEspnImageRowHolder createHolderObject() {
		return new BlankEspnImageRowHolder();
	}

}
