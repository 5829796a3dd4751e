package com.hg.util;

public class Convert {
    /**
     * The value as an int (com.hg.core.Convert rules, a fraction cut off), or def when it is null
     * or no number.
     */
    public static int toInt(Object value, int def) {
        try {
            // A long outside the int range wraps when cast, e.g. 4294967297 gives 1.
            return value == null ? def : (int) com.hg.core.Convert.toLong(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
