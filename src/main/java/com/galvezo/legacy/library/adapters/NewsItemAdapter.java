/*
 * Pages a feed of news items into a list and picks a row layout and binder per item.
 * getItemViewType asks getBinderDefForType for the item's holder number without building a binder.
 * getViewDelegate then builds a fresh binder for the item, lets it create or reuse the row view
 * and binds the item's data. Items with no binder fall back to an all-in-one legacy row, and any
 * exception yields an error row. One Picasso instance with a logging listener is handed to every
 * binder, and end-of-list events go to the callback given to the constructor.
 */
package com.galvezo.legacy.library.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvezo.legacy.library.adapters.binders.AstroVideoBinder;
import com.galvezo.legacy.library.adapters.binders.CricketEndOfPlayBinder;
import com.galvezo.legacy.library.adapters.binders.CricketStartOfPlayBinder;
import com.galvezo.legacy.library.adapters.binders.EspnImageRowBinder;
import com.galvezo.legacy.library.adapters.binders.EspnVideoRowBinder;
import com.galvezo.legacy.library.adapters.binders.InstagramRowBinder;
import com.galvezo.legacy.library.adapters.binders.NewsBinder;
import com.galvezo.legacy.library.adapters.binders.RootBinder;
import com.galvezo.legacy.library.adapters.binders.SocialChatGroupBinder;
import com.galvezo.legacy.library.adapters.binders.SocialCheckInBinder;
import com.galvezo.legacy.library.adapters.binders.SocialJoinBinder;
import com.galvezo.legacy.library.adapters.binders.SocialLikesBinder;
import com.galvezo.legacy.library.adapters.binders.SocialThumbBinder;
import com.galvezo.legacy.library.adapters.binders.SystemRowBinder;
import com.galvezo.legacy.library.adapters.binders.TweetRowBinder;
import com.galvezo.legacy.library.adapters.binders.WicketRowBinder;
import com.galvezo.legacy.library.adapters.binders.YoutubeOfficialBinder;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.FontUtil;
import com.galvezo.legacy.library.viewholders.LegacyNewsItemsViewHolder;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.ui.view.widgets.PagedBaseAdapter;
import com.galvezo.shared.ui.view.widgets.PagedListCallback;
import com.galvezo.shared.util.XLog;
import com.octo.android.robospice.SpiceManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NewsItemAdapter extends PagedBaseAdapter {

    private static final int VIEW_TYPE_LEGACY_ALL_IN_ONE = 0;
    /**
     * Holder numbers double as list view types and run 1 to 13 with no gaps, while 0 is kept for
     * the legacy row, so all fit the range getViewTypeCount reports. Some numbers are shared: 1 by
     * the check-in, like, join and thumb binders and 2 by both cricket play binders. A recycled
     * row may therefore have been built by another binder with the same number.
     */
    private interface BlankHolderTypeNums {
        int BLANK_SMALL_THUMB_HOLDER = 1;
        int BLANK_LRG_IMG_HOLDER = 3;
        int BLANK_SYSTEM_HOLDER = 4;
        int BLANK_CRICKET_PLAY_HOLDER = 2;
        int BLANK_WICKET_ROW_HOLDER = 5;
        int BLANK_LARGE_THUMB_HOLDER = 6;
        int BLANK_NEWS_HOLDER = 7;
        int BLANK_TWEET_HOLDER = 8;
        int BLANK_VIDEO_HOLDER = 9;
        int BLANK_ESPN_IMAGE_HOLDER = 10;
        int BLANK_ESPN_VIDEO_HOLDER = 11;
        int BLANK_ASTRO_VIDEO_HOLDER = 12;
        int BLANK_YOUTUBE_OFFICIAL_VIDEO_HOLDER = 13;
        /**
         * Only its length is used, by getViewTypeCount, so every holder number must appear here
         * exactly once.
         */
        int[] ALL = new int[]{BLANK_SMALL_THUMB_HOLDER,
                BLANK_VIDEO_HOLDER,
                BLANK_CRICKET_PLAY_HOLDER,
                BLANK_LRG_IMG_HOLDER,
                BLANK_SYSTEM_HOLDER,
                BLANK_WICKET_ROW_HOLDER,
                BLANK_LARGE_THUMB_HOLDER,
                BLANK_NEWS_HOLDER,
                BLANK_TWEET_HOLDER,
                BLANK_ESPN_IMAGE_HOLDER,
                BLANK_ESPN_VIDEO_HOLDER,
                BLANK_ASTRO_VIDEO_HOLDER,
                BLANK_YOUTUBE_OFFICIAL_VIDEO_HOLDER
        };
    }
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Built once per adapter in the constructor and handed to each binder through setContext.
     */
    private final Picasso sPicasso;
    private final SpiceManager mSpiceManager;
    private final float mDensityMult;
    /**
     * Replaced wholesale by setFeedItems; getCount and clear both treat null as an empty list.
     */
    private ArrayList<NewsItem> mFeedItems = new ArrayList<>();
    private final PagedListCallback mPagedListCallbackDelegate;

    public static class PicassoListener implements Picasso.Listener {

        @Override
        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
            XLog.w("Image load failed: " + uri + " : " + exception.getMessage());
        }
    }

    public NewsItemAdapter(final Activity context, final PagedListCallback callbackDelegate, SpiceManager spiceManager) {
        this.mSpiceManager = spiceManager;
        mDensityMult = context.getResources().getDisplayMetrics().density;
        sPicasso = PicassoFix.getSafeBuilder(). listener(new PicassoListener()).build();
        mContext = context;
        mPagedListCallbackDelegate = callbackDelegate;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public  int getCount() {
        return mFeedItems == null ? 0 :  mFeedItems.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public NewsItem getItem(int position) {
        return mFeedItems.get(position);
    }

    /**
     * Returns the blank holder type for the item, or {@link #VIEW_TYPE_LEGACY_ALL_IN_ONE}
     * when the item has no dedicated binder.
     */
    @Override
    public int getItemViewType(int position) {
        NewsItem newsItem = getItem(position);
        try {
            // Passes false so only the holder number is read and no binder is built for each type
            // query.
            return getBinderDefForType(newsItem, false).blankHolderTypeInt;
        } catch(NewsItem.UnsupportedTypeException e) {
            XLog.w("should move type over to use the new cleaner holder pattern:" + newsItem.getType()
             + "/" + newsItem.getSubType());
        }
        // Reached only for items getBinderDefForType rejects; the warning is logged on every call
        // for such an item.
        return VIEW_TYPE_LEGACY_ALL_IN_ONE;
    }

    /**
     * All blank holder types plus the legacy all-in-one type.
     */
    @Override
    public int getViewTypeCount() {
        // 13 blank holder types plus the legacy type 0 give 14 types, numbered 0 to 13.
        return BlankHolderTypeNums.ALL.length + 1;
    }

    /**
     * Pairs a binder, null when none was requested, with the holder number used as the view type.
     */
    private static class BinderDef {
        public final RootBinder mRootBinder;
        public final int blankHolderTypeInt;

        private BinderDef(RootBinder rootBinder, int blankHolderTypeInt) {
            mRootBinder = rootBinder;
            this.blankHolderTypeInt = blankHolderTypeInt;
        }
    }

    /**
     * Checks run in order and the first match wins, so an item passing both the wicket and the
     * system test gets the wicket binder. Subtype and kind checks come first, then the class of
     * the item's data. createRootBinder decides whether a binder is built or only the number is
     * returned. Items matching nothing throw UnsupportedTypeException, which getItemViewType turns
     * into the legacy type.
     */
    public BinderDef getBinderDefForType(NewsItem item, boolean createRootBinder) throws NewsItem.UnsupportedTypeException {
        // Null is rejected with an unchecked exception rather than UnsupportedTypeException, so
        // getItemViewType does not catch it.
        if(item == null) throw new RuntimeException("cant pass a null news item");

        if(item.isSubTypeCricketWicket()) {
            return new BinderDef(createRootBinder ? new WicketRowBinder() : null, BlankHolderTypeNums.BLANK_WICKET_ROW_HOLDER);
        }

        if(item.isSystemType()) {
            return new BinderDef(createRootBinder ? new SystemRowBinder(mDensityMult) : null, BlankHolderTypeNums.BLANK_SYSTEM_HOLDER);
        }

        if(item.isEspnImageType()) {
            return new BinderDef(createRootBinder ? new EspnImageRowBinder() : null, BlankHolderTypeNums.BLANK_ESPN_IMAGE_HOLDER);
        }

        if(item.isEspnVideoType()) {
            return new BinderDef(createRootBinder ? new EspnVideoRowBinder() : null, BlankHolderTypeNums.BLANK_ESPN_VIDEO_HOLDER);
        }

        if(item.isTweet()) {
            return new BinderDef(createRootBinder ? new TweetRowBinder() : null, BlankHolderTypeNums.BLANK_TWEET_HOLDER);
        }

        if(item.isInstagram()) {
            return new BinderDef(createRootBinder ? new InstagramRowBinder() : null, BlankHolderTypeNums.BLANK_LRG_IMG_HOLDER);
        }

        if(item.isSubTypeCricketStartOfPlay()) {
            return new BinderDef(createRootBinder ? new CricketStartOfPlayBinder() : null, BlankHolderTypeNums.BLANK_CRICKET_PLAY_HOLDER);
        }

        if(item.isSubTypeCricketEndOfPlay()) {
            return new BinderDef(createRootBinder ? new CricketEndOfPlayBinder() : null, BlankHolderTypeNums.BLANK_CRICKET_PLAY_HOLDER);
        }

        if(item.getUncastData() instanceof  NewsItem.DataSocialCheckIn) {
            return new BinderDef(createRootBinder ? new SocialCheckInBinder() : null, BlankHolderTypeNums.BLANK_SMALL_THUMB_HOLDER);
        }

        if(item.getUncastData() instanceof  NewsItem.DataSocialLike) {
            return new BinderDef(createRootBinder ? new SocialLikesBinder() : null, BlankHolderTypeNums.BLANK_SMALL_THUMB_HOLDER);
        }

        if(item.getUncastData() instanceof NewsItem.DataSocialJoin) {
            return new BinderDef(createRootBinder ? new SocialJoinBinder() : null, BlankHolderTypeNums.BLANK_SMALL_THUMB_HOLDER);
        }

        if(item.getUncastData() instanceof  NewsItem.DataSocialChatGroup) {
            return new BinderDef(createRootBinder ? new SocialChatGroupBinder() : null, BlankHolderTypeNums.BLANK_LARGE_THUMB_HOLDER);
        }

        if(item.getUncastData() instanceof  NewsItem.DataSocialThumb) {
            return new BinderDef(createRootBinder ? new SocialThumbBinder() : null, BlankHolderTypeNums.BLANK_SMALL_THUMB_HOLDER);
        }

        if(item.getUncastData() instanceof NewsItem.DataAstroVideo) {
            return new BinderDef(createRootBinder ? new AstroVideoBinder() : null, BlankHolderTypeNums.BLANK_ASTRO_VIDEO_HOLDER);
        }

        if(item.getUncastData() instanceof NewsItem.DataYoutubeOfficial) {
            return new BinderDef(createRootBinder ? new YoutubeOfficialBinder() : null, BlankHolderTypeNums.BLANK_YOUTUBE_OFFICIAL_VIDEO_HOLDER);
        }

        if(item.getUncastData() instanceof NewsItem.DataNews) {
            return new BinderDef(createRootBinder ? new NewsBinder(this, mSpiceManager) : null, BlankHolderTypeNums.BLANK_NEWS_HOLDER);
        }

        throw new NewsItem.UnsupportedTypeException("unsupported:" + item.getType());
    }

    @Override
    public View getViewDelegate(int position, View convertView, ViewGroup parent) {
        // The error row is returned under the failing row's view type, so the list may hand it
        // back later for a row of that type. It is dropped here so a proper view is built instead.
        if(convertView != null) {
            if(convertView.getId() == R.id.list_item_error_inflating) {
                convertView = null;
            }
        }
        final View expandedConvertView = getInternalViewDelegate(position, convertView, parent);
        // Fonts are overridden only when no view was passed in, which is when the delegate has to
        // inflate a new one.
        if(convertView == null) {
            FontUtil.overrideFonts(expandedConvertView);
        }
        return expandedConvertView;
    }

    private View getInternalViewDelegate(int position, View convertView, ViewGroup parent) {
        try {
            NewsItem newsItem = getItem(position);
            // The type is recomputed from the item so the branch taken matches the view type the
            // list used when choosing convertView.
            final int viewType  = getItemViewType(position);
            if(viewType == VIEW_TYPE_LEGACY_ALL_IN_ONE) {
                return getInternalViewDelegateLEGACY(position, convertView, parent, newsItem);
            } else {
                // A new binder is built each time a row is bound, with true so the definition
                // carries one.
                final RootBinder rootBinder= getBinderDefForType(newsItem, true).mRootBinder;
                // Context and Picasso are set before the binder creates a holder or binds data.
                rootBinder.setContext(sPicasso, mContext);
                if(convertView == null) {
                    // Only a missing view gets a new holder; a recycled one of the same view type
                    // is bound as it is.
                    convertView = rootBinder.createHolderObject().getViewAndTag(mInflater, parent);
                }
                rootBinder.setData(newsItem.getUncastData(), convertView);
                return convertView;

            }
        } catch(Exception e) {
            e.printStackTrace();
            return mInflater.inflate(R.layout.list_item_error_inflating, parent, false);
        }
    }

    /**
     * Binds items without a dedicated binder using the all-in-one legacy layout.
     */
    @Deprecated
    private View getInternalViewDelegateLEGACY(int position, View convertView, ViewGroup parent, NewsItem newsItem) {
        LegacyNewsItemsViewHolder holder;
        // The tag check also rebuilds a view whose tag is not a legacy holder.
        if (convertView == null || convertView.getTag() == null
                || !(convertView.getTag() instanceof LegacyNewsItemsViewHolder)) {
            convertView = mInflater.inflate(R.layout.list_item_news_legacy_all_in_one, parent, false);
            holder = new LegacyNewsItemsViewHolder(convertView, mContext);
            convertView.setTag(holder);
        } else {
            holder = (LegacyNewsItemsViewHolder) convertView.getTag();
        }
        // Skips binding, with a warning, when the holder lacks its image view.
        if((newsItem == null || holder == null || holder.getImageHolder() == null)) {
            XLog.w("not binding - how can this be!");
        } else {
            holder.bind(mContext, newsItem);
        }
        return convertView;
    }


    /**
     * Forwards the paged list's end-of-list event unchanged to the delegate given to the
     * constructor.
     */
    @Override
    public void firstTimeEndOfListReached(int position) {
        mPagedListCallbackDelegate.firstTimeEndOfListReached(position);
    }

    public ArrayList<NewsItem> getFeedItems() {
        return mFeedItems;
    }

    /**
     * Keeps the given list itself, so later changes to it show in the adapter; no refresh is
     * triggered here.
     */
    public void setFeedItems(ArrayList<NewsItem> feedItems) {
        mFeedItems = feedItems;
        // The inherited end-of-list position restarts at -1 (no row) together with the new list.
        mLastEndOfListCallbackPosition = -1;
    }

    /**
     * Empties the current list in place, so a list obtained from getFeedItems is emptied too; the
     * view is not refreshed here.
     */
    public void clear() {
        if (mFeedItems != null) {
            mFeedItems.clear();
        }
    }

}
