/*
 * Gives the three task types integer keys 0, 1 and 2, returned by getKey.
 */
package kd.ai.ids.core.enumtype;

/**
 * 任务类型：通用维护、上传数据、查询结果
 */
public enum TaskTypeEnum {

    COMMON(0),
    UPLOAD(1),
    QUERY(2);

    private final int key;

    TaskTypeEnum(int key) {
        this.key = key;
    }

    public int getKey() {
        return this.key;
    }
}
