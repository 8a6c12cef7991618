/*
 * Checks that DateUtils.ISO8601 parses a UTC time to the same instant, 1433160000000 ms, whether
 * it ends in Z or in +0000.
 */
package com.galvezo.shared.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateUtilsTest {

    @Test
    public void isoDatesOfUtcParseWhetherWrittenZOrPlusZero() throws Exception {
        assertEquals(1433160000000L, DateUtils.ISO8601.toCalendar("2015-06-01T12:00:00.000Z").getTimeInMillis());
        assertEquals(1433160000000L, DateUtils.ISO8601.toCalendar("2015-06-01T12:00:00.000+0000").getTimeInMillis());
    }
}
