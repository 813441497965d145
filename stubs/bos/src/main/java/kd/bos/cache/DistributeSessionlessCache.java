// Stand-in for the host platform's distributed cache: values by type (region) and key.
package kd.bos.cache;

import java.util.List;
import java.util.Map;

public interface DistributeSessionlessCache {
    Map<String, String> getAll(String type);

    void put(String type, Map<String, String> keyValues, int timeoutSeconds);

    void put(String type, String key, String value);

    Object get(String type, String key);

    List<String> get(String type, String... keys);

    void remove(String type, String... keys);

    void remove(String type);

    void removeType(String type);
}
