/*
 * Gets and checks access tokens for the IDS server in two steps: an app token is requested with
 * the configured app id and secret and checked with the server, then exchanged for an access
 * token. Both tokens live in the shared AppCache under KEY_APP_TOKEN and KEY_ACCESS_TOKEN. A good
 * token is cached with lifetime 3600, while a failure stores the KEY_ERROR marker with lifetime
 * 10, so callers in that window get an empty string without a server round trip. Every HTTP call
 * passes TIME_OUT for both timeouts. Exceptions from the HTTP calls and parsing are logged and
 * turned into empty strings or false rather than rethrown.
 */
package kd.ai.ids.core.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Objects;

import kd.ai.ids.core.cache.AppCache;
import kd.ai.ids.core.query.auth.CheckAccessTokenRequest;
import kd.ai.ids.core.query.auth.CheckAppTokenRequest;
import kd.ai.ids.core.query.auth.GetAccessTokenRequest;
import kd.ai.ids.core.query.auth.GetAppTokenRequest;
import kd.ai.ids.core.response.BaseResult;
import kd.ai.ids.core.response.auth.GetAccessTokenResult;
import kd.ai.ids.core.response.auth.GetAppTokenResult;
import kd.ai.ids.core.response.parameter.IdsParameter;
import kd.ai.ids.core.service.IAuthService;
import kd.ai.ids.core.utils.CommonUtil;
import kd.ai.ids.core.utils.HttpUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang3.StringUtils;

public class AuthServiceImpl implements IAuthService {

    private static final Log log = LogFactory.getLog(AuthServiceImpl.class);

    public final static String KEY_ACCESS_TOKEN = "AccessToken";
    /**
     * A marker stored in place of a token to record a recent failure; the readers map it to "".
     */
    private final static String KEY_ERROR = "error";

    public final static String KEY_APP_TOKEN = "AppToken";

    /**
     * Passed as both timeout arguments of every doPostJson call here.
     */
    private static final int TIME_OUT = 1500;

    @Override
    public String getAccessToken(IdsParameter idsParameter) {

        // A cached real token is returned at once, and a cached error marker yields "", so no
        // request is made until the cache entry expires.
        String accessToken = AppCache.get().get(KEY_ACCESS_TOKEN);
        if (StringUtils.isNotEmpty(accessToken)) {

            if (KEY_ERROR.equals(accessToken)) {
                return "";
            } else {
                return accessToken;
            }
        }
        // Reset from the null of a cache miss, so the method returns "" when no later branch
        // assigns a token.
        accessToken = "";
        // 获取 AppToken
        GetAppTokenRequest getAppTokenRequest = new GetAppTokenRequest();
        getAppTokenRequest.setAppId(idsParameter.getAuthorityAppId());
        getAppTokenRequest.setAppSecret(idsParameter.getAuthorityAppSecret());

        // May itself be answered from the cache, including a cached error marker that comes back
        // as "".
        String appToken = getAppToken(idsParameter, getAppTokenRequest);

        // 检测 AppToken 是否有效
        if (StringUtils.isNotEmpty(appToken) && checkAppToken(idsParameter, appToken)) {
            // AppToken有效，获取AccessToken
            try {
                GetAccessTokenRequest getAccessTokenRequest = new GetAccessTokenRequest();
                getAccessTokenRequest.setAppToken(appToken);
                // 调用鉴权http接口获取AccessToken
                String result = HttpUtils.doPostJson(idsParameter.getIdsServerUrl() + "/ids/auth/common/authority/getAccessToken",
                        JSONObject.toJSONString(getAccessTokenRequest), null, TIME_OUT, TIME_OUT);
                JSONObject resultJo = JSON.parseObject(result);
                // If data is missing, nothing is cached and the next call tries again at once. A
                // null or unparsable response throws inside the try and lands in the catch, which
                // caches the error marker.
                GetAccessTokenResult getAccessTokenResult = resultJo.get("data") == null ? null : JSONObject.parseObject(JSONObject.toJSONString(resultJo.get("data")), GetAccessTokenResult.class);
                if (getAccessTokenResult != null) {
                    // If the result carries no token field, this assigns null, and null is what
                    // the method then returns.
                    accessToken = getAccessTokenResult.getAccessToken();
                    if (StringUtils.isNotEmpty(accessToken)) {
                        AppCache.get().put(KEY_ACCESS_TOKEN, accessToken, 3600);
                    } else {
                        // 短时缓存错误标记，避免后续调用反复请求
                        AppCache.get().put(KEY_ACCESS_TOKEN, KEY_ERROR, 10);
                    }
                }
            } catch (Exception e) {
                log.info(CommonUtil.getStackTrace(e));
                // 短时缓存错误标记，避免后续调用反复请求
                AppCache.get().put(KEY_ACCESS_TOKEN, KEY_ERROR, 10);
            }

        } else if (StringUtils.isNotEmpty(appToken)) {
            // 缓存的 AppToken 已在服务端失效：清除缓存，下次调用重新获取
            AppCache.get().remove(KEY_APP_TOKEN);
        }
        return accessToken;
    }

    /**
     * Uses the same cache-first pattern as getAccessToken. Any outcome without a token, including
     * an exception or a missing data field, caches the error marker for 10; a token is cached for
     * 3600.
     */
    private String getAppToken(IdsParameter idsParameter, GetAppTokenRequest getAppTokenRequest) {

        String appToken = AppCache.get().get(KEY_APP_TOKEN);
        if (StringUtils.isNotEmpty(appToken)) {

            if (KEY_ERROR.equals(appToken)) {
                return "";
            } else {
                return appToken;
            }
        }
        appToken = "";
        try {
            String result = HttpUtils.doPostJson(idsParameter.getIdsServerUrl() + "/ids/auth/common/authority/getAppToken",
                    JSON.toJSONString(getAppTokenRequest), null, TIME_OUT, TIME_OUT);
            JSONObject resultJo = JSON.parseObject(result);
            GetAppTokenResult getAppTokenResult = resultJo.get("data") == null ? null : JSONObject.parseObject(JSONObject.toJSONString(resultJo.get("data")), GetAppTokenResult.class);
            if (getAppTokenResult != null) {
                appToken = getAppTokenResult.getAppToken();

            }
        } catch (Exception e) {
            log.info(CommonUtil.getStackTrace(e));
        }
        if (StringUtils.isEmpty(appToken)) {
            AppCache.get().put(KEY_APP_TOKEN, KEY_ERROR, 10);
        } else {
            AppCache.get().put(KEY_APP_TOKEN, appToken, 3600);
        }
        return appToken;
    }


    /**
     * Returns true only when errcode equals SUCCESS and data.state equals "success", ignoring
     * case. A null data object or any exception gives false.
     */
    public boolean checkAppToken(IdsParameter idsParameter, String appToken) {


        try {
            CheckAppTokenRequest checkAppTokenRequest = new CheckAppTokenRequest();
            checkAppTokenRequest.setAppToken(appToken);
            String result = HttpUtils.doPostJson(idsParameter.getIdsServerUrl() + "/ids/auth/common/authority/checkAppToken",
                    JSONObject.toJSONString(checkAppTokenRequest), null, TIME_OUT, TIME_OUT);
            JSONObject resultJo = JSON.parseObject(result);
            if (!Objects.equals(resultJo.getInteger("errcode"), BaseResult.SUCCESS)) {

                return false;
            }

            JSONObject dataJo = resultJo.getJSONObject("data");
            String expect = "success";
            if (dataJo == null || !StringUtils.equalsIgnoreCase(dataJo.getString("state"), expect)) {

                return false;
            }
            return true;
        } catch (Exception e) {
            log.info(CommonUtil.getStackTrace(e));

        }
        return false;
    }


    /**
     * Applies the same errcode and state tests as checkAppToken, and also requires more than 600
     * remaining seconds.
     */
    @Override
    public boolean checkAccessToken(IdsParameter idsParameter, String accessToken) {


        try {
            CheckAccessTokenRequest checkAccessTokenRequest = new CheckAccessTokenRequest();
            checkAccessTokenRequest.setAccessToken(accessToken);
            // 调用鉴权http接口校验AccessToken
            String result = HttpUtils.doPostJson(idsParameter.getIdsServerUrl() + "/ids/auth/common/authority/checkAccessToken",
                    JSONObject.toJSONString(checkAccessTokenRequest), null, TIME_OUT, TIME_OUT);

            JSONObject resultJo = JSON.parseObject(result);
            if (!Objects.equals(resultJo.getInteger("errcode"), BaseResult.SUCCESS)) {
                return false;
            }
            JSONObject dataJo = resultJo.getJSONObject("data");
            String expect = "success";
            if (dataJo == null) {
                return false;
            }

            // getIntValue yields 0 when the field is absent, so a reply without remainingSeconds
            // fails the check below.
            int remainingSeconds = dataJo.getIntValue("remainingSeconds");

            // AccessToken有效剩余秒数大于 600s 才视为有效
            if (!StringUtils.equalsIgnoreCase(dataJo.getString("state"), expect) || remainingSeconds <= 600) {
                return false;
            }
            return true;
        } catch (Exception e) {
            log.info(CommonUtil.getStackTrace(e));

        }
        return false;
    }


}
