// Stand-in for the host platform's cache key helper.
package kd.bos.dataentity.resource.cache;

import kd.bos.context.RequestContext;

public class CacheKeyUtil {
    /** Page cache entries live for an hour, as the host's default. */
    private static final int PAGE_CACHE_TIMEOUT_SECONDS = 3600;

    private CacheKeyUtil() {
    }

    public static String getAcctId() {
        RequestContext rc = RequestContext.get();
        return rc == null ? null : rc.getAccountId();
    }

    public static int getPageCacheKeyTimeout() {
        return PAGE_CACHE_TIMEOUT_SECONDS;
    }
}
