/*
 * For each MaterialCategory, keeps the keyword searched last, and for each category-and-keyword
 * pair, the last non-empty result list from PhotoGenerateApi.searchTags. searchKeywords records
 * the keyword at once and fills the result cache as the response passes through map. getKeyword
 * and getCachedResults then read these maps without making a request. Both maps are plain HashMaps
 * belonging to whichever instance is used, normally the one from getInstance.
 */
package com.ai.photoart.fx.repository;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.material.model.MaterialCategory;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

/**
 * 关键词搜索缓存管理器
 * 单例模式，管理整个应用生命周期内的关键词搜索结果缓存
 */
public class KeywordSearchCache {
    
    /**
     * Created lazily by getInstance. The constructor is also public, and any instance built
     * separately has its own maps.
     */
    private static KeywordSearchCache instance;
    private static final String separator = StringDecoder.decode("", ""); // 缓存 key 的拼接分隔符
    
    // 每个模块独立缓存，Key为模块ID，Value为当前搜索关键词
    private final HashMap<MaterialCategory, String> keywordByCategory;
    
    // 重复的同一个关键词直接获取
    private final HashMap<String, List<String>> resultsByKey;

    private PhotoGenerateApi api;
    
    public KeywordSearchCache() {
        keywordByCategory = new HashMap<>();
        resultsByKey = new HashMap<>();
        api = PhotoGenerateApi.getInstance();
    }
    
    public static KeywordSearchCache getInstance() {
        if (instance == null) {
            synchronized (KeywordSearchCache.class) {
                if (instance == null) {
                    instance = new KeywordSearchCache();
                }
            }
        }
        return instance;
    }

    /**
     * Emits the backend result and caches non-empty responses.
     */
    private List cacheResults(MaterialCategory categoryId, String keyword, List<String> list) throws Exception {
        // Null or empty lists are returned but not stored, so an older cached list for the same
        // key stays in place.
        if (list != null && !list.isEmpty()) {
            // The key is String.valueOf(categoryId), then the separator, then the keyword;
            // getCachedResults builds the same form, so "cat" in category C matches only "cat" in
            // C.
            String key = categoryId + separator + keyword;
            resultsByKey.put(key, list);
        }
        return list;
    }

    /**
     * Only result lists are dropped; the per-category keywords in keywordByCategory remain.
     */
    public void clearCache() {
        resultsByKey.clear();
    }
    
    /**
     * 搜索关键词，请求接口并缓存非空结果
     */
    public Observable<List<String>> searchKeywords(String keyword,
                                                   String businessType,
                                                   MaterialCategory categoryId) {
        // Recorded before the request runs, so getKeyword returns this keyword even if the search
        // fails or is never subscribed.
        keywordByCategory.put(categoryId, keyword);
        return api.searchTags(keyword, businessType)
                .map(list -> cacheResults(categoryId, keyword, list));
    }
    
    /**
     * 获取当前缓存的关键词
     */
    public String getKeyword(MaterialCategory categoryId) {
        return keywordByCategory.get(categoryId);
    }
    
    /**
     * Returns null when no non-empty list has been cached for this category and keyword.
     */
    public List<String> getCachedResults(String keyword, MaterialCategory categoryId) {
        String key = categoryId + separator + keyword;
        return resultsByKey.get(key);
    }
}
