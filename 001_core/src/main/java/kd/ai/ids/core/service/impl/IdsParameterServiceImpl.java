/*
 * Loads the IDS app's parameters for one org from the platform's cached app-parameter store and
 * packs them into an IdsParameter. Missing keys get defaults, and every value except the secret is
 * logged.
 */
package kd.ai.ids.core.service.impl;

import java.util.Map;

import kd.ai.ids.core.constants.AppConstants;
import kd.ai.ids.core.response.parameter.IdsParameter;
import kd.ai.ids.core.service.IIdsParameterService;
import kd.bos.entity.param.AppParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class IdsParameterServiceImpl implements IIdsParameterService {
    private static final Log log = LogFactory.getLog(IdsParameterServiceImpl.class);

    @Override
    public IdsParameter getIdsParameter(Long orgId) {
        AppParam apm = new AppParam();
        apm.setAppId(AppConstants.IDS_APP_ID);
        apm.setOrgId(orgId);
        // Keyed by the IDS app id and the org, so each org can hold its own server URL and
        // credentials.
        Map<String, Object> paramsMap = SystemParamServiceHelper.loadAppParameterFromCache(apm);
        // When a key is absent, its default is used: empty strings for the URL, app id and secret,
        // 15000 for readtimeout and false for mqconfig. A stored value of another type makes its
        // cast throw ClassCastException.
        String idsServerUrl = (String) paramsMap.getOrDefault("idsserverurl", "");
        String authorityAppId = (String) paramsMap.getOrDefault("authorityappid", "");
        String authorityAppSecret = (String) paramsMap.getOrDefault("authorityappsecret", "");
        int readTimeout = (Integer) paramsMap.getOrDefault("readtimeout", 15000);
        Boolean mqConfig = (Boolean) paramsMap.getOrDefault("mqconfig", false);
        IdsParameter idsParameter = new IdsParameter(idsServerUrl, authorityAppId, authorityAppSecret, readTimeout, mqConfig);
        // the app secret is left out of the log
        log.info("getIdsParameter : idsServerUrl={}, authorityAppId={}, readTimeout={}, mqConfig={}",
                idsServerUrl, authorityAppId, readTimeout, mqConfig);
        return idsParameter;
    }
}
