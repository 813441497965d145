/*
 * Keeps one page's string key/value entries in an in-memory map backed by the shared distributed
 * cache "ids-form-cache". Entries live in a region named from the account id and page id. The
 * constructor loads the whole region. The put and remove methods change only the local map,
 * recording edited keys in changeSet and deleted keys in removedKeys. Nothing reaches the
 * distributed cache until saveChanges, which sends just those recorded keys. release drops the
 * entire region. The typed getters parse stored JSON text with fastjson.
 */
package kd.ai.ids.core.cache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.resource.cache.CacheKeyUtil;
import kd.bos.dataentity.utils.StringUtils;

/**
 * 页面缓存
 */
public class IdsPageCache {
    // 页面id
    private final String pageId;
    // 缓存的区域
    private final String regionKey;
    // 页面缓存
    private Map<String, String> cacheMap = new HashMap<>(16);
    // 新变更的key集合
    private final Set<String> changeSet = new HashSet<>();
    // 删除的key集合
    private final Set<String> removedKeys = new HashSet<>();
    // 分布式缓存
    private static final DistributeSessionlessCache cache =
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("ids-form-cache");

    /**
     * Two instances built for the same page id read and write the same region, so each sees what
     * the other has saved.
     */
    public IdsPageCache(String pageId) {
        this.pageId = pageId;
        // For example, account "A1" and page id "p9" give the region key "A1.idsformcache.p9"; a
        // null page id becomes the text "null" through string concatenation.
        regionKey = CacheKeyUtil.getAcctId() + ".idsformcache." + this.pageId;
        // 从缓存取数据
        restore();
    }

    /**
     * 获取IdsPageCache所在的PageId
     *
     * @return page id
     */
    public String getPageId() {
        return pageId;
    }

    /**
     * 添加缓存项
     *
     * @param keyName 键
     * @param value 值
     */
    public void put(String keyName, String value) {
        // A null value is treated as a delete, so the key lands in removedKeys instead of being
        // stored as null.
        if (value == null) {
            this.remove(keyName);
            return;
        }
        // An unchanged value is skipped: with "a"->"1" already held, put("a","1") queues nothing,
        // so saveChanges has no write for it.
        if (!value.equals(cacheMap.get(keyName))) {
            cacheMap.put(keyName, value);
            changeSet.add(keyName);
            // Clearing any pending delete means remove("a") followed by put("a","2") ends as a
            // single write of "2" rather than a write then a delete.
            removedKeys.remove(keyName);
        }
    }

    /**
     * 添加缓存项，使用Json序列化
     *
     * @param keyName 键
     * @param value 值
     */
    public void put(String keyName, List<?> value) {
        if (value == null) {
            this.remove(keyName);
            return;
        }
        // The list is stored as its JSON text, so the equality check compares serialized forms and
        // getAsList can read it back.
        this.put(keyName, JSON.toJSONString(value));
    }

    /**
     * 批量添加缓存项，不使用Json序列化
     *
     * @param values Map
     */
    public void put(Map<String, String> values) {
        // Unlike the single put, this has no equality check, so every given key is marked changed
        // and rewritten on saveChanges even if its value is the same.
        cacheMap.putAll(values);
        changeSet.addAll(values.keySet());
        removedKeys.removeAll(values.keySet());
    }

    /**
     * 根据key获取缓存值
     *
     * @param keyName 键
     * @return String
     */
    public String get(String keyName) {
        // Reads only the local map; values saved by other instances after construction or the last
        // restore are not seen here.
        return cacheMap.get(keyName);
    }

    /**
     * 根据key获取缓存列表对象
     *
     * @param keyName 键
     * @param clazz 类型
     * @param <T> 类
     * @return List
     */
    public <T> List<T> getAsList(String keyName, Class<T> clazz) {
        String json = this.get(keyName);
        if (StringUtils.isEmpty(json)) {
            // A missing or empty value yields a new empty list rather than null, so callers can
            // iterate without a check.
            return new ArrayList<>();
        }
        return JSON.parseArray(json, clazz);
    }

    /**
     * 根据key获取缓存对象
     *
     * @param keyName 键
     * @param clazz 类型
     * @param <T> 类型
     * @return Object
     */
    public <T> T getAsObject(String keyName, Class<T> clazz) {
        String json = this.get(keyName);
        if (StringUtils.isEmpty(json)) {
            // A missing or empty value yields null here, unlike getAsList.
            return null;
        }

        return JSON.parseObject(json, clazz);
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

    /**
     * Dropping the key from changeSet keeps saveChanges from writing it back; removing a key that
     * was never present still queues a delete.
     */
    public void remove(String keyName) {
        cacheMap.remove(keyName);
        changeSet.remove(keyName);
        removedKeys.add(keyName);
    }

    /**
     * 从 Cache 中获取数据
     */
    public void restore() {
        // Replaces the whole local map with the region's contents but leaves changeSet and
        // removedKeys as they are, so a later saveChanges sends values taken from the reloaded map
        // for any keys still pending.
        cacheMap = cache.getAll(this.regionKey);
    }

    /**
     * 向 Cache 中保存变动的数据
     */
    public void saveChanges() {
        // 处理修改
        if (!changeSet.isEmpty()) {
            // Only keys edited since the last save are copied, each paired with its current local
            // value.
            Map<String, String> changes = new HashMap<>(16);
            for (String key : changeSet) {
                changes.put(key, cacheMap.get(key));
            }

            // 将数据保存到 cache 中
            cache.put(this.regionKey, changes, CacheKeyUtil.getPageCacheKeyTimeout());
            // Clearing after the write means a second saveChanges with no new edits sends nothing.
            changeSet.clear();
        }
        // 处理删除
        if (!removedKeys.isEmpty()) {
            // Removes just the queued keys from the region, leaving its other entries in place.
            cache.remove(this.regionKey, removedKeys.toArray(new String[0]));
            removedKeys.clear();
        }
    }

    /**
     * 释放此对象及其缓存区域
     */
    public void release() {
        cache.remove(this.regionKey);
        // With the map set to null, any later get, put or remove on this instance throws
        // NullPointerException, so the object must not be used after release.
        this.cacheMap = null;
    }
}
