/*
 * Keeps one platform cache handle for region ids, created once when the class loads, and routes
 * get, put and remove through it under the fixed type ids_appcache, so callers deal only in string
 * keys and values.
 */
package kd.ai.ids.core.cache;

import java.util.Collections;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

/**
 * 应用级缓存：所有请求与后台线程共用，每个键带存活时间（秒）
 */
public class AppCache {

    private static final String REGION = "ids";

    private static final String TYPE = "ids_appcache";

    private static final AppCache instance = new AppCache();

    private final DistributeSessionlessCache cache;

    private AppCache() {
        cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REGION);
    }

    public static AppCache get() {
        return instance;
    }

    /**
     * 取值，不存在或已过期时为 null
     */
    public String get(String key) {
        return (String) cache.get(TYPE, key);
    }

    /**
     * @param ttl 存活时间（秒）
     */
    public void put(String key, String value, int ttl) {
        // The backing put takes a map of entries, so the single pair is wrapped in a one-entry map
        // that shares the given ttl.
        cache.put(TYPE, Collections.singletonMap(key, value), ttl);
    }

    public void remove(String key) {
        cache.remove(TYPE, key);
    }
}
