package kd.ai.ids.core.service;

import kd.ai.ids.core.entity.model.PredictTargetScheme;

/**
 * 预测目标方案
 */
public interface IPredictTargetSchemeService {
    /**
     * 已保存的方案，没有时为 null
     */
    PredictTargetScheme getPredictTargetScheme(Long orgId, String tenantId, String subServiceId);
}
