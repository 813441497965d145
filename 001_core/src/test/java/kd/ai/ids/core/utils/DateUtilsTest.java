package kd.ai.ids.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.junit.jupiter.api.Test;

class DateUtilsTest {

    /** The month comes from the year and month alone: a day past the month's end stays in that month. */
    @Test
    void monthOfTextWithDayPastMonthEnd() {
        // 2024 is a leap year, so the month ends on the 29th. The invalid day 30 is never read.
        assertEquals("2024-02-01 00:00:00", DateFormatUtils.format(DateUtils.beginOfMonth("24-02-30"), "yyyy-MM-dd HH:mm:ss"));
        assertEquals("2024-02-29 23:59:59", DateFormatUtils.format(DateUtils.endOfMonth("24-02-30"), "yyyy-MM-dd HH:mm:ss"));
    }
}
