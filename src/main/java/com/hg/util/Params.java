package com.hg.util;

import com.hg.core.ParamUtils;

import java.util.HashMap;

/**
 * Getters on DDL option maps; the rules are those of com.hg.core.ParamUtils.
 */
public class Params {
    public static String get(HashMap map, String key, String def) {
        return ParamUtils.get(map, key, def);
    }

    public static int get(HashMap map, String key, int def) {
        return ParamUtils.get(map, key, def);
    }
}
