/*
 * A list-card view that shows one event's start time, title, attractions, image, live score,
 * channel logo and check-in count. It lets the user check in or out of the event.
 * setDataToDisplayAndSetupObservers binds an event: it first detaches observers from the previous
 * event, then inflates one of three layouts, fills the views and subscribes to the shared Model's
 * score, check-in count and check-in state objects for that event id. Tapping the check-in button
 * updates local state at once, sends the check-in or check-out call and undoes the local change if
 * the call fails. releaseObserverRefs detaches from the shared objects and should be called when
 * the card stops showing an event.
 */
package com.galvezo.shared.ui.view.custom;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.CommunicationUtility;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.fragments.SocialLoginFragment;
import com.galvezo.shared.model.LiveCheckInInfoRouter;
import com.galvezo.shared.model.LiveCheckInUserState;
import com.galvezo.shared.model.LiveScoresRouter;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventCheckInCall;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventCheckOutCall;
import com.galvezo.shared.util.NumberFormatter;
import com.galvezo.shared.util.XLog;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class EventCard extends FrameLayout {
    /**
     * Each value maps to one layout resource in setLayoutBasedOnSportType; only
     * ASTRO_WITH_AOTG_LINK's layout holds the AOTG button.
     */
    private enum ShowingType { CRICKET, DEFAULT, ASTRO_WITH_AOTG_LINK }

    /**
     * Null before the first bind and after releaseObserverRefs; releaseObserverRefs uses its id to
     * find which shared observables to detach from.
     */
    private EventItem mEventItem;
    private ShowingType mShowingLayoutForViewType;
    private Context mContext;

    private SocialLoginFragment.LoginFragmentHost mLoginFragmentHost;
    /**
     * Kept so the same instances can later be removed; the count and state fields end up holding
     * one shared observer object.
     */
    private Observer mCheckInCountObserver;
    private Observer mScoreObserver;
    private Observer mCheckInStateObserver;

    // views
    private ImageView mImage;
    private ImageView mChannelLogo;
    private TextView mTitle;
    private TextView mScoreLineOne;
    private TextView mScoreLineTwo;
    private TextView mAttractionLineOne;
    private TextView mAttractionLineTwo;
    private TextView mCheckinCount;
    private ImageButton mAOTGButton;
    private ImageButton mCheckInButton;
    private View mOnNow;

    private CheckoutRequestListener mCheckoutRequestListener;    // client (fragment/activity) *listens* for requests to checkout

    /**
     * One loader shared by every card, built once in the static initializer with a listener that
     * logs failed loads.
     */
    private static Picasso sPicasso;

    public interface CheckoutRequestListener {
        public void checkoutRequested(EventCard eventCard);
    }

    public EventCard(Context context) {
        super(context);
        mContext = context;
    }

    public EventCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public EventCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * A reused card bound to an event of the same type keeps its inflated views and handles. Only
     * a type change clears the children and inflates again; for example, a cricket event after a
     * default one inflates the cricket layout.
     */
    private void setLayoutBasedOnSportType(ShowingType viewType) {
        if(mShowingLayoutForViewType != null && mShowingLayoutForViewType == viewType) {
            return;
        }

        removeAllViews();
        mShowingLayoutForViewType = viewType;
        int layout = mShowingLayoutForViewType == ShowingType.CRICKET
                ? R.layout.view_event_card_cricket
                : mShowingLayoutForViewType == ShowingType.ASTRO_WITH_AOTG_LINK ?
                R.layout.view_event_card_default_aotg :
                R.layout.view_event_card_default;
        inflate(getContext(), layout, this);
        grabViewHandles();
    }

    /**
     * Must run after each inflate, because the old handles point at removed views; the check-in
     * listener is attached again for the same reason.
     */
    private void grabViewHandles() {
        mTitle = (TextView) findViewById(R.id.event_card_title);
        mAttractionLineOne = (TextView) findViewById(R.id.event_card_attraction_line_1);
        mAttractionLineTwo = (TextView) findViewById(R.id.event_card_attraction_line_2);
        mScoreLineOne = (TextView) findViewById(R.id.event_card_score_line_1);
        mScoreLineTwo = (TextView) findViewById(R.id.event_card_score_line_2);
        mImage = (ImageView) findViewById(R.id.event_card_main_image);
        mCheckinCount = (TextView) findViewById(R.id.event_card_checkin_count);
        mCheckInButton = (ImageButton) findViewById(R.id.event_card_check_in_button);
        mCheckInButton.setOnClickListener(mCheckInButtonListener);
        mOnNow = findViewById(R.id.event_card_on_now);

        mChannelLogo = (ImageView) findViewById(R.id.event_card_channel_logo);

        // the AOTG button only exists in the AOTG layout
        if(mShowingLayoutForViewType == ShowingType.ASTRO_WITH_AOTG_LINK) {
            mAOTGButton = (ImageButton) findViewById(R.id.event_card_aotg_button);
        }
    }

    public void setCheckoutRequestListener(CheckoutRequestListener listener) {
        mCheckoutRequestListener = listener;
    }

    public void setDataToDisplayAndSetupObservers(EventItem eventItem, SocialLoginFragment.LoginFragmentHost loginFragmentHost, boolean setupObservers) {
        mLoginFragmentHost = loginFragmentHost;
        // Runs before mEventItem is replaced because releaseObserverRefs looks up the observables
        // by the old event's id.
        releaseObserverRefs();
        mEventItem = eventItem;
        // The AOTG layout is used only when the event reports AOTG and the host package name
        // matches the one checked; the same test guards the AOTG listener below.
        if (mEventItem.isCricket()) {
            setLayoutBasedOnSportType(ShowingType.CRICKET);
        } else if(mEventItem.isAstroWithAOTG() && mContext.getPackageName().equals("com.astro.stadium.activities")) {
            setLayoutBasedOnSportType(ShowingType.ASTRO_WITH_AOTG_LINK);
        } else {
            setLayoutBasedOnSportType(ShowingType.DEFAULT);
        }

        StringBuilder sb = new StringBuilder();
        // Gives a title such as "7:30 PM, " followed by the chosen label.
        SimpleDateFormat simpelDateFormat = new SimpleDateFormat("h:mm a");
        sb.append(simpelDateFormat.format(mEventItem.getCalender().getTime()));
        sb.append(", ");

        // The label prefers a non-empty espnTitle, then the venue name for one host package, then
        // the first event group's name, so eventGroups needs at least one entry when that last
        // branch is reached.
        if (mEventItem.espnTitle != null && !mEventItem.espnTitle.isEmpty()) {
            sb.append(mEventItem.espnTitle);
        } else if(mContext.getPackageName().equals("com.superrugby.mobile") && mEventItem.venue != null && mEventItem.venue.name != null) {
            sb.append(mEventItem.venue.name);
        } else {
            sb.append(mEventItem.eventGroups[0].name);
        }

        mTitle.setText(sb.toString());
        // With two or more attractions the first two go one per line, and any extra ones are not
        // shown; otherwise the event title fills line one and line two is blanked so text from a
        // previous event does not remain.
        if(mEventItem.attractions != null && mEventItem.attractions.length >= 2) {
            mAttractionLineOne.setText(mEventItem.attractions[0].getName());
            mAttractionLineTwo.setText(mEventItem.attractions[1].getName());
        } else {
            mAttractionLineOne.setText(mEventItem.title);
            mAttractionLineTwo.setText("");
        }

        //load new image
        mImage.setImageDrawable(null);
        // Cleared first so a recycled card does not show the previous event's picture while
        // loading. The 320x200 URL wins over 150x150, and if neither is present the image stays
        // empty.
        if (mEventItem.images.containsKey("320x200") && mEventItem.images.get("320x200")!=null) {
            String largeurl = mEventItem.images.get("320x200");
            sPicasso.load(largeurl).into(mImage);
        } else if (mEventItem.images.containsKey("150x150") && mEventItem.images.get("150x150")!=null) {
            String iconurl = mEventItem.images.get("150x150");
            sPicasso.load(iconurl).into(mImage);
        }

        // The same Score object is later passed to setupLiveDataObservers, so the observer watches
        // exactly what was read here.
        LiveScoresRouter.Score score = Model.getInstance().getLiveScoresRouter().getScore(eventItem.id);
        if(score.anySet()) {
            mScoreLineOne.setVisibility(View.VISIBLE);
            mScoreLineTwo.setVisibility(View.VISIBLE);
            mScoreLineOne.setText(String.valueOf(score.getHome()));
            mScoreLineTwo.setText(String.valueOf(score.getAway()));
        } else {
            // INVISIBLE rather than GONE keeps the score lines' space in the layout.
            mScoreLineOne.setVisibility(View.INVISIBLE);
            mScoreLineTwo.setVisibility(View.INVISIBLE);
            mScoreLineOne.setText("");
            mScoreLineTwo.setText("");
        }

        // The logo URL is built from the channel id and needs that id and the matching host
        // package; otherwise the logo is removed from the layout with GONE.
        if (mEventItem.stadiumAstro != null && mEventItem.stadiumAstro.channelid != null && mContext.getPackageName().equals("com.astro.stadium.activities")) {
            String imageUrl = "http://cdn.sportsapp.example/resource/img/partner/epg/retina/" + mEventItem.stadiumAstro.channelid + ".png";
            sPicasso.load(imageUrl).into( mChannelLogo );
            mChannelLogo.setVisibility(View.VISIBLE);
        } else {
            mChannelLogo.setVisibility(View.GONE);
        }

        if(mEventItem.isAstroWithAOTG() && mContext.getPackageName().equals("com.astro.stadium.activities")) {
            setUpAOTGButtonClickListener();
        }

        mOnNow.setVisibility(isMatchOnNow() ? View.VISIBLE : View.GONE);

        // With setupObservers false, the score is shown once and never refreshed, while check-in
        // info is always observed.
        setupLiveDataObservers(score, setupObservers);
        setupCheckInObservers();
    }

    /**
     * Shows the event's check-in count and whether this user is checked in (the button is selected
     * then), and keeps both up to date, whatever setupObservers was.
     */
    private void setupCheckInObservers() {
        final LiveCheckInInfoRouter.CheckInCount count = Model.getInstance().getLiveCheckInInfoRouter().getCheckInCountForEvent(mEventItem.id);
        final LiveCheckInUserState.CheckInState state = Model.getInstance().getLiveCheckInUserState().getCheckInState(mEventItem.id);
        Observer observer = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                mCheckinCount.setText(NumberFormatter.getUiFriendlyCount(count.getCount()) + " checked in");
                mCheckInButton.setSelected(state.isCheckedIn());
            }
        };
        // Calling update once with nulls fills the count and button at once, before any change
        // arrives. Registering the same observer on both objects means a change to either redraws
        // both.
        observer.update(null, null);
        count.addObserver(mCheckInCountObserver = observer);
        state.addObserver(mCheckInStateObserver = observer);
    }

    private void setUpAOTGButtonClickListener() {
        mAOTGButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the installed app via its launch intent, or the Play Store page for that
                // package when it is not installed.
                if (doesPackageExist("com.astro.astro")) {
                    Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.astro.astro");
                    mContext.startActivity(intent);

                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=" + "com.astro.astro"));
                    mContext.startActivity(intent);
                }
            }

        });
    }

    /**
     * Walks every installed application and compares package names, so the cost grows with the
     * number of installed apps.
     */
    public boolean doesPackageExist(String targetPackage){
        PackageManager pm=mContext.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);

        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage))
                return true;
        }
        return false;
    }

    private void setupLiveDataObservers(final LiveScoresRouter.Score scores, boolean setupObservers) {
        // Any later score change makes both lines visible, even if they started INVISIBLE because
        // no score was set.
        if(!setupObservers) return;
        scores.addObserver(mScoreObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                mScoreLineOne.setVisibility(View.VISIBLE);
                mScoreLineTwo.setVisibility(View.VISIBLE);
                mScoreLineOne.setText(String.valueOf(scores.getHome()));
                mScoreLineTwo.setText(String.valueOf(scores.getAway()));
            }
        });
    }

    public void releaseObserverRefs() {
        // Does nothing when no event is bound, so repeated calls are harmless because mEventItem
        // is cleared below.
        if(mEventItem == null) return;
        // The same shared objects for the event id are looked up again so the exact observers
        // added at bind time are removed.
        Model.getInstance().getLiveScoresRouter().getScore(mEventItem.id).deleteObserver(mScoreObserver);
        Model.getInstance().getLiveCheckInInfoRouter().getCheckInCountForEvent(mEventItem.id).deleteObserver(mCheckInCountObserver);
        Model.getInstance().getLiveCheckInUserState().getCheckInState(mEventItem.id).deleteObserver(mCheckInStateObserver);

        mEventItem = null;
        mScoreObserver = null;
        mCheckInCountObserver = null;
        mLoginFragmentHost = null;
    }

    /*
        Button listener interfaces
     */

    private View.OnClickListener mCheckInButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Selected means the user is checked in, so a tap on a selected button requests
            // check-out. The checkout listener is told about it whether or not the device is
            // online.
            boolean selected = mCheckInButton.isSelected();
            doRemoteCallIfNetworkConnection(!selected);

            if(selected && mCheckoutRequestListener != null) {
                mCheckoutRequestListener.checkoutRequested(EventCard.this);
            }
        }
    };

    /*
        Call the check in / check out API asynchronously if the device is online
     */
    private void doRemoteCallIfNetworkConnection(boolean isCheckIn) {
        // When offline, only a toast is shown and neither the local state nor the server is
        // changed.
        if(CommunicationUtility.isOnline(getContext())) {
            beginLegacyStyleRemoteDataLoad(isCheckIn);
        } else {
            Toast.makeText(getContext(), R.string.check_in_failed_no_network, Toast.LENGTH_SHORT).show();
        }
    }

    private void beginLegacyStyleRemoteDataLoad(final boolean isCheckIn) {
        // Captured so the callback changes the event that was tapped, even if the card is rebound
        // before the response arrives.
        final String eventIdToCheckIn = mEventItem.id;

        // Update local state quickly, and the counter, then send the update request off to the server.
        Model.getInstance().getLiveCheckInUserState().getCheckInState(eventIdToCheckIn).setLocalCheckInState(isCheckIn, true);

        WebApiResponseTaskListener listener = new WebApiResponseTaskListener<Response<?>>() {
            @Override
            public void onLoadComplete(Integer requestId, Response<?> result) {
                // A null result counts as a network failure, and an error other than "already
                // checked in" as a refusal: either undoes the local state set above and is shown.
                if (result == null) {
                    Model.getInstance().getLiveCheckInUserState().getCheckInState(eventIdToCheckIn).setLocalCheckInState(!isCheckIn, true);
                    Toast.makeText(getContext(), R.string.check_in_status_change_failed_network_error, Toast.LENGTH_SHORT).show();
                } else if (result.error != null && !result.error.equals("Already checked in to this event")) {
                    Model.getInstance().getLiveCheckInUserState().getCheckInState(eventIdToCheckIn).setLocalCheckInState(!isCheckIn, true);
                    Toast.makeText(getContext(), result.error, Toast.LENGTH_SHORT).show();
                }
            }
        };

        // isCheckIn selects the request: true sends the check-in call and false the check-out
        // call, both reporting to the same listener.
        if (isCheckIn) {
            EventCheckInCall.doAsyncGet(getContext(), eventIdToCheckIn, listener);
        } else {
            EventCheckOutCall.doAsyncGet(getContext(), eventIdToCheckIn, listener);
        }
    }

    private boolean isPastMatchStartTime() {
        // Seconds are turned into milliseconds to compare with the clock; the long literal keeps
        // the product in long arithmetic.
        return (mEventItem.dateTimeUtcSeconds * 1000L) < System.currentTimeMillis();
    }

    private boolean isMatchOnNow() {
        // An unknown end state counts as not on now; otherwise the event is on now only when its
        // start has passed and ended is false.
        if(mEventItem.ended == null) {
            return false;
        }
        return isPastMatchStartTime() && !mEventItem.ended;
    }

    public static class PicassoListener implements Picasso.Listener {
        @Override
        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
            XLog.w("Image load failed: " + uri + " : " + e.getMessage());
        }
    }

    static {
        // Runs once when the class loads, before any card binds an event and uses sPicasso.
        Picasso.Listener listener = new PicassoListener();
        sPicasso = PicassoFix.getSafeBuilder().listener(listener).build();
    }
}
