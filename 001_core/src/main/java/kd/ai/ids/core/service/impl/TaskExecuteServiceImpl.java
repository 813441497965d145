/*
 * Runs the client side of the IDS task cycle. uploadData opens a server execute log, reads each
 * table of the app's model (incrementally where a table has an increment field), PUTs each table
 * as JSON to a server-issued URL, then starts the server workflow and closes the log. queryData
 * polls that workflow, rescheduling itself while it runs and, on a first failure the server marks
 * retryable, creating a one-off schedule plan that repeats the query as a retry.
 * executeBizAssociateSchemeTask copies today's exported model results into business objects.
 * Increment watermarks carry over between runs through AppCache keys.
 */
package kd.ai.ids.core.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kd.ai.ids.core.cache.AppCache;
import kd.ai.ids.core.constants.AppConstants;
import kd.ai.ids.core.constants.BizAssociateSchemeFieldKeyConst;
import kd.ai.ids.core.entity.model.EntityCatalog;
import kd.ai.ids.core.entity.model.EntityTable;
import kd.ai.ids.core.entity.model.ResultExportLog;
import kd.ai.ids.core.entity.model.TableField;
import kd.ai.ids.core.enumtype.EnableEnum;
import kd.ai.ids.core.enumtype.ExecuteIntervalUnitEnum;
import kd.ai.ids.core.enumtype.RetryTypeEnum;
import kd.ai.ids.core.enumtype.TaskTypeEnum;
import kd.ai.ids.core.response.BaseResult;
import kd.ai.ids.core.response.server.TenantDTO;
import kd.ai.ids.core.service.IDataappService;
import kd.ai.ids.core.service.IIdsServerService;
import kd.ai.ids.core.service.IResultExportLogService;
import kd.ai.ids.core.service.ITaskExecuteService;
import kd.ai.ids.core.service.ITenantService;
import kd.ai.ids.core.service.Services;
import kd.ai.ids.core.utils.AwsS3Utils;
import kd.ai.ids.core.utils.CommonUtil;
import kd.ai.ids.core.utils.EntityUtils;
import kd.ai.ids.core.utils.TaskUtils;
import kd.ai.ids.core.utils.ThreadUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.server.JobDispatcherProxy;
import kd.bos.schedule.server.ScheduleService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 上传任务、查询任务与业务关联方案的执行。
 */
public class TaskExecuteServiceImpl implements ITaskExecuteService {
    private static final Log log = LogFactory.getLog(TaskExecuteServiceImpl.class);

    /**
     * Status strings that are written to the server execute log and also compared with the
     * workflow status the task query returns.
     */
    private static final String RUNNING = "RUNNING";
    private static final String SUCCESS = "SUCCESS";
    private static final String FAILED = "FAILED";

    /**
     * Looked up through Services on every call rather than held in a field.
     */
    private static IIdsServerService idsServer() {
        return Services.get(IIdsServerService.class);
    }

    /**
     * 拉取应用模型各表的数据（有增量字段的只取上次上传之后的行），逐表上传，再启动服务端工作流。
     */
    @Override
    public void uploadData(Long orgId, String modelVersionId, TenantDTO tenant, String appId, String taskName, int executeType) {
        String tenantId = tenant.getTenantId();
        JSONObject initJo = new JSONObject();
        initJo.put("tenantId", tenantId);
        initJo.put("appId", appId);
        initJo.put("taskName", taskName);
        initJo.put("modelVersionId", modelVersionId);
        initJo.put("executeType", executeType);
        initJo.put("taskType", TaskTypeEnum.UPLOAD.getKey());
        BaseResult initResult = idsServer().getBaseResultByPost(orgId, "/ids/clientproxy/execute/log/init", initJo);
        // Without an init result there is no log id to mark, so a failed init is written only to
        // the local log.
        if (!isSuccess(initResult)) {
            log.info("uploadData execute log init failed: {}", initResult.getDescription());
            return;
        }
        // Every later outcome, including exceptions, is reported against this log id.
        long logId = initResult.getDataAsJSONObject().getLongValue("id");
        try {
            EntityCatalog catalog = Services.get(IDataappService.class).getModelData(orgId, tenantId, appId);
            if (catalog == null) {
                updateLog(orgId, logId, FAILED, "no model of app " + appId);
                return;
            }
            // Object keys are collected in table order, one per table, including tables that had
            // no new rows, and are handed to the workflow.
            JSONArray objectKeys = new JSONArray();
            // 上传成功后才记下的各表增量值
            Map<String, String> increments = new HashMap<>();
            int rowCount = 0;
            List<EntityTable> tables = EntityUtils.getEntityTableList(catalog);
            for (EntityTable table : tables) {
                // One watermark per tenant, app, entity and table key, so the head and entry
                // tables of one entity advance independently.
                String cacheKey = String.format("IdsUploadIncrement_%s_%s_%s_%s", tenantId, appId, table.getEntityId(), table.getKey());
                JSONArray rows = readRows(table, headPkName(tables, table), cacheKey, increments);
                JSONObject pathJo = new JSONObject();
                pathJo.put("tenantId", tenantId);
                pathJo.put("appId", appId);
                pathJo.put("entityId", table.getEntityId());
                pathJo.put("tableName", table.getTableName());
                BaseResult pathResult = idsServer().getBaseResultByPost(orgId, "/ids/ids/object/auth/upload/path", pathJo);
                // A missing path aborts the whole run: tables already PUT stay uploaded, but no
                // watermark is saved, so their rows are read again next time.
                if (!isSuccess(pathResult)) {
                    updateLog(orgId, logId, FAILED, "no upload path for " + table.getTableName());
                    return;
                }
                // An empty table is still sent, as "[]"; dates use the normal date-time format. A
                // non-2xx reply throws and lands in the catch below.
                put(pathResult.getDataAsJSONObject().getString("url"), JSON.toJSONStringWithDateFormat(rows, AppConstants.NORMAL_DATETIME_FORMAT));
                objectKeys.add(pathResult.getDataAsJSONObject().getString("objectKey"));
                rowCount += rows.size();
            }
            JSONObject runJo = new JSONObject();
            runJo.put("tenantId", tenantId);
            runJo.put("appId", appId);
            runJo.put("taskName", taskName);
            runJo.put("modelVersionId", modelVersionId);
            runJo.put("executeLogId", logId);
            runJo.put("objectKeys", objectKeys);
            // The workflow receives the log id, which queryData later reads back from the task to
            // close the same log.
            BaseResult runResult = idsServer().getBaseResultByPost(orgId, "/ids/ids/app/customer/task/runwork", runJo);
            if (!isSuccess(runResult)) {
                updateLog(orgId, logId, FAILED, runResult.getDescription());
                return;
            }
            // Watermarks are committed only after the workflow has started, with Integer.MAX_VALUE
            // as their lifetime; any earlier failure keeps the previous watermarks, so the same
            // rows are read again.
            increments.forEach((k, v) -> AppCache.get().put(k, v, Integer.MAX_VALUE));
            // Example: 120 rows over 3 tables give "uploaded 120 rows in 3 objects, work task"
            // followed by the server's task id.
            updateLog(orgId, logId, SUCCESS, String.format("uploaded %d rows in %d objects, work task %s",
                    rowCount, objectKeys.size(), runResult.getDataAsJSONObject().getString("taskId")));
        } catch (Exception e) {
            // Any exception, whether from a query, the upload PUT or an unparsable watermark,
            // marks the log FAILED with its message.
            log.info(CommonUtil.getStackTrace(e));
            updateLog(orgId, logId, FAILED, e.getMessage());
        }
    }

    /**
     * 分录表所属单据头的主键字段名；单据头表为 null
     */
    private static String headPkName(List<EntityTable> tables, EntityTable table) {
        // A table with no parent entity id is a head table and gets no extra head key column.
        if (StringUtils.isEmpty(table.getParentEntityId())) {
            return null;
        }
        for (EntityTable head : tables) {
            // Entry and head tables share the entity id; the match is the table of that entity
            // that has no parent. The result is null when no such table exists.
            if (StringUtils.isEmpty(head.getParentEntityId()) && head.getEntityId().equals(table.getEntityId())) {
                return head.getPkFiledName();
            }
        }
        return null;
    }

    /**
     * 读一张表的行（有增量字段时只取 cacheKey 所存值之后的行），列名取仓库表字段名，带主键（分录行另带单据头主键）；
     * 分录表按 "分录.字段" 查询，每个分录行一行。增量值为日期，存毫秒数，记入 increments。
     */
    private JSONArray readRows(EntityTable table, String headPkName, String cacheKey, Map<String, String> increments) {
        String lastIncrement = AppCache.get().get(cacheKey);
        String incrementField = table.getIncrementField();
        // There is no filter on the first run (no stored watermark) or for tables without an
        // increment field, so the whole table is read.
        QFilter[] filters = StringUtils.isEmpty(incrementField) || StringUtils.isEmpty(lastIncrement) ? new QFilter[0]
                : new QFilter[]{new QFilter(incrementField, ">", new Date(Long.parseLong(lastIncrement)))};
        // Entry fields are selected as "key.field", which yields one result row per entry row.
        String prefix = StringUtils.isEmpty(table.getParentEntityId()) ? "" : table.getKey() + ".";
        List<String> select = new ArrayList<>();
        select.add(prefix + "id");
        for (TableField field : table.getFields()) {
            select.add(prefix + field.getFieldName());
        }
        // The increment field is added without prefix when missing, so its value can be read for
        // the watermark.
        if (StringUtils.isNotEmpty(incrementField) && !select.contains(incrementField)) {
            select.add(incrementField);
        }
        JSONArray rows = new JSONArray();
        Date maxIncrement = null;
        for (DynamicObject row : QueryServiceHelper.query(table.getEntityId(), StringUtils.join(select, ","), filters)) {
            // An ordered JSONObject keeps the columns in select order in the uploaded JSON.
            JSONObject rowJo = new JSONObject(true);
            if (StringUtils.isNotEmpty(table.getPkFiledName())) {
                rowJo.put(table.getPkFiledName(), row.get(prefix + "id"));
            }
            if (headPkName != null) {
                // For entry tables, the value read under "id" is written under the head table's
                // primary key name.
                rowJo.put(headPkName, row.get("id"));
            }
            for (TableField field : table.getFields()) {
                // EntityUtils translates each entity field name into the warehouse field key used
                // as the column name.
                rowJo.put(EntityUtils.getFieldKeyByFieldName(field.getFieldName(), table), row.get(prefix + field.getFieldName()));
            }
            rows.add(rowJo);
            Object increment = StringUtils.isEmpty(incrementField) ? null : row.get(incrementField);
            // Only Date values count; other types and nulls never move the watermark.
            if (increment instanceof Date && (maxIncrement == null || ((Date) increment).after(maxIncrement))) {
                maxIncrement = (Date) increment;
            }
        }
        if (maxIncrement != null) {
            // Stored as epoch milliseconds; the next run's ">" filter then skips rows whose
            // timestamp equals this maximum.
            increments.put(cacheKey, String.valueOf(maxIncrement.getTime()));
        }
        log.info("readRows {} {}: {} rows since {}", table.getEntityId(), table.getKey(), rows.size(), lastIncrement);
        return rows;
    }

    /**
     * Sends the body as UTF-8 JSON with HTTP PUT. The stream is closed before the status is read,
     * and any non-2xx status throws IOException, e.g. 403, since 403 / 100 = 4.
     */
    private static void put(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("PUT");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int code = conn.getResponseCode();
        conn.disconnect();
        if (code / 100 != 2) {
            throw new IOException("PUT " + url + " answered " + code);
        }
    }

    /**
     * 查询服务端工作流状态：运行中则稍后再查；成功则更新执行日志；失败时可重试的首次执行计划一次重试，否则结束。
     */
    @Override
    public void queryData(Long orgId, String subServiceId, String appId, TenantDTO tenant, String taskName, int executeType, int retryType, long executeUserId) {
        JSONObject paramsJo = new JSONObject();
        paramsJo.put("tenantId", tenant.getTenantId());
        paramsJo.put("appId", appId);
        paramsJo.put("taskName", taskName);
        BaseResult baseResult = idsServer().getBaseResultByPost(orgId, "/ids/ids/app/customer/task/query", paramsJo);
        // A failed query is only logged: there is no log update and no further polling for this
        // task.
        if (!isSuccess(baseResult)) {
            log.info("queryData {} failed: {}", taskName, baseResult.getDescription());
            return;
        }
        JSONObject task = baseResult.getDataAsJSONObject();
        String status = task.getString("status");
        // The log id comes back from the server task; it is the one uploadData passed to runwork.
        long logId = task.getLongValue("executeLogId");
        log.info("queryData task {} status {}", task.getString("taskId"), status);
        if (RUNNING.equals(status)) {
            // While the status is RUNNING, the same call with the same arguments is scheduled
            // again after the query interval, so polling continues until another status arrives.
            ThreadUtils.schedule(() -> queryData(orgId, subServiceId, appId, tenant, taskName, executeType, retryType, executeUserId),
                    queryIntervalSeconds(), TimeUnit.SECONDS);
        } else if (SUCCESS.equals(status)) {
            updateLog(orgId, logId, SUCCESS, "work task " + task.getString("taskId") + " succeeded");
        } else if (task.getBooleanValue("retryable") && retryType == RetryTypeEnum.NORMAL.getKey()) {
            planQueryRetry(orgId, subServiceId, appId, tenant, taskName, executeType, executeUserId);
        } else {
            updateLog(orgId, logId, FAILED, task.getString("reason"));
        }
    }

    /** 再查间隔与重试延时（秒），可由系统属性 ids.query.interval.seconds 设置 */
    private static long queryIntervalSeconds() {
        // Long.getLong falls back to 60 when the property is unset or is not a valid long.
        return Long.getLong("ids.query.interval.seconds", 60);
    }

    /**
     * 计划一次查询任务的重试：作业与计划编号为 subServiceId + 后缀，只执行一次，参数 retryType = RETRY。
     */
    private void planQueryRetry(Long orgId, String subServiceId, String appId, TenantDTO tenant, String taskName, int executeType, long executeUserId) {
        String jobId = subServiceId + AppConstants.IDS_QUERY_TASK_SCHEDULE_TYPE_ID_SUFFIX;
        // TaskUtils.deletePlan is called with the same job id before the job and plan are
        // recreated under it.
        TaskUtils.deletePlan(jobId);
        Map<String, Object> params = new HashMap<>(16);
        params.put("orgId", orgId);
        params.put("taskType", TaskTypeEnum.QUERY.getKey());
        params.put("subServiceId", subServiceId);
        params.put("appId", appId);
        params.put("taskName", taskName);
        params.put("tenantId", tenant.getTenantId());
        params.put("executeType", executeType);
        // The scheduled run receives RETRY, which stops queryData from planning yet another retry.
        params.put("retryType", RetryTypeEnum.RETRY.getKey());
        params.put("executeUserId", executeUserId);
        JobInfo jobInfo = new JobInfo();
        TaskUtils.fillJobInfo(executeUserId, jobId, params, taskName, true, jobInfo);
        // The job is saved before the plan that refers to it by jobId is created.
        ScheduleService.getInstance().getObjectFactory().getJobDao().save(jobInfo);
        // Example: with the default interval of 60 seconds, the plan starts one minute from now.
        String executeTime = new SimpleDateFormat(AppConstants.NORMAL_DATETIME_FORMAT)
                .format(new Date(System.currentTimeMillis() + queryIntervalSeconds() * 1000));
        PlanInfo planInfo = new PlanInfo();
        TaskUtils.fillPlanInfo(executeTime, AppConstants.IDS_COMMON_PLAN_END_TIME, 1, ExecuteIntervalUnitEnum.NONE.getKey(),
                jobId, taskName, jobId, true, planInfo, null);
        String planId = new JobDispatcherProxy().createPlan(planInfo);
        log.info("planQueryRetry {} at {} planId:{}", jobId, executeTime, planId);
    }

    /**
     * 对每个启用的方案：取其结果导出日志的结果文件（JSON 行），按分录 field_mapping_entry（resultfield → bizfield）
     * 找到业务对象 bizobj 的行，把结果字段 quotefield 的值写入 bizobjfield 并保存。
     */
    @Override
    public void executeBizAssociateSchemeTask(DynamicObject[] schemes) {
        RequestContext rc = RequestContext.get();
        TenantDTO tenant = Services.get(ITenantService.class).getTenantDTO(rc.getOrgId(), rc.getTenantId(), rc.getAccountId());
        // Only export logs dated today, in the normal date format, are considered.
        String exportDate = new SimpleDateFormat(AppConstants.NORMAL_DATE_FORMAT).format(new Date());
        for (DynamicObject scheme : schemes) {
            String number = scheme.getString(BizAssociateSchemeFieldKeyConst.KEY_NUMBER);
            // Schemes whose status differs from the enabled key are skipped.
            if (!Objects.equals(EnableEnum.AVAIL.getKey(), scheme.getString(BizAssociateSchemeFieldKeyConst.KEY_STATUS))) {
                log.info("scheme {} is not enabled", number);
                continue;
            }
            String subServiceId = Services.get(IDataappService.class).getSubServiceId(rc.getOrgId(), tenant.getTenantId(),
                    scheme.getString(BizAssociateSchemeFieldKeyConst.KEY_APPID));
            // Looked up by "modeltypeid__resulttype", the key format that the export log service
            // uses for its map.
            ResultExportLog exportLog = Services.get(IResultExportLogService.class)
                    .getFmodeltypeidResultTypeResultExportLogMap(rc.getOrgId(), subServiceId, exportDate)
                    .get(scheme.getString(BizAssociateSchemeFieldKeyConst.KEY_MODELTYPEID) + "__" + scheme.getString(BizAssociateSchemeFieldKeyConst.KEY_RESULTTYPE));
            if (exportLog == null) {
                log.info("scheme {} has no result export log on {}", number, exportDate);
                continue;
            }
            DynamicObjectCollection mappings = scheme.getDynamicObjectCollection(AppConstants.ENTITY_ID_IDS_FIELD_MAPPING_ENTRY);
            // Without mappings there would be no filters, and every row of the business object
            // would be loaded and overwritten.
            if (mappings.isEmpty()) {
                log.info("scheme {} has no field mapping", number);
                continue;
            }
            String bizObj = scheme.getString(BizAssociateSchemeFieldKeyConst.KEY_BIZOBJ);
            String bizObjField = scheme.getString(BizAssociateSchemeFieldKeyConst.KEY_BIZOBJFIELD);
            String valueKey = scheme.getString(BizAssociateSchemeFieldKeyConst.KEY_QUOTEFIELD);
            List<DynamicObject> changed = new ArrayList<>();
            // Each non-blank line of the result file is parsed as one JSON object.
            for (String line : AwsS3Utils.readS3File2LineList(exportLog.getUrl())) {
                if (StringUtils.isBlank(line)) {
                    continue;
                }
                JSONObject result = JSON.parseObject(line);
                List<QFilter> filters = new ArrayList<>();
                for (DynamicObject mapping : mappings) {
                    // One equality filter per mapping: the business field must equal the result
                    // row's value for the mapped result field.
                    filters.add(new QFilter(mapping.getString("bizfield"), "=", result.get(mapping.getString("resultfield"))));
                }
                for (DynamicObject bizRow : BusinessDataServiceHelper.load(bizObj, "id," + bizObjField, filters.toArray(new QFilter[0]))) {
                    // Overwrites the target field with the result's quote field value; a row
                    // matched by several lines is loaded and added once for each of them.
                    bizRow.set(bizObjField, result.get(valueKey));
                    changed.add(bizRow);
                }
            }
            // One save per scheme after all lines are processed; an empty list is still passed to
            // save.
            SaveServiceHelper.save(changed.toArray(new DynamicObject[0]));
            log.info("scheme {} wrote {} rows of {}", number, changed.size(), bizObj);
        }
    }

    private void updateLog(Long orgId, long logId, String status, String description) {
        JSONObject paramsJo = new JSONObject();
        paramsJo.put("id", logId);
        paramsJo.put("status", status);
        paramsJo.put("description", description);
        // The server reply is ignored; a failed update shows only in the local log line below.
        idsServer().getBaseResultByPost(orgId, "/ids/clientproxy/execute/log/update/status", paramsJo);
        log.info("execute log {} -> {} {}", logId, status, description);
    }

    private static boolean isSuccess(BaseResult baseResult) {
        // Data is required as well as success because callers read the data object directly.
        return Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS) && baseResult.getData() != null;
    }
}
