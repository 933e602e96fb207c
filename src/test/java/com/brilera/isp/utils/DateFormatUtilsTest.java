/*
 * Checks DateFormatUtils.compareTwoDays, which is true when its first day is the same as or later
 * than its second. The test applies it twice to put today inside an inclusive start and end range.
 * Text that cannot be read as a date, and null, give false.
 */
package com.brilera.isp.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rule the splash screen uses to show the downloaded start image from its start through its end date. */
public class DateFormatUtilsTest {

    /**
     * Worked example for the range 2016-03-01 to 2016-03-05: today 2016-02-29 fails the first
     * comparison, and 2016-03-06 fails the second.
     */
    private static boolean showsOn(String today, String start, String end) {
        return DateFormatUtils.compareTwoDays(today, start) && DateFormatUtils.compareTwoDays(end, today);
    }

    @Test
    public void startImageShowsFromStartThroughEndDay() {
        assertTrue(showsOn("2016-03-01", "2016-03-01", "2016-03-05"));
        assertTrue(showsOn("2016-03-05", "2016-03-01", "2016-03-05"));
        assertFalse(showsOn("2016-02-29", "2016-03-01", "2016-03-05"));
        assertFalse(showsOn("2016-03-06", "2016-03-01", "2016-03-05"));
    }

    @Test
    public void unreadableOrMissingDatesNeverShow() {
        assertFalse(DateFormatUtils.compareTwoDays("2016-03-01", "soon"));
        assertFalse(DateFormatUtils.compareTwoDays(null, "2016-03-01"));
        assertTrue(DateFormatUtils.compareTwoDays(DateFormatUtils.getCurDateStr(), DateFormatUtils.getCurDateStr()));
    }
}
