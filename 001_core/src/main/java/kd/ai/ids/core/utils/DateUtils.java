/*
 * Parses date text and turns a "yy-MM..." string into the first or last instant of its month, in
 * the default time zone.
 */
package kd.ai.ids.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * 日期工具
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * 按格式解析日期；空文本为 null，格式不符时抛 IllegalArgumentException
     */
    public static Date parseDate(String text, String pattern) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        try {
            // A new SimpleDateFormat is made per call, since instances are not thread-safe.
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("unparseable date: " + text + " (" + pattern + ")", e);
        }
    }

    /**
     * "yy-MM-dd" 所在月的第一天 00:00:00（四位年份亦可）；只取年月，日不计（"24-02-30" 仍是 2024-02）
     */
    public static Date beginOfMonth(String date) {
        Calendar c = Calendar.getInstance();
        // Parsing stops after the month and the remaining "-dd" is ignored, which is why the day
        // never matters.
        c.setTime(parseDate(date, "yy-MM"));
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * "yy-MM-dd" 所在月的最后一天 23:59:59
     */
    public static Date endOfMonth(String date) {
        Calendar c = Calendar.getInstance();
        c.setTime(beginOfMonth(date));
        c.add(Calendar.MONTH, 1);
        // Trace: 2024-02-01 00:00:00 plus a month is 2024-03-01 00:00:00, and minus one second is
        // 2024-02-29 23:59:59.000.
        c.add(Calendar.SECOND, -1);
        return c.getTime();
    }
}
