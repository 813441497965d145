// Stand-in for the host platform's system parameter service: app parameters kept per app id.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.param.AppParam;

public class SystemParamServiceHelper {
    private static final Map<String, Map<String, Object>> PARAMS = new ConcurrentHashMap<>();

    private SystemParamServiceHelper() {
    }

    /** Sets the parameters of an app (the start and tests call this). */
    public static void setAppParameter(String appId, Map<String, Object> params) {
        PARAMS.put(appId, new HashMap<>(params));
    }

    public static Map<String, Object> loadAppParameterFromCache(AppParam param) {
        Map<String, Object> params = PARAMS.get(param.getAppId());
        return params == null ? new HashMap<String, Object>() : new HashMap<>(params);
    }
}
