/*
 * Finds the largest non-null value of a list of doubles.
 */
package kd.ai.ids.core.utils;

import java.util.List;

/**
 * 数值工具
 */
public class MathUtils {

    private MathUtils() {
    }

    /**
     * 最大值，跳过 null 元素；列表为 null、为空或全为 null 时为 null
     */
    public static Double max(List<Double> numbers) {
        Double max = null;
        if (numbers != null) {
            for (Double n : numbers) {
                // A NaN taken first stays the result, since no number compares greater than NaN.
                if (n != null && (max == null || n > max)) {
                    max = n;
                }
            }
        }
        return max;
    }
}
