/*
 * Encodes the outlier flag as the string "1" or "0" through getId.
 */
package kd.ai.ids.core.enumtype;

/**
 * 是否异常值
 */
public enum IsOutlierEnum {

    YES("1"),
    NO("0");

    private final String id;

    IsOutlierEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }
}
