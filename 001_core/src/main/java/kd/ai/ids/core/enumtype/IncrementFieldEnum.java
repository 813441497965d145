/*
 * Encodes the increment-field flag as the integer 0 or 1 through getKey.
 */
package kd.ai.ids.core.enumtype;

/**
 * 是否增量字段
 */
public enum IncrementFieldEnum {

    NO(0),
    YES(1);

    private final int key;

    IncrementFieldEnum(int key) {
        this.key = key;
    }

    public int getKey() {
        return this.key;
    }
}
