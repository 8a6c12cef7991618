/*
 * A cricket wicket with its score context and the players involved, which can render a one-line
 * HTML dismissal summary. formatDismissalLine matches type against known dismissal kinds and names
 * the fielder and bowler by their long card names.
 */
package com.galvezo.shared.remote.webapi.galvezo.response.obj;

import com.galvezo.legacy.library.model.NewsItem;

import java.io.Serializable;

public class CricketWicket implements Serializable{

    public String overs;
    public String wickets;
    public String balls;
    public String runs;

    public String type;
    public NewsItem.CricketPerson fielder;
    public NewsItem.CricketPerson player;
    public NewsItem.CricketPerson bowler;

    /**
     * type must be non-null, and stumped needs both fielder and bowler. Caught without a fielder
     * is shown like bowled, and run out leaves out the fielder when absent. Any other type is
     * echoed, so "hit wicket" gives "<b>Dismissal: hit wicket</b>".
     */
    public String formatDismissalLine() {

        if (type.equals("bowled")) {
            return "<b>Dismissal: B</b> " + bowler.cardName.longStr;
        } else if (type.equals("caught")) {
            if (fielder != null) {
                return "<b>Dismissal: C</b> " + fielder.cardName.longStr + "<b> B </b>" + bowler.cardName.longStr;
            } else {
                return "<b>Dismissal: B </b>" + bowler.cardName.longStr;
            }
        } else if (type.equals("leg before wicket")) {
            return "<b>Dismissal: LBW </b>" + bowler.cardName.longStr;

        } else if (type.equals("run out")) {
            if (fielder != null) {
                return "<b>Dismissal: Run Out </b>" + fielder.cardName.longStr;
            } else {
                return "<b>Dismissal: Run Out</b>";

            }

        } else if (type.equals("stumped")) {
            return "<b>Dismissal: Stumped </b>" + fielder.cardName.longStr + "<b> B </b>" + bowler.cardName.longStr;
        } else {
            return "<b>Dismissal: " + type + "</b>";
        }
    }

}
