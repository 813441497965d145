/*
 * Checks the common maintenance job that turns the server's tasks into scheduler jobs and plans.
 * Tasks are added under two customers on one server. A job and a plan left from before stand for a
 * query task that now has status 0, and then the common task is created and run at once. The
 * assertions check that the upload task got a job with its name, type and cron, and that the
 * status-0 task's job and plan are gone. They also check that both tasks' mod flags are cleared,
 * and that the same job run under the other customer sends no querybatch request and leaves that
 * customer's task alone.
 */
package kd.ai.ids.plugin.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

import kd.ai.ids.core.IdsTestSupport;
import kd.ai.ids.core.response.server.TenantDTO;
import kd.ai.ids.core.service.ITenantService;
import kd.ai.ids.core.service.Services;
import kd.ai.ids.core.utils.TaskUtils;
import kd.ai.ids.plugin.form.AppHomeFormPlugin;
import kd.ai.ids.stub.server.IdsServer;
import kd.bos.context.RequestContext;
import kd.bos.schedule.api.JobDao;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.api.ScheduleDao;
import kd.bos.schedule.server.JobDispatcherProxy;
import kd.bos.schedule.server.ScheduleService;

import org.junit.jupiter.api.Test;

class TaskExecutionJobPluginCommonTest {
    /**
     * Job id under which the common maintenance task is scheduled and run.
     */
    private static final String COMMON_JOB = "ids_common_maintain_job_id";
    /**
     * Job and schedule stores of the scheduler, read to see what the maintenance job built or
     * removed.
     */
    private final JobDao jobDao = ScheduleService.getInstance().getObjectFactory().getJobDao();
    private final ScheduleDao scheduleDao = ScheduleService.getInstance().getObjectFactory().getScheduleDao();

    /**
     * Creates the tenant for the current request context through the home plugin and reads it back
     * by org, tenant and account. It depends on the context that IdsTestSupport.start set up.
     */
    private static TenantDTO tenant() {
        RequestContext rc = RequestContext.get();
        new AppHomeFormPlugin().createTenant(rc);
        return Services.get(ITenantService.class).getTenantDTO(rc.getOrgId(), rc.getTenantId(), rc.getAccountId());
    }

    /**
     * Server task as JSON. taskType 1 carries its id as modelVersionId and any other type as
     * subServiceId, and the test then expects that id to be the scheduler job id, such as mv-j1
     * and sub-j1.
     */
    private static JSONObject task(String tenantId, int taskType, int status, String name, String id) {
        JSONObject t = new JSONObject();
        t.put("tenantId", tenantId);
        t.put("appId", "1001");
        t.put("taskType", taskType);
        t.put("status", status);
        t.put("name", name);
        t.put(taskType == 1 ? "modelVersionId" : "subServiceId", id);
        t.put("beginTime", "2024-01-01 00:00:00");
        t.put("executeTime", "2024-01-01 02:00:00");
        t.put("endTime", "2099-12-31 23:59:59");
        t.put("executeInterval", 1);
        t.put("executeIntervalUnit", 7);
        t.put("cron", "0 0 2 * * ?");
        return t;
    }

    @Test
    void maintenanceJobSyncsModifiedTasksOfItsTenantOnly() throws Exception {
        IdsServer server = IdsTestSupport.start("cust-j1-job-other");
        // The server object from the first start also receives the tasks added after the second
        // start.
        server.addTask(task(tenant().getTenantId(), 1, 1, "其他租户上传", "mv-j1-other"));

        IdsTestSupport.start("cust-j1-job");
        TenantDTO tenant = tenant();
        server.addTask(task(tenant.getTenantId(), 1, 1, "上传-j1", "mv-j1"));
        server.addTask(task(tenant.getTenantId(), 2, 0, "查询-j1", "sub-j1"));
        // 停用的查询任务先前已排入调度
        JobInfo oldJob = new JobInfo();
        // Job and plan for sub-j1, with a cron differing from the server task's, exist before the
        // maintenance job runs.
        TaskUtils.fillJobInfo(1L, "sub-j1", new HashMap<String, Object>(), "查询-j1", true, oldJob);
        jobDao.save(oldJob);
        PlanInfo oldPlan = new PlanInfo();
        TaskUtils.fillPlanInfo("", "2099-12-31 23:59:59", 1, 7, "sub-j1", "查询-j1", "sub-j1", true, oldPlan, "0 0 6 * * ?");
        new JobDispatcherProxy().createPlan(oldPlan);

        // The assertions right after rely on runJobNow having finished the job.
        TaskUtils.createCommonTask(tenant, 1L, RequestContext.get().getOrgId());
        ScheduleService.getInstance().runJobNow(COMMON_JOB);

        assertEquals("上传-j1", jobDao.get("mv-j1").getName());
        assertEquals(1, jobDao.get("mv-j1").getParams().get("taskType"));
        // The plan takes the task's own cron.
        assertEquals("0 0 2 * * ?", planCron("mv-j1"));
        // For the status-0 query task, both its job and its plan are removed.
        assertNull(jobDao.get("sub-j1"));
        assertFalse(scheduleDao.existedByNumber("sub-j1"));
        // A cleared mod flag marks a server task as handled by the sync.
        assertFalse(IdsTestSupport.find("tasks", "name", "上传-j1").getBooleanValue("mod"));
        assertFalse(IdsTestSupport.find("tasks", "name", "查询-j1").getBooleanValue("mod"));

        // 同一作业在其他租户下运行：什么都不变
        IdsTestSupport.start("cust-j1-job-other");
        // Counting querybatch requests before and after shows that the run under this customer
        // queried nothing.
        int queries = server.getRequestCount("/ids/ids/app/customer/task/querybatch");
        ScheduleService.getInstance().runJobNow(COMMON_JOB);
        assertEquals(queries, server.getRequestCount("/ids/ids/app/customer/task/querybatch"));
        assertNull(jobDao.get("mv-j1-other"));
        assertTrue(IdsTestSupport.find("tasks", "name", "其他租户上传").getBooleanValue("mod"));
    }

    /**
     * Cron of the plan with the given number, or null if no plan has it.
     */
    private String planCron(String number) {
        for (PlanInfo p : scheduleDao.list()) {
            if (number.equals(p.getNumber())) {
                return p.getCronExpression();
            }
        }
        return null;
    }
}
