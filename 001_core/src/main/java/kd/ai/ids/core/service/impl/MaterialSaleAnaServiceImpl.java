/*
 * Fetches one page of dimension values for a material sales analysis scheme from the IDS server,
 * with optional search text and first-level dimension filters, and returns the page object or
 * null.
 */
package kd.ai.ids.core.service.impl;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Objects;

import kd.ai.ids.core.response.BaseResult;
import kd.ai.ids.core.service.IIdsServerService;
import kd.ai.ids.core.service.IMaterialSaleAnaService;
import kd.ai.ids.core.service.Services;
import kd.bos.util.StringUtils;

/**
 * 物料销售分析
 */
public class MaterialSaleAnaServiceImpl implements IMaterialSaleAnaService {

    /**
     * 页码作为 current、每页条数作为 size 发送；空的 search 与一级维度列表不发送
     */
    @Override
    public JSONObject getFilterItemValueLevel(Long orgId, String subServiceId, String fschemeNumber, int current, int limit,
                                              String fdimtype, String search, List<String> fdim1levelList) {
        JSONObject paramsJo = new JSONObject();
        paramsJo.put("subServiceId", subServiceId);
        paramsJo.put("fschemeNumber", fschemeNumber);
        paramsJo.put("current", current);
        // Example: current 2 and limit 20 are sent as "current": 2 and "size": 20; the base of the
        // page numbering is left to the server.
        paramsJo.put("size", limit);
        paramsJo.put("fdimtype", fdimtype);
        if (StringUtils.isNotEmpty(search)) {
            paramsJo.put("search", search);
        }
        // A null list and an empty list are treated alike: the key is left out rather than sent
        // empty.
        if (fdim1levelList != null && !fdim1levelList.isEmpty()) {
            paramsJo.put("fdim1levelList", fdim1levelList);
        }
        BaseResult baseResult = Services.get(IIdsServerService.class).getBaseResultByPost(orgId, "/ids/data/sf/material/sale/ana/dim/list", paramsJo);
        // Null is returned on a non-success errcode or on a reply without data.
        if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS) && baseResult.getData() != null) {
            return baseResult.getDataAsJSONObject();
        }
        return null;
    }
}
