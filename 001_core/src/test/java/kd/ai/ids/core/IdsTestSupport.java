package kd.ai.ids.core;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kd.ai.ids.core.constants.AppConstants;
import kd.ai.ids.core.service.IIdsServerService;
import kd.ai.ids.core.service.Services;
import kd.ai.ids.stub.server.IdsServer;
import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.tenant.TenantInfo;

/**
 * Does the host's part for a test, as the start does: one IDS server stand-in per test run on a free loopback port,
 * the app parameters pointing at it, the platform mode, an empty store and a request context for the given customer.
 */
public final class IdsTestSupport {
    /**
     * One server for the whole JVM, shared by every test class that calls start.
     */
    private static IdsServer server;

    private IdsTestSupport() {
    }

    /**
     * synchronized so two first calls cannot start two servers.
     */
    public static synchronized IdsServer start(String customerId) throws IOException {
        if (server == null) {
            // Port 0 lets the system choose a free port; the URL is read back from the server.
            server = new IdsServer(0).start();
            Map<String, Object> params = new HashMap<>();
            params.put("idsserverurl", server.getUrl());
            params.put("authorityappid", "ids-demo-client");
            params.put("authorityappsecret", "ids-demo-secret");
            params.put("readtimeout", 15000);
            // App parameters and mode are set only on the first start. A test that changes them
            // must put them back itself.
            SystemParamServiceHelper.setAppParameter(AppConstants.IDS_APP_ID, params);
            ServiceFactory.setModeType(1);
        }
        // The store is cleared on every call, but the server's own state carries over between
        // tests.
        MemoryStore.clear();
        RequestContext rc = new RequestContext();
        rc.setTenantId(customerId);
        rc.setAccountId("dc01");
        rc.setOrgId(100000L);
        rc.setCurrUserId(1L);
        rc.setUserName("tester");
        rc.setUid("1");
        // The session id follows the customer, so each customer gets its own session.
        rc.setGlobalSessionId("session-" + customerId);
        rc.setTenantInfo(new TenantInfo(customerId));
        RequestContext.set(rc);
        return server;
    }

    /** The current customer's tenant, added on the server (or found there); its tenant id. */
    public static String addTenant() {
        // Reads the current request context, so start must have run on this thread.
        RequestContext rc = RequestContext.get();
        JSONObject q = new JSONObject();
        q.put("customerId", rc.getTenantId());
        q.put("dataCenterId", rc.getAccountId());
        return Services.get(IIdsServerService.class).getBaseResultByPost(rc.getOrgId(), "/ids/ids/tenant/add", q)
                .getDataAsJSONObject().getString("tenantId");
    }

    /** The first object of the server state's list whose keys hold the given values (key, value pairs); null if none. */
    public static JSONObject find(String list, String... keyValues) {
        // keyValues must have an even length; an odd length overruns the array. Values match by
        // string form, a missing key never matches, and no pairs match the first object.
        for (JSONObject o : server.getState().getJSONArray(list).toJavaList(JSONObject.class)) {
            boolean match = true;
            for (int i = 0; i < keyValues.length; i += 2) {
                match &= keyValues[i + 1].equals(o.getString(keyValues[i]));
            }
            if (match) {
                return o;
            }
        }
        return null;
    }

    /** Opens the form with the custom parameters given as key, value pairs; null when the open is cancelled. */
    public static FormView show(String formId, Object... keyValues) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        for (int i = 0; i < keyValues.length; i += 2) {
            // Keys must be Strings; any other type fails the cast.
            p.setCustomParam((String) keyValues[i], keyValues[i + 1]);
        }
        return FormView.show(p);
    }
}
