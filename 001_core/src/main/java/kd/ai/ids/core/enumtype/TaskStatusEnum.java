/*
 * Maps the disabled and enabled task states to integer keys 0 and 1.
 */
package kd.ai.ids.core.enumtype;

/**
 * 任务状态
 */
public enum TaskStatusEnum {

    DISABLE(0),
    ENABLE(1);

    private final int key;

    TaskStatusEnum(int key) {
        this.key = key;
    }

    public int getKey() {
        return this.key;
    }
}
