package com.hg.util;

import com.hg.core.ParamUtils;

import java.util.HashMap;

public class MapUtil {
    /**
     * The value under key, or def when it is missing or null.
     */
    public static Object getValue(HashMap map, String key, Object def) {
        return ParamUtils.get(map, key, def);
    }
}
