/*
 * Holds the app token string from an authentication response; it stays null until set.
 */
package kd.ai.ids.core.response.auth;

/**
 * 获取 AppToken 的返回
 */
public class GetAppTokenResult {
    private String appToken;

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }
}
