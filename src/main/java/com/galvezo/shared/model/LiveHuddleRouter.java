package com.galvezo.shared.model;

import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.shared.remote.pusher.galvezo.PusherHuddleUserChannel;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleMsg;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleSummary;
import com.galvezo.shared.util.XLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Passes new private huddle messages and new huddles from the user's Pusher channel to the
 * callbacks registered for them. One callback per key; adding under a key replaces the old one.
 * The channel is connected while any callback is registered. Must be used on the main thread.
 */
public class LiveHuddleRouter implements PusherHuddleUserChannel.EventsCallback {
    private static final String ALL_HUDDLE_IDS = "ALL_HUDDLE_IDS";
    private static final String ALL_EVENT_IDS = "ALL_EVENT_IDS";

    private final Map<String, NewHuddleMsgCallback> mMsgCallbacks = new HashMap<String, NewHuddleMsgCallback>();
    private final Map<String, NewHuddleSummaryCallback> mHuddleCallbacks = new HashMap<String, NewHuddleSummaryCallback>();

    private PusherHuddleUserChannel mUserChannel;

    public interface NewHuddleMsgCallback {
        void newMsgReceived(HuddleMsg msg);
    }

    public interface NewHuddleSummaryCallback {
        void newHuddleReceived(HuddleSummary summary);
    }

    /**
     * @param huddleId a huddle id, or "ALL_HUDDLE_IDS" for messages of every huddle
     */
    public void addMsgCallback(String huddleId, NewHuddleMsgCallback callback) {
        mMsgCallbacks.put(huddleId, callback);
        updateConnection();
    }

    public void removeMsgCallback(String huddleId) {
        mMsgCallbacks.remove(huddleId);
        updateConnection();
    }

    /**
     * @param eventId an event id, or "ALL_EVENT_IDS" for new huddles of every event
     */
    public void addNewHuddleCallback(String eventId, NewHuddleSummaryCallback callback) {
        mHuddleCallbacks.put(eventId, callback);
        updateConnection();
    }

    public void removeHuddleCallback(String eventId) {
        mHuddleCallbacks.remove(eventId);
        updateConnection();
    }

    /**
     * The user's own messages (origin id of this install) are dropped: the chat adds them itself.
     */
    @Override
    public void newHuddleMsgReceivedViaPusher(HuddleMsg huddleMsg) {
        if (Model.getInstance().getUuid().equals(huddleMsg.getOriginId())) {
            XLog.i("msg came from this device - dropping");
            return;
        }
        NewHuddleMsgCallback forHuddle = mMsgCallbacks.get(huddleMsg.getHuddleId());
        NewHuddleMsgCallback forAll = mMsgCallbacks.get(ALL_HUDDLE_IDS);
        if (forHuddle != null) {
            forHuddle.newMsgReceived(huddleMsg);
        }
        if (forAll != null) {
            forAll.newMsgReceived(huddleMsg);
        }
    }

    @Override
    public void newHuddleSummaryReceivedViaPusher(HuddleSummary newHuddle) {
        NewHuddleSummaryCallback forEvent = newHuddle.eventid == null ? null : mHuddleCallbacks.get(newHuddle.eventid);
        NewHuddleSummaryCallback forAll = mHuddleCallbacks.get(ALL_EVENT_IDS);
        if (forEvent != null) {
            forEvent.newHuddleReceived(newHuddle);
        }
        if (forAll != null) {
            forAll.newHuddleReceived(newHuddle);
        }
    }

    /**
     * Connects when the first callback is added (once the user has a Galvezo id), disconnects
     * when the last is removed.
     */
    private void updateConnection() {
        boolean anyCallbacks = !mMsgCallbacks.isEmpty() || !mHuddleCallbacks.isEmpty();
        if (anyCallbacks && mUserChannel == null) {
            String galvezoId = SharedPreferencesUtil.getGalvezoId();
            if (galvezoId == null) {
                return;
            }
            mUserChannel = new PusherHuddleUserChannel();
            mUserChannel.connectAndStart(galvezoId, this);
        } else if (!anyCallbacks && mUserChannel != null) {
            mUserChannel.disconnect();
            mUserChannel = null;
        }
    }
}
