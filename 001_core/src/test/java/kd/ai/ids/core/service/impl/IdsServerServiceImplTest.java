/*
 * Drives IIdsServerService posts against the shared IDS server and counts the server's requests
 * per path to see when the access token and app token are fetched. Counts grow over the whole run,
 * so each test records a baseline and asserts differences. setUp clears both cached tokens first,
 * so every test starts by fetching fresh ones. Tests that change token lifetime or app parameters
 * restore them in finally blocks.
 */
package kd.ai.ids.core.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.ai.ids.core.IdsTestSupport;
import kd.ai.ids.core.cache.AppCache;
import kd.ai.ids.core.constants.AppConstants;
import kd.ai.ids.core.response.BaseResult;
import kd.ai.ids.core.service.IIdsServerService;
import kd.ai.ids.core.service.Services;
import kd.ai.ids.stub.server.IdsServer;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 服务端调用与鉴权：令牌缓存与失效重取、错误标记的阻断时间
 */
class IdsServerServiceImplTest {
    private static final Long ORG = 100000L;
    private static final String GET_ACCESS = "/ids/auth/common/authority/getAccessToken";
    private static final String GET_APP = "/ids/auth/common/authority/getAppToken";
    private static final String QUERY = "/ids/ids/tenant/query";

    private IdsServer server;

    @BeforeEach
    void setUp() throws Exception {
        server = IdsTestSupport.start("cust-j7-auth");
        // Without this, a token cached by an earlier test would hide the fetch that the counts
        // expect.
        AppCache.get().remove(AuthServiceImpl.KEY_ACCESS_TOKEN);
        AppCache.get().remove(AuthServiceImpl.KEY_APP_TOKEN);
    }

    private BaseResult post(String path, JSONObject q) {
        return Services.get(IIdsServerService.class).getBaseResultByPost(ORG, path, q);
    }

    private static JSONObject tenantQuery(String customerId) {
        JSONObject q = new JSONObject();
        q.put("customerId", customerId);
        q.put("dataCenterId", "dc01");
        q.put("tenantName", customerId + " 公司");
        return q;
    }

    @Test
    void tokenIsFetchedOnceAndAgainAfterInvalidReply() {
        int fetched = server.getRequestCount(GET_ACCESS);
        // Its result is not checked, since the tenant may already exist from an earlier test.
        post("/ids/ids/tenant/add", tenantQuery("cust-j7-auth"));
        assertEquals(BaseResult.SUCCESS, (int) post(QUERY, tenantQuery("cust-j7-auth")).getErrcode());
        assertEquals(BaseResult.SUCCESS, (int) post(QUERY, tenantQuery("cust-j7-auth")).getErrcode());
        // Trace: the add and two queries together raise the access-token count by exactly one, so
        // later calls reuse the cached token.
        assertEquals(fetched + 1, server.getRequestCount(GET_ACCESS));

        // 服务端令牌失效：本次调用返回错误，缓存的令牌被清除，下次调用重新获取
        server.revokeAccessTokens();
        assertEquals(BaseResult.INVALID_ACCESS_TOKEN, (int) post(QUERY, tenantQuery("cust-j7-auth")).getErrcode());
        assertEquals(fetched + 1, server.getRequestCount(GET_ACCESS));
        assertEquals(BaseResult.SUCCESS, (int) post(QUERY, tenantQuery("cust-j7-auth")).getErrcode());
        assertEquals(fetched + 2, server.getRequestCount(GET_ACCESS));
    }

    @Test
    void appTokenInvalidOnServerIsFetchedAgain() throws Exception {
        // 服务端令牌 1 秒后失效，本地缓存仍留 3600 秒
        server.setTokenLifetime(1);
        try {
            assertEquals(BaseResult.SUCCESS, (int) post("/ids/ids/tenant/add", tenantQuery("cust-j7-auth")).getErrcode());
        } finally {
            server.setTokenLifetime(7200);
        }
        // Sleeps past the 1-second lifetime, so the server no longer accepts the token issued
        // during the add.
        Thread.sleep(1100);
        int appTokens = server.getRequestCount(GET_APP);
        // On the first call after expiry, the cached access token is rejected.
        assertEquals(BaseResult.INVALID_ACCESS_TOKEN, (int) post(QUERY, tenantQuery("cust-j7-auth")).getErrcode());
        // 缓存的 AppToken 校验不通过：本次取不到令牌，缓存被清除，下次调用重新获取
        assertEquals(BaseResult.SERVICE_UNAVAILABLE, (int) post(QUERY, tenantQuery("cust-j7-auth")).getErrcode());
        assertEquals(BaseResult.SUCCESS, (int) post(QUERY, tenantQuery("cust-j7-auth")).getErrcode());
        // Across these three calls, exactly one new app-token request is made.
        assertEquals(appTokens + 1, server.getRequestCount(GET_APP));
    }

    @Test
    void errorMarkerBlocksCallsForItsTimeOut() throws Exception {
        AppParam appParam = new AppParam();
        appParam.setAppId(AppConstants.IDS_APP_ID);
        Map<String, Object> params = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
        // Made as a copy, so the original map can be put back unchanged.
        Map<String, Object> wrong = new HashMap<>(params);
        wrong.put("authorityappsecret", "wrong-secret");
        SystemParamServiceHelper.setAppParameter(AppConstants.IDS_APP_ID, wrong);
        int appTokens = server.getRequestCount(GET_APP), queries = server.getRequestCount(QUERY);
        try {
            // With the wrong secret the app-token request fails and the call reports
            // SERVICE_UNAVAILABLE; the error marker is set here.
            assertEquals(BaseResult.SERVICE_UNAVAILABLE, (int) post(QUERY, tenantQuery("cust-j7-auth")).getErrcode());
        } finally {
            SystemParamServiceHelper.setAppParameter(AppConstants.IDS_APP_ID, params);
        }
        assertEquals(appTokens + 1, server.getRequestCount(GET_APP));

        // 密钥已改正，但错误标记在 10 秒内挡住调用：不再请求令牌，也不发出业务请求
        long marked = System.currentTimeMillis();
        assertEquals(BaseResult.SERVICE_UNAVAILABLE, (int) post(QUERY, tenantQuery("cust-j7-auth")).getErrcode());
        assertEquals(appTokens + 1, server.getRequestCount(GET_APP));
        // Neither count moves, because the marker stops the call before any request leaves.
        assertEquals(queries, server.getRequestCount(QUERY));

        // Waits until 10.5 seconds after the marked time, clamped at zero; the 500 ms beyond the
        // 10-second block absorbs timing jitter.
        Thread.sleep(Math.max(0, marked + 10500 - System.currentTimeMillis()));
        post("/ids/ids/tenant/add", tenantQuery("cust-j7-auth"));
        assertEquals(BaseResult.SUCCESS, (int) post(QUERY, tenantQuery("cust-j7-auth")).getErrcode());
        // One further app-token fetch happens once the block has run out.
        assertEquals(appTokens + 2, server.getRequestCount(GET_APP));
    }
}
