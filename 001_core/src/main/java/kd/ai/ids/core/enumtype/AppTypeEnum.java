/*
 * Names the two app types by string key and finds a type from its key.
 */
package kd.ai.ids.core.enumtype;

/**
 * 应用类型；key 是订阅列表的属性名，也拼在控件标识里，故不含下划线。声明顺序即显示顺序
 */
public enum AppTypeEnum {

    FORECAST("forecast"),
    ANALYSIS("analysis");

    private final String key;

    AppTypeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    /**
     * 按 key 查找（忽略大小写），未知时为 null
     */
    public static AppTypeEnum fromKey(String key) {
        // Case-insensitive scan in declaration order. A null key matches nothing and yields null;
        // fromKey("Forecast") returns FORECAST.
        for (AppTypeEnum e : values()) {
            if (e.key.equalsIgnoreCase(key)) {
                return e;
            }
        }
        return null;
    }
}
