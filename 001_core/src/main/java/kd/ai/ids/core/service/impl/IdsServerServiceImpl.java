/*
 * Sends JSON requests to the IDS server and turns each reply into a BaseResult. The overload
 * without a timeout passes -1, which the private method replaces with the org's configured read
 * timeout. Each call loads the org's IdsParameter, obtains an access token from IAuthService and
 * sends the token in headers to the server URL plus apiPath. It then copies data, description,
 * descriptionCn and errcode from the reply. A missing token or an exception in the HTTP call gives
 * SERVICE_UNAVAILABLE, and an empty or unparsable reply gives FAIL.
 */
package kd.ai.ids.core.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.ai.ids.core.cache.AppCache;
import kd.ai.ids.core.constants.AppConstants;
import kd.ai.ids.core.response.BaseResult;
import kd.ai.ids.core.response.parameter.IdsParameter;
import kd.ai.ids.core.service.IAuthService;
import kd.ai.ids.core.service.IIdsParameterService;
import kd.ai.ids.core.service.IIdsServerService;
import kd.ai.ids.core.service.Services;
import kd.ai.ids.core.utils.CommonUtil;
import kd.ai.ids.core.utils.HttpUtils;
import kd.bos.api.client.HttpMethod;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang3.StringUtils;

public class IdsServerServiceImpl implements IIdsServerService {
    private static final Log log = LogFactory.getLog(IIdsServerService.class);

    @Override
    public BaseResult getBaseResultByPost(Long orgId, String apiPath, JSONObject paramJo) {
        return getBaseResult(orgId, apiPath, paramJo, HttpMethod.POST, -1);
    }

    @Override
    public BaseResult getBaseResultByPost(Long orgId, String apiPath, JSONObject paramJo, int timeout) {
        return getBaseResult(orgId, apiPath, paramJo, HttpMethod.POST, timeout);
    }

    private BaseResult getBaseResult(Long orgId, String apiPath, JSONObject paramJo, HttpMethod httpMethod, int timeout) {
        String paramStr = JSONObject.toJSONString(paramJo);
        log.info("#####[{}] apiPath:{}, paramJo:{}", httpMethod.name(), apiPath, paramStr);
        IdsParameter idsParameter = Services.get(IIdsParameterService.class).getIdsParameter(orgId);

        // A zero or negative timeout, such as the -1 from the short overload, is replaced by the
        // configured read timeout, which defaults to 15000.
        if (timeout <= 0) {
            timeout = idsParameter.getReadTimeout();
        }
        String token = Services.get(IAuthService.class).getAccessToken(idsParameter);
        // With no token, no request is sent and the method ends with SERVICE_UNAVAILABLE.
        if (StringUtils.isNotEmpty(token)) {
            String url = idsParameter.getIdsServerUrl() + apiPath;
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("auth-type", "token");
            headerMap.put("token", token);

            String paramsStr = null;
            if (paramJo != null) {
                paramsStr = paramJo.toJSONString();
            }
            String result;
            try {
                // GET sends the parameters parsed back into an object; any other method posts them
                // as a JSON body.
                if (StringUtils.equalsIgnoreCase(httpMethod.name(), HttpMethod.GET.name())) {
                    result = HttpUtils.doGet(
                            url, headerMap, JSON.parseObject(paramsStr),
                            AppConstants.DEFAULT_CONNECTION_TIMEOUT, timeout);
                } else {
                    result = HttpUtils.doPostJson(
                            url, paramsStr, headerMap,
                            AppConstants.DEFAULT_CONNECTION_TIMEOUT, timeout);
                }
                String printResult = result;
                // 限定输出长度
                if (url.contains("/ids/clientproxy/data/analysis/report/detail")) {
                    // Only the log text is cut to its first 500 characters; the full result is
                    // still parsed and returned.
                    printResult = StringUtils.isNotEmpty(printResult) && printResult.length() > 500 ? printResult.substring(0, 500) : printResult;
                }

                log.info("#####[{}] apiFullUrl:{} paramJo:{} result:{}", httpMethod.name(), url, paramStr, printResult);
            } catch (Exception e) {
                // The exception is logged, not rethrown, and callers see SERVICE_UNAVAILABLE.
                log.info(CommonUtil.getStackTrace(e));
                return new BaseResult(BaseResult.SERVICE_UNAVAILABLE);
            }
            // A null or empty reply parses to null, which leads to the FAIL branch.
            JSONObject resultJo = JSONObject.parseObject(result);
            BaseResult baseResult = new BaseResult();
            if (resultJo != null) {
                baseResult.setData(resultJo.get("data"));
                baseResult.setDescription(resultJo.getString("description"));
                baseResult.setDescriptionCn(resultJo.getString("descriptionCn"));
                // A reply without errcode leaves it null, so callers comparing it with
                // Objects.equals treat it as not successful.
                baseResult.setErrcode(resultJo.getInteger("errcode"));

                if (Objects.equals(baseResult.getErrcode(), BaseResult.INVALID_ACCESS_TOKEN)) {
                    //Token失效，清除缓存
                    AppCache.get().remove(AuthServiceImpl.KEY_ACCESS_TOKEN);
                }
            } else {
                baseResult.setErrcode(BaseResult.FAIL);
            }
            return baseResult;
        }
        return new BaseResult(BaseResult.SERVICE_UNAVAILABLE);
    }
}
