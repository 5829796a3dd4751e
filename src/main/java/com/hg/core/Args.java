package com.hg.core;

import java.util.HashMap;

/**
 * Argument getter of the SQL functions; the rules are those of ParamUtils.
 */
public class Args {
    public static String getArg(HashMap map, String key, String def) {
        return ParamUtils.get(map, key, def);
    }
}
