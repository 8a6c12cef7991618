/*
 * Maintains an Observable list of huddle summaries for one event, or for every event when the id
 * is null. startLiveUpdate registers two callbacks with the shared huddle router. One moves a
 * huddle to the top of the list when a message arrives for it; the other inserts newly created
 * huddles at the front. Observers are notified after each change. stopLiveUpdate removes the
 * callbacks by the same keys, so the two calls must be paired.
 */
package com.galvezo.shared.remote.controllers;

import com.galvezo.shared.model.LiveHuddleRouter;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleMsg;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleSummary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;

public class HuddleChatsManager extends Observable {

    private String mEventId;
    private ArrayList<HuddleSummary> mAllHuddleSummaries = new ArrayList<>();

    /**
     * A null event id maps to the "ALL_EVENT_IDS" key, which is also the key later used to
     * unregister.
     */
    public HuddleChatsManager(String eventId) {
        if (eventId == null) {
            mEventId = "ALL_EVENT_IDS";
        } else {
            mEventId = eventId;
        }
    }

    public void startLiveUpdate() {
        // Subscribes to messages for every huddle; messages for huddles not in this list are
        // dropped in setLastMsgForHuddle.
        Model.getInstance().getLiveHuddleRouter().addMsgCallback("ALL_HUDDLE_IDS", new LiveHuddleRouter.NewHuddleMsgCallback() {

            @Override
            public void newMsgReceived(HuddleMsg msg) {

                setLastMsgForHuddle(msg.getHuddleId(), msg.getText(), msg.getHuddleUser().getName(), msg.getHuddleUser().getId(), msg.getDateTime());
            }
        });

        Model.getInstance().getLiveHuddleRouter().addNewHuddleCallback(mEventId, new LiveHuddleRouter.NewHuddleSummaryCallback() {

            @Override
            public void newHuddleReceived(HuddleSummary summary) {

                newHuddleChat(summary);
            }
        });
    }

    public void stopLiveUpdate() {
        Model.getInstance().getLiveHuddleRouter().removeMsgCallback("ALL_HUDDLE_IDS");
        Model.getInstance().getLiveHuddleRouter().removeHuddleCallback(mEventId);
    }

    /**
     * Replaces the whole list, then notifies observers without an argument.
     */
    public void resetHuddleChats(HuddleSummary[] huddleChats) {
        mAllHuddleSummaries.clear();
        mAllHuddleSummaries.addAll(Arrays.asList(huddleChats));
        setChanged();
        notifyObservers();
    }

    /**
     * Unlike the other mutators, this does not notify observers.
     */
    public void clear() {
        mAllHuddleSummaries.clear();
    }

    /**
     * The return value reports whether anyone is observing; the router callback above ignores it.
     */
    private boolean newHuddleChat(HuddleSummary huddleChat) {
        mAllHuddleSummaries.add(0, huddleChat);
        setChanged();
        notifyObservers();
        return countObservers() > 0;
    }

    public boolean anyObserversForNewChats() {
        return countObservers() > 0;
    }

    /**
     * The summary is removed and re-added at index 0. For example, list [A,B,C] with a message for
     * C becomes [C,A,B]. An unknown id changes nothing and sends no notification.
     */
    private void setLastMsgForHuddle(String huddleId, String message, String name, String userId, String createdTime) {
        HuddleSummary huddleSummary = removeHuddleSummaryWithId(huddleId);

        if (huddleSummary != null) {
            HuddleSummary.LastMsg lastMsg = new HuddleSummary.LastMsg();
            lastMsg.message = message;
            lastMsg.name = name;
            lastMsg.userid = userId;
            huddleSummary.lastMessage = lastMsg;
            huddleSummary.lastUpdate = createdTime;
            // the huddle with the newest message moves to the top of the list
            mAllHuddleSummaries.add(0, huddleSummary);
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Returns the live backing list, so changes made by the caller alter the manager's state.
     */
    public ArrayList<HuddleSummary> getHuddles() {
        return mAllHuddleSummaries;
    }

    /**
     * A linear scan that removes and returns only the first summary whose id matches.
     */
    private HuddleSummary removeHuddleSummaryWithId(String huddleId) {
        for (int i =0; i < mAllHuddleSummaries.size(); i++) {
            if (mAllHuddleSummaries.get(i)._id.equals(huddleId)) {
                return mAllHuddleSummaries.remove(i);
            }
        }
        return null;
    }

}
