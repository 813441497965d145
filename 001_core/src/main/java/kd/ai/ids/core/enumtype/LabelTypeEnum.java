/*
 * Holds one label type, whose key source is returned by getKey.
 */
package kd.ai.ids.core.enumtype;

/**
 * 标签类型
 */
public enum LabelTypeEnum {

    SOURCE("source");

    private final String key;

    LabelTypeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }
}
