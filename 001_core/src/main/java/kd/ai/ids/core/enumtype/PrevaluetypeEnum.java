/*
 * Pairs each forecast value type id with a fixed display name. Its single constant, FQTY, has the
 * id fqty and a Chinese name.
 */
package kd.ai.ids.core.enumtype;

/**
 * 预测值类型
 * @see kd.ai.ids.core.constants.AppConstants
 */
public enum PrevaluetypeEnum {

    FQTY("fqty", "数量");

    private final String id;
    private final String name;

    PrevaluetypeEnum(String id, String name) {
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
