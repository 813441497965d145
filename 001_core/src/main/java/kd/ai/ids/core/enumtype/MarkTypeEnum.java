/*
 * Encodes the two mark types as the strings bill and date, returned by getId.
 */
package kd.ai.ids.core.enumtype;

/**
 * 异常标记类型：按单据、按日期
 */
public enum MarkTypeEnum {

    BILL("bill"),
    DATE("date");

    private final String id;

    MarkTypeEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }
}
