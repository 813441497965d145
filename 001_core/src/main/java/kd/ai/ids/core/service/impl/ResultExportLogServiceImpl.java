/*
 * Fetches the result-export log entries for one sub-service and export date from the IDS server.
 * It then indexes them by model type id and result type, so a caller can find the log for one
 * model entity and analysis type. selectResultExportLogList returns null on failure or when there
 * is no data. The map method turns that null into an empty map, so callers of the map never see
 * null.
 */
package kd.ai.ids.core.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.ai.ids.core.entity.model.ResultExportLog;
import kd.ai.ids.core.response.BaseResult;
import kd.ai.ids.core.service.IIdsServerService;
import kd.ai.ids.core.service.IResultExportLogService;
import kd.ai.ids.core.service.Services;
import kd.bos.entity.plugin.support.util.CollectionUtils;

public class ResultExportLogServiceImpl implements IResultExportLogService {
    @Override
    public List<ResultExportLog> selectResultExportLogList(Long orgId, String subServiceId, String exportDate) {
        JSONObject paramsJo = new JSONObject();
        paramsJo.put("subServiceId", subServiceId);
        paramsJo.put("exportDate", exportDate);

        BaseResult baseResult = Services.get(IIdsServerService.class).getBaseResultByPost(orgId, "/ids/clientproxy/result/export/log/list", paramsJo);
        if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS) && baseResult.getData() != null) {
            // The data is turned back into JSON text and parsed as a list of ResultExportLog.
            return JSONArray.parseArray(baseResult.getDataAsJSONString(), ResultExportLog.class);
        }
        return null;
    }

    @Override
    public Map<String, ResultExportLog> getFmodeltypeidResultTypeResultExportLogMap(Long orgId, String subServiceId, String exportDate) {
        // Stays empty when the list is null or empty.
        Map<String, ResultExportLog> fmodeltypeidResultTypeLogMap = new HashMap<>();

        List<ResultExportLog> resultExportLogList = selectResultExportLogList(orgId, subServiceId, exportDate);
        if (!CollectionUtils.isEmpty(resultExportLogList)) {
            // 封装模型实体_分析类型下的日志信息；同一日重复导出时，后面的日志覆盖前面的
            fmodeltypeidResultTypeLogMap = resultExportLogList.stream()
                    .collect(Collectors.toMap(resultExportLog ->
                            resultExportLog.getFmodeltypeid() + "__" + resultExportLog.getResultType(), resultExportLog -> resultExportLog,
                            (previousLog, laterLog) -> laterLog));
        }

        return fmodeltypeidResultTypeLogMap;
    }
}
