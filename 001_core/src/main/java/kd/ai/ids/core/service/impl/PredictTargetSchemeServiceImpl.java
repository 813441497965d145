/*
 * Loads the saved prediction target scheme for a tenant and sub-service from the IDS server,
 * converting the returned JSON into a PredictTargetScheme bean or returning null.
 */
package kd.ai.ids.core.service.impl;

import com.alibaba.fastjson.JSONObject;

import java.util.Objects;

import kd.ai.ids.core.entity.model.PredictTargetScheme;
import kd.ai.ids.core.response.BaseResult;
import kd.ai.ids.core.service.IIdsServerService;
import kd.ai.ids.core.service.IPredictTargetSchemeService;
import kd.ai.ids.core.service.Services;

/**
 * 预测目标方案
 */
public class PredictTargetSchemeServiceImpl implements IPredictTargetSchemeService {
    @Override
    public PredictTargetScheme getPredictTargetScheme(Long orgId, String tenantId, String subServiceId) {
        JSONObject paramsJo = new JSONObject();
        paramsJo.put("tenantId", tenantId);
        paramsJo.put("subServiceId", subServiceId);
        BaseResult baseResult = Services.get(IIdsServerService.class).getBaseResultByPost(orgId, "/ids/data/predict/target/scheme/get", paramsJo);
        // 未保存过方案时 data 为 null
        if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS) && baseResult.getData() != null) {
            // fastjson maps the data object onto the bean by property name; keys with no matching
            // property are dropped.
            return baseResult.getDataAsJSONObject().toJavaObject(PredictTargetScheme.class);
        }
        return null;
    }
}
