package com.hg.core;

import java.util.HashMap;

/**
 * Argument getters of the SQL functions; the rules are those of ParamUtils.
 */
public class MapArgs {
    public static String getString(HashMap map, String key, String def) {
        return ParamUtils.get(map, key, def);
    }

    public static int getInt(HashMap map, String key, int def) {
        return ParamUtils.get(map, key, def);
    }

    public static double getDouble(HashMap map, String key, double def) {
        return ParamUtils.get(map, key, def);
    }

    public static Object getObject(HashMap map, String key, Object def) {
        return ParamUtils.get(map, key, def);
    }
}
