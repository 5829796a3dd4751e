/*
 * Keeps key-value entries in a list, loads missing values through the overridable load method, and
 * moves often-read entries to the front. get looks in hotEntries, then in entries, and on a miss
 * loads the value and stores it through put. A positive maxSize bounds the list.
 */
package com.hg.core;

import java.util.ArrayList;

public class LruCache {
    public boolean enabled = true;
    public int hitLimit = 10;
    public int maxSize = 0;

    public ArrayList hotEntries = new ArrayList();
    public ArrayList entries = new ArrayList();

    public LruCache() {
        initialize();
    }

    /**
     * Runs from the no-argument constructor before the boolean constructor sets enabled. In a
     * subclass it runs before the subclass's own field initializers.
     */
    protected void initialize() {
    }

    public LruCache(boolean enabled) {
        this();
        this.enabled = enabled;
    }


    /**
     * An entry already at index 0 never moves, so its hits keep growing past hitLimit. A loaded
     * null value is returned but not stored, so the next get loads it again.
     */
    public Object get(String key) throws AppException {
        CacheEntry entry = null;
        for (int i = 0; i < hotEntries.size(); i++) {
            if (((CacheEntry) hotEntries.get(i)).key.equals(key)) {
                entry = ((CacheEntry) hotEntries.get(i));
            }
        }
        if (entry == null) {
            for (int i = 0; i < entries.size(); i++) {
                if (((CacheEntry) entries.get(i)).key.equals(key)) {
                    entry = ((CacheEntry) entries.get(i));
                    // after hitLimit hits the entry moves to the front and its counter restarts
                    if ((entry.hits == hitLimit) && (i != 0)) {
                        entries.remove(i);
                        entry.hits = 0;
                        entries.add(0, entry);
                    }
                    else {
                        entry.hits++;
                    }
                    break;
                }
            }
            if (entry == null) {
                if (enabled) {
                    Object value = load(key);
                    if (value != null) {
                        put(key, value);
                    }
                    return value;
                }
                return null;
            }
            else {
                return entry.value;
            }
        }
        else {
            return entry.value;
        }
    }
    public void remove(String key) {
        for (int i = 0; i < entries.size(); i++) {
            if (((CacheEntry) entries.get(i)).key.equals(key)) {
                entries.remove(i);
                break;
            }
        }
    }

    /**
     * New entries go to the end and eviction also takes the end, e.g. with maxSize 2 and entries
     * A, B, putting C leaves A, C. No duplicate check is made, so get finds the earlier copy of a
     * repeated key.
     */
    public void put(String key, Object value) {
        // a maxSize of 0 means no limit; otherwise the last entry is evicted
        if ((maxSize > 0) && (entries.size() >= maxSize)){
            entries.remove(entries.size() - 1);
        }
        entries.add(new CacheEntry(key, value));
    }

    protected Object load(String key) throws AppException {
        return new Object();
    }
}
