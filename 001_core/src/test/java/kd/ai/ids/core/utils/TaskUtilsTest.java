/*
 * Tests how TaskUtils.fillPlanInfo fills a PlanInfo for each kind of interval unit. A day unit
 * sets a by-days repeat mode, keeps the given start time and leaves the cron expression null. The
 * CRON unit stores the expression, replaces the passed start time with the expression's next fire
 * time and keeps the passed end time.
 */
package kd.ai.ids.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import kd.ai.ids.core.constants.AppConstants;
import kd.ai.ids.core.enumtype.ExecuteIntervalUnitEnum;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.api.RepeatModeEnum;

import org.junit.jupiter.api.Test;

/**
 * 计划填充：间隔单位对应重复方式，CRON 单位按表达式的下次触发时间开始
 */
class TaskUtilsTest {

    /**
     * Formats plan Calendars in the app's normal date-time pattern, so expected times read as the
     * same strings passed in; SimpleDateFormat keeps mutable state, so this shared instance relies
     * on no concurrent formatting.
     */
    private static final SimpleDateFormat FMT = new SimpleDateFormat(AppConstants.NORMAL_DATETIME_FORMAT);

    @Test
    void intervalUnitSetsRepeatModeAndTimes() {
        PlanInfo plan = new PlanInfo();
        TaskUtils.fillPlanInfo("2024-03-05 13:30:00", "2024-12-31 23:59:59", 2, ExecuteIntervalUnitEnum.DAYS.getKey(),
                "job1", "task", "plan1", true, plan, null);
        assertEquals(RepeatModeEnum.ByDays, plan.getRepeatMode());
        assertEquals("2024-03-05 13:30:00", FMT.format(plan.getStartTime().getTime()));
        assertNull(plan.getCronExpression());
    }

    @Test
    void cronUnitStartsAtNextFireTime() {
        PlanInfo plan = new PlanInfo();
        // Taken before the call so that the computed next fire time must lie after it; with 0 30
        // 21 * * ? the start is today at 21:30:00 if that is still ahead, otherwise tomorrow's,
        // hence the one-day upper bound on the wait.
        long now = System.currentTimeMillis();
        // 传入的执行时间被忽略
        TaskUtils.fillPlanInfo("2000-01-01 00:00:00", "9999-12-31 23:59:59", 1, ExecuteIntervalUnitEnum.CRON.getKey(),
                "job1", "task", "plan1", true, plan, "0 30 21 * * ?");

        assertEquals("0 30 21 * * ?", plan.getCronExpression());
        Calendar start = plan.getStartTime();
        assertEquals(21, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, start.get(Calendar.MINUTE));
        assertEquals(0, start.get(Calendar.SECOND));
        long wait = start.getTimeInMillis() - now;
        assertTrue(wait > 0 && wait <= 24 * 3600 * 1000L, "next fire within a day: " + FMT.format(start.getTime()));
        assertEquals("9999-12-31 23:59:59", FMT.format(plan.getEndTime().getTime()));
    }
}
