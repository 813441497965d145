/*
 * Maps enabled and disabled to the strings "1" and "0", returned by getKey.
 */
package kd.ai.ids.core.enumtype;

/**
 * 启用状态
 */
public enum EnableEnum {

    AVAIL("1"),
    INVALID("0");

    private final String key;

    EnableEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }
}
