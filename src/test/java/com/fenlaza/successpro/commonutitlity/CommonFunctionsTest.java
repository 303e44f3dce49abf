/*
 * Checks three CommonFunctions date helpers against dates computed from the current clock, so each
 * expectation holds on whatever day and hour the tests run.
 */
package com.fenlaza.successpro.commonutitlity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CommonFunctionsTest {

    @Test
    public void aDayOfNextWeekShowsItsFullDate() {
        // TemporalAdjusters.next gives the Sunday strictly after today, one to seven days ahead,
        // and the helper must show it as MM/dd/yyyy.
        LocalDate sunday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.SUNDAY));
        assertEquals(sunday.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")),
                CommonFunctions.prettyFormatDateTime(sunday + " 12:00:00"));
    }

    @Test
    public void theSameMonthOfAnotherYearIsNotTheCurrentMonth() {
        DateTimeFormatter slash = DateTimeFormatter.ofPattern("yyyy/MM/dd");
        assertTrue(CommonFunctions.isDateInCurrentMonth(LocalDate.now().format(slash)));
        assertFalse(CommonFunctions.isDateInCurrentMonth(LocalDate.now().minusYears(1).format(slash)));
    }

    @Test
    public void anAfternoonTimestampKeepsItsHour() {
        // A zone where it is now about 3 PM, whatever the hour here.
        int shift = ((15 - ZonedDateTime.now(ZoneOffset.UTC).getHour()) % 24 + 24) % 24;
        TimeZone before = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(shift > 14 ? shift - 24 : shift)));
        try {
            assertTrue(Integer.parseInt(CommonFunctions.getTodayWithTime().substring(11, 13)) >= 12);
        } finally {
            // Restoring the default zone in finally keeps the shifted zone from leaking into later
            // tests.
            TimeZone.setDefault(before);
        }
    }
}
