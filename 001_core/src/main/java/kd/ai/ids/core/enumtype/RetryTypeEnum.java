/*
 * Gives the two execution rounds integer keys 0 and 1, returned by getKey.
 */
package kd.ai.ids.core.enumtype;

/**
 * 查询任务的执行轮次：NORMAL 首次执行（可重试的失败会安排一次重试），RETRY 已是重试（失败即停止）
 */
public enum RetryTypeEnum {

    NORMAL(0),
    RETRY(1);

    private final int key;

    RetryTypeEnum(int key) {
        this.key = key;
    }

    public int getKey() {
        return this.key;
    }
}
