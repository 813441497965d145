package kd.ai.ids.core.service;

import kd.ai.ids.core.response.parameter.IdsParameter;

/**
 * IDS 鉴权
 */
public interface IAuthService {
    /**
     * 获取 AccessToken，失败时为空字符串
     */
    String getAccessToken(IdsParameter idsParameter);

    /**
     * 校验 AccessToken
     */
    boolean checkAccessToken(IdsParameter idsParameter, String accessToken);
}
