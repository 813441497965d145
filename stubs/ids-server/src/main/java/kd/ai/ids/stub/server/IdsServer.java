// Stand-in for the remote IDS server: an HTTP server on 127.0.0.1 answering the IDS paths from a JSON data file and what clients post.
package kd.ai.ids.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Every POST gets the reply {"errcode","description","descriptionCn","data"} with HTTP 200; paths outside
 * /ids/auth/ need the header "token" with an access token issued here. /ids/object/&lt;key&gt; takes a PUT and
 * answers a GET with no token, like a presigned URL.
 * Command line: IdsServer [port (0 = any free one) [data file (default: ids-data.json on the classpath)]].
 */
public class IdsServer {
    private final int port;
    private final IdsStore store;
    private HttpServer server;

    /** With the data file ids-data.json on the classpath. */
    public IdsServer(int port) throws IOException {
        this(port, IdsServer.class.getResourceAsStream("/ids-data.json"));
    }

    public IdsServer(int port, String dataFile) throws IOException {
        this(port, new FileInputStream(dataFile));
    }

    private IdsServer(int port, InputStream data) throws IOException {
        this.port = port;
        try (InputStream in = data) {
            store = new IdsStore(JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8)));
        }
    }

    public IdsServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
        store.baseUrl = getUrl();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Sets a subscription's AppStatusEnum key, subscribing the tenant first if need be (an operator's job on the real server). */
    public synchronized JSONObject setSubscriptionStatus(String tenantId, String appId, int status) {
        return store.setSubscriptionStatus(tenantId, appId, status);
    }

    /** Adds a task for task/querybatch (keys as TaskQueryResult's; mod defaults to true). */
    public synchronized void addTask(JSONObject task) {
        store.addTask(task);
    }

    /** Lifetime of the app and access tokens issued from now on. */
    public synchronized void setTokenLifetime(int seconds) {
        store.lifetimeMs = seconds * 1000L;
    }

    /** Drops every access token issued so far (app tokens stay valid). */
    public synchronized void revokeAccessTokens() {
        store.accessTokens.clear();
    }

    /** How many requests came to a path. */
    public synchronized int getRequestCount(String path) {
        Integer n = store.hits.get(path);
        return n == null ? 0 : n;
    }

    /** A copy of what the server holds: tenants, subscriptions, labels, grants, tasks, marks, logs, objects ... */
    public synchronized JSONObject getState() {
        return JSON.parseObject(JSON.toJSONString(store.state()));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        byte[] out;
        int status = 200;
        synchronized (this) {
            store.hits.merge(path, 1, Integer::sum);
            if (path.startsWith("/ids/object/")) {
                String key = path.substring("/ids/object/".length());
                if ("PUT".equals(ex.getRequestMethod())) {
                    store.objects.put(key, body);
                    out = new byte[0];
                } else {
                    out = store.objects.get(key);
                    if (out == null) {
                        status = 404;
                        out = new byte[0];
                    }
                }
            } else {
                out = JSON.toJSONString(reply(path, ex.getRequestHeaders().getFirst("token"), body),
                        SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            }
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject reply(String path, String token, byte[] body) {
        IdsStore.Route route = store.routes.get(path);
        if (route == null) return envelope(IdsStore.FAIL, "no such path " + path, "接口不存在", null);
        if (!path.startsWith("/ids/auth/") && !store.validAccess(token)) {
            return envelope(IdsStore.INVALID_ACCESS_TOKEN, "invalid access token", "访问令牌无效", null);
        }
        try {
            JSONObject q = body.length == 0 ? new JSONObject() : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            return envelope(IdsStore.SUCCESS, "success", "成功", route.handle(q));
        } catch (IdsStore.Fail f) {
            return envelope(f.code, f.getMessage(), f.cn, null);
        } catch (RuntimeException e) {
            return envelope(IdsStore.FAIL, String.valueOf(e), "服务处理失败", null);
        }
    }

    private static JSONObject envelope(int errcode, String description, String descriptionCn, Object data) {
        JSONObject r = IdsStore.obj("errcode", errcode, "description", description, "descriptionCn", descriptionCn);
        r.put("data", data);
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        IdsServer s = (args.length > 1 ? new IdsServer(port, args[1]) : new IdsServer(port)).start();
        System.out.println("IDS server stand-in listening on " + s.getUrl());
    }
}
