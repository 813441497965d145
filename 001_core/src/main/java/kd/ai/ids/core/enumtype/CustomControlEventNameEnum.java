/*
 * Holds one event name, createNewData, which getKey returns as a string.
 */
package kd.ai.ids.core.enumtype;

/**
 * 发给自定义控件的事件名
 */
public enum CustomControlEventNameEnum {

    CREATE_NEW_DATA("createNewData");

    private final String key;

    CustomControlEventNameEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }
}
