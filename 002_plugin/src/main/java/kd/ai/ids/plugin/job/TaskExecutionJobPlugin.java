/*
 * Runs one scheduled job: it reads the job parameters from a map, resolves the tenant for the
 * request context, and stops when no tenant is found or when, outside unit tests, that tenant
 * differs from the tenantId parameter. It then branches on the task type. A common maintenance run
 * does four things in order: it rebuilds changed scheduled jobs and plans from the server's task
 * list, pushes tenant base info, may recreate the common task, and may start a tenant model sync.
 * Upload and query runs hand off to the task-execute service, tagged with the crontab execute
 * type. Server calls go through the IDS server service as POSTs with a JSON body keyed by tenant
 * id.
 */
package kd.ai.ids.plugin.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.ai.ids.core.constants.AppConstants;
import kd.ai.ids.core.enumtype.ExecuteTypeEnum;
import kd.ai.ids.core.enumtype.ForceSyncEnum;
import kd.ai.ids.core.enumtype.RetryTypeEnum;
import kd.ai.ids.core.enumtype.TaskStatusEnum;
import kd.ai.ids.core.enumtype.TaskTypeEnum;
import kd.ai.ids.core.enumtype.YesNoEnum;
import kd.ai.ids.core.response.BaseResult;
import kd.ai.ids.core.response.parameter.IdsParameter;
import kd.ai.ids.core.response.server.TaskQueryResult;
import kd.ai.ids.core.response.server.TenantDTO;
import kd.ai.ids.core.response.server.TenantModelInfoDTO;
import kd.ai.ids.core.service.IDataappService;
import kd.ai.ids.core.service.IIdsParameterService;
import kd.ai.ids.core.service.IIdsServerService;
import kd.ai.ids.core.service.ITaskExecuteService;
import kd.ai.ids.core.service.ITaskService;
import kd.ai.ids.core.service.ITenantModelService;
import kd.ai.ids.core.service.ITenantService;
import kd.ai.ids.core.service.Services;
import kd.ai.ids.core.utils.TaskUtils;
import kd.ai.ids.plugin.tool.CommonTools;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobDao;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.ObjectFactory;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.api.ScheduleDao;
import kd.bos.schedule.api.TaskDao;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.server.JobDispatcherProxy;
import kd.bos.schedule.server.ScheduleService;
import kd.bos.service.KDDateFormatUtils;
import kd.bos.threads.ThreadPools;

import org.apache.commons.lang3.StringUtils;

public class TaskExecutionJobPlugin extends AbstractTask {

    private static final Log log = LogFactory.getLog(TaskExecutionJobPlugin.class);

    /**
     * Each service is looked up once, through the Services registry, when the plugin instance is
     * created.
     */
    private final IIdsServerService idsServerService = Services.get(IIdsServerService.class);

    private final ITaskExecuteService taskExecuteService = Services.get(ITaskExecuteService.class);

    private final ITenantService tenantService = Services.get(ITenantService.class);

    private final IDataappService dataappService = Services.get(IDataappService.class);

    private final ITaskService taskService = Services.get(ITaskService.class);

    /**
     * Only a missing key or a null value falls back to the default; any other value, including an
     * empty string, comes back unchanged, and callers then call toString on it.
     */
    private Object getOrDefault(Map<String, Object> paramsMap, String key, Object defaultVal) {
        Object o = paramsMap.get(key);
        return o == null ? defaultVal : o;
    }

    @Override
    public void execute(RequestContext rc, Map<String, Object> paramsMap) throws KDException {
        log.info("#####JobExecutionPlugin execute params: {} \n rc.getTenantId: {}, rc.getAccountId:{}"
            , JSONObject.toJSONString(paramsMap), rc.getTenantId(), rc.getAccountId());

        // Each value goes through toString before parsing, so a number may arrive as a Number or a
        // String; for example, orgId given as 1001 or "1001" both yield 1001, and a missing orgId
        // becomes 0.
        long orgId = Long.parseLong(getOrDefault(paramsMap, "orgId", 0).toString());
        int taskType = Integer.parseInt(getOrDefault(paramsMap, "taskType", TaskTypeEnum.COMMON.getKey()).toString());
        String modelVersionId = getOrDefault(paramsMap, "modelVersionId", "").toString();
        String subServiceId = getOrDefault(paramsMap, "subServiceId", "").toString();
        String appId = getOrDefault(paramsMap, "appId", "").toString();
        String taskName = getOrDefault(paramsMap, "taskName", "").toString();
        String taskParamTenantId = getOrDefault(paramsMap, "tenantId", "").toString();
        // executeUserId and retryType check for null directly, with the same effect as
        // getOrDefault; with no user id, runByUserId is 0.
        long runByUserId = paramsMap.get("executeUserId") != null ? Long.parseLong(paramsMap.get("executeUserId").toString()) : 0;
        boolean isUnitTest = Boolean.parseBoolean(getOrDefault(paramsMap, "isUnitTest", false).toString());
        int retryType = paramsMap.get("retryType") != null ? Integer.parseInt(paramsMap.get("retryType").toString()):RetryTypeEnum.NORMAL.getKey();

        // The tenant is found by org id together with the context's tenant and account ids; a null
        // result ends the run before any work is done.
        TenantDTO executeTenantDTO = tenantService.getTenantDTO(orgId, rc.getTenantId(), rc.getAccountId());
        if (executeTenantDTO == null) {
            log.info("#####executeTenantDTO is null with customerId:{}, dbId:{}", rc.getTenantId(), rc.getAccountId());
            return;
        }
        // The comparison ignores case, so "ABC" matches "abc"; a missing tenantId parameter
        // becomes "" and fails the check unless isUnitTest is true.
        if (!isUnitTest && !StringUtils.equalsIgnoreCase(executeTenantDTO.getTenantId(), taskParamTenantId)) {
            log.info("#####executeTenantDTO is null OR executeTenantId:{} different from setting taskParamTenantId:{} with paramsMap:{}",
                    executeTenantDTO.getTenantId(), taskParamTenantId, JSONObject.toJSONString(paramsMap));
            return;
        }

        if (taskType == TaskTypeEnum.COMMON.getKey()) { // 常规任务
            log.info("execute commonTask");
            // Jobs and plans are synced before base info and the common-task rebuild, and the
            // model sync comes last; it runs on a pool thread, so execute may return before it
            // finishes.
            syncNeedUpdateTaskList2K3Cloud(executeTenantDTO, runByUserId, orgId);
            syncTenantInfo(orgId, executeTenantDTO);
            rebuildCommonTask(orgId, runByUserId, executeTenantDTO);
            forceSyncTenantModel(runByUserId, orgId, executeTenantDTO,
                    ResManager.loadKDString("定时维护任务自动同步租户领域模型", "TaskExecutionJobPlugin_0", "ai-ids-plugin", new Object[0]));
        } else if (taskType == TaskTypeEnum.UPLOAD.getKey()) { // 上传任务
            log.info("execute uploadTask");

            // Upload runs are keyed by modelVersionId; the CRONTAB execute type marks the call as
            // a scheduled run.
            taskExecuteService.uploadData(orgId, modelVersionId, executeTenantDTO, appId, taskName, ExecuteTypeEnum.CRONTAB.getKey());
        } else if (taskType == TaskTypeEnum.QUERY.getKey()) { // 查询任务
            log.info("execute queryTask");
            // 如果应用没上线,查询任务不允许执行.
            if(!dataappService.appIsOnline(orgId,executeTenantDTO.getTenantId(),appId)){
                log.info("The application is not online and queryTask {} interrupted.",subServiceId);
                return;
            }
            // Unlike the upload path, query runs also pass the retry type, which defaults to
            // NORMAL, and the executing user.
            taskExecuteService.queryData(orgId, subServiceId, appId, executeTenantDTO, taskName, ExecuteTypeEnum.CRONTAB.getKey(),retryType,runByUserId);
        }
    }

    /**
     * 重建常规任务
     */
    private void rebuildCommonTask(long orgId, long runByUserId, TenantDTO executeTenantDTO) {
        // Asks the server for the tenant's extra settings; an error code other than SUCCESS skips
        // the rebuild without logging.
        JSONObject paramsJo = new JSONObject();
        paramsJo.put("tenantId", executeTenantDTO.getTenantId());
        IIdsServerService idsServerService = Services.get(IIdsServerService.class);
        BaseResult baseResultByPost = idsServerService.getBaseResultByPost(orgId, "/ids/clientproxy/tenant/extra/get", paramsJo);
        if (Objects.equals(baseResultByPost.getErrcode(), BaseResult.SUCCESS)) {
            JSONObject dataJo = baseResultByPost.getDataAsJSONObject();
            // Null data counts as a rebuild request; otherwise getIntValue gives 0 for a missing
            // field, and the rebuild happens only when the value equals the YES key.
            if (dataJo == null || dataJo.getIntValue("commonTaskRebuild") == YesNoEnum.YES.getKey()) {
                TaskUtils.createCommonTask(executeTenantDTO, runByUserId, orgId);
            }
        }
    }

    private void syncTenantInfo(Long orgId, TenantDTO tenantDTO) {
        // The authority app id comes from the org's IDS parameters and is sent as
        // authorityClientId; tenantArea is sent as an explicit null.
        IdsParameter idsParameter = Services.get(IIdsParameterService.class).getIdsParameter(orgId);
        String authorityClientId = idsParameter.getAuthorityAppId();

        JSONObject paramsJo = new JSONObject();
        paramsJo.put("tenantId", tenantDTO.getTenantId());
        paramsJo.put("tenantArea", null);
        paramsJo.put("authorityClientId", authorityClientId);

        String productVersion = CommonTools.getProductVersion();
        // equalsIgnoreCase returns false when the recorded version is null, so a tenant with no
        // recorded version also gets the running product version and a timestamp sent.
        if (!StringUtils.equalsIgnoreCase(tenantDTO.getProductVersion(), productVersion)) {
            paramsJo.put("productVersion", productVersion);
            // The timestamp is the current time, formatted with the platform's date-time pattern.
            paramsJo.put("productVersionUtime", KDDateFormatUtils.getDateTimeFormat().format(new Date()));
        }
        // The server result is not checked, so a failed update only leaves the tenant info as it
        // was.
        Services.get(IIdsServerService.class).getBaseResultByPost(orgId, "/ids/ids/tenant/mod/baseInfo", paramsJo);
    }

    /**
     * 定时维护任务自动同步租户领域模型.
     * 强制更新时直接同步；
     * 升级同步时，仅当产品版本不是最新的才进行同步
     */
    private void forceSyncTenantModel(long runByUserId, long orgId, TenantDTO tenantDTO, String description) {
        log.info("start forceSyncTenantModel...{}", tenantDTO.getTenantId());
        // Model info is read per org and tenant; missing info, or a null forceSync, means no sync.
        TenantModelInfoDTO tenantModelInfoDTO = Services.get(ITenantModelService.class).getTenantModelInfo(orgId, tenantDTO.getTenantId());
        if (tenantModelInfoDTO == null || tenantModelInfoDTO.getForceSync() == null) {
            log.info("#####{} forceSync is 0", tenantDTO.getTenantId());
        } else {
            int forceSync = tenantModelInfoDTO.getForceSync();
            // FORCE_UPDATE syncs unconditionally; UPGRADE_FORCE_UPDATE syncs only when the
            // tenant's recorded product version differs from the running one; any other value does
            // nothing.
            if (forceSync == ForceSyncEnum.FORCE_UPDATE.getKey()
                    || ((forceSync == ForceSyncEnum.UPGRADE_FORCE_UPDATE.getKey()) && !StringUtils.equalsIgnoreCase(tenantDTO.getProductVersion(), CommonTools.getProductVersion()))) {
                // The sync runs once on a pool thread that carries the request context; the
                // description serves as both the task label and the sync description, and the
                // entity list is the fixed one from AppConstants.
                ThreadPools.executeOnceIncludeRequestContext(description, () -> Services.get(ITenantModelService.class).syncTenantModel(orgId, description, tenantDTO.getTenantId(),
                        AppConstants.tenantModelEntityIdList, CommonTools.getProductVersion()));
            }
        }
        log.info("end forceSyncTenantModel...{}", tenantDTO.getTenantId());
    }

    /**
     * 调用服务端接口获取需要更新的任务列表，并更改调度任务为最新状态
     */
    private void syncNeedUpdateTaskList2K3Cloud(TenantDTO tenantDTO, long runByUserId, long orgId) {
        JSONObject paramsJo = new JSONObject();
        paramsJo.put("tenantId", tenantDTO.getTenantId());
        // The server returns the tenant's tasks; the response is logged in full before any
        // parsing.
        BaseResult baseResult = idsServerService.getBaseResultByPost(orgId, "/ids/ids/app/customer/task/querybatch", paramsJo);
        log.info("#####getNeedUpdateTaskList:{}", JSONObject.toJSONString(baseResult));
        if (baseResult.getData() != null) {


            // The data is serialized back to JSON and parsed into TaskQueryResult objects, because
            // getData's type is not fixed; null data or an empty list ends the sync.
            List<TaskQueryResult> taskQueryDTOList = JSON.parseObject(JSONObject.toJSONString(baseResult.getData()),
                    new TypeReference<List<TaskQueryResult>>() {
                    });
            if (CollectionUtils.isEmpty(taskQueryDTOList)) {
                return;
            }
            JobDispatcherProxy proxy = new JobDispatcherProxy();

            ObjectFactory of = ScheduleService.getInstance().getObjectFactory();
            JobDao jobDao = of.getJobDao();
            ScheduleDao scheduleDao = of.getScheduleDao();
            TaskDao taskDao = of.getTaskDao();

            for (TaskQueryResult taskQueryDTO : taskQueryDTOList) {
                // Only entries flagged as modified are rebuilt; the others keep their existing job
                // and plan.
                if (taskQueryDTO.isMod()) {
                    // 任务编号,因为不同类型的任务id位置不固定
                    final String jobId = Objects.equals(taskQueryDTO.getTaskType(), TaskTypeEnum.UPLOAD.getKey()) ?
                            taskQueryDTO.getModelVersionId() : taskQueryDTO.getSubServiceId();
                    final String taskName = taskQueryDTO.getName();
                    /*
                     *	 删除旧的Job和Plan并保存新的：
                     *	 已存在的先删除，删除成功后重新构建，任务启用时保存到数据库。
                     */

                    // 1、job处理逻辑
                    boolean jobIsExist = jobDao.isExist(jobId);
                    // The plan number reuses the job id, so a task's job and plan share one key;
                    // the job id is the model version id for upload tasks and the subservice id
                    // otherwise.
                    String planNumber = jobId;
                    // Every status except DISABLE counts as enabled; a disabled task still has its
                    // old job and plan removed, but nothing new is saved.
                    boolean taskEnable = !Objects.equals(taskQueryDTO.getStatus(), TaskStatusEnum.DISABLE.getKey());
                    boolean planIsExist = scheduleDao.existedByNumber(planNumber);

                    // 是否保存job
                    boolean jobSaveResult = false;
                    /*
                     * Job参数
                     */
                    Map<String, Object> params = new HashMap<>(12);
                    params.put("ctime", (new Date()).getTime());
                    params.put("executeType", ExecuteTypeEnum.CRONTAB.getKey());
                    params.put("appId", taskQueryDTO.getAppId());
                    params.put("modelVersionId", taskQueryDTO.getModelVersionId());
                    params.put("subServiceId", taskQueryDTO.getSubServiceId());
                    params.put("taskType", taskQueryDTO.getTaskType());
                    params.put("tenantId", tenantDTO.getTenantId());
                    params.put("tenantName", tenantDTO.getTenantName());
                    params.put("taskName", taskQueryDTO.getName());
                    params.put("orgId", orgId);
                    params.put("customerId", tenantDTO.getCustomerId());
                    params.put("dbId", tenantDTO.getDataCenterId());
                    // job 结果
                    boolean jobIsDeleted = true;

                    JobInfo jobInfo = new JobInfo();
                    if (jobIsExist) {
                        jobIsDeleted = jobDao.delete(jobId);
                    }
                    // A new job is built only after any old one is gone, and saved only when the
                    // task is enabled; a failed delete leaves the old job in place.
                    if (jobIsDeleted) {
                        // 构建jobInfo对象
                        TaskUtils.fillJobInfo(runByUserId, jobId, params, taskName, taskEnable, jobInfo);
                        if (taskEnable) {
                            jobSaveResult = jobDao.save(jobInfo);
                            log.info("save jobId : {} with result: {}", jobInfo.getId(), jobSaveResult);
                        }
                    } else {
                        // 删除失败,不重新保存job
                        log.info("delete jobId : {} failed.", jobId);
                    }

                    // 2、schedule处理逻辑
                    // schedule 结果
                    boolean planIsDeleted = true;
                    PlanInfo planInfo = new PlanInfo();
                    if (planIsExist) {
                        // 清除任务下的所有子任务（如果存在子任务）
                        taskDao.deleteTaskByJobId(jobId);
                        //  根据planNumber获取scheduleId
                        String scheduleId = scheduleDao.getIdByNumber(planNumber);
                        planIsDeleted = proxy.deletePlan(scheduleId);
                    }
                    // 根据planNumber异步删除扩展表中的plan数据
                    TaskUtils.asyncDeleteExtendPlan(proxy, scheduleDao, planNumber, taskDao);
                    // 删除成功执行新增逻辑
                    if (planIsDeleted) {
                        // 构建planInfo对象
                        TaskUtils.fillPlanInfo(taskQueryDTO.getExecuteTime(), taskQueryDTO.getEndTime(), taskQueryDTO.getExecuteInterval(), taskQueryDTO.getExecuteIntervalUnit(),
                                jobId, taskName, planNumber, taskEnable, planInfo, taskQueryDTO.getCron());
                        if (taskEnable) {
                            String planId = proxy.createPlan(planInfo);
                            log.info("save planNumber : {} with planId: {}", planNumber, planId);
                        }
                    } else {
                        // 删除失败,不重新创建plan
                        log.info("delete planNumber : {} failed.", planNumber);
                    }

                    // 旧的job和plan都删除成功后，才将任务的更新状态改为false；否则下次维护时重试
                    if (jobIsDeleted && planIsDeleted) {
                        changeTaskMod2False(orgId, tenantDTO.getCustomerId(), taskQueryDTO);
                    }
                }
            }
        }
    }

    /**
     * 执行完更新操作后将任务的更新状态置为false
     */
    private void changeTaskMod2False(Long orgId, String customerId, TaskQueryResult taskQueryDTO) {
        // Sends the task's fields back with mod set to false; the customer id comes from the
        // tenant, while the tenant id comes from the task entry itself.
        JSONObject paramsJo = new JSONObject();
        paramsJo.put("customerId", customerId);
        paramsJo.put("tenantId", taskQueryDTO.getTenantId());
        paramsJo.put("taskType", taskQueryDTO.getTaskType());
        paramsJo.put("subServiceId", taskQueryDTO.getSubServiceId());
        paramsJo.put("modelVersionId", taskQueryDTO.getModelVersionId());
        paramsJo.put("beginTime", taskQueryDTO.getBeginTime());
        paramsJo.put("endTime", taskQueryDTO.getEndTime());
        paramsJo.put("description", taskQueryDTO.getDescription());
        paramsJo.put("executeInterval", taskQueryDTO.getExecuteInterval());
        paramsJo.put("executeIntervalUnit", taskQueryDTO.getExecuteIntervalUnit());
        paramsJo.put("executeTime", taskQueryDTO.getExecuteTime());
        paramsJo.put("name", taskQueryDTO.getName());
        paramsJo.put("mod", Boolean.FALSE);
        // The result is only logged, so a failed update leaves the flag set and the task is
        // rebuilt again on the next run.
        BaseResult baseResult = idsServerService.getBaseResultByPost(orgId, "/ids/ids/app/customer/task/mod", paramsJo);
        log.info("#####IdsServerApiUtils.modTask paramsJo:{}, result :{}", JSONObject.toJSONString(paramsJo), JSONObject.toJSONString(baseResult));
    }
}
