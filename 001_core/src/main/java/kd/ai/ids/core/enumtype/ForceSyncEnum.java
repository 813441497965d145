/*
 * Gives the three sync modes integer keys 0 to 2 in declaration order, returned by getKey.
 */
package kd.ai.ids.core.enumtype;

/**
 * 租户模型同步方式：不同步、强制同步、产品版本变化时同步
 */
public enum ForceSyncEnum {

    NO(0),
    FORCE_UPDATE(1),
    UPGRADE_FORCE_UPDATE(2);

    private final int key;

    ForceSyncEnum(int key) {
        this.key = key;
    }

    public int getKey() {
        return this.key;
    }
}
