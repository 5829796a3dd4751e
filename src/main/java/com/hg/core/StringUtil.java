package com.hg.core;

public class StringUtil {
    /**
     * null stays null; a Date gives its DateUtils date-time text, anything else toString().
     */
    public static String valueOf(Object value) {
        // Differs from Convert.toStr only for null, which stays null instead of becoming "".
        return value == null ? null : Convert.toStr(value);
    }
}
