package com.galvezo.shared.activities;

import android.view.View;

import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.pusher.galvezo.PusherEventCountChannel;
import com.galvezo.shared.remote.webapi.galvezo.requests.HostedHuddlesEventCountCall;
import com.galvezo.shared.remote.webapi.galvezo.response.EventDetailsResponseEventItem;
import com.galvezo.shared.util.XLog;

/**
 * Event detail screen for cricket events.
 * <p/>
 * Loads the initial hosted huddle count with a separate call and keeps the count
 * and the event status up to date through a Pusher channel.
 */
public class CricketEventDetailActivity extends EventDetailActivity {

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The channel is created only once the initial data has been imported, so it can still be
        // null here.
        if (mPusherEventCountChannel != null) {
            mPusherEventCountChannel.disconnectOnWorker();
        }
    }

    /**
     * Loads the hosted huddle count for events that have a cricket id.
     * @param eventItem contains the core event detail fields
     */
    @Override
    protected void doAfterDataLoad(EventDetailsResponseEventItem eventItem) {
        // Only events with a cricket id load the initial hosted huddle count.
        if (eventItem.espnCricketId != null) {
            beginLegacyStyleLoadHuddleCount(eventItem.id);
        }

    }

    @Override
    protected void doPostFirstTwitterCallActions() {
        if (!getDataManager().mIsInitialDataImported) {
            /*
            Set this up, so it pipes the Pusher updates of changes for the hosted huddle count & status
             */
            allInitialDataImported();

            // The channel is the base class's, which the import above has already connected, so
            // the null check keeps a single channel for the event.
            if (mPusherEventCountChannel == null) {
                mPusherEventCountChannel = new PusherEventCountChannel();
                // The channel's callbacks replace the count from the one-off load and also update
                // the summary status text.
                mPusherEventCountChannel.connectAndStart(getEventItemFromRemote().id, new HostedHuddleCountCallback());
            }
        }
    }

    /**
     * Loads the initial hosted huddle count and shows the hosted huddles button if there are any.
     *
     * @param eventId id of the event
     */
    private void beginLegacyStyleLoadHuddleCount(String eventId) {

        HostedHuddlesEventCountCall.doAsyncGet(eventId, new WebApiResponseTaskListener<HostedHuddlesEventCountCall.CountResponse>() {

            @Override
            public void onLoadComplete(Integer responseCode, HostedHuddlesEventCountCall.CountResponse countResponse) {
                if (countResponse == null) {
                    XLog.w("count response is null");
                } else {
                    // A count of zero leaves the hosted button hidden; any later huddles arrive
                    // through the Pusher callback.
                    if (countResponse.huddles > 0) {
                        getHuddleBarHeader().setOnClickListenerForHostedBtn(new HuddleBarHostedClickListener());
                        getHuddleBarHeader().showHostedHuddlesButton(countResponse.huddles);
                    }
                }
            }
        });
    }

    /**
     * Each callback receives the new total count, not a change in the count.
     */
    public class HostedHuddleCountCallback implements PusherEventCountChannel.EventsCallback {

        @Override
        public void newHostedHuddle(int count) {
            // a count of 1 means this is the first hosted huddle, so the
            // click listener for the hosted button hasn't been set up yet

            if (count == 1) {
                getHuddleBarHeader().setOnClickListenerForHostedBtn(new HuddleBarHostedClickListener());
                getHuddleBarHeader().showHostedHuddlesButton(count);
            } else {
                getHuddleBarHeader().showCount(count);
            }


        }

        @Override
        public void hostedHuddleRemoved(int count) {
            // A count of zero hides the button; any other count only updates the number shown.
            if (count == 0) {
                getHuddleBarHeader().hideHostedHuddlesButton();
            } else {
                getHuddleBarHeader().showCount(count);
            }
        }

        @Override
        public void newStatus(String status) { CricketEventDetailActivity.this.setSummaryText(status); }
    }

    public class HuddleBarHostedClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            startActivity(HostedHuddleFilteredListActivity.getIntent(
                    CricketEventDetailActivity.this, getEventItemFromRemote().id, getEventItemFromRemote().title, "event"));
        }
    }
}
