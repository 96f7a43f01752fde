package com.garbera;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/**
 * Utils.daysBetween, which the trial and its days-left message rest on: it counts the midnights
 * passed from start to end, and 0 when the end is not after the start.
 */
public class UtilsDaysBetweenTest {

    @Test
    public void countsMidnightsPassedAndZeroWhenEndIsBeforeStart() {
        TimeZone before = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            assertEquals(0, Utils.daysBetween(at(2024, 5, 10, 0, 0), at(2024, 5, 10, 23, 59)));
            assertEquals(1, Utils.daysBetween(at(2024, 5, 10, 23, 59), at(2024, 5, 11, 0, 1)));
            assertEquals(7, Utils.daysBetween(at(2024, 5, 10, 18, 0), at(2024, 5, 17, 9, 0)));
            assertEquals(30, Utils.daysBetween(at(2023, 1, 30, 12, 0), at(2023, 3, 1, 12, 0)));
            // The night the clocks go forward is still one day.
            assertEquals(1, Utils.daysBetween(at(2024, 3, 31, 0, 0), at(2024, 4, 1, 0, 0)));
            assertEquals(0, Utils.daysBetween(at(2024, 5, 17, 9, 0), at(2024, 5, 10, 18, 0)));
        } finally {
            TimeZone.setDefault(before);
        }
    }

    private static Date at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTime();
    }
}
