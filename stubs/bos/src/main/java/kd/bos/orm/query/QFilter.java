// Stand-in for the host platform's query filter: property, compare operator, value.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.DateProp;
import kd.bos.orm.MemoryStore;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Whether a row passes this filter; a path may go into entries and base data. */
    public boolean match(DynamicObject row) {
        List<Object> values = MemoryStore.values(row, property);
        if (values.isEmpty()) {
            values = Arrays.asList((Object) null);
        }
        for (Object v : values) {
            if (test(v)) {
                return true;
            }
        }
        return false;
    }

    private boolean test(Object v) {
        switch (cp) {
            case "=": return compare(v, value) == 0;
            case "!=": return compare(v, value) != 0;
            case ">": return v != null && compare(v, value) > 0;
            case ">=": return v != null && compare(v, value) >= 0;
            case "<": return v != null && compare(v, value) < 0;
            case "<=": return v != null && compare(v, value) <= 0;
            case "in": return in(v);
            case "like": return like(v);
            // Only =, !=, >, >=, <, <=, in and like are handled here, and any other operator
            // throws. The platform's filter also accepts operators such as "not in" and "is null".
            default: throw new IllegalArgumentException("unsupported compare: " + cp);
        }
    }

    private boolean in(Object v) {
        Collection<?> c = value instanceof Collection ? (Collection<?>) value
            : value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
        for (Object o : c) {
            if (compare(v, o) == 0) {
                return true;
            }
        }
        return false;
    }

    private boolean like(Object v) {
        if (v == null || value == null) {
            return false;
        }
        String regex = Pattern.quote(value.toString()).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
        return Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(v.toString()).matches();
    }

    /** Compares two values as numbers, dates, booleans or text; null sorts first. */
    public static int compare(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Date || b instanceof Date) {
            return DateProp.toDate(a).compareTo(DateProp.toDate(b));
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(bool(a), bool(b));
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null && (a instanceof Number || b instanceof Number)) {
            return x.compareTo(y);
        }
        return a.toString().compareTo(b.toString());
    }

    private static boolean bool(Object o) {
        return o instanceof Boolean ? (Boolean) o : "1".equals(o.toString()) || "true".equalsIgnoreCase(o.toString());
    }

    private static BigDecimal number(Object o) {
        if (o instanceof BigDecimal) {
            return (BigDecimal) o;
        }
        try {
            return new BigDecimal(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
