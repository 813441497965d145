/*
 * Maps six subscription states to integer codes 0 to 5; getKey returns the code, and there is no
 * reverse lookup.
 */
package kd.ai.ids.core.enumtype;

/**
 * 应用订阅状态（服务端 status）
 */
public enum AppStatusEnum {

    INIT(0),
    ONLINE(1),
    OFFLINE(2),
    APPLY_ONLINE(3),
    WAIT_ACTIVE(4),
    APPLY_OFFLINE(5);

    private final int key;

    AppStatusEnum(int key) {
        this.key = key;
    }

    public int getKey() {
        return this.key;
    }
}
