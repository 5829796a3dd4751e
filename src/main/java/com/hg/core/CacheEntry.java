/*
 * Holds one cached key and value, with a hit counter starting at 0.
 */
package com.hg.core;

/**
 * One entry of LruCache.
 */
public class CacheEntry {
    public String key;
    public Object value;
    public int hits;

    public CacheEntry(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
