/*
 * Creates and removes this app's schedule-service records: a job that says what runs (JobInfo) and
 * a plan that says when it runs (PlanInfo). deletePlan and createCommonTask both get the job, plan
 * and task DAOs from the ScheduleService object factory. Each checks what exists, deletes the job,
 * then the plan's tasks, then the plan. Each also hands removal of the suffixed extension plan to
 * a background thread. createCommonTask then refills JobInfo and PlanInfo through fillJobInfo and
 * fillPlanInfo, creates the plan, and reports its number and cron to the IDS server.
 */
package kd.ai.ids.core.utils;

import com.alibaba.fastjson.JSONObject;
import com.cronutils.model.CronType;
import com.cronutils.model.definition.CronDefinition;
import com.cronutils.model.definition.CronDefinitionBuilder;
import com.cronutils.model.time.ExecutionTime;
import com.cronutils.parser.CronParser;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import kd.ai.ids.core.constants.AppConstants;
import kd.ai.ids.core.enumtype.ExecuteIntervalUnitEnum;
import kd.ai.ids.core.enumtype.ExecuteTypeEnum;
import kd.ai.ids.core.enumtype.TaskTypeEnum;
import kd.ai.ids.core.enumtype.YesNoEnum;
import kd.ai.ids.core.response.server.TenantDTO;
import kd.ai.ids.core.service.IIdsServerService;
import kd.ai.ids.core.service.Services;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobDao;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.ObjectFactory;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.api.RepeatModeEnum;
import kd.bos.schedule.api.ScheduleDao;
import kd.bos.schedule.api.TaskDao;
import kd.bos.schedule.server.JobDispatcherProxy;
import kd.bos.schedule.server.ScheduleService;
import kd.bos.service.KDDateFormatUtils;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 排程 任务Utils
 */
public class TaskUtils {

    protected static Log log = LogFactory.getLog(TaskUtils.class);

    /**
     * Only static helpers; no instances.
     */
    private TaskUtils(){
    }

    /**
     * 根据执行间隔单位返回相关的RepeatModeEnum
     * @param executeIntervalUnit 执行间隔单位
     * @return {@link RepeatModeEnum}
     */
    public static RepeatModeEnum getRepeatModeByExecuteIntervalUnit(int executeIntervalUnit){
        // Unknown units fall to the default, so for example 7 or -1 gives ByDays instead of
        // failing.
        switch (executeIntervalUnit) {
            case 0:
                return RepeatModeEnum.NONE;
            case 1:
                return RepeatModeEnum.ByMinutes;
            case 2:
                return RepeatModeEnum.ByDays;
            case 3:
                return RepeatModeEnum.ByWeeks;
            case 4:
                return RepeatModeEnum.ByMonths;
            case 5:
                return RepeatModeEnum.ByYears;
            case 6:
                return RepeatModeEnum.ByCustomize;

            default:return RepeatModeEnum.ByDays;
        }
    }


    /**
     * 删除任务（包含任务与相关计划）
     * @param jobId 任务对象Id
     * @return 计划是否删除成功（计划不存在时返回true）
     */
    public static Boolean deletePlan(String jobId){

        JobDispatcherProxy proxy = new JobDispatcherProxy();
        ObjectFactory of = ScheduleService.getInstance().getObjectFactory();
        JobDao jobDao = of.getJobDao();
        ScheduleDao scheduleDao = of.getScheduleDao();
        TaskDao taskDao = of.getTaskDao();
        //判断是否存在
        boolean jobIsExist = jobDao.isExist(jobId);
        // Here the plan number is the job id itself, so one id locates both the job and its plan.
        String planNumber = jobId;
        // Both existence checks are taken before anything is deleted.
        boolean planIsExist = scheduleDao.existedByNumber(planNumber);
        //任务是否成功删除标志量
        boolean jobIsDeleted = true;
        if(jobIsExist){
            // A failed job delete is only logged; it does not stop the plan removal below and does
            // not change the return value.
            jobIsDeleted = jobDao.delete(jobId);
            if(jobIsDeleted){
                log.info("delete jobId : {} success.", jobId);
            }else{
                log.info("delete jobId : {} failed.", jobId);
            }
        }

        //计划是否成功删除标志量
        boolean planIsDeleted = true;
        if(planIsExist){
            // The job's tasks are cleared before the plan is dropped, and the proxy deletes by
            // schedule id, so the plan number is first turned into that id.
            taskDao.deleteTaskByJobId(jobId);
            String scheduleId = scheduleDao.getIdByNumber(planNumber);
            planIsDeleted = proxy.deletePlan(scheduleId);
        }

        //异步删除拓展计划
        asyncDeleteExtendPlan(proxy, scheduleDao, planNumber, taskDao);

        if(planIsDeleted){
            log.info("delete planNumber : {} success.", planNumber);
        }else{
            log.info("delete planNumber : {} failed.", planNumber);
        }

        // Only the plan outcome is returned: true when no plan existed or the proxy reported it
        // deleted.
        return planIsDeleted;
    }

    /**
     * 异步删除扩展计划
     * @param proxy JobDispatcherProxy
     * @param scheduleDao ScheduleDao
     * @param planNumber planNumber
     * @param taskDao TaskDao
     */
    public static void asyncDeleteExtendPlan(JobDispatcherProxy proxy, ScheduleDao scheduleDao, String planNumber, TaskDao taskDao){
        //异步删除拓展计划
        ThreadUtils.execute(() -> {
            //拓展计划的planNumber
            String possiblePlanNumber = String.format("%s%s", planNumber, AppConstants.IDS_PLAN_SUFFIX);
            // Adds the app prefix at most once, ignoring case: with planNumber P the name becomes
            // P plus the suffix, and if that does not already start with the app number and an
            // underscore it becomes appnumber_P plus the suffix.
            if (!StringUtils.startsWithIgnoreCase(possiblePlanNumber, String.format("%s_", AppConstants.IDS_APP_NUMBER))) {
                possiblePlanNumber = String.format("%s_%s", AppConstants.IDS_APP_NUMBER, possiblePlanNumber);
            }
            // Tasks are deleted under this name even when no such plan exists; the plan itself is
            // dropped only when an id is found for it.
            taskDao.deleteTaskByJobId(possiblePlanNumber);
            String possibleSchedulerId = scheduleDao.getIdByNumber(possiblePlanNumber);
            if (StringUtils.isNotEmpty(possibleSchedulerId)) {
                proxy.deletePlan(possibleSchedulerId);
            }
        });
    }

    /**
     * 填充计划配置信息
     * @param executeTime 执行时间
     * @param endTime 结束时间
     * @param executeInterval 执行间隔
     * @param executeIntervalUnit 执行周期
     * @param jobId 任务Id
     * @param taskName 任务名称
     * @param planNumber 计划排程唯一标识
     * @param taskEnable 任务或计划是否可用,计划作用于任务的可用
     * @param planInfo {@link PlanInfo}
     */
    public static void fillPlanInfo(String executeTime, String endTime, int executeInterval, int executeIntervalUnit,
                                    String jobId, String taskName, String planNumber, boolean taskEnable, PlanInfo planInfo, String cron) {
        // For a CRON unit the passed executeTime is ignored. It becomes the next firing after now
        // under Quartz syntax, formatted with NORMAL_DATETIME_FORMAT, so the plan starts at its
        // first real run. A malformed expression makes parse throw, and one with no next firing
        // makes get() throw.
        if(executeIntervalUnit == ExecuteIntervalUnitEnum.CRON.getKey()){
            CronDefinition cronDefinition = CronDefinitionBuilder.instanceDefinitionFor(CronType.QUARTZ);
            CronParser parser = new CronParser(cronDefinition);
            ExecutionTime executionTime = ExecutionTime.forCron(parser.parse(cron));
            Optional<ZonedDateTime> zonedDateTime = executionTime.nextExecution(ZonedDateTime.now());
            DateTimeFormatter fmt = DateTimeFormatter.ofPattern(AppConstants.NORMAL_DATETIME_FORMAT);
            executeTime = zonedDateTime.get().format(fmt);
            planInfo.setCronExpression(cron);
        } else{
            // Other units keep executeTime as given and map to a repeat mode, with executeInterval
            // as the period; for example unit 2 gives ByDays.
            RepeatModeEnum repeatModeEnum = getRepeatModeByExecuteIntervalUnit(executeIntervalUnit);
            planInfo.setRepeatMode(repeatModeEnum);
        }
        planInfo.setPeriod(executeInterval);
        planInfo.setEnable(taskEnable);
        planInfo.setJobId(jobId);
        // Both strings must match NORMAL_DATETIME_FORMAT; the parsed dates are wrapped in
        // Calendars because PlanInfo takes Calendar start and end times.
        Date startTimeD = DateUtils.parseDate(executeTime, AppConstants.NORMAL_DATETIME_FORMAT);
        Date endTimeD = DateUtils.parseDate(endTime, AppConstants.NORMAL_DATETIME_FORMAT);

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(startTimeD);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(endTimeD);

        planInfo.setStartTime(startCalendar);
        planInfo.setEndTime(endCalendar);
        planInfo.setName(taskName);
        planInfo.setNumber(planNumber);
        // The plan number is also used as the plan's id.
        planInfo.setId(planNumber);
    }

    /**
     * 填充任务配置信息
     * @param runByUserId 指定的运行任务的用户Id
     * @param jobId 任务Id
     * @param params 自定义参数
     * @param taskName 任务名称
     * @param enable 任务是否可用
     * @param jobInfo {@link JobInfo}
     */
    public static void fillJobInfo(long runByUserId, String jobId, Map<String, Object> params, String taskName, boolean enable, JobInfo jobInfo) {
        // Id, number and schedule id all take the job id. The job runs the app's execution plugin
        // class as a BIZ job under the given user, and the params map is attached to it unchanged.
        jobInfo.setAppId(AppConstants.IDS_APP_NUMBER);
        jobInfo.setRunByUserId(runByUserId);
        jobInfo.setCaption(taskName);
        jobInfo.setEnable(enable);
        jobInfo.setId(jobId);
        jobInfo.setJobType(JobType.BIZ);
        jobInfo.setName(taskName);
        jobInfo.setScheduleId(jobId);
        jobInfo.setNumber(jobId);
        jobInfo.setTaskClassname(AppConstants.IDS_JOB_EXECUTION_PLUGIN);
        jobInfo.setParams(params);

    }


    /**
     * 创建通用任务（全模式的定时维护任务）
     * @param tenantDTO {@link TenantDTO}
     * @param runByUserId 运行的用户Id
     * @param orgId 组织Id
     */
    public static void createCommonTask(TenantDTO tenantDTO, long runByUserId, long orgId){

        JobDispatcherProxy proxy = new JobDispatcherProxy();
        ObjectFactory of = ScheduleService.getInstance().getObjectFactory();
        JobDao jobDao = of.getJobDao();
        ScheduleDao scheduleDao = of.getScheduleDao();
        TaskDao taskDao = of.getTaskDao();

        //taskName以及taskId 固定
        String taskName = AppConstants.IDS_COMMON_TASK_NAME;
        String jobId = AppConstants.IDS_COMMON_JOB_ID;
        //默认在8点、13点、18点、21点执行一次定时维护任务
        String cron = "ss mm 8,13,18,21 * * ?";
        //将秒与分占位符替换为随机的真实执行时刻
        if (StringUtils.isNotEmpty(cron) && (StringUtils.containsIgnoreCase(cron, "ss") || StringUtils.containsIgnoreCase(cron, "mm"))) {
            // nextInt's upper bound is exclusive, so seconds fall in 0-58 and minutes in 0-9. For
            // example, 37 and 4 give "37 4 8,13,18,21 * * ?", which fires at 08:04:37, 13:04:37,
            // 18:04:37 and 21:04:37.
            cron = StringUtils.replace(cron, "ss", RandomUtils.nextInt(0, 59) + "");
            cron = StringUtils.replace(cron, "mm", RandomUtils.nextInt(0, 10) + "");
        }

        //判断是否存在
        boolean jobIsExist = jobDao.isExist(jobId);
        // The plan number is a fixed constant separate from the job id; fillPlanInfo links the
        // plan to the job through its jobId.
        String planNumber = AppConstants.IDS_COMMON_PLAN_ID;
        boolean taskEnable = true;
        boolean planIsExist = scheduleDao.existedByNumber(planNumber);
        boolean jobSaveResult = false;
        Map<String, Object> params = new HashMap<>(8);
        // These values are stored on the job as its params; ctime is the creation time in epoch
        // milliseconds.
        params.put("ctime", new Date().getTime());
        params.put("orgId", orgId);
        params.put("taskType", TaskTypeEnum.COMMON.getKey());
        params.put("tenantId", tenantDTO.getTenantId());
        params.put("customerId", tenantDTO.getCustomerId());
        params.put("dbId", tenantDTO.getDataCenterId());
        params.put("executeType", ExecuteTypeEnum.CRONTAB.getKey());
        params.put("taskName", taskName);
        params.put("executeUserId", runByUserId);

        //任务是否成功删除标志量
        boolean jobIsDeleted = true;
        JobInfo jobInfo = new JobInfo();
        // An existing job is deleted and saved again, so repeated calls replace it. If the delete
        // fails the new job is not saved, but the plan steps below still run.
        if(jobIsExist){
            jobIsDeleted = jobDao.delete(jobId);
        }
        if(jobIsDeleted){
            fillJobInfo(runByUserId, jobId, params, taskName,taskEnable, jobInfo);
            if(taskEnable){
                jobSaveResult = jobDao.save(jobInfo);
                log.info("save jobId : {} with result: {}", jobInfo.getId(), jobSaveResult);
            }
        }else{
            log.info("delete jobId : {} failed.", jobId);
        }

        //计划是否成功删除标志量
        boolean planIsDeleted = true;
        PlanInfo planInfo = new PlanInfo();
        if(planIsExist){
            // This is the same teardown as deletePlan, keyed by the fixed plan number, with tasks
            // looked up by the job id.
            taskDao.deleteTaskByJobId(jobId);
            String scheduleId = scheduleDao.getIdByNumber(planNumber);
            planIsDeleted = proxy.deletePlan(scheduleId);
        }

        //异步删除拓展计划
        asyncDeleteExtendPlan(proxy, scheduleDao, planNumber, taskDao);

        if(planIsDeleted){
            // Because the unit is CRON, fillPlanInfo replaces this start time with the next cron
            // firing; only the end time, a fixed constant, is used as given.
            String startTime = String.format("%s %s", KDDateFormatUtils.getDateFormat().format(new Date()), AppConstants.IDS_COMMON_PLAN_EXECUTE_TIME);
            String endTime = AppConstants.IDS_COMMON_PLAN_END_TIME;
            int executeIntervalUnit = ExecuteIntervalUnitEnum.CRON.getKey();
            fillPlanInfo(startTime, endTime, 1,
                    executeIntervalUnit, jobId, taskName, planNumber, taskEnable, planInfo, cron);

            if(taskEnable){
                // The plan is created only after any old plan is gone. saveTenantExtra then sends
                // the plan number and the randomized cron read back from planInfo.
                String planId = proxy.createPlan(planInfo);
                saveTenantExtra(orgId, tenantDTO, planInfo.getNumber(), planInfo.getCronExpression());
                log.info("save planNumber : {} with planId: {}", planNumber, planId);
            }

        }else{
            log.info("delete planNumber : {} failed.", planNumber);
        }
    }

    /**
     * Posts the common task's plan number and cron to the IDS server's tenant extra endpoint for
     * the given org, with the rebuild flag set to NO.
     */
    private static void saveTenantExtra(Long orgId, TenantDTO tenantDTO, String planId, String cron)  {
        JSONObject paramsJo = new JSONObject();
        paramsJo.put("tenantId", tenantDTO.getTenantId());
        paramsJo.put("commonTaskId", planId);
        paramsJo.put("commonTaskCron", cron);
        paramsJo.put("commonTaskRebuild", YesNoEnum.NO.getKey());
        Services.get(IIdsServerService.class).getBaseResultByPost(orgId,
                "/ids/clientproxy/tenant/extra/saveorupdate",
                paramsJo);
        log.info("saveTenantExtra over");
    }
}
