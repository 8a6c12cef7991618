/*
 * A huddle message as received from the server: deserialization fills the public fields, and the
 * getters expose them through the HuddleMsg interface. The nested Quote holds the quoted message,
 * and of it only the text is exposed.
 */
package com.galvezo.shared.remote.webapi.galvezo.response;

import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleMsg;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleUser;

import java.io.Serializable;

public class HostedHuddleMsg implements HuddleMsg {
    public String _id;
    public String huddleid;
    public String datetime;
    public String text;
    public HostedHuddleUser user;
    public String originid;
    public String replyto;
    public Quote quote;


    public static class Quote implements Serializable{

        public String _id;
        public String text;
        public HostedHuddleUser user;
    }


    public HuddleUser getHuddleUser()
    {
        return user;
    }

    public String getText()
    {
        return text;
    }

    public String getDateTime()
    {
        return datetime;
    }

    public String getOriginId()
    {
        return originid;
    }

    /**
     * Reads the image from the sender, so user must be set before this is called.
     */
    public String getImageUrl()
    {
        return user.image;
    }

    public String getHuddleId()
    {
        return huddleid;
    }

    public String getMsgId()
    {
        return _id;
    }

    /**
     * Returns null when the message quotes nothing.
     */
    public String getQuoteTxt() {
        if (quote != null) {

            return quote.text;
        } else {
            return null;
        }
    }


}
