/*
 * Maps three platform modes to their sales forecast app ids and looks a mode up by id.
 */
package kd.ai.ids.core.enumtype;

/**
 * 各平台模式下的销售预测应用
 */
public enum DataappSalesForecastEnum {

    IDS_APP_COSMIC("1001"),
    IDS_APP_K3CLOUDULTIMATE("1002"),
    IDS_APP_CONSTELLATION("1003");

    private final String id;

    DataappSalesForecastEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    /**
     * 按应用 id 查找，不是销售预测应用时为 null
     */
    public static DataappSalesForecastEnum getIdAppById(String appId) {
        // Exact, case-sensitive match. A null appId returns null because equals(null) is false,
        // and "1001" returns the first constant.
        for (DataappSalesForecastEnum e : values()) {
            if (e.id.equals(appId)) {
                return e;
            }
        }
        return null;
    }
}
