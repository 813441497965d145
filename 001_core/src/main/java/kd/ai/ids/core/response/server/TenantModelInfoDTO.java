/*
 * Pairs the synced structure count with the sync mode; both are boxed, so either is null until
 * set.
 */
package kd.ai.ids.core.response.server;

/**
 * 租户模型信息：count 为已同步的实体结构数（0 表示从未上传），forceSync 为同步方式
 */
public class TenantModelInfoDTO {
    private Integer count;
    private Integer forceSync;

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getForceSync() {
        return forceSync;
    }

    public void setForceSync(Integer forceSync) {
        this.forceSync = forceSync;
    }
}
