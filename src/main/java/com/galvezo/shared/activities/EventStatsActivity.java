/*
 * Shows the stats page for one event in a WebView, under a subtitle that is either live scores or
 * plain text. onCreate reads the event id from the intent, binds the views and starts an
 * asynchronous event-details request, and that request's callback picks the page URL and the
 * subtitle form. The score form registers an Observer on the shared live-score object for the
 * event. onDestroy removes that observer from the same object, looked up again by the stored
 * event's id.
 */
package com.galvezo.shared.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.model.LiveScoresRouter;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventDetailsCall;
import com.galvezo.shared.remote.webapi.galvezo.response.EventDetailsResponseEventItem;

import java.util.Observable;
import java.util.Observer;

public class EventStatsActivity extends ActivityBase {

    public static final String INTENT_KEY_EVENT_ID = "INTENT_KEY_EVENT_ID";

    /**
     * The event id is appended directly to this prefix when the event has no rugby match URL of
     * its own.
     */
    private static final String STATS_URL = "http://www.statsportal.example/webview?id=";

    private View mSubTitleRoot;
    private TextView mSubTitleTextView;
    private String mSubTitleTxt; // for non-scores use

    private View mSubTitleScoreRoot;
    private TextView mSubTitleTeamLeft, mSubTitleTeamRight;
    private TextView mSubTitleScoreLeft, mSubTitleScoreRight;

    /**
     * Kept so onDestroy can remove this exact instance from the event's score object.
     */
    private Observer mScoreObserver;

    private View mSubTitleQuoteRoot;
    private TextView mSubTitleQuote;

    private WebView mWebView;

    /**
     * Set only once the details load returns an event and the activity is not finishing; onDestroy
     * skips observer cleanup while it is null.
     */
    private EventDetailsResponseEventItem mEventItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();

        String eventId = getIntent().getStringExtra(INTENT_KEY_EVENT_ID);

        setContentView(R.layout.activity_event_stats);

        // sub title
        mSubTitleRoot = findViewById(R.id.sub_title_root);

        mSubTitleTextView = ((TextView) findViewById(R.id.sub_title_text));

        // scores
        mSubTitleScoreRoot = findViewById(R.id.sub_title_score_root);

        mSubTitleTeamLeft = (TextView) findViewById(R.id.sub_title_team_left);
        mSubTitleTeamRight = (TextView) findViewById(R.id.sub_title_team_right);

        mSubTitleScoreLeft = (TextView) findViewById(R.id.sub_title_score_left);
        mSubTitleScoreRight = (TextView) findViewById(R.id.sub_title_score_right);

        mWebView = (WebView) findViewById(R.id.event_stats_web_view);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Passing true lets the fallback subtitle use the two team names rather than the event
        // title.
        beginLegacyStyleLoadEventData(eventId, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mEventItem != null) {
            Model.getInstance().getLiveScoresRouter().getScore(mEventItem.id).deleteObserver(mScoreObserver);
        }
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("Stats");
    }

    // loads the event details, then the stats page and the subtitle
    protected void beginLegacyStyleLoadEventData(String eventId, final boolean showScoreSubTitle) {

        // The callback runs after the request finishes, possibly after the user has left the
        // screen, so it checks isFinishing before storing the event or loading the page.
        EventDetailsCall.doAsyncGet(this, eventId, new WebApiResponseTaskListener<EventDetailsResponseEventItem>() {
            @Override
            public void onLoadComplete(Integer responseCode, EventDetailsResponseEventItem eventItem) {

                // With no event, the plain subtitle is shown with mSubTitleTxt unchanged.
                if (eventItem == null) {
                    showNonScoreSubTitleText();
                    return;
                }

                if (isFinishing()) {
                    return;
                }

                mEventItem = eventItem;

                // A non-null superRugbyMatchURL replaces the default stats page; for example,
                // event id 42 with no such URL loads the prefix followed by 42.
                if (mEventItem.superRugbyMatchURL == null) {
                    mWebView.loadUrl(STATS_URL + mEventItem.id);
                }
                else {
                    mWebView.loadUrl(mEventItem.superRugbyMatchURL);
                }

                // subtitle
                if ((mEventItem.matchDetail != null) && (mEventItem.matchDetail.scores != null) &&
                        (mEventItem.matchDetail.scores.type != null) &&
                        (mEventItem.attractions != null) && (mEventItem.attractions.length > 1)) {
                    // The score subtitle needs a non-null score type and reads the first two
                    // attractions as the left and right teams; without two it shows the title.
                    showScoresInSubtitleAndObserve(mEventItem);
                } else {
                    // Example: attractions A and B give the text "A - B"; fewer than two
                    // attractions, or a false flag, fall back to the event title.
                    if (showScoreSubTitle && mEventItem.attractions != null && mEventItem.attractions.length > 1) {
                        mSubTitleTxt = mEventItem.attractions[0].getName() + " - " + mEventItem.attractions[1].getName();
                    } else {
                        mSubTitleTxt = mEventItem.title;
                    }
                    showNonScoreSubTitleText();
                }
            }
        });
    }

    private void showScoresInSubtitleAndObserve(EventItem eventItem) {
        mSubTitleTextView.setVisibility(View.GONE);
        mSubTitleScoreRoot.setVisibility(View.VISIBLE);

        mSubTitleTeamLeft.setText(eventItem.attractions[0].getName());
        mSubTitleTeamRight.setText(eventItem.attractions[1].getName());

        // The score object comes from the app-wide router, keyed by event id, so later live
        // updates reach this screen through it.
        final LiveScoresRouter.Score scores = Model.getInstance().getLiveScoresRouter().getScore(eventItem.id);
        mSubTitleScoreLeft.setText(eventItem.matchDetail.scores.getHomeScore()); //initialize with what was passed
        mSubTitleScoreRight.setText(eventItem.matchDetail.scores.getAwayScore());

        // Only non-football score types get a transparent background, orange text and no shadow;
        // football keeps the layout's own styling.
        if (!mEventItem.matchDetail.scores.type.equals("football")) {
            mSubTitleScoreLeft.setBackgroundColor(getResources().getColor(R.color.trans));
            mSubTitleScoreRight.setBackgroundColor(getResources().getColor(R.color.trans));
            mSubTitleScoreLeft.setTextColor(getResources().getColor(R.color.orange_bright));
            mSubTitleScoreRight.setTextColor(getResources().getColor(R.color.orange_bright));

            //remove shadowing
            mSubTitleScoreLeft.setShadowLayer(0, 0, 0, 0);
            mSubTitleScoreRight.setShadowLayer(0, 0, 0, 0);
        }

        // The observer is stored in mScoreObserver in the same expression so onDestroy can detach
        // it; each update rereads home and away from the shared score object.
        scores.addObserver(mScoreObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                mSubTitleScoreLeft.setText(scores.getHome());
                mSubTitleScoreRight.setText(scores.getAway());
            }
        });

        // Called after the observer is attached, so updates the router sends from now on reach
        // this subtitle.
        Model.getInstance().getLiveScoresRouter().startUpdatingOnStart();
    }


    /**
     * Hides the score row and shows mSubTitleTxt in the single text view.
     */
    private void showNonScoreSubTitleText() {
        mSubTitleScoreRoot.setVisibility(View.GONE);
        mSubTitleTextView.setVisibility(View.VISIBLE);
        mSubTitleTextView.setText(mSubTitleTxt);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in setupActionBar closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
