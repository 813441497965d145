/*
 * Supplies the IDS connection parameters for an organization id.
 */
package kd.ai.ids.core.service;

import kd.ai.ids.core.response.parameter.IdsParameter;

/**
 * IDS 连接参数
 */
public interface IIdsParameterService {
    IdsParameter getIdsParameter(Long orgId);
}
