// Stand-in for the host platform's SQL-layer string helper.
package kd.bos.ksql.util;

public class StringUtil {
    private StringUtil() {
    }

    public static String arrayToString(Object[] array, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; array != null && i < array.length; i++) {
            sb.append(i > 0 ? separator : "").append(array[i]);
        }
        return sb.toString();
    }
}
