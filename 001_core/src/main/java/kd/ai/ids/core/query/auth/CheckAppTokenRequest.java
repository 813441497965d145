/*
 * Request bean with one appToken property, null until set by the caller.
 */
package kd.ai.ids.core.query.auth;

/**
 * 校验 AppToken 请求
 */
public class CheckAppTokenRequest {
    private String appToken;

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }
}
