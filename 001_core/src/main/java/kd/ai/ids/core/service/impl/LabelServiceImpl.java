/*
 * Wraps three label operations: reading a tenant's label keys from the IDS server, deriving the
 * platform source code from the license mode, and posting a label to be saved. The two server
 * calls follow the same post-and-check pattern; the platform code needs no network call.
 */
package kd.ai.ids.core.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Objects;

import kd.ai.ids.core.query.label.LabelQuery;
import kd.ai.ids.core.response.BaseResult;
import kd.ai.ids.core.service.IIdsServerService;
import kd.ai.ids.core.service.ILabelService;
import kd.ai.ids.core.service.Services;
import kd.bos.license.api.ILicenseService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;

/**
 * 标签：租户的标签 key、平台来源编码、保存标签
 */
public class LabelServiceImpl implements ILabelService {
    private static final Log log = LogFactory.getLog(LabelServiceImpl.class);

    @Override
    public JSONArray getLabelTypeKeysJa(Long orgId, String tenantId) {
        JSONObject paramsJo = new JSONObject();
        paramsJo.put("tenantId", tenantId);
        BaseResult baseResult = Services.get(IIdsServerService.class).getBaseResultByPost(orgId, "/ids/label/relation/list/biz/tag", paramsJo);
        // 失败时为 null：应用选择请求不带 labelKeys
        if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS) && baseResult.getData() != null) {
            return baseResult.getDataAsJSONArray();
        }
        return null;
    }

    /**
     * 与 DataappServiceImpl.getSalesForecastAppIdByPlatformCode 同样按平台模式区分：1、2 各自一码，其余为 mode3
     */
    @Override
    public String getPlatformCode() {
        int modeType = ServiceFactory.getService(ILicenseService.class).getModeType();
        // Example: mode type 2 gives "mode2", while 0, 3 or 7 all give "mode3"; a single code is
        // returned, never a list.
        return "mode" + (modeType == 1 || modeType == 2 ? modeType : 3);
    }

    @Override
    public void save(Long orgId, LabelQuery labelQuery) {
        // Round-trips the query bean through fastjson so that its properties become the request
        // body under fastjson's property names.
        JSONObject paramsJo = JSON.parseObject(JSON.toJSONString(labelQuery));
        BaseResult baseResult = Services.get(IIdsServerService.class).getBaseResultByPost(orgId, "/ids/label/save", paramsJo);
        // The result is only logged; a failed save neither throws nor reports back to the caller.
        log.info("save label {} errcode: {}", labelQuery.getLabelKey(), baseResult.getErrcode());
    }
}
