package com.galvezo.shared.util;

public class NumberFormatter {

    /**
     * Formats counts of 1000 and more as thousands with one decimal, e.g. 3250 -> 3.3k
     */
    public static String getUiFriendlyCount(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        // Rounds to tenths: 3250/100 = 32.5 rounds to 33, and 33/10 gives "3.3k". 1000 gives
        // "1.0k".
        return ((Math.round(count / 100f)) / 10f) + "k";
    }
}
