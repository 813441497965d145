// Stand-in for the remote IDS server's state and logic: the data file's catalogue and results, plus what clients post, all in memory.
package kd.ai.ids.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;

/** Route table and in-memory state; IdsServer only carries the HTTP. Each route takes the posted JSON and returns the reply's data. */
class IdsStore {
    // Errcodes: the same numbers as kd.ai.ids.core.response.BaseResult on the client side.
    static final int SUCCESS = 0, FAIL = 500, SERVICE_UNAVAILABLE = 503, NO_PERMISSION = 403, INVALID_ACCESS_TOKEN = 401;
    // AppStatusEnum keys
    static final int ONLINE = 1, APPLY_ONLINE = 3, WAIT_ACTIVE = 4, APPLY_OFFLINE = 5;
    // the options a predict target scheme chooses, each offered by the app's model schemes
    private static final String[] OPTION_KEYS = {"fpredimentypeOrg", "fpredimentypeProduct", "fpretimetype", "ftntype", "fprevaluetype"};

    interface Route { Object handle(JSONObject q); }

    static class Fail extends RuntimeException {
        final int code; final String cn;
        Fail(int code, String en, String cn) { super(en); this.code = code; this.cn = cn; }
    }

    final Map<String, Route> routes = new HashMap<>();
    final Map<String, byte[]> objects = new HashMap<>();
    final Map<String, Integer> hits = new HashMap<>();
    final JSONObject data;
    String baseUrl = "";
    long lifetimeMs;
    private long seq = 100000;
    final Map<String, Long> appTokens = new HashMap<>(), accessTokens = new HashMap<>();
    private final List<JSONObject> tenants = new ArrayList<>(), subs = new ArrayList<>(), tasks = new ArrayList<>(),
            marks = new ArrayList<>(), execLogs = new ArrayList<>(), works = new ArrayList<>();
    private final Map<String, JSONObject> labels = new LinkedHashMap<>(), grants = new HashMap<>(), extras = new HashMap<>(),
            models = new HashMap<>(), targetSchemes = new HashMap<>();

    IdsStore(JSONObject data) {
        this.data = data;
        lifetimeMs = data.getLongValue("tokenLifetimeSeconds") * 1000;
        JSONObject files = data.getJSONObject("resultFiles");
        for (String name : files.keySet()) {
            StringBuilder sb = new StringBuilder();
            for (JSONObject row : list(files, name)) sb.append(row.toJSONString()).append('\n');
            objects.put("result/" + name, sb.toString().getBytes(StandardCharsets.UTF_8));
        }
        authRoutes();
        tenantRoutes();
        appRoutes();
        taskRoutes();
        analysisRoutes();
        outlierRoutes();
    }

    // ---------------------------------------------------------------- auth
    boolean validAccess(String token) {
        return remaining(accessTokens, token) > 0;
    }

    private long remaining(Map<String, Long> tokens, String token) {
        Long exp = token == null ? null : tokens.get(token);
        return exp == null ? 0 : Math.max(0, (exp - System.currentTimeMillis() + 999) / 1000);
    }

    private String issue(Map<String, Long> tokens) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, System.currentTimeMillis() + lifetimeMs);
        return t;
    }

    private JSONObject check(Map<String, Long> tokens, String token) {
        long r = remaining(tokens, token);
        return obj("state", r > 0 ? "success" : "invalid", "remainingSeconds", r);
    }

    private void authRoutes() {
        on("/ids/auth/common/authority/getAppToken", q -> {
            for (JSONObject c : list(data, "clients")) {
                if (eq(c, "clientId", q, "appId") && eq(c, "clientSecret", q, "appSecret")) {
                    return obj("appToken", issue(appTokens));
                }
            }
            throw new Fail(FAIL, "unknown appId or wrong appSecret", "应用ID或密钥错误");
        });
        on("/ids/auth/common/authority/checkAppToken", q -> check(appTokens, q.getString("appToken")));
        on("/ids/auth/common/authority/getAccessToken", q -> {
            if (remaining(appTokens, q.getString("appToken")) <= 0) throw new Fail(FAIL, "invalid app token", "应用令牌无效");
            return obj("accessToken", issue(accessTokens));
        });
        on("/ids/auth/common/authority/checkAccessToken", q -> check(accessTokens, q.getString("accessToken")));
    }

    // ---------------------------------------------------------------- tenants, labels, agreements, tenant model
    private void tenantRoutes() {
        on("/ids/ids/tenant/query", q -> {
            JSONObject t = findTenant(q);
            if (t == null) throw new Fail(FAIL, "tenant not found", "租户不存在");
            return t;
        });
        on("/ids/ids/tenant/add", q -> {
            JSONObject t = findTenant(q);
            if (t != null) return t;
            String id = next();
            t = copy(q);
            t.put("tenantId", id);
            // a customer the data file does not name is permitted, with no grant or subscription
            JSONObject c = find(list(data, "customers"), "customerId", q.getString("customerId"));
            if (c == null) c = new JSONObject();
            t.put("idsPermission", c.getOrDefault("idsPermission", 1));
            tenants.add(t);
            models.put(id, obj("forceSync", c.getInteger("forceSync"), "structs", new JSONObject()));
            if (c.getBooleanValue("granted")) grants.put(id, obj("tenantId", id, "grantTime", now()));
            for (JSONObject s : list(c, "subscriptions")) setSubscriptionStatus(id, s.getString("appId"), s.getIntValue("status"));
            return t;
        });
        on("/ids/ids/tenant/mod/baseInfo", q -> {
            JSONObject t = tenant(q.getString("tenantId"));
            for (Map.Entry<String, Object> e : q.entrySet()) if (e.getValue() != null) t.put(e.getKey(), e.getValue());
            return null;
        });
        on("/ids/clientproxy/tenant/extra/get", q -> extras.get(tenantId(q)));
        on("/ids/clientproxy/tenant/extra/saveorupdate", q -> {
            extras.computeIfAbsent(tenantId(q), k -> new JSONObject()).putAll(q);
            return null;
        });
        on("/ids/label/save", q -> {
            labels.put(q.getString("labelType") + "/" + q.getString("labelKey"), copy(q));
            return null;
        });
        // the tenant's labels as posted by tenant/add: [{labelType, labelKeyList}]
        on("/ids/label/relation/list/biz/tag", q -> {
            JSONArray a = tenant(q.getString("tenantId")).getJSONArray("labels");
            return a == null ? new JSONArray() : a;
        });
        on("/ids/clientproxy/agreement/grant/get", q -> grants.get(q.getString("tenantId")));
        on("/ids/clientproxy/agreement/grant/add", q -> {
            JSONObject g = copy(q);
            g.put("grantTime", now());
            grants.put(tenantId(q), g);
            return g;
        });
        on("/ids/ids/tenant/model/info", q -> {
            JSONObject m = model(q);
            return obj("count", m.getJSONObject("structs").size(), "forceSync", m.get("forceSync"), "tenantModelVersion", m.get("tenantModelVersion"));
        });
        on("/ids/ids/entity/catalog/sync", q -> {
            JSONObject m = model(q);
            m.put("catalog", q.get("catalog"));
            m.put("productVersion", q.get("productVersion"));
            m.put("description", q.get("description"));
            return null;
        });
        on("/ids/ids/entity/struct/sync", q -> {
            JSONObject m = model(q);
            m.getJSONObject("structs").put(q.getString("entityId"), q.get("struct"));
            m.put("tenantModelVersion", q.get("tenantModelVersion"));
            m.put("forceSync", null);
            return null;
        });
    }

    private JSONObject findTenant(JSONObject q) {
        for (JSONObject t : tenants) if (eq(t, "customerId", q, "customerId") && eq(t, "dataCenterId", q, "dataCenterId")) return t;
        return null;
    }

    private JSONObject tenant(String tenantId) {
        JSONObject t = find(tenants, "tenantId", tenantId);
        if (t == null) throw new Fail(FAIL, "unknown tenantId " + tenantId, "租户不存在");
        return t;
    }

    /** The request's tenantId, refused unless the tenant exists. */
    private String tenantId(JSONObject q) {
        return tenant(q.getString("tenantId")).getString("tenantId");
    }

    private JSONObject model(JSONObject q) {
        return models.get(tenantId(q));
    }

    // ---------------------------------------------------------------- apps and subscriptions
    private void appRoutes() {
        on("/ids/dataapp/app/selector", q -> {
            // the tenant's labels as relation/list/biz/tag gave them: [{labelType, labelKeyList}]
            Set<String> keys = new HashSet<>();
            for (JSONObject l : list(q, "labelKeys")) keys.addAll(l.getJSONArray("labelKeyList").toJavaList(String.class));
            JSONArray ids = new JSONArray();
            for (JSONObject app : list(data, "apps")) {
                List<String> appKeys = app.getJSONArray("labelKeys").toJavaList(String.class);
                if (appKeys.isEmpty() || !Collections.disjoint(appKeys, keys)) ids.add(app.getString("appId"));
            }
            return obj("apps", ids);
        });
        // grouped by app type key; every app named in appIds, with its subscription if any
        on("/ids/ids/app/customer/sub/list", q -> {
            List<String> ids = Arrays.asList(q.getString("appIds").split(","));
            JSONObject groups = new JSONObject();
            for (JSONObject app : list(data, "apps")) {
                JSONArray g = (JSONArray) groups.computeIfAbsent(app.getString("type"), k -> new JSONArray());
                if (!ids.contains(app.getString("appId"))) continue;
                JSONObject row = appView(app);
                JSONObject sub = subOf(q.getString("tenantId"), app.getString("appId"));
                row.put("subServiceId", sub == null ? null : sub.getString("subServiceId"));
                row.put("status", sub == null ? 0 : sub.getIntValue("status"));
                g.add(row);
            }
            return groups;
        });
        on("/ids/clientproxy/subservice/get", q -> subOf(q.getString("tenantId"), q.getString("appId")));
        on("/ids/clientproxy/subservice/config/status", q -> {
            JSONObject sub = sub(q);
            return obj("subServiceId", sub.getString("subServiceId"), "status", sub.get("status"),
                    "configStatus", targetSchemes.containsKey(sub.getString("subServiceId")) ? 1 : 0);
        });
        on("/ids/clientproxy/dataapp/get", q -> appView(app(q.getString("appId"))));
        on("/ids/ids/app/customer/model/cloud/get", q -> {
            tenant(q.getString("tenantId"));
            JSONObject app = app(q.getString("appId"));
            if (app.getJSONObject("model") == null) throw new Fail(FAIL, "app has no model", "应用没有数据模型");
            return obj("appId", app.getString("appId"), "model", app.getJSONObject("model").toJSONString());
        });
        on("/ids/ids/app/customer/sub/add", q -> {
            return setStatus(subscribe(tenantId(q), q.getString("appId")), WAIT_ACTIVE);
        });
        on("/ids/ids/app/customer/sub/online", q -> setStatus(sub(q), APPLY_ONLINE));
        on("/ids/ids/app/customer/sub/cancel", q -> setStatus(sub(q), APPLY_OFFLINE));
    }

    private JSONObject appView(JSONObject app) {
        JSONObject v = new JSONObject();
        for (String k : new String[]{"appId", "appName", "productName", "bussinessName", "descripe", "type"}) v.put(k, app.get(k));
        return v;
    }

    private JSONObject app(String appId) {
        JSONObject app = find(list(data, "apps"), "appId", appId);
        if (app == null) throw new Fail(FAIL, "unknown appId " + appId, "应用不存在");
        return app;
    }

    private JSONObject subOf(String tenantId, String appId) {
        for (JSONObject s : subs) if (s.getString("tenantId").equals(tenantId) && s.getString("appId").equals(appId)) return s;
        return null;
    }

    private JSONObject sub(JSONObject q) {
        JSONObject s = find(subs, "subServiceId", q.getString("subServiceId"));
        if (s == null) throw new Fail(FAIL, "unknown subServiceId " + q.getString("subServiceId"), "订阅服务不存在");
        return s;
    }

    /** The subscription's app, for result reads: refused unless the subscription is online. */
    private JSONObject onlineApp(JSONObject q) {
        JSONObject s = sub(q);
        if (s.getIntValue("status") != ONLINE) throw new Fail(NO_PERMISSION, "app is not online", "应用未上线");
        return app(s.getString("appId"));
    }

    JSONObject subscribe(String tenantId, String appId) {
        JSONObject app = app(appId), sub = subOf(tenantId, appId);
        if (sub == null) {
            sub = obj("subServiceId", next(), "tenantId", tenantId, "appId", appId, "showHomePage", app.getIntValue("showHomePage"));
            subs.add(sub);
        }
        return sub;
    }

    JSONObject setSubscriptionStatus(String tenantId, String appId, int status) {
        return setStatus(subscribe(tenant(tenantId).getString("tenantId"), appId), status);
    }

    /** Going online makes the app's tasks for the subscription, from the app's task templates. */
    private JSONObject setStatus(JSONObject sub, int status) {
        sub.put("status", status);
        String sid = sub.getString("subServiceId");
        if (status == ONLINE && find(tasks, "subServiceId", sid) == null) {
            for (JSONObject tpl : list(app(sub.getString("appId")), "tasks")) {
                JSONObject t = copy(tpl);
                t.put("tenantId", sub.get("tenantId"));
                t.put("appId", sub.get("appId"));
                t.put("subServiceId", sid);
                t.put("modelVersionId", "mv" + sid);
                addTask(t);
            }
        }
        return sub;
    }

    // ---------------------------------------------------------------- tasks, execute logs, objects, work tasks
    void addTask(JSONObject t) {
        if (!t.containsKey("mod")) t.put("mod", true);
        tasks.add(t);
    }

    private void taskRoutes() {
        on("/ids/ids/app/customer/task/querybatch", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject t : tasks) if (eq(t, "tenantId", q, "tenantId") && t.getBooleanValue("mod")) a.add(t);
            return a;
        });
        on("/ids/ids/app/customer/task/mod", q -> {
            for (JSONObject t : tasks) {
                if (eq(t, "tenantId", q, "tenantId") && eq(t, "name", q, "name") && eq(t, "subServiceId", q, "subServiceId")) {
                    t.putAll(q);
                    return t;
                }
            }
            throw new Fail(FAIL, "task not found", "任务不存在");
        });
        on("/ids/clientproxy/execute/log/init", q -> {
            JSONObject log = copy(q);
            log.put("id", Long.parseLong(next()));
            log.put("status", "RUNNING");
            log.put("createTime", now());
            execLogs.add(log);
            return obj("id", log.get("id"));
        });
        on("/ids/clientproxy/execute/log/update/status", q -> {
            for (JSONObject log : execLogs) {
                if (log.getLongValue("id") == q.getLongValue("id")) {
                    log.put("status", q.get("status"));
                    log.put("description", q.get("description"));
                    log.put("updateTime", now());
                    return null;
                }
            }
            throw new Fail(FAIL, "execute log not found", "运行记录不存在");
        });
        on("/ids/ids/object/auth/upload/path", q -> {
            String key = q.getString("tenantId") + "/" + q.getString("appId") + "/" + q.getString("tableName") + "/" + next();
            return obj("url", baseUrl + "/ids/object/" + key, "objectKey", key);
        });
        on("/ids/ids/object/auth/dowload/path", q -> {
            if (!objects.containsKey(q.getString("objectKey"))) throw new Fail(FAIL, "no such object", "对象不存在");
            return obj("url", baseUrl + "/ids/object/" + q.getString("objectKey"));
        });
        on("/ids/ids/app/customer/task/runwork", q -> {
            JSONObject w = copy(q);
            w.put("taskId", next());
            w.put("status", "RUNNING");
            w.put("queries", 0);
            works.add(w);
            return obj("taskId", w.get("taskId"));
        });
        // a work task answers RUNNING to its first query and ends at its second
        on("/ids/ids/app/customer/task/query", q -> {
            JSONObject w = null;
            for (JSONObject x : works) if (eq(x, "tenantId", q, "tenantId") && eq(x, "appId", q, "appId")) w = x;
            if (w == null) throw new Fail(FAIL, "no work task", "没有执行中的任务");
            w.put("queries", w.getIntValue("queries") + 1);
            if (w.getIntValue("queries") >= 2 && "RUNNING".equals(w.getString("status"))) {
                int rows = 0;
                for (String key : w.getJSONArray("objectKeys").toJavaList(String.class)) {
                    byte[] b = objects.get(key);
                    if (b != null) rows += JSON.parseArray(new String(b, StandardCharsets.UTF_8)).size();
                }
                w.put("status", rows > 0 ? "SUCCESS" : "FAILED");
                w.put("reason", rows > 0 ? rows + " rows received" : "no data uploaded");
                w.put("retryable", rows == 0);
            }
            return obj("taskId", w.get("taskId"), "status", w.get("status"), "reason", w.get("reason"),
                    "retryable", w.getBooleanValue("retryable"), "executeLogId", w.get("executeLogId"));
        });
        on("/ids/clientproxy/result/export/log/list", q -> {
            JSONObject app = onlineApp(q);
            JSONArray a = new JSONArray();
            for (JSONObject log : list(app, "exportLogs")) {
                // a data-file log without a date is the latest export: today's
                JSONObject l = copy(log);
                if (l.getString("exportDate") == null) l.put("exportDate", now().substring(0, 10));
                if (q.getString("exportDate") != null && !eq(l, "exportDate", q, "exportDate")) continue;
                l.put("subServiceId", q.getString("subServiceId"));
                l.put("url", baseUrl + "/ids/object/result/" + log.getString("file"));
                a.add(l);
            }
            return a;
        });
    }

    // ---------------------------------------------------------------- predict target schemes and analysis results
    private void analysisRoutes() {
        on("/ids/data/predict/target/scheme/get", q -> targetSchemes.get(q.getString("subServiceId")));
        on("/ids/data/predict/target/scheme/save", q -> {
            JSONObject sub = sub(q), app = app(sub.getString("appId"));
            // each chosen option ("a,b" for several) must be one a model scheme of the app offers
            for (String k : OPTION_KEYS) {
                for (String v : String.valueOf(q.getString(k)).split(",")) {
                    boolean offered = false;
                    for (JSONObject sc : list(app, "schemes")) offered |= v.equals(sc.getJSONObject("info").getString(k));
                    if (!offered) throw new Fail(FAIL, "no model scheme offers " + k + " " + v, "没有支持所选预测目标的模型方案：" + v);
                }
            }
            targetSchemes.put(sub.getString("subServiceId"), copy(q));
            return q;
        });
        // the option keys of the schemes that fit the options already chosen
        on("/ids/data/modscheme/select/key", q -> {
            JSONObject r = new JSONObject();
            for (String k : OPTION_KEYS) r.put(k, new TreeSet<String>());
            for (JSONObject app : list(data, "apps")) {
                for (JSONObject sc : list(app, "schemes")) {
                    JSONObject info = sc.getJSONObject("info");
                    boolean fits = true;
                    for (String k : OPTION_KEYS) {
                        JSONArray chosen = q.getJSONArray(k);
                        if (chosen != null && !chosen.isEmpty() && !chosen.contains(info.getString(k))) fits = false;
                    }
                    if (fits) for (String k : OPTION_KEYS) ((Set<String>) r.get(k)).add(info.getString(k));
                }
            }
            return r;
        });
        on("/ids/data/mod/scheme/select/list", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject sc : list(app(sub(q).getString("appId")), "schemes")) a.add(sc.getJSONObject("info"));
            return a;
        });
        on("/ids/data/anaresults/filter/item", q -> {
            JSONObject sc = scheme(q, "fmodeltypeid");
            JSONArray labels = new JSONArray();
            for (JSONObject item : list(sc, "filterItems")) labels.add(obj("labelId", item.get("labelId"), "labelName", item.get("labelName")));
            return obj("predimenttypeArray", labels, "fprevaluetypeArray", sc.get("fprevaluetypeArray"));
        });
        on("/ids/data/anaresults/filter/item/value/level", q -> valueLevel(scheme(q, "fmodeltypeid"), q.getString("labelId"), q.getJSONArray("filterItemValuesDTOList"), q));
        // level-1 selection filters the first dimension; fdimtype names the dimension asked for
        on("/ids/data/sf/material/sale/ana/dim/list", q -> {
            JSONObject sc = scheme(q, "fschemeNumber");
            JSONArray dtos = new JSONArray();
            JSONArray lvl1 = q.getJSONArray("fdim1levelList");
            if (lvl1 != null && !lvl1.isEmpty()) {
                dtos.add(obj("labelId", list(sc, "filterItems").get(0).get("labelId"), "values", String.join(",", lvl1.toJavaList(String.class))));
            }
            return valueLevel(sc, q.getString("fdimtype"), dtos, q);
        });
        on("/ids/data/anaresults/year/trend", q -> trend(q, "yearTrend"));
        on("/ids/data/anaresults/last/trend", q -> trend(q, "lastTrend"));
        on("/ids/data/anaresults/sf/influence/factor", q -> scheme(q, "fmodeltypeid").get("influenceFactor"));
        on("/ids/data/anaresults/sf/algorithm/error", q -> scheme(q, "fmodeltypeid").get("algorithmError"));
        on("/ids/data/anaresults/last/detail/list", q -> {
            JSONObject sc = scheme(q, "fmodeltypeid");
            return detail(sc, sc.getJSONArray("fields"), rows(sc, q), q);
        });
        on("/ids/data/anaresults/last/detail/outlier/list", q -> {
            JSONObject sc = scheme(q, "fmodeltypeid");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject r : rows(sc, q)) {
                JSONObject c = copy(r);
                int n = 0;
                for (JSONObject m : marks) if (eq(m, "subServiceId", q, "subServiceId") && eq(m, "fpredimentypeCode", r, "fpredimentypeCode")) n++;
                c.put("markcount", n);
                rows.add(c);
            }
            return detail(sc, sc.getJSONArray("outlierFields"), rows, q);
        });
        // sums of the numeric columns over the filtered rows
        on("/ids/data/anaresults/last/detail/list/summary", q -> {
            JSONObject sc = scheme(q, "fmodeltypeid");
            List<JSONObject> rows = rows(sc, q);
            JSONObject sums = new JSONObject();
            for (JSONObject f : list(sc, "fields")) {
                if (!rows.isEmpty() && rows.get(0).get(f.getString("id")) instanceof Number) sums.put(f.getString("id"), sum(rows, f.getString("id")));
            }
            return sums;
        });
        on("/ids/clientproxy/data/analysis/report/list", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject r : list(onlineApp(q), "reports")) a.add(obj("id", r.get("id"), "title", r.get("title")));
            return a;
        });
        on("/ids/clientproxy/data/analysis/report/detail", q -> {
            JSONObject r = find(list(onlineApp(q), "reports"), "id", q.getString("reportId"));
            if (r == null) throw new Fail(FAIL, "report not found", "报告不存在");
            return r;
        });
    }

    /** The scheme whose number the request gives under key, of the request's online subscription. */
    private JSONObject scheme(JSONObject q, String key) {
        for (JSONObject sc : list(onlineApp(q), "schemes")) {
            if (sc.getJSONObject("info").getString("fmodeltypeid").equals(q.getString(key))) return sc;
        }
        throw new Fail(FAIL, "unknown scheme " + q.getString(key), "方案不存在");
    }

    /** The scheme's records that pass the query's filter values, date range and outlier flag. */
    private List<JSONObject> rows(JSONObject sc, JSONObject q) {
        String from = q.getString("startTime"), to = q.getString("endTime"), outlier = q.getString("isOutlier");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : list(sc, "records")) {
            String p = r.getString("fpreperiod");
            if (from != null && p.compareTo(from) < 0 || to != null && p.compareTo(to) > 0) continue;
            if (outlier != null && !outlier.equals(r.getString("fis_outlier"))) continue;
            if (matches(r, q.getJSONArray("filterItemValuesDTOList"))) out.add(r);
        }
        return out;
    }

    /** Whether the record holds one of the chosen values under each filter item's labelId. */
    private static boolean matches(JSONObject r, JSONArray dtos) {
        for (int i = 0; dtos != null && i < dtos.size(); i++) {
            String values = dtos.getJSONObject(i).getString("values");
            if (values == null || values.isEmpty() || "-1".equals(values)) continue;
            if (!Arrays.asList(values.split(",")).contains(r.getString(dtos.getJSONObject(i).getString("labelId")))) return false;
        }
        return true;
    }

    /** A dimension's values: those found with the earlier choices, matching search on name or number, paged. */
    private JSONObject valueLevel(JSONObject sc, String labelId, JSONArray dtos, JSONObject q) {
        JSONObject item = find(list(sc, "filterItems"), "labelId", labelId);
        if (item == null) throw new Fail(FAIL, "unknown labelId " + labelId, "筛选项不存在");
        Set<String> found = new HashSet<>();
        for (JSONObject r : list(sc, "records")) if (matches(r, dtos)) found.add(r.getString(labelId));
        String search = q.getString("search");
        List<JSONObject> values = new ArrayList<>();
        for (JSONObject v : list(item, "values")) {
            if (!found.contains(v.getString("id"))) continue;
            if (search == null || v.getString("name").contains(search) || v.getString("number").contains(search)) values.add(v);
        }
        return page(values, q);
    }

    private JSONObject detail(JSONObject sc, JSONArray fields, List<JSONObject> rows, JSONObject q) {
        JSONObject result = page(rows, q);
        result.put("flastUpdateTime", sc.get("flastUpdateTime"));
        return obj("fields", fields, "result", result);
    }

    /** Sums each series' field per period; a series with "base" gives (field - base) / base in percent. */
    private JSONObject trend(JSONObject q, String key) {
        JSONObject sc = scheme(q, "fmodeltypeid"), spec = sc.getJSONObject(key);
        TreeMap<String, List<JSONObject>> byPeriod = new TreeMap<>();
        for (JSONObject r : rows(sc, q)) byPeriod.computeIfAbsent(r.getString("fpreperiod"), k -> new ArrayList<>()).add(r);
        JSONArray times = new JSONArray(), series = new JSONArray();
        // monthly periods "2024-01-01" show as "24.01"
        for (String p : byPeriod.keySet()) times.add(p.substring(2, 7).replace('-', '.'));
        for (JSONObject s : list(spec, "series")) {
            JSONObject out = obj("label", s.get("label"), "type", s.get("type"), "algorithmId", s.get("algorithmId"));
            JSONArray values = new JSONArray();
            for (List<JSONObject> g : byPeriod.values()) {
                Double v = sum(g, s.getString("field"));
                if (s.containsKey("base")) {
                    Double b = sum(g, s.getString("base"));
                    v = v == null || b == null || b == 0 ? null : Math.round((v - b) * 10000 / b) / 100.0;
                }
                values.add(v);
            }
            out.put("value", values);
            series.add(out);
        }
        return obj("title", spec.get("title"), "ftimeList", times, "valueArray", series);
    }

    private static Double sum(List<JSONObject> rows, String field) {
        Double s = null;
        for (JSONObject r : rows) if (r.get(field) != null) s = (s == null ? 0 : s) + r.getDoubleValue(field);
        return s;
    }

    // ---------------------------------------------------------------- outlier marks
    private void outlierRoutes() {
        // the stored chart data of the dimension, with the date marks saved for it
        on("/ids/data/material/sale/trend", q -> {
            JSONObject trend = copy(saleTrend(q));
            JSONArray ms = new JSONArray();
            for (JSONObject m : dateMarks(q)) ms.add(obj("fdate", m.get("fdate"), "ftag", m.get("ftag"), "fcustomTag", m.get("fcustomTag")));
            trend.put("markList", ms);
            return trend;
        });
        // listType billentry: the dimension's bills (of the date fbiztime, if given); markentry: the marked ones
        on("/ids/data/outlier/bill/entry", q -> {
            JSONObject outlier = onlineApp(q).getJSONObject("outlier");
            boolean marked = "markentry".equals(q.getString("listType"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject b : list(outlier.getJSONObject("bills"), q.getString("fpredimentypeCode"))) {
                JSONObject m = null;
                for (JSONObject x : marks) if (sameMark(x, q, "bill") && eq(x, "fentryid", b, "fentryid")) m = x;
                if (marked ? m == null : q.getString("fbiztime") != null && !eq(b, "fbiztime", q, "fbiztime")) continue;
                JSONObject r = copy(b);
                r.put("tag", m == null ? null : m.get("ftag"));
                r.put("customtag", m == null ? null : m.get("fcustomTag"));
                rows.add(r);
            }
            return obj("result", page(rows, q), "tagList", outlier.get("tagList"), "fields", outlier.get("billFields"));
        });
        // the dimension's outlier dates and marked dates
        on("/ids/data/outlier/mark/date", q -> {
            JSONObject outlier = onlineApp(q).getJSONObject("outlier");
            List<String> outDates = saleTrend(q).getJSONArray("outlierDates").toJavaList(String.class);
            TreeMap<String, JSONObject> byDate = new TreeMap<>();
            for (String d : outDates) byDate.put(d, null);
            for (JSONObject m : dateMarks(q)) byDate.put(m.getString("fdate"), m);
            List<JSONObject> rows = new ArrayList<>();
            for (Map.Entry<String, JSONObject> e : byDate.entrySet()) {
                JSONObject m = e.getValue();
                rows.add(obj("fbiztime", e.getKey(), "tag", m == null ? null : m.get("ftag"), "customtag", m == null ? null : m.get("fcustomTag"),
                        "isoutlier", outDates.contains(e.getKey()) ? "1" : "0"));
            }
            return obj("result", page(rows, q), "tagList", outlier.get("tagList"), "fields", outlier.get("markDateFields"));
        });
        on("/ids/data/outlier/tag/mark/save", q -> {
            onlineApp(q);
            removeMarks(q);
            JSONObject m = copy(q);
            m.put("markTime", now());
            marks.add(m);
            return m;
        });
        on("/ids/data/outlier/tag/mark/delete", q -> {
            onlineApp(q);
            return removeMarks(q);
        });
        on("/ids/data/outlier/tag/mark/detete/batch", q -> {
            onlineApp(q);
            int n = 0;
            boolean bill = "bill".equals(q.getString("fmarkType"));
            for (String v : q.getJSONArray(bill ? "fentryidList" : "fdateList").toJavaList(String.class)) {
                JSONObject one = copy(q);
                one.put(bill ? "fentryid" : "fdate", v);
                n += removeMarks(one);
            }
            return n;
        });
    }

    private JSONObject saleTrend(JSONObject q) {
        JSONObject t = onlineApp(q).getJSONObject("outlier").getJSONObject("saleTrends").getJSONObject(q.getString("fpredimentypeCode"));
        if (t == null) throw new Fail(FAIL, "no sale trend for " + q.getString("fpredimentypeCode"), "没有销售趋势数据");
        return t;
    }

    private List<JSONObject> dateMarks(JSONObject q) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : marks) if (sameMark(m, q, "date") && eq(m, "modeltypeId", q, "modeltypeId")) out.add(m);
        return out;
    }

    /** Same sub-service, dimension and mark type (MarkTypeEnum id "bill" or "date"). */
    private static boolean sameMark(JSONObject m, JSONObject q, String type) {
        return eq(m, "subServiceId", q, "subServiceId") && eq(m, "fpredimentypeCode", q, "fpredimentypeCode") && type.equals(m.getString("fmarkType"));
    }

    /** Removes the marks q names: a bill mark by its entry id, a date mark by its date and model type. */
    private int removeMarks(JSONObject q) {
        boolean bill = "bill".equals(q.getString("fmarkType"));
        int before = marks.size();
        marks.removeIf(m -> sameMark(m, q, q.getString("fmarkType"))
                && (bill ? eq(m, "fentryid", q, "fentryid") : eq(m, "fdate", q, "fdate") && eq(m, "modeltypeId", q, "modeltypeId")));
        return before - marks.size();
    }

    // ---------------------------------------------------------------- helpers
    private void on(String path, Route r) {
        routes.put(path, r);
    }

    /** Page current (1-based, default 1) of size rows (default: all) with total and pages. */
    private static JSONObject page(List<JSONObject> rows, JSONObject q) {
        int current = q.getInteger("current") == null ? 1 : q.getIntValue("current");
        int size = q.getInteger("size") == null ? Math.max(rows.size(), 1) : q.getIntValue("size");
        int from = (int) Math.min(rows.size(), (long) (current - 1) * size);
        List<JSONObject> records = rows.subList(from, (int) Math.min(rows.size(), (long) from + size));
        return obj("records", new JSONArray(new ArrayList<Object>(records)), "total", rows.size(), "current", current, "size", size,
                "pages", (int) ((rows.size() + (long) size - 1) / size));
    }

    JSONObject state() {
        JSONObject models2 = new JSONObject();
        for (Map.Entry<String, JSONObject> e : models.entrySet()) {
            JSONObject m = copy(e.getValue());
            m.put("structs", m.getJSONObject("structs").keySet());
            m.remove("catalog");
            models2.put(e.getKey(), m);
        }
        return obj("tenants", tenants, "subscriptions", subs, "labels", labels.values(), "grants", grants.values(), "tenantExtras", extras.values(),
                "tenantModels", models2, "tasks", tasks, "predictTargetSchemes", targetSchemes.values(), "marks", marks,
                "executeLogs", execLogs, "workTasks", works, "objects", objects.keySet());
    }

    private String next() {
        return String.valueOf(++seq);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** An ordered object of the key/value pairs whose value is not null. */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject copy(JSONObject o) {
        JSONObject c = new JSONObject(true);
        c.putAll(o);
        return c;
    }

    private static boolean eq(JSONObject a, String ka, JSONObject b, String kb) {
        return Objects.equals(a.getString(ka), b.getString(kb));
    }

    private static JSONObject find(List<JSONObject> rows, String key, String value) {
        for (JSONObject r : rows) if (Objects.equals(r.getString(key), value)) return r;
        return null;
    }

    private static List<JSONObject> list(JSONObject o, String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = o.getJSONArray(key);
        for (int i = 0; a != null && i < a.size(); i++) out.add(a.getJSONObject(i));
        return out;
    }
}
