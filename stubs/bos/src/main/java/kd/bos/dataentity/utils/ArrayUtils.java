// Stand-in for the host platform's array helper.
package kd.bos.dataentity.utils;

public class ArrayUtils {
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    private ArrayUtils() {
    }
}
