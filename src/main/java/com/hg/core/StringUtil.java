package com.hg.core;

/**
 * String helpers of the console, the file tables and the RowSet; repeat and replace hand on to
 * StringUtils.
 */
public class StringUtil {
    public static String repeat(String s, int n) {
        return StringUtils.repeat(s, n);
    }

    public static String replace(String s, String find, String rep) {
        return StringUtils.replace(s, find, rep);
    }

    /**
     * null stays null; a Date gives its DateUtils date-time text, anything else toString().
     */
    public static String valueOf(Object value) {
        return value == null ? null : Convert.toStr(value);
    }
}
