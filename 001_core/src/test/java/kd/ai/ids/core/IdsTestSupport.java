package kd.ai.ids.core;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kd.ai.ids.core.constants.AppConstants;
import kd.ai.ids.stub.server.IdsServer;
import kd.bos.context.RequestContext;
import kd.bos.orm.MemoryStore;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.tenant.TenantInfo;

/**
 * Does the host's part for a test, as the start does: one IDS server stand-in per test run on a free loopback port,
 * the app parameters pointing at it, the platform mode, an empty store and a request context for the given customer.
 */
public final class IdsTestSupport {
    private static IdsServer server;

    private IdsTestSupport() {
    }

    public static synchronized IdsServer start(String customerId) throws IOException {
        if (server == null) {
            server = new IdsServer(0).start();
            Map<String, Object> params = new HashMap<>();
            params.put("idsserverurl", server.getUrl());
            params.put("authorityappid", "ids-demo-client");
            params.put("authorityappsecret", "ids-demo-secret");
            params.put("readtimeout", 15000);
            SystemParamServiceHelper.setAppParameter(AppConstants.IDS_APP_ID, params);
            ServiceFactory.setModeType(1);
        }
        MemoryStore.clear();
        RequestContext rc = new RequestContext();
        rc.setTenantId(customerId);
        rc.setAccountId("dc01");
        rc.setOrgId(100000L);
        rc.setCurrUserId(1L);
        rc.setUserName("tester");
        rc.setUid("1");
        rc.setGlobalSessionId("session-" + customerId);
        rc.setTenantInfo(new TenantInfo(customerId));
        RequestContext.set(rc);
        return server;
    }
}
