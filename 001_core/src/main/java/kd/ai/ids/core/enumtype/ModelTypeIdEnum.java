/*
 * Pairs each model type id string with its display name, and the two getters return them. To find
 * a constant by id, compare getId() rather than upper-casing the id for valueOf, because
 * znsj001010 keeps its lower-case name.
 */
package kd.ai.ids.core.enumtype;

/**
 * 模型分类枚举类
 * @see kd.ai.ids.core.constants.AppConstants
 */
public enum ModelTypeIdEnum {

    ZNSJ001001("znsj001001", "客户月度销售预测"),
    ZNSJ001002("znsj001002", "物料明细月度销售预测"),
    ZNSJ001003("znsj001003", "物料分组月度销售预测"),
    ZNSJ001004("znsj001004", "销售部门日销售预测"),
    ZNSJ001005("znsj001005", "销售分组月度销售预测"),
    ZNSJ001006("znsj001006", "物料明细周销售预测"),
    ZNSJ001007("znsj001007", "客户分组&物料分组月度销售预测"),
    ZNSJ001008("znsj001008", "客户分组&物料明细月度销售预测"),
    ZNSJ001009("znsj001009", "客户&物料分组月度销售预测"),
    znsj001010("znsj001010", "库存组织仓库物料明细周销售预测"),
    ;

    private final String id;
    private final String name;

    ModelTypeIdEnum(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
