/*
 * Holds one filter business type; getId returns its id, the string materialsale.
 */
package kd.ai.ids.core.enumtype;

/**
 * 筛选项的业务类型
 */
public enum FilterItemBizTypeEnum {

    MATERIAL_SALE("materialsale");

    private final String id;

    FilterItemBizTypeEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }
}
