/*
 * Provides one shared instance, built once through the nested Holder class, that stores string
 * values in the platform's default distributed sessionless cache. Each entry sits under a parent
 * key built from the current request's account, tenant and global session. Every call rebuilds
 * that key from RequestContext, so entries are scoped to the session making the call.
 */
package kd.ai.ids.core.cache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.cache.CacheKeyUtil;
import kd.bos.dataentity.utils.StringUtils;

/**
 * 缓存类
 */
public class SessionCache {


    private final DistributeSessionlessCache cache;

    private SessionCache() {
        cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    }

    public static SessionCache get() {
        return Holder.instance;
    }

    /**
     * 获取父key
     */
    private String getParentKey() {
        RequestContext rc = RequestContext.get();
        // For example, account "A", tenant "t" and session "s" give "A.ids.t.s_appcache_".
        return CacheKeyUtil.getAcctId() + ".ids." + rc.getTenantId() + "." + rc.getGlobalSessionId() + "_appcache_";
    }

    /**
     * 添加缓存项
     *
     * @param key 键
     * @param value 值
     */
    public void put(String key, String value) {
        cache.put(getParentKey(), key, value);
    }

    /**
     * 获取缓存的值
     *
     * @param key 键
     * @return string
     */
    public String get(String key) {
        // The stored object is cast to String, so only values written through put are expected
        // here.
        return (String) cache.get(getParentKey(), key);
    }

    public List<String> mget(String... keys) {
        return cache.get(getParentKey(), keys);
    }

    public void remove(String key) {
        cache.remove(getParentKey(), key);
    }

    /**
     * 清理缓存
     */
    public void clear() {
        // Removes every entry under the current session's parent key, not just one key.
        cache.removeType(getParentKey());
    }

    private static class Holder {
        /**
         * The JVM creates this instance on first access to Holder, which makes creation lazy and
         * happens only once.
         */
        private static final SessionCache instance = new SessionCache();
    }

     /**
     * 获取json对象
     *
     * @param keyName 键
     * @return Object
     */
    public JSONObject getAsObject(String keyName) {
        String json = this.get(keyName);
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        return JSON.parseObject(json);
    }
}
