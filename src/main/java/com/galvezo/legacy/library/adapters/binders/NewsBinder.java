/*
 * Binds an article row from NewsItem.DataNews. A tap tags an analytics event and opens
 * NewsItemHtmlFragmentActivity with the article id and title. The constructor keeps the list
 * adapter and a RoboSpice SpiceManager, which doThumbsCall uses to send a thumb-up or thumb-down
 * request and then refresh the list. The item keeps its like state in two layers, local and
 * server: a failed request resets the local layer to NONE, and a successful one clears it and
 * stores the answered state as the server status. The source icon is loaded from a URL that
 * WebApiClient builds from the source name.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.galvezo.legacy.library.activities.NewsItemHtmlFragmentActivity;
import com.galvezo.legacy.library.adapters.rootholders.BlankNewsHolder;
import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;
import com.galvezo.legacy.library.util.TagUtil;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.shared.remote.webapi.galvezo.requests.NewsThumbItem;
import com.galvezo.shared.util.XLog;
import com.google.android.gms.tagmanager.DataLayer;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Map;

public class NewsBinder extends RootBinder<BlankNewsHolder> {

    /**
     * Runs the thumb requests in doThumbsCall; the caller that passes it in owns its lifecycle.
     */
    private final SpiceManager mSpiceManager;
    /**
     * Notified after every thumb answer, success or failure, so visible rows are rebound and
     * re-read the item's like status.
     */
    private final BaseAdapter mAdapter;

    public NewsBinder(final BaseAdapter adapter, final SpiceManager spiceManager ) {
        mSpiceManager = spiceManager;
        mAdapter = adapter;
    }

    @Override
    protected void setData(final NewsItem.Data dataItem, final View root, final BlankNewsHolder holder) {
        final NewsItem.DataNews specificData = (NewsItem.DataNews)dataItem;

        setNewsIcon(specificData.payload.source, holder);
        holder.title.setText(specificData.payload.title);
        holder.mainText.setText(specificData.payload.synopsis);
        holder.date.setText(DateUtils.getTimeInterval(specificData.datetime * 1000L));
        // The by-line is built as "By " plus the author, for example "By Ana".
        holder.author.setText("By " + specificData.payload.author);

        // The thumbnail is resized to news_thumb_lg_dim on both sides and center-cropped, so any
        // source aspect ratio fills a square without distortion. An empty URL is loaded as null.
        sPicasso.load(TextUtils.isEmpty(specificData.payload.thumb) ? null : specificData.payload.thumb).
                resize(ApplicationBase.getAppContext().getResources().getDimensionPixelSize(R.dimen.news_thumb_lg_dim),
                        ApplicationBase.getAppContext().getResources().getDimensionPixelSize(R.dimen.news_thumb_lg_dim)).
                centerCrop().into(holder.thumb);

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> dataLayerTrackData = DataLayer.mapOf("event", "userAction",
                        "screenName", "Feeds",
                        "eventCategory", "Read",
                        "eventAction", "Feeds + Astro",
                        "eventLabel", String.format("Article: %s", specificData.payload.title));
                // Tagging uses mContext from setContext, while the activity below is started from
                // the row's context.
                TagUtil.tagEvent(mContext, dataLayerTrackData);

                Intent intent = new Intent(root.getContext(), NewsItemHtmlFragmentActivity.class);
                // The extras use plain string keys, so they must match the keys the receiving
                // activity reads.
                intent.putExtra("ArticleId", specificData.articleId);
                intent.putExtra("ArticleTitle", specificData.payload.title);
                root.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Base listener whose tap always calls showFacebookDialog with the stored text resource id;
     * subclasses must supply fbConnectedOnClick, which onClick does not call.
     */
    private abstract class FacebookGateClickListener implements View.OnClickListener {
        private int mTextId;

        protected FacebookGateClickListener(int textId) {
            mTextId = textId;
        }

        @Override
        public void onClick(View view) {
            showFacebookDialog(view, mTextId);
        }

        public abstract void fbConnectedOnClick(View view);
    }

    /**
     * The icon is set visible on every bind, then loaded from the URL that WebApiClient derives
     * from the source name.
     */
    private void setNewsIcon(String sourceName, BlankNewsHolder holder) {
        holder.icon.setVisibility(View.VISIBLE);
        String url = WebApiClient.getNewsIconUrl(sourceName);
        sPicasso.load(url).into(holder.icon);
    }


    /**
     * Sends the thumb request for this article; each callback updates the captured item first,
     * then notifies the adapter so the row redraws from the new state.
     */
    private void doThumbsCall(final NewsItem.DataNews specificData, NewsThumbItem.ThumbType thumbType) {
        mSpiceManager.execute(new NewsThumbItem(specificData.articleId, thumbType),new RequestListener<NewsThumbItem.Result>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                // reset our local status
                specificData.setLocalLikeStatus(NewsItem.DataNews.ThumbStatus.NONE);
                mAdapter.notifyDataSetChanged();

                // Any exception from showing the toast is swallowed, so the callback still
                // completes after the state reset.
                try {
                    Toast.makeText(mContext, "Error setting like state. Please try again.", Toast.LENGTH_LONG).show();
                } catch (Exception e1) {}
            }
            @Override
            public void onRequestSuccess(NewsThumbItem.Result result) {
                // clear local status and rely on the server state
                specificData.clearLocalLikeStatus();

                // Both "created" and "updated" store the requested direction, for example UP
                // answered with "created" stores UP. "deleted" stores NONE, and any other status
                // only logs and leaves the server status as it was, though the local status is
                // already cleared.
                if (result.status.equals("created") || result.status.equals("updated")) {
                    switch (thumbType) {
                        case UP:
                            specificData.setServerLikeStatus(NewsItem.DataNews.ThumbStatus.UP);
                            break;
                        case DOWN:
                            specificData.setServerLikeStatus(NewsItem.DataNews.ThumbStatus.DOWN);
                            break;
                    }
                } else if (result.status.equals("deleted")) {
                    specificData.setServerLikeStatus(NewsItem.DataNews.ThumbStatus.NONE);
                } else {
                    XLog.e("unknown status:" + result.status);
                }
                // The refresh runs for every status, including unknown ones.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public BlankNewsHolder createHolderObject() {
        return new BlankNewsHolder();
    }

    private void showFacebookDialog(final View view, final int invitation) {
    }
}
