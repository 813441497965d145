/*
 * Request bean whose only property is the appToken, null until set by the caller.
 */
package kd.ai.ids.core.query.auth;

/**
 * 以 AppToken 换取 AccessToken 的请求
 */
public class GetAccessTokenRequest {
    private String appToken;

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }
}
