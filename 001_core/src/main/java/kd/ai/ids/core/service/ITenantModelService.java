package kd.ai.ids.core.service;

import java.util.List;

import kd.ai.ids.core.response.server.TenantModelInfoDTO;

/**
 * 租户模型同步
 */
public interface ITenantModelService {

    /**
     * 查询租户模型最新版本号、显示更新时间
     * @param orgId 组织Id
     * @param tenantId 租户Id
     */
    TenantModelInfoDTO getTenantModelInfo(Long orgId, String tenantId);

    /**
     * 同步模型
     */
    void syncTenantModel(Long orgId, String description, String tenantId, List<String> entityIds, String productVersion);

}
