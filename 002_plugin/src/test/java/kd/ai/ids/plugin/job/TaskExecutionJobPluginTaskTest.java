/*
 * Runs the upload and query jobs that the maintenance job builds from the server's tasks, and
 * follows their effects on the server. It reads the execute logs and the uploaded objects, which
 * come back through a download-path call and an S3 read, as well as the work tasks and request
 * counts. onlineTenant must run first in each test: it fills server, tenantId and sid, and leaves
 * jobs "mv" + sid and sid in the scheduler. Some work finishes on other threads, so awaitLog and
 * the retry loop poll every 100 ms for about ten seconds.
 */
package kd.ai.ids.plugin.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.function.Predicate;

import kd.ai.ids.core.IdsTestSupport;
import kd.ai.ids.core.enumtype.AppStatusEnum;
import kd.ai.ids.core.response.server.TenantDTO;
import kd.ai.ids.core.service.IIdsServerService;
import kd.ai.ids.core.service.ITenantService;
import kd.ai.ids.core.service.Services;
import kd.ai.ids.core.utils.AwsS3Utils;
import kd.ai.ids.core.utils.TaskUtils;
import kd.ai.ids.plugin.form.AppHomeFormPlugin;
import kd.ai.ids.stub.server.IdsServer;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.server.ScheduleService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 上传与查询任务：维护任务按服务端任务建好作业后，由调度立即执行
 */
class TaskExecutionJobPluginTaskTest {
    /**
     * Status query path, whose request count shows how many times the query job asked the server.
     */
    private static final String QUERY_PATH = "/ids/ids/app/customer/task/query";
    private IdsServer server;
    private String tenantId;
    /**
     * Subscription service id from the server, and the base of the job ids.
     */
    private String sid;

    @BeforeAll
    static void shortQueryInterval() {
        // Set once before any test runs. The query test expects its follow-up status query about 1
        // second after the first.
        System.setProperty("ids.query.interval.seconds", "1");
    }

    /** 新租户订阅销售预测并上线；维护任务从 task/querybatch 建出上传作业 mv+sid 与查询作业 sid */
    private void onlineTenant(String customerId) throws Exception {
        // Each call starts a server for its own customer, so each test has its own tenant.
        server = IdsTestSupport.start(customerId);
        RequestContext rc = RequestContext.get();
        new AppHomeFormPlugin().createTenant(rc);
        TenantDTO tenant = Services.get(ITenantService.class).getTenantDTO(rc.getOrgId(), rc.getTenantId(), rc.getAccountId());
        tenantId = tenant.getTenantId();
        // setSubscriptionStatus returns the subscription, whose subServiceId becomes sid.
        sid = server.setSubscriptionStatus(tenantId, "1001", AppStatusEnum.ONLINE.getKey()).getString("subServiceId");
        TaskUtils.createCommonTask(tenant, rc.getCurrUserId(), rc.getOrgId());
        ScheduleService.getInstance().runJobNow("ids_common_maintain_job_id");
    }

    /**
     * Each round keeps the latest log of this tenant. It returns once the predicate holds, or at
     * round 100 whatever it has, which may be null. Since && binds tighter than ||, the limit
     * applies even when no log exists, after about ten seconds of 100 ms sleeps.
     */
    private JSONObject awaitLog(Predicate<JSONObject> done) throws InterruptedException {
        for (int i = 0; ; i++) {
            JSONObject last = null;
            for (JSONObject log : server.getState().getJSONArray("executeLogs").toJavaList(JSONObject.class)) {
                if (tenantId.equals(log.getString("tenantId"))) last = log;
            }
            if (last != null && done.test(last) || i == 100) return last;
            Thread.sleep(100);
        }
    }

    /** 服务端对象中以表名为段的那个对象的行 */
    private JSONArray uploaded(String tableName) {
        // Object keys start with tenantId/1001/tableName/, and the first matching key is used.
        for (String key : server.getState().getJSONArray("objects").toJavaList(String.class)) {
            if (key.startsWith(tenantId + "/1001/" + tableName + "/")) {
                JSONObject q = new JSONObject();
                q.put("objectKey", key);
                // The server answers with a download URL, and the file at it is parsed as a JSON
                // array of rows. With no matching object the method returns null.
                String url = Services.get(IIdsServerService.class).getBaseResultByPost(100000L, "/ids/ids/object/auth/dowload/path", q)
                        .getDataAsJSONObject().getString("url");
                return JSON.parseArray(AwsS3Utils.readS3File(url));
            }
        }
        return null;
    }

    /**
     * The varargs are material and quantity pairs: order("SO-J7-1", 301L, 201L, 10, 202L, 4) gives
     * two entries, 201 × 10 and 202 × 4. An odd count fails at materialQty[i + 1].
     */
    private static DynamicObject order(String billNo, long customer, Object... materialQty) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject("sm_salorder");
        o.set("billno", billNo);
        o.set("org", 100000L);
        o.set("customer", customer);
        o.set("biztime", new Date());
        for (int i = 0; i < materialQty.length; i += 2) {
            DynamicObject e = o.getDynamicObjectCollection("billentry").addNew();
            e.set("material", materialQty[i]);
            e.set("qty", new BigDecimal(materialQty[i + 1].toString()));
        }
        return o;
    }

    @Test
    void uploadSendsTheOrdersThenQueryFollowsTheWorkToSuccess() throws Exception {
        onlineTenant("cust-j7-job");
        // 2 heads and 3 entries make the 5 uploaded rows that the log reports.
        SaveServiceHelper.save(new DynamicObject[]{order("SO-J7-1", 301L, 201L, 10, 202L, 4), order("SO-J7-2", 302L, 201L, 7)});

        ScheduleService.getInstance().runJobNow("mv" + sid);
        // l -> true accepts the first log found for this tenant.
        JSONObject log = awaitLog(l -> true);
        assertEquals("SUCCESS", log.getString("status"));
        assertTrue(log.getString("description").startsWith("uploaded 5 rows"), log.getString("description"));
        JSONArray heads = uploaded("t_sm_salorder");
        assertEquals("SO-J7-1", heads.getJSONObject(0).getString("fbillno"));
        assertEquals(302, heads.getJSONObject(1).getIntValue("fcustomerid"));
        JSONArray entries = uploaded("t_sm_salorderentry");
        // Entries keep save order, 201 × 10, 202 × 4 and 201 × 7, so index 1 is material 202 and
        // index 2 has qty 7.
        assertEquals(3, entries.size());
        assertEquals(202, entries.getJSONObject(1).getIntValue("fmaterialid"));
        assertEquals(7, entries.getJSONObject(2).getIntValue("fqty"));
        // 分录行带自己的主键和所属单据头的主键
        assertEquals(heads.getJSONObject(1).getLong("fid"), entries.getJSONObject(2).getLong("fid"));
        assertNotNull(entries.getJSONObject(2).getLong("fentryid"));

        // 第一次查询为 RUNNING，1 秒后再查得 SUCCESS
        int queries = server.getRequestCount(QUERY_PATH);
        // Taking the count first means the +2 below counts only this run's queries.
        ScheduleService.getInstance().runJobNow(sid);
        log = awaitLog(l -> l.getString("description").contains("succeeded"));
        assertEquals("SUCCESS", log.getString("status"));
        // Two queries: the first finds RUNNING, and the follow-up finds SUCCESS.
        assertEquals(queries + 2, server.getRequestCount(QUERY_PATH));
        JSONObject work = server.getState().getJSONArray("workTasks").toJavaList(JSONObject.class).stream()
                .filter(w -> tenantId.equals(w.getString("tenantId"))).findFirst().orElse(null);
        assertNotNull(work, "work task of the tenant");
        assertEquals("5 rows received", work.getString("reason"));
    }

    @Test
    void failedWorkPlansOneRetryThatStops() throws Exception {
        // No orders are saved here, so the upload has no rows to send.
        onlineTenant("cust-j7-job-empty");
        ScheduleService.getInstance().runJobNow("mv" + sid);
        ScheduleService.getInstance().runJobNow(sid);
        // The retry job's id is sid with "_r" appended, and the loop waits about ten seconds for
        // it to appear.
        String retryJobId = sid + "_r";
        for (int i = 0; i < 100 && ScheduleService.getInstance().getObjectFactory().getJobDao().get(retryJobId) == null; i++) {
            Thread.sleep(100);
        }
        JobInfo retry = ScheduleService.getInstance().getObjectFactory().getJobDao().get(retryJobId);
        assertNotNull(retry, "retry job planned");
        // The planned retry carries retryType 1 in its job params.
        assertEquals(1, retry.getParams().get("retryType"));
        assertTrue(ScheduleService.getInstance().getObjectFactory().getScheduleDao().existedByNumber(retryJobId));

        // 重试（retryType RETRY）仍失败：不再计划，执行日志记为失败
        ScheduleService.getInstance().runJobNow(retryJobId);
        // Waits for a FAILED log, since earlier logs of the tenant may have another status.
        JSONObject log = awaitLog(l -> "FAILED".equals(l.getString("status")));
        assertEquals("no data uploaded", log.getString("description"));
    }

    @Test
    void queryDoesNothingWhileTheAppIsOffline() throws Exception {
        onlineTenant("cust-j7-job-offline");
        // Once the jobs exist, setting the app offline must keep the query job from sending any
        // query request.
        server.setSubscriptionStatus(tenantId, "1001", AppStatusEnum.OFFLINE.getKey());
        int queries = server.getRequestCount(QUERY_PATH);
        ScheduleService.getInstance().runJobNow(sid);
        assertEquals(queries, server.getRequestCount(QUERY_PATH));
    }
}
