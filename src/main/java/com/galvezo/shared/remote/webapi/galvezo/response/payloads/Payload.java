package com.galvezo.shared.remote.webapi.galvezo.response.payloads;

import android.view.View;

import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.shared.activities.EventDetailActivity;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.InGameEvent;
import com.galvezo.shared.util.XLog;

import java.io.Serializable;

/**
 * Payloads are used to hold meta information about a given event. This meta information may have
 * been accumulated since the start of the event, eg the play score, or information about the last
 * event eg players involved / approximate time.
 */
public abstract class Payload implements Serializable {
    /**
     * Convert home / away into team name
     * @param event where to pull the team name from
     * @param side home or away
     * @return the name of the team
     */
    public String getTeamName(EventItem event, String side) {
        // side must be non-null. The match ignores case, so "Home" and "HOME" also count.
        if (side.toLowerCase().equals("home")) {
            // attractions[0] is taken as the home team and attractions[1] as away.
            // event.attractions therefore needs at least two entries, or this throws
            // ArrayIndexOutOfBoundsException.
            return event.attractions[0].getName();
        }
        else if (side.toLowerCase().equals("away")) {
            return event.attractions[1].getName();
        }
        else {
            // Any other side logs a warning and yields an empty name rather than throwing.
            XLog.w("side should equal 'home' or 'away' here!");
            return "";
        }
    }

    /**
     * Get the layout to use for this item
     * @return layout resource id
     */
    public abstract int getRowLayout();

    /**
     * Get the type of event
     * @return the event type
     */
    public abstract EventDetailActivity.EventType getEventType();

    /**
     * Bind the data from the payload to the view.
     * @param convertView The view to bind to
     * @param isNewView New view was created - initialise view holder in this case
     * @param event The event that the play has occurred within
     * @param ige The in game event model object
     */
    public abstract void bindData(View convertView, boolean isNewView, EventItem event, InGameEvent ige);
}
