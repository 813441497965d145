/*
 * Holds the access token string from an authentication response; it stays null until the setter is
 * called.
 */
package kd.ai.ids.core.response.auth;

/**
 * 获取 AccessToken 的返回
 */
public class GetAccessTokenResult {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
