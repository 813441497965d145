/*
 * Immutable holder of the IDS server address, the app id and secret used for authority, and the
 * read timeout. All fields are final, so the values cannot change after construction and are read
 * only through getters.
 */
package kd.ai.ids.core.response.parameter;

/**
 * IDS 连接参数（来自应用参数）
 */
public class IdsParameter {
    private final String idsServerUrl;
    private final String authorityAppId;
    private final String authorityAppSecret;
    private final int readTimeout;

    public IdsParameter(String idsServerUrl, String authorityAppId, String authorityAppSecret, int readTimeout, Boolean mqConfig) {
        this.idsServerUrl = idsServerUrl;
        this.authorityAppId = authorityAppId;
        this.authorityAppSecret = authorityAppSecret;
        this.readTimeout = readTimeout;
    }

    public String getIdsServerUrl() {
        return idsServerUrl;
    }

    public String getAuthorityAppId() {
        return authorityAppId;
    }

    public String getAuthorityAppSecret() {
        return authorityAppSecret;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}
