/*
 * Shows one video's title, excerpt, age and thumbnail, taken either from a video object passed in
 * the launching intent or from a fetch by item id. onCreate binds the views and picks the source.
 * Both paths then run setupVideoItem, which builds the share link and parameter bundle, followed
 * by setupView, which fills the views and wires the preview and tweet taps. setupVideoItem must
 * run first because the tweet text reads mediaUrl. A failed fetch shows an error state whose tap
 * retries the same fetch.
 */
package com.galvezo.shared.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.remote.twitter.TwitterActionsHelper;
import com.galvezo.shared.remote.webapi.galvezo.requests.NewsGetItemCall;
import com.galvezo.shared.ui.view.widgets.FrameLayoutWithState;

public class VideoDetailActivity extends ActivityBase {
	/**
	 * Extra read by onCreate as a string item id when no video object is present; the item is then
	 * fetched remotely.
	 */
	public static final String EXTRA_ITEM_DETAIL_VIDEO_ID = "video_id";
	/**
	 * Extra written by getIntent(Context, DataAstroVideo). onCreate checks it before the id extra.
	 */
	private static String INTENT_EXTRA_ASTRO_VIDEO = "INTENT_EXTRA_ASTRO_VIDEO";
	private String mVideoItemId;

	private TextView mVideoTitle;
	private TextView mVideoByline;
	private TextView mVideoDay;
	private Button mHuddle;

	private TextView mVideoDescription;
	private ImageView mVideoPreview;

	private Button mFacebookShare;
	private Button mTweetShare;
	private String mediaUrl;
	
	/**
	 * Video being shown, set either from the intent or from the fetch result. Every click handler
	 * reads it, so the handlers only work after one of those paths has run.
	 */
	private NewsItem.DataAstroVideo mAstroVideo;
	private FrameLayoutWithState mFrameLayoutWithState;

	/**
	 * Share parameters built by setupVideoItem from the video's title, excerpt, page link and
	 * thumbnail.
	 */
	private Bundle postParams;
	private boolean mPendingShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_video_details);
		setupActionBar();

		mVideoPreview = (ImageView)findViewById(R.id.activity_video_details_preview);
        mVideoPreview.setColorFilter(getResources().getColor(R.color.bg_grey), PorterDuff.Mode.DARKEN);
		mTweetShare = (Button)findViewById(R.id.activity_video_details_tweet);
		mFrameLayoutWithState = (FrameLayoutWithState)findViewById(R.id.root_state);
		mFacebookShare = (Button)findViewById(R.id.activity_video_details_facebook);

		mVideoTitle = (TextView)findViewById(R.id.activity_video_details_title);
		mVideoDescription = (TextView)findViewById(R.id.activity_video_details_excerpt);
		mVideoByline = (TextView)findViewById(R.id.activity_video_details_by);
		mVideoDay  = (TextView)findViewById(R.id.activity_video_details_day);
		
		mHuddle = (Button)findViewById(R.id.activity_video_details_huddle);

		// The object extra wins, so an intent carrying both extras never triggers a fetch. With
		// neither extra nothing is loaded and the views stay as inflated.
		if (getIntent().hasExtra(INTENT_EXTRA_ASTRO_VIDEO)) {
			// Content can show at once because the data is already in hand.
			mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.CONTENT);
			mAstroVideo = (NewsItem.DataAstroVideo) getIntent().getSerializableExtra(INTENT_EXTRA_ASTRO_VIDEO);
			setupVideoItem();
			setupView();
		}else if (getIntent().hasExtra(EXTRA_ITEM_DETAIL_VIDEO_ID)) {
				mVideoItemId = getIntent().getStringExtra(EXTRA_ITEM_DETAIL_VIDEO_ID);
				loadContent();
		}
	}

	/**
	 * Switches to the loading state and requests the item for mVideoItemId. showErrorView also
	 * uses this method as its retry action.
	 */
	private void loadContent() {
		mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.LOADING);
		NewsGetItemCall.doAsyncGet(mVideoItemId, new WebApiResponseTaskListener<NewsGetItemCall.Result>() {
			@Override
			public void onLoadComplete(Integer statusCode, NewsGetItemCall.Result result) {
				if (result.isError()) {
					showErrorView();
				} else {
					mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.CONTENT);
					// The item's data is cast to the video type; an item of any other type throws
					// ClassCastException here.
					mAstroVideo = (NewsItem.DataAstroVideo) result.newsItem.getUncastData();
					setupVideoItem();
					setupView();
				}
			}
		});
	}

	private void setupVideoItem(){
		// The media id is substituted into a fixed page address. That address is both the shared
		// link and the tail of the tweet text.
		mediaUrl = String.format("http://www.sports-video.example/video/detail.aspx?mediaid=%s", mAstroVideo.movideoMediaId);
		postParams = new Bundle();
		postParams.putString("name", mAstroVideo.title);
		postParams.putString("message", mAstroVideo.excerpt);
		postParams.putString("link", mediaUrl);
		postParams.putString("picture", mAstroVideo.thumbnail);
	}

	private void setupView(){

		// PicassoFix loads the thumbnail into the preview, and the dark grey filter set in
		// onCreate stays applied over it.
		PicassoFix.with(this)
		.load(mAstroVideo.thumbnail)
		.into(mVideoPreview);
		
		mVideoPreview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A tap on the preview passes the video's api key, alias and media id to
				// VideoController.show3rdPartyMovideoPlayer.
				VideoController.show3rdPartyMovideoPlayer(VideoDetailActivity.this, mAstroVideo.movideoApiKey, mAstroVideo.movideoAlias, mAstroVideo.movideoMediaId);
			}
		});
		
		mVideoTitle.setText(mAstroVideo.title);
        mVideoByline.setText("By Sports Video");
        // date is multiplied by 1000 before DateUtils.getTimeInterval, so 1000 becomes 1000000. It
        // must be non-null or longValue throws.
        mVideoDay.setText(DateUtils.getTimeInterval((mAstroVideo.date.longValue() * 1000)));
        mVideoDescription.setText(mAstroVideo.excerpt);

		mTweetShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tweet text is the title, one space, then the page link. For example, a title
				// "Highlights" gives "Highlights " followed by the link. The text is handed to
				// TwitterActionsHelper.fireComposeWebIntent.
				String text = String.format("%s %s", mAstroVideo.title, mediaUrl);
				TwitterActionsHelper.fireComposeWebIntent(VideoDetailActivity.this, text, null);

			}
		});

		mVideoTitle = (TextView)findViewById(R.id.activity_video_details_title);
		mVideoDescription  = (TextView)findViewById(R.id.activity_video_details_excerpt);
		mVideoByline = (TextView)findViewById(R.id.activity_video_details_by);
		mVideoDay = (TextView)findViewById(R.id.activity_video_details_day);

		mVideoTitle.setText(mAstroVideo.title);
		mVideoByline.setText("By Sports Video");
		mVideoDay.setText(DateUtils.getTimeInterval((mAstroVideo.date.longValue() * 1000)));
		mVideoDescription.setText(mAstroVideo.excerpt);

	}

	/**
	 * Builds a launch intent carrying the whole video object as a Serializable extra, so the
	 * activity can show it without a network call.
	 */
	public static Intent getIntent(Context context, NewsItem.DataAstroVideo astroVideo){
		Intent intent = new Intent(context, VideoDetailActivity.class);
		intent.putExtra(INTENT_EXTRA_ASTRO_VIDEO, astroVideo);
		return intent;
	}

	/**
	 * Shows the up arrow and logo in place of the title; onOptionsItemSelected handles the up
	 * arrow by finishing.
	 */
	private void setupActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean handled = false;
		// Only the home (up) item is handled. Any other id returns false, so the menu event goes
		// on to other handlers.
		switch (id) {
		case android.R.id.home:
			finish();
			handled = true;
			break;
		}
		return handled;
	}

	private void showErrorView() {

		// The retry listener is attached to the error root inside the state layout before
		// switching to the error state. Each tap calls loadContent again with the same id.
		mFrameLayoutWithState.findViewById(R.id.error_root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadContent();
			}
		});

		mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.ERROR);
	}
}
