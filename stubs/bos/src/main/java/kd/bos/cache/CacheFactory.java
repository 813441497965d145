// Stand-in for the host platform's cache factory: in-memory caches by region, entries with time-outs.
package kd.bos.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class CacheFactory {
    /** Entries put without a time-out live this long, as the host's default. */
    private static final int DEFAULT_TIMEOUT_SECONDS = 3600;
    private static final CacheFactory COMMON = new CacheFactory() {
    };
    private final Map<String, DistributeSessionlessCache> regions = new ConcurrentHashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public DistributeSessionlessCache getDistributeSessionlessCache() {
        return getDistributeSessionlessCache("default");
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        return regions.computeIfAbsent(region, r -> new MemoryCache());
    }

    /** Values by type and key; each value keeps its expiry time. */
    private static final class MemoryCache implements DistributeSessionlessCache {
        private final Map<String, Map<String, Object[]>> types = new HashMap<>();

        public synchronized Map<String, String> getAll(String type) {
            Map<String, String> all = new HashMap<>();
            for (String key : entries(type).keySet().toArray(new String[0])) {
                Object v = get(type, key);
                if (v != null) {
                    all.put(key, (String) v);
                }
            }
            return all;
        }

        public synchronized void put(String type, Map<String, String> keyValues, int timeoutSeconds) {
            long expiry = System.currentTimeMillis() + timeoutSeconds * 1000L;
            for (Map.Entry<String, String> e : keyValues.entrySet()) {
                entries(type).put(e.getKey(), new Object[] {e.getValue(), expiry});
            }
        }

        public synchronized void put(String type, String key, String value) {
            Map<String, String> one = new HashMap<>();
            one.put(key, value);
            put(type, one, DEFAULT_TIMEOUT_SECONDS);
        }

        public synchronized Object get(String type, String key) {
            Object[] entry = entries(type).get(key);
            if (entry != null && (Long) entry[1] < System.currentTimeMillis()) {
                entries(type).remove(key);
                entry = null;
            }
            return entry == null ? null : entry[0];
        }

        public synchronized List<String> get(String type, String... keys) {
            List<String> values = new ArrayList<>();
            for (String key : keys) {
                values.add((String) get(type, key));
            }
            return values;
        }

        public synchronized void remove(String type, String... keys) {
            for (String key : keys) {
                entries(type).remove(key);
            }
        }

        public synchronized void remove(String type) {
            types.remove(type);
        }

        public synchronized void removeType(String type) {
            types.remove(type);
        }

        private Map<String, Object[]> entries(String type) {
            return types.computeIfAbsent(type, t -> new HashMap<>());
        }
    }
}
