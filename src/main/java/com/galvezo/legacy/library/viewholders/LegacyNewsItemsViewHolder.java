/*
 * Binds one NewsItem into a list-row layout. The constructor looks up every child view once under
 * the supplied root. Each bind then runs two passes, both chosen by a case-insensitive match on
 * the item type string: first visibility, layout size and thumbnail loading, then the text fields.
 * The four types "news", "tweet", "instagram" and "system" throw a RuntimeException instead of
 * binding. All instances share one static Picasso instance, whose listener logs failed loads.
 */
package com.galvezo.legacy.library.viewholders;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;
import com.galvezo.legacy.library.util.ImageViewUtility;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.util.XLog;
import com.squareup.picasso.Picasso;

@Deprecated
public class LegacyNewsItemsViewHolder {


    /**
     * Built once when the class loads and shared by every holder, so a cancelRequest on one row's
     * ImageView touches only that view's pending load; failures go to PicassoListener below.
     */
    private static Picasso sPicasso = PicassoFix.getSafeBuilder().listener(new PicassoListener()).build();

    /**
     * Root of the row; every handle below is found under it, so it must be set before
     * getViewHandles runs.
     */
    private View mView;
    private View mContentWrapper;
    private RelativeLayout mLayoutNewsItem;
    private RelativeLayout mLayoutMatchItem;
    private RelativeLayout mLayoutImageHolder;

    private TextView mTextTitle;
    private TextView mTitlePrefixOrange;
    private View mCricketWicketOrangeBox;
    private TextView mTextDate;
    private TextView mText;
    private TextView mTextAuthor;
    private ImageView mImageNewsIcon;
    private ImageView mImageOverlay;
    private TextView mHomeScoreOne;
    private TextView mAwayScoreOne;
    private TextView mTextSubTitle;
    private TextView mTextHomeTeam;
    private TextView mTextAwayTeam;
    private ImageView mLargeImg;
    private ImageView mImagePhotoFrame;
    private RelativeLayout mLargeImageHolder;


    /**
     * The view must contain every id looked up in getViewHandles; a missing id leaves that field
     * null and bind then throws NullPointerException when it touches it.
     */
    public LegacyNewsItemsViewHolder(View view, Context ctx) {
        mView = view;
        getViewHandles();
        setFonts(ctx);
    }



    /**
     * The visibility pass must run before the data pass: for "galvezo-ingame" the data pass
     * overrides the subtitle visibility and the type icon that the first pass left. item.getType()
     * must be non-null, since every branch calls equalsIgnoreCase on it.
     */
    public void bind(Context context, NewsItem item) {
        bindSetViewVisibility(context, item);
        bindSetViewData(context, item);
    }



    private void bindSetViewVisibility(Context ctx, NewsItem item) {

        // The bitmaps from the previous item are released, and its pending load cancelled, before
        // any new image load into these views starts.
        sPicasso.cancelRequest(mImagePhotoFrame);
        ImageViewUtility.recycleBitmap(getImagePhotoFrame());
        ImageViewUtility.recycleBitmap(getLargeImg());

        // Forced visible on every bind, whatever the view's earlier state.
        mContentWrapper.setVisibility(View.VISIBLE);
        mLayoutImageHolder.setVisibility(View.VISIBLE);
        //by default make these gone - some may need then at certain times:
        mTitlePrefixOrange.setVisibility(View.GONE);
        mCricketWicketOrangeBox.setVisibility(View.GONE);

        // The default is a three-line excerpt ending in an ellipsis. The huddle branch relaxes
        // this to unlimited lines, so resetting it here returns a recycled huddle row to three
        // lines.
        getText().setMinLines(3);
        getText().setMaxLines(3);
        getText().setEllipsize(TextUtils.TruncateAt.END);


        // This is the holder's own LayoutParams object, changed in place; setLayoutParams
        // afterwards is what makes the new width and height take effect. The galvezo-ingame
        // cricket-wicket path never assigns it, so that row keeps the size from its last bind.
        RelativeLayout.LayoutParams imgHolderParams = (RelativeLayout.LayoutParams) getImageHolder().getLayoutParams();

        // Matching ignores case, so "NEWS" or "Tweet" also reach the throwing branches.
        if (item.getType().equalsIgnoreCase("news")) {
            throw new RuntimeException(item.getType() + " type no longer handled by legacy holder - should not get here");
        } else if (item.getType().equalsIgnoreCase("astro-video")) {
            getMatchItem().setVisibility(View.GONE);
            getLargeImgHolder().setVisibility(View.GONE);
            getSubTitle().setVisibility(View.GONE);
            getAuthor().setVisibility(View.VISIBLE);
            getNewsItem().setVisibility(View.VISIBLE);
            getNewsIconView().setVisibility(View.VISIBLE);
            getImageOverlay().setVisibility(View.GONE);
            getNewsIconView().setImageDrawable(ctx.getResources().getDrawable(R.drawable.news_alerts_video));

            // The holder is sized in pixels from the same dimens used for the Picasso resize
            // below, so the decoded bitmap matches the frame.
            imgHolderParams.width = Math.round(ctx.getResources().getDimension(R.dimen.news_image_width));
            imgHolderParams.height = Math.round(ctx.getResources().getDimension(R.dimen.news_image_height));
            getImageHolder().setLayoutParams(imgHolderParams);


            // A null or empty thumbnail starts no load, so the frame keeps only what the earlier
            // cancel and recycle left.
            if (item.thumbnail != null && item.thumbnail.length() > 0) {
                // centerCrop scales the image to fill the box while keeping its aspect ratio, then
                // trims the overflow. The other branches call resize alone, which scales to
                // exactly these dimensions.
                sPicasso.load(item.thumbnail)
                        .resize(ctx.getResources().getDimensionPixelSize(R.dimen.news_image_width),
                                ctx.getResources().getDimensionPixelSize(R.dimen.news_image_height))
                        .centerCrop()
                        .into(mImagePhotoFrame);
            }

        } else if (item.getType().equalsIgnoreCase("tweet")) {
            throw new RuntimeException(item.getType() + " type no longer handled by legacy holder - should not get here");

        } else if (item.getType().equalsIgnoreCase("instagram")) {
            throw new RuntimeException(item.getType() + " type no longer handled by legacy holder - should not get here");
        } else if (item.getType().equalsIgnoreCase("youtube-official")) {

            // Uses its own youtube width and height dimens rather than the news image ones.
            getMatchItem().setVisibility(View.GONE);
            getLargeImgHolder().setVisibility(View.GONE);
            getSubTitle().setVisibility(View.GONE);
            getNewsItem().setVisibility(View.VISIBLE);
            getNewsIconView().setVisibility(View.VISIBLE);

            getNewsIconView().setImageDrawable(ctx.getResources().getDrawable(R.drawable.news_alerts_video));


            imgHolderParams.width = Math.round(ctx.getResources().getDimension(R.dimen.news_youtube_width));
            imgHolderParams.height = Math.round(ctx.getResources().getDimension(R.dimen.news_youtube_height));
            getImageHolder().setLayoutParams(imgHolderParams);
            // This is the only branch that shows the overlay image; every other non-throwing
            // branch hides it.
            getImageOverlay().setVisibility(View.VISIBLE);

            if (item.thumbnail != null && item.thumbnail.length() > 0) {
                sPicasso.load(item.thumbnail)
                        .resize(ctx.getResources().getDimensionPixelSize(R.dimen.news_youtube_width),
                                ctx.getResources().getDimensionPixelSize(R.dimen.news_youtube_height))
                        .into(mImagePhotoFrame);
            }


        } else if (item.getType().equalsIgnoreCase("galvezo-ingame")) {//GALVEZO_INGAME:
            // Three sub-cases, checked in order: a cricket-wicket event only logs; an item with a
            // huddle uses the news layout with the huddle icon; anything else uses the match
            // layout.
            getLargeImgHolder().setVisibility(View.GONE);
            getImageOverlay().setVisibility(View.GONE);
            // The event type is tested before huddle, so a cricket-wicket item that also has a
            // huddle takes the logging path and sets no layout.
            if (item.matchEventType != null && item.matchEventType.equalsIgnoreCase("cricket-wicket")) {
                XLog.e("should not get here");
            } else if (item.huddle != null) {
                getNewsIconView().setVisibility(View.VISIBLE);
                getNewsIconView().setImageDrawable(ctx.getResources().getDrawable(R.drawable.event_detail_icn_hosted_huddle));
                getNewsItem().setVisibility(View.VISIBLE);
                getMatchItem().setVisibility(View.GONE);
                // Removes the three-line clamp set above, so the full huddle event title written
                // by the data pass is shown.
                getText().setMinLines(1);
                getText().setMaxLines(Integer.MAX_VALUE);
                getText().setEllipsize(TextUtils.TruncateAt.END);

                imgHolderParams.width = Math.round(ctx.getResources().getDimension(R.dimen.news_image_width));
                imgHolderParams.height = Math.round(ctx.getResources().getDimension(R.dimen.news_image_height));
                getImageHolder().setLayoutParams(imgHolderParams);


            } else {
                //regular MATCH types:
                getMatchItem().setVisibility(View.VISIBLE);
                // The icon is made visible here, but its drawable is picked per match event type
                // in bindSetViewData.
                getNewsIconView().setVisibility(View.VISIBLE);
                getNewsItem().setVisibility(View.GONE);

                imgHolderParams.width = Math.round(ctx.getResources().getDimension(R.dimen.news_image_width));
                imgHolderParams.height = Math.round(ctx.getResources().getDimension(R.dimen.news_image_height));
                getImageHolder().setLayoutParams(imgHolderParams);
            }

            // Runs for all three sub-cases, including the cricket-wicket one that set no layout.
            if (item.thumbnail != null && item.thumbnail.length() > 0) {
                sPicasso.load(item.thumbnail)
                        .resize(ctx.getResources().getDimensionPixelSize(R.dimen.news_image_width),
                                ctx.getResources().getDimensionPixelSize(R.dimen.news_image_height))
                        .into(mImagePhotoFrame);
            }

        } else if (item.getType().equalsIgnoreCase("system")) {
            //NOTE: legacy news items is no longer used to handle these types (has its won view holder def)
            throw new RuntimeException("SYSTEM type is no longer handles by this legacy view holder as has its own layout def and holder - something has gone wrong for the code to get here!");
        } else {
            // Any type not named above gets the plain news layout, with no type icon and no
            // overlay.
            getLargeImgHolder().setVisibility(View.GONE);
            getMatchItem().setVisibility(View.GONE);
            getSubTitle().setVisibility(View.GONE);
            getNewsItem().setVisibility(View.VISIBLE);
            getNewsIconView().setVisibility(View.GONE);

            imgHolderParams.width = Math.round(ctx.getResources().getDimension(R.dimen.news_image_width));
            imgHolderParams.height = Math.round(ctx.getResources().getDimension(R.dimen.news_image_height));
            getImageHolder().setLayoutParams(imgHolderParams);

            getImageOverlay().setVisibility(View.GONE);

            if (item.thumbnail != null && item.thumbnail.length() > 0) {
                sPicasso.load(item.thumbnail)
                        .resize(ctx.getResources().getDimensionPixelSize(R.dimen.news_image_width),
                                ctx.getResources().getDimensionPixelSize(R.dimen.news_image_height))
                        .into(mImagePhotoFrame);
            }
        }
    }


    private void bindSetViewData(Context ctx, NewsItem item) {
        // The author is cleared first because the galvezo-ingame branch may not set it, and a
        // recycled row would otherwise keep the old author.
        getAuthor().setText("");
        // A null title skips the update rather than clearing the field.
        if (item.title != null) {
            getTitle().setText(item.title.trim());
        }

        // item.date is in seconds. Multiplying by the long literal makes the product a long, so
        // 1,500,000,000 s becomes 1,500,000,000,000 ms without overflowing int.
        getDate().setText(DateUtils.getTimeInterval(item.date * 1000L));

        // bindSetViewVisibility has already thrown for "tweet", so through bind this branch is
        // never reached.
        if (item.getType().equalsIgnoreCase("tweet")) {
            throw new RuntimeException(item.getType() + " type no longer handled by legacy holder - should not get here");
        } else if (item.getType().equalsIgnoreCase("galvezo-ingame")) {
            //NOOP
        } else {//ALL OTHER TYPES:
            getText().setText(item.excerpt);
            getAuthor().setText(item.author);
            // Clears any movement method on the text view, so the excerpt neither scrolls nor
            // navigates links.
            getText().setMovementMethod(null);
        }

        if (item.getType().equalsIgnoreCase("galvezo-ingame")) {
            // Match texts start as in a fresh row, since the branches below set only some of them.
            getSubTitle().setText("");
            getSubTitle().setVisibility(View.VISIBLE);
            getHomeScoreOne().setText("");
            getAwayScoreOne().setText("");
            getHomeTeam().setText("");
            getAwayTeam().setText("");
            // With the constant on the left, a null matchEventType just fails every test and falls
            // through to the huddle check.
            if ("kick-off".equalsIgnoreCase(item.matchEventType)) {
                // INVISIBLE rather than GONE hides the subtitle but keeps its space, so the rest
                // of the match layout does not shift.
                getSubTitle().setVisibility(View.INVISIBLE);
                getTitle().setText(ctx.getString(R.string.kick_off));
                getNewsIconView().setImageDrawable(ctx.getResources().getDrawable(R.drawable.type_fulltime_kickoff));
                getNewsIconView().requestLayout();
                // Kick-off always shows 0 to 0, whatever the item holds.
                getHomeScoreOne().setText("0");
                getAwayScoreOne().setText("0");
                getHomeScoreOne().setVisibility(View.VISIBLE);
                getAwayScoreOne().setVisibility(View.VISIBLE);
                // teams must have at least two entries, home first, then away; fewer throws
                // ArrayIndexOutOfBoundsException here and in the goal and full-time branches.
                getHomeTeam().setText(item.teams[0]);
                getAwayTeam().setText(item.teams[1]);

            } else if ("goal".equalsIgnoreCase(item.matchEventType)) {
                getTitle().setText(ctx.getString(R.string.goal));
                getSubTitle().setVisibility(View.VISIBLE);
                // Example: playerNo 9, player "Player", minute 23, side "home", teams
                // {"Lions","Tigers"} gives "9. Player ('23), Lions".
                StringBuilder subtitle = new StringBuilder();
                subtitle.append(item.playerNo);
                subtitle.append(". ");
                subtitle.append(item.player);
                subtitle.append(" ('");
                subtitle.append(item.minute);
                subtitle.append("), ");
                // side is dereferenced directly, so a null side throws NullPointerException; any
                // value other than "home", in any case, picks the away team.
                if (item.side.equalsIgnoreCase("home")) {
                    subtitle.append(item.teams[0]);
                } else {
                    subtitle.append(item.teams[1]);
                }

                getSubTitle().setText(subtitle.toString());
                getNewsIconView().setImageDrawable(ctx.getResources().getDrawable(R.drawable.news_alerts_football));
                getNewsIconView().requestLayout();
                getHomeScoreOne().setText(item.scores[0]);
                getAwayScoreOne().setText(item.scores[1]);
                getHomeScoreOne().setVisibility(View.VISIBLE);
                getAwayScoreOne().setVisibility(View.VISIBLE);
                getHomeTeam().setText(item.teams[0]);
                getAwayTeam().setText(item.teams[1]);
            } else if ("yellow-card".equalsIgnoreCase(item.matchEventType)) {
                // Cards and substitutions change only the icon; their match texts stay empty.
                getNewsIconView().setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_yellow_card));
            } else if ("red-card".equalsIgnoreCase(item.matchEventType)) {
                getNewsIconView().setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_red_card));
            } else if ("substitution".equalsIgnoreCase(item.matchEventType)) {
                getNewsIconView().setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_subs_on_off));
            } else if ("full-time".equalsIgnoreCase(item.matchEventType)) {
                // Uses the same layout as kick-off, but shows the item's own scores instead of
                // zeros.
                getSubTitle().setVisibility(View.INVISIBLE);
                getTitle().setText(ctx.getString(R.string.full_time));
                getNewsIconView().setImageDrawable(ctx.getResources().getDrawable(R.drawable.type_fulltime_kickoff));
                getNewsIconView().requestLayout();
                getHomeScoreOne().setText(item.scores[0]);
                getAwayScoreOne().setText(item.scores[1]);
                getHomeScoreOne().setVisibility(View.VISIBLE);
                getAwayScoreOne().setVisibility(View.VISIBLE);
                getHomeTeam().setText(item.teams[0]);
                getAwayTeam().setText(item.teams[1]);
            } else if ("cricket-wicket".equalsIgnoreCase(item.matchEventType)) {
                // The row keeps the emptied match texts and the title and date already set.
                XLog.e("should not get here");
            } else if (item.huddle != null) {
                if (ctx.getPackageName().equals("com.cricinfo.mobile") || ctx.getPackageName().equals("com.astro.stadium.activities")) {
                    getTitle().setText("Game Huddle");
                } else {
                    getTitle().setText("Hosted Huddle");
                }
                getText().setText(item.huddle.event.title);
                getAuthor().setText(item.huddle.title);
            }
        }
    }



    /**
     * Also looks up the large image and its holder, which every non-throwing branch hides and
     * which are otherwise used only for bitmap recycling at the start of each bind.
     */
    private void getViewHandles() {
        mContentWrapper = mView.findViewById(R.id.list_item_news_content_wrapper);
        mLayoutNewsItem = (RelativeLayout) mView.findViewById(R.id.newsItem);
        mLayoutMatchItem = (RelativeLayout) mView.findViewById(R.id.matchItem);

        mLayoutImageHolder = (RelativeLayout) mView.findViewById(R.id.layout_photo_frame);
        mTextTitle = (TextView) mView.findViewById(R.id.textview_new_title);
        mTitlePrefixOrange = (TextView) mView.findViewById(R.id.news_item_title_prefix_orange);
        mCricketWicketOrangeBox = mView.findViewById(R.id.news_item_cricket_orange_box);
        mTextDate = (TextView) mView.findViewById(R.id.textview_day);
        mText = (TextView) mView.findViewById(R.id.textview_news);
        mTextAuthor = (TextView) mView.findViewById(R.id.textview_by_who);
        mImageNewsIcon = (ImageView) mView.findViewById(R.id.imageview_type_icon);
        mImageOverlay = (ImageView) mView.findViewById(R.id.imageview_overlay);

        mHomeScoreOne = (TextView) mView.findViewById(R.id.list_item_news_score_home_1);
        mAwayScoreOne = (TextView) mView.findViewById(R.id.list_item_news_score_away_1);
        mTextSubTitle = (TextView) mView.findViewById(R.id.textview_sub_title);
        mTextHomeTeam = (TextView) mView.findViewById(R.id.homeTeam);
        mTextAwayTeam = (TextView) mView.findViewById(R.id.awayTeam);
        mLargeImg = (ImageView) mView.findViewById(R.id.list_item_news_image_lrg);
        mLargeImageHolder = (RelativeLayout) mView.findViewById(R.id.list_item_news_image_lrg_holder);
        mImagePhotoFrame = (ImageView) mView.findViewById(R.id.imageview_photo_frame);


    }

    public RelativeLayout getMatchItem() {
        return mLayoutMatchItem;
    }

    public RelativeLayout getLargeImgHolder() {
        return mLargeImageHolder;
    }

    public TextView getSubTitle() {
        return mTextSubTitle;
    }

    public TextView getAuthor() {
        return mTextAuthor;
    }

    public RelativeLayout getNewsItem() {
        return mLayoutNewsItem;
    }

    public ImageView getNewsIconView() {
        return mImageNewsIcon;
    }

    public RelativeLayout getImageHolder() {
        return mLayoutImageHolder;
    }

    public ImageView getImageOverlay() {
        return mImageOverlay;
    }

    public TextView getTitle() {
        return mTextTitle;
    }

    public TextView getDate() {
        return mTextDate;
    }

    public TextView getText() {
        return mText;
    }

    public TextView getHomeScoreOne() {
        return mHomeScoreOne;
    }

    public TextView getAwayScoreOne() {
        return mAwayScoreOne;
    }

    public TextView getAwayTeam() {
        return mTextAwayTeam;
    }

    public TextView getHomeTeam() {
        return mTextHomeTeam;
    }

    public ImageView getLargeImg() {
        return mLargeImg;
    }

    public ImageView getImagePhotoFrame() {
        return mImagePhotoFrame;
    }


    private void setFonts(Context ctx) {
    }


    //Custom listener that logs failed image loads:
    public static class PicassoListener implements Picasso.Listener {
        /**
         * Picasso calls this for every failed load made through sPicasso. A null exception message
         * is printed as "null" by the string concatenation.
         */
        @Override
        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
            XLog.w("Image load failed: " + uri + " : " + e.getMessage());
        }
    }


}
