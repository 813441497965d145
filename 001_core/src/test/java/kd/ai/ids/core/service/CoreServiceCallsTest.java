/*
 * Calls core services against the IDS server set up by IdsTestSupport and checks their answers
 * against the data the server holds for one subscription. It runs as one long sequence: it adds
 * the tenant and sets a subscription, then queries analysis results, config status, export logs,
 * plan info and access tokens. Last, it swaps the task service through the Interceptor. Settings
 * it changes (token lifetime, cached token, interceptor field) are put back in finally blocks, so
 * the shared server and cache stay usable.
 */
package kd.ai.ids.core.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import kd.ai.ids.core.IdsTestSupport;
import kd.ai.ids.core.cache.AppCache;
import kd.ai.ids.core.constants.AppConstants;
import kd.ai.ids.core.entity.model.ResultExportLog;
import kd.ai.ids.core.entity.model.SchedulePlan;
import kd.ai.ids.core.query.data.FilterItemQuery;
import kd.ai.ids.core.query.data.FilterItemValuesDTO;
import kd.ai.ids.core.response.BaseResult;
import kd.ai.ids.core.response.parameter.IdsParameter;
import kd.ai.ids.core.service.impl.AuthServiceImpl;
import kd.ai.ids.core.service.impl.TaskServiceImpl;
import kd.ai.ids.core.utils.TaskUtils;
import kd.ai.ids.stub.server.IdsServer;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.server.JobDispatcherProxy;

import org.junit.jupiter.api.Test;

/**
 * 尚无界面调用的核心服务：分析结果、配置状态、结果导出日志、计划信息、访问令牌校验、配置文件登记的服务拦截器
 */
class CoreServiceCallsTest {
    /**
     * This is the same org id that IdsTestSupport puts in the request context.
     */
    private static final Long ORG = 100000L;

    /** 登记在 META-INF/kd/ai/ids/config/kd.ai.ids.config.Service；设置了 taskService 时替换内置的 ITaskService */
    public static class Interceptor implements IServiceInterceptor {
        /**
         * Volatile so that a value set here is seen by service lookups on any thread; null makes
         * get answer null for every class.
         */
        static volatile ITaskService taskService;

        @Override
        public <T> T get(Class<T> clazz) {
            return clazz == ITaskService.class ? clazz.cast(taskService) : null;
        }
    }

    @Test
    void coreCallsAnswerFromTheServer() throws Exception {
        // A customer id of its own keeps this tenant apart from other tests on the server shared
        // for the run.
        IdsServer server = IdsTestSupport.start("cust-j7-core");
        String sid = server.setSubscriptionStatus(IdsTestSupport.addTenant(), "1001", 1).getString("subServiceId");

        FilterItemQuery query = new FilterItemQuery();
        query.setSubServiceId(sid);
        query.setFmodeltypeid("znsj001002");
        IAnaResultService ana = Services.get(IAnaResultService.class);
        assertEquals("季节", ana.getInfluenceFactor(ORG, query, "p1").getJSONArray("pie").getJSONObject(0).getString("name"));
        JSONArray errors = ana.getAlgorithmError(ORG, query);
        assertEquals("lgbm", errors.getJSONObject(0).getString("algorithmId"));
        assertEquals(0.065, errors.getJSONObject(0).getDoubleValue("wmape"), 1e-9);
        // 华东公司、截至 2024-03 的汇总
        FilterItemValuesDTO org = new FilterItemValuesDTO();
        org.setLabelId("org");
        org.setValues("101");
        query.setFilterItemValuesDTOList(Collections.singletonList(org));
        query.setEndTime("2024-03-31");
        JSONObject sums = ana.getLastDetailListSummary(ORG, query).getDataAsJSONObject();
        assertEquals(1059, sums.getIntValue("actvalue"));
        assertEquals(603, sums.getIntValue("prevalue"));

        JSONObject config = Services.get(IDataappService.class).getConfigStatus(ORG, sid).getDataAsJSONObject();
        assertEquals(1, config.getIntValue("status"));
        assertEquals(0, config.getIntValue("configStatus"));
        // An unknown subscription id comes back as errcode FAIL rather than as an exception.
        assertEquals(BaseResult.FAIL, (int) Services.get(IDataappService.class).getConfigStatus(ORG, "no-such-sub").getErrcode());

        IResultExportLogService exports = Services.get(IResultExportLogService.class);
        String today = new SimpleDateFormat(AppConstants.NORMAL_DATE_FORMAT).format(new Date());
        // 今日重复导出了两次：按模型类型与结果类型各取一条
        assertEquals(2, exports.selectResultExportLogList(ORG, sid, today).size());
        // Map keys join the model type id and the result type with a double underscore, as in
        // "znsj001002__predict".
        Map<String, ResultExportLog> byType = exports.getFmodeltypeidResultTypeResultExportLogMap(ORG, sid, today);
        assertTrue(byType.get("znsj001002__predict").getUrl().startsWith(server.getUrl() + "/ids/object/"));
        // A day with no exports yields an empty map, not null.
        assertTrue(exports.getFmodeltypeidResultTypeResultExportLogMap(ORG, sid, "2000-01-01").isEmpty());

        // 计划编号对应主机计划表 sch_schedule 中的行
        PlanInfo plan = new PlanInfo();
        TaskUtils.fillPlanInfo("2024-03-05 13:30:00", "2099-12-31 23:59:59", 1, 2, "j7job", "j7 计划", "j7plan", true, plan, null);
        // The plan is created through the job dispatcher first, so that getPlanInfo can find it by
        // the number "j7plan".
        new JobDispatcherProxy().createPlan(plan);
        SchedulePlan found = Services.get(ITaskService.class).getPlanInfo("j7plan");
        assertEquals("j7plan", found.getId());
        assertEquals("j7 计划", found.getName());
        assertNull(Services.get(ITaskService.class).getPlanInfo("no-plan"));

        // 剩余有效期须大于 600 秒
        IdsParameter param = Services.get(IIdsParameterService.class).getIdsParameter(ORG);
        IAuthService auth = Services.get(IAuthService.class);
        assertTrue(auth.checkAccessToken(param, auth.getAccessToken(param)));
        assertFalse(auth.checkAccessToken(param, "no-such-token"));
        // A token issued with 600 seconds left must fail the check, and removing the cached token
        // forces a new fetch with that lifetime.
        server.setTokenLifetime(600);
        AppCache.get().remove(AuthServiceImpl.KEY_ACCESS_TOKEN);
        try {
            assertFalse(auth.checkAccessToken(param, auth.getAccessToken(param)));
        } finally {
            // Restored even on failure, so later calls get 7200-second tokens again.
            server.setTokenLifetime(7200);
            AppCache.get().remove(AuthServiceImpl.KEY_ACCESS_TOKEN);
        }

        // 拦截器给出的服务优先于内置服务
        SchedulePlan stub = new SchedulePlan();
        // The lambda implements ITaskService and returns the same plan for any number.
        Interceptor.taskService = number -> stub;
        try {
            assertSame(stub, Services.get(ITaskService.class).getPlanInfo("j7plan"));
        } finally {
            Interceptor.taskService = null;
        }
        // With the field cleared, the interceptor answers null and the lookup falls back to the
        // built-in implementation.
        assertTrue(Services.get(ITaskService.class) instanceof TaskServiceImpl);
    }
}
