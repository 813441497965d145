/*
 * Asks the IDS server whether a tenant has granted the service agreement by posting the tenant id
 * and reading the reply.
 */
package kd.ai.ids.core.service.impl;

import com.alibaba.fastjson.JSONObject;

import java.util.Objects;

import kd.ai.ids.core.response.BaseResult;
import kd.ai.ids.core.service.IAgreementService;
import kd.ai.ids.core.service.IIdsServerService;
import kd.ai.ids.core.service.Services;
import kd.bos.context.RequestContext;

/**
 * 智能数据服务协议
 */
public class AgreementServiceImpl implements IAgreementService {
    @Override
    public boolean hasGrantAgreement(RequestContext rc, String tenantId) {
        JSONObject paramsJo = new JSONObject();
        paramsJo.put("tenantId", tenantId);
        // The org id from the current request context is passed with the call; any non-success
        // errcode also yields false rather than an exception.
        BaseResult baseResult = Services.get(IIdsServerService.class).getBaseResultByPost(rc.getOrgId(), "/ids/clientproxy/agreement/grant/get", paramsJo);
        // 服务端返回租户的授权记录，没有授权时 data 为 null
        return Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS) && baseResult.getData() != null;
    }
}
