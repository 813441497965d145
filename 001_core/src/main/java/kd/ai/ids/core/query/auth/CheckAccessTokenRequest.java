/*
 * Request bean with a single accessToken property and no other state; the token is null until set.
 */
package kd.ai.ids.core.query.auth;

/**
 * 校验 AccessToken 请求
 */
public class CheckAccessTokenRequest {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
