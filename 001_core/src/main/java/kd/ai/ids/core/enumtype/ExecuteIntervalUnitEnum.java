/*
 * Lists eight interval units with integer keys 0 to 7. There is no lookup by key, so callers
 * compare getKey values themselves.
 */
package kd.ai.ids.core.enumtype;

/**
 * 执行间隔单位，0..6 与 TaskUtils.getRepeatModeByExecuteIntervalUnit 一一对应，CRON 按表达式执行
 */
public enum ExecuteIntervalUnitEnum {

    NONE(0),
    MINUTES(1),
    DAYS(2),
    WEEKS(3),
    MONTHS(4),
    YEARS(5),
    CUSTOMIZE(6),
    CRON(7);

    private final int key;

    ExecuteIntervalUnitEnum(int key) {
        this.key = key;
    }

    public int getKey() {
        return this.key;
    }
}
