/*
 * Maps NO and YES to the int keys 0 and 1 that getKey returns.
 */
package kd.ai.ids.core.enumtype;

/**
 * 是否枚举类
 * @see kd.ai.ids.core.constants.AppConstants
 */
public enum YesNoEnum {

    NO(0),
    YES(1);
    private final int key;

    YesNoEnum(int key) {
        this.key = key;
    }

    public int getKey() {
        return this.key;
    }
}
