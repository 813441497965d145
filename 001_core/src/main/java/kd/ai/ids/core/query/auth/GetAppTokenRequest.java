/*
 * Request bean carrying an app id and an app secret as plain strings. Both start null and are held
 * exactly as given.
 */
package kd.ai.ids.core.query.auth;

/**
 * 获取 AppToken 请求
 */
public class GetAppTokenRequest {
    private String appId;
    private String appSecret;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
