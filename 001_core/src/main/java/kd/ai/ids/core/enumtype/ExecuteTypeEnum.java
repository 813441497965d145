/*
 * Gives manual and scheduled execution the integer keys 0 and 1.
 */
package kd.ai.ids.core.enumtype;

/**
 * 执行方式：手动、定时
 */
public enum ExecuteTypeEnum {

    MANUAL(0),
    CRONTAB(1);

    private final int key;

    ExecuteTypeEnum(int key) {
        this.key = key;
    }

    public int getKey() {
        return this.key;
    }
}
