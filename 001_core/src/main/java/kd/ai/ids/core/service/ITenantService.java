package kd.ai.ids.core.service;

import kd.ai.ids.core.response.server.TenantDTO;

/**
 * Tenant data seen by the server, distinct from the local tenant record; clearCache is expected to
 * drop whatever getTenantDTO may have cached for the same triple.
 */
public interface ITenantService {
    
    /**
     * 根据账号id，租户id，查询租户的信息
     * @param orgId 组织id
     * @param customerId 客户标识
     * @param dbId 数据中心标识
     * @return 结果
     */
    TenantDTO getTenantDTO(Long orgId, String customerId, String dbId);
    
    /**
     * 清理数据库以及接触到的缓存信息
     * @param orgId 组织id
     * @param customerId 客户标识
     * @param dbId 数据中心标识
     */
    void clearCache(Long orgId, String customerId, String dbId);
}
