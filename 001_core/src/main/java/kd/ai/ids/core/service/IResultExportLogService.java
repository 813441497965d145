/*
 * Reads result export logs for a sub-service and an export date.
 */
package kd.ai.ids.core.service;

import java.util.List;
import java.util.Map;

import kd.ai.ids.core.entity.model.ResultExportLog;

/**
 * 结果导出日志
 */
public interface IResultExportLogService {
    /**
     * Returns every export log of that sub-service on the given date.
     */
    List<ResultExportLog> selectResultExportLogList(Long orgId, String subServiceId, String exportDate);

    /**
     * 以 "fmodeltypeid__resultType" 为键
     */
    Map<String, ResultExportLog> getFmodeltypeidResultTypeResultExportLogMap(Long orgId, String subServiceId, String exportDate);
}
