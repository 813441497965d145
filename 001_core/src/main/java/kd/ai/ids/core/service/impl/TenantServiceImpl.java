/*
 * Reads tenant information for an org, customer and data center from the IDS server. A successful
 * reply is cached as JSON for 5, and clearCache rebuilds the same key to evict it. A server that
 * is unavailable or denies permission gives a non-null TenantDTO marked unavailable, and any other
 * failure gives null.
 */
package kd.ai.ids.core.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Objects;

import kd.ai.ids.core.cache.AppCache;
import kd.ai.ids.core.enumtype.IdsPermissionEnum;
import kd.ai.ids.core.response.BaseResult;
import kd.ai.ids.core.response.server.TenantDTO;
import kd.ai.ids.core.service.IIdsServerService;
import kd.ai.ids.core.service.ITenantService;
import kd.ai.ids.core.service.Services;
import kd.bos.util.StringUtils;

public class TenantServiceImpl implements ITenantService {
    @Override
    public TenantDTO getTenantDTO(Long orgId, String customerId, String dbId) {
        // E.g. orgId 1, customer "c" and dbId "d" give "TenantDTO_1/c/d".
        String cacheKey = "TenantDTO_" + orgId + "/" + customerId + "/" + dbId;
        String cacheData = AppCache.get().get(cacheKey);
        if (StringUtils.isNotEmpty(cacheData)) {
            return JSON.parseObject(cacheData, TenantDTO.class);
        }
        TenantDTO tenantDTO = null;

        JSONObject paramsJo = new JSONObject();
        paramsJo.put("customerId", customerId);
        paramsJo.put("dataCenterId", dbId);
        // Uses a fixed 3000 timeout instead of the org's configured read timeout.
        BaseResult baseResult = Services.get(IIdsServerService.class).getBaseResultByPost(orgId, "/ids/ids/tenant/query", paramsJo, 3000);
        if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS) && baseResult.getData() != null) {
            JSONObject data = baseResult.getDataAsJSONObject();
            tenantDTO = data.toJavaObject(TenantDTO.class);
            AppCache.get().put(cacheKey, data.toJSONString(), 5);
        } else if (Objects.equals(baseResult.getErrcode(), BaseResult.SERVICE_UNAVAILABLE) || Objects.equals(baseResult.getErrcode(), BaseResult.NO_PERMISSION)) {
            tenantDTO = new TenantDTO();
            tenantDTO.setIdsPermission(IdsPermissionEnum.UNAVAILABLE.getKey());
        }
        return tenantDTO;
    }

    @Override
    public void clearCache(Long orgId, String customerId, String dbId) {
        // Must match the key format in getTenantDTO, or the entry would not be removed.
        String cacheKey = "TenantDTO_" + orgId + "/" + customerId + "/" + dbId;
        AppCache.get().remove(cacheKey);
    }
}
