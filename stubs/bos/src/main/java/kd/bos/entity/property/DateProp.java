// Stand-in for the host platform's date property: holds a java.util.Date.
package kd.bos.entity.property;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DateProp extends DynamicProperty {
    @Override
    public Object convert(Object v) {
        return toDate(v);
    }

    /** Date, Calendar, epoch millis, or "yyyy-MM-dd[ HH:mm:ss]" text to a Date. */
    public static Date toDate(Object v) {
        if (v == null || "".equals(v)) {
            return null;
        }
        if (v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Calendar) {
            return ((Calendar) v).getTime();
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString().trim();
        try {
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + s, e);
        }
    }
}
