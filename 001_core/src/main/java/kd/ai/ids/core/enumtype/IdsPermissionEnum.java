/*
 * Gives no, yes and unavailable the integer keys 0, 1 and 2, returned by getKey.
 */
package kd.ai.ids.core.enumtype;

/**
 * 租户的智能数据服务权限；UNAVAILABLE 表示服务暂不可用
 */
public enum IdsPermissionEnum {

    NO(0),
    YES(1),
    UNAVAILABLE(2);

    private final int key;

    IdsPermissionEnum(int key) {
        this.key = key;
    }

    public int getKey() {
        return this.key;
    }
}
