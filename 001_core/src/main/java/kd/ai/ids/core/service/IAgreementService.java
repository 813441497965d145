package kd.ai.ids.core.service;

import kd.bos.context.RequestContext;

/**
 * 智能数据服务协议
 */
public interface IAgreementService {
    /**
     * 当前租户是否已签署协议
     */
    boolean hasGrantAgreement(RequestContext rc, String tenantId);
}
