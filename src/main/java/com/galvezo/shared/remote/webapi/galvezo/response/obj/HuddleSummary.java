/*
 * Summary of a huddle conversation for list display, deserialized from the server. getLastMessage
 * and getLastMessageName prefer the last message, fall back to the initial one, and then to an
 * empty string. formatPeople builds a short participant line from the users other than the current
 * one.
 */
package com.galvezo.shared.remote.webapi.galvezo.response.obj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HuddleSummary implements Serializable {

    public String _id;
    public String lastUpdate;
    public String eventid;
    public String title;
    public String type;

    public String ownerid;
    public int messageCount;
    public String startDate;
    public  PrivateHuddleUser users[];

    public InitMsg initMessage;
    public LastMsg lastMessage;

    /**
     * Returning an empty string rather than null lets callers set it on a view directly.
     */
    public String getLastMessage() {
        if (lastMessage != null && lastMessage.message != null) {
            return lastMessage.message;
        } else if (initMessage != null && initMessage.text != null) {
            return initMessage.text;
        } else {
            return "";
        }
    }

    public String getLastMessageName() {
        if (lastMessage != null && lastMessage.name != null) {
            return lastMessage.name;
        } else if (initMessage != null && initMessage.originId != null) {
            return initMessage.originId;
        } else {
            return "";
        }
    }


    /**
     * users must be non-null. Up to three first names are joined by commas and the remaining count
     * is appended, so five other users give "A, B, C + 2". Only the current user present gives an
     * empty string.
     */
    public String formatPeople() {
        StringBuilder s = new StringBuilder();

        List<PrivateHuddleUser> friends = new ArrayList<PrivateHuddleUser>();

        // Sort out which accounts belong to the current user. Only add the friends to the list
        for (PrivateHuddleUser privateHuddleUser : users) {
            if (!privateHuddleUser.isCurrentUser()) {
                friends.add(privateHuddleUser);
            }
        }

        for (int i = 0; i < Math.min(3, friends.size()); i++) {

            if (i > 0) {
                s.append(", ");
            }

            s.append(getFirstName(friends.get(i).name));
        }

        if (friends.size() > 3) {
            s.append(" + " + (friends.size() - 3));
        }

        return s.toString();
    }

    /**
     * Returns the text before the first space, or the whole name when it has no space, so "first
     * last" gives "first". name must be non-null.
     */
    public static String getFirstName(String name) {
        int firstSpaceIndex = name.indexOf(' ');
        if (firstSpaceIndex == -1) {
            return name;
        } else {
            return name.substring(0,firstSpaceIndex);
        }
    }

    public static class LastMsg implements Serializable {

        public String message;
        public String userid;
        public String name;

    }

    public static class InitMsg implements Serializable {

        public String text;
        public String originId;
    }

}
