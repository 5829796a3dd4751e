package com.hg.core;

/**
 * Number helpers of the SQL functions; see Convert for the rules.
 */
public class NumberUtils {
    public static int toInt(Object value) {
        // More lenient than Convert.toInt: "2.9" gives 2, and a long is narrowed by cast.
        return (int) Convert.toLong(value);
    }

    /**
     * A number becomes its text (for VARCHAR cells); any other value is returned unchanged.
     */
    public static Object convert(Object value) {
        return value instanceof Number ? StringUtil.valueOf(value) : value;
    }
}
